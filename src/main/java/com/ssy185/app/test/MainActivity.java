/*
 * Builds a test screen in code: a token field, action buttons and a status line that shows every
 * outcome. onCreate registers the SDK's token-failure callback to write into status, then starts
 * the SDK. The first two buttons use MainActivityClickListener with indexes 0 and 1. The tools
 * button opens a list whose positions tool maps to recording, screenshot, click replay, overlay
 * permission, resume-method editing and publishing. All of these tools share the one config.
 */
package com.ssy185.app.test;

import _sg.config.SpeedSettings;
import _sg.demo.ActivityRestartListener;
import _sg.demo.MainActivityClickListener;
import _sg.secure.DeviceIdHelper;

import _sg.capture.ScreenCapture;
import _sg.dialog.ListDialog;
import _sg.editor.EditorPanel;
import _sg.permission.PermissionFragment;
import _sg.record.RecorderEventListener;
import _sg.simulate.ClickPlayer;
import _sg.simulate.ConfigMethodInvoker;
import _sg.widget.PermissionCallback;
import _sg.widget.SelectionListener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.gamehelper.dialog.SimulateClickPublishDialog;
import app.ui.tasks.StartupTask;

import com.ssy185.sdk.api.GameSpeedZhipianSdk;
import com.ssy185.sdk.api.GameSpeederSdk;
import com.ssy185.sdk.feature.model.GmSpaceLinkerConfig;
import com.ssy185.sdk.feature.record.ScreenRecordService;

import java.io.File;
import java.util.Arrays;

import kotlin.jvm.functions.Function0;

/** The helper SDK's test screen: starts the SDK and opens its entries from its buttons. */
public class MainActivity extends Activity {
    /**
     * Public so the static click handlers can read the token and write results.
     */
    public EditText tokenInput;
    public TextView status;
    /** The click script the helper's tools replay and publish. */
    public final GmSpaceLinkerConfig config = new GmSpaceLinkerConfig();
    /**
     * Created on the first save in the resume-method editor and reused after that.
     */
    private ConfigMethodInvoker invoker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // These values are pixels, not dp.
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
        root.addView(button("检查已存 token", ActivityRestartListener.FORWARD_CLICK));
        root.addView(button("回到前台", ActivityRestartListener.REORDER_TO_FRONT));
        root.addView(button("助手工具", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolsClick(MainActivity.this);
            }
        }));
        status = new TextView(this);
        status.setTextColor(Color.DKGRAY);
        root.addView(status);
        setContentView(root);
        // The callback is set before init starts the SDK, so a failure reported after start-up
        // finds it in place.
        final TextView failed = status;
        GameSpeederSdk.tokenCheckFailedCallback = new GameSpeederSdk.TokenCheckFailedCallback() {
            @Override
            public void onFailed(String msg) {
                failed.setText(msg);
            }
        };
        // Stores the application context, tracks this activity, starts the speed manager, then
        // starts uid and token init.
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
        // Every permission result is passed on, whatever its request code.
        DeviceIdHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    /** Checks the token typed in; the answer shows below the buttons. */
    public static void onPrimaryClick(final MainActivity activity, View view) {
        // The token is read when the button is clicked; the callback arrives on the main thread,
        // so it can write to status directly.
        GameSpeederSdk.auth(activity, activity.tokenInput.getText().toString(), new GameSpeederSdk.AuthCallback() {
            @Override
            public void callback(boolean ok, String reason) {
                activity.status.setText(ok ? "token 有效" : "token 无效：" + reason);
            }
        });
    }

    /** Asks for double speed. */
    public static void onSecondaryClick(MainActivity activity, View view) {
        // Asks for rate 2 with speed on; with no token stored, applySpeedSettings turns speed off
        // instead.
        GameSpeedZhipianSdk.setSpeed(new SpeedSettings(2f, true));
    }

    /** The helper's recording, screenshot, click-replay and publish tools, picked from a list. */
    public static void onToolsClick(final MainActivity activity) {
        // The entries' order is the contract with tool's switch: positions 0 to 9 map to its
        // cases, so adding or reordering entries means changing the switch too.
        new ListDialog(activity, "助手工具", Arrays.asList("录屏（最长 60 秒）", "暂停录屏", "继续录屏", "停止录屏",
                "截图", "回放点击", "停止回放", "悬浮窗权限", "恢复时调用的方法", "发布点击脚本"), new SelectionListener() {
            @Override
            public void onSelected(int position) {
                activity.tool(position);
            }
        }).show();
    }

    /**
     * Position 9, and any position without a case, falls to default and opens the publish dialog.
     */
    private void tool(int position) {
        switch (position) {
            // 60000 ms is the 60-second limit named by the first entry; each recorder event
            // updates status.
            case 0: ScreenRecordService.start(this, new RecorderEventListener() {
                public void onError(int type, String message) { status.setText("录屏出错 " + type + "：" + message); }
                public void onResume() { status.setText("录屏继续"); }
                public void onPause() { status.setText("录屏暂停"); }
                public void onComplete() { status.setText("录屏完成"); }
                public void onStart() { status.setText("录屏中"); }
            }, 60000L); break;
            case 1: ScreenRecordService.send(this, ScreenRecordService.ACTION_PAUSE); break;
            case 2: ScreenRecordService.send(this, ScreenRecordService.ACTION_RESUME); break;
            // Stopping the service runs its onDestroy, which finishes the file and reports
            // completion.
            case 3: stopService(new Intent(this, ScreenRecordService.class)); break;
            case 4: ScreenCapture.capture(this, new ScreenCapture.Callback() {
                public void onCaptured(boolean success, File file) { status.setText(success ? "截图：" + file : "截图失败"); }
            }); break;
            case 5: ClickPlayer.INSTANCE.play(this, config); break;
            case 6: ClickPlayer.INSTANCE.stop(config); break;
            case 7: PermissionFragment.Companion.request(this, new PermissionCallback() {
                public void onResult(boolean granted) { status.setText(granted ? "已允许悬浮窗" : "未允许悬浮窗"); }
            }); break;
            // The editor opens on the method name already stored.
            case 8: final EditorPanel panel = new EditorPanel(this, "恢复时调用的方法", config.methodName);
                panel.saveCallback = new Function0() {
                    // On save, the text goes into the shared config and the single invoker is
                    // returned, created the first time.
                    public Object invoke() {
                        config.methodName = panel.getText();
                        if (invoker == null) {
                            invoker = new ConfigMethodInvoker(MainActivity.this, config);
                        }
                        return invoker;
                    }
                };
                panel.show(); break;
            default: new SimulateClickPublishDialog(this, config).show();
        }
    }

    /** Checks the token in force. */
    public static void onViewClick(View view) {
        // The token-check runnable is queued on the view, so it runs on the main thread after the
        // click returns.
        view.post(StartupTask.CHECK_TOKEN);
    }
}
