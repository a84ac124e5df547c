/*
 * Empty marker type; ScreenRecorder implements it.
 */
package _sg.record;

public interface RecorderCallback {

}
