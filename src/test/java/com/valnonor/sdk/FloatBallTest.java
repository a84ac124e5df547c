/*
 * Works the SDK's floating ball, which is shown after player01 logs in: dragging it, tapping it,
 * and the long-press menu's gift and logout items. setUp reads the ball's root layout from a
 * private static field of FloatViewImpl by reflection, so each test acts on the very view the SDK
 * attached. Touches go straight to the ball's icon, and the main looper is run after each one so
 * that posted work finishes before the asserts.
 */
package com.valnonor.sdk;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.ui.UserCencerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static com.valnonor.sdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    View ball;

    @Before
    public void setUp() throws Exception {
        start();
        login(openLogin(), "player01", "pass123");
        Field f = FloatViewImpl.class.getDeclaredField("mFloatLayout");
        f.setAccessible(true);
        ball = (View) f.get(null);
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    /**
     * Builds a single-pointer event of the given action at (x, y) and dispatches it to the icon.
     * Callers send DOWN, MOVE and UP in that order.
     */
    private void touch(int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        e.setLocation(10, 10); // the ball follows the finger: the touch stays on it
        view(ball, "iv_float").dispatchTouchEvent(e);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ballDragsAndDocksAtTheLeftEdge() {
        assertEquals(View.VISIBLE, ball.getVisibility());
        touch(MotionEvent.ACTION_DOWN, 300, 500);
        touch(MotionEvent.ACTION_MOVE, 150, 600);
        // Letting go at x 5, near the left edge, leaves the window x at -25, the docked position.
        // A drag must not also count as a tap.
        touch(MotionEvent.ACTION_UP, 5, 600);
        assertEquals(-25, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
        assertNull("a drag opens nothing", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void tapAndMenuItemsOpenTheUserCenter() {
        view(ball, "iv_float").performClick();
        // The long click only opens the menu, so these three actions start two activities, which
        // the loop reads back in order.
        view(ball, "iv_float").performLongClick();
        view(ball, "float_item_gift_lay").performClick();
        for (int i = 0; i < 2; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(UserCencerActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void menuLogoutReachesTheGame() {
        view(ball, "iv_float").performLongClick();
        assertEquals(View.VISIBLE, view(ball, "item_lay").getVisibility());
        view(ball, "float_item_logout_lay").performClick();
        assertEquals("player01 已退出登录，点击重新登录", gameText());
        assertFalse(ValnonorSDKAppService.isLogin);
        // Logout also detaches the ball's view from the window.
        assertFalse("the ball is gone", ball.isAttachedToWindow());
    }
}
