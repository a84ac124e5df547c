package com.valnonor.sdk.ui;

import android.content.Intent;

/**
 * Alipay through the aggregated channel (11; 41 from JZWeChatFragment): AilipayActivity pays the
 * host's order with the channel as its "type".
 */
public class JZAlipayFragment extends BaseFragment {

	public void pay() {
		pay(11);
	}

	void pay(int type) {
		Intent intent = new Intent(ctx, AilipayActivity.class);
		// Copies all the host's extras so AilipayActivity builds the same order; the "type" put
		// next replaces the host's.
		intent.putExtras(getActivity().getIntent());
		intent.putExtra("type", type);
		getActivity().startActivityForResult(intent, 200);
	}
}
