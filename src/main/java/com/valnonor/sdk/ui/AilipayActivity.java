package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.valnonor.sdk.domain.PayResult;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.GetDataImpl;

/**
 * Alipay: the server makes the order (channel "type": 3 by default, 31, 11, 41), PayTask pays its
 * order string, and the outcome goes to the game's listener; once PayTask has run, the wait for
 * confirmation shows (WaitConfirmationActivity); then back to ChargeActivity (200).
 */
public class AilipayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		new AsyncTask<Void, Void, ResultCode>() {
			// paying turns true only after the order was made, just before PayTask runs, so the
			// wait screen shows only when PayTask was actually started.
			private boolean paying;

			@Override
			protected ResultCode doInBackground(Void... params) {
				ResultCode order = GetDataImpl.getInstance(AilipayActivity.this).createOrder(
						ChargeActivity.order(intent, "" + intent.getIntExtra("type", 3)));
				// No answer or a refused order skips PayTask; report turns a null answer into the
				// server-error message.
				if (order == null || order.code != 1) {
					return order;
				}
				paying = true;
				PayResult payResult = new PayResult(new PayTask(AilipayActivity.this).payV2(order.data, true));
				ResultCode result = new ResultCode();
				// Only PayTask status "9000" counts as paid (code 1); every other status reports
				// as failed.
				result.code = "9000".equals(payResult.getResultStatus()) ? 1 : 0;
				result.msg = result.code == 1 ? "支付成功" : "支付失败";
				return result;
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				ChargeActivity.report(result, intent.getDoubleExtra("paymoney", 1));
				if (paying) {
					startActivity(new Intent(AilipayActivity.this, WaitConfirmationActivity.class));
				}
				// RESULT_OK closes ChargeActivity after every outcome, paid or not.
				setResult(RESULT_OK);
				finish();
			}
		}.execute();
	}
}
