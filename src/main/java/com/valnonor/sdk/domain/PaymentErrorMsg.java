package com.valnonor.sdk.domain;

/**
 * What the game's payment listener gets when a payment fails.
 */
public class PaymentErrorMsg {
	public int code;
	public String msg;
	/**
	 * The amount of the failed payment; 0.0 unless set.
	 */
	public double money;
}
