/*
 * Exercises the real-name dialog that appears when an account without a verified identity signs
 * in, driving it through the SdkTestSupport helpers against the local test server. An account
 * login of player02 walks the form's checks in order before binding, a new phone number binds
 * straight away, and a cancel lets the login finish unverified. Each test ends by reading the
 * game's text through finishLogin and checking ValnonorSDKAppService.RealNameType: 1 after the
 * account bind, 2 after the phone bind and 0 after the cancel.
 */
package com.valnonor.sdk;

import android.view.View;

import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.ui.RealNameDialog;
import com.valnonor.sdk.ui.WebDialog;
import com.valnonor.server.LoginRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static com.valnonor.sdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The real-name check forced after the login of an unverified account. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    LoginActivity login;
    View root;

    @Before
    public void setUp() throws Exception {
        // start resets the SDK's statics and writes the server address into the app's meta-data,
        // so it has to run before openLogin launches the app.
        start();
        login = openLogin();
        root = login.getWindow().getDecorView();
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    /**
     * Polls the main looper until a RealNameDialog has been shown, then returns its window's root
     * view for lookups by id.
     */
    private View realName() throws Exception {
        waitFor("real-name check", new Callable<Boolean>() {
            public Boolean call() {
                return shown(RealNameDialog.class) != null;
            }
        });
        return shown(RealNameDialog.class).getWindow().getDecorView();
    }

    private void bind(View dialog, String id, final String expectedToast) throws Exception {
        type(dialog, "et_identify", id);
        click(dialog, "btn_in");
        // The wait ends on either the expected toast or the dialog closing, so passing an empty
        // text makes it wait for the close.
        waitFor(expectedToast, new Callable<Boolean>() {
            public Boolean call() {
                return expectedToast.equals(toast()) || !shown(RealNameDialog.class).isShowing();
            }
        });
    }

    @Test
    public void accountLoginChecksAndBindsTheRealName() throws Exception {
        type(root, "et_username", "player02");
        type(root, "et_pwd", "pass456");
        click(root, "btn_login");
        View dialog = realName();
        click(dialog, "btn_in");
        assertEquals("请填写真实姓名", toast());
        type(dialog, "et_username", "李四");
        click(dialog, "btn_in");
        assertEquals("请填写身份证号", toast());
        // Because bind also stops waiting if the dialog closes, this assertion confirms that the
        // short ID was refused by toast rather than bound.
        bind(dialog, "12345", "请填写正确的身份证号");
        assertEquals("请填写正确的身份证号", toast());
        // With the identify route set to null, the bind is expected to end in the server-error
        // toast; after LoginRoutes.register the same ID is expected to bind.
        server.route("identify", null);
        bind(dialog, "110101199203041234", "服务器内部错误，请您联系客服");
        LoginRoutes.register(server);
        bind(dialog, "110101199203041234", "");
        assertFalse("the dialog closes after binding", shown(RealNameDialog.class).isShowing());
        assertEquals("已登录：player02（小号1）", finishLogin(login));
        assertEquals(1, ValnonorSDKAppService.RealNameType);
    }

    @Test
    public void phoneLoginOfANewNumberBindsTheRealName() throws Exception {
        phoneSignIn(root, "13700000003");
        View dialog = realName();
        type(dialog, "et_username", "王五");
        bind(dialog, "11010120100101123X", "");
        assertFalse("the dialog closes after binding", shown(RealNameDialog.class).isShowing());
        assertEquals("已登录：m13700000003（小号1）", finishLogin(login));
        assertEquals(2, ValnonorSDKAppService.RealNameType);
        assertEquals(90.0, ValnonorSDKAppService.timeend, 0);
    }

    @Test
    public void detailsRewardAndCancel() throws Exception {
        // Makes starting an activity that nothing resolves throw, so the coupon tap shows whether
        // the SDK copes when no app handles its intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        type(root, "et_username", "player02");
        type(root, "et_pwd", "pass456");
        click(root, "btn_login");
        final View dialog = realName();
        click(dialog, "real_name_details");
        assertNotNull(shown(WebDialog.class));
        // The coupon is tapped on each round until the toast is no longer the try-later one, which
        // means the reward address has arrived.
        waitFor("reward address", new Callable<Boolean>() {
            public Boolean call() {
                click(dialog, "real_name_coupon");
                return !"稍后再试".equals(toast());
            }
        });
        assertEquals("no crash without a handler", "请下载最新版本的盒子使用此功能", toast());
        click(dialog, "btn_cancel");
        assertEquals("已登录：player02（小号1）", finishLogin(login));
        assertEquals(0, ValnonorSDKAppService.RealNameType);
    }
}
