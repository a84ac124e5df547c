package com.ssy185.app.test;

import _sg.config.SpeedSettings;
import _sg.demo.ActivityRestartListener;
import _sg.demo.MainActivityClickListener;
import _sg.secure.DeviceIdHelper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.tasks.StartupTask;

import com.ssy185.sdk.api.GameSpeedZhipianSdk;
import com.ssy185.sdk.api.GameSpeederSdk;

/** The helper SDK's test screen: starts the SDK and opens its entries from its buttons. */
public class MainActivity extends Activity {
    public EditText tokenInput;
    public TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 48, 48, 48);
        root.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(this);
        title.setText("加速助手测试");
        title.setTextSize(22);
        title.setTextColor(Color.BLACK);
        root.addView(title);
        tokenInput = new EditText(this);
        tokenInput.setHint("token");
        root.addView(tokenInput);
        root.addView(button("验证 token", new MainActivityClickListener(this, 0)));
        root.addView(button("二倍速", new MainActivityClickListener(this, 1)));
        root.addView(button("检查已存 token", ActivityRestartListener.INSTANCE_RESTART));
        root.addView(button("回到前台", ActivityRestartListener.INSTANCE_SHARE));
        status = new TextView(this);
        status.setTextColor(Color.DKGRAY);
        root.addView(status);
        setContentView(root);
        final TextView failed = status;
        GameSpeederSdk.tokenCheckFailedCallback = new GameSpeederSdk.TokenCheckFailedCallback() {
            @Override
            public void onFailed(String msg) {
                failed.setText(msg);
            }
        };
        GameSpeedZhipianSdk.init(this);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DeviceIdHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    /** Checks the token typed in; the answer shows below the buttons. */
    public static void onPrimaryClick(final MainActivity activity, View view) {
        GameSpeederSdk.auth(activity, activity.tokenInput.getText().toString(), new GameSpeederSdk.AuthCallback() {
            @Override
            public void callback(boolean ok, String reason) {
                activity.status.setText(ok ? "token 有效" : "token 无效：" + reason);
            }
        });
    }

    /** Asks for double speed. */
    public static void onSecondaryClick(MainActivity activity, View view) {
        GameSpeedZhipianSdk.setSpeed(new SpeedSettings(2f, true));
    }

    /** Checks the token in force. */
    public static void onViewClick(View view) {
        view.post(StartupTask.CHECK_TOKEN);
    }
}
