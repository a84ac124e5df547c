package com.zenvivel.hgame;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;

/**
 * The game's main screen, reached after the splash and the privacy consent. It uses the game SDK
 * as a game does: sets it up, logs in (tap the text to log in again when logged out), hears the
 * logout, shows who is logged in, buys one item (showing what the payment listener got), and asks
 * before leaving on back.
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
        Button buy = new Button(this);
        buy.setText("购买 60元宝（6元）");
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });
        addContentView(buy, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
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

    private void buy() {
        Bundle item = new Bundle();
        item.putString("roleid", "10001");
        item.putString("serverid", "1");
        item.putDouble("money", 6);
        item.putString("productname", "60元宝");
        item.putString("productdesc", "60元宝");
        item.putString("attach", "game-order-1");
        item.putString("fcallbackurl", "http://game.example/pay/notify");
        item.putDouble("discount", 0.95);
        ValnonorSDKManager.getInstance(this).pay(this, item, new OnPaymentListener() {
            @Override
            public void paymentSuccess(PaymentCallbackInfo info) {
                status.setText("支付成功：" + info.money + " " + info.msg);
            }

            @Override
            public void paymentError(PaymentErrorMsg msg) {
                status.setText("支付失败：" + msg.code + " " + msg.msg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        ValnonorSDKManager.getInstance(this).showExitDialog(this);
    }
}
