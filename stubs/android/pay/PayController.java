package android.pay;

/**
 * Stand-in for the maker's pay-result holder of the carrier SMS billing (not available here).
 * setPayResult/finishPay are fed by SMSManager$SMSReceiver; the billing object reads the result.
 * Without a carrier every request is answered as failed (2); only a test may ask for paid.
 */
public final class PayController {

	/** 0 nothing to report, 1 paid, 2 failed. */
	static byte payResult;
	/** True from a request until its result is in. */
	static boolean paying;
	private static boolean nextPaid;

	public static void setPayResult(byte result) {
		payResult = result;
	}

	public static void finishPay() {
		paying = false;
	}

	/** Starts a request and answers it at once, as no payment SMS can be sent. */
	static void request() {
		paying = true;
		setPayResult(nextPaid ? (byte) 1 : (byte) 2);
		nextPaid = false;
		finishPay();
	}

	/** For tests only (nothing in the app calls it): the next request ends as paid. */
	public static void payNextRequest() {
		nextPaid = true;
	}
}
