/*
 * Dialog that sets a new password after phone verification: the user requests an SMS code for a
 * typed number, then submits the code, the number and the new password. A tap on the eye icon
 * switches the password field between masked and visible text. Network calls run in AsyncTasks;
 * ABCResult.getA() equal to "1" means success, and getB() is the message shown. On success the
 * optional listener is told and the dialog closes.
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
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

public class ChangePasswordDialog extends AlertDialog {

	private EditText et_phone, et_yzm, et_password;
	private Button btn_get_identifycode;
	private TextView btn_in;
	private ImageView btn_cancel;
	private MyCencerFragment.TipsLinener tipsLinener;
	private ImageView iv_pwdishow;
	/**
	 * True while the password is shown as plain text; it starts false, so the first tap on the
	 * icon reveals the password.
	 */
	private boolean is_pwdshow = false;

	/**
	 * This form leaves tipsLinener null; this is why sumbit null-checks it.
	 */
	public ChangePasswordDialog(Context context) {
		super(context, MResource.getIdByName(context, "style", "customDialog"));
	}

	/**
	 * Use this form when the caller must react after the password has changed.
	 */
	public ChangePasswordDialog(Context context, MyCencerFragment.TipsLinener tipsLinener) {
		super(context, MResource.getIdByName(context, "style", "customDialog"));
		this.tipsLinener = tipsLinener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getContext(), "layout",
				"change_password_dialog"));

		// The width is left as the theme sets it; only the 30 px side padding is applied here.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		this.getWindow().getDecorView().setPadding(30, 0, 30, 0);
		this.getWindow().setAttributes(lp); // 设置生效

		initview();
	}

	private void initview() {
		// The cancel view is not kept in a field; it is only needed for its click.
		findViewById(MResource.getIdByName(getContext(), "id", "btn_cancel"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		et_password = (EditText) findViewById(MResource.getIdByName(
				getContext(), "id", "et_password"));
		iv_pwdishow = (ImageView) findViewById(MResource.getIdByName(
				getContext(), "id", "iv_pwdishow"));
		iv_pwdishow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each branch flips the flag, swaps the eye icon and changes the input type,
				// keeping all three in step.
				if (is_pwdshow) {
					is_pwdshow = false;
					iv_pwdishow.setImageResource(MResource.getIdByName(
							getContext(), "drawable", "valnonor_eye_close"));
					et_password.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					// Changing the input type can move the cursor, so after each switch the cursor
					// is put back at the end of the text.
					Editable etable = et_password.getText();
					Selection.setSelection(etable, etable.length());
				} else {
					iv_pwdishow.setImageResource(MResource.getIdByName(
							getContext(), "drawable", "valnonor_eye_open"));
					is_pwdshow = true;
					et_password.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = et_password.getText();
					Selection.setSelection(etable, etable.length());
				}
			}
		});

		et_phone = (EditText) findViewById(MResource.getIdByName(getContext(),
				"id", "et_phone"));
		et_yzm = (EditText) findViewById(MResource.getIdByName(getContext(),
				"id", "et_yzm"));
		btn_get_identifycode = (Button) findViewById(MResource.getIdByName(
				getContext(), "id", "btn_get_identifycode"));
		btn_in = (TextView) findViewById(MResource.getIdByName(getContext(),
				"id", "btn_in"));
		btn_get_identifycode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
				// Fields are checked in the order code, password, phone; the first empty one is
				// reported and nothing is sent.
				if (et_yzm.getText().toString().equals("")) {
					Toast.makeText(getContext(), "请输入手机的验证码",
							Toast.LENGTH_SHORT).show();
				} else if (et_password.getText().toString().equals("")) {
					Toast.makeText(getContext(), "请输入新的手机密码",
							Toast.LENGTH_SHORT).show();
				} else if (et_phone.getText().toString().equals("")) {
					Toast.makeText(getContext(), "请填写手机号", Toast.LENGTH_SHORT)
							.show();
				} else {
					sumbit();
				}
			}
		});
	}

	private void sumbit() {
		new AsyncTask<Void, Void, ABCResult>() {

			@Override
			protected ABCResult doInBackground(Void... params) {

				// Arguments go in the order code, phone, new password, and each is read from its
				// field when the background task runs.
				return GetDataImpl.getInstance(getContext()).ChangePassword(
						et_yzm.getText().toString(),
						et_phone.getText().toString(),
						et_password.getText().toString());
			}

			@Override
			protected void onPostExecute(ABCResult result) {

				if (result != null) {
					Toast.makeText(getContext(), result.getB(),
							Toast.LENGTH_SHORT).show();
					// Only "1" closes the dialog; otherwise the message is shown and the fields
					// keep their input.
					if (result.getA().equals("1")) {
						if (tipsLinener != null)
							tipsLinener.sure();
						dismiss();

					}
				}
			}

		}.execute();
	}

	private void getyzm() {

		new AsyncTask<Void, Void, ABCResult>() {

			@Override
			protected ABCResult doInBackground(Void... params) {
				// Uses the same code request as the bind flow but with a different kind argument,
				// which is passed unchanged.
				return GetDataImpl.getInstance(getContext()).GetPhoneYzm("5",
						et_phone.getText().toString());
			}

			@Override
			protected void onPostExecute(ABCResult result) {
				if (result != null && result.getA().equals("1")) {
					// 60000 ms with a 1000 ms interval gives a one-minute countdown of one-second
					// ticks on the get-code button.
					CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(
							getContext(), btn_get_identifycode, 60000, 1000);
					mCountDownTimerUtils.start();
					Toast.makeText(getContext(), "获取成功请查收短信",
							Toast.LENGTH_SHORT).show();
				} else if (result != null) {
					Toast.makeText(getContext(), result.getB(),
							Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();

	}

}
