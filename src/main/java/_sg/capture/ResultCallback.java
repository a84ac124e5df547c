/*
 * Receives the screen-capture consent outcome that CaptureFragment forwards once per request.
 */
package _sg.capture;

import android.content.Intent;

public interface ResultCallback {
    void onResult(int resultCode, Intent data);
}
