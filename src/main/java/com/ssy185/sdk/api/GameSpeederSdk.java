package com.ssy185.sdk.api;

import _sg.config.TokenStore;
import _sg.secure.UidManager;
import _sg.speed.SpeedManager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import app.ui.tasks.TokenAuthCallback;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ssy185.sdk.server.model.CheckTokenResultDto;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The helper SDK's licence side: a caller's token, its checks, and turning speed off. */
public final class GameSpeederSdk {
    /** Manifest meta-data naming the token server's address. */
    public static final String SERVER_SETTING = "SG_TOKEN_SERVER";

    public static TokenCheckFailedCallback tokenCheckFailedCallback;
    /**
     * Set once the periodic check is scheduled; nothing shown here resets it.
     */
    public static boolean timerStarted;
    /**
     * Cleared by a periodic check that comes back valid.
     */
    public static int failedCheckCount;

    public interface BusinessCheckTokenCallback {
        void onResult(CheckTokenResultDto dto, boolean success, int statusCode, String msg);
    }

    public interface AuthCallback {
        void callback(boolean ok, String reason);
    }

    public interface TokenCheckFailedCallback {
        void onFailed(String msg);
    }

    private GameSpeederSdk() {
    }

    /** Checks a caller's token; the caller hears the outcome, and the periodic check starts. */
    public static void auth(Context context, String token, AuthCallback callback) {
        businessCheckToken(context, token, new TokenAuthCallback(callback, token, context));
    }

    /** Voids the licence and sets speed off everywhere it is kept. */
    public static void disableSpeed() {
        // An empty token is what applySpeedSettings and TokenCheckTask read as no licence.
        TokenStore.token = "";
        // Rate 1 with speed off is normal speed.
        SpeedManager.getInstance().apply(1f, false);
    }

    /**
     * Asks the token server about token. callback runs on the main thread: success only when the
     * server answered code 0; statusCode 0 valid, 1 refused, 2 no answer (network).
     */
    public static void businessCheckToken(final Context context, String token, final BusinessCheckTokenCallback callback) {
        final JsonObject body = new JsonObject();
        body.addProperty("token", token);
        // The uid is read when the check is asked for, not when the thread runs.
        body.addProperty("uid", UidManager.uid);
        body.addProperty("packageName", context.getPackageName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckTokenResultDto dto = null;
                String msg;
                try {
                    // An empty answer parses to null; the exception that follows leaves dto null,
                    // so the check reports status 2.
                    dto = new Gson().fromJson(post(context, "/token/check", body), CheckTokenResultDto.class);
                    msg = dto.getMsg();
                } catch (Exception e) {
                    msg = String.valueOf(e);
                }
                final CheckTokenResultDto result = dto;
                // No parsed answer gives 2, code 0 gives 0, and any other code gives 1.
                final int status = dto == null ? 2 : dto.getCode() == 0 ? 0 : 1;
                final String message = msg;
                // The callback is handed over on the main thread, so it may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result, status == 0, status, message);
                    }
                });
            }
        }).start();
    }

    /** Posts body as JSON to the token server's path and gives back the answer's text. */
    static String post(Context context, String path, JsonObject body) throws Exception {
        String server = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString(SERVER_SETTING);
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        // Five seconds each for connecting and reading; a slow server becomes an exception, which
        // reports as status 2.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on HTTP error statuses, so those answers become exceptions rather
        // than text.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            // The body is decoded once, at the end, so multi-byte characters split across reads
            // stay whole.
            return answer.toString("UTF-8");
        } finally {
            // Runs on success and on failure alike.
            connection.disconnect();
        }
    }
}
