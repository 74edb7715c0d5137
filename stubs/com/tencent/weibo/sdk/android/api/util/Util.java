package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

import java.util.Properties;

/**
 * Stand-in for the Tencent Weibo SDK helper (the SDK is not available here): the app's Weibo
 * settings and the store for the sign-in token. No app key is registered, so APP_KEY is 0.
 */
public final class Util {

	private static final Properties config = new Properties();
	static {
		config.setProperty("APP_KEY", "0");
		config.setProperty("APP_KEY_SEC", "");
	}

	public static Properties getConfig() {
		return config;
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences("weibo", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
