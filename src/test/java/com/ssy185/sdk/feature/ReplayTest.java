/*
 * Tests click replay, the empty-script wait, and the method the editor saves to be called on
 * resume, all started from the test screen's tools. A full-screen view placed beneath the screen's
 * own views records each touch the player sends, as the action name and integer coordinates. Tests
 * poll that log in real time while idling the main looper. One ActivityController per test
 * instance is shared by host() and by the pause and resume in the editor test.
 */
package com.ssy185.sdk.feature;

import _sg.editor.EditorPanel;
import _sg.simulate.ClickPlayer;
import _sg.simulate.SwipeSpotRegistry;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ssy185.app.test.MainActivity;
import com.ssy185.sdk.feature.model.GmSpaceLinkerConfig;
import com.ssy185.sdk.feature.model.RecordBean;
import com.ssy185.sdk.feature.view.GmTouchSwipeSpotView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Click replay and the on-resume method, from the test screen's helper tools. */
@RunWith(RobolectricTestRunner.class)
public class ReplayTest {
    private final List<String> touches = new ArrayList<>();
    /**
     * Kept as a field so the editor test can pause and resume the same activity that host() set
     * up.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    /** The test screen, with a view under it that notes the touches the game would get. */
    private MainActivity host() {
        MainActivity activity = controller.setup().get();
        View game = new View(activity);
        game.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                // For example, a down at (10.0, 20.0) is logged as "ACTION_DOWN 10,20".
                touches.add(MotionEvent.actionToString(e.getActionMasked()) + " " + (int) e.getX() + "," + (int) e.getY());
                // Returning true on the down claims the gesture, so the view also receives its
                // move and up events.
                return true;
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(game, 0, new FrameLayout.LayoutParams(-1, -1));
        return activity;
    }

    /**
     * Waits up to 5 s of real time for count touches, idling the looper so posted touches run. On
     * timeout it returns without failing and leaves the failure to the assertion that follows.
     */
    private void waitFor(int count) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (touches.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void clicksAndSwipesReplayInALoopUntilStopped() throws Exception {
        MainActivity activity = host();
        // A click at (10,20) and a swipe from (30,40) to (200,40) give five touches per pass.
        activity.config.getRecordBeanList().add(new RecordBean(1, "c1", 10, 20, 10, 20));
        activity.config.getRecordBeanList().add(new RecordBean(RecordBean.TYPE_SWIPE, "s1", 30, 40, 200, 40));
        RecordTest.tool(activity, 5);
        // Ten touches means two passes, and only the second pass is checked, which shows the loop
        // repeats.
        waitFor(10);
        assertEquals("[ACTION_DOWN 10,20, ACTION_UP 10,20, ACTION_DOWN 30,40, ACTION_MOVE 200,40, ACTION_UP 200,40]",
                touches.subList(5, 10).toString());
        // The swipe's spot was placed within the layer once the layer had its size.
        GmTouchSwipeSpotView spot = SwipeSpotRegistry.INSTANCE.findByTag("s1");
        // The spot is centred on the swipe start: its translationX is 30 minus half its width.
        assertEquals(30 - spot.getLayoutParams().width / 2f, spot.getTranslationX(), 0.01);
        // Row 6 stops playback. The touch count must then stay the same across a further 600 ms,
        // and the play status must be false.
        RecordTest.tool(activity, 6);
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        int count = touches.size();
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, touches.size());
        assertFalse(activity.config.getPlayStatus());
    }

    @Test
    public void anEmptyScriptWaitsInsteadOfSpinning() throws Exception {
        // Each read of the script counts as a pass, and play status turns false after 1000 passes.
        // A player that re-read the empty list without waiting would reach that within the 500 ms
        // and fail the assertion.
        GmSpaceLinkerConfig config = new GmSpaceLinkerConfig() {
            int passes;

            @Override
            public List<RecordBean> getRecordBeanList() {
                passes++;
                return super.getRecordBeanList();
            }

            @Override
            public boolean getPlayStatus() {
                return super.getPlayStatus() && passes < 1000;
            }
        };
        ClickPlayer.INSTANCE.play(host(), config);
        Thread.sleep(500);
        assertTrue(config.getPlayStatus());
        // Stops the player so it does not keep running into later tests.
        ClickPlayer.INSTANCE.stop(config);
    }

    @Test
    public void theEditorSavesTheMethodCalledOnTheTopActivityOnResume() {
        MainActivity activity = host();
        // Row 8 opens the editor panel. Saving "finish" closes the panel and stores the name in
        // the config.
        RecordTest.tool(activity, 8);
        EditorPanel panel = (EditorPanel) ShadowDialog.getLatestDialog();
        ((EditText) panel.findViewById(activity.getResources().getIdentifier("sg_editor_text", "id",
                activity.getPackageName()))).setText("finish");
        panel.findViewById(activity.getResources().getIdentifier("sg_editor_save", "id", activity.getPackageName()))
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isShowing());
        assertEquals("finish", activity.config.methodName);
        // Saving alone does not call the method; it runs on the top activity only after the pause
        // and resume.
        assertFalse(activity.isFinishing());
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
