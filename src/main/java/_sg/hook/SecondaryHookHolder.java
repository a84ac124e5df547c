package _sg.hook;

import android.os.SystemClock;

import app.ui.tasks.StartupTask;

/** The speed hook on SystemClock.elapsedRealtime, installed on first use. */
public final class SecondaryHookHolder {
    public static final SpeedHook HOOK = SpeedHook.install(SystemClock.class, "elapsedRealtime", StartupTask.APPLY_SPEED_SECONDARY);

    private SecondaryHookHolder() {
    }
}
