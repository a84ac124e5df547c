/*
 * Holds the settings and shared state of one screen recording: capture options with their
 * defaults, the result code and projection intent, plus the countdown timer and file observer that
 * RecordResultReceiver and RecursiveFileObserver stop. The context is held through a
 * WeakReference, so the recorder does not keep it alive.
 */
package _sg.record;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.ssy185.sdk.feature.record.ScreenRecordService;

import java.lang.ref.WeakReference;

public class ScreenRecorder implements RecorderCallback {
    public final WeakReference<Context> contextRef;

    public PreciseCountdown countdownTimer = null;
    public int resultCode;
    public Intent projectionIntent;
    public int width;
    public int densityDpi;
    public String outputPath;
    public boolean recordAudio = true;
    public int offsetX = 0;
    public int offsetY = 0;
    public String micSource = "MIC";
    public String videoSource = "DEFAULT";
    public boolean useSurface = false;
    public int frameRate = 30;
    public int bitRate = 40000000;
    public String videoEncoder = "DEFAULT";
    public final RecorderEventListener listener;
    public RecursiveFileObserver fileObserver;

    public ScreenRecorder(Context context, RecorderEventListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        // Density comes from the system display metrics, not from the given context.
        densityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
    }


    /**
     * The weak reference may be cleared by the time this runs, in which case get() returns null.
     */
    public void stopService() {
        Intent intent = new Intent(contextRef.get(), ScreenRecordService.class);
        contextRef.get().stopService(intent);
    }

}
