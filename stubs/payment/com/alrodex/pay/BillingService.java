/*
 * Stand-in for a payment provider's billing service, not the real thing: it takes no money and
 * reaches no provider. Like a real one it is called off the main thread and answers with a pay
 * code of ResponseStatus; here that is always PAY_CANCEL (the member left the payment), so no
 * order is ever paid by the app. Nothing here switches it; only test code may, from the tests.
 */
package com.alrodex.pay;

import com.alrodex.models.ResponseStatus;

public final class BillingService {

	private static volatile String answer = ResponseStatus.PAY_CANCEL;

	/** Pays total_price for the order's payment_id; returns ResponseStatus.PAY_SUCCESS or PAY_CANCEL. */
	public String pay(String payment_id, String total_price) {
		return answer;
	}
}
