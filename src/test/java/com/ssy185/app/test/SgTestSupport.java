package com.ssy185.app.test;

import static org.robolectric.Shadows.shadowOf;

import _sg.hook.HookController;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.Button;

import com.ssy185.sdk.api.GameSpeederSdk;
import com.ssy185.server.TokenServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Starts the token server stand-in and the helper SDK's test screen as the README's start does. */
public final class SgTestSupport {
    /**
     * The class only holds static helpers and is never instantiated.
     */
    private SgTestSupport() {
    }

    /** Starts the token server stand-in on a free port and points the app's setting at it. */
    public static TokenServer startServer() throws Exception {
        // Port 0 lets the system pick a free port, and address() carries the port that was
        // actually bound.
        TokenServer server = TokenServer.start(0);
        pointAt(server.address());
        return server;
    }

    /** Points the app's token server setting at address. */
    public static void pointAt(String address) {
        Application app = RuntimeEnvironment.getApplication();
        // The server setting is read from the application's meta-data, so it is written into
        // Robolectric's package info rather than a resource.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(GameSpeederSdk.SERVER_SETTING, address);
    }

    public static MainActivity openScreen() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Speed left on at 3x, as an earlier licence could have left it; the checks must turn it off. */
    public static void leaveSpeedOn() {
        HookController.getInstance().setRate(3f);
        HookController.getInstance().setEnabled(true);
    }

    /** Clicks the test screen's button with this text. */
    public static void click(MainActivity screen, String text) {
        // Only buttons that are siblings of the status view are searched.
        ViewGroup root = (ViewGroup) screen.status.getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            // The text must match exactly, and the first matching button wins.
            if (root.getChildAt(i) instanceof Button && ((Button) root.getChildAt(i)).getText().toString().equals(text)) {
                root.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Runs the main looper until done is true; fails after 5 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        // 500 passes with a 10 ms sleep give the 5 s bound. Time spent in the looper and in done
        // adds to this, so the real wait can be longer.
        for (int i = 0; i < 500; i++) {
            // Work posted to the main thread only runs when the looper is idled. The sleep gives
            // background threads time to progress.
            ShadowLooper.idleMainLooper();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not done within 5 s");
    }
}
