/*
 * Drives the running game with key code 80 and follows the screenshot path. A key press makes the
 * game write a JPEG under AndroidDisplay.screenshotDir, set lastScreenshotPath, clear
 * snapshotRequested and show a toast. A second press then points the directory below a regular
 * file, so the write cannot succeed, and checks that frames still come and the request is still
 * cleared. screenshotDir is shared static state, so the test puts it back once that second attempt
 * has run.
 */
package app.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import app.Device;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class ScreenshotTest {

	@Test
	public void theCameraKeyWritesTheFrameAsJpegAndToasts() throws Exception {
		Device.start();
		// waitScreen returns false if screen 2 does not show within its limit of 3000, and the
		// assert turns that into a failure.
		assertTrue(Device.waitScreen(2, 3000));
		// A down and an up event are both sent. The result is polled for below rather than read at
		// once.
		Device.activity.onKeyDown(80, new KeyEvent(KeyEvent.ACTION_DOWN, 80));
		Device.activity.onKeyUp(80, new KeyEvent(KeyEvent.ACTION_UP, 80));
		// the file is written, then its toast is posted to the main thread
		assertTrue(Device.waitUntil(10, () -> AndroidDisplay.lastScreenshotPath != null && ShadowToast.getLatestToast() != null));

		File shot = new File(AndroidDisplay.lastScreenshotPath);
		assertTrue(shot.getPath(), shot.getPath().startsWith(AndroidDisplay.screenshotDir) && shot.getName().endsWith(".jpg"));
		Bitmap jpeg = BitmapFactory.decodeFile(shot.getPath());
		assertNotNull(jpeg);
		// The JPEG must be the full 800 by 480 frame, matching the w800dp-h480dp qualifiers at
		// mdpi, where one dp is one pixel.
		assertEquals(800, jpeg.getWidth());
		assertEquals(480, jpeg.getHeight());
		// The flag is false again after the write, so one press gives one file.
		assertEquals(false, AndroidDisplay.snapshotRequested);
		assertEquals("截图成功", text(ShadowToast.getLatestToast().getView()));

		// with the storage unwritable the shot fails once, and the next frames are drawn
		String dir = AndroidDisplay.screenshotDir;
		// Adding "/" to the path of the JPEG just written puts the directory under a regular file,
		// so the next screenshot cannot be created there.
		AndroidDisplay.screenshotDir = shot.getPath() + "/";
		Device.activity.onKeyDown(80, new KeyEvent(KeyEvent.ACTION_DOWN, 80));
		Device.activity.onKeyUp(80, new KeyEvent(KeyEvent.ACTION_UP, 80));
		// This wait only finishes if frames keep being drawn after the failed write.
		Device.waitFrames(3);
		AndroidDisplay.screenshotDir = dir;
		assertEquals(false, AndroidDisplay.snapshotRequested);
	}

	/** The first text in a toast's view tree. */
	private static CharSequence text(android.view.View v) {
		// Searches depth first, children in order. A TextView gives its text as a String, a
		// ViewGroup gives the first non-null result among its children, and any other view, or
		// null, gives null.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		// The instanceof check sits in the loop condition, so a view that is not a ViewGroup never
		// enters the loop.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			CharSequence t = text(((ViewGroup) v).getChildAt(i));
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
