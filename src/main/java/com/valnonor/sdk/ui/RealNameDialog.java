/*
 * Shows a real-name verification dialog that hands the raw text of its name and ID fields to a
 * ClickListenerInterface when the confirm view is tapped, and calls doCancel from the cancel view.
 * setClicklistener must be called before the user taps either button, because the click handler
 * calls the listener directly. onCreate also starts getdata, which fetches a URL in the background
 * and stores it in url. Until that URL arrives non-empty, the coupon link only shows a retry
 * toast.
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameDialog extends AlertDialog {

	private EditText et_name;
	private EditText et_identify;
	private Context context;
	private TextView btn_cancel, btn_in;
	private int type = 1;
	/**
	 * Stays empty until getdata's result is parsed, and the coupon click handler treats an empty
	 * value as not ready.
	 */
	private String url = "";
	private ClickListenerInterface clickListenerInterface;

	/**
	 * Callback for the two buttons; doBind receives the text of both fields as typed, without any
	 * checks.
	 */
	public interface ClickListenerInterface {

		public void doBind(String name, String identify);

		public void doCancel();

	}

	public RealNameDialog(Context context) {
		// The dialog theme is looked up by name at runtime through MResource rather than through a
		// generated resource constant.
		super(context, MResource.getIdByName(context, "style", "customDialog"));
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(
				MResource.getIdByName(context, "layout", "real_name_dialog"),
				null);
		setContentView(view);
		// A decor padding of 30 pixels on the left and right narrows the content, and the window
		// attributes are read and written back unchanged.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		getWindow().getDecorView().setPadding(30, 0, 30, 0);
		this.getWindow().setAttributes(lp);
		et_name = (EditText) view.findViewById(MResource.getIdByName(context,
				"id", "et_username"));
		// 防沉迷系统详情
		view.findViewById(
				MResource.getIdByName(context, "id", "real_name_details"))
				.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final WebDialog webDialog = new WebDialog(getContext(), "防沉迷系统详情",
								"http://sdk.example/sdkapicoupon2/Agreement/Information2");
						webDialog.show();
					}
				});
		view.findViewById(
				MResource.getIdByName(context, "id", "real_name_coupon"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// url is still empty if the fetch failed, returned empty text, or its JSON
						// lacked key "c"; in that case only a toast is shown.
						if(url.equals("")){
							Toast.makeText(getContext(), "稍后再试", Toast.LENGTH_SHORT).show();
						}else{
						// Starts whatever activity handles this custom scheme and passes the
						// current username; if none is installed, ActivityNotFoundException is
						// caught and a toast is shown instead.
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("valnonor://rw"));
						intent.putExtra("username",
								ValnonorSDKAppService.userinfo.username);
						try {
							getContext().startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getContext(), "请下载最新版本的盒子使用此功能", Toast.LENGTH_SHORT).show();
						}
						}
					}
				});
		et_identify = (EditText) view.findViewById(MResource.getIdByName(
				context, "id", "et_identify"));
		btn_cancel = (TextView) view.findViewById(MResource.getIdByName(
				context, "id", "btn_cancel"));
		this.btn_cancel.setOnClickListener(new ClickListener());
		// When the shared ValnonorSDKAppService.RealNameDialogType is 1, the cancel button is
		// removed, so only the confirm button remains.
		if (ValnonorSDKAppService.RealNameDialogType == 1) {
			btn_cancel.setVisibility(View.GONE);
		}
		btn_in = (TextView) view.findViewById(MResource.getIdByName(context,
				"id", "btn_in"));
		this.btn_in.setOnClickListener(new ClickListener());

		getdata();
	}

	/**
	 * Does nothing until onCreate has bound et_name.
	 */
	public void showKeyboard() {
		if (null != et_name) {
			// set focus for 'et_username'
			et_name.setFocusable(true);
			et_name.setFocusableInTouchMode(true);
			// show the keyboard
			InputMethodManager inputManager = (InputMethodManager) et_name
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(et_name, 0);
		}
	}

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Resource ids are resolved by name on each click and compared with the clicked view's
			// id, so one listener class serves both buttons.
			if (id == MResource.getIdByName(context, "id", "btn_in")) {
				clickListenerInterface.doBind(et_name.getText().toString(),
						et_identify.getText().toString());
			}
			if (id == MResource.getIdByName(context, "id", "btn_cancel")) {
				clickListenerInterface.doCancel();
			}
		}

	};

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	public void getdata() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return GetDataImpl.getInstance(getContext()).getredGiftUrl();
			}

			@Override
			protected void onPostExecute(String resule) {
				// A null or empty response leaves url unchanged, and so does a JSONException,
				// which is swallowed.
				if (resule != null && !resule.equals("")) {
					try {
						JSONObject json = new JSONObject(resule);
						url = json.getString("c");
					} catch (JSONException e) {
					}
				}
			}
		}.execute();
	}
	
	
}
