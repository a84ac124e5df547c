package com.valnonor.sdk.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * An order whose amount a voucher covers in full: sent as a "zero" charge, then back to
 * ChargeActivity (400).
 */
public class ZeroPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DzqFragment zero = new DzqFragment();
		zero.setContext(this);
		zero.charge("zero");
	}
}
