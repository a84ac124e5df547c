package _sg.capture;

/** Set, under the class lock, once the speed tick has started writing its shared buffer. */
public final class CaptureState {
    public static boolean active;

    private CaptureState() {
    }
}
