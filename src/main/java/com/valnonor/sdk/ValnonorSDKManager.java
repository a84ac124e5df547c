package com.valnonor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.ui.ChargeActivity;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.ui.SignOutDialog;
import com.valnonor.sdk.util.Util;

/**
 * What a game calls. getInstance sets the SDK up (manifest settings, device data); login opens
 * the login screens and reports to the game's listener; after a login the float ball shows on the
 * game's activity and carries the game's logout listener; pay opens the charge page for an item;
 * showExitDialog asks before the game ends; recycle frees what the SDK holds.
 */
public class ValnonorSDKManager {
    private static ValnonorSDKManager instance;
    private final Context context;
    private OnLogoutListener logoutListener;

    private ValnonorSDKManager(Context ctx) {
        // Only the application context is kept, so the singleton holds no activity.
        context = ctx.getApplicationContext();
        Util.getGameAndAppId(context);
        // Replaces the shared device data each time a manager is built.
        ValnonorSDKAppService.dm = Util.getDeviceData(context, 2);
    }

    public static synchronized ValnonorSDKManager getInstance(Context ctx) {
        // A new manager, and with it the setup above, is built only when the application context
        // differs; otherwise repeated calls reuse the instance.
        if (instance == null || instance.context != ctx.getApplicationContext()) {
            instance = new ValnonorSDKManager(ctx);
        }
        return instance;
    }

    public void login(final Activity activity, final OnLoginListener listener) {
        // A static field: a second login call replaces this wrapper, and until then the wrapper
        // holds this activity and listener.
        LoginActivity.loginlistener = new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack callBack) {
                // Copied at success, so a logout listener set before login still reaches the float
                // ball.
                FloatViewImpl.logoutlistener = logoutListener;
                if (ValnonorSDKAppService.isopenfloat && FloatViewImpl.getInstance(activity) != null) {
                    FloatViewImpl.ShowFloat();
                }
                // The game is told only after the float ball has been handled.
                listener.loginSuccess(callBack);
            }

            @Override
            public void loginError(LoginErrorMsg errorMsg) {
                // Errors go straight to the game; the float ball is not touched.
                listener.loginError(errorMsg);
            }
        };
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * Opens the charge page for an item and reports the outcome to listener. item holds what the
     * page reads: "roleid", "serverid", "money" (yuan), "productname", "productdesc", "attach",
     * "fcallbackurl", "discount"; for the subsidy "isbill" 1, "discountbi", and 1 for each way it
     * covers ("ptb", "djq", "wallet", "wx", "zfb", "starcoin"; "coupon" when vouchers stay usable).
     */
    public void pay(Activity activity, Bundle item, OnPaymentListener listener) {
        // Static, so only the listener of the latest pay call hears the outcome.
        ChargeActivity.paymentListener = listener;
        activity.startActivity(new Intent(activity, ChargeActivity.class).putExtras(item));
    }

    public void setLogoutListener(OnLogoutListener listener) {
        logoutListener = listener;
        // Set in both places: the field serves later logins, and the static one reaches a float
        // ball already shown.
        FloatViewImpl.logoutlistener = listener;
    }

    public void showExitDialog(Activity activity) {
        new SignOutDialog(activity).show();
    }

    public void recycle() {
        FloatViewImpl.removeFloat();
        // Clears only the login flag; userinfo and the other session fields keep their values.
        ValnonorSDKAppService.isLogin = false;
        context.stopService(new Intent(context, ValnonorSDKAppService.class));
    }
}
