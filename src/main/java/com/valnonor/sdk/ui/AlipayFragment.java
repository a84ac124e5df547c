/*
 * Starts an Alipay payment for a charge screen and reports its outcome. setContext and setContext2
 * copy the order extras from the host activity's intent, compute the discounted amount, and
 * forward the same extras to AilipayActivity with request code 200, the second also adding type
 * 31. payTask runs PayTask.payV2 on a pool thread and posts the result map to the handler, which
 * sets ChargeView.ischarge, reports success or failure to ChargeActivity.paymentListener and then
 * replaces the host activity with WaitConfirmationActivity. getNewOrderInfo and getOutTradeNo
 * build an order string and an order number from payDate, orderid and the stored product fields.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.valnonor.sdk.domain.PayResult;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.util.ThreadPoolManager;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.view.ChargeView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayFragment extends BaseFragment {
	private String roleid;
	private String serverid;
	/**
	 * Multiplier on the list price; it stays 1, meaning full price, when the intent has no
	 * discount extra.
	 */
	private double discount=1;
	private double charge_money;
	private String productname;
	private String productdesc;
	private String fcallbackurl;
	private String attach;
	private Activity context;
	/**
	 * Message code the pay thread uses to hand its result map to the handler.
	 */
	private static final int RQF_PAY = 1000;
	private RelativeLayout ll_acount_surplus;
	private LinearLayout lldicount;
	private TextView tv_discount_money;
	private TextView tv_gold_count;
	private TextView tv_ttb_count;
	private Activity mcActivity;
	private String orderid;
	private TextView tv_desc;
	private static final String TAG = "ZifubaoFragment";
	/**
	 * Source of the partner, seller and notify URL values that getNewOrderInfo reads by key.
	 */
	private JSONObject payDate;
	


	public void setContext(Activity context) {
		this.context = context;
		
		Intent intent = context.getIntent();
		roleid = intent.getStringExtra("roleid");
		serverid = intent.getStringExtra("serverid");
		cost_price = intent.getDoubleExtra("money",0);
		discount = intent.getDoubleExtra("discount",1);
		paymoney = intent.getDoubleExtra("paymoney",1);
		// The charge is price times discount rounded to two decimals: 10 at 0.85 gives 8.5, and 6
		// at 0.333 gives 1.998, formatted as "2.00" and parsed back as 2.0; Locale.US keeps the
		// separator a dot so Double.valueOf can parse the text.
		charge_money = cost_price * discount;
		DecimalFormat myformat = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
	    charge_money = Double.valueOf(myformat.format(charge_money));
		cid = intent.getStringExtra("cid");
		productname = intent.getStringExtra("productname");
		productdesc = intent.getStringExtra("productdesc");
		fcallbackurl = intent.getStringExtra("fcallbackurl");
		attach = intent.getStringExtra("attach");
		Intent intent1 = new Intent(context, AilipayActivity.class);
		intent1.putExtra("roleid",roleid);
		intent1.putExtra("serverid",serverid);
		intent1.putExtra("money",cost_price);
		intent1.putExtra("discount",discount);
		intent1.putExtra("paymoney",paymoney);
		intent1.putExtra("cid",cid);
		intent1.putExtra("productname",productname);
		intent1.putExtra("productdesc",productdesc);
		intent1.putExtra("attach",attach);
		intent1.putExtra("fcallbackurl",fcallbackurl);
		intent1.putExtra("sb",context.getIntent().getStringExtra("sb"));
		// The result comes back to the host activity's onActivityResult with request code 200, not
		// to this fragment.
		context.startActivityForResult(intent1,200);
	}

	/**
	 * Same as setContext except that the forwarded intent also carries type 31.
	 */
	public void setContext2(Activity context) {
		this.context = context;

		Intent intent = context.getIntent();
		roleid = intent.getStringExtra("roleid");
		serverid = intent.getStringExtra("serverid");
		cost_price = intent.getDoubleExtra("money",0);
		discount = intent.getDoubleExtra("discount",1);
		paymoney = intent.getDoubleExtra("paymoney",1);
		charge_money = cost_price * discount;
		DecimalFormat myformat = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		charge_money = Double.valueOf(myformat.format(charge_money));
		cid = intent.getStringExtra("cid");
		productname = intent.getStringExtra("productname");
		productdesc = intent.getStringExtra("productdesc");
		fcallbackurl = intent.getStringExtra("fcallbackurl");
		attach = intent.getStringExtra("attach");
		Intent intent1 = new Intent(context, AilipayActivity.class);
		intent1.putExtra("roleid",roleid);
		intent1.putExtra("serverid",serverid);
		intent1.putExtra("money",cost_price);
		intent1.putExtra("discount",discount);
		intent1.putExtra("paymoney",paymoney);
		intent1.putExtra("cid",cid);
		intent1.putExtra("productname",productname);
		intent1.putExtra("productdesc",productdesc);
		intent1.putExtra("attach",attach);
		intent1.putExtra("fcallbackurl",fcallbackurl);
		intent1.putExtra("type",31);
		intent1.putExtra("sb",context.getIntent().getStringExtra("sb"));
		context.startActivityForResult(intent1,200);
	}

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	
	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getNewOrderInfo() throws UnsupportedEncodingException {
		// Builds key="value" pairs joined by &; a missing payDate key is caught and logged,
		// leaving an empty value between the quotes, but payDate itself must be non-null because
		// only JSONException is caught. The product name and description are URL-decoded and the
		// notify URL is UTF-8 encoded.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		try {
			sb.append(payDate.getString("DEFAULT_PARTNER"));
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		sb.append("\"&out_trade_no=\"");
		sb.append(orderid);
		sb.append("\"&subject=\"");
		sb.append(android.net.Uri.decode(productname));
		sb.append("\"&body=\"");
		sb.append(Uri.decode(productdesc));
		sb.append("\"&total_fee=\"");
		sb.append(charge_money);
		sb.append("\"&notify_url=\"");
		try {
			sb.append(URLEncoder.encode(payDate.getString("URL_NOTIFY_URL") , "UTF-8"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		try {
			sb.append(payDate.getString("DEFAULT_SELLER"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");

		return new String(sb);
	}

	/**
	 * 生成订单号：当前毫秒时间加四位随机数
	 * 
	 */
	private String getOutTradeNo() {
		System.currentTimeMillis();
		// nextInt(9999) yields 0 to 9998, and modulo 9000 plus 1000 maps that into 1000 to 9999,
		// so 500 and 9500 both give 1500; the order number is the millisecond clock followed by
		// these four digits.
		int ran=new Random().nextInt(9999)%(9999-1000+1)+1000;
		String code="";
		 code= "" + System.currentTimeMillis() + ran;
		return code;
	}

	private void payTask(final String str){
		try
		{
			// payV2 blocks, so it runs on a pool thread and its result goes back through the
			// handler; the catch only sees failures to queue the task, not errors thrown inside
			// run().
			ThreadPoolManager.getInstance().addTask(new Runnable()
			{
				@Override
				public void run()
				{
					// 构造PayTask 对象
					PayTask alipay = new PayTask(context);
					// 调用支付接口，获取支付结果
					Map<String,String> result = null;
					result = alipay.payV2(str, true);
					result.toString();
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			});
		}catch (Exception ex){
			ex.printStackTrace();
			Toast.makeText(ctx, "支付失败"+ex, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Created with no Looper argument, so messages are handled on the thread that constructed the
	 * fragment, where the listener callbacks and the activity switch then run.
	 */
	private Handler handler = new Handler()
	{
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case RQF_PAY:
				PayResult payResult = new PayResult((Map<String, String>)msg.obj);
				if(payResult!=null){
					String resultInfo = payResult.getResult();//
					String resultStatus = payResult.getResultStatus();
					// Only the status string "9000" counts as success; any other status is
					// reported to the listener as a failure carrying the computed amount.
					if(resultStatus.equals("9000")){

						ChargeView.ischarge = true;


						PaymentCallbackInfo tinfo = new PaymentCallbackInfo();
						tinfo.money = charge_money;
						tinfo.msg = "支付成功";
						ChargeActivity.paymentListener.paymentSuccess(tinfo);
					}else{

						ChargeView.ischarge = false;

						PaymentErrorMsg msg_e = new PaymentErrorMsg();
						msg_e.msg = "支付失败";
						msg_e.money = charge_money;

						ChargeActivity.paymentListener.paymentError(msg_e);

					}
				}else{

					ChargeView.ischarge = false;

					PaymentErrorMsg msg_e = new PaymentErrorMsg();
					msg_e.code = 88888888;
					msg_e.msg = "无法判别充值是否成功！具体请查看后台数据";
					msg_e.money = charge_money;

					ChargeActivity.paymentListener.paymentError(msg_e);

				}

				// Whatever the outcome, the host activity is replaced by WaitConfirmationActivity.
				Intent intent3 = new Intent(context,WaitConfirmationActivity.class);
				context.startActivity(intent3);
				context.finish();
				if (UConstants.isdebug) {
				}
				break;
			}
		}
	};

}
