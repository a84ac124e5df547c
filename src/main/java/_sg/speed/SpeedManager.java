package _sg.speed;

import _sg.hook.HookController;
import _sg.hook.PrimaryHookHolder;
import _sg.hook.SecondaryHookHolder;
import _sg.hook.SpeedHook;

import app.ui.tasks.ActionRunnable;

import java.nio.ByteBuffer;

/** Keeps the speed in force and hands it to the hooks, the Cocos loop and the shared rate buffer. */
public final class SpeedManager {
    private static final SpeedManager INSTANCE = new SpeedManager();

    /** Passes of the Cocos loop per 2 s; must stay above 0. */
    public static float syncRate = 1f;

    public final SpeedConfig config = new SpeedConfig();
    /** The rate in force, as 4 floats, for whoever reads the speed outside Java. */
    public final ByteBuffer rateBuffer = ByteBuffer.allocateDirect(16);
    public SpeedTicker ticker;
    private Thread cocosLoop;

    public static SpeedManager getInstance() {
        return INSTANCE;
    }

    /** Installs the clock hooks and starts the Cocos loop, once. */
    public synchronized void start() {
        if (cocosLoop != null) {
            return;
        }
        SpeedHook primary = PrimaryHookHolder.HOOK;
        SpeedHook secondary = SecondaryHookHolder.HOOK;
        cocosLoop = new Thread(new ActionRunnable(this), "sg-cocos-speed");
        cocosLoop.setDaemon(true);
        cocosLoop.start();
    }

    /** Puts rate and on/off in force: config, hooks, and (once, by a new tick) the shared buffer. */
    public synchronized void apply(float rate, boolean enabled) {
        config.rate = rate;
        config.enabled = enabled;
        HookController.getInstance().setRate(rate);
        HookController.getInstance().setEnabled(enabled);
        if (ticker != null) {
            ticker.enabled = false;
        }
        ticker = new SpeedTicker(rateBuffer);
        ticker.start();
    }

    /** Starts off: rate 1, speed disabled until a licence is accepted. */
    public static final class SpeedConfig {
        public double rate = 1.0d;
        public boolean enabled;

        public float rateAsFloat() {
            return (float) rate;
        }
    }
}
