/*
 * Completes a token authentication: a failed check reports a reason to the caller, a successful
 * one stores the token and reports success, and in either case a repeating TokenCheckTask is
 * started if none has been.
 */
package app.ui.tasks;

import _sg.config.TokenStore;

import android.content.Context;

import com.ssy185.sdk.api.GameSpeederSdk;
import com.ssy185.sdk.api.TokenCheckTask;
import com.ssy185.sdk.server.model.CheckTokenResultDto;

import java.util.Timer;

public final class TokenAuthCallback implements GameSpeederSdk.BusinessCheckTokenCallback {
    public final String token;
    public final GameSpeederSdk.AuthCallback authCallback;
    public final Context context;

    public TokenAuthCallback(GameSpeederSdk.AuthCallback authCallback, String token, Context context) {
        this.authCallback = authCallback;
        this.token = token;
        this.context = context;
    }

    @Override
    public final void onResult(CheckTokenResultDto resultDto, boolean success, int statusCode, String msg) {
        GameSpeederSdk.AuthCallback callback = authCallback;
        String token = this.token;
        Context context = this.context;
        if (!success) {
            String reason = "未知错误";
            // Status 2 is reported as a network error, any other failure as an unknown error.
            if (statusCode == 2) {
                reason = "网络错误";
            }
            callback.callback(false, reason);
        } else {
            TokenStore.token = token;
            callback.callback(true, "");
        }
        Context applicationContext = context.getApplicationContext();
        // Starts the periodic token check only once.
        if (!GameSpeederSdk.timerStarted) {
            GameSpeederSdk.timerStarted = true;
            // The check runs at once and then every 60000 ms on a new non-daemon Timer, given the
            // application context rather than the context passed in.
            new Timer().scheduleAtFixedRate(new TokenCheckTask(applicationContext, applicationContext), 0L, 60000L);
        }
    }
}
