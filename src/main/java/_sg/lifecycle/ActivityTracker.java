package _sg.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** Follows the app's activities and remembers the one last resumed. */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static WeakReference<Activity> top = new WeakReference<>(null);

    /** The application context, the same one as {@link _sg.app.context.AppContext}. */
    public static final class AppContext {
        public static Context get() {
            return _sg.app.context.AppContext.getContext();
        }
    }

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    public static Activity getTopActivity() {
        return top.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        top = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (top.get() == activity) {
            top = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
}
