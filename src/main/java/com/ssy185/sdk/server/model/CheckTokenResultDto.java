package com.ssy185.sdk.server.model;

/** The token server's answer to a token check: code 0 valid, 602 re-init the token, else refused. */
public class CheckTokenResultDto {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
