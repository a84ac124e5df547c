package com.valnonor.sdk.util;

import android.content.Context;

/**
 * Looks up the app's resources by type and name.
 */
public class MResource {

    public static int getIdByName(Context ctx, String type, String name) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static int getLayoutId(Context ctx, String name) {
        return getIdByName(ctx, "layout", name);
    }
}
