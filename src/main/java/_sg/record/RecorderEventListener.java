/*
 * Callbacks reporting a recording's start, pause, resume, completion and errors.
 */
package _sg.record;

public interface RecorderEventListener {
    void onError(int type, String message);

    void onResume();

    void onPause();

    void onComplete();

    void onStart();
}
