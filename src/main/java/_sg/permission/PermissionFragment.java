package _sg.permission;

import _sg.widget.PermissionCallback;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import app.ui.tasks.ActionRunnable;

/**
 * Headless fragment that opens the overlay-permission settings page and, back from it, tells
 * callback once whether the permission is granted, then removes itself.
 */
@SuppressWarnings("deprecation")
public final class PermissionFragment extends Fragment {
    public static final Companion Companion = new Companion();
    /** Set before the fragment is added; cleared after the result is delivered. */
    public static PermissionCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, 779);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 779) {
            // The settings page may report the change a moment late, so the check is posted.
            getActivity().getWindow().getDecorView().postDelayed(new ActionRunnable(this), 500);
        }
    }

    public static final class Companion {
        /** Asks for the permission unless it is granted already; callback hears the outcome. */
        public void request(Activity activity, PermissionCallback cb) {
            if (PermissionChecker.check(activity)) {
                cb.onResult(true);
                return;
            }
            callback = cb;
            activity.getFragmentManager().beginTransaction().add(new PermissionFragment(), "sg_permission")
                    .commitAllowingStateLoss();
        }
    }
}
