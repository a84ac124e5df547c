package com.valnonor.sdk.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.GetDataImpl;

/**
 * WeChat pay, started by WeChatManager.startWXPlug with the order's pay parameters: asks the server
 * whether the order (prepayid) was paid, tells the game, and returns to ChargeActivity (300).
 */
public class WeChatPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String prepayid = getIntent().getStringExtra("prepayid");
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				return GetDataImpl.getInstance(WeChatPayActivity.this).checkOrder(prepayid);
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				ChargeActivity.report(result, WaitConfirmationActivity.money);
				setResult(RESULT_OK);
				finish();
			}
		}.execute();
	}
}
