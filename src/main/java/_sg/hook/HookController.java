package _sg.hook;

/** The rate and on/off state the speed hooks follow. */
public final class HookController {
    private static final HookController INSTANCE = new HookController();

    public volatile float rate = 1f;
    public volatile boolean enabled;

    public static HookController getInstance() {
        return INSTANCE;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The rate the hooks apply now: 1 while speed is off. */
    public float currentRate() {
        return enabled ? rate : 1f;
    }
}
