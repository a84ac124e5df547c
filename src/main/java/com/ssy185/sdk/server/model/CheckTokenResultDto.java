package com.ssy185.sdk.server.model;

/** The token server's answer to a token check: code 0 valid, 602 re-init the token, else refused. */
public class CheckTokenResultDto {
    /** -1 until the answer gives a code: an answer without one counts as refused. */
    private int code = -1;
    /**
     * The server's text for the answer; the code, not this, decides the outcome.
     */
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
