/*
 * Loads a privacy page into a full-screen WebView, picking the address by the SDK's channel type,
 * and closes on the back button. As in PrivacyPolicyActivity, the WebView is built in code, placed
 * in the layout's container and destroyed in onDestroy.
 */
package com.zenvivel.hgame;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quicksdk.Extend;

public class TermsActivity extends Activity {
    ImageView web_backbtn;
    private FrameLayout web_view_container;
    private WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_terms);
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
        web_view_container.addView(web_view);

        // Channel 32 has its own privacy page
        if (Integer.valueOf(Extend.getInstance().getChannelType()) == 32) {
            web_view.loadUrl("https://privacy.game.example/partner_privacy.html");
        }else {
            web_view.loadUrl("https://privacy.game.example/yhxy_privacy.html");
        }

        web_backbtn = findViewById(R.id.web_backbtn);
        // The back button only finishes, returning to whatever opened this page, such as the
        // consent dialog.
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
        // The view is removed from its container first and then destroyed, so it is released
        // together with the activity.
        web_view_container.removeAllViews();
        web_view.destroy();
    }
}
