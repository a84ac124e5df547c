/*
 * Registers for lifecycle callbacks and, on each resume, posts a task to the main thread;
 * invokeMethodByConfig calls, by reflection, the method named in config on the activity it is
 * given.
 */
package _sg.simulate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.ui.tasks.ActionRunnable;

import com.ssy185.sdk.feature.model.GmSpaceLinkerConfig;

/**
 * Calls the method named by the config on the top activity each time an activity resumes.
 */
public final class ConfigMethodInvoker implements Application.ActivityLifecycleCallbacks {
    public GmSpaceLinkerConfig config;

    public ConfigMethodInvoker(Activity activity, GmSpaceLinkerConfig config) {
        this.config = config;
        ActivityStack.INSTANCE.init(activity);
        // Nothing here unregisters it, so it keeps hearing resumes for the life of the
        // application.
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public void invokeMethodByConfig(Activity activity) throws Exception {
        // getMethod finds only public methods taking no arguments, inherited ones included; a
        // missing name throws NoSuchMethodException, and an exception inside the method arrives
        // wrapped in InvocationTargetException.
        activity.getClass().getMethod(config.methodName).invoke(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Posted so the stack has taken this activity as its top first.
        new Handler(Looper.getMainLooper()).post(new ActionRunnable(this));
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

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
