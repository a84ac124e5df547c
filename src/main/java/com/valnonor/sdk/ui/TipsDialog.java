/*
 * Shows a confirmation dialog: the confirm view calls the given TipsLinener's sure method and then
 * closes the dialog, and the cancel view closes it without calling sure.
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.Fragment.MyCencerFragment;
import com.valnonor.sdk.util.MResource;

public class TipsDialog extends AlertDialog {
    private MyCencerFragment.TipsLinener tipsLinener;
    private TextView cancle;
    private TextView sure;

    public TipsDialog(Context context,MyCencerFragment.TipsLinener tipsLinener) {
        // The theme is looked up by name at runtime through MResource.
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.tipsLinener=tipsLinener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int layout = MResource.getIdByName(getContext(), "layout", "tips_dialog");
        setContentView(layout);
        getWindow().getAttributes();
        this.initview();

    }

    private void initview() {
     cancle=(TextView)findViewById(MResource.getIdByName(getContext(), "id", "cancle"));
     sure=(TextView)findViewById(MResource.getIdByName(getContext(), "id", "sure"));
     sure.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             // sure runs before dismiss, and tipsLinener must be non-null for this tap to work.
             tipsLinener.sure();
             dismiss();
         }
     });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
