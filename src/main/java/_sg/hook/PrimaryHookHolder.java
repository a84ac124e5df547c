package _sg.hook;

import android.os.SystemClock;

import app.ui.tasks.StartupTask;

/** The speed hook on SystemClock.uptimeMillis, installed on first use. */
public final class PrimaryHookHolder {
    public static final SpeedHook HOOK = SpeedHook.install(SystemClock.class, "uptimeMillis", StartupTask.APPLY_SPEED_PRIMARY);

    private PrimaryHookHolder() {
    }
}
