/*
 * Shared Runnable constants, each fixed to one action id: checking the stored token, a fallback
 * UID initialisation, four toasts about cover upload and publishing, and two entries that push the
 * current speed config to HookController. Each run performs its one action and returns.
 */
package app.ui.tasks;

import _sg.config.TokenStore;
import _sg.hook.HookController;
import _sg.hook.PrimaryHookHolder;
import _sg.hook.SecondaryHookHolder;
import _sg.hook.SpeedHook;
import _sg.secure.UidManager;
import _sg.speed.SpeedManager;
import _sg.ui.ViewUtils;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ssy185.sdk.api.GameSpeedZhipianSdk;
import com.ssy185.sdk.api.GameSpeederSdk;

public final class StartupTask implements Runnable {

    public static final StartupTask CHECK_TOKEN = new StartupTask(0);
    public static final StartupTask FALLBACK_INIT = new StartupTask(1);
    public static final StartupTask COVER_FAILED = new StartupTask(2);
    public static final StartupTask PUBLISH_FAILED = new StartupTask(3);
    public static final StartupTask PUBLISH_OK = new StartupTask(4);
    public static final StartupTask PUBLISH_FAILED_DIALOG = new StartupTask(5);
    public static final StartupTask APPLY_SPEED_PRIMARY = new StartupTask(6);
    public static final StartupTask APPLY_SPEED_SECONDARY = new StartupTask(7);

    public final int actionId;

    public StartupTask(int id) {
        this.actionId = id;
    }

    @Override
    public void run() {
        switch (actionId) {
            case 0: {

                int i2 = GameSpeedZhipianSdk.InitHolder.state;
                String tokenValue = TokenStore.token;
                // A null or empty token disables speed at once; otherwise the check result goes to
                // TokenResultHandler.alternateInstance.
                if (TextUtils.isEmpty(tokenValue)) {
                    GameSpeederSdk.disableSpeed();
                } else {
                    GameSpeederSdk.businessCheckToken(GameSpeedZhipianSdk.application, tokenValue, TokenResultHandler.alternateInstance);
                }

            } return;
            case 1: {

                Log.d("devtag", ">>>>>>>>>>>>>>>>>>>>>>>> 兜底初始化执行 " + UidManager.uid);
                UidManager.INSTANCE.initialize();

            } return;
            // The text says the cover upload failed and to retry later; cases 3 and 5 say
            // publishing failed, case 4 that it succeeded.
            case 2: ViewUtils.showToast("封面上传失败，请稍后重试~", Toast.LENGTH_SHORT, 1); return;
            case 3: ViewUtils.showToast("发布失败~", Toast.LENGTH_SHORT, 1); return;
            case 4: ViewUtils.showToast("发布成功~", Toast.LENGTH_SHORT, 1); return;
            case 5: ViewUtils.showToast("发布失败~", Toast.LENGTH_SHORT, 1); return;
            case 6: {
                SpeedHook dispatcher = PrimaryHookHolder.HOOK;
                SpeedManager.SpeedConfig config = SpeedManager.getInstance().config;
                // The hook is left alone only when the rate is exactly 1.0 and speed is enabled.
                // Example: rate 2.0, or enabled false, sets both rate and enabled.
                if (config.rate != 1.0d || !config.enabled) {
                    HookController.getInstance().setRate(config.rateAsFloat());
                    HookController.getInstance().setEnabled(config.enabled);
                }
                return;
            }
            default: {

                // Reached for id 7 and for any other id.
                SpeedHook dispatcher = SecondaryHookHolder.HOOK;
                SpeedManager.SpeedConfig config = SpeedManager.getInstance().config;
                // Same rule as APPLY_SPEED_PRIMARY, through the same HookController.
                if (config.rate != 1.0d || !config.enabled) {
                    HookController.getInstance().setRate(config.rateAsFloat());
                    HookController.getInstance().setEnabled(config.enabled);
                }
            }
        }
    }
}
