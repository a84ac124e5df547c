/*
 * Shows the user agreement full screen in a WebView and closes on the back button. The WebView is
 * created in code and placed in a container from the layout, and onDestroy detaches and destroys
 * it.
 */
package com.zenvivel.hgame;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class PrivacyPolicyActivity extends Activity {

    ImageView web_backbtn;
    private FrameLayout web_view_container;
    private WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_policy);
        initView();
    }

    private void initView() {

        web_view_container = (FrameLayout) findViewById(R.id.web_view_container);
        // Built with the application context rather than the activity, so the view holds no
        // reference to this activity.
        web_view = new WebView(getApplicationContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        web_view.setLayoutParams(layoutParams);
        // A default WebViewClient keeps page links loading inside this view instead of handing
        // them to an external browser.
        web_view.setWebViewClient(new WebViewClient());
        web_view_container.addView(web_view);

        web_view.loadUrl("https://privacy.game.example/yhxy_user.html");
        web_backbtn = findViewById(R.id.web_backbtn);
        web_backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached from its container before destroy, so it is no longer in the
        // hierarchy when released.
        web_view_container.removeAllViews();
        web_view.destroy();
    }
}
