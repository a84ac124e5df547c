package com.valnonor.sdk.domain;

/**
 * The game's payment listener (ChargeActivity.paymentListener).
 */
public interface OnPaymentListener {
	/**
	 * Only the listener of the latest pay call is held, so an earlier one hears nothing.
	 */
	void paymentSuccess(PaymentCallbackInfo info);

	void paymentError(PaymentErrorMsg msg);
}
