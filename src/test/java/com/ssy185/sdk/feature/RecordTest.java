/*
 * Exercises the capture tools from the test screen: the microphone request and capture consent
 * through a fragment, the recording service's start, pause, resume, stop and error reports, a
 * maximum duration, and a screenshot. Consent is faked with a Binder that holds a proxy
 * IMediaProjection, returned as the consent activity's result. The service intent that follows is
 * built into a real service with Robolectric, and its onStartCommand is called by hand. Results
 * are read from the screen's status text and from the listener's event list. The static tool
 * helper is also used by the other feature tests to pick a row of the tools list.
 */
package com.ssy185.sdk.feature;

import _sg.capture.ScreenCapture;
import _sg.dialog.ListDialog;
import _sg.record.RecordResultReceiver;
import _sg.record.RecorderEventListener;
import _sg.record.ScreenRecorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.FileObserver;
import android.os.Looper;
import android.widget.ListView;

import com.ssy185.app.test.MainActivity;
import com.ssy185.app.test.SgTestSupport;

import com.ssy185.sdk.feature.record.ScreenRecordService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Capture consent, recording and screenshots, started from the helper SDK's test screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The listener fills this list in call order. Only the maximum-duration test hands the
     * listener over, through ScreenRecordService.start.
     */
    private final List<String> events = new ArrayList<>();
    private final RecorderEventListener listener = new RecorderEventListener() {
        public void onError(int type, String message) { events.add("error " + type); }
        public void onResume() { events.add("resume"); }
        public void onPause() { events.add("pause"); }
        public void onComplete() { events.add("complete"); }
        public void onStart() { events.add("start"); }
    };

    private MainActivity activity;

    @Before
    public void openScreen() {
        activity = SgTestSupport.openScreen();
    }

    /** Picks row of the test screen's helper tools list. */
    static void tool(MainActivity activity, int row) {
        // Opens the tools ListDialog, which becomes the latest dialog shown.
        MainActivity.onToolsClick(activity);
        ListView list = ((ListDialog) ShadowDialog.getLatestDialog()).listView;
        // Moved before its first layout, the list still opens at its first row.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // The selection made before layout has not moved the list, so row indexes keep naming the
        // same tools.
        assertEquals(0, list.getFirstVisiblePosition());
        // Position and id are both row, so a click listener that reads either one gets the same
        // tool.
        list.performItemClick(null, row, row);
        // Runs whatever the click posted, such as a dialog or a fragment, before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String status() {
        return activity.status.getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isCapture(Intent intent) {
        // A consent request is recognised by the started component's name; a missing intent or
        // component counts as not a capture.
        return intent != null && intent.getComponent() != null
                && intent.getComponent().flattenToString().contains("MediaProjectionPermission");
    }

    /** The consent answer a user's "start now" gives: it carries the projection token. */
    private static Intent consent() {
        // attachInterface makes this Binder return the proxy when asked for the IMediaProjection
        // descriptor. The proxy's asBinder returns the same Binder, boolean methods return true,
        // int methods return 0 and all others return null.
        final Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(RecordTest.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, m, args) -> m.getName().equals("asBinder") ? token
                        : m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null);
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Intent data = new Intent();
        // The Binder is put under the media projection extra key, where the consent result carries
        // its projection.
        data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return data;
    }

    @Test
    public void consentWithMicrophoneGrantedAsksForCaptureAndCancelIsReported() {
        // With the microphone already granted, row 0 goes straight to the consent screen.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tool(activity, 0);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(capture), isCapture(capture));
        // Cancelling consent reports error 100, removes the capture fragment and starts no
        // service.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("录屏出错 100：未允许录屏", status());
        assertNull(activity.getFragmentManager().findFragmentByTag("sg_capture"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void deniedMicrophoneExplainsAndOffersSettingsOrCapture() {
        // Without the microphone permission, row 0 asks for it through the fragment; results are
        // fed back by hand with request code 778.
        tool(activity, 0);
        android.app.Fragment fragment = activity.getFragmentManager().findFragmentByTag("sg_capture");
        // An interrupted request (no results) goes on to capture.
        fragment.onRequestPermissionsResult(778, new String[0], new int[0]);
        assertTrue(isCapture(shadowOf(activity).getNextStartedActivity()));
        // A denial (-1) shows a dialog. Its positive button opens this app's details settings, and
        // returning from there goes on to capture whatever the result code.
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
        // A second denial, answered with the negative button, skips settings and goes straight to
        // capture.
        fragment.onRequestPermissionsResult(778, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(isCapture(shadowOf(activity).getNextStartedActivity()));
    }

    /** Consent given: the service starts recording and reports through the recorder. */
    private ServiceController<ScreenRecordService> record(long maxMs) {
        // With maxMs above 0 the service is started directly with the listener and that limit;
        // with 0 it is started from row 0 of the tools list, without the listener.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        if (maxMs > 0) {
            ScreenRecordService.start(activity, listener, maxMs);
            idle();
        } else {
            tool(activity, 0);
        }
        // The consent activity just started gets RESULT_OK with the fake projection.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, consent());
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        // Robolectric only records a started service, so the service is built from the recorded
        // intent and its start command is delivered by hand with start id 1.
        ServiceController<ScreenRecordService> service = Robolectric.buildService(ScreenRecordService.class, intent).create();
        service.get().onStartCommand(intent, 0, 1);
        idle();
        return service;
    }

    @Test
    public void recordingReportsStartPauseResumeCompleteAndErrors() throws Exception {
        ServiceController<ScreenRecordService> service = record(0);
        assertEquals("录屏中", status());
        // Rows 1 and 2 send new start intents, which are delivered to the same instance with start
        // ids 2 and 3.
        tool(activity, 1);
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        idle();
        assertEquals("录屏暂停", status());
        tool(activity, 2);
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        idle();
        assertEquals("录屏继续", status());
        // The recorder is reached through the result receiver that was parcelled into the start
        // intent.
        ScreenRecorder recorder = ((RecordResultReceiver) service.getIntent().getParcelableExtra("receiver")).recorder;
        assertTrue(recorder.outputPath.startsWith(ScreenRecordService.folder(activity).getPath()));
        // Stopping closes the file; the kernel then tells the folder's observer.
        tool(activity, 3);
        // Row 3 stops the service, and destroying it ends the recording.
        assertEquals(ScreenRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Given the recorder's own output path, the close-write event leads to the completed
        // status.
        recorder.fileObserver.onEvent(FileObserver.CLOSE_WRITE, recorder.outputPath);
        idle();
        assertEquals("录屏完成", status());

        // Consent data without a projection: the service reports an error and is stopped.
        tool(activity, 0);
        // An empty Intent as consent data carries no projection.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ScreenRecordService.class, intent).create().get().onStartCommand(intent, 0, 1);
        idle();
        // The status names the exception class after code 100.
        assertTrue(status(), status().startsWith("录屏出错 100：java.lang.NullPointerException"));
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void recordingEndsAtItsMaximumDuration() throws Exception {
        // With a 300 ms limit, this polls for up to 3 s of real time for the stop. The listener
        // has by then seen only start, so the limit stops the service without a pause, complete or
        // error event having reached the listener.
        record(300);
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
        // Row 4 writes exactly one non-empty file into the capture folder, and the status shows
        // its path.
        tool(activity, 4);
        File[] shots = ScreenCapture.folder(activity).listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);
        assertEquals("截图：" + shots[0], status());
    }
}
