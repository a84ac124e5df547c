/*
 * Builds a login screen where the user signs in with a phone number and an SMS code, and drives
 * the whole sign-in sequence from its click handlers. Requesting a code and submitting each run a
 * network call on an AsyncTask, then act on the result back on the main thread. A successful login
 * stores the returned token and username, fills the SDK's static session fields, optionally shows
 * a real-name dialog, and then fetches a notice board. Every path out of the notice board step
 * finishes the host activity and starts TrumpetActivity with LoginActivity's listener. A failed
 * login is reported to LoginActivity.loginlistener instead.
 */
package com.valnonor.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.db.UserLoginInfoDao;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.ui.NoticeBoardFragment;
import com.valnonor.sdk.ui.RealNameDialog;
import com.valnonor.sdk.ui.TrumpetActivity;
import com.valnonor.sdk.util.CountDownTimerUtils;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.SaveUserInfoManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPhone {
    /**
     * The host activity. It inflates the layout, parents every toast and dialog, and is finished
     * once sign-in completes.
     */
    private FragmentActivity activity;
    private View ContainerView;
    private Button btn_get_identifycode;
    private EditText et_yzm, et_phone;
    private TextView sumbit;
    /**
     * Filled by initData at the end of the constructor and published as the shared session user
     * when a login succeeds.
     */
    private ValnonorUserInfo userInfo;
    /**
     * This flag is static, so agreement is shared by every LoginPhone in the process. It stays set
     * when the screen is rebuilt, and a rebuilt screen's checkbox shows it.
     */
    private static boolean isAgree = false;
    private ImageView iv_agree;
    private TextView tv_user_aggrement, tv_privacy;

    /**
     * Inflates the layout, looks up each view by its resource name through MResource, wires the
     * click handlers, and prepares userInfo last.
     */
    public LoginPhone(final FragmentActivity activity) {
        this.activity = activity;
        ContainerView = activity.getLayoutInflater()
                .inflate(MResource.getIdByName(activity, "layout", "login_phone"), null);
        btn_get_identifycode = ContainerView.findViewById(MResource.getIdByName(activity, "id", "btn_get_identifycode"));
        et_yzm = ContainerView.findViewById(MResource.getIdByName(activity, "id", "et_yzm"));
        et_phone = ContainerView.findViewById(MResource.getIdByName(activity, "id", "et_phone"));
        sumbit = ContainerView.findViewById(MResource.getIdByName(activity, "id", "sumbit"));

        iv_agree = ContainerView.findViewById(MResource.getIdByName(activity, "id", "iv_agree"));
        iv_agree.setSelected(isAgree);
        tv_user_aggrement = ContainerView.findViewById(MResource.getIdByName(activity, "id", "tv_user_aggrement"));
        tv_privacy = ContainerView.findViewById(MResource.getIdByName(activity, "id", "tv_privacy"));

        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in a fixed order (agreement, then code, then phone number), so
                // only the first missing item is reported. Each test is equals(""), so
                // whitespace-only input passes and is sent to the server.
                if (!isAgree) {
                    Toast.makeText(activity, "请先同意用户协议隐私协议", Toast.LENGTH_SHORT).show();
                    return;
                } else if (et_yzm.getText().toString().equals("")) {
                    Toast.makeText(activity, "请输入手机的验证码", Toast.LENGTH_SHORT).show();
                    return;
                } else if (et_phone.getText().toString().equals("")) {
                    Toast.makeText(activity, "请填写手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                SumbitLogin();
            }
        });

        btn_get_identifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty phone field is rejected here. No format check is made before the
                // request.
                if (et_phone.getText().toString().equals("")) {
                    Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                getyzm();
            }
        });

        iv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the static flag, so the choice also holds for other instances of this
                // screen, and mirrors it in the image's selected state.
                isAgree = !isAgree;
                iv_agree.setSelected(isAgree);
            }
        });
        tv_user_aggrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both agreement links open the same web activity, passing a title and a page
                // address as extras.
                Intent intent = new Intent(activity, FloatWebActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "http://sdk.example/sdkapiv3/Agreement/xieyi");
                activity.startActivity(intent);
            }
        });
        tv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, FloatWebActivity.class);
                intent.putExtra("title", "隐私协议");
                intent.putExtra("url", "http://sdk.example/sdkapiv3/user/yinsi");
                activity.startActivity(intent);
            }
        });

        // Prepares userInfo, which SumbitLogin's success path later publishes as the session user.
        initData();
    }

    /**
     * Returns the inflated root. It was inflated with no parent, so the caller must add it to a
     * container before it shows.
     */
    public View getView() {
        return ContainerView;
    }

    private void initData() {
        userInfo = new ValnonorUserInfo();
        // Prefers the device id saved by SaveUserInfoManager and falls back to the service's value
        // only when the saved one is the empty string. For example, a saved "" yields the service
        // value, while any non-empty saved string is used as is.
        userInfo.imeil = SaveUserInfoManager.getInstance(activity).get("imei").equals("") ? ValnonorSDKAppService.dm.imeil : SaveUserInfoManager.getInstance(activity).get("imei");
        userInfo.deviceinfo = ValnonorSDKAppService.dm.deviceinfo;
        userInfo.agent = ValnonorSDKAppService.agentid;
    }

    /**
     * Sends the phone number and code, with the fixed argument "2" and the service's game, device,
     * agent and app values, on a background thread, then handles the reply on the main thread.
     */
    private void SumbitLogin() {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                return GetDataImpl.getInstance(activity).LoginPhone(et_phone.getText().toString(), "2", ValnonorSDKAppService.gameid, ValnonorSDKAppService.dm.imeil, ValnonorSDKAppService.agentid, ValnonorSDKAppService.appid, ValnonorSDKAppService.dm.deviceinfo, et_yzm.getText().toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);

                // Success needs a non-null reply with code 1. Anything else, including a null
                // reply, goes to the error branch.
                if (result != null && result.code == 1) {
                    Map map = new HashMap();
                    map.put("userid", result.username);

                    Map loginMap = new HashMap();
                    loginMap.put("userid", result.username);
                    // The reply's tk value is written to the private "tr_quick" preferences with
                    // commit, which writes synchronously, before the rest of the flow runs.
                    SharedPreferences preferences=activity.getSharedPreferences("tr_quick",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("tk",result.tk);
                    editor.commit();
                    // Both branches end with one saveUserLoginInfo(username, "") call. When the
                    // name is already recorded, the entry found under that name is deleted first.
                    if (!UserLoginInfoDao.getInstance(activity).findUserLoginInfoByName(result.username)) {
                        UserLoginInfoDao.getInstance(activity).saveUserLoginInfo(result.username, "");
                    } else {
                        UserLoginInfoDao.getInstance(activity).deleteUserLoginByName(result.username);
                        UserLoginInfoDao.getInstance(activity).saveUserLoginInfo(result.username, "");
                    }
                    // The screen's own ValnonorUserInfo, prepared in initData, becomes the shared
                    // session user, and only its username is filled from the server reply. The
                    // device id and agent come from that object, not from the reply.
                    ValnonorSDKAppService.userinfo = userInfo;
                    ValnonorSDKAppService.userinfo.username = result.username;
                    // getNoticeBoard and its follow-up request read these statics, so they must be
                    // set before it runs.
                    ValnonorSDKAppService.serverid = result.severid;
                    // Integer.valueOf expects nrz and frz to be decimal strings. A non-numeric or
                    // null value throws here, before any dialog or notice board step.
                    ValnonorSDKAppService.RealNameType = Integer.valueOf(result.nrz);
                    ValnonorSDKAppService.RealNameDialogType = Integer.valueOf(result.frz);
                    // timeend is parsed from lmit only when nrz is "2". For any other value the
                    // previous timeend stays.
                    if(result.nrz.equals("2")){
                        ValnonorSDKAppService.timeend = Double.valueOf(result.lmit);
                    }
                    // The real-name dialog appears only when nrz is "0" and rz is "1". For
                    // example, nrz "2" sets timeend and goes straight to the notice board, while
                    // nrz "0" with rz "0" does the same without touching timeend.
                    if( result.nrz.equals("0")&& result.rz.equals("1")){
                        final RealNameDialog realNameDialog = new RealNameDialog(activity);
                        realNameDialog.setCanceledOnTouchOutside(false);
                        // Clearing FLAG_ALT_FOCUSABLE_IM, together with the placeholder EditText
                        // set as the dialog's view, lets the soft keyboard work for the dialog's
                        // text fields.
                        realNameDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        EditText editText = new EditText(activity);
                        realNameDialog.setView(editText);//实名认证
                        // The dialog cannot be dismissed by touching outside or pressing back. It
                        // closes through doCancel or a successful bind.
                        realNameDialog.setCancelable(false);
                        realNameDialog.show();
                        realNameDialog.setClicklistener(new RealNameDialog.ClickListenerInterface() {
                            @Override
                            public void doCancel() {
                                // Cancelling skips verification and still continues to the notice
                                // board, so login completes without binding.
                                realNameDialog.dismiss();
                                getNoticeBoard();
                            }

                            @Override
                            public void doBind(final String username, final String id) {
                                // Only empty strings are rejected, and the toast is shown while
                                // the dialog stays open so the field can be corrected.
                                if (username.equals("")) {
                                    Toast.makeText(activity, "请填写真实姓名", Toast.LENGTH_LONG).show();
                                    return;
                                } else if (id.equals("")) {
                                    Toast.makeText(activity, "请填写身份证号", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                new AsyncTask<Void, Void, ResultCode>() {
                                    @SuppressLint("WrongThread")
                                    @Override
                                    protected ResultCode doInBackground(Void... voids) {
                                        // A JSONException is only logged, so the request is still
                                        // sent with whatever keys were put before the failure.
                                        JSONObject json = new JSONObject();
                                        try {
                                            json.put("i", ValnonorSDKAppService.userinfo.username);
                                            json.put("r", username);
                                            json.put("id", id);
                                            json.put("g", ValnonorSDKAppService.gameid);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return GetDataImpl.getInstance(activity).identify(json.toString());
                                    }

                                    @Override
                                    protected void onPostExecute(ResultCode resultCode) {
                                        super.onPostExecute(resultCode);
                                        // On success all three real-name statics are replaced from
                                        // this reply, timeend included unconditionally, unlike the
                                        // login reply, where it depends on nrz.
                                        if(resultCode != null && resultCode.code == 1){
                                            ValnonorSDKAppService.RealNameType = Integer.valueOf(resultCode.nrz);
                                            ValnonorSDKAppService.RealNameDialogType = Integer.valueOf(resultCode.frz);
                                            ValnonorSDKAppService.timeend = Double.valueOf(resultCode.lmit);
                                            realNameDialog.dismiss();
                                            getNoticeBoard();
                                        }else{
                                            // On failure the dialog stays open for another try.
                                            // The reply's data is shown, or a fixed fallback
                                            // message when no reply came back.
                                            Toast.makeText(activity, resultCode != null ? resultCode.data + "" : "服务器内部错误，请您联系客服",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }.execute();
                            }
                        });
                    }else{
                        getNoticeBoard();
                    }
                } else {
                    // A null reply is reported with code 0 and a fixed message. The static
                    // LoginActivity.loginlistener is called without a null check, so it must
                    // already be set.
                    int code = result != null ? result.code : 0;
                    String msg = result != null ? result.msg : "服务器内部错误，请您联系客服";
                    LoginErrorMsg errorMsg = new LoginErrorMsg(code, msg);
                    LoginActivity.loginlistener.loginError(errorMsg);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Asks for the notice board with the game, agent, username and server id set by the login,
     * then either shows a notice or leaves the login screen. Each branch without a shown notice
     * ends in the same three steps: finish the activity, hand LoginActivity's listener to
     * TrumpetActivity, and start it. A shown notice defers those steps to its cancel callback.
     */
    @SuppressLint("StaticFieldLeak")
    private void getNoticeBoard() {
        new AsyncTask<Void,Void, ResultCode>(){
            @Override
            protected ResultCode doInBackground(Void... voids) {
                JSONObject json = new JSONObject();
                try {
                    json.put("c", ValnonorSDKAppService.gameid);
                    json.put("b", ValnonorSDKAppService.agentid);
                    json.put("z", ValnonorSDKAppService.userinfo.username);
                    json.put("sid", ValnonorSDKAppService.serverid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(activity).getNoticeBoard(json.toString());
            }

            @Override
            protected void onPostExecute(final ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // A failed or null reply doesn't block login. The else branch continues the same
                // way.
                if(resultCode != null && resultCode.code == 1){
                    try {
                        final JSONObject jsonObject = new JSONObject(resultCode.data);
                        String content = jsonObject.getString("content");
                        // getString renders a JSON null as the text "null", so both a null content
                        // and the literal text "null" skip the notice.
                        if(content.equals("null")){
                            // finish only marks the activity to close, so it can still start
                            // TrumpetActivity on the following lines.
                            activity.finish();
                            TrumpetActivity.setListener(LoginActivity.loginlistener);
                            TrumpetActivity.startSelf(activity);
                            return;
                        }

                        String contentString = jsonObject.getString("content");
                        // Only status 1 shows the notice. Any other status goes straight to the
                        // next screen.
                        if (jsonObject.getInt("status") == 1) {
                            final NoticeBoardFragment noticeBoardFragment = new NoticeBoardFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("content", contentString);
                            noticeBoardFragment.setArguments(bundle);
                            noticeBoardFragment.show(activity.getSupportFragmentManager(), NoticeBoardFragment.class.getName());
                            noticeBoardFragment.setClicklistener(new NoticeBoardFragment.ClickListenerInterface() {
                                @Override
                                public void doCancel() {
                                    noticeBoardFragment.dismiss();
                                    // Sends the notice's id under "tt", then moves on whatever the
                                    // reply is, since onPostExecute ignores the result.
                                    new AsyncTask<Void, Void, ResultCode>() {
                                        @SuppressLint("WrongThread")
                                        @Override
                                        protected ResultCode doInBackground(Void... arg0) {
                                            JSONObject json = new JSONObject();
                                            try {
                                                json.put("c", ValnonorSDKAppService.gameid);
                                                json.put("b", ValnonorSDKAppService.agentid);
                                                json.put("z", ValnonorSDKAppService.userinfo.username);
                                                // jsonObject is captured from the outer callback. A
                                                // missing "id" throws JSONException, which is only
                                                // logged, so the request goes out without "tt".
                                                json.put("tt", jsonObject.getString("id"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            return GetDataImpl.getInstance(activity).getNoticeBoardMsgChange(json.toString());
                                        }

                                        @Override
                                        protected void onPostExecute(ResultCode result) {
                                            super.onPostExecute(result);
                                            activity.finish();
                                            TrumpetActivity.setListener(LoginActivity.loginlistener);
                                            TrumpetActivity.startSelf(activity);
                                        }
                                    }.execute();
                                }
                            });
                        } else {
                            activity.finish();
                            TrumpetActivity.setListener(LoginActivity.loginlistener);
                            TrumpetActivity.startSelf(activity);
                        }
                    } catch (Exception e) {
                        activity.finish();
                        TrumpetActivity.setListener(LoginActivity.loginlistener);
                        TrumpetActivity.startSelf(activity);
                    }
                }else{
                    activity.finish();
                    TrumpetActivity.setListener(LoginActivity.loginlistener);
                    TrumpetActivity.startSelf(activity);
                }
            }
        }.execute();
    }

    /**
     * Requests an SMS code for the typed number with the fixed argument "8". On success it starts
     * a CountDownTimerUtils on the request button, built with 60000 and 1000, and confirms with a
     * toast. Otherwise it shows getB().
     */
    private void getyzm() {
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... params) {
                return GetDataImpl.getInstance(activity).GetPhoneYzm2("8", et_phone.getText().toString());
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                // A null reply is ignored, so that case shows no toast and starts no countdown.
                if (result != null && result.getA().equals("1")) {
                    CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(activity, btn_get_identifycode, 60000, 1000);
                    mCountDownTimerUtils.start();
                    Toast.makeText(activity, "获取成功请查收短信", Toast.LENGTH_SHORT).show();
                } else if (result != null) {
                    Toast.makeText(activity, result.getB(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
