/*
 * Drives the sign-out dialog that the game's back key opens once player01 is logged in, covering
 * its strategy link, its cancel button and its exit button. setUp starts the app, logs in and
 * presses back, then keeps the dialog's decor view so each test can find buttons by id name.
 * tearDown stops the app. The exit test blocks the process exit and then reads static SDK state to
 * see what was cleared before exit was called.
 */
package com.valnonor.sdk;

import android.content.Intent;
import android.view.View;

import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.ui.SignOutDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.Permission;

import static com.valnonor.sdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The game's back key: the SDK's exit dialog (strategy page, exit, cancel). */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
    View dialog;

    @Before
    public void setUp() throws Exception {
        start();
        login(openLogin(), "player01", "pass123");
        game.onBackPressed();
        // shown gives back the SignOutDialog instance, and its decor view is the root for every
        // click and view lookup below.
        dialog = shown(SignOutDialog.class).getWindow().getDecorView();
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    @Test
    public void strategyOpensTheBoxPageAndCancelCloses() {
        click(dialog, "sign_out_gonglue");
        // With no box app installed, the strategy tap falls back to an intent that carries the box
        // page URL.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://sdk.example/cdcloud/welcome/box?ag=valnonor", page.getDataString());
        click(dialog, "sign_out_cancle");
        assertFalse(shown(SignOutDialog.class).isShowing());
    }

    @Test
    public void strategyWithTheBoxLackingALaunchEntryOpensNothing() {
        // The box package is installed with no launchable activity, so the strategy tap finds the
        // app but has nothing to start, and it opens no page either.
        android.content.pm.PackageInfo box = new android.content.pm.PackageInfo();
        box.packageName = "com.mily.gamebox";
        box.applicationInfo = new android.content.pm.ApplicationInfo();
        box.applicationInfo.packageName = box.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(box);
        click(dialog, "sign_out_gonglue");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("removal")
    public void exitRecyclesTheSdkBeforeTheProcessEnds() throws Exception {
        // Every permission check is allowed, so the rest of the test runs as usual, but
        // System.exit becomes a SecurityException that carries the status and unwinds out of
        // performClick.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            view(dialog, "sign_out_gameout").performClick();
            fail("the process should end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // This is reset in finally so that a failed assertion cannot leave exits blocked for
            // later tests.
            System.setSecurityManager(null);
        }
        // The ball's layout sits in a private static field, so its being null after the blocked
        // exit shows the SDK was torn down before exit was called.
        Field ball = FloatViewImpl.class.getDeclaredField("mFloatLayout");
        ball.setAccessible(true);
        assertNull("the float ball is removed", ball.get(null));
        assertFalse(ValnonorSDKAppService.isLogin);
    }
}
