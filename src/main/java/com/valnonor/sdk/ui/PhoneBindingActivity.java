/*
 * Only hosts the bind-phone dialog: it shows it on create and finishes whenever the dialog is
 * dismissed, by any path.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.valnonor.sdk.Fragment.MyCencerFragment;

/**
 * Asks a visitor to bind a phone (the bind-phone dialog); closes with the dialog.
 */
public class PhoneBindingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sure callback does nothing; the dismiss listener below ends the screen.
        BindPhoneDialog dialog = new BindPhoneDialog(this, new MyCencerFragment.TipsLinener() {
            @Override
            public void sure() {
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }
}
