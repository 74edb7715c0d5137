/*
 * Wraps an Android AlertDialog.Builder created on the activity's static instance when the helper
 * is built, so that instance must already exist; setTitle and setButton configure it and show
 * displays it.
 */
package com.game.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import mr.midlet.MonkeyLengendMMNETUpdate.MonkeyLengend_Activity_MM_NewSDK_NET_YouShu;

/**
 * 对话框帮助类
 */
public final class DialogHelper {
	// 利用Android自带对话框
	AlertDialog.Builder builder = new AlertDialog.Builder(
			MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance);

	public final void show() {
		builder.show();
	}

	public final void setTitle(String text) {
		if (builder != null) {
			builder.setTitle(text);
		}
	}

	public final void setButton(String text, int type,
			DialogInterface.OnClickListener listener) {
		// Types 0, 1 and 2 map to positive, negative and neutral buttons; other values are
		// ignored.
		switch (type) {
		case 0:
			builder.setPositiveButton(text, listener);
			break;
		case 1:
			builder.setNegativeButton(text, listener);
			break;
		case 2:
			builder.setNeutralButton(text, listener);
			break;
		}

	}
}
