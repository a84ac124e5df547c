package com.valnonor.sdk.domain;

/**
 * Receives the voucher chosen in DeductionFragment.
 */
public interface SetOnSelectDeduction {
	/**
	 * Called with the chosen voucher; despite its name, it returns nothing.
	 */
	void getDeduction(DeductionInfo data);
}
