package _sg.speed;

import static com.ssy185.app.test.SgTestSupport.await;
import static com.ssy185.app.test.SgTestSupport.click;
import static com.ssy185.app.test.SgTestSupport.leaveSpeedOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import _sg.capture.CaptureState;
import _sg.hook.Hook;
import _sg.hook.HookController;
import _sg.hook.PrimaryHookHolder;

import android.os.SystemClock;

import app.ui.tasks.StartupTask;

import com.ssy185.app.test.MainActivity;
import com.ssy185.app.test.SgTestSupport;
import com.ssy185.server.TokenServer;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import top.canyie.pine.Pine;

/** Speed's jobs behind the licence check, from the helper SDK's test screen (no licence is ever granted). */
@RunWith(RobolectricTestRunner.class)
public class SpeedTest {
    private TokenServer server;
    private MainActivity screen;

    @Before
    public void setUp() throws Exception {
        server = SgTestSupport.startServer();
        screen = SgTestSupport.openScreen();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The milliseconds the hooked clock shows while the real one moves on by 1000. */
    private static long hookedSecond(Method clock) throws Throwable {
        long before = (Long) Pine.invoke(clock, null);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        return (Long) Pine.invoke(clock, null) - before;
    }

    @Test
    public void askedSpeedStaysOffWithoutALicence() throws Exception {
        leaveSpeedOn();
        click(screen, "二倍速");
        ShadowLooper.idleMainLooper();
        assertFalse(HookController.getInstance().enabled);
        assertEquals(1f, HookController.getInstance().rate, 0f);
        assertFalse(SpeedManager.getInstance().config.enabled);
        assertEquals(1.0d, SpeedManager.getInstance().config.rate, 0d);
    }

    @Test
    public void applyFilterPushesTheConfigToTheHooks() throws Throwable {
        Method[] clocks = {SystemClock.class.getMethod("uptimeMillis"), SystemClock.class.getMethod("elapsedRealtime")};
        StartupTask[] tasks = {StartupTask.APPLY_SPEED_PRIMARY, StartupTask.APPLY_SPEED_SECONDARY};
        for (int i = 0; i < 2; i++) {
            leaveSpeedOn();
            assertEquals(3000L, hookedSecond(clocks[i]));
            tasks[i].run();
            assertEquals(1000L, hookedSecond(clocks[i]));
        }
    }

    @Test
    public void unhookedClockRunsAtItsOwnRate() throws Throwable {
        Method clock = SystemClock.class.getMethod("uptimeMillis");
        Hook.Unhooker unhooker = Pine.hook(clock, PrimaryHookHolder.HOOK);
        leaveSpeedOn();
        assertEquals(3000L, hookedSecond(clock));
        unhooker.unhook();
        assertEquals(1000L, hookedSecond(clock));
        Pine.hook(clock, PrimaryHookHolder.HOOK);
    }

    @Test
    public void cocosLoopHandsTheRateToTheGlThreadAndOutlivesFailures() throws Exception {
        SpeedManager.syncRate = 20f;
        try {
            Cocos2dxHelper.queued.clear();
            await(() -> !Cocos2dxHelper.queued.isEmpty());
            leaveSpeedOn();
            Cocos2dxHelper.queued.get(0).run();
            assertEquals(1f, HookController.getInstance().rate, 0f);

            Cocos2dxHelper.setListener(new Object());
            Thread.sleep(150);
            Cocos2dxHelper.queued.clear();
            Thread.sleep(300);
            assertTrue(Cocos2dxHelper.queued.isEmpty());
            Cocos2dxHelper.setListener(null);
            await(() -> !Cocos2dxHelper.queued.isEmpty());
        } finally {
            Cocos2dxHelper.setListener(null);
            SpeedManager.syncRate = 1f;
        }
    }

    @Test
    public void speedTickWritesTheRateOnce() throws Exception {
        SpeedManager manager = SpeedManager.getInstance();
        for (int i = 0; i < 4; i++) {
            manager.rateBuffer.putFloat(i * 4, 0f);
        }
        CaptureState.active = false;
        click(screen, "检查已存 token");
        await(() -> CaptureState.active && manager.rateBuffer.getFloat(12) == 1f);
        for (int i = 0; i < 4; i++) {
            assertEquals(1f, manager.rateBuffer.getFloat(i * 4), 0f);
        }
        try {
            manager.ticker.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0L);
            throw new AssertionError("the tick's timer is still running");
        } catch (IllegalStateException cancelled) {
            // one write per tick
        }
    }
}
