package _sg.config;

/** A speed a caller asks for: the rate (1 = normal) and whether speed is on. */
public final class SpeedSettings {
    public final float rate;
    public final boolean enabled;

    public SpeedSettings(float rate, boolean enabled) {
        this.rate = rate;
        this.enabled = enabled;
    }
}
