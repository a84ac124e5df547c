package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the pay helpers. They are never attached to a FragmentManager: ChargeView creates them
 * with new and hands them its host through setContext, so getActivity() is that host.
 */
public class BaseFragment {
	protected Context ctx;
	protected double cost_price;
	protected double paymoney;
	protected String cid;
	protected View tv_pay;
	protected TextView tv_price_count;

	/**
	 * getActivity() casts back what is given here; before this call both ctx and getActivity() are
	 * null.
	 */
	public void setContext(Activity context) {
		ctx = context;
	}

	public Activity getActivity() {
		return (Activity) ctx;
	}
}
