package _sg.app.context;

import android.content.Context;

/** The helper SDK's application context, set once when the SDK starts. */
public final class AppContext {
    private static Context context;

    private AppContext() {
    }

    public static void set(Context value) {
        context = value.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
