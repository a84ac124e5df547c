package com.ssy185.sdk.feature;

import _sg.app.context.AppContext;
import _sg.capture.ScreenCapture;
import _sg.record.RecordResultReceiver;
import _sg.record.RecorderEventListener;
import _sg.record.ScreenRecorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.FileObserver;
import android.os.Looper;

import com.ssy185.sdk.feature.record.ScreenRecordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Capture consent, recording and screenshots, started from the helper SDK's test screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final RecorderEventListener listener = new RecorderEventListener() {
        public void onError(int type, String message) { events.add("error " + type); System.out.println("ERRMSG " + message); }
        public void onResume() { events.add("resume"); }
        public void onPause() { events.add("pause"); }
        public void onComplete() { events.add("complete"); }
        public void onStart() { events.add("start"); }
    };

    private Activity host() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.set(activity);
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isCapture(Intent intent) {
        return intent != null && intent.getComponent() != null
                && intent.getComponent().flattenToString().contains("MediaProjectionPermission");
    }

    /** The consent answer a user's "start now" gives: it carries the projection token. */
    private static Intent consent() {
        final Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(RecordTest.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, m, args) -> m.getName().equals("asBinder") ? token
                        : m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null);
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Intent data = new Intent();
        data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return data;
    }

    @Test
    public void consentWithMicrophoneGrantedAsksForCaptureAndCancelIsReported() {
        Activity activity = host();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ScreenRecordService.start(activity, listener, 0);
        idle();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(capture), isCapture(capture));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("[error 100]", events.toString());
        assertNull(activity.getFragmentManager().findFragmentByTag("sg_capture"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void deniedMicrophoneExplainsAndOffersSettingsOrCapture() {
        Activity activity = host();
        ScreenRecordService.start(activity, listener, 0);
        idle();
        android.app.Fragment fragment = activity.getFragmentManager().findFragmentByTag("sg_capture");
        // An interrupted request (no results) goes on to capture.
        fragment.onRequestPermissionsResult(778, new String[0], new int[0]);
        assertTrue(isCapture(shadowOf(activity).getNextStartedActivity()));
        fragment.onRequestPermissionsResult(778, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("检测到麦克风未开启，将无法录制游戏声音，是否开启麦克风权限?",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(isCapture(shadowOf(activity).getNextStartedActivity()));
        fragment.onRequestPermissionsResult(778, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(isCapture(shadowOf(activity).getNextStartedActivity()));
    }

    /** Consent given: the service starts recording and reports through the recorder. */
    private ServiceController<ScreenRecordService> record(Activity activity, long maxMs) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ScreenRecordService.start(activity, listener, maxMs);
        idle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, consent());
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        ServiceController<ScreenRecordService> service = Robolectric.buildService(ScreenRecordService.class, intent).create();
        service.get().onStartCommand(intent, 0, 1);
        idle();
        return service;
    }

    @Test
    public void recordingReportsStartPauseResumeCompleteAndErrors() throws Exception {
        Activity activity = host();
        ServiceController<ScreenRecordService> service = record(activity, 0);
        ScreenRecordService.send(activity, ScreenRecordService.ACTION_PAUSE);
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        ScreenRecordService.send(activity, ScreenRecordService.ACTION_RESUME);
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        idle();
        assertEquals("[start, pause, resume]", events.toString());
        ScreenRecorder recorder = ((RecordResultReceiver) service.getIntent().getParcelableExtra("receiver")).recorder;
        assertTrue(recorder.outputPath.startsWith(ScreenRecordService.folder(activity).getPath()));
        // Stopping closes the file; the kernel then tells the folder's observer.
        recorder.stopService2();
        assertEquals(ScreenRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        recorder.fileObserver.onEvent(FileObserver.CLOSE_WRITE, recorder.outputPath);
        idle();
        assertEquals("[start, pause, resume, complete]", events.toString());

        // Consent data without a projection: the service reports an error and is stopped.
        events.clear();
        ScreenRecordService.start(activity, listener, 0);
        idle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ScreenRecordService.class, intent).create().get().onStartCommand(intent, 0, 1);
        idle();
        assertEquals("[error 100]", events.toString());
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void recordingEndsAtItsMaximumDuration() throws Exception {
        Activity activity = host();
        record(activity, 300);
        long end = System.currentTimeMillis() + 3000;
        Intent stopped = null;
        while (stopped == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            stopped = shadowOf(app).getNextStoppedService();
        }
        assertNotNull(stopped);
        assertEquals("[start]", events.toString());
    }

    @Test
    public void screenshotIsWrittenAndHandedToTheCallback() {
        Activity activity = host();
        final List<File> shots = new ArrayList<>();
        ScreenCapture.capture(activity, new ScreenCapture.Callback() {
            public void onCaptured(boolean success, File file) {
                assertTrue(success);
                shots.add(file);
            }
        });
        assertEquals(1, shots.size());
        assertTrue(shots.get(0).length() > 0);
        assertEquals(ScreenCapture.folder(activity), shots.get(0).getParentFile());
    }
}
