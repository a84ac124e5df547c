package _sg.secure;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks whether the device's shared storage, where the uid is kept across installs, may be used.
 * The answer comes at once when the permission is already granted, else when the user answers the
 * request (the activity hands its onRequestPermissionsResult here).
 */
public final class DeviceIdHelper {
    public static final int REQUEST_CODE = 185;
    private static Listener pending;

    public interface Listener {
        void onChecked(Boolean success);
    }

    private DeviceIdHelper() {
    }

    public static void check(Activity activity, Listener listener) {
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            listener.onChecked(true);
            return;
        }
        pending = listener;
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        Listener listener = pending;
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        pending = null;
        listener.onChecked(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }
}
