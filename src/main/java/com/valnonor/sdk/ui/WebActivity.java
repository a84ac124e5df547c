package com.valnonor.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

/**
 * Shows the page at extra "url" under the title at extra "title".
 */
public class WebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(MResource.getIdByName(this, "layout", "valnonor_web"), null);
        setContentView(root);
        bind(root, getIntent().getStringExtra("title"), getIntent().getStringExtra("url"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /** Fills the web layout: the title, the page, and what its close button does. */
    static void bind(View root, String title, String url, View.OnClickListener close) {
        ((TextView) root.findViewById(MResource.getIdByName(root.getContext(), "id", "web_title"))).setText(title);
        root.findViewById(MResource.getIdByName(root.getContext(), "id", "web_close")).setOnClickListener(close);
        WebView web = (WebView) root.findViewById(MResource.getIdByName(root.getContext(), "id", "web_view"));
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(url);
    }
}
