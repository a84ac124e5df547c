package com.valnonor.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.ui.NoticeBoardFragment;
import com.valnonor.sdk.ui.TrumpetActivity;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.view.LoginPhone;
import com.valnonor.sdk.view.LoginQuickRegister;
import com.valnonor.server.SdkServer;
import com.zenvivel.hgame.MainActivity;
import com.zenvivel.hgame.R;
import com.zenvivel.hgame.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared help for the game SDK's tests: starts the SDK server stand-in and points the app's
 * VALNONOR_SERVER setting at it, opens the app from its launcher past the splash and the consent
 * to the game (MainActivity), which opens the SDK's login, and drives a login to its end.
 */
public class SdkTestSupport {
    public static SdkServer server;
    public static MainActivity game;
    public static String noticeText;

    /** Starts the server stand-in on a free port of 127.0.0.1 and points the setting at it. */
    public static SdkServer startServer() throws Exception {
        // Port 0 lets the system pick a free port, so no fixed port is needed.
        server = SdkServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // The SDK reads the server address from this meta-data, so it must be written before the
        // app is launched.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("VALNONOR_SERVER", server.address());
        return server;
    }

    /** A fresh SDK session (the SDK keeps its state in statics, which outlive a test) and server. */
    public static void start() throws Exception {
        set(ValnonorSDKAppService.class, "userinfo", null);
        set(ValnonorSDKAppService.class, "agentid", null);
        set(ValnonorSDKAppService.class, "trumpetId", null);
        set(ValnonorSDKAppService.class, "serverid", null);
        set(ValnonorSDKAppService.class, "isLogin", false);
        set(ValnonorSDKAppService.class, "isopenfloat", true);
        set(ValnonorSDKAppService.class, "RealNameDialogType", 0);
        set(FloatViewImpl.class, "instance", null);
        set(FloatViewImpl.class, "mFloatLayout", null);
        set(FloatViewImpl.class, "logoutlistener", null);
        set(DialogUtil.class, "dialog", null);
        set(LoginPhone.class, "isAgree", false);
        set(LoginQuickRegister.class, "isAgree", false);
        startServer();
    }

    /**
     * Lets the server calls still queued (the SDK's AsyncTasks run one after another) end and
     * their results land in this test, not in the next one's setup, then stops the server.
     */
    public static void stop() throws Exception {
        // Each round lets the background queue drain and then delivers the results, which may
        // queue further calls; three rounds cover chains of up to three calls.
        for (int i = 0; i < 3; i++) {
            settle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
    }

    /** Lets the server calls queued so far end; their results wait on the main looper. */
    public static void settle() throws Exception {
        // SERIAL_EXECUTOR runs tasks in order, so when this marker runs, every task queued before
        // it has ended. After 10 s the wait gives up without failing.
        final CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                queued.countDown();
            }
        });
        queued.await(10, TimeUnit.SECONDS);
    }

    /** Opens the app from its launcher, agrees to the privacy terms, and returns the game. */
    public static MainActivity launchGame() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Advances looper time past the splash's delayed work so the consent dialog is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.tv_dialog_ok).performClick();
        game = next(MainActivity.class);
        return game;
    }

    /** What the game shows (who logged in, or what went wrong). */
    public static String gameText() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    /** The game, and the login screen it opened. */
    public static LoginActivity openLogin() {
        launchGame();
        return next(LoginActivity.class);
    }

    /** Creates the activity last started, which must be of the given class. */
    public static <T extends Activity> T next(Class<T> type) {
        // Taking the intent removes it, so each call needs its own start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (server calls run on background threads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The limit is ten seconds of wall time. Each round runs 100 ms of looper time and sleeps
        // 20 ms so background threads get to run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    public static View view(Activity activity, String id) {
        return view(activity.getWindow().getDecorView(), id);
    }

    public static View view(View root, String id) {
        // SDK views are found by resource name, not by generated R ids.
        return root.findViewById(MResource.getIdByName(root.getContext(), "id", id));
    }

    public static void type(View root, String id, String text) {
        ((TextView) view(root, id)).setText(text);
    }

    public static void click(View root, String id) {
        view(root, id).performClick();
        // Runs what the click posted, so callers can check toasts right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last shown dialog of the given class, or null. */
    public static <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        // Dismissed dialogs stay in this list in the order shown, so the last match wins and
        // callers check isShowing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d)) {
                found = type.cast(d);
            }
        }
        return found;
    }

    public static String toast() {
        // The text of the last toast, or null if none has shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in with the account form and returns when the login has ended in the game's screen. */
    public static String login(LoginActivity login, String username, String password) throws Exception {
        View root = login.getWindow().getDecorView();
        type(root, "et_username", username);
        type(root, "et_pwd", password);
        click(root, "btn_login");
        return finishLogin(login);
    }

    /** Signs in on the phone tab with the SMS code the server sends to the number. */
    public static void phoneSignIn(View root, final String phone) throws Exception {
        click(root, "tab_phone");
        type(root, "et_phone", phone);
        click(root, "btn_get_identifycode");
        waitFor("code", new Callable<Boolean>() {
            public Boolean call() {
                return server.lastSmsCode(phone) != null;
            }
        });
        type(root, "et_yzm", server.lastSmsCode(phone));
        click(root, "iv_agree");
        click(root, "sumbit");
    }

    /** After a successful sign-in: closes the notice, picks the first sub-account, returns the game's text. */
    public static String finishLogin(Activity login) throws Exception {
        TrumpetActivity trumpet = closeNotice(login);
        final ListView list = (ListView) view(trumpet, "lv_trumpet");
        // Sub-accounts load from the server, so the list has an adapter only once they come; row 0
        // is the first sub-account.
        waitFor("sub-accounts", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        shadowOf(list).performItemClick(0);
        return gameText();
    }

    /** Closes the login notice and returns the sub-account screen that follows. */
    public static TrumpetActivity closeNotice(final Activity login) throws Exception {
        // The notice fragment is added under its class name as tag once the sign-in answer has
        // arrived.
        waitFor("notice", new Callable<Boolean>() {
            public Boolean call() {
                return login.getFragmentManager().findFragmentByTag(NoticeBoardFragment.class.getName()) != null;
            }
        });
        Dialog notice = ((NoticeBoardFragment) login.getFragmentManager()
                .findFragmentByTag(NoticeBoardFragment.class.getName())).getDialog();
        // Kept in a static so tests can check the notice they saw.
        noticeText = ((TextView) view(notice.getWindow().getDecorView(), "notice_content")).getText().toString();
        click(notice.getWindow().getDecorView(), "notice_close");
        // Both must hold, the login finishing and the next screen being started, or next() finds
        // no intent.
        waitFor("sub-account screen", new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing() && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        return next(TrumpetActivity.class);
    }

    static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null target means only static fields can be set this way.
        field.set(null, value);
    }
}
