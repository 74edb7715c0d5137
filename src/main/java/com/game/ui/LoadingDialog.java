/*
 * A ProgressDialog that sets the loadingbar layout as its content once the base onCreate has run.
 */
package com.game.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import mr.midlet.MonkeyLengendMMNETUpdate.R;

/**
 * 加载提示
 */
public final class LoadingDialog extends ProgressDialog {
	public LoadingDialog(Context context) {
		super(context);
	}

	@Override
	protected final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.loadingbar);
	}

}
