/*
 * Covers the login screen's other tabs and entries, each starting from a freshly opened
 * LoginActivity whose decor view is kept as root. Most ways refuse to send until the agreement
 * tick is set, and the tests check that refusal before ticking. Server steps are awaited with
 * waitFor, SMS codes are read back from the test server, and finishLogin takes each way through to
 * the game's logged-in line. The SMS countdown is checked by moving the main looper's clock by
 * hand.
 */
package com.valnonor.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.valnonor.sdk.db.UserLoginInfoDao;
import com.valnonor.sdk.ui.BindPhoneDialog;
import com.valnonor.sdk.ui.ChangePasswordDialog;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.ui.PhoneBindingActivity;
import com.valnonor.sdk.ui.RealNameDialog;
import com.zenvivel.hgame.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.valnonor.sdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other ways in: the ordinary form with the agreement, phone and SMS code, visitor, quick register, game box. */
@RunWith(RobolectricTestRunner.class)
public class LoginWaysTest {
    LoginActivity login;
    View root;

    @Before
    public void setUp() throws Exception {
        start();
        login = openLogin();
        root = login.getWindow().getDecorView();
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    /**
     * Agreement pages start an in-app activity and are identified by their title extra. Outside
     * pages have no component and are identified by their URL.
     */
    private String startedUrl() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next.getComponent() != null ? next.getStringExtra("title") : next.getDataString();
    }

    @Test
    public void ordinaryFormNeedsTheAgreementAndLogsIn() throws Exception {
        // Saved through the login screen's context before the ordinary tab is opened, so the tab
        // has an account to fill in.
        UserLoginInfoDao.getInstance(login).saveUserLoginInfo("player01", "pass123");
        click(root, "tab_ordinary");
        click(root, "iv_pwdishow");
        assertTrue("forgot password opens the reset dialog", shown(ChangePasswordDialog.class).isShowing());
        shown(ChangePasswordDialog.class).dismiss();
        // The saved password appears later, so the test polls for it.
        waitFor("the last account filled in", new Callable<Boolean>() {
            public Boolean call() {
                return ((EditText) view(root, "et_password")).getText().toString().equals("pass123");
            }
        });
        // Without the tick, submitting only gives a toast. The two agreement links open their
        // pages in the meantime.
        click(root, "sumbit");
        assertEquals("请先同意用户协议隐私协议！", toast());
        click(root, "tv_user_aggrement");
        assertEquals("用户协议", startedUrl());
        click(root, "tv_privacy");
        assertEquals("隐私协议", startedUrl());
        click(root, "iv_agree");
        assertTrue(view(root, "iv_agree").isSelected());
        click(root, "sumbit");
        assertEquals("已登录：player01（剑客）", finishLogin(login));
    }

    @Test
    public void phoneCodeCountsDownAndLogsIn() throws Exception {
        click(root, "tab_phone");
        type(root, "et_phone", "13800000001");
        click(root, "btn_get_identifycode");
        final Button get = (Button) view(root, "btn_get_identifycode");
        // The button is disabled once the code is sent, which is the signal to read the toast and
        // the first countdown value.
        waitFor("code sent", new Callable<Boolean>() {
            public Boolean call() {
                return !get.isEnabled();
            }
        });
        assertEquals("获取成功请查收短信", toast());
        assertEquals("60秒后重发", get.getText().toString());
        // idleFor moves the looper's clock one second, so the label counts down from 60 to 59.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重发", get.getText().toString());
        click(root, "iv_agree");
        // A wrong code reaches the game as a login error while the screen stays open for another
        // try.
        type(root, "et_yzm", "0");
        click(root, "sumbit");
        waitFor("wrong code reaches the game", new Callable<Boolean>() {
            public Boolean call() {
                return gameText().equals("登录失败：验证码错误，点击重新登录");
            }
        });
        // The code that the server last sent to this number.
        type(root, "et_yzm", server.lastSmsCode("13800000001"));
        click(root, "sumbit");
        assertEquals("已登录：player01（剑客）", finishLogin(login));
        // After 60 more seconds the countdown is over and the button is enabled again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(get.isEnabled());
    }

    @Test
    public void phoneLoginGoesOnWhenTheNoticeReplyLacksItsFields() throws Exception {
        // The notice reply's data is an empty JSON object inside a string, and phone login must
        // still reach the sub-account screen.
        server.route("noticeBoard", new com.valnonor.server.SdkServer.Route() {
            public Object answer(com.valnonor.server.SdkServer s, JsonObject req) {
                return "{\"code\":1,\"data\":\"{}\"}";
            }
        });
        phoneSignIn(root, "13800000001");
        waitFor("login screen closes", new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        next(com.valnonor.sdk.ui.TrumpetActivity.class);
    }

    @Test
    public void visitorIsAskedToBindAPhone() throws Exception {
        click(root, "iv_login_visitor");
        waitFor("phone binding", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        // Visitor login starts the binding screen, which shows the bind dialog.
        PhoneBindingActivity binding = next(PhoneBindingActivity.class);
        Dialog bind = shown(BindPhoneDialog.class);
        // The visitor login reaches the game first, under a generated account name, and binding
        // then happens on top of it.
        assertTrue(finishLogin(login).startsWith("已登录：yk"));
        View dialog = bind.getWindow().getDecorView();
        type(dialog, "et_phone", "13900000002");
        click(dialog, "btn_get_identifycode");
        waitFor("code", new Callable<Boolean>() {
            public Boolean call() {
                return server.lastSmsCode("13900000002") != null;
            }
        });
        type(dialog, "et_yzm", server.lastSmsCode("13900000002"));
        click(dialog, "btn_in");
        waitFor("bound", new Callable<Boolean>() {
            public Boolean call() {
                return binding.isFinishing();
            }
        });
        // The bound phone is stored on the server account of the logged-in visitor.
        JsonObject account = server.account(ValnonorSDKAppService.userinfo.username);
        assertEquals("13900000002", account.get("phone").getAsString());
    }

    @Test
    public void quickRegisterLogsTheNewAccountIn() throws Exception {
        click(root, "tv_register");
        type(root, "et_username", "newplayer1");
        type(root, "et_password", "secret1");
        click(root, "sumbit");
        // Register has its own agreement toast, which differs from the one on the other tabs.
        assertEquals("请先同意用户协议", toast());
        click(root, "iv_agree");
        click(root, "sumbit");
        // The new account is asked for real-name details. Cancelling still logs it in with its
        // first sub-account.
        waitFor("real-name check of the new account", new Callable<Boolean>() {
            public Boolean call() {
                return shown(RealNameDialog.class) != null;
            }
        });
        click(shown(RealNameDialog.class).getWindow().getDecorView(), "btn_cancel");
        assertEquals("已登录：newplayer1（小号1）", finishLogin(login));
    }

    @Test
    public void agreementTickShowsWhatIsKeptWhenTheViewIsBuiltAgain() {
        // Switching tabs rebuilds the phone view, and its tick still shows the agreement kept from
        // the first tap.
        click(root, "tab_phone");
        click(root, "iv_agree");
        click(root, "tab_account");
        click(root, "tab_phone");
        assertTrue("phone: ticked, as the kept agreement", view(root, "iv_agree").isSelected());
        click(root, "tab_account");
        click(root, "tv_register");
        click(root, "iv_agree");
        click(root, "tab_account");
        click(root, "tv_register");
        // The register view shows the kept state through its drawable, so the check uses the
        // resource id rather than the selection state.
        assertEquals("register: ticked, as the kept agreement", R.drawable.valnonor_crossout,
                shadowOf(((android.widget.ImageView) view(root, "iv_agree")).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void boxLoginOpensTheBoxPageWhenTheBoxIsAbsent() {
        // With no box app installed, the box entry opens the box page by URL once the agreement is
        // ticked.
        click(root, "tab_box");
        click(root, "jump_box");
        assertEquals("请先同意用户协议隐私协议！", toast());
        click(root, "iv_agree");
        click(root, "jump_box");
        assertEquals("http://api.portal.example/cdcloud/welcome/box?ag=valnonor", startedUrl());
    }
}
