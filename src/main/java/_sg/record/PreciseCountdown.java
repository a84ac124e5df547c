/*
 * Base for a countdown built on its own java.util.Timer; subclasses supply onTick, onFinish and
 * onStart, and the PreciseCountdownTask made in the constructor drives onTick and onFinish.
 * Constructing one does not schedule that task.
 */
package _sg.record;

import java.util.Timer;
import java.util.TimerTask;

public abstract class PreciseCountdown extends Timer {
    public long startOffset;
    public long interval;
    public TimerTask task;
    public long lastTickTime = -1;
    public boolean paused = false;

    public PreciseCountdown(long duration, long interval, long startOffset) {
        // Passing true makes the timer thread a daemon, so it does not keep the process alive on
        // its own.
        super("PreciseCountdown", true);
        this.startOffset = startOffset;
        this.interval = interval;
        this.task = new PreciseCountdownTask(this, duration);
    }

    public PreciseCountdown(long duration, long interval) {
        this(duration, interval, 0L);
    }

    public abstract void onTick(long remaining);

    public abstract void onFinish();

    public abstract void onStart();
}
