/*
 * Stand-in for the payment service (Alipay / WeChat Pay / UnionPay SDKs, which can't be had here).
 * It takes no money and answers UNPAID; only a test's own call to setResult may make it answer PAID.
 */
package com.raltebex.stub.pay;

public final class PayService {

	public static final int UNPAID = 0;
	public static final int PAID = 1;

	private static int result = UNPAID;

	private PayService() {
	}

	/** For tests only: the answer the next payments get. */
	public static void setResult(int answer) {
		result = answer;
	}

	/** Pays order orderId through channel (1 Alipay, 2 WeChat, 3 UnionPay); answers PAID or UNPAID. */
	public static int pay(String orderId, int channel) {
		return result;
	}
}
