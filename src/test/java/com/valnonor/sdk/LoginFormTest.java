/*
 * Tests the account login form mostly without reaching the server: input checks, the saved-account
 * popup, the password eye, offline behaviour, the forgot-password page, the close button and the
 * quick login. saveAccounts seeds the account store and the quick-login flag before the form is
 * opened. Tests that must send nothing check that server.log stays empty. gameText still showing
 * the app name means the game was told nothing.
 */
package com.valnonor.sdk;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valnonor.sdk.db.UserLoginInfoDao;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.LoginActivity;
import com.zenvivel.hgame.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static com.valnonor.sdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account login form: its checks, saved accounts, password eye, pages, close, quick login. */
@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    /**
     * Saves player02 first and then player01, so player01 is the later one: the popup lists it at
     * row 0 and quick login offers it. The flag goes under is_quick_login in the tr_quick
     * preferences, and commit writes it before the caller opens the form.
     */
    private void saveAccounts(boolean quickLogin) {
        UserLoginInfoDao.getInstance(app).saveUserLoginInfo("player02", "pass456");
        UserLoginInfoDao.getInstance(app).saveUserLoginInfo("player01", "pass123");
        app.getSharedPreferences("tr_quick", 0).edit().putBoolean("is_quick_login", quickLogin).commit();
    }

    @Test
    public void emptyFieldsAndChineseAreRefusedBeforeTheServer() {
        View form = openLogin().getWindow().getDecorView();
        // The checks run in a fixed order, each with its own toast: empty account, then empty
        // password, then an account with non-letter, non-digit characters, then such a password.
        click(form, "btn_login");
        assertEquals("请输入账号", toast());
        type(form, "et_username", "player01");
        click(form, "btn_login");
        assertEquals("请输入密码", toast());
        type(form, "et_username", "玩家01");
        type(form, "et_pwd", "pass123");
        click(form, "btn_login");
        assertEquals("账号只能由英文或数字组成", toast());
        type(form, "et_username", "player01");
        type(form, "et_pwd", "密码123");
        click(form, "btn_login");
        assertEquals("密码只能由英文或数字组成", toast());
        // Not one of the refused attempts reached the server.
        assertTrue(server.log.isEmpty());
    }

    @Test
    public void savedAccountIsPickedAndDeleted() {
        saveAccounts(false);
        View form = openLogin().getWindow().getDecorView();
        click(form, "iv_userselect");
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = (ListView) view(popup.getContentView(), "lv_pw");
        // populateItems lays out the list's rows so that their child views, and the delete buttons
        // in them, exist.
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is player02, the earlier saved account, and picking it fills both fields.
        shadowOf(list).performItemClick(1);
        assertEquals("player02", ((EditText) view(form, "et_username")).getText().toString());
        assertEquals("pass456", ((EditText) view(form, "et_pwd")).getText().toString());

        // The popup opens again while the test keeps the list it fetched before, so the rows are
        // laid out again before each use.
        click(form, "iv_userselect");
        shadowOf(list).populateItems();
        // Deleting row 1, the account that filled the form, also empties the account field.
        view(list.getChildAt(1), "ib_delete").performClick();
        assertEquals("", ((EditText) view(form, "et_username")).getText().toString());
        assertEquals(1, UserLoginInfoDao.getInstance(app).getUserLoginInfo().size());
        shadowOf(list).populateItems();
        // Deleting the last row dismisses the popup.
        view(list.getChildAt(0), "ib_delete").performClick();
        assertFalse(popup.isShowing());
        assertTrue(UserLoginInfoDao.getInstance(app).getUserLoginInfo().isEmpty());
    }

    @Test
    public void eyeShowsAndHidesThePassword() {
        View form = openLogin().getWindow().getDecorView();
        EditText pwd = (EditText) view(form, "et_pwd");
        type(form, "et_pwd", "pass123");
        assertTrue(pwd.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        click(form, "iv_pwdishow");
        assertFalse(pwd.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        click(form, "iv_pwdishow");
        assertTrue(pwd.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
    }

    @Test
    public void offlineTheLocalActionsStillWorkAndLoginSaysSo() {
        saveAccounts(false);
        View form = openLogin().getWindow().getDecorView();
        // A null active network makes the device look offline to the SDK.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // The eye and the popup need no network, so they work the same as online.
        click(form, "iv_pwdishow");
        assertFalse(((EditText) view(form, "et_pwd")).getTransformationMethod()
                instanceof android.text.method.PasswordTransformationMethod);
        click(form, "iv_userselect");
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        shadowOf(app).getLatestPopupWindow().dismiss();
        type(form, "et_username", "player01");
        type(form, "et_pwd", "pass123");
        click(form, "btn_login");
        // Both account login and visitor login stop at the network check with the same toast.
        assertEquals("网络连接错误，请检查当前网络状态！", toast());
        click(form, "iv_login_visitor");
        assertEquals("网络连接错误，请检查当前网络状态！", toast());
        assertTrue(server.log.isEmpty());
    }

    @Test
    public void forgotPasswordOpensItsPage() {
        click(openLogin().getWindow().getDecorView(), "btn_forget");
        FloatWebActivity page = next(FloatWebActivity.class);
        assertEquals("忘记密码", ((android.widget.TextView) view(page, "web_title")).getText().toString());
        assertEquals("http://sdk.example//appview/User/forgetpwd",
                shadowOf((android.webkit.WebView) view(page, "web_view")).getLastLoadedUrl());
        click(page.getWindow().getDecorView(), "web_close");
        assertTrue(page.isFinishing());
    }

    @Test
    public void closeEndsTheLoginAndTellsTheGameNothing() {
        LoginActivity login = openLogin();
        click(login.getWindow().getDecorView(), "clear");
        assertTrue(login.isFinishing());
        // The game's text still shows the app name, so closing sent no result to the game.
        assertEquals(app.getString(R.string.app_name), gameText());
    }

    @Test
    public void backLeavesTheQuickLoginBeforeItIsSent() throws Exception {
        saveAccounts(true);
        final LoginActivity login = openLogin();
        // With the flag on, the form opens on the quick-login panel showing the latest saved
        // account.
        assertTrue(view(login, "ll_quick_login").isShown());
        assertEquals("player01", ((android.widget.TextView) view(login, "tv_quick_username")).getText().toString());
        // Back from the panel brings up the full form rather than closing the screen.
        login.onBackPressed();
        assertFalse(login.isFinishing());
        assertTrue(view(login, "rl_login").isShown());
        // Real time passes for any delayed quick-login work, and then the main looper runs
        // whatever is due. The server log must still be empty.
        Thread.sleep(3000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("nothing was sent", server.log.isEmpty());
        assertEquals(app.getString(R.string.app_name), gameText());
    }

    @Test
    public void quickLoginLogsInWithTheLastAccount() throws Exception {
        saveAccounts(true);
        // finishLogin takes the quick login that started on opening through to the game, with no
        // form typed.
        assertEquals("已登录：player01（剑客）", finishLogin(openLogin()));
    }
}
