package android.pay.sms;

/**
 * Stand-in for the SMS sender of the carrier billing (not available here): only the broadcast
 * actions that SMSManager$SMSReceiver tells apart. It sends no SMS.
 */
public final class SMSManager {

	public static final String ACTION_SENT = "android.pay.sms.SMS_SENT";
	public static final String ACTION_DELIVERED = "android.pay.sms.SMS_DELIVERED";
}
