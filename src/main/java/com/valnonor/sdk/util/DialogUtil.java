package com.valnonor.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * One progress dialog at a time, and the spinning animation of the loading image.
 */
public class DialogUtil {
    private static ProgressDialog dialog;

    public static void showDialog(Context ctx, String msg) {
        dismissDialog();
        dialog = new ProgressDialog(ctx);
        dialog.setMessage(msg);
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static Animation rotaAnimation() {
        RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        return anim;
    }
}
