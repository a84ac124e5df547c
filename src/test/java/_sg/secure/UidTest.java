package _sg.secure;

import static com.ssy185.app.test.SgTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import _sg.config.TokenStore;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import app.secure.JsonUtils;

import com.ssy185.app.test.MainActivity;
import com.ssy185.app.test.SgTestSupport;
import com.ssy185.server.TokenServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The uid's jobs, from the helper SDK's test screen; the token init follows against the refusing server. */
@RunWith(RobolectricTestRunner.class)
public class UidTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File shared = new File(Environment.getExternalStorageDirectory(), ".sg/uid");
    private TokenServer server;

    @Before
    public void setUp() throws Exception {
        UidManager.uid = "";
        shared.delete();
        server = SgTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theStorageAnswerSettlesTheUidThenTheTokenInitFollows() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SgTestSupport.openScreen();
        final String uid = UidManager.uid;
        assertTrue(uid, uid.matches("1[0-9a-f]{32}"));
        assertEquals(JsonUtils.encode(uid), new String(Files.readAllBytes(shared.toPath()), "UTF-8"));
        assertEquals(JsonUtils.encode(uid), app.getSharedPreferences("sg_config", 0).getString("uid", ""));
        await(() -> server.log.size() == 1);
        assertTrue(server.log.get(0).startsWith("/token/get {\"uid\":\"" + uid + "\""));
        assertEquals("", TokenStore.token);

        shared.delete();
        UidManager.uid = "";
        SgTestSupport.openScreen();
        assertEquals(uid, UidManager.uid);
        assertTrue(shared.exists());
        UidManager.uid = "";
        SgTestSupport.openScreen();
        assertEquals(uid, UidManager.uid);
    }

    @Test
    public void withoutAnAnswerTheFallbackInitRunsAndALateAnswerDoesNotInitAgain() throws Exception {
        MainActivity screen = SgTestSupport.openScreen();
        ShadowLooper.idleMainLooper(UidManager.FALLBACK_DELAY_MS - 100, TimeUnit.MILLISECONDS);
        Thread.sleep(200);
        assertTrue(server.log.isEmpty());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        await(() -> server.log.size() == 1);
        assertTrue(server.log.get(0).startsWith("/token/get {\"uid\":\"\""));

        screen.onRequestPermissionsResult(DeviceIdHelper.REQUEST_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertTrue(UidManager.uid.startsWith("1"));
        assertTrue(shared.exists());
        Thread.sleep(300);
        assertEquals(1, server.log.size());
    }
}
