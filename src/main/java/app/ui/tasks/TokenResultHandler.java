/*
 * Callback for token checks; both shared instances act the same way. Code 602 starts a fresh token
 * initialisation; a failed call, a null result or any code other than 0 disables speed, and
 * success with code 0 does nothing further.
 */
package app.ui.tasks;

import _sg.secure.UidManager;

import com.ssy185.sdk.api.GameSpeedZhipianSdk;
import com.ssy185.sdk.api.GameSpeederSdk;
import com.ssy185.sdk.server.model.CheckTokenResultDto;

public final class TokenResultHandler implements UidManager.Callback, GameSpeederSdk.BusinessCheckTokenCallback {

    public static final TokenResultHandler initialInstance = new TokenResultHandler(0);
    public static final TokenResultHandler alternateInstance = new TokenResultHandler(1);

    public TokenResultHandler(int i) {
    }

    @Override
    public void onResult(CheckTokenResultDto dto, boolean b2, int i2, String s2) {
        int i4 = GameSpeedZhipianSdk.InitHolder.state;
        if (dto != null && dto.getCode() == 602) {
            GameSpeedZhipianSdk.businessInitToken();
        } else {
            if (!b2 || dto == null || dto.getCode() != 0) {
                GameSpeederSdk.disableSpeed();
            }
        }
    }
}
