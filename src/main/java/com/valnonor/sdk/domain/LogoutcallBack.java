/*
 * What OnLogoutListener.logoutSuccess receives: the account name that logged out.
 */
package com.valnonor.sdk.domain;

public class LogoutcallBack {
    public String username;
}
