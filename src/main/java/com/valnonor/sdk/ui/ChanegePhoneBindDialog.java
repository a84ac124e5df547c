/*
 * Dialog that confirms a change of the bound phone with an SMS code: the user requests a code,
 * then submits the code alone. No number is typed here; the code request passes an empty string,
 * and the submit call sends only the code. ABCResult.getA() equal to "1" means success, getB() is
 * the message shown, and on success the listener's sure() runs before the dialog closes.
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

public class ChanegePhoneBindDialog extends AlertDialog {

	private EditText et_yzm;
	private Button btn_get_identifycode;
	private TextView btn_in;
	private ImageView btn_cancel;
	/**
	 * Must be non-null: sumbit calls sure() on it without a check.
	 */
	private MyCencerFragment.TipsLinener tipsLinener;

	public ChanegePhoneBindDialog(Context context, MyCencerFragment.TipsLinener tipsLinener) {
		super(context, MResource.getIdByName(context, "style", "customDialog"));
		this.tipsLinener = tipsLinener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getContext(), "layout","change_bind_phone_dialog"));

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// The window is made full width with 30 px of side padding, and the attributes are set
		// again so the width change takes effect.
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
		initview();
	}

	private void initview() {
		et_yzm = (EditText) findViewById(MResource.getIdByName(getContext(), "id","et_yzm"));
		btn_get_identifycode = (Button) findViewById(MResource.getIdByName(getContext(), "id", "btn_get_identifycode"));
		btn_in = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "btn_in"));
		// No input check here because this dialog has no phone field; each tap starts a new
		// request, even while an earlier one is still pending.
		btn_get_identifycode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getyzm();
			}
		});
		btn_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (et_yzm.getText().toString().equals("")) {
					Toast.makeText(getContext(), "请输入手机验证码",Toast.LENGTH_SHORT).show();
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
				// The empty string stands in the number position; the first argument picks the
				// kind of code and is passed as is.
				return GetDataImpl.getInstance(getContext()).GetPhoneYzm("7", "");
			}

			@Override
			protected void onPostExecute(ABCResult result) {
			if (result != null && result.getA().equals("1")) {
					// 60000 ms total with a 1000 ms interval, so the countdown drives the button
					// for 60 ticks.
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

				return GetDataImpl.getInstance(getContext()).ChangePhoneBind(
						et_yzm.getText().toString());
			}

			@Override
			protected void onPostExecute(ABCResult result) {

				if (result != null) {
					Toast.makeText(getContext(), result.getB(), Toast.LENGTH_SHORT)
							.show();
					// The toast comes first; any getA() other than "1" leaves the dialog open so
					// the user can retry.
					if (result.getA().equals("1")) {
						tipsLinener.sure();
						dismiss();

					}
				}
			}

		}.execute();

	}

}
