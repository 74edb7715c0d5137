package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Tencent Weibo sign-in screen (the service is not available here): it closes at
 * once without a result, so sign-in never succeeds.
 */
public class Authorize extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
