/*
 * Posted by retryAuth so that shareContent runs with pendingContent on the UI thread.
 */
package mr.midlet.MonkeyLengendMMNETUpdate;

final class RetryAuthTask implements Runnable {
	final MonkeyLengend_Activity_MM_NewSDK_NET_YouShu activity;

	RetryAuthTask(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.shareContent(activity.pendingContent);
	}
}
