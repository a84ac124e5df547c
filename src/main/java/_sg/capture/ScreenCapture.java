package _sg.capture;

import _sg.picker.FilePicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.ui.tasks.MultiCallbackHolder;

import java.io.File;

/**
 * Takes a screenshot of an activity's window into a PNG in the capture folder.
 */
public final class ScreenCapture {

    public interface Callback {
        /** success is false, and file null, when the picture could not be written. */
        void onCaptured(boolean success, File file);
    }

    public static void capture(Activity activity, Callback callback) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(folder(activity), "shot_" + System.currentTimeMillis() + ".png");
        FilePicker.save(bitmap, file, new MultiCallbackHolder(callback));
    }

    /** Where screenshots are kept. */
    public static File folder(Context context) {
        return new File(context.getFilesDir(), "sg_capture");
    }
}
