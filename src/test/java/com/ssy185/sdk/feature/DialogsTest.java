/*
 * Opens the helper's dialogs from the test screen's tools list and checks two flows: publishing a
 * click script with a cover image, and the overlay permission request through a permission
 * fragment. A local HTTP server under /simulate/ replies with the status codes held in answers, so
 * a test can choose which upload fails. Its address is written into the app's metadata before the
 * screen opens. Native graphics mode lets the screenshot and cover be written as real image files.
 */
package com.ssy185.sdk.feature;

import _sg.permission.PermissionFragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.GridView;

import app.gamehelper.dialog.GalleryDialog;
import app.gamehelper.dialog.SimulateClickPublishDialog;

import com.ssy185.app.test.MainActivity;
import com.ssy185.app.test.SgTestSupport;
import com.ssy185.sdk.api.GameSpeederSdk;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The helper's dialogs, opened from the test screen's helper tools. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private HttpServer server;
    /**
     * This array is changed by a test between clicks. Index 0 is the status for cover uploads and
     * index 1 is the status for every other upload; both start as success.
     */
    private final int[] answers = {200, 200};

    @Before
    public void openScreen() throws Exception {
        // The helper's publish server: answers[0] for the cover, answers[1] for the script.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/simulate/", exchange -> {
            // A path ending in "cover" takes answers[0]; any other /simulate/ path takes
            // answers[1].
            int code = answers[exchange.getRequestURI().getPath().endsWith("cover") ? 0 : 1];
            // The upload body is read to its end before the reply is sent.
            exchange.getRequestBody().readAllBytes();
            // The length 2 matches the two-byte "ok" body.
            exchange.sendResponseHeaders(code, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        // This is the same setting that SgTestSupport.pointAt writes, aimed at this server and set
        // before the screen opens.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString(GameSpeederSdk.SERVER_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        activity = SgTestSupport.openScreen();
    }

    @After
    public void stopServer() {
        // stop(0) closes the server without waiting for exchanges still open.
        server.stop(0);
    }

    @Test
    public void publishingUploadsCoverThenScriptAndDeletesTheCover() throws Exception {
        // Row 4 takes a screenshot, so the gallery has an image to offer, and row 9 opens the
        // publish dialog.
        RecordTest.tool(activity, 4);
        RecordTest.tool(activity, 9);
        SimulateClickPublishDialog publish = (SimulateClickPublishDialog) ShadowDialog.getLatestDialog();
        publish.findViewById(id("sg_publish_cover")).performClick();
        GalleryDialog gallery = (GalleryDialog) ShadowDialog.getLatestDialog();
        // Lets the gallery load its items before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) gallery.findViewById(id("sg_gallery_grid"));
        // Picking the first image closes the gallery and sets the publish dialog's cover file.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertFalse(gallery.isShowing());
        File cover = publish.coverFile;
        assertTrue(cover.length() > 0);
        // Each round pairs the cover and script statuses with the toast they give. A cover 500
        // gives the cover failure, a script 500 gives the publish failure, and two 200s give
        // success.
        String[] toasts = {"封面上传失败，请稍后重试~", "发布失败~", "发布成功~"};
        int[][] codes = {{500, 200}, {200, 500}, {200, 200}};
        for (int i = 0; i < 3; i++) {
            answers[0] = codes[i][0];
            answers[1] = codes[i][1];
            // Resetting means the await sees only this round's toast.
            ShadowToast.reset();
            publish.findViewById(id("sg_publish_ok")).performClick();
            SgTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // After a successful publish the dialog closes, deletes the cover file and clears its
        // field.
        SgTestSupport.await(() -> !publish.isShowing());
        assertFalse(cover.exists());
        assertNull(publish.coverFile);
    }

    @Test
    public void overlayPermissionIsReportedOnceAndTheFragmentRemoved() {
        // Overlays start denied, so row 7 opens the overlay settings screen and registers the
        // static callback.
        ShadowSettings.setCanDrawOverlays(false);
        RecordTest.tool(activity, 7);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertNotNull(PermissionFragment.callback);
        // The grant is given before the result comes back, and a cancelled result still reports
        // "allowed", so the permission is read again on return rather than taken from the result
        // code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // idleFor also runs main-looper tasks posted with delays of up to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("已允许悬浮窗", activity.status.getText().toString());
        // After reporting once, the static callback is cleared and the fragment is removed.
        assertNull(PermissionFragment.callback);
        assertNull(activity.getFragmentManager().findFragmentByTag("sg_permission"));
    }

    /**
     * Looks up view ids by their resource name at run time.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
