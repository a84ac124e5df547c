package com.valnonor.sdk.domain;

/**
 * What the game learns of a finished login: the account and the chosen sub-account.
 */
public class LogincallBack {
    /**
     * Public fields with no constructor; any field left unset stays null.
     */
    public String username;
    public String trumpetusername;
    public String trnickname;
}
