/*
 * Boots the app to screen 2 and inspects the most recent platform dialog through Robolectric. It
 * must be a LoadingDialog whose content view is a LinearLayout with a ProgressBar as its first
 * child, and it must no longer be showing by then.
 */
package com.game.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class LoadingDialogTest {

	@Test
	public void theBootShowsTheSpinnerAndTakesItDownByTheMenu() throws Exception {
		Device.start();
		assertTrue(Device.waitScreen(2, 3000));
		Device.waitFrames(5);

		// The latest dialog is still returned after it has been dismissed, which is what lets a
		// hidden dialog be inspected here. Its inflated layout is the first child of the
		// android.R.id.content frame.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(dialog), dialog instanceof LoadingDialog);
		// its view is the loadingbar layout: a spinner in a plain box
		LinearLayout box = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(box.getChildAt(0) instanceof ProgressBar);
		assertFalse(dialog.isShowing());
	}
}
