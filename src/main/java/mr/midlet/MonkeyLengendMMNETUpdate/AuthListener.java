/*
 * Receives the outcome of the Weibo sign-on started in shareContent. On success it stores the
 * token fields under fixed keys through Util.saveSharePersistent, marks the activity authorized
 * and replays the share. When the client is missing or mismatched it falls back to the in-app
 * Authorize screen.
 */
package mr.midlet.MonkeyLengendMMNETUpdate;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

final class AuthListener implements OnAuthListener {

	private final Context context;
	final MonkeyLengend_Activity_MM_NewSDK_NET_YouShu activity;

	AuthListener(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public final void onAuthFail(int result, String err) {

		Toast.makeText(activity, "发生意外错误 : " + result, 1000).show();

	}

	@Override
	public final void onAuthPassed(String name, WeiboToken token) {
		Toast.makeText(activity, "授权成功", 1000).show();
		Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
		Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
		Util.saveSharePersistent(context, "OPEN_ID", token.openID);
		// The refresh token is always stored as an empty string.
		Util.saveSharePersistent(context, "REFRESH_TOKEN", "");

		Util.saveSharePersistent(context, "CLIENT_ID",
				Util.getConfig().getProperty("APP_KEY"));
		// Stored in whole seconds, so 1234567 ms becomes 1234.
		Util.saveSharePersistent(context, "AUTHORIZETIME",
				String.valueOf(System.currentTimeMillis() / 1000l));

		activity.authorized = true;
		// The share resumes with pendingContent, so callers must set it before shareContent starts
		// authorization.
		activity.shareContent(activity.pendingContent);
	}

	@Override
	public final void onWeiBoNotInstalled() {
		Toast.makeText(activity, "未安装腾讯微博客户端,建议安装", 1000).show();

		Intent i = new Intent(activity, Authorize.class);
		// Request code 0 routes the Authorize result to the activity's onActivityResult, where
		// result code 3 triggers retryAuth.
		activity.startActivityForResult(i, 0);
	}

	@Override
	public final void onWeiboVersionMisMatch() {

		Toast.makeText(activity, "腾讯微博客户端版本错误", 1000).show();
		Intent i = new Intent(activity, Authorize.class);
		// Started without a result, so onActivityResult receives nothing from this path.
		activity.startActivity(i);
	}
}
