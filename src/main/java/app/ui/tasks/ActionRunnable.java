/*
 * One Runnable type that dispatches on a kind code chosen by the constructor overload: each
 * overload stores its argument as target, and run casts target back and performs that kind's
 * action. Actions include applying speed settings, counting failed token checks, starting token
 * init, invoking callbacks, small UI updates, delivering a permission result, replaying recorded
 * clicks and swipes, and pushing the speed to a Cocos2d-x engine. Kind 7 loops while playback is
 * on and kind 11 never returns normally, so both block the thread running them.
 */
package app.ui.tasks;

import _sg.buffer.BufferInfo;
import _sg.buffer.BufferWriter;
import _sg.capture.CaptureState;
import _sg.config.SpeedSettings;
import _sg.config.TokenStore;
import app.gamehelper.dialog.SimulateClickPublishDialog;
import _sg.permission.PermissionChecker;
import _sg.permission.PermissionFragment;
import _sg.secure.UidManager;
import _sg.simulate.ActivityStack;
import _sg.simulate.ClickPlayer;
import _sg.simulate.ConfigMethodInvoker;
import _sg.simulate.SwipeSpotRegistry;
import _sg.speed.CocosSpeedRunnable;
import _sg.speed.SpeedManager;
import _sg.speed.SpeedTicker;
import _sg.widget.PermissionCallback;
import _sg.widget.SpotItem;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.util.Log;
import android.widget.ListView;

import com.ssy185.sdk.api.GameSpeedZhipianSdk;
import com.ssy185.sdk.api.GameSpeederSdk;
import com.ssy185.sdk.api.TokenCheckTask;
import com.ssy185.sdk.feature.model.GmSpaceLinkerConfig;
import com.ssy185.sdk.feature.model.RecordBean;
import com.ssy185.sdk.feature.view.GmTouchSpotView;
import com.ssy185.sdk.feature.view.GmTouchSwipeSpotView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ActionRunnable implements Runnable {
    /**
     * Codes 0 to 12 match the constructor overloads; 12 is handled by the default branch.
     */
    public final int kind;
    public final Object target;

    public ActionRunnable(Context target) {
        this.kind = 1;
        this.target = target;
    }

    public ActionRunnable(UidManager.Callback target) {
        this.kind = 2;
        this.target = target;
    }

    public ActionRunnable(SpeedSettings target) {
        this.kind = 0;
        this.target = target;
    }

    public ActionRunnable(Function0 target) {
        this.kind = 3;
        this.target = target;
    }

    public ActionRunnable(ListView target) {
        this.kind = 4;
        this.target = target;
    }

    public ActionRunnable(SimulateClickPublishDialog target) {
        this.kind = 5;
        this.target = target;
    }

    public ActionRunnable(PermissionFragment target) {
        this.kind = 6;
        this.target = target;
    }

    public ActionRunnable(GmSpaceLinkerConfig target) {
        this.kind = 7;
        this.target = target;
    }

    public ActionRunnable(RecordBean target) {
        this.kind = 8;
        this.target = target;
    }

    public ActionRunnable(ConfigMethodInvoker target) {
        this.kind = 9;
        this.target = target;
    }

    public ActionRunnable(GmTouchSpotView target) {
        this.kind = 10;
        this.target = target;
    }

    public ActionRunnable(SpeedManager target) {
        this.kind = 11;
        this.target = target;
    }

    public ActionRunnable(SpeedTicker.Task target) {
        this.kind = 12;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: GameSpeedZhipianSdk.applySpeedSettings((SpeedSettings) target); return;
            case 1: {

                Context context = (Context) target;
                int runCount = TokenCheckTask.runCount;
                // Each run counts one failed check. Counts 1 and 2 do nothing; on 3 the token is
                // cleared when a context was given, speed is disabled, the failure callback is
                // told and the count goes back to 0.
                GameSpeederSdk.failedCheckCount++;
                if (GameSpeederSdk.failedCheckCount >= 3) {
                    if (context != null)
                        TokenStore.token = "";
                    GameSpeederSdk.disableSpeed();
                    GameSpeederSdk.TokenCheckFailedCallback callback = GameSpeederSdk.tokenCheckFailedCallback;
                    if (callback != null) {
                        callback.onFailed("检查token失败超过3次");
                    }
                    GameSpeederSdk.failedCheckCount = 0;
                }

            } return;
            case 2: {

                UidManager.Callback callback = (UidManager.Callback) target;
                UidManager instance = UidManager.INSTANCE;
                // Fails fast when the callback is null, before token initialisation starts.
                Intrinsics.checkNotNull(callback);
                GameSpeedZhipianSdk.startTokenInit();

            } return;
            case 3: {

                Function0 callback = (Function0) target;
                Intrinsics.checkNotNullParameter(callback, "$saveCallback");
                callback.invoke();

            } return;
            case 4: {

                ListView listView = (ListView) target;
                Intrinsics.checkNotNullParameter(listView, "$listView");
                // Scrolls the list back to its first item.
                listView.setSelection(0);

            } return;
            case 5: {
                SimulateClickPublishDialog dialog = (SimulateClickPublishDialog) target;
                Intrinsics.checkNotNullParameter(dialog, "this$0");
                File file = dialog.coverFile;
                // The cover reference is cleared whether or not the delete succeeded; the result
                // is only logged.
                if (file != null && file.exists()) {
                    boolean delete = dialog.coverFile.delete();
                    Log.d("devtag", ">>>>>>>>>>>>> cover删除结果 " + delete);
                }
                dialog.coverFile = null;
                return;
            }
            case 6: {
                PermissionFragment fragment = (PermissionFragment) target;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Activity activity = fragment.getActivity();
                // Nothing happens once the fragment is detached. Otherwise the permission is
                // checked once, the static callback is told and then cleared so it fires at most
                // once, and the fragment removes itself; commitAllowingStateLoss lets that removal
                // go through even after state was saved.
                if (activity != null) {
                    boolean granted = PermissionChecker.check(activity);
                    PermissionCallback callback = PermissionFragment.callback;
                    if (callback != null) {
                        callback.onResult(granted);
                    }

                    PermissionFragment.callback = null;
                    FragmentManager fragmentManager = fragment.getFragmentManager();
                    fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();

                }
            } return;
            case 7: {
                GmSpaceLinkerConfig config = (GmSpaceLinkerConfig) target;
                Intrinsics.checkNotNullParameter(config, "$config");
                // Replays the recorded actions until playback stops or the thread is interrupted.
                while (config.getPlayStatus()) {
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    try {
                        // An empty list waits between passes instead of spinning.
                        if (!config.getRecordBeanList().iterator().hasNext()) {
                            Thread.sleep(300L);
                        }
                        for (RecordBean bean : config.getRecordBeanList()) {
                            ClickPlayer player = ClickPlayer.INSTANCE;
                            Thread.sleep(player.nextDelay(300L));
                            // A swipe is replayed as a swipe, every other type as a click.
                            if (bean.getType() == RecordBean.TYPE_SWIPE) {
                                player.replaySwipe(config, bean);
                            } else {
                                player.replayClick(config, bean);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } return;
            case 8: {
                RecordBean recordBean = (RecordBean) target;
                Intrinsics.checkNotNullParameter(recordBean, "$recordBean");
                SwipeSpotRegistry spots = SwipeSpotRegistry.INSTANCE;
                // The tag must be non-null; the swipe spot view registered under it, if any, is
                // played.
                String tag = recordBean.getTag();
                Intrinsics.checkNotNullExpressionValue(tag, "getTag(...)");
                GmTouchSwipeSpotView view = spots.findByTag(tag);
                if (view != null) {
                    view.play();
                }

            } return;
            case 9: {

                ConfigMethodInvoker owner = (ConfigMethodInvoker) target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                try {
                    // Runs only when a config is set, against the activity on top of
                    // ActivityStack; failures are logged, not thrown.
                    if (owner.config != null) {
                        owner.invokeMethodByConfig(ActivityStack.INSTANCE.top());
                    }
                } catch (Exception e) {
                    Log.d("devtrace", ">>>>>>>>>>>>执行 invokeMethodByConfigOnResume Exception 异常 " + e.getMessage());
                }
            } return;
            case 10: {

                GmTouchSpotView view = (GmTouchSpotView) target;
                Intrinsics.checkNotNullParameter(view, "this$0");
                // Only in mode 0 does each spot receive the view's measured width.
                if (view.mode == 0) {
                    for (SpotItem item : view.spots) {
                        item.onWidthMeasured(view.getMeasuredWidth());
                    }
                }
            } return;
            case 11: {
                SpeedManager owner = (SpeedManager) target;
                // Pushes the current speed to the Cocos2d-x GL thread at a fixed rate, forever.
                do {
                    float speed = owner.config.rateAsFloat();
                    try {
                        Class<?> cocosHelperClass = Class.forName("org.cocos2dx.lib.Cocos2dxHelper");
                        // If the static listener field cannot be read, listener stays null and the
                        // static runOnGLThread on Cocos2dxHelper is looked up and invoked with a
                        // null receiver.
                        Object listener = null;
                        try {
                            Field field = cocosHelperClass.getDeclaredField("sCocos2dxHelperListener");
                            field.setAccessible(true);
                            listener = field.get(null);
                        } catch (Exception ignored) {

                        }

                        Method runOnGLThread;

                        if (listener == null) {
                            runOnGLThread = cocosHelperClass.getMethod("runOnGLThread", Runnable.class);
                        } else {
                            runOnGLThread = listener.getClass().getMethod("runOnGLThread", Runnable.class);
                        }
                        // Each pass posts a new CocosSpeedRunnable with the speed read at the top
                        // of the loop, so a rate change takes effect on the next pass.
                        runOnGLThread.invoke(listener, new CocosSpeedRunnable(speed));

                    } catch (Exception e) {
                        Log.d("devtrace", Log.getStackTraceString(e));
                    }
                    try {
                        // The pause is 2000 / syncRate ms, e.g. syncRate 4 gives 500 ms; any
                        // fraction is dropped, and an interrupt is swallowed so the loop goes on.
                        Thread.sleep((long) (1000L * 2 / SpeedManager.syncRate));
                        continue;
                    }
                    catch (InterruptedException ignored) {

                    }
                } while (true);
            }
            default: {

                SpeedTicker.Task task = (SpeedTicker.Task) target;
                // The owning ticker's timer is cancelled first, so no further tasks run on it.
                task.outer.timer.cancel();
                if (task.outer.enabled) {
                    BufferWriter writer = BufferWriter.getInstance();
                    // The count passed to the writer is the buffer size divided by 4, e.g. 64
                    // gives 16; CaptureState.active is set under the class lock before writing.
                    int length = BufferInfo.of(task.outer.target).size() / 4;
                    synchronized (CaptureState.class) {
                        CaptureState.active = true;
                    }
                    writer.write(task.outer.target, 0, length);
                }

            }

        }
    }
}
