package _sg.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import _sg.util.Bits;

import android.content.Intent;

import app.ui.tasks.ErrorLogUtil;

import com.ssy185.app.test.MainActivity;
import com.ssy185.app.test.SgTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The test screen's re-front button, and the helper SDK's two small utilities. */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {

    @Test
    public void reFrontButtonBringsTheTopActivityForward() throws Exception {
        MainActivity screen = SgTestSupport.openScreen();
        SgTestSupport.click(screen, "回到前台");
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    @Test
    public void packPutsLowThenHighWithoutSignSpill() {
        assertEquals(0x0000000200000001L, Bits.pack(1, 2));
        assertEquals(0xFFFFFFFFL, Bits.pack(-1, 0));
        assertEquals(0xFFFFFFFF00000000L, Bits.pack(0, -1));
    }

    @Test
    public void logExceptionLogsPrefixAndMessageUnderTheTag() {
        StringBuilder prefix = new StringBuilder("initUid exception ");
        ErrorLogUtil.logException(new IllegalStateException("disk full"), prefix, "devtag");
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("devtag").get(ShadowLog.getLogsForTag("devtag").size() - 1);
        assertEquals("initUid exception disk full", item.msg);
        assertEquals("initUid exception disk full", prefix.toString());
    }
}
