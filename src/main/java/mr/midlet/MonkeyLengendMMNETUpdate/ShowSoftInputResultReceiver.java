/*
 * Logs the result code and data of a show-soft-input request; it is built with a null Handler, so
 * no looper is involved.
 */
package mr.midlet.MonkeyLengendMMNETUpdate;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class ShowSoftInputResultReceiver extends ResultReceiver {
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		System.out.println("Result for showing softinput is '" + resultCode
				+ "' with resultData '" + resultData + "'");
	}

	protected ShowSoftInputResultReceiver() {
		super((Handler) null);
	}
}
