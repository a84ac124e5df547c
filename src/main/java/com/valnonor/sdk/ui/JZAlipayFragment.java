package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * Alipay through the aggregated channel (11; 41 from JZWeChatFragment): AilipayActivity pays the
 * host's order with the channel as its "type".
 */
public class JZAlipayFragment extends BaseFragment {

	private Activity context;

	public void setContext(Activity context) {
		this.context = context;
		ctx = context;
	}

	public void pay() {
		pay(11);
	}

	void pay(int type) {
		Intent intent = new Intent(context, AilipayActivity.class);
		intent.putExtras(context.getIntent());
		intent.putExtra("type", type);
		context.startActivityForResult(intent, 200);
	}
}
