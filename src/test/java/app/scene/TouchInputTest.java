/*
 * Sends raw touch events at the centre of the main menu's intro button and reads the button's
 * pressed and enabled state after each one. A down, a move off the button and an up there show
 * that a press is dropped when the finger leaves. A full tap on the same point then disables the
 * intro button and enables Start.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import app.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class TouchInputTest {

	@Test
	public void fingerDownMoveAndUpReachTheMenuButtons() throws Exception {
		Device.start();
		assertTrue(Device.waitScreen(2, 3000));
		MenuScene2 menu = (MenuScene2) Device.scene();
		// Centre of the button is its left edge plus half its width; with left 300 and width 200,
		// x is 400.
		int x = menu.introButton.bounds.getLeft() + menu.introButton.bounds.getWidth() / 2;
		int y = menu.introButton.bounds.getTop() + menu.introButton.bounds.getHeight() / 2;

		// Down presses the button, moving off lets it go, and lifting there does nothing.
		Device.touch(MotionEvent.ACTION_DOWN, x, y);
		Device.waitFrames(2);
		assertEquals(1, menu.introButton.pressed);
		// y = 5 counts as off the button, as the pressed value of 0 below expects.
		Device.touch(MotionEvent.ACTION_MOVE, x, 5);
		Device.waitFrames(2);
		assertEquals(0, menu.introButton.pressed);
		Device.touch(MotionEvent.ACTION_UP, x, 5);
		Device.waitFrames(2);
		// Still enabled, because the up off the button did not commit it.
		assertTrue(menu.introButton.isEnabled());

		// A tap on the button commits it: the intro closes and Start comes in.
		Device.tap(x, y);
		assertFalse(menu.introButton.isEnabled());
		assertTrue(menu.startButton.isEnabled());
	}
}
