package com.ssy185.sdk.api;

import _sg.config.TokenStore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.ui.tasks.ActionRunnable;

import com.ssy185.sdk.server.model.CheckTokenResultDto;

import java.util.TimerTask;

/**
 * The periodic licence check: each run checks the token in force. No token, or a refused one,
 * counts one failure (ActionRunnable for failedContext); a valid one clears the count.
 */
public final class TokenCheckTask extends TimerTask {
    /**
     * Counts every run, including runs that found no token.
     */
    public static int runCount;

    public final Context context;
    public final Context failedContext;

    public TokenCheckTask(Context context, Context failedContext) {
        this.context = context;
        this.failedContext = failedContext;
    }

    @Override
    public void run() {
        // Runs on the Timer's own thread, not the main thread.
        runCount++;
        String token = TokenStore.token;
        if (TextUtils.isEmpty(token)) {
            // No token: a failure is counted without asking the server.
            new Handler(Looper.getMainLooper()).post(new ActionRunnable(failedContext));
            return;
        }
        GameSpeederSdk.businessCheckToken(context, token, new GameSpeederSdk.BusinessCheckTokenCallback() {
            @Override
            public void onResult(CheckTokenResultDto dto, boolean success, int statusCode, String msg) {
                // Only a code 0 answer clears the count; a refusal (1) and no answer (2) both
                // count as failures.
                if (success) {
                    GameSpeederSdk.failedCheckCount = 0;
                } else {
                    // The callback already runs on the main thread, so the failure runs directly.
                    new ActionRunnable(failedContext).run();
                }
            }
        });
    }
}
