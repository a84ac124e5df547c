/*
 * One class implementing four callback interfaces, where each method casts the single held object
 * to the type its constructor took. Calling a method with a holder of another type throws
 * ClassCastException, so an instance fits only the callback matching its constructor: Activity for
 * onChecked, GetTokenResultDto for onResult, ScreenCapture.Callback for onFileResult and
 * GalleryDialog for onSelected.
 */
package app.ui.tasks;

import _sg.capture.ScreenCapture;
import app.gamehelper.dialog.GalleryDialog;
import _sg.picker.FilePicker;
import _sg.secure.DeviceIdHelper;
import app.secure.JsonUtils;
import _sg.secure.UidManager;
import _sg.strings.StringBuilderFactory;
import _sg.widget.SelectionListener;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ssy185.sdk.api.GameSpeedZhipianSdk;
import com.ssy185.sdk.api.GameSpeederSdk;
import com.ssy185.sdk.server.model.CheckTokenResultDto;
import com.ssy185.sdk.server.model.GetTokenResultDto;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class MultiCallbackHolder implements GameSpeederSdk.BusinessCheckTokenCallback, FilePicker.Callback,
        SelectionListener, DeviceIdHelper.Listener {

    public final Object holder;

    public MultiCallbackHolder(Activity activity) {
        this.holder = activity;
    }

    public MultiCallbackHolder(GetTokenResultDto tokenResult) {
        this.holder = tokenResult;
    }

    public MultiCallbackHolder(ScreenCapture.Callback callback) {
        this.holder = callback;
    }

    public MultiCallbackHolder(GalleryDialog dialog) {
        this.holder = dialog;
    }

    @Override
    public void onSelected(int position) {
        ((GalleryDialog) holder).select(position);
    }

    public void onFileResult(File file, boolean picked) {
        ((ScreenCapture.Callback) holder).onCaptured(file != null, file);
    }

    @Override
    public void onChecked(Boolean success) {
        Activity activity = (Activity) holder;
        Intrinsics.checkNotNullParameter(activity, "$activity");
        // Pending callbacks and messages on the UID handler are dropped first, whatever the
        // result.
        UidManager.handler.removeCallbacksAndMessages(null);
        if (success) {
            try {
                UidManager manager = UidManager.INSTANCE;
                // Resolution order is a stored UID, then a fallback UID, then a newly generated
                // one; an empty string counts as absent, and a fallback or generated UID is saved.
                String storedUid = manager.loadStoredUid();
                if (storedUid.length() > 0) {
                    UidManager.uid = storedUid;
                } else {
                    String uid = manager.loadFallbackUid();
                    UidManager.uid = uid;
                    if (uid.length() == 0) {
                        uid = manager.generateUid("1");
                    }
                    manager.saveUid(uid);
                    UidManager.uid = uid;
                }
                // A non-empty UID is also written, encoded, to the sg_config preferences under
                // uid; apply writes it asynchronously.
                if (UidManager.uid.length() > 0) {
                    SharedPreferences sharedPrefs = activity.getSharedPreferences("sg_config", Context.MODE_PRIVATE);
                    String encodedUid = JsonUtils.encode(UidManager.uid);
                    sharedPrefs.edit().putString("uid", encodedUid).apply();
                }
            } catch (Exception e) {
                ErrorLogUtil.logException(e, StringBuilderFactory.create(">>>>>>>>>>>>>>>>>>>>>>>> initUid exception "), "devtag");
            }
        }
        // Initialisation runs whether the check succeeded, failed or threw.
        UidManager.INSTANCE.initialize();
    }

    @Override
    public void onResult(CheckTokenResultDto tokenResultDto, boolean z, int i2, String str) {
        GetTokenResultDto tokenResult = (GetTokenResultDto) holder;
        // Proceeds only on a successful call with code 0 and at least one function open in the
        // held token result; the stored token is decoded before being passed on.
        if (z && tokenResultDto != null && tokenResultDto.getCode() == 0
                && GameSpeedZhipianSdk.leastOneFunctionOpen(tokenResult)) {
            GameSpeedZhipianSdk.handleInitGetTokenSuccess(GameSpeedZhipianSdk.application, JsonUtils.decode(tokenResult.getData().getToken()), tokenResult);
        }

    }
}
