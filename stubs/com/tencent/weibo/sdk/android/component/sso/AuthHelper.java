package com.tencent.weibo.sdk.android.component.sso;

import android.app.Activity;

/**
 * Stand-in for the Tencent Weibo SDK sign-in helper (the service is not available here): every
 * sign-in is reported to the registered listener as failed.
 */
public final class AuthHelper {

	private static OnAuthListener listener;

	public static void register(Activity activity, long appKey, String appSecret, OnAuthListener authListener) {
		listener = authListener;
	}

	public static void auth(Activity activity, String extra) {
		listener.onAuthFail(-1, "Tencent Weibo is not available");
	}
}
