/*
 * A game callback. ValnonorSDKManager.login wraps it to show the float ball before it forwards a
 * success.
 */
package com.valnonor.sdk.domain;

public interface OnLoginListener {
    void loginSuccess(LogincallBack callBack);

    void loginError(LoginErrorMsg errorMsg);
}
