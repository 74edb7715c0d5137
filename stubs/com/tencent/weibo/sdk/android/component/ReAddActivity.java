package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Tencent Weibo repost screen (the service is not available here): it closes at
 * once with result 2, which the caller reads as "repost failed".
 */
public class ReAddActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(2);
		finish();
	}
}
