/*
 * Builds the login screen from a layout resolved by name and runs manual, quick (automatic) and
 * visitor logins as background tasks. An account login goes through UserLoginAsyTask. On success
 * it stores the account in the local history and copies user, server and real-name data into
 * static fields of the SDK service class. It may then force a real-name dialog before fetching the
 * notice board. Every exit from the notice board finishes the host activity and starts
 * TrumpetActivity with the stored listener. Quick login hides the form, waits 2.5 seconds and
 * sends only if the form is still hidden; is_cut_login lets the user abort it, and a late
 * successful reply is then answered with a logout call.
 */
package com.valnonor.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.db.UserLoginInfoDao;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.NoticeBoardFragment;
import com.valnonor.sdk.ui.PhoneBindingActivity;
import com.valnonor.sdk.ui.RealNameDialog;
import com.valnonor.sdk.ui.TrumpetActivity;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetworkImpl;
import com.valnonor.sdk.util.SaveUserInfoManager;
import com.valnonor.sdk.util.ThreadPoolManager;
import com.valnonor.sdk.util.Util;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginView extends BaseView {
	private EditText et_username, et_pwd;
	private TextView tv_welcome, tv_register, tv_quick_username, tv_cut_login;
	private Button btn_login, btn_forget;
	private ImageView clear, iv_pwdishow, iv_userselect, iv_login_qq,
			iv_login_wechat, iv_login_visitor, iv_loadingtu;

	/**
	 * Whether the password is shown as plain text; flipped by each tap on iv_pwdishow.
	 */
	private boolean is_pwdshow = false;
	/**
	 * Set true when the user leaves the quick panel (tv_cut_login or doBackPressed) and false on a
	 * manual login; UserLoginAsyTask reads it when the reply arrives to choose between applying
	 * the login and logging out.
	 */
	private boolean is_cut_login = false;

	/**
	 * Static, so each new LoginView overwrites it (and loginListener); the most recently
	 * constructed view's activity and listener are the ones the tasks and TrumpetActivity use.
	 */
	public static FragmentActivity acontext;
	/**
	 * Receives loginError on failed logins and is handed to TrumpetActivity once login and the
	 * notice board are done.
	 */
	private static OnLoginListener loginListener;
	private PopupWindow pw_select_user;
	private ValnonorUserInfo userinfo_select;

	private PwAdapter pw_adapter;

	private RelativeLayout rl_login, ll_quick_login;

	/**
	 * Saved accounts, reloaded from the DAO every time the account popup opens; PwAdapter and the
	 * popup's item click read this list directly, so positions refer to it.
	 */
	private List<ValnonorUserInfo> userLoginInfos;

	/**
	 * Request object: login() writes the typed credentials into it, the tasks build their JSON
	 * from it, and on success this same instance is assigned as the service's current user.
	 */
	private ValnonorUserInfo userInfo;

	private SharedPreferences sp;

	/**
	 * Order matters: the layout must be inflated before initUI looks up views in content_view, and
	 * initData runs while the fields are still empty, so its username and password start as null.
	 */
	public LoginView(FragmentActivity ctx, OnLoginListener logininlist) {
		acontext = ctx;
		// 是否展示快捷登录
		isShowQuikLogin = ctx.getIntent().getBooleanExtra("isShowQuikLogin",
				true);
		// 用于返回接口值
		loginListener = logininlist;
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate(MResource.getIdByName(ctx, "layout",
				"valnonor_login"), null);
		// Captured once here; userselect uses it to size the popup and it is not refreshed if the
		// screen later rotates.
		isPortrait = acontext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		initUI();
		initData();
		// 快捷登录：用最近保存的账号自动登录
		ValnonorUserInfo last = UserLoginInfoDao.getInstance(acontext).getUserInfoLast();
		// Auto-login needs all of: the isShowQuikLogin extra (default true), a last saved account
		// with a non-empty password, and the tr_quick preference is_quick_login (default true).
		if (isShowQuikLogin && last != null && !TextUtils.isEmpty(last.password)
				&& ctx.getSharedPreferences("tr_quick", Context.MODE_PRIVATE).getBoolean("is_quick_login", true)) {
			et_username.setText(last.username);
			et_pwd.setText(last.password);
			tv_quick_username.setText(last.username);
			// autoLogin reads the credentials back from the fields just filled, so these setText
			// calls must come first.
			autoLogin();
		}
	}

	/**
	 * Copies device and agent data into a fresh userInfo; blank trimmed input is stored as null
	 * rather than as text.
	 */
	private void initData() {
		userInfo = new ValnonorUserInfo();
		// The saved "imei" value wins unless it is empty, in which case the device manager's imeil
		// is used.
		userInfo.imeil = SaveUserInfoManager
				.getInstance(acontext).get("imei").equals("") ? ValnonorSDKAppService.dm.imeil
				: SaveUserInfoManager.getInstance(acontext).get("imei");
		userInfo.deviceinfo = ValnonorSDKAppService.dm.deviceinfo;
		userInfo.agent = ValnonorSDKAppService.agentid;
		String username = et_username.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();
		userInfo.username = TextUtils.isEmpty(username) ? null : username;
		userInfo.password = TextUtils.isEmpty(pwd) ? null : pwd;
	}

	/**
	 * Read from the launching intent's extras; it gates only the automatic login in the
	 * constructor.
	 */
	private boolean isShowQuikLogin;

	private boolean isPortrait;

	/**
	 * Resolves every view by its resource name through MResource at run time, so each name here
	 * must exist in the valnonor_login layout. The quick panel starts hidden. Register,
	 * iv_login_qq and iv_login_wechat get their handlers from setRegisterOnClick, not from this
	 * view.
	 */
	private void initUI() {
		ll_quick_login = (RelativeLayout) content_view
				.findViewById(MResource.getIdByName(acontext, "id",
						"ll_quick_login"));

		ll_quick_login.setVisibility(View.GONE);

		tv_cut_login = (TextView) content_view.findViewById(MResource.getIdByName(acontext, "id",
						"tv_cut_login"));

		tv_quick_username = (TextView) content_view.findViewById(MResource
						.getIdByName(acontext, "id", "tv_quick_username"));

		tv_welcome = (TextView) content_view.findViewById(MResource.getIdByName(
				acontext, "id", "tv_welcome"));

		iv_loadingtu = (ImageView) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "iv_loadingtu"));

		rl_login = (RelativeLayout) content_view.findViewById(MResource.getIdByName(acontext, "id", "rl_login"));

		et_username = (EditText) content_view.findViewById(MResource.getIdByName(
				acontext, "id", "et_username"));
		et_pwd = (EditText) content_view.findViewById(MResource.getIdByName(
				acontext, "id", "et_pwd"));
		iv_userselect = (ImageView) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "iv_userselect"));

		btn_login = (Button) content_view.findViewById(MResource.getIdByName(
				acontext, "id", "btn_login"));
		tv_register = (TextView) content_view.findViewById(MResource.getIdByName(
				acontext, "id", "tv_register"));
		btn_forget = (Button) content_view.findViewById(MResource.getIdByName(
				acontext, "id", "btn_forget"));
		iv_pwdishow = (ImageView) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "iv_pwdishow"));
		iv_login_qq = (ImageView) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "iv_login_qq"));
		iv_login_wechat = (ImageView) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "iv_login_wechat"));
		iv_login_visitor = (ImageView) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "iv_login_visitor"));

		clear = (ImageView) content_view.findViewById(MResource.getIdByName(
				acontext, "id", "clear"));
		// These clicks all route to this view's onClick, which tells them apart by view id.
		clear.setOnClickListener(this);
		btn_forget.setOnClickListener(this);
		iv_userselect.setOnClickListener(this);
		iv_pwdishow.setOnClickListener(this);

		btn_login.setOnClickListener(this);

		tv_cut_login.setOnClickListener(this);

		iv_login_visitor.setOnClickListener(this);

		isLoadUserLogin();
	}

	/**
	 * Lets the caller give one listener to register and both third-party login icons; call it
	 * after construction, since until then those views have no handler.
	 */
	public void setRegisterOnClick(View.OnClickListener onclick) {
		tv_register.setOnClickListener(onclick);
		iv_login_qq.setOnClickListener(onclick);
		iv_login_wechat.setOnClickListener(onclick);
	}

	/**
	 * 读取登录配置
	 */
	private void isLoadUserLogin() {
		sp = acontext.getSharedPreferences("config", Context.MODE_PRIVATE);
		if(Util.isNox(acontext)){
		}
	}

	/**
	 * Switches to the quick-login panel with a spinning image. Hiding rl_login here is the signal
	 * that login() checks after its delay.
	 */
	private void showquick() {
		rl_login.setVisibility(View.GONE);
		iv_loadingtu.startAnimation(DialogUtil.rotaAnimation());
		ll_quick_login.setVisibility(View.VISIBLE);
		tv_cut_login.setVisibility(View.VISIBLE);
	}

	/**
	 * 自动登录
	 */
	private void autoLogin() {

		String username = et_username.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();

		// showquick must run before login(), because the delayed task sends the request only while
		// rl_login is GONE.
		showquick();
		login(username, pwd, true);
	}

	/**
	 * With flag false (manual login), it shows a progress dialog and sends at once. With flag true
	 * (quick login), it sleeps 2500 ms on a worker thread, then on the UI thread sends only if the
	 * form is still hidden. Example: the user taps tv_cut_login 1 s in, showlogin makes rl_login
	 * visible, and nothing is sent.
	 */
	public void login(String username, String pwd, final boolean flag) {
		// buildJson reads these shared fields later in doInBackground, so they must be set before
		// the task starts.
		userInfo.username = username;
		userInfo.password = pwd;
		if(!flag){
			DialogUtil.showDialog(acontext, "正在登录...");
			new UserLoginAsyTask(flag).execute();
		}else{
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... voids) {
					try {
						Thread.sleep(2500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if(rl_login.getVisibility() == View.GONE){
						new UserLoginAsyTask(flag).execute();
					}
					super.onPostExecute(result);
				}
			}.execute();
		}
	}

	/**
	 * 获取公告
	 */
	@SuppressLint("StaticFieldLeak")
    private void getNoticeBoard() {

		// Sends keys c, b, z and sid taken from gameid, agentid, the current user's username and
		// serverid. It reads the service's userinfo, so it must only be called after a login has
		// assigned it.
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... voids) {
				ResultCode result;
				JSONObject json = new JSONObject();
				try {
					json.put("c", ValnonorSDKAppService.gameid);
					json.put("b", ValnonorSDKAppService.agentid);
					json.put("z",ValnonorSDKAppService.userinfo.username);
					json.put("sid", ValnonorSDKAppService.serverid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				result = GetDataImpl
						.getInstance(acontext)
						.getNoticeBoard(json.toString());
				return result;
			}

			@Override
			protected void onPostExecute(ResultCode resultCode) {
				super.onPostExecute(resultCode);
				// The notice board appears only for code 1, content other than the text "null",
				// and status 1. Every other outcome, including a null result, goes straight to
				// finish plus TrumpetActivity.
				if(resultCode != null && resultCode.code==1){
				try {
					final JSONObject jsonObject = new JSONObject(resultCode.data);
					// Compares against the literal text "null", so a notice whose content is that
					// text is treated as having no board.
					if (jsonObject.getString("content").equals("null")) {
						acontext.finish();
						// The listener must be set before startSelf so TrumpetActivity has it.
						// finish() only schedules the activity's end, so acontext can still start
						// the next one.
						TrumpetActivity.setListener(loginListener);
						TrumpetActivity.startSelf(acontext);
					} else {
						String contentString = jsonObject.getString("content");
						// Any status other than 1 skips showing the content.
						if (jsonObject.getInt("status") == 1) {
							final NoticeBoardFragment noticeBoardFragment = new NoticeBoardFragment();
							Bundle bundle = new Bundle();
							bundle.putString("content", contentString);
							noticeBoardFragment.setArguments(bundle);
							noticeBoardFragment.show(acontext.getSupportFragmentManager(),
									NoticeBoardFragment.class.getName());
							//调用NoticeFragment中的setClickListener方法，实现Dialog按钮的回调
							noticeBoardFragment.setClicklistener(new NoticeBoardFragment.ClickListenerInterface() {
								@Override
								public void doCancel() {
									// Dismissing the notice reports it with its id under key tt.
									// The next screen opens whatever the server answers, including
									// null.
									noticeBoardFragment.dismiss();
									new AsyncTask<Void, Void, ResultCode>() {
										@SuppressLint("WrongThread")
                                        @Override
										protected ResultCode doInBackground(Void... voids) {
											ResultCode result;
											JSONObject json = new JSONObject();
											try {
												json.put("c", ValnonorSDKAppService.gameid);
												json.put("b", ValnonorSDKAppService.agentid);
												json.put("z",ValnonorSDKAppService.userinfo.username);
												json.put("tt", jsonObject.getString("id"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											result = GetDataImpl.getInstance(
													acontext)
													.getNoticeBoardMsgChange(
															json.toString());
											return result;
										}

										@Override
										protected void onPostExecute(ResultCode result) {
											super.onPostExecute(result);
											acontext.finish();
											TrumpetActivity.setListener(loginListener);
											TrumpetActivity.startSelf(acontext);
										}
									}.execute();
								}
							});
						} else {
							acontext.finish();
							TrumpetActivity.setListener(loginListener);
							TrumpetActivity.startSelf(acontext);
						}
					}
				} catch (Exception e) {
					acontext.finish();
					TrumpetActivity.setListener(loginListener);
					TrumpetActivity.startSelf(acontext);
				}
			}else {
					acontext.finish();
					TrumpetActivity.setListener(loginListener);
					TrumpetActivity.startSelf(acontext);
				}
			}
		}.execute();
	}

	/**
	 * 打开登录框
	 */
	private void showlogin() {
		// Making rl_login visible is also what cancels a pending quick login, since login()'s
		// delayed task checks this visibility.
		rl_login.setVisibility(View.VISIBLE);
		ll_quick_login.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Closing does not return. The click then runs through the branches below, which compare
		// against other views' ids.
		if(clear != null){
		if (v.getId() == clear.getId()) {
			acontext.finish();
		}
		}
			
		// 只有游客登录在此检查网络（账号登录在下面检查），本地操作离线也可用
		if (v == iv_login_visitor && !NetworkImpl.isNetWorkConneted(acontext)) {
			Toast.makeText(acontext, "网络连接错误，请检查当前网络状态！",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (btn_login != null && v.getId() == btn_login.getId()) {

				String username = et_username.getText().toString().trim();
				String pwd = et_pwd.getText().toString().trim();

				if (TextUtils.isEmpty(username)) {
					Toast.makeText(acontext, "请输入账号", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				if (TextUtils.isEmpty(pwd)) {
					Toast.makeText(acontext, "请输入密码", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// Matches one character in the range U+4E00–U+9FA5, and find() rejects input
				// containing any such character. Example: "abc中" is rejected and "abc_1" passes.
				Pattern pat = Pattern.compile("[\\u4E00-\\u9FA5]");
				Matcher mat = pat.matcher(username);
				if (mat.find()) {
					Toast.makeText(acontext, "账号只能由英文或数字组成",
							Toast.LENGTH_SHORT).show();
					return;
				}
				mat = pat.matcher(pwd);
				if (mat.find()) {
					Toast.makeText(acontext, "密码只能由英文或数字组成",
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (!NetworkImpl.isNetWorkConneted(acontext)) {
					Toast.makeText(acontext, "网络连接错误，请检查当前网络状态！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// initData already ran in the constructor, so this only rebuilds userInfo if it
				// has become null.
				if (userInfo == null) {
					initData();
				}
				// Cleared so the reply to this manual login is applied rather than treated as a
				// cancelled quick login.
				is_cut_login = false;
				login(username, pwd, false);
			} else if (tv_cut_login != null
					&& v.getId() == tv_cut_login.getId()) {

				// If the delayed quick task has not fired yet, showlogin stops it from sending. If
				// a request is already in flight, its reply sees this flag and logs out instead of
				// logging in.
				is_cut_login = true;
				showlogin();
			} else if (iv_userselect != null
					&& v.getId() == iv_userselect.getId()) {
				userselect(v);
			} else if (btn_forget != null
					&& v.getId() == btn_forget.getId()) {
				web("忘记密码","http://sdk.example//appview/User/forgetpwd");
			} else if (iv_pwdishow != null
					&& v.getId() == iv_pwdishow.getId()) {
				// Hiding restores TYPE_CLASS_TEXT with the password variation, and showing uses
				// the visible-password variation. Both keep the cursor at the end of the text
				// after the input type changes.
				if (is_pwdshow) {
					is_pwdshow = false;
					iv_pwdishow
							.setImageResource(MResource
									.getIdByName(acontext, "drawable",
											"valnonor_eye_close"));
					et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = et_pwd.getText();
					Selection.setSelection(etable, etable.length());
				} else {
					iv_pwdishow
							.setImageResource(MResource
									.getIdByName(acontext, "drawable",
											"valnonor_eye_open"));
					is_pwdshow = true;
					et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = et_pwd.getText();
					Selection.setSelection(etable, etable.length());
				}
			}else if(v.getId() == MResource.getIdByName(acontext, "id",
					"iv_login_visitor")){
				visitorLogin();
			}
		}
	}

	/**
	 * 游客登录
	 */
	public void visitorLogin() {
		// The dialog is dismissed in the task's onPostExecute whatever the result.
		DialogUtil.showDialog(acontext, "正在登录...");
		new VisitorLoginAsyTask().execute();
	}

	/**
	 * Sends the visitor JSON built from userInfo. On code 1 it takes the server's username, makes
	 * userInfo the service user, starts the service with a login_success extra and fetches the
	 * notice board. Otherwise it reports code 0 and a generic message when the result is null.
	 */
	public class VisitorLoginAsyTask extends AsyncTask<Void, Void, ResultCode>{
		@Override
		protected ResultCode doInBackground(Void... params) {
			JSONObject json = userInfo.buildVisitorJson(acontext);
			return GetDataImpl.getInstance(acontext).visitorLogin(json.toString());
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			try {
				DialogUtil.dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result != null && result.code == 1) {
				userInfo.username = result.username;
				ValnonorSDKAppService.userinfo = userInfo;
				Intent app_intent = new Intent(acontext, ValnonorSDKAppService.class);
				app_intent.putExtra("login_success", "login_success");
				acontext.startService(app_intent);
				
				getNoticeBoard();

				// orderid is compared as text; only exactly "1" also opens PhoneBindingActivity,
				// alongside the notice board task already started.
				if (!result.orderid.equals("1")) {
					
				} else {
					Intent intent1 = new Intent(acontext,
							PhoneBindingActivity.class);
					acontext.startActivity(intent1);
				}
			}else {
				showlogin();
				int code = result != null ? result.code : 0;
				String msg = result != null ? result.msg : "服务器内部错误，请您联系客服";
				LoginErrorMsg errorMsg = new LoginErrorMsg(code, msg);
				loginListener.loginError(errorMsg);
				Toast.makeText(acontext, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 异步登录
	 * 
	 */
	public class UserLoginAsyTask extends AsyncTask<Void, Void, ResultCode> {

		/**
		 * True for the quick login, false for the button.
		 */
		private boolean flag;

		public UserLoginAsyTask(boolean mark){
			this.flag = mark;
		}

		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode result;
			// Built when the task runs, from whatever credentials login() last wrote into
			// userInfo.
			JSONObject json = userInfo.buildJson(acontext);
			result = GetDataImpl.getInstance(acontext).login(json.toString());
			return result;
		}

		@Override
		protected void onPostExecute(final ResultCode result) {
			// 如果快捷登录提前返回快捷窗口取消快捷登录
			if ((flag || DialogUtil.isShowing()) && !is_cut_login) {
				super.onPostExecute(result);
				if (DialogUtil.isShowing()) {
					try {
						DialogUtil.dismissDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (result != null && result.code == 1) {
					// 登录成功
					// 保存历史账号
					if (!UserLoginInfoDao.getInstance(acontext).findUserLoginInfoByName(result.username)) {
						UserLoginInfoDao.getInstance(acontext).saveUserLoginInfo(result.username, result.password);
					} else {
						UserLoginInfoDao.getInstance(acontext).deleteUserLoginByName(result.username);
						UserLoginInfoDao.getInstance(acontext).saveUserLoginInfo(result.username, result.password);
					}
					// The service's user becomes this same userInfo, with the username replaced by
					// the one the server returned.
					ValnonorSDKAppService.userinfo = userInfo;
					ValnonorSDKAppService.userinfo.username = result.username;
					ValnonorSDKAppService.serverid = result.severid;

					// nrz and frz are parsed as integers; lmit is parsed into timeend only when
					// nrz is "2".
					ValnonorSDKAppService.RealNameType = Integer.valueOf(result.nrz);
					ValnonorSDKAppService.RealNameDialogType = Integer.valueOf(result.frz);
					if (result.nrz.equals("2"))
						ValnonorSDKAppService.timeend = Double.valueOf(result.lmit);

					//开启实名认证强制弹出
                    if (result.nrz.equals("0") && result.rz.equals("1")) {
                        rl_login.setVisibility(View.GONE);
                        ll_quick_login.setVisibility(View.GONE);
                        // Shown when nrz is "0" and rz is "1". It cannot be cancelled by touch or
                        // back, so only its own buttons continue: cancel goes on to the notice
                        // board and bind submits the entered details.
                        final RealNameDialog realNameDialog = new RealNameDialog(acontext);
                        realNameDialog.setCanceledOnTouchOutside(false);
                        // Clearing FLAG_ALT_FOCUSABLE_IM together with setView lets the dialog's
                        // text fields bring up the soft keyboard.
                        realNameDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        realNameDialog.setView(new EditText(acontext));
                        realNameDialog.setCancelable(false);
                        realNameDialog.show();
                        realNameDialog.setClicklistener(new RealNameDialog.ClickListenerInterface() {
                            @Override
                            public void doCancel() {
                                realNameDialog.dismiss();
                                getNoticeBoard();
                            }

                            @Override
                            public void doBind(final String username,final String id) {
                                if (username.equals("")) {
                                    Toast.makeText(acontext, "请填写真实姓名", Toast.LENGTH_LONG).show();
                                } else if (id.equals("")) {
                                    Toast.makeText(acontext, "请填写身份证号", Toast.LENGTH_LONG).show();
                                } else {
                                    // Sends keys i, r, id and g, built from the logged-in
                                    // username, the entered name, the entered id number and
                                    // gameid.
                                    new AsyncTask<Void, Void, ResultCode>() {
                                        @SuppressLint("WrongThread")
                                        @Override
                                        protected ResultCode doInBackground(Void... voids) {
                                            ResultCode resultCode = null;
                                            JSONObject json = new JSONObject();
                                            try {
                                                json.put("i", ValnonorSDKAppService.userinfo.username);
                                                json.put("r", username);
                                                json.put("id", id);
                                                json.put("g", ValnonorSDKAppService.gameid);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            resultCode = GetDataImpl
                                                    .getInstance(acontext)
                                                    .identify(json.toString());
                                            return resultCode;
                                        }

                                        @Override
                                        protected void onPostExecute(ResultCode resultCode) {
                                            super.onPostExecute(resultCode);
                                            // On success it updates all three real-name values
                                            // from the reply, lmit included, and moves on. On
                                            // failure it toasts the reply's data and leaves the
                                            // dialog open for another try.
                                            if (resultCode != null && resultCode.code == 1) {
                                                ValnonorSDKAppService.RealNameType = Integer
                                                        .valueOf(resultCode.nrz);
                                                ValnonorSDKAppService.RealNameDialogType = Integer
                                                        .valueOf(resultCode.frz);
                                                ValnonorSDKAppService.timeend = Double
                                                        .valueOf(resultCode.lmit);
                                                realNameDialog.dismiss();
                                                getNoticeBoard();
                                            } else {
                                                Toast.makeText(acontext, resultCode != null ? resultCode.data + "" : "服务器内部错误，请您联系客服",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }.execute();
                                }
                            }
                        });
                    } else {
                        // Both panels are hidden while the notice board loads, so the user sees
                        // only the next screen.
                        rl_login.setVisibility(View.GONE);
                        ll_quick_login.setVisibility(View.GONE);
                        getNoticeBoard();
                    }
				} else {
					// A failed login brings the form back for retry, reports to the listener and
					// toasts the message.
					showlogin();
					int code = result != null ? result.code : 0;
					String msg = result != null ? result.msg : "服务器内部错误，请您联系客服";
					LoginErrorMsg errorMsg = new LoginErrorMsg(code, msg);
					loginListener.loginError(errorMsg);
					Toast.makeText(acontext, msg, Toast.LENGTH_SHORT).show();
				}
			} else {
				// 发送
				if(result!=null && result.code == 1){
					ThreadPoolManager.getInstance().addTask(new Runnable() {
						@Override
						public void run() {
							try {
								userInfo.username = result.username;
								ValnonorSDKAppService.userinfo = userInfo;
								JSONObject json = userInfo.outInfoToJson();
								GetDataImpl.getInstance(acontext).loginOut(json.toString());
								Logger.msg("用户取消登录...");
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}

	}

	/**
	 * 专用于显示网页
	 */
	public void web(String str, String url) {
		// FLAG_ACTIVITY_NEW_TASK is set on the intent before FloatWebActivity starts, with the
		// page url and title passed as extras.
		Intent intent_view = new Intent(acontext, FloatWebActivity.class);
		intent_view.putExtra("url", url);
		intent_view.putExtra("title", str);
		intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		acontext.startActivity(intent_view);
	}

	/**
	 * A tap toggles the popup. On open it reloads the saved accounts and does nothing if there are
	 * none. Width is the screen width minus 80dp in portrait, or the screen height minus 50dp in
	 * landscape. The popup is built once and later refreshed with notifyDataSetChanged.
	 */
	private void userselect(View v) {
		if (pw_select_user != null && pw_select_user.isShowing()) {
			pw_select_user.dismiss();
		} else {
			if (userLoginInfos != null) {
				userLoginInfos.clear();
			}
			userLoginInfos = UserLoginInfoDao.getInstance(acontext).getUserLoginInfo();
			if (userLoginInfos == null || userLoginInfos.size() == 0) {
				return;
			}
			if (pw_adapter == null) {
				pw_adapter = new PwAdapter();
			}
			Logger.msg("isPortrait:"+isPortrait);
			int pwidth = 0;
			if (isPortrait) {
				pwidth = DimensionUtil.getWidth(acontext) - DimensionUtil.dip2px(acontext, 80);
			} else {
				pwidth = DimensionUtil.getHeight(acontext) - DimensionUtil.dip2px(acontext, 50);
			}
			if (pw_select_user == null) {
				View view = inflater.inflate(MResource.getIdByName(acontext, "layout", "valnonor_pw_list"), null);
				ListView lv_pw = (ListView) view
						.findViewById(MResource.getIdByName(acontext, "id", "lv_pw"));
				lv_pw.setCacheColorHint(Color.TRANSPARENT);
				lv_pw.setAdapter(pw_adapter);
				lv_pw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						pw_select_user.dismiss();
						// Picking an account fills both fields and userInfo, so pressing login
						// sends these credentials.
						userinfo_select = userLoginInfos.get(position);
						et_username.setText(userinfo_select.username);
						et_pwd.setText(userinfo_select.password);
						et_username.setEnabled(true);
						userInfo.username = userinfo_select.username;
						userInfo.password = userinfo_select.password;
					}
				});
				pw_select_user = new PopupWindow(view, pwidth,
						LinearLayout.LayoutParams.WRAP_CONTENT, true);
				pw_select_user.setBackgroundDrawable(new ColorDrawable(000000));
				pw_select_user.setContentView(view);
			} else {
				pw_adapter.notifyDataSetChanged();
			}
			// The x offset shifts the popup left of the anchor. Example: a 1080 px width at
			// density 3 gives pwidth 1080 - 240 = 840, so the offset is -840 + 102 = -738 px.
			pw_select_user.showAsDropDown(v, -pwidth + DimensionUtil.dip2px(acontext, 34), 0);
		}
	}

	/**
	 * Reads userLoginInfos directly, so the list must be loaded before the popup shows and
	 * refreshed after each change.
	 */
	private class PwAdapter extends BaseAdapter {
		private ImageView iv_delete;

		@Override
		public int getCount() {
			return userLoginInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return userLoginInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				view = inflater.inflate(MResource.getIdByName(acontext,
						"layout", "valnonor_pw_list_item"), null);
			} else {
				view = convertView;
			}
			TextView tv = (TextView) view.findViewById(MResource.getIdByName(
					acontext, "id", "tv_username"));
			iv_delete = (ImageView) view.findViewById(MResource.getIdByName(
					acontext, "id", "ib_delete"));
			// Deleting clears the fields if they hold that account, then removes it from the DAO
			// and the list. It closes the popup once the list is empty. notifyDataSetChanged
			// rebinds the rows, so each row's captured position is refreshed.
			iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (et_username.getText().toString().trim()
							.equals(userLoginInfos.get(position).username)) {
						et_username.setText("");
						et_pwd.setText("");
					}
					UserLoginInfoDao.getInstance(acontext)
							.deleteUserLoginByName(
									userLoginInfos.get(position).username);
					userLoginInfos.remove(position);
					if (userLoginInfos.size() == 0) {
						pw_select_user.dismiss();
					}
					if (pw_adapter != null) {
						pw_adapter.notifyDataSetChanged();
					}
				}
			});
			tv.setText(userLoginInfos.get(position).username);
			return view;
		}
	}

	@Override
	public View getContentView() {
		return content_view;
	}

	/**
	 * Acts only while the quick panel is visible, cancelling the quick login and returning to the
	 * form; otherwise the caller handles the back press.
	 */
	public void doBackPressed() {
		if (ll_quick_login.isShown()) {
			is_cut_login = true;
			showlogin();
		}
	}
}
