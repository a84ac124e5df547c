package com.valnonor.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.valnonor.sdk.util.MResource;

/**
 * A dialog showing a page under a title.
 */
public class WebDialog extends Dialog {
    public WebDialog(Context context, String title, String url) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        View root = getLayoutInflater().inflate(MResource.getIdByName(context, "layout", "valnonor_web"), null);
        setContentView(root);
        WebActivity.bind(root, title, url, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
