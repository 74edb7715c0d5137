package com.chinaMobile;

import android.content.Context;

/**
 * Stand-in for the China Mobile analytics agent (not available here). Nothing is recorded or sent.
 */
public final class MobileAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
