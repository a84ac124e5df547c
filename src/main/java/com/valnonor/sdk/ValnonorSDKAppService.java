/*
 * Holds the SDK's session in static fields that the other SDK classes read and write, while the
 * service itself does no work. Starting it returns START_NOT_STICKY, so the system does not
 * restart it after killing it. Binding returns no binder, so nothing can bind to it.
 */
package com.valnonor.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valnonor.sdk.domain.DeviceMsg;
import com.valnonor.sdk.domain.ValnonorUserInfo;

/**
 * The SDK's service; its static fields hold the session (settings, device, logged-in user,
 * real-name state, balances).
 */
public class ValnonorSDKAppService extends Service {
    public static String appid;
    public static String gameid;
    public static String agentid;
    public static String Hum_Id;
    public static String UM_KEY;
    public static ValnonorUserInfo userinfo;
    public static DeviceMsg dm;
    public static boolean isLogin;
    /**
     * Both flags start true. ValnonorSDKManager.login shows the float ball after a login only
     * while isopenfloat is true.
     */
    public static boolean isQuickLogin = true;
    public static boolean isopenfloat = true;
    public static int RealNameType;
    public static int RealNameDialogType;
    public static double timeend;
    public static String serverid;
    public static double ttb;
    public static double wallet;
    public static double startcoin;
    public static double djq;
    public static int PayResult;
    public static String trumpetId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
