package _sg.speed;

import _sg.hook.HookController;

/** Run on the Cocos GL thread: hands it the rate, so the hooked clocks there follow it. */
public final class CocosSpeedRunnable implements Runnable {
    public final float speed;

    public CocosSpeedRunnable(float speed) {
        this.speed = speed;
    }

    @Override
    public void run() {
        HookController.getInstance().setRate(speed);
    }
}
