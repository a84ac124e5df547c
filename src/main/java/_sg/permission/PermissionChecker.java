package _sg.permission;

import android.app.Activity;
import android.provider.Settings;

/**
 * Whether the helper may show its floating views over other apps.
 */
public final class PermissionChecker {
    public static boolean check(Activity activity) {
        return Settings.canDrawOverlays(activity);
    }
}
