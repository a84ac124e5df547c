package com.valnonor.sdk.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * The sub-account (trumpet) screen the user center opens for request 10; result 20 closes the
 * center.
 */
public class FloatTrumpetActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WalletActivity.show(this, "valnonor_title_page", "小号管理");
    }
}
