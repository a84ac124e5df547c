package com.valnonor.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

/**
 * The platform-coin record screen the user center opens with the account's avatar (extra
 * "heatimage"); the SDK holds nothing more of its content, so it shows its title, the avatar and
 * a way back.
 */
public class PtbRecordActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Its own layout, unlike the plain title page, because it also holds the avatar view.
        WalletActivity.show(this, "valnonor_ptb_record", "平台币记录");
        ImageView avatar = (ImageView) findViewById(MResource.getIdByName(this, "id", "avatar"));
        // The avatar comes only from the "heatimage" extra the user center puts in the intent.
        Util.loadImage(getIntent().getStringExtra("heatimage"), avatar, 1);
    }
}
