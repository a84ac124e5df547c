package com.valnonor.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

/**
 * The wallet screen the user center opens. The SDK holds nothing of its content, so it shows its
 * title and a way back; the other record screens show their title bar the same way through
 * show().
 */
public class WalletActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(this, "valnonor_title_page", "我的钱包");
    }

    /**
     * The layout must hold views named "title" and "back". setContentView runs first because both
     * lookups search it.
     */
    static void show(final Activity activity, String layout, String title) {
        activity.setContentView(MResource.getIdByName(activity, "layout", layout));
        ((TextView) activity.findViewById(MResource.getIdByName(activity, "id", "title"))).setText(title);
        activity.findViewById(MResource.getIdByName(activity, "id", "back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes the given screen, so it returns no result.
                activity.finish();
            }
        });
    }
}
