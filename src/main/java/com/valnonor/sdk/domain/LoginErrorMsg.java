/*
 * A login failure passed to OnLoginListener.loginError: a numeric code and its message.
 */
package com.valnonor.sdk.domain;

public class LoginErrorMsg {
    public int code;
    public String msg;

    public LoginErrorMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
