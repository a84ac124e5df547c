/*
 * Runs a fragment with no layout that checks the microphone permission, then opens the system
 * screen-capture consent screen and passes the outcome to the static callback. onActivityCreated
 * starts the flow. If RECORD_AUDIO is already granted, it goes straight to consent. Otherwise the
 * permission result decides whether to capture at once or first offer the app settings screen.
 * Request codes 777, 778 and 776 route the consent, permission and settings results back into this
 * fragment.
 */
package _sg.capture;

import _sg.app.context.AppContext;
import app.gamehelper.dialog.DialogHelper;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

@SuppressWarnings("deprecation")
public final class CaptureFragment extends Fragment {
    /**
     * Set before the fragment is added. It is cleared after one capture result, so each
     * request needs a new callback.
     */
    public static ResultCallback callback;
    public static final Companion Companion = new Companion(null);

    public CaptureFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Below Android M there are no runtime permissions, so authRequired stays false and
        // capture starts directly. On M and later, a missing activity counts as lacking the
        // permission.
        boolean authRequired = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = getActivity();
            authRequired = (activity == null || activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED);
        }
        if (!authRequired) {
            MediaProjectionManager manager = (MediaProjectionManager) AppContext.getContext()
                    .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // Request code 777 ties this launch to the consent branch of onActivityResult.
            startActivityForResult(manager != null ? manager.createScreenCaptureIntent() : null, 777);
        } else {
            // Code 778 is matched in onRequestPermissionsResult, which either continues to capture
            // or shows the settings dialog.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 778);
        }

    }

    /**
     * This is the common route to the consent screen after the permission step: granted, declined
     * in the dialog, or back from settings.
     */
    public final void requestScreenCapture() {
        MediaProjectionManager manager = (MediaProjectionManager) getActivity()
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent intent = manager != null ? manager.createScreenCaptureIntent() : null;
        startActivityForResult(intent, 777);
    }

    /**
     * The settings branch ignores resultCode and does not check whether the microphone was
     * enabled, so capture is requested either way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled consent is reported too, with its resultCode.
        if (requestCode == 777) {
            if (callback != null) {
                callback.onResult(resultCode, data);
            }
            callback = null;
            // commitAllowingStateLoss lets the fragment remove itself even when the result arrives
            // after the activity has saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        } else if (requestCode == 776) {
            // Back from the app settings screen
            requestScreenCapture();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        if (requestCode == 778) {
            boolean granted = grantResults.length != 0;
            // The dialog appears only when the result is non-empty, SDK is at least M, the first
            // entry is PERMISSION_DENIED and shouldShowRequestPermissionRationale returns false,
            // which the system reports once it will no longer prompt. Every other case, including
            // an empty result, goes straight to capture.
            if (granted && grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !granted || grantResults[0] != PackageManager.PERMISSION_DENIED || this.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                this.requestScreenCapture();
            } else {
                FragmentManager fragmentManager = this.getActivity().getFragmentManager();
                Intrinsics.checkNotNullExpressionValue(fragmentManager, "getFragmentManager(...)");
                DialogHelper.DialogBuilder builder = DialogHelper.Companion.createBuilder(fragmentManager);
                builder.setMessage("检测到麦克风未开启，将无法录制游戏声音，是否开启麦克风权限?");
                builder.setPositiveButton("去开启");
                builder.setNegativeButton("不开启");
                // These are hand-built Kotlin Function0 objects so DialogHelper can run them as
                // button actions. Each invoke returns Unit.INSTANCE.
                final class OpenAppSettings extends Lambda implements Function0 {
                    @Override
                    public Object invoke() {
                        openAppSettings();
                        return Unit.INSTANCE;
                    }

                    public OpenAppSettings() {
                        super(0);
                    }
                }
                builder.setPositiveAction(new OpenAppSettings());
                final class RequestCapture extends Lambda implements Function0 {
                    @Override
                    public Object invoke() {
                        requestScreenCapture();
                        return Unit.INSTANCE;
                    }

                    public RequestCapture() {
                        super(0);
                    }
                }
                // Declining still opens the consent screen, so capture goes ahead without
                // microphone access.
                builder.setNegativeAction(new RequestCapture());
                builder.show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens this app's system details page. Code 776 makes the return trip request capture in
     * onActivityResult.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivityForResult(intent, 776);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
