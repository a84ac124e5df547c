package com.valnonor.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valnonor.sdk.util.MResource;

/**
 * A dialog showing a page under a title.
 */
public class WebDialog extends Dialog {
    public WebDialog(Context context, String title, String url) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        setContentView(MResource.getIdByName(context, "layout", "valnonor_web"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WebActivity.bind(getWindow().getDecorView(), title, url, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
