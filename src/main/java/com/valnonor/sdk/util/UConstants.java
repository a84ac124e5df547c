package com.valnonor.sdk.util;

public class UConstants {
    public static boolean isdebug = false;
    public static String QQ_APP_ID;
    public static String WX_APP_ID;
    public static String WX_APP_SECRET;
}
