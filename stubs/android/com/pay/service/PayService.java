// Stand-in for the billing (payment) service that the recharge hands its order to: it never takes money, so every order stays unpaid; only a test's own call to setPaid marks one paid.
package com.pay.service;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PayService {

	public static final String UNPAID = "WAIT_BUYER_PAY", PAID = "TRADE_SUCCESS";
	private static final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());

	/** Hands an order (trade number, amount in yuan) to the service; answers its payment state. */
	public static String pay(String tradeNo, String fee) {
		return isPaid(tradeNo) ? PAID : UNPAID;
	}

	public static boolean isPaid(String tradeNo) {
		return paid.contains(tradeNo);
	}

	/** For tests only: marks an order paid, as the payer's bank would. */
	public static void setPaid(String tradeNo) {
		paid.add(tradeNo);
	}
}
