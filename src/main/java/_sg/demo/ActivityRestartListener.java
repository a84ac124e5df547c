/*
 * Click listener whose behaviour is fixed by an integer mode set at construction: mode 0 passes
 * the click to MainActivity.onViewClick, and any other mode brings the activity that
 * ActivityTracker reports as top back to the front. The two shared constants cover both modes.
 */
package _sg.demo;

import _sg.lifecycle.ActivityTracker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ssy185.app.test.MainActivity;

public final class ActivityRestartListener implements View.OnClickListener {

    public static final ActivityRestartListener FORWARD_CLICK = new ActivityRestartListener(0);
    public static final ActivityRestartListener REORDER_TO_FRONT = new ActivityRestartListener(1);

    public final int mode;

    public ActivityRestartListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: { MainActivity.onViewClick(view); break; }
            default: {
                // Brings the current top activity back to the front.
                Activity activity = ActivityTracker.getTopActivity();
                if (activity != null) {
                    // The intent is built from the tracked application context but started from
                    // the top activity itself; nothing happens when no top activity is tracked.
                    Intent intent = new Intent(ActivityTracker.AppContext.get(), activity.getClass());
                    // An existing instance is moved forward instead of a new one being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);
                }

            }
        }
    }
}
