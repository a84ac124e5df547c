package _sg.hook;

import android.os.Handler;
import android.os.Looper;

import top.canyie.pine.Pine;

/**
 * Hooked on a clock method: the time it returns runs at the controller's current rate from the
 * first hooked call on.
 */
public class SpeedHook extends Hook {
    private long lastReal = -1;
    private long lastScaled;

    /** Hooks clock.method() and posts apply, which hands the current speed to the controller. */
    public static SpeedHook install(Class<?> clock, String method, Runnable apply) {
        SpeedHook hook = new SpeedHook();
        try {
            Pine.hook(clock.getMethod(method), hook);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(apply);
        return hook;
    }

    @Override
    public synchronized void afterHook(Pine.b callFrame) {
        long real = ((Number) callFrame.getResult()).longValue();
        if (lastReal < 0) {
            lastScaled = real;
        } else {
            lastScaled += (long) ((real - lastReal) * HookController.getInstance().currentRate());
        }
        lastReal = real;
        callFrame.setResult(lastScaled);
    }
}
