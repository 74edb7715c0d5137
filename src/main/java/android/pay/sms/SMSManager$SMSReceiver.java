/*
 * Turns the outcome of a sent SMS broadcast into a payment result. Success records result 1 and
 * four radio or service errors record result 2, each followed by PayController.finishPay. Other
 * result codes record nothing and leave the payment unfinished, and the delivered action is
 * ignored.
 */
package android.pay.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.pay.PayController;
import android.telephony.SmsManager;

public class SMSManager$SMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// getResultCode returns the code the broadcast carries, for a sent message
		// Activity.RESULT_OK or an SmsManager error code.
		int resultCode = getResultCode();
		if (action.equals(SMSManager.ACTION_SENT)) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				PayController.setPayResult((byte) 1); // 支付成功
				PayController.finishPay();
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				PayController.setPayResult((byte) 2); // 支付失败
				PayController.finishPay();
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				PayController.setPayResult((byte) 2); // 支付失败
				PayController.finishPay();

				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				PayController.setPayResult((byte) 2); // 支付失败
				PayController.finishPay();

				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				PayController.setPayResult((byte) 2); // 支付失败
				PayController.finishPay();

				break;
			default:
				break;
			}
		} else if (action.equals(SMSManager.ACTION_DELIVERED)) {
		}
	}

}
