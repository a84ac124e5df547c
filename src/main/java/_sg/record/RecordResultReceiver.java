/*
 * Handles results sent to the recorder's ResultReceiver on the given handler and maps them onto
 * the ScreenRecorder's listener and state. Only RESULT_OK bundles are read; errorReason,
 * onComplete and onStart are checked in that order and only the first one present is acted on,
 * while onPause and onResume are checked separately on API 24 and up. An error stops the countdown
 * timer, the file observer and the recording service; a completion only stops the timer.
 */
package _sg.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.ssy185.sdk.feature.record.ScreenRecordService;

public class RecordResultReceiver extends ResultReceiver {
    public final ScreenRecorder recorder;

    public RecordResultReceiver(ScreenRecorder recorder, Handler handler) {
        super(handler);
        this.recorder = recorder;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // Only Activity.RESULT_OK is handled.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Missing keys come back as null for strings and 0 for ints, which is what the checks
        // below test for.
        String message = resultData.getString("errorReason");
        String complete = resultData.getString("onComplete");
        int start = resultData.getInt("onStart");
        int error = resultData.getInt("error");

        if (message != null) {
            // The timer's onStart hook runs before its task and the timer are cancelled and
            // purged; a cancelled Timer cannot schedule anything again.
            if (recorder.countdownTimer != null) {
                recorder.countdownTimer.onStart();
                recorder.countdownTimer.task.cancel();
                recorder.countdownTimer.cancel();
                recorder.countdownTimer.purge();
            }
            recorder.fileObserver.stopWatching();
            // A positive error code is passed on as is; zero or a missing code is reported as 100.
            if (error > 0) {
                recorder.listener.onError(error, message);
            } else {
                recorder.listener.onError(100, message);
            }

            // Exceptions while stopping the service are ignored; the listener has already been
            // told of the error.
            try {
                Intent intent = new Intent(recorder.contextRef.get(), ScreenRecordService.class);
                recorder.contextRef.get().stopService(intent);
            } catch (Exception ignored) {

            }
        } else if (complete != null) {
            if (recorder.countdownTimer != null) {
                recorder.countdownTimer.onStart();
                recorder.countdownTimer.task.cancel();
                recorder.countdownTimer.cancel();
                recorder.countdownTimer.purge();
            }
        } else if (start != 0) {

            recorder.listener.onStart();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String pause = resultData.getString("onPause");
            String resume = resultData.getString("onResume");
            if (pause != null) {
                recorder.listener.onPause();
            } else if (resume != null) {
                recorder.listener.onResume();
            }
        }

    }
}
