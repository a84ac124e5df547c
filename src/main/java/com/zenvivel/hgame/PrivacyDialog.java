/*
 * Builds the privacy-consent dialog from its layout and style and stops it from being cancelled.
 * The caller wires its text and buttons.
 */
package com.zenvivel.hgame;

import android.app.Dialog;
import android.content.Context;

public class PrivacyDialog extends Dialog {
    public PrivacyDialog(Context context) {
        super(context, R.style.dialog_user_center_setting);
        setContentView(R.layout.dialog_privacyhd);
        // 设置点击屏幕Dialog不消失
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }


}
