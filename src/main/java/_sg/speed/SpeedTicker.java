package _sg.speed;

import app.ui.tasks.ActionRunnable;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

/** One write of the rate in force into target, on a timer thread; a newer tick disables it. */
public final class SpeedTicker {
    public final Timer timer = new Timer("sg-speed-tick", true);
    public boolean enabled = true;
    public final ByteBuffer target;

    public SpeedTicker(ByteBuffer target) {
        this.target = target;
    }

    public void start() {
        timer.schedule(new Task(this), 0L);
    }

    public static final class Task extends TimerTask {
        public final SpeedTicker outer;

        public Task(SpeedTicker outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            new ActionRunnable(this).run();
        }
    }
}
