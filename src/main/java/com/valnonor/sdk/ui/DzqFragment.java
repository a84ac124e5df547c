/*
 * Pays the host's order from an account balance in one server call. pay and payWallet only name
 * the balance ("djq" or "wallet"); charge reads the order from the host activity's intent, shows a
 * progress dialog, calls chargeDZQ off the main thread, then reports the answer to the game's
 * listener and closes the host with RESULT_OK whatever the outcome, which ChargeActivity answers
 * by finishing itself.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.SaveUserInfoManager;

/**
 * Pays from an account balance through chargeDZQ: vouchers (pay), wallet (payWallet), or a
 * zero-amount order (ZeroPayActivity). The order comes from the host's intent.
 */
public class DzqFragment extends BaseFragment {

	public void pay() {
		charge("djq");
	}

	public void payWallet() {
		charge("wallet");
	}

	void charge(final String type) {
		final Activity context = getActivity();
		final Intent intent = context.getIntent();
		// Kept in the inherited field so onPostExecute reports the same amount that was charged;
		// with no "paymoney" extra it charges 0.
		paymoney = intent.getDoubleExtra("paymoney", 0);
		DialogUtil.showDialog(context, "正在充值中...");
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				// When no imei has been saved, the device id held by ValnonorSDKAppService.dm is
				// sent in its place.
				String imei = SaveUserInfoManager.getInstance(ctx).get("imei");
				return GetDataImpl.getInstance(ctx).chargeDZQ(intent.getStringExtra("sb"),
						intent.getStringExtra("cid"), type, paymoney,
						imei.equals("") ? ValnonorSDKAppService.dm.imeil : imei,
						ValnonorSDKAppService.appid, ValnonorSDKAppService.agentid,
						ValnonorSDKAppService.userinfo.username,
						ValnonorSDKAppService.userinfo.trumpetusername,
						intent.getStringExtra("roleid"), intent.getStringExtra("serverid"),
						ValnonorSDKAppService.gameid, intent.getStringExtra("productname"),
						intent.getStringExtra("productdesc"), intent.getStringExtra("attach"),
						intent.getStringExtra("fcallbackurl"), intent.getDoubleExtra("money", 0),
						intent.getDoubleExtra("discount", 1));
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				DialogUtil.dismissDialog();
				ChargeActivity.report(result, paymoney);
				context.setResult(Activity.RESULT_OK);
				context.finish();
			}
		}.execute();
	}
}
