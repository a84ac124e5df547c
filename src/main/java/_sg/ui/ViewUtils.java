package _sg.ui;

import _sg.app.context.AppContext;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Shows text for the given Toast duration; with onMainThread 1 it is posted to the main thread,
     * so any thread may call it.
     */
    public static void showToast(final String text, final int duration, int onMainThread) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), text, duration).show();
            }
        };
        if (onMainThread == 1) {
            new Handler(Looper.getMainLooper()).post(show);
        } else {
            show.run();
        }
    }
}
