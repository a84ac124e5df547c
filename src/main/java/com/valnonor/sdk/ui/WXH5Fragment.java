/*
 * Creates a WeChat order on the server off the main thread; when the server accepts it (code 1),
 * the answered data goes to WeChatManager to start the payment, otherwise the failure goes to the
 * game's listener and the host closes. JZWeChatFragment reuses order with its own channel.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.WeChatManager;

/**
 * WeChat pay (22 through pay, 32 through pay2): the server makes the order and answers the pay
 * parameters, which WeChatManager hands to WeChatPayActivity.
 */
public class WXH5Fragment extends BaseFragment {

	public void pay() {
		order("22");
	}

	public void pay2() {
		order("32");
	}

	void order(final String type) {
		final Activity context = getActivity();
		final Intent intent = context.getIntent();
		DialogUtil.showDialog(context, "正在充值中...");
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				return GetDataImpl.getInstance(ctx).createOrder(ChargeActivity.order(intent, type));
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				DialogUtil.dismissDialog();
				if (result != null && result.code == 1) {
					// On success the host stays open, with the progress dialog already dismissed
					// above.
					WeChatManager.getInstance(ctx.getApplicationContext()).startWXPlug(context, result.data);
				} else {
					ChargeActivity.report(result, intent.getDoubleExtra("paymoney", 0));
					context.finish();
				}
			}
		}.execute();
	}
}
