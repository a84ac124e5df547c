package com.valnonor.sdk.domain;

/**
 * Device data kept in ValnonorSDKAppService.dm and filled by Util.getDeviceData.
 */
public class DeviceMsg {
    public String deviceinfo;
    public String devicename;
    public String userua;
    public String dpi;
    public String imeil;
    public String ProvidersName;
    public int userip;
    public String net_type;
}
