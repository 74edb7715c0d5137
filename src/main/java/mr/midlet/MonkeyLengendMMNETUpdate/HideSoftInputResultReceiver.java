/*
 * Logs the result code and data of a hide-soft-input request; the null Handler means results are
 * delivered directly rather than posted to a looper.
 */
package mr.midlet.MonkeyLengendMMNETUpdate;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class HideSoftInputResultReceiver extends ResultReceiver {
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		System.out.println("Result for hiding softinput (before showing) is '" + resultCode
				+ "' with resultData '" + resultData + "'");
	}

	protected HideSoftInputResultReceiver() {
		super((Handler) null);
	}
}
