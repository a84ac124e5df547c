/*
 * Lets the user pick a cover from the screenshot folder, type a title and publish the shared click
 * script to the server named in the app's manifest meta-data. Picking a cover writes a half-size
 * JPEG copy to the cache dir and keeps it in coverFile. OK starts a worker thread that uploads
 * that copy, then posts the title, the cover answer and the config's recorded actions as JSON.
 * Outcomes go back to the main thread as StartupTask runnables, and success also dismisses the
 * dialog.
 */
package app.gamehelper.dialog;

import _sg.capture.ScreenCapture;
import _sg.dialog.ListDialog;
import _sg.picker.FilePicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.ui.tasks.ActionRunnable;
import app.ui.tasks.StartupTask;

import com.google.gson.Gson;
import com.ssy185.sdk.api.GameSpeederSdk;
import com.ssy185.sdk.feature.model.GmSpaceLinkerConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Publishes a click recording with a title and a cover picked from the screenshots: the cover is
 * uploaded first, then the recording. The cover's scaled copy is deleted when the dialog closes.
 */
public class SimulateClickPublishDialog extends Dialog {
    /**
     * Null until a cover is written, and set back to null when writing fails; publish reads it on
     * the worker thread and skips the cover upload when it is null.
     */
    public File coverFile;
    private final Activity activity;
    private final GmSpaceLinkerConfig config;
    /**
     * publish runs off the main thread, so it hands every result runnable and the dismiss to this
     * main-looper handler.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public SimulateClickPublishDialog(final Activity activity, GmSpaceLinkerConfig config) {
        super(activity);
        this.activity = activity;
        this.config = config;
        setContentView(ListDialog.Companion.id(activity, "layout", "sg_dialog_publish"));
        final ImageView cover = (ImageView) findViewById(ListDialog.Companion.id(activity, "id", "sg_publish_cover"));
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback first turns the chosen file into the scaled copy, then previews it.
                new GalleryDialog(activity, ScreenCapture.folder(activity), new FilePicker.Callback() {
                    @Override
                    public void onFileResult(File file, boolean picked) {
                        setCover(file);
                        // Decodes coverFile rather than the picked file, so the preview shows
                        // exactly what will be uploaded.
                        cover.setImageBitmap(BitmapFactory.decodeFile(coverFile.getPath()));
                    }
                }).show();
            }
        });
        findViewById(ListDialog.Companion.id(activity, "id", "sg_publish_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is read here on the main thread, before the worker starts, because
                // views are read only from the main thread.
                final String title = ((EditText) findViewById(ListDialog.Companion.id(activity, "id", "sg_publish_title")))
                        .getText().toString();
                // Network calls are not allowed on the main thread, so publishing runs on its own
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        publish(title);
                    }
                }).start();
            }
        });
    }

    /** Keeps a scaled-down JPEG copy of picture as the cover to upload. */
    public void setCover(File picture) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes every second pixel in each direction: a 1080x2400 screenshot becomes 540x1200, a
        // quarter of the pixels.
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath(), options);
        // A timestamped name gives each pick its own file.
        coverFile = new File(activity.getCacheDir(), "sg_cover_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(coverFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            // A failed write leaves no cover, so publishing goes on without one.
            coverFile = null;
        }
    }

    private void publish(String title) {
        try {
            // The cover goes first because its answer body is put into the publish body as
            // "cover".
            String coverUrl = coverFile == null ? null : post("/simulate/cover", "image/jpeg", readAll(coverFile));
            // A cover was chosen but its upload got no 200, so publishing stops.
            if (coverFile != null && coverUrl == null) {
                main.post(StartupTask.COVER_FAILED);
                return;
            }
            Map<String, Object> body = new HashMap<>();
            body.put("title", title);
            body.put("cover", coverUrl);
            // Gson serialises each RecordBean from its fields: type, tag, x, y, toX and toY.
            body.put("actions", config.getRecordBeanList());
            if (post("/simulate/publish", "application/json", new Gson().toJson(body).getBytes("UTF-8")) == null) {
                main.post(StartupTask.PUBLISH_FAILED);
                return;
            }
            // Both runnables go to the same looper and run in order: the success runnable, then
            // the dismiss.
            main.post(StartupTask.PUBLISH_OK);
            main.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        } catch (Exception e) {
            // Any exception, such as missing meta-data, a network error or an unreadable cover,
            // ends in this failure runnable.
            main.post(StartupTask.PUBLISH_FAILED_DIALOG);
        }
    }

    /** The answer's body, or null when the helper's server did not answer 200. */
    private String post(String path, String type, byte[] data) throws Exception {
        // The base address comes from the SG_TOKEN_SERVER manifest meta-data, and path is
        // appended, e.g. base + "/simulate/cover".
        String server = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString(GameSpeederSdk.SERVER_SETTING);
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(data);
        }
        // Any answer other than 200 gives null, which publish treats as failure.
        if (connection.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter makes the Scanner return the whole stream as one token; an empty
            // body gives "" rather than null, so an empty 200 still counts as success.
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    private static byte[] readAll(File file) throws Exception {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The ActionRunnable for this dialog is posted rather than run, so it runs after the
        // dismissal has finished.
        main.post(new ActionRunnable(this));
    }
}
