/*
 * Dialog that binds a phone number to the account in two steps: the user asks for an SMS code for
 * the typed number, then submits the code and the number together. Both requests run in an
 * AsyncTask so the network call stays off the UI thread. Each returns an ABCResult whose getA()
 * value "1" marks success and whose getB() text is the message shown to the user. After a
 * successful bind the dialog calls the listener's sure() and closes itself.
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.Fragment.MyCencerFragment;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.util.CountDownTimerUtils;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

public class BindPhoneDialog extends AlertDialog {

	/**
	 * These views are looked up in initView, so they stay null until onCreate has run.
	 */
	private EditText et_phone, et_yzm;
	private Button btn_get_identifycode;
	private TextView btn_in;
	private ImageView btn_cancel;
	/**
	 * Callback given at construction; sumbit calls its sure() without a null check, and only after
	 * a successful bind, just before dismiss.
	 */
	private MyCencerFragment.TipsLinener tipsLinener;

	public BindPhoneDialog(Context context, MyCencerFragment.TipsLinener tipsLinener) {
		// The theme id is resolved by name at runtime, so a style with that name must exist in the
		// app's resources.
		super(context, MResource.getIdByName(context, "style", "customDialog"));
		this.tipsLinener = tipsLinener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getContext(), "layout", "bind_phone_dialog"));

		// The width is forced to MATCH_PARENT and 30 px of side padding is set on the decor view;
		// setAttributes must follow the change for the width to take effect.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
		this.getWindow().getDecorView().setPadding(30, 0, 30, 0);
		this.getWindow().setAttributes(lp); // 设置生效
		btn_cancel = (ImageView) findViewById(MResource.getIdByName(
				getContext(), "id", "btn_cancel"));
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Runs after setContentView because findViewById needs the inflated layout.
		initView();
	}

	private void initView() {
		et_phone = (EditText) findViewById(MResource.getIdByName(getContext(), "id", "et_phone"));
		et_yzm = (EditText)  findViewById(MResource.getIdByName(getContext(), "id", "et_yzm"));
		btn_get_identifycode = (Button)  findViewById(MResource.getIdByName(getContext(), "id", "btn_get_identifycode"));
		btn_in = (TextView)  findViewById(MResource.getIdByName(getContext(), "id", "btn_in"));
		btn_get_identifycode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty field is rejected; text made only of spaces is sent to the
				// server.
				if (et_phone.getText().toString().equals("")) {
					Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_SHORT)
							.show();
				} else {
					getyzm();
				}
			}
		});

		btn_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is checked before the phone, so with both fields empty only the code
				// prompt appears.
				if (et_yzm.getText().toString().equals("")) {
					Toast.makeText(getContext(), "请输入手机的验证码", Toast.LENGTH_SHORT)
							.show();
				} else if (et_phone.getText().toString().equals("")) {
					Toast.makeText(getContext(), "请填写手机号", Toast.LENGTH_SHORT).show();
				} else {
					sumbit();
				}
			}
		});
	}

	private void getyzm() {

		new AsyncTask<Void, Void, ABCResult>() {

			@Override
			protected ABCResult doInBackground(Void... params) {
				// The first argument selects the kind of code requested and is passed unchanged;
				// the number is read from the field at the moment the task runs.
				return GetDataImpl.getInstance(getContext()).GetPhoneYzm("4", et_phone.getText().toString());
			}

			@Override
			protected void onPostExecute(ABCResult result) {
				if (result != null && result.getA().equals("1")) {
					// On success the get-code button is handed to a 60000 ms countdown that ticks
					// every 1000 ms, which makes 60 one-second ticks.
					CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(
							getContext(), btn_get_identifycode, 60000, 1000);
					mCountDownTimerUtils.start();
					Toast.makeText(getContext(), "获取成功请查收短信", Toast.LENGTH_SHORT)
							.show();
				} else if (result != null) {
					Toast.makeText(getContext(), result.getB(), Toast.LENGTH_SHORT)
							.show();
				}
			}

		}.execute();

	}

	private void sumbit() {
		new AsyncTask<Void, Void, ABCResult>() {

			@Override
			protected ABCResult doInBackground(Void... params) {

				return GetDataImpl.getInstance(getContext()).BindPhone(
						et_yzm.getText().toString(),
						et_phone.getText().toString());
			}

			@Override
			protected void onPostExecute(ABCResult result) {

				// The server's message is shown whether or not the bind succeeded; only getA()
				// equal to "1" closes the dialog.
				if (result != null) {
					Toast.makeText(getContext(), result.getB(), Toast.LENGTH_SHORT)
							.show();
					if (result.getA().equals("1")) {
						tipsLinener.sure();
						dismiss();

					}
				}
			}

		}.execute();

	}

}
