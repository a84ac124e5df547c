/*
 * A game callback set through ValnonorSDKManager.setLogoutListener and handed to the float ball.
 */
package com.valnonor.sdk.domain;

public interface OnLogoutListener {
    void logoutSuccess(LogoutcallBack callBack);
}
