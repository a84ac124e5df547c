package com.ssy185.sdk.api;

import _sg.app.context.AppContext;
import _sg.config.SpeedSettings;
import _sg.config.TokenStore;
import _sg.secure.UidManager;
import _sg.simulate.ActivityStack;
import _sg.speed.SpeedManager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.secure.JsonUtils;
import app.ui.tasks.ActionRunnable;
import app.ui.tasks.MultiCallbackHolder;
import app.ui.tasks.TokenResultHandler;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ssy185.sdk.server.model.GetTokenResultDto;

import java.util.Timer;

/** The helper SDK's entry for a game: start, uid and token init, and speed settings. */
public final class GameSpeedZhipianSdk {
    /**
     * Holds the application context, not the activity; startTokenInit reads it, so init must run
     * first.
     */
    public static Context application;

    /** state is 1 once init has run. */
    public static final class InitHolder {
        /**
         * 0 until init runs.
         */
        public static int state;
    }

    private GameSpeedZhipianSdk() {
    }

    /** Starts the SDK from the game's activity: tracking, speed hooks, then uid and token init. */
    public static void init(Activity activity) {
        application = activity.getApplicationContext();
        AppContext.set(activity);
        ActivityStack.INSTANCE.init(activity);
        SpeedManager.getInstance().start();
        InitHolder.state = 1;
        // The uid start comes last, after application is set, which token init reads.
        UidManager.INSTANCE.start(activity, TokenResultHandler.initialInstance);
    }

    /** Asks for a speed; it is applied on the main thread, and only under a licence in force. */
    public static void setSpeed(SpeedSettings settings) {
        // Posting makes the apply run on the main thread whichever thread calls.
        new Handler(Looper.getMainLooper()).post(new ActionRunnable(settings));
    }

    public static void applySpeedSettings(SpeedSettings settings) {
        // With no token in force, speed is forced off instead of the requested settings being
        // applied.
        if (TextUtils.isEmpty(TokenStore.token)) {
            GameSpeederSdk.disableSpeed();
            return;
        }
        SpeedManager.getInstance().apply(settings.rate, settings.enabled);
    }

    /** Asks the token server for this uid's token, then has it checked (MultiCallbackHolder). */
    public static void startTokenInit() {
        final Context context = application;
        final JsonObject body = new JsonObject();
        // The uid is read now, on the caller's thread, so it must already be set.
        body.addProperty("uid", UidManager.uid);
        body.addProperty("packageName", context.getPackageName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GetTokenResultDto result = new Gson().fromJson(GameSpeederSdk.post(context, "/token/get", body), GetTokenResultDto.class);
                    // Only code 0 with data carries a token; it arrives as Base64 and is decoded
                    // before it is checked.
                    if (result.getCode() == 0 && result.getData() != null) {
                        GameSpeederSdk.businessCheckToken(context, JsonUtils.decode(result.getData().getToken()), new MultiCallbackHolder(result));
                    } else {
                        Log.d("devtag", "token init refused: " + result.getCode() + " " + result.getMsg());
                    }
                } catch (Exception e) {
                    Log.d("devtag", "token init failed: " + e);
                }
            }
        }).start();
    }

    /** A token answered 602: it is void, so speed goes off until a new one is accepted. */
    public static void businessInitToken() {
        // Speed goes off before the new request, so nothing stays sped up while the token is void.
        GameSpeederSdk.disableSpeed();
        startTokenInit();
    }

    public static boolean leastOneFunctionOpen(GetTokenResultDto result) {
        // An answer without data counts as no function open.
        return result.getData() != null && result.getData().anyOpen();
    }

    /** Puts the accepted token in force and starts the periodic check if none runs yet. */
    public static void handleInitGetTokenSuccess(Context context, String token, GetTokenResultDto result) {
        TokenStore.token = token;
        // Only the first accepted token starts the timer; later ones just replace the token.
        if (!GameSpeederSdk.timerStarted) {
            GameSpeederSdk.timerStarted = true;
            // The first check runs 60 s after acceptance, then every 60 s.
            new Timer().scheduleAtFixedRate(new TokenCheckTask(context, context), 60000L, 60000L);
        }
    }
}
