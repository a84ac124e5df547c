package com.valnonor.sdk.domain;

/**
 * What the game's payment listener gets on success.
 */
public class PaymentCallbackInfo {
	/**
	 * The paid amount, as a double.
	 */
	public double money;
	public String msg;
}
