package com.quicksdk;

/**
 * Stand-in for the channel SDK's Extend (the channel SDK is not served). The channel type is a
 * setting: the system property "quicksdk.channelType", 0 when unset.
 */
public class Extend {
    private static final Extend INSTANCE = new Extend();

    public static Extend getInstance() {
        return INSTANCE;
    }

    public int getChannelType() {
        return Integer.getInteger("quicksdk.channelType", 0);
    }
}
