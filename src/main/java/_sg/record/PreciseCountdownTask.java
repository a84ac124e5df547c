/*
 * Timer task that reports the remaining time of a PreciseCountdown, measured from the task's
 * scheduled execution times rather than the wall clock, so a late run does not skew the count.
 */
package _sg.record;

import java.util.TimerTask;

public class PreciseCountdownTask extends TimerTask {
    public final PreciseCountdown countdown;
    public final long period;

    public PreciseCountdownTask(PreciseCountdown countdown, long period) {
        super();
        this.countdown = countdown;
        this.period = period;
    }

    @Override
    public void run() {
        if (countdown.lastTickTime < 0 || countdown.paused) {
            // First run or resumed after a pause: restart timing from this execution.
            countdown.lastTickTime = scheduledExecutionTime();
            countdown.paused = false;
            countdown.onTick(period);
        } else {
            // lastTickTime is set only on the first run, so remaining counts from there. Example:
            // period 10000, first run scheduled at 1000, this run at 4000 gives 7000; a run at
            // 11000 or later gives 0 or less and finishes.
            long remaining = period - (scheduledExecutionTime() - countdown.lastTickTime);
            if (remaining <= 0) {
                cancel();
                // Resetting to -1 marks the countdown as not running, matching the first-run check
                // above.
                countdown.lastTickTime = -1;
                countdown.onFinish();
            } else {
                countdown.onTick(remaining);
            }
        }
    }
}
