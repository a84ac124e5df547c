/*
 * Pays from the platform coin balance. setContext reads the order details from the hosting
 * activity's intent and wires up the refresh view. A charge can start from pay or from a tap on
 * tv_pay; both send a chargeTTB request in the background and report through
 * ChargeActivity.paymentListener. The tap path first compares the amount with the cached balance
 * ValnonorSDKAppService.ttb, which refreshTTB reloads from the server no more than once every
 * three seconds. All three paths share the fields set by setContext and setdata, so setContext
 * must run before any of them.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.SaveUserInfoManager;
import com.valnonor.sdk.view.ChargeView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TTBFragment extends BaseFragment implements View.OnClickListener {

	private Activity context;
	private String roleid, serverid, productname, productdesc, attach;
	private String payChannelSign;
	/**
	 * Starts at 1, and setContext keeps 1 when the intent has no discount extra.
	 */
	private double discount = 1;
	private TextView tv_ttb_count, tv_gold_count, tv_discount_money, tv_yuan,
			tv_refresh;
	private LinearLayout lldicount;
	private String fcallbackurl;
	private Dialog dialog;
	private long lasttime;
	/**
	 * Together with lasttime, this throttles refreshTTB: it counts taps made during the cooldown
	 * so that the warning toast appears only on the first one.
	 */
	private int count = 1;

	public void setContext(Activity context) {
		this.context = context;
		ctx = context;
		Intent intent = context.getIntent();
		roleid = intent.getStringExtra("roleid");
		serverid = intent.getStringExtra("serverid");
		discount = intent.getDoubleExtra("discount", 1);
		Double money = intent.getDoubleExtra("money", 0);
		discount = intent.getDoubleExtra("discount", 1);
		// cost_price is ten times the money extra; for example, money 6.0 gives cost_price 60.0.
		cost_price = money * 10;
		// Becomes 1 when the extra is absent; setdata or a tv_pay tap can replace it later.
		paymoney = intent.getDoubleExtra("paymoney", 1);
		cid = intent.getStringExtra("cid");
		productname = intent.getStringExtra("productname");
		productdesc = intent.getStringExtra("productdesc");
		fcallbackurl = intent.getStringExtra("fcallbackurl");
		attach = intent.getStringExtra("attach");
		payChannelSign = intent.getStringExtra("sb");
		// The refresh view is looked up in the activity's layout, so that layout must already be
		// set; if the view is missing, the next line throws NullPointerException.
		tv_refresh = (TextView) context.findViewById(MResource.getIdByName(context, "id", "tv_refresh"));
		tv_refresh.setOnClickListener(this);
	}

	public void pay(){
		DialogUtil.showDialog(context, "正在充值中...");
		new AsyncTask<Void, Void, ResultCode>() {

			@Override
			protected ResultCode doInBackground(Void... params) {
				// The device identifier sent is the stored "imei" value, or
				// ValnonorSDKAppService.dm.imeil when that value is empty.
				ResultCode result = GetDataImpl.getInstance(getActivity())
						.chargeTTB(payChannelSign, "ptb", paymoney,
								discount, cost_price,
								SaveUserInfoManager.getInstance(ctx).get("imei")
										.equals("") ? ValnonorSDKAppService.dm.imeil
										: SaveUserInfoManager.getInstance(ctx)
												.get("imei"),
								ValnonorSDKAppService.appid,
								ValnonorSDKAppService.agentid,
								ValnonorSDKAppService.userinfo.username,
								ValnonorSDKAppService.userinfo.trumpetusername,
								roleid, serverid, ValnonorSDKAppService.gameid,
								productname, productdesc, attach, fcallbackurl, cid);
				return result;
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				// A non-null result dismisses the progress dialog, reports to paymentListener and
				// finishes the activity. A null result (no answer) shows a toast, reports the failure
				// and finishes too.
				if (result != null) {
					try {
						DialogUtil.dismissDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Code 1 reports paymoney with a fixed success text; any other code passes on
					// the server's code and message.
					if (result.code == 1) {
						Map<String, Object> maps = new HashMap<String, Object>();
						maps.put("userid", ValnonorSDKAppService.userinfo.username);
						maps.put("orderid", System.currentTimeMillis());
						maps.put("item", productdesc);
						maps.put("amount", WaitConfirmationActivity.money);

						ChargeView.ischarge = true;
						PaymentCallbackInfo pci = new PaymentCallbackInfo();
						pci.money = paymoney;
						pci.msg = "充值成功";
						ChargeActivity.paymentListener.paymentSuccess(pci);
					} else {
						ChargeView.ischarge = false;
						PaymentErrorMsg msg_e = new PaymentErrorMsg();
						msg_e.code = result.code;
						msg_e.msg = result.msg;
						msg_e.money = paymoney;
						ChargeActivity.paymentListener.paymentError(msg_e);
					}
					super.onPostExecute(result);
					Intent app_intent = new Intent(ctx, ValnonorSDKAppService.class);
					app_intent.putExtra("login_success", "login_success");
					context.finish();

				} else {
					DialogUtil.dismissDialog();
					Toast.makeText(context, "充值失败", Toast.LENGTH_SHORT).show();
					// In the null case the failure goes through ChargeActivity.report, with a null
					// result and paymoney, rather than through paymentError.
					ChargeActivity.report(null, paymoney);
					context.finish();
				}
			}

		}.execute();
	}

	/**
	 * Stores the chosen item id and scales the amount by ten; for example, setdata(x, 6.0) sets
	 * paymoney to 60.0. A later tv_pay tap overwrites paymoney with the value from the price view.
	 */
	public void setdata(String bi, double money) {
		cid = bi;
		paymoney = money * 10;
	}

	@Override
	public void onClick(View v) {
		// When tv_pay is null, only the refresh check below runs.
		if (tv_pay != null) {
			if (v.getId() == tv_pay.getId()) {
				// The price view's text is parsed as a double, and text that is not a number
				// throws NumberFormatException.
				paymoney = Double.parseDouble(tv_price_count.getText()
						.toString());
				// Checked against the cached balance ValnonorSDKAppService.ttb before any request.
				// refreshTTB updates that cache.
				if (paymoney > ValnonorSDKAppService.ttb) {
					Toast.makeText(
							ctx,
							"貌似游币不够！快去充值吧，骚年",
							Toast.LENGTH_SHORT).show();
				} else {
					DialogUtil.showDialog(getActivity(), "正在充值中...");
					new AsyncTask<Void, Void, ResultCode>() {

						@Override
						protected ResultCode doInBackground(Void... params) {
							ResultCode result = GetDataImpl
									.getInstance(getActivity())
									.chargeTTB(
											payChannelSign,
											"ptb",
											paymoney,
											discount,
											cost_price,
											SaveUserInfoManager
													.getInstance(ctx)
													.get("imei")
													.equals("") ? ValnonorSDKAppService.dm.imeil
													: SaveUserInfoManager
															.getInstance(ctx)
															.get("imei"),
											ValnonorSDKAppService.appid,
											ValnonorSDKAppService.agentid,
											ValnonorSDKAppService.userinfo.username,
											ValnonorSDKAppService.userinfo.trumpetusername,
											roleid, serverid,
											ValnonorSDKAppService.gameid,
											productname, productdesc, attach,
											fcallbackurl, cid);
							return result;
						}

						@Override
						protected void onPostExecute(ResultCode result) {
							try {
								DialogUtil.dismissDialog();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Here a null result returns right after the dialog is dismissed,
							// which leaves the activity open and calls no listener.
							if (result == null) {
								return;
							}
							if (result.code == 1) {
								ChargeView.ischarge = true;
								PaymentCallbackInfo pci = new PaymentCallbackInfo();
								pci.money = paymoney;
								pci.msg = "游币充值成功";
								ChargeActivity.paymentListener
										.paymentSuccess(pci);
							} else {
								ChargeView.ischarge = false;
								PaymentErrorMsg msg_e = new PaymentErrorMsg();
								msg_e.code = result.code;
								msg_e.msg = result.msg;
								msg_e.money = paymoney;
								ChargeActivity.paymentListener
										.paymentError(msg_e);
							}
							super.onPostExecute(result);
							Intent app_intent = new Intent(ctx,
									ValnonorSDKAppService.class);
							app_intent.putExtra("login_success", "login_success");
							// This path also starts ValnonorSDKAppService with the login_success
							// extra before it finishes the activity.
							ctx.startService(app_intent);
							getActivity().finish();
						}

					}.execute();

				}

			}
		}

		if (tv_refresh != null) {
			if (v.getId() == tv_refresh.getId()) {
				refreshTTB();
			}
		}
	}

	/**
	 * Truncates toward zero, so "12.9" gives 12, and "0.00" returns 0 directly.
	 */
	private int parseInt(String value) {
		if (value.equals("0.00")) {
			return 0;
		} else {
			return (int) Double.parseDouble(value);
		}
	}

	private void refreshTTB() {

		// Taps within 3000 ms of the last answered refresh only raise count. Because lasttime
		// starts at 0, the first tap always goes through.
		if (System.currentTimeMillis() - lasttime <= 3000) {
			if (count == 1) {
				Toast.makeText(ctx, "您点击频率太快，请休息几秒钟",
						Toast.LENGTH_SHORT).show();
			}
			count++;
		} else {
			new AsyncTask<Void, Void, ResultCode>() {

				@Override
				protected ResultCode doInBackground(Void... params) {
					JSONObject json = new JSONObject();
					try {
						// The request body carries the app id under key "z" and the username under
						// key "b".
						json.put("z", ValnonorSDKAppService.appid);
						json.put("b", ValnonorSDKAppService.userinfo.username);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return GetDataImpl.getInstance(ctx).refreshTTB(
							json.toString());

				}

				@Override
				protected void onPostExecute(ResultCode result) {
					if (result != null) {
						// Code 1 carries the new balance as text in data; if that text cannot be
						// parsed, the error is printed and the cached balance stays as it was.
						if (result.code == 1) {
							try {
								ValnonorSDKAppService.ttb = Double
										.parseDouble(result.data);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						// Code -2 resets the cached balance to 0.
						if (result.code == -2) {
							ValnonorSDKAppService.ttb = 0;
						}
						// The toast shows the server's message, or a fixed failure text when the
						// message is null.
						Toast.makeText(
								ctx,
								result.msg == null ? "平台币刷新失败"
										: result.msg,
								Toast.LENGTH_SHORT).show();
						// the charge page's rows show the balance anew
						((ListView) context.findViewById(MResource.getIdByName(ctx, "id", "lv_pay"))).invalidateViews();

						// The cooldown restarts only when an answer arrives, so a null result does
						// not start a new cooldown.
						lasttime = System.currentTimeMillis();
						count = 1;
					}

				}

			}.execute();
		}

	}
}
