/*
 * Creates and shows a LoadingDialog only when none exists, so repeated showProgress calls keep a
 * single dialog until dismissProgress clears the field.
 */
package mr.midlet.MonkeyLengendMMNETUpdate;

import com.game.ui.LoadingDialog;

final class ShowProgressTask implements Runnable {
	final MonkeyLengend_Activity_MM_NewSDK_NET_YouShu activity;

	ShowProgressTask(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu loadingPageMM) {
		activity = loadingPageMM;
	}

	@Override
	public final void run() {
		if (activity.loadingDialog == null) {
			activity.loadingDialog = new LoadingDialog(
					MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance);
			activity.loadingDialog.show();
		}
	}
}
