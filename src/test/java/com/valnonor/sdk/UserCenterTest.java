/*
 * Drives the user center that the float ball opens after a login, checking what it shows from the
 * test server and what each of its buttons starts or changes. openCenter and tapBall are also used
 * by StrategyTest, while smsCode and waitToast serve the dialogs that change the password, the
 * phone and the real name. Screens are reached through Robolectric's queue of started intents:
 * started() takes the next one off it, and next(...) builds that activity. Checks read SDK statics
 * and the server's account records to confirm that a change went through, and some hold the
 * server's monitor so that its answers wait while the center's life cycle is driven.
 */
package com.valnonor.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.ui.BindPhoneDialog;
import com.valnonor.sdk.ui.ChanegePhoneBindDialog;
import com.valnonor.sdk.ui.ChangePasswordDialog;
import com.valnonor.sdk.ui.DiscountReceiveActivity;
import com.valnonor.sdk.ui.DjqRecordActivity;
import com.valnonor.sdk.ui.FloatTrumpetActivity;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.ui.PtbRecordActivity;
import com.valnonor.sdk.ui.RealNameDialog;
import com.valnonor.sdk.ui.StarRecordActivity;
import com.valnonor.sdk.ui.SystemMessageActivity;
import com.valnonor.sdk.ui.TipsDialog;
import com.valnonor.sdk.ui.UserCencerActivity;
import com.valnonor.sdk.ui.WalletActivity;
import com.valnonor.sdk.ui.WebActivity;
import com.valnonor.sdk.ui.YuYueActivity;
import com.valnonor.server.SdkServer;
import com.zenvivel.hgame.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static com.valnonor.sdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user center's own page, each job run from the app's start: log in, tap the float ball. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets reset SDK statics and a fresh server, so each logs in again from the
        // app's launch.
        start();
    }

    @After
    public void tearDown() throws Exception {
        // Queued server calls end before the server is stopped.
        stop();
    }

    /** Logs in (player02 has no real name yet: its check is put off) and taps the float ball. */
    static UserCencerActivity openCenter(String user, String pwd) throws Exception {
        LoginActivity login = openLogin();
        // For player02 the real-name dialog follows the login, and cancelling it lets the login go
        // on, so the center opens with no real name bound, as
        // phoneIsBoundThenTheBoundPhoneIsChanged and realNameIsCheckedThenBound need.
        if (user.equals("player02")) {
            View root = login.getWindow().getDecorView();
            type(root, "et_username", user);
            type(root, "et_pwd", pwd);
            click(root, "btn_login");
            waitFor("real-name check", new Callable<Boolean>() {
                public Boolean call() {
                    return shown(RealNameDialog.class) != null;
                }
            });
            click(shown(RealNameDialog.class).getWindow().getDecorView(), "btn_cancel");
            finishLogin(login);
        } else {
            login(login, user, pwd);
        }
        return tapBall();
    }

    /** Taps the float ball and waits for the profile. */
    static UserCencerActivity tapBall() throws Exception {
        // Clicking the ball's iv_float child starts the center, which next() then builds.
        view(ball(), "iv_float").performClick();
        final UserCencerActivity center;
        synchronized (server) { // answers wait until the center is laid out, as its first frame comes first on a device
            center = next(UserCencerActivity.class);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        waitFor("profile", new Callable<Boolean>() {
            public Boolean call() {
                // The loaded login line reads 用户名:player01, twelve characters, so a length above 4
                // is taken as the profile having arrived.
                return text(center, "user_login").length() > 4;
            }
        });
        return center;
    }

    static View ball() throws Exception {
        // Reads FloatViewImpl's private static float layout by reflection; start() sets it to
        // null, so this is null until the SDK creates the ball again.
        Field f = FloatViewImpl.class.getDeclaredField("mFloatLayout");
        f.setAccessible(true);
        return (View) f.get(null);
    }

    static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    static int icon(Activity a, String id) {
        // Returns the resource id the ImageView's drawable was built from, so icons can be
        // compared with R.drawable values.
        return shadowOf(((ImageView) view(a, id)).getDrawable()).getCreatedFromResId();
    }

    static Intent started() {
        // Takes the next started intent off Robolectric's queue, so each call returns a later one,
        // or null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Gets an SMS code to the phone through the dialog's button and types it in. */
    static void smsCode(final Dialog dialog, String phone) throws Exception {
        // The code is read only after the success toast, by which time the server has handled the
        // request for that phone.
        click(dialog.getWindow().getDecorView(), "btn_get_identifycode");
        waitFor("SMS code", new Callable<Boolean>() {
            public Boolean call() {
                return "获取成功请查收短信".equals(toast());
            }
        });
        type(dialog.getWindow().getDecorView(), "et_yzm", server.lastSmsCode(phone));
    }

    static void waitToast(final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(toast());
            }
        });
    }

    @Test
    public void profileAndBalancesComeFromTheServer() throws Exception {
        UserCencerActivity c = openCenter("player01", "pass123");
        // All values are those the server holds for player01; the platform coin balance of 120 is
        // also kept in ValnonorSDKAppService.ttb.
        assertEquals("小明", text(c, "user_name"));
        assertEquals("用户名:player01", text(c, "user_login"));
        assertEquals("剑客", text(c, "tr_username"));
        assertEquals("120 30 8 15.5", text(c, "ptb_number") + " " + text(c, "djq_number") + " "
                + text(c, "star_number") + " " + text(c, "tv_wallet"));
        assertEquals(120.0, ValnonorSDKAppService.ttb, 0);
        assertEquals("61 共3张", text(c, "discount_value") + " " + text(c, "discount_number"));
        assertEquals("13800000001", text(c, "bing_phone_text"));
        assertEquals("已绑定", text(c, "id_card_text"));
        // With no unread messages, the badge stays hidden.
        assertEquals(View.GONE, view(c, "message_number").getVisibility());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // decodes as a device does
    public void avatarThatIsNoImageCrashesNothing() throws Exception {
        final Throwable[] crash = new Throwable[1];
        // Records any exception that reaches the default handler on any thread; the finally block
        // removes the handler again so later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                crash[0] = e;
            }
        });
        // The avatar route answers plain text, and player01's avatar URL points at it, so the
        // center receives a body that does not decode as an image.
        server.route("avatar", new com.valnonor.server.SdkServer.Route() {
            public Object answer(com.valnonor.server.SdkServer s, com.google.gson.JsonObject req) {
                return "no image";
            }
        });
        server.account("player01").addProperty("avatar", server.address() + "/avatar");
        try {
            openCenter("player01", "pass123");
            waitFor("avatar", new Callable<Boolean>() {
                public Boolean call() {
                    // The wait ends when the server's log records the text answer; the one-second
                    // sleep after it gives decoding and its callbacks time to fail before the
                    // crash slot is checked.
                    return server.log.toString().contains("avatar  -> no image");
                }
            });
            Thread.sleep(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertNull(crash[0]);
    }

    @Test
    public void copyAccountPutsAccountAndSubAccountOnTheClipboard() throws Exception {
        UserCencerActivity c = openCenter("player01", "pass123");
        click(c.getWindow().getDecorView(), "copy_user");
        ClipboardManager clip = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the account and the sub-account name on two lines of one clip item, and
        // confirms it with a toast.
        assertEquals("账号：player01\n剑客", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", toast());
    }

    @Test
    public void switchAccountClosesTheCenterAndTellsTheGame() throws Exception {
        UserCencerActivity c = openCenter("player01", "pass123");
        // The ball is fetched before the switch, because its detachment is checked after the
        // logout.
        View ball = ball();
        click(c.getWindow().getDecorView(), "change_user");
        assertTrue(c.isFinishing());
        assertFalse(ValnonorSDKAppService.isLogin);
        assertFalse(ball.isAttachedToWindow());
        // A second of looper time lets delayed work posted by the logout run before the game's
        // text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("player01 已退出登录，点击重新登录", gameText());
    }

    @Test
    public void floatBallGoesOffAfterConfirmingAndComesBackOn() throws Exception {
        UserCencerActivity c = openCenter("player01", "pass123");
        View root = c.getWindow().getDecorView();
        View ball = ball();
        click(root, "float_open_close");
        // Cancel in the tips dialog leaves the ball visible; sure hides it, clears isopenfloat and
        // shows the closed icon, while the third tap turns it back on with no dialog.
        click(shown(TipsDialog.class).getWindow().getDecorView(), "cancle");
        assertEquals(View.VISIBLE, ball.getVisibility());
        click(root, "float_open_close");
        click(shown(TipsDialog.class).getWindow().getDecorView(), "sure");
        assertFalse(ValnonorSDKAppService.isopenfloat);
        assertEquals(View.GONE, ball.getVisibility());
        assertEquals(R.drawable.valnonor_safe_close, icon(c, "float_open_close"));
        click(root, "float_open_close");
        assertEquals(View.VISIBLE, ball.getVisibility());
        assertEquals(R.drawable.valnonor_safe_open, icon(c, "float_open_close"));
    }

    @Test
    public void quickLoginSwitchIsKeptAndShownAsKept() throws Exception {
        UserCencerActivity c = openCenter("player01", "pass123");
        assertEquals(R.drawable.valnonor_safe_open, icon(c, "open_quick_login"));
        click(c.getWindow().getDecorView(), "open_quick_login");
        assertEquals(R.drawable.valnonor_safe_close, icon(c, "open_quick_login"));
        // The opposite default makes a missing key fail the check, so the switch must have been
        // written to the tr_quick preferences.
        assertFalse(c.getSharedPreferences("tr_quick", 0).getBoolean("is_quick_login", true));
        c.finish();
        // With the static set back to true, the closed icon in the reopened center has to come
        // from the stored preference.
        ValnonorSDKAppService.isQuickLogin = true; // as a new start of the app has it
        c = tapBall();
        assertEquals(R.drawable.valnonor_safe_close, icon(c, "open_quick_login"));
        click(c.getWindow().getDecorView(), "open_quick_login");
        assertEquals(R.drawable.valnonor_safe_open, icon(c, "open_quick_login"));
        assertTrue(c.getSharedPreferences("tr_quick", 0).getBoolean("is_quick_login", false));
    }

    @Test
    public void vipOpensTheBoxPageWhenTheBoxIsAbsent() throws Exception {
        UserCencerActivity c = openCenter("player01", "pass123");
        click(c.getWindow().getDecorView(), "vip_text");
        Intent page = started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The box page URL carries the current agent id as its ag parameter.
        assertEquals("http://sdk.gamebox.example/cdcloud/welcome/box?ag=" + ValnonorSDKAppService.agentid,
                page.getDataString());
    }

    @Test
    public void recordAndOtherScreensOpenWithTheirTitleAndWayBack() throws Exception {
        UserCencerActivity c = openCenter("player01", "pass123");
        View root = c.getWindow().getDecorView();
        // Each row holds a button id, the screen class it starts and the title that screen must
        // show; each screen is closed by its own back button before the next row.
        Object[][] screens = {{"btn_wallet", WalletActivity.class, "我的钱包"}, {"ptb_re", PtbRecordActivity.class, "平台币记录"},
                {"djq_re", DjqRecordActivity.class, "代金券记录"}, {"star_re", StarRecordActivity.class, "星币记录"},
                {"discount_lin", DiscountReceiveActivity.class, "领取优惠券"}, {"system_message", SystemMessageActivity.class, "系统消息"},
                {"yuyue", YuYueActivity.class, "我的预约"}};
        for (Object[] s : screens) {
            click(root, (String) s[0]);
            Activity screen = next((Class<? extends Activity>) s[1]);
            assertEquals(s[2], text(screen, "title"));
            click(screen.getWindow().getDecorView(), "back");
            assertTrue(screen.isFinishing());
        }
        // Opening the coin record again checks an extra on its intent, taken with started()
        // because no activity is built this time.
        click(root, "ptb_re");
        assertEquals("", started().getStringExtra("heatimage"));
        click(root, "kefu");
        Intent kefu = started();
        assertEquals(WebActivity.class.getName(), kefu.getComponent().getClassName());
        assertEquals("智能客服", kefu.getStringExtra("title"));
        // The center's own back button finishes it.
        click(root, "back");
        assertTrue(c.isFinishing());
    }

    @Test
    public void choosingAnotherSubAccountSwitchesItAndClosesTheCenter() throws Exception {
        UserCencerActivity c = openCenter("player01", "pass123");
        click(c.getWindow().getDecorView(), "trumpet_lin");
        // The sub-account list is started for a result with request code 10; choosing row 1 sets
        // result code 20 and switches the game to that sub-account.
        ShadowActivity.IntentForResult asked = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(10, asked.requestCode);
        FloatTrumpetActivity trumpets = next(FloatTrumpetActivity.class);
        final ListView list = (ListView) view(trumpets, "lv_trumpet");
        waitFor("sub-accounts", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        shadowOf(list).performItemClick(1);
        assertEquals(20, shadowOf(trumpets).getResultCode());
        assertEquals("已登录：player01（法师）", gameText());
        // The result is handed to the center by hand, as Robolectric does not deliver it on its
        // own, and the center closes on code 20.
        shadowOf(c).receiveResult(asked.intent, 20, null);
        assertTrue(c.isFinishing());
    }

    @Test
    public void profileWithoutItsPartsIsNotKeptNorShownAfterTheCenterCloses() throws Exception {
        login(openLogin(), "player01", "pass123");
        // An answer whose c object is empty is treated as a failed load: the failure toast
        // appears, and the change-password row then opens no dialog.
        server.route("userCenter", new SdkServer.Route() {
            public Object answer(SdkServer s, JsonObject req) {
                return "{\"c\":{}}";
            }
        });
        view(ball(), "iv_float").performClick();
        ActivityController<UserCencerActivity> center = Robolectric.buildActivity(UserCencerActivity.class, started()).setup();
        UserCencerActivity c = center.get();
        waitToast("数据加载失败,请检查网络");
        click(c.getWindow().getDecorView(), "change_password_lin");
        assertNull(shown(ChangePasswordDialog.class));
        settle();
        synchronized (server) { // the center is closed while its reload is on the way
            // The center is taken through its whole life to destroy while the answer to the reload
            // is held back; the settle and idle that follow deliver that answer to the destroyed
            // center, and the test passes if nothing throws.
            center.pause().resume().pause().stop().destroy();
        }
        settle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passwordIsChangedBySmsCode() throws Exception {
        UserCencerActivity c = openCenter("player01", "pass123");
        // The phone typed is player01's bound number, and the new password must reach the server's
        // account record.
        click(c.getWindow().getDecorView(), "change_password_lin");
        ChangePasswordDialog dialog = shown(ChangePasswordDialog.class);
        View root = dialog.getWindow().getDecorView();
        type(root, "et_phone", "13800000001");
        smsCode(dialog, "13800000001");
        type(root, "et_password", "newpass1");
        click(root, "btn_in");
        waitToast("密码修改成功");
        assertFalse(dialog.isShowing());
        assertEquals("newpass1", server.account("player01").get("password").getAsString());
    }

    @Test
    public void phoneIsBoundThenTheBoundPhoneIsChanged() throws Exception {
        UserCencerActivity c = openCenter("player02", "pass456");
        // player02 has no phone yet, so the label offers binding, and the change-password row is
        // refused with a toast.
        assertEquals("绑定手机", text(c, "bing_phone_text"));
        click(c.getWindow().getDecorView(), "change_password_lin");
        assertEquals("请先绑定手机", toast());
        click(c.getWindow().getDecorView(), "change_phone_lin");
        BindPhoneDialog bind = shown(BindPhoneDialog.class);
        type(bind.getWindow().getDecorView(), "et_phone", "13900000009");
        smsCode(bind, "13900000009");
        click(bind.getWindow().getDecorView(), "btn_in");
        waitToast("绑定成功");
        assertFalse(bind.isShowing());
        final UserCencerActivity center = c;
        waitFor("bound phone shown", new Callable<Boolean>() {
            public Boolean call() {
                return text(center, "bing_phone_text").equals("13900000009");
            }
        });
        // With a phone bound, the same row opens the change dialog with the code sent to the old
        // number; confirming unbinds it, and the server's phone field becomes empty.
        click(c.getWindow().getDecorView(), "change_phone_lin");
        ChanegePhoneBindDialog change = shown(ChanegePhoneBindDialog.class);
        smsCode(change, "13900000009");
        click(change.getWindow().getDecorView(), "btn_in");
        waitToast("已解除绑定，请绑定新手机");
        waitFor("phone unbound", new Callable<Boolean>() {
            public Boolean call() {
                return text(center, "bing_phone_text").equals("绑定手机");
            }
        });
        assertEquals("", server.account("player02").get("phone").getAsString());
    }

    @Test
    public void realNameIsCheckedThenBound() throws Exception {
        UserCencerActivity c = openCenter("player02", "pass456");
        click(c.getWindow().getDecorView(), "real_name_lin");
        RealNameDialog dialog = shown(RealNameDialog.class);
        View root = dialog.getWindow().getDecorView();
        // The checks run in order: empty name, empty ID, then a short ID that is refused by toast
        // while the dialog stays open.
        click(root, "btn_in");
        assertEquals("请填写真实姓名", toast());
        type(root, "et_username", "李四");
        click(root, "btn_in");
        assertEquals("请填写身份证号", toast());
        type(root, "et_identify", "123");
        click(root, "btn_in");
        waitToast("请填写正确的身份证号");
        assertTrue(dialog.isShowing());
        // A valid 18-character ID closes the dialog, sets RealNameType to 1 and is stored in the
        // server's idcard field.
        type(root, "et_identify", "110101199001011234");
        click(root, "btn_in");
        final Dialog shown = dialog;
        waitFor("dialog closed", new Callable<Boolean>() {
            public Boolean call() {
                return !shown.isShowing();
            }
        });
        assertEquals(1, ValnonorSDKAppService.RealNameType);
        assertEquals("110101199001011234", server.account("player02").get("idcard").getAsString());
    }
}
