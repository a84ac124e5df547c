/*
 * Shows an exit prompt with three choices (a guide option, a quit option and a close icon), all
 * routed through one onClick that compares view ids. The guide option either sends a message to an
 * installed companion package through Util.sendmessage or opens a download page in the browser,
 * keyed by the agent id.
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

public class SignOutDialog extends AlertDialog implements View.OnClickListener {
	private Context context;
	private TextView sign_out_gonglue;
	private TextView sign_out_gameout;
	private ImageView sign_out_cancle;

	public SignOutDialog(Context context) {
		super(context);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(
				MResource.getIdByName(context, "layout", "dialog_sign_out"),
				null);
		setContentView(view);
		// init must run after setContentView, since findViewById searches the inflated layout.
		init();
	}

	public void init() {
		sign_out_gonglue = (TextView) findViewById(MResource.getIdByName(
				context, "id", "sign_out_gonglue"));
		sign_out_gameout = (TextView) findViewById(MResource.getIdByName(
				context, "id", "sign_out_gameout"));
		sign_out_cancle = (ImageView) findViewById(MResource.getIdByName(
				context, "id", "sign_out_cancle"));

		sign_out_cancle.setOnClickListener(this);
		sign_out_gameout.setOnClickListener(this);
		sign_out_gonglue.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (sign_out_gonglue.getId() == v.getId()) {
			// If the companion package is installed, it receives a bundle with actionId "3", the
			// username, the game id and flag true; otherwise the browser opens a page with the
			// agent id appended as query parameter ag.
			if (Util.isAppInstalled(context, "com.mily.gamebox")) {
				Bundle bundle = new Bundle();
				bundle.putString("actionId", "3");
				bundle.putString("username",
						ValnonorSDKAppService.userinfo.username);
				bundle.putString("gid", ValnonorSDKAppService.gameid);
				bundle.putBoolean("flag", true);
				Util.sendmessage(getContext(), bundle);
			}else{
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");    
				Uri content_url = Uri.parse("http://sdk.example/cdcloud/welcome/box?ag=" + ValnonorSDKAppService.agentid);   
				intent.setData(content_url);  
				context.startActivity(intent);
			}
		}
		if (sign_out_gameout.getId() == v.getId()) {
			// recycle runs first to release SDK state, then System.exit(0) ends the whole process,
			// so no statement after it runs.
			ValnonorSDKManager.getInstance(context).recycle();
			System.exit(0);
		}
		if (sign_out_cancle.getId() == v.getId()) {
			this.dismiss();
		}
	}
}
