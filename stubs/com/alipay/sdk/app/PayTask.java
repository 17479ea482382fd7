// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), which no registry serves.
// It is a billing stand-in: no payment is made, and pay() answers "unpaid" (6001) whatever was
// signed, unless a test's own call to PayTask.setPaid(true) makes it answer "paid" (9000); such a
// test puts it back with setPaid(false).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paid = false;

	/** For tests only: make pay() answer paid (true) or unpaid (false, the default). */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	/**
	 * The activity goes unused here; the real PayTask shows its pay screen over it.
	 */
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		if (paid)
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
