package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's payment SDK (not served): payV2 answers unpaid ("6001", cancelled) for the
 * order string it gets; only a test's own call to payNext() makes the next payV2 answer paid
 * ("9000").
 */
public class PayTask {
	private static boolean paidNext;

	/**
	 * The activity is ignored, whereas Alipay's PayTask shows its payment page over it.
	 */
	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		boolean paid = takePaid();
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", paid ? "9000" : "6001");
		result.put("result", paid ? orderInfo : "");
		result.put("memo", paid ? "" : "用户中途取消");
		return result;
	}

	private static synchronized boolean takePaid() {
		boolean paid = paidNext;
		paidNext = false;
		return paid;
	}

	/** For tests: the next payV2 answers paid. */
	public static synchronized void payNext() {
		paidNext = true;
	}
}
