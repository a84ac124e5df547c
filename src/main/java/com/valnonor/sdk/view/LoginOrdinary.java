/*
 * Builds the username and password login panel. Its submit control checks that the agreement
 * toggle is on and that both fields are filled. It then hands the typed values to the
 * LoginActivity.LoginLinener given to the constructor. The constructor also starts a background
 * read of the last stored login and, on the main thread, fills both fields with it when both parts
 * are present. Another control opens ChangePasswordDialog, and the agreement links open
 * FloatWebActivity with a title and a page address.
 */
package com.valnonor.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.db.UserLoginInfoDao;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.ChangePasswordDialog;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

public class LoginOrdinary {
    private Activity activity;
    private View ContainerView;
    private TextView iv_pwdishow;
    private TextView sumbit;

    private EditText et_username;
    private EditText et_password;
    private boolean is_pwdshow = false;

    /**
     * Starts false on every new instance. Only the iv_agree toggle changes it.
     */
    private boolean agree = false;
    public LoginOrdinary(final Activity activity,final LoginActivity.LoginLinener loginLinener){
        this.activity=activity;

        ContainerView = activity.getLayoutInflater().inflate(
                MResource.getIdByName(activity, "layout", "login_ordinary"), null);

        iv_pwdishow = (TextView) ContainerView.findViewById(MResource.getIdByName(activity, "id", "iv_pwdishow"));
        // Opens a ChangePasswordDialog over this activity that the user cannot cancel.
        iv_pwdishow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog(activity);
                changePasswordDialog.show();
                // The flags are cleared after show, once the dialog window exists, so the dialog's
                // input fields can take focus and raise the soft keyboard.
                changePasswordDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                // Neither the back key nor an outside touch closes it, so the dialog must dismiss
                // itself.
                changePasswordDialog.setCancelable(false);
                changePasswordDialog.setCanceledOnTouchOutside(false);
            }
        });

        et_password=(EditText)ContainerView.findViewById(MResource.getIdByName(activity, "id", "et_password"));
        et_username=(EditText)ContainerView.findViewById(MResource.getIdByName(activity, "id", "et_username"));

        sumbit= (TextView) ContainerView.findViewById(MResource.getIdByName(activity,"id","sumbit"));
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement check runs before the empty-field checks, so with the box unticked
                // only this message appears.
                if (!agree){
                    Toast.makeText(activity,"请先同意用户协议隐私协议！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The password is checked before the username, so with both empty the user is
                // asked for the password first. Only an exact empty string fails, so spaces pass.
                if (et_password.getText( ).toString( ).equals( "" )) {
                    Toast.makeText( activity, "请输入密码", Toast.LENGTH_SHORT ).show( );
                } else if (et_username.getText( ).toString( ).equals( "" )) {
                    Toast.makeText( activity, "请输入用户名", Toast.LENGTH_SHORT ).show( );
                } else {
                    // Both values are read again here and passed on untrimmed.
                    loginLinener.SumbitLogin( et_username.getText( ).toString( ), et_password.getText( ).toString( ) );
                }
            }
        });

        initAgreement( );
        // Called last, so et_username and et_password are already bound when the background result
        // arrives.
        getSqliteUser();
    }


    private void initAgreement(){
        ContainerView.findViewById(MResource.getIdByName(activity, "id", "iv_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree = !agree;
                v.setSelected(agree);
            }
        });

        ContainerView.findViewById(MResource.getIdByName(activity, "id", "tv_user_aggrement")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FloatWebActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url","http://api.portal.example/sdkapiv3/Agreement/xieyi");
                activity.startActivity(intent);
            }
        });

        ContainerView.findViewById(MResource.getIdByName(activity, "id", "tv_privacy")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FloatWebActivity.class);
                intent.putExtra("title", "隐私协议");
                intent.putExtra("url", "http://api.portal.example/sdkapiv3/user/yinsi");
                activity.startActivity(intent);
            }
        });
    }
    //获取Sqilite
    private void getSqliteUser() {
        // The database read runs on a worker thread, and onPostExecute writes to the views on the
        // main thread.
        AsyncTask<Void,Void,ValnonorUserInfo> asyncTask=new AsyncTask<Void, Void, ValnonorUserInfo>() {
            @Override
            protected ValnonorUserInfo doInBackground(Void... voids) {
                ValnonorUserInfo valnonorUserInfo=null;
                try {
                    valnonorUserInfo= UserLoginInfoDao.getInstance(activity).getUserInfoLast();
                } catch (Exception e) {
                    String message = e.getMessage();
                    Logger.msg("获取Sqilite错误:" + message);
                    e.printStackTrace();
                }
                return valnonorUserInfo;
            }

            @Override
            protected void onPostExecute(ValnonorUserInfo valnonorUserInfo) {
                // Fills the fields only when the record exists and both values are non-empty. A
                // partial record leaves the current field text untouched; otherwise both fields
                // are overwritten, even if the user has already typed.
                if(valnonorUserInfo!=null&&!TextUtils.isEmpty(valnonorUserInfo.username)&&!TextUtils
                        .isEmpty(valnonorUserInfo.password)) {
                    Logger.msg("showquick()执行了吗");
                    et_username.setText(valnonorUserInfo.username);
                    et_password.setText(valnonorUserInfo.password);
                }
                super.onPostExecute(valnonorUserInfo);
            }
        };
        asyncTask.execute();
    }
    public View getView(){
        return ContainerView;
    }
}
