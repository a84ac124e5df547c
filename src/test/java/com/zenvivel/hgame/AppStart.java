/*
 * Launches apps under Robolectric and saves their screens. app() starts the SDK server, builds the
 * launcher activity from the package's launch intent and shoots it. It then runs the main looper
 * three seconds ahead, shoots any dialog still showing, and builds and shoots the next activity
 * the splash started. helper() starts SgTestSupport's server and shoots its screen. shoot lays out
 * a root that has no size yet, draws it to a PNG and prints its visible texts through printTexts.
 */
package com.zenvivel.hgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test of the default run): opens the app from its launcher under Robolectric,
 * prints the visible texts of each screen it reaches and writes a PNG of each to target/screens/.
 * Run with {@code mvn test -Dtest=AppStart#app}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void app() throws Exception {
        com.valnonor.sdk.SdkTestSupport.startServer(); // the game SDK's server stand-in, before the app
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the next line then throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        shoot(splash.getWindow().getDecorView(), "1-splash");
        // Runs every task posted to the main looper that falls due within three seconds, such as a
        // splash delay.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The latest dialog may already be dismissed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            shoot(dialog.getWindow().getDecorView(), "2-privacy-dialog");
        }
        // Null if the splash started nothing in those three seconds; only the earlier shots are
        // then taken.
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            shoot(activity.getWindow().getDecorView(), "3-" + activity.getClass().getSimpleName());
        }
    }

    /** The helper SDK's start: its test screen, with the token server stand-in up first. */
    @Test
    public void helper() throws Exception {
        com.ssy185.app.test.SgTestSupport.startServer();
        shoot(com.ssy185.app.test.SgTestSupport.openScreen().getWindow().getDecorView(), "helper-MainActivity");
    }

    /** Prints the visible texts under root and writes its picture to target/screens/NAME.png. */
    public static void shoot(View root, String name) throws Exception {
        // Runs pending main-looper work first, so layout and posted updates show in the picture.
        ShadowLooper.idleMainLooper();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        // A root never laid out is measured exactly 1080 wide and at most 1920 high; a dialog
        // measuring 600 high gives a 1080x600 picture.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, width, root.getMeasuredHeight());
            // At least 1, because Bitmap.createBitmap rejects a zero height.
            height = Math.max(1, root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The mkdirs result is not checked; if the folder cannot be made, FileOutputStream throws.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen " + name + " (" + width + "x" + height + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; the walk is depth-first, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
