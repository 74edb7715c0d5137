/*
 * Taps the main menu's exit control, checks the confirm dialog's title, clicks its positive
 * button, and expects Device to have recorded an exit and the ML_Config record to exist. The exit
 * path may raise a SecurityException, which the try catches so the asserts after it still run.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import app.Device;
import app.Journey;
import game.save.RecordStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Exit on the main menu asks to confirm; OK saves the config and ends the app's process. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class QuitConfirmListenerTest {

	@Test
	public void confirmingTheExitDialogEndsTheApp() throws Exception {
		Device.start();
		Journey.menu("exitButton");
		Device.tapControl(24, 8);
		// The shadow keeps the most recently shown dialog, which is the one the exit tap just
		// opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("是否确定退出游戏?", shadowOf(dialog).getTitle().toString());
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle(); // the dialog delivers the click through the main looper
		} catch (SecurityException e) {
			// the device records the app's System.exit instead of ending the test's JVM
		}
		// This check comes after the try, so it holds whether or not the exception was thrown.
		assertTrue(Device.exited);
		assertTrue(RecordStream.recordExists("ML_Config")); // the config is saved on the way out
	}
}
