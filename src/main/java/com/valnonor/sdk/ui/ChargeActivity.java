package com.valnonor.sdk.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.UserCencerResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.view.ChargeView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The charge page: shows ChargeView for the item in its intent and closes when a pay screen
 * (AilipayActivity 200, WeChatPayActivity 300, ZeroPayActivity 400) has reported its outcome.
 */
public class ChargeActivity extends FragmentActivity {

	/**
	 * report calls this directly, so it must be set before any payment starts.
	 */
	public static OnPaymentListener paymentListener;
	private View content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the balances the channel rows show; AsyncTask runs this before ChargeView's channel load
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				UserCencerResult result = GetDataImpl.getInstance(ChargeActivity.this).GetUserCencer();
				// The four balances change only when the whole chain down to uinfo is present;
				// otherwise the previous values stay.
				if (result != null && result.getC() != null && result.getC().getUinfo() != null) {
					UserCencerResult.UinfoBean uinfo = result.getC().getUinfo();
					ValnonorSDKAppService.ttb = Double.parseDouble(uinfo.getMoney1());
					ValnonorSDKAppService.wallet = Double.parseDouble(uinfo.getWallet());
					ValnonorSDKAppService.startcoin = Double.parseDouble(uinfo.getStarcoin());
					ValnonorSDKAppService.djq = Double.parseDouble(uinfo.getDjq());
				}
				return null;
			}
		}.execute();
		content = new ChargeView(this).getContentView();
		setContentView(content);
		// The "clear" button closes the page without reporting anything to the game.
		content.findViewById(MResource.getIdByName(this, "id", "clear")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// hooks the platform-coin refresh
		new TTBFragment().setContext(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pay screens set RESULT_OK only after they have reported, so the game has its outcome
		// before this page closes.
		if (resultCode == RESULT_OK) {
			finish();
		} else {
			// the pay screen was left without an outcome: the user may pay again
			content.findViewById(MResource.getIdByName(this, "id", "btn_pay")).setClickable(true);
		}
	}

	/** The order a pay screen sends: the item and amounts from the intent (the session goes with every call). */
	static String order(Intent intent, String paytype) {
		JSONObject json = new JSONObject();
		try {
			json.put("paytype", paytype);
			json.put("sb", intent.getStringExtra("sb"));
			json.put("cid", intent.getStringExtra("cid"));
			// A missing paymoney or money extra is sent as 0, and a missing discount as 1.
			json.put("paymoney", intent.getDoubleExtra("paymoney", 0));
			json.put("charge_money", intent.getDoubleExtra("money", 0));
			json.put("discount", intent.getDoubleExtra("discount", 1));
			json.put("roleid", intent.getStringExtra("roleid"));
			json.put("serverid", intent.getStringExtra("serverid"));
			json.put("productname", intent.getStringExtra("productname"));
			json.put("productdesc", intent.getStringExtra("productdesc"));
			json.put("attach", intent.getStringExtra("attach"));
			json.put("fcallbackurl", intent.getStringExtra("fcallbackurl"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/** Hands the server's answer to the game: code 1 is paid, anything else (or no answer) is not. */
	static void report(ResultCode result, double money) {
		// ChargeView.ischarge always follows the last reported outcome.
		if (result != null && result.code == 1) {
			ChargeView.ischarge = true;
			PaymentCallbackInfo info = new PaymentCallbackInfo();
			info.money = money;
			info.msg = result.msg;
			paymentListener.paymentSuccess(info);
		} else {
			ChargeView.ischarge = false;
			PaymentErrorMsg msg = new PaymentErrorMsg();
			// With no answer the game gets code 0 and the fixed server-error text.
			msg.code = result == null ? 0 : result.code;
			msg.msg = result == null ? "服务器内部错误，请您联系客服" : result.msg;
			msg.money = money;
			paymentListener.paymentError(msg);
		}
	}
}
