package com.valnonor.sdk.domain;

/**
 * One payment channel offered on the charge page.
 */
public class ChannelMessage {
	/**
	 * The id names the channel; channelDes is the text shown for it.
	 */
	public int channelId;
	public String channelDes;
}
