package _sg.lifecycle;

import _sg.simulate.ActivityStack;

import android.app.Activity;
import android.content.Context;

/** The app's top activity (the one last resumed, kept by ActivityStack) and its context. */
public final class ActivityTracker {

    /** The application context, the same one as {@link _sg.app.context.AppContext}. */
    public static final class AppContext {
        public static Context get() {
            return _sg.app.context.AppContext.getContext();
        }
    }

    private ActivityTracker() {
    }

    public static Activity getTopActivity() {
        return ActivityStack.INSTANCE.top();
    }
}
