/*
 * Keeps the app's live activities ordered by when each last resumed, fed by the application's
 * lifecycle callbacks once init has registered them; top() reads the newest entry, or null when
 * none is held.
 */
package _sg.simulate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's started activities in order; top() is the one last resumed.
 */
public final class ActivityStack implements Application.ActivityLifecycleCallbacks {
    public static final ActivityStack INSTANCE = new ActivityStack();

    /**
     * Last resumed at the end; each activity appears at most once, because resuming removes it
     * before adding it back.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * init may be called many times; this keeps the callbacks registered only once.
     */
    private boolean registered;

    /** Starts tracking, with activity as the current top. */
    public void init(Activity activity) {
        if (!registered) {
            registered = true;
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
        // The callbacks only report later events, so the calling activity is added by hand.
        onActivityResumed(activity);
    }

    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only destruction drops an entry, so a paused activity stays on top until another
        // resumes.
        activities.remove(activity);
    }
}
