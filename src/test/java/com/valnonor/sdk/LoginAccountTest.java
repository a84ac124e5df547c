/*
 * Signs in through the account form against the test server and follows the steps after the
 * password: the notice board, the sub-account (TrumpetActivity) screen and the report to the game.
 * Each test starts the app fresh. The private helper types the form itself and stops at the
 * sub-account screen, so that odd notice replies can be checked on their own. A failed login or a
 * failed sub-account call must reach the game's text as a login error and leave
 * ValnonorSDKAppService.isLogin false.
 */
package com.valnonor.sdk;

import com.valnonor.sdk.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.valnonor.sdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginAccountTest {
    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    @Test
    public void rightPasswordPassesTheNoticeAndSubAccountAndLogsTheGameIn() throws Exception {
        LoginActivity login = openLogin();
        // The string that login returns is compared with the game's logged-in line for this
        // account.
        assertEquals("已登录：player01（剑客）", login(login, "player01", "pass123"));
        assertTrue(ValnonorSDKAppService.isLogin);
        assertEquals("新服今日开启，欢迎进入游戏！", noticeText);
        // The server records notice id 1 as read for the account. The sub-account ending in _1,
        // with id 1001, becomes the active one.
        assertEquals("[\"1\"]", server.account("player01").get("readNotices").toString());
        assertEquals("player01_1", ValnonorSDKAppService.userinfo.trumpetusername);
        assertEquals("1001", ValnonorSDKAppService.trumpetId);
    }

    @Test
    public void savedImeiStaysInTheAppAndGoesWithTheLogin() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.valnonor.sdk.util.SaveUserInfoManager.getInstance(app).save("imei", "a1b2c3");
        // The saved imei must not show up as a folder named after the package on external storage.
        assertFalse(new java.io.File(android.os.Environment.getExternalStorageDirectory(), app.getPackageName()).exists());
        login(openLogin(), "player01", "pass123");
        // The login request is the first entry in the server log, and its JSON body starts with
        // the saved imei.
        assertTrue(server.log.get(0).startsWith("login {\"imei\":\"a1b2c3\""));
    }

    @Test
    public void wrongPasswordReachesTheGameAsLoginError() throws Exception {
        LoginActivity login = openLogin();
        type(login.getWindow().getDecorView(), "et_username", "player01");
        type(login.getWindow().getDecorView(), "et_pwd", "nopass1");
        click(login.getWindow().getDecorView(), "btn_login");
        // The reply arrives later, so waitFor polls for the error text. The exact text and the
        // toast are checked only once it holds.
        waitFor("login error", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return gameText().startsWith("登录失败");
            }
        });
        assertEquals("登录失败：密码错误，点击重新登录", gameText());
        assertEquals("密码错误", toast());
    }

    /** Signs player01 in with the account form and waits for the sub-account step. */
    private void signInGoesOnToTheSubAccountStep() throws Exception {
        LoginActivity login = openLogin();
        type(login.getWindow().getDecorView(), "et_username", "player01");
        type(login.getWindow().getDecorView(), "et_pwd", "pass123");
        click(login.getWindow().getDecorView(), "btn_login");
        // peekNextStartedActivity leaves the recorded start in place, so next can still take it
        // and check its type once the login screen is seen finishing.
        waitFor("sub-account screen", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                        .peekNextStartedActivity() != null;
            }
        });
        assertTrue(login.isFinishing());
        next(com.valnonor.sdk.ui.TrumpetActivity.class);
    }

    @Test
    public void failedNoticeCallGoesOnToTheSubAccountStep() throws Exception {
        // With the notice route set to null, the sign-in must still move on to the sub-account
        // screen.
        server.route("noticeBoard", null);
        signInGoesOnToTheSubAccountStep();
    }

    @Test
    public void noticeReplyWithoutItsFieldsGoesOnToTheSubAccountStep() throws Exception {
        server.route("noticeBoard", new com.valnonor.server.SdkServer.Route() {
            public Object answer(com.valnonor.server.SdkServer s, com.google.gson.JsonObject req) {
                // The data field is a string holding an empty JSON object, so the reply has code 1
                // but none of the notice fields.
                return "{\"code\":1,\"data\":\"{}\"}";
            }
        });
        signInGoesOnToTheSubAccountStep();
    }

    @Test
    public void failedSubAccountCallReachesTheGameAsLoginError() throws Exception {
        server.route("trumpetList", null);
        LoginActivity login = openLogin();
        type(login.getWindow().getDecorView(), "et_username", "player01");
        type(login.getWindow().getDecorView(), "et_pwd", "pass123");
        click(login.getWindow().getDecorView(), "btn_login");
        // closeNotice gets the login screen and returns the sub-account screen, whose list call
        // has no route and fails.
        final com.valnonor.sdk.ui.TrumpetActivity trumpet = closeNotice(login);
        waitFor("the sub-account screen closes", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return trumpet.isFinishing();
            }
        });
        assertEquals("登录失败：服务器内部错误，请您联系客服，点击重新登录", gameText());
        assertFalse(ValnonorSDKAppService.isLogin);
    }
}
