package com.valnonor.sdk.ui;

/**
 * The aggregated channel (41, 42): the host's "type" says Alipay ("zfb") or WeChat ("wx").
 */
public class JZWeChatFragment extends WXH5Fragment {

	@Override
	public void pay() {
		// Any other "type", including none, takes the WeChat path with channel 42.
		if ("zfb".equals(getActivity().getIntent().getStringExtra("type"))) {
			JZAlipayFragment alipay = new JZAlipayFragment();
			alipay.setContext(getActivity());
			alipay.pay(41);
		} else {
			order("42");
		}
	}
}
