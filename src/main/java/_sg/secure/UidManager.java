package _sg.secure;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import app.secure.JsonUtils;
import app.ui.tasks.ActionRunnable;
import app.ui.tasks.MultiCallbackHolder;
import app.ui.tasks.StartupTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * The device's uid: kept encoded in a file on shared storage (so it outlives a reinstall) and in
 * the "sg_config" preferences. Once it is settled, initialize() goes on to the token init.
 */
public final class UidManager {
    public static final UidManager INSTANCE = new UidManager();
    /** How long the storage answer may take before the fallback init runs. */
    public static final long FALLBACK_DELAY_MS = 3000L;

    public static String uid = "";
    public static Handler handler = new Handler(Looper.getMainLooper());

    /** Told when the uid is settled; the token init follows. */
    public interface Callback {
    }

    private Context context;
    private Callback callback;
    private boolean initialized;

    public void start(Activity activity, Callback callback) {
        this.context = activity.getApplicationContext();
        this.callback = callback;
        initialized = false;
        handler.postDelayed(StartupTask.FALLBACK_INIT, FALLBACK_DELAY_MS);
        DeviceIdHelper.check(activity, new MultiCallbackHolder(activity));
    }

    /** Runs once per start, whichever of the storage answer and the fallback comes first. */
    public void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        new ActionRunnable(callback).run();
    }

    private File file() {
        return new File(Environment.getExternalStorageDirectory(), ".sg/uid");
    }

    public String loadStoredUid() throws Exception {
        File file = file();
        return file.exists() ? JsonUtils.decode(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : "";
    }

    public String loadFallbackUid() {
        String copy = context.getSharedPreferences("sg_config", 0).getString("uid", "");
        return JsonUtils.decode(copy);
    }

    public String generateUid(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    public void saveUid(String value) throws Exception {
        File file = file();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(JsonUtils.encode(value).getBytes(StandardCharsets.UTF_8));
        }
    }
}
