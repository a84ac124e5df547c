package com.valnonor.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Tells the user the payment of the last order (money, productdesc, set by ChargeView) awaits
 * confirmation.
 */
public class WaitConfirmationActivity extends Activity {
	/**
	 * Both are read only in onCreate, so they must be set before this screen starts.
	 */
	public static double money;
	public static String productdesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		// money prints as Java's double text; for example, 6 shows as "6.0元".
		text.setText(productdesc + " " + money + "元\n等待支付结果确认");
		setContentView(text);
	}
}
