package android.pay.a;

import android.pay.PayController;

/**
 * Stand-in for the init hook of the carrier SMS billing (not available here), called once before
 * the billing object is made. With no carrier to set up, it only starts with no result pending.
 */
public final class b {

	public static void a() {
		PayController.setPayResult((byte) 0);
		PayController.finishPay();
	}
}
