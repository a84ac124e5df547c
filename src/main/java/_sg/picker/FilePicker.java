package _sg.picker;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Hands a file to its callback: a picture written to a file, or a file picked from a list.
 */
public final class FilePicker {

    public interface Callback {
        /** file is null when none could be had. */
        void onFileResult(File file, boolean picked);
    }

    /** Writes bitmap as a PNG to file and reports the file, or null when it could not be written. */
    public static void save(Bitmap bitmap, File file, Callback callback) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            file = null;
        }
        callback.onFileResult(file, false);
    }
}
