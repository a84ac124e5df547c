package com.valnonor.sdk.util;

import android.content.Context;

public class DimensionUtil {
    public static int getWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context ctx, int dip) {
        return (int) (dip * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }
}
