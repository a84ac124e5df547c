package com.valnonor.sdk.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen for receiving vouchers the user center opens; the SDK holds nothing of its content, so it shows its title and a
 * way back.
 */
public class DiscountReceiveActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // show() sets this title on the shared title page and makes its back button finish this
        // screen.
        WalletActivity.show(this, "valnonor_title_page", "领取优惠券");
    }
}
