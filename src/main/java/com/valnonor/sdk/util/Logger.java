package com.valnonor.sdk.util;

import android.util.Log;

public class Logger {
    public static void msg(String msg) {
        if (UConstants.isdebug) {
            Log.i("valnonor", "" + msg);
        }
    }
}
