package _sg.simulate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.ui.tasks.ActionRunnable;

import com.ssy185.sdk.feature.model.GmSpaceLinkerConfig;
import com.ssy185.sdk.feature.model.RecordBean;
import com.ssy185.sdk.feature.view.GmTouchSpotView;

import java.util.Random;

/**
 * Replays a config's recorded clicks and swipes on the top activity, in a loop on its own thread,
 * until stopped.
 */
public final class ClickPlayer {
    public static final ClickPlayer INSTANCE = new ClickPlayer();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private Thread thread;
    private GmTouchSpotView layer;

    /** base plus up to half of it again, so taps don't come at a fixed beat. */
    public long nextDelay(long base) {
        return base + random.nextInt((int) (base / 2) + 1);
    }

    public void play(Activity activity, GmSpaceLinkerConfig config) {
        stop(config);
        ActivityStack.INSTANCE.init(activity);
        // The layer registers the swipe spots that replaySwipe finds by tag.
        layer = new GmTouchSpotView(activity, config);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(layer);
        config.setPlayStatus(true);
        thread = new Thread(new ActionRunnable(config), "ClickPlayer");
        thread.start();
    }

    public void stop(GmSpaceLinkerConfig config) {
        config.setPlayStatus(false);
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        if (layer != null) {
            ((ViewGroup) layer.getParent()).removeView(layer);
            layer = null;
        }
    }

    public void replaySwipe(GmSpaceLinkerConfig config, RecordBean bean) {
        main.post(new ActionRunnable(bean));
    }

    public void replayClick(GmSpaceLinkerConfig config, final RecordBean bean) {
        main.post(new Runnable() {
            @Override
            public void run() {
                touch(ActivityStack.INSTANCE.top(), bean.x, bean.y, bean.x, bean.y);
            }
        });
    }

    /** Presses at (x, y), moves to (toX, toY) and lifts, on activity's window. */
    public static void touch(Activity activity, float x, float y, float toX, float toY) {
        if (activity == null) {
            return;
        }
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        if (x != toX || y != toY) {
            event = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, toX, toY, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        event = MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, toY, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }
}
