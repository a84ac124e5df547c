/*
 * Pays for an order from the in-app coin balance. setContext copies the order details from the
 * hosting activity's intent, and pay sends them in one background chargeDZQ request. setContext
 * must run before pay, because pay reads those fields and ctx. When an answer comes back, the
 * outcome goes to ChargeActivity.paymentListener as success or error and is recorded in
 * ChargeView.ischarge. The hosting activity is finished whether or not an answer arrives.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.SaveUserInfoManager;
import com.valnonor.sdk.view.ChargeView;

import java.util.HashMap;
import java.util.Map;

public class StartPayFragment extends BaseFragment {

	private Activity context;
	private String roleid, serverid, productname,
			productdesc, attach;
	private String payChannelSign;
	/**
	 * charge_money is the order amount reported back in the callbacks, and paymoney is the amount
	 * sent to be charged; discount becomes 1 when the intent lacks it.
	 */
	private double charge_money, discount, paymoney;
	private String fcallbackurl;
	/**
	 * setContext overwrites this with the intent extra, which is null when that extra is absent.
	 */
	private String cid = "0";
	private Dialog dialog;
	private long lasttime;
	private int count = 1;

	public void setContext(Activity context) {
		this.context = context;
		ctx = context;
		Intent intent = context.getIntent();
		roleid = intent.getStringExtra("roleid");
		serverid = intent.getStringExtra("serverid");
		charge_money = intent.getDoubleExtra("money", 0);
		paymoney = intent.getDoubleExtra("paymoney", 0);
		Logger.msg("DZQ charge_money" + charge_money);
		productname = intent.getStringExtra("productname");
		productdesc = intent.getStringExtra("productdesc");
		fcallbackurl = intent.getStringExtra("fcallbackurl");
		discount = intent.getDoubleExtra("discount", 1);
		attach = intent.getStringExtra("attach");
		cid = intent.getStringExtra("cid");
		payChannelSign = intent.getStringExtra("sb");
	}

	public void pay() {
		// This progress dialog is dismissed at the start of onPostExecute.
		DialogUtil.showDialog(context, "正在充值中...");
		new AsyncTask<Void, Void, ResultCode>() {

			@Override
			protected ResultCode doInBackground(Void... params) {
					// Uses the stored "imei" unless it is empty, then falls back to
					// ValnonorSDKAppService.dm.imeil.
					ResultCode result = GetDataImpl.getInstance(ctx)
					.chargeDZQ(
							payChannelSign,
							cid,
							"starcoin",
							paymoney,
							SaveUserInfoManager.getInstance(ctx).get("imei")
									.equals("") ? ValnonorSDKAppService.dm.imeil
									: SaveUserInfoManager.getInstance(ctx).get(
											"imei"), ValnonorSDKAppService.appid,
							ValnonorSDKAppService.agentid,
							ValnonorSDKAppService.userinfo.username,
							ValnonorSDKAppService.userinfo.trumpetusername,
							roleid, serverid, ValnonorSDKAppService.gameid,
							productname, productdesc, attach, fcallbackurl,
							charge_money, discount);
			return result;
		}
			@Override
			protected void onPostExecute(ResultCode result) {
				// A failure to dismiss is caught and printed, so the result is still reported.
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null result means no answer: it shows a toast and finishes the activity
				// without calling the payment listener.
				if (result == null) {
					Toast.makeText(context, "充值失败", Toast.LENGTH_SHORT).show();
					context.finish();
					return;
				}

				// Code 1 is success, and the callback carries charge_money rather than paymoney.
				if (result.code == 1) {
					Map<String, Object> maps = new HashMap<String, Object>();
					maps.put("userid", ValnonorSDKAppService.userinfo.username);
					maps.put("orderid", System.currentTimeMillis());
					maps.put("item", productdesc);
					maps.put("amount", WaitConfirmationActivity.money);
					ChargeView.ischarge = true;
					PaymentCallbackInfo pci = new PaymentCallbackInfo();
					pci.money = charge_money;
					pci.msg = "游币充值成功";
					ChargeActivity.paymentListener.paymentSuccess(pci);
				} else {
					// For code -34 the server's own message is shown as a toast; every code other
					// than 1 reports a fixed failure text together with the code and charge_money.
					if (result.code == -34) {
						Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
					}
					ChargeView.ischarge = false;
					PaymentErrorMsg msg_e = new PaymentErrorMsg();
					msg_e.code = result.code;
					msg_e.msg = "充值失败";
					msg_e.money = charge_money;
					ChargeActivity.paymentListener.paymentError(msg_e);
				}
				super.onPostExecute(result);
				Intent app_intent = new Intent(ctx, ValnonorSDKAppService.class);
				app_intent.putExtra("login_success", "login_success");
				context.finish();
			}

		}.execute();
	}

	/**
	 * Parses value as a double, returning 0 directly for "0.00"; a null value throws
	 * NullPointerException and non-numeric text throws NumberFormatException.
	 */
	private double parseInt(String value) {
		if (value.equals("0.00")) {
			return 0;
		}
		return Double.parseDouble(value);
	}
}
