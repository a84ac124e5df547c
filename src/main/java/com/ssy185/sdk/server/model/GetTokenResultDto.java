package com.ssy185.sdk.server.model;

/** The token server's answer to a token request for a uid: code 0 with the encoded token. */
public class GetTokenResultDto {
    /** -1 until the answer gives a code: an answer without one counts as refused. */
    private int code = -1;
    private String msg;
    /**
     * Null when the answer carries no data.
     */
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /** The token and which of the helper's functions (speed, record, click) the licence opens (1). */
    public static class Data {
        private String token;
        private int speed;
        private int record;
        private int click;

        public String getToken() {
            return token;
        }

        /**
         * Any value other than 1, including a missing 0, counts as closed; one open function is
         * enough.
         */
        public boolean anyOpen() {
            return speed == 1 || record == 1 || click == 1;
        }
    }
}
