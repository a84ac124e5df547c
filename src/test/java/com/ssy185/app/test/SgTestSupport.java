package com.ssy185.app.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ssy185.sdk.api.GameSpeederSdk;
import com.ssy185.server.TokenServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Starts the token server stand-in and the helper SDK's test screen as the README's start does. */
public final class SgTestSupport {
    private SgTestSupport() {
    }

    /** Starts the token server stand-in on a free port and points the app's setting at it. */
    public static TokenServer startServer() throws Exception {
        TokenServer server = TokenServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(GameSpeederSdk.SERVER_SETTING, server.address());
        return server;
    }

    public static MainActivity openScreen() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until done is true; fails after 5 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not done within 5 s");
    }
}
