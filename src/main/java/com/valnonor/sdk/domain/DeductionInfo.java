/*
 * Every voucher field is a String with no setter, including coupon_money and condition. Any amount
 * must be parsed before it is used in arithmetic, and a null field will fail that parse.
 */
package com.valnonor.sdk.domain;

/**
 * A deduction voucher the user holds.
 */
public class DeductionInfo {
	private String id;
	private String gamename;
	private String coupon_money;
	private String condition;
	private String av_time;
	private String av;
	private String money_title;

	public String getId() {
		return id;
	}

	public String getGamename() {
		return gamename;
	}

	public String getCoupon_money() {
		return coupon_money;
	}

	public String getCondition() {
		return condition;
	}

	public String getAv_time() {
		return av_time;
	}

	public String getAv() {
		return av;
	}

	public String getMoney_title() {
		return money_title;
	}
}
