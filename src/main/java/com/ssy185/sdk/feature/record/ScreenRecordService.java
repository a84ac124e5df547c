/*
 * Records the screen in two stages. The static start asks for capture consent, fills a
 * ScreenRecorder with the output path and settings, and starts this service with them as extras
 * plus a result receiver. The first start without an action builds the MediaRecorder, projection
 * and virtual display. Later starts carrying ACTION_PAUSE or ACTION_RESUME act on that same
 * recorder. Destroying the service stops and releases these resources and reports completion.
 */
package com.ssy185.sdk.feature.record;

import _sg.capture.CaptureFragment;
import _sg.capture.ResultCallback;
import _sg.record.PreciseCountdown;
import _sg.record.RecordResultReceiver;
import _sg.record.RecorderEventListener;
import _sg.record.RecursiveFileObserver;
import _sg.record.ScreenRecorder;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Records the screen into the recorder's output file with the settings ScreenRecorder holds, and
 * reports to the RecordResultReceiver it is given: "onStart" (int), "onPause"/"onResume",
 * "onComplete", or "errorReason" with "error" (int).
 */
public class ScreenRecordService extends Service {
    /**
     * Control starts carry one of these actions; the first start carries none.
     */
    public static final String ACTION_PAUSE = "sg.record.pause";
    public static final String ACTION_RESUME = "sg.record.resume";

    /**
     * Null until a recording is set up; onStartCommand uses it to tell the first start from
     * control starts.
     */
    private MediaRecorder mediaRecorder;
    private MediaProjection projection;
    private VirtualDisplay display;
    private ResultReceiver receiver;

    /**
     * Asks for capture consent (CaptureFragment), then records the screen into the record folder,
     * reporting to listener; stops by itself after maxDurationMs when that is above 0.
     */
    public static void start(final Activity activity, final RecorderEventListener listener, final long maxDurationMs) {
        // The callback sits in a static field set before the fragment is added, so it is in place
        // when consent answers; a second start before then replaces it.
        CaptureFragment.callback = new ResultCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                // -1 is Activity.RESULT_OK; any other result reports error 100 and records
                // nothing.
                if (resultCode != -1) {
                    listener.onError(100, "未允许录屏");
                    return;
                }
                final ScreenRecorder recorder = new ScreenRecorder(activity, listener);
                recorder.resultCode = resultCode;
                recorder.projectionIntent = data;
                recorder.width = activity.getResources().getDisplayMetrics().widthPixels;
                File dir = folder(activity);
                dir.mkdirs();
                // Each recording gets a timestamped MP4 in files/sg_record, e.g.
                // record_<millis>.mp4.
                recorder.outputPath = new File(dir, "record_" + System.currentTimeMillis() + ".mp4").getPath();
                recorder.fileObserver = new RecursiveFileObserver(dir.getPath(), recorder);
                recorder.fileObserver.startWatching();
                // 0 or less means no limit; the test screen's 60000 gives 60 s with 1 s ticks.
                if (maxDurationMs > 0) {
                    recorder.countdownTimer = new PreciseCountdown(maxDurationMs, 1000L) {
                        @Override
                        public void onTick(long remaining) {
                        }

                        @Override
                        public void onFinish() {
                            recorder.stopService();
                        }

                        @Override
                        public void onStart() {
                        }
                    };
                    // The countdown starts as soon as consent arrives, before the service starts,
                    // so setup time counts toward the limit.
                    recorder.countdownTimer.scheduleAtFixedRate(recorder.countdownTimer.task,
                            recorder.countdownTimer.startOffset, recorder.countdownTimer.interval);
                }
                // Every setting crosses to the service as an extra; the receiver carries reports
                // back, handled on the main looper.
                Intent intent = new Intent(activity, ScreenRecordService.class)
                        .putExtra("resultCode", recorder.resultCode)
                        .putExtra("data", recorder.projectionIntent)
                        .putExtra("width", recorder.width)
                        .putExtra("densityDpi", recorder.densityDpi)
                        .putExtra("outputPath", recorder.outputPath)
                        .putExtra("recordAudio", recorder.recordAudio)
                        .putExtra("micSource", recorder.micSource)
                        .putExtra("videoEncoder", recorder.videoEncoder)
                        .putExtra("frameRate", recorder.frameRate)
                        .putExtra("bitRate", recorder.bitRate)
                        .putExtra("receiver", new RecordResultReceiver(recorder, new Handler(Looper.getMainLooper())));
                activity.startService(intent);
            }
        };
        // Allowing state loss keeps the commit from throwing when the activity's state has already
        // been saved.
        activity.getFragmentManager().beginTransaction().add(new CaptureFragment(), "sg_capture")
                .commitAllowingStateLoss();
    }

    /** Pauses (ACTION_PAUSE) or resumes (ACTION_RESUME) the recording. */
    public static void send(Context context, String action) {
        context.startService(new Intent(context, ScreenRecordService.class).setAction(action));
    }

    /** Where recordings are kept. */
    public static File folder(Context context) {
        return new File(context.getFilesDir(), "sg_record");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mediaRecorder == null && intent.getAction() != null) {
            // Pause or resume with nothing recording.
            stopSelf();
        } else if (ACTION_PAUSE.equals(intent.getAction())) {
            // MediaRecorder.pause and resume need API 24 or later.
            mediaRecorder.pause();
            report("onPause", null, 0);
        } else if (ACTION_RESUME.equals(intent.getAction())) {
            mediaRecorder.resume();
            report("onResume", null, 0);
        } else if (mediaRecorder == null) {
            // The receiver is kept before recording starts, so a setup failure can still be
            // reported.
            receiver = intent.getParcelableExtra("receiver");
            try {
                record(intent);
                report("onStart", null, 1);
            } catch (Exception e) {
                // The exception text is reported as errorReason with error code 0.
                report("errorReason", String.valueOf(e), 0);
            }
        }
        // Not sticky, so the system does not restart the service with a null intent after killing
        // it.
        return START_NOT_STICKY;
    }

    private void record(Intent intent) throws Exception {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = intent.getIntExtra("width", metrics.widthPixels);
        // Even sizes, as encoders want them; the height keeps the screen's proportions.
        width -= width % 2;
        // Width and height are made even, e.g. width 721 becomes 720, and on a 1080x2400 screen
        // 720*2400/1080 = 1600.
        int height = width * metrics.heightPixels / metrics.widthPixels;
        height -= height % 2;
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                report("errorReason", "MediaRecorder error " + what + "/" + extra, what);
            }
        });
        // Audio is recorded only when asked for (default true) and RECORD_AUDIO is granted (0 is
        // PERMISSION_GRANTED).
        boolean audio = intent.getBooleanExtra("recordAudio", true)
                && checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) == 0;
        if (audio) {
            // micSource names a MediaRecorder.AudioSource field, such as "MIC", read by
            // reflection; MediaRecorder needs its sources set before the output format.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.class.getField(intent.getStringExtra("micSource")).getInt(null));
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(intent.getStringExtra("outputPath"));
        mediaRecorder.setVideoSize(width, height);
        // videoEncoder names a MediaRecorder.VideoEncoder field, such as "H264"; encoders must be
        // set after the output format.
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.class.getField(intent.getStringExtra("videoEncoder")).getInt(null));
        if (audio) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        mediaRecorder.setVideoFrameRate(intent.getIntExtra("frameRate", 30));
        // The default is 40,000,000 bit/s.
        mediaRecorder.setVideoEncodingBitRate(intent.getIntExtra("bitRate", 40000000));
        // prepare must come before getSurface, whose surface is only valid after it.
        mediaRecorder.prepare();
        if (Build.VERSION.SDK_INT >= 29) {
            // A projection may only be used from a foreground service of the media-projection type.
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("sg_record", "录屏", NotificationManager.IMPORTANCE_LOW));
            startForeground(1, new Notification.Builder(this, "sg_record").setContentTitle("正在录屏")
                    .setSmallIcon(android.R.drawable.presence_video_online).build(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        }
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The consent's result code and data intent turn into the projection that feeds the
        // display.
        projection = manager.getMediaProjection(intent.getIntExtra("resultCode", 0), (Intent) intent.getParcelableExtra("data"));
        // A projection stopped from the system (its notification) ends the recording too.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopSelf();
            }
        }, new Handler(Looper.getMainLooper()));
        // The display mirrors the screen into the recorder's surface at the even size worked out
        // above.
        display = projection.createVirtualDisplay("sg_record", width, height, intent.getIntExtra("densityDpi", metrics.densityDpi),
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        // Recording starts last, once the display is feeding the surface.
        mediaRecorder.start();
    }

    /**
     * "onStart" carries only its int; other keys carry the message, or the key itself when it is
     * null, plus "error", e.g. {"onPause": "onPause", "error": 0}.
     */
    private void report(String key, String value, int code) {
        Bundle bundle = new Bundle();
        if ("onStart".equals(key)) {
            bundle.putInt(key, code);
        } else {
            bundle.putString(key, value == null ? key : value);
            bundle.putInt("error", code);
        }
        receiver.send(-1, bundle);
    }

    @Override
    public void onDestroy() {
        // Stopping closes the output file; the recorder's file observer then reports completion.
        if (mediaRecorder != null) {
            try {
                // stop throws a RuntimeException when nothing valid was recorded, e.g. on an
                // immediate stop; it is ignored so release still runs.
                mediaRecorder.stop();
            } catch (RuntimeException ignored) {
            }
            mediaRecorder.release();
        }
        if (display != null) {
            display.release();
        }
        if (projection != null) {
            projection.stop();
        }
        // Completion is sent only when a first start has set the receiver.
        if (receiver != null) {
            report("onComplete", null, 0);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
