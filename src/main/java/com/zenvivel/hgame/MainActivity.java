package com.zenvivel.hgame;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnLogoutListener;

/**
 * The game's main screen, reached after the splash and the privacy consent. It uses the game SDK
 * as a game does: sets it up, logs in (tap the text to log in again when logged out), hears the
 * logout, shows who is logged in, and asks before leaving on back.
 */
public class MainActivity extends Activity {
    TextView status;
    boolean loggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        status.setGravity(Gravity.CENTER);
        status.setText(R.string.app_name);
        setContentView(status);
        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loggedIn) {
                    login();
                }
            }
        });
        ValnonorSDKManager.getInstance(this).setLogoutListener(new OnLogoutListener() {
            @Override
            public void logoutSuccess(LogoutcallBack callBack) {
                loggedIn = false;
                status.setText(callBack.username + " 已退出登录，点击重新登录");
            }
        });
        login();
    }

    private void login() {
        ValnonorSDKManager.getInstance(this).login(this, new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack callBack) {
                loggedIn = true;
                status.setText("已登录：" + callBack.username + "（" + callBack.trnickname + "）");
            }

            @Override
            public void loginError(LoginErrorMsg errorMsg) {
                status.setText("登录失败：" + errorMsg.msg + "，点击重新登录");
            }
        });
    }

    @Override
    public void onBackPressed() {
        ValnonorSDKManager.getInstance(this).showExitDialog(this);
    }
}
