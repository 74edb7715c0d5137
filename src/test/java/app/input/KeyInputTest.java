/*
 * Sends key down and up events to the activity and reads InputState two frames after each. D-pad
 * keys must leave both lastPressed and heldButtons at 0. The twelve characters of keys map, by
 * index, to the bit values in buttons: 2 gives 1, 8 gives 2, and # gives 2048.
 */
package app.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import app.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class KeyInputTest {

	@Test
	public void digitKeysPressTheirButtonsAndTheDpadNone() throws Exception {
		Device.start();
		assertTrue(Device.waitScreen(2, 3000));

		// The D-pad keys map to no button.
		for (int code = KeyEvent.KEYCODE_DPAD_UP; code <= KeyEvent.KEYCODE_DPAD_CENTER; code++) {
			press(code);
			assertEquals("keycode " + code, 0, InputState.lastPressed | InputState.heldButtons);
			release(code);
		}
		String keys = "2846501379*#";
		int[] buttons = { 1, 2, 4, 8, 16384, 16, 32, 64, 256, 512, 1024, 2048 };
		for (int i = 0; i < keys.length(); i++) {
			// Each character's key code comes from the virtual keyboard's key character map, using
			// the first event it produces for that character.
			int code = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[] { keys.charAt(i) })[0].getKeyCode();
			press(code);
			assertEquals("key " + keys.charAt(i), buttons[i], InputState.lastPressed);
			release(code);
		}
	}

	private static void press(int code) throws InterruptedException {
		Device.activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		// The two frames let the game loop read the key before the assertion.
		Device.waitFrames(2);
	}

	private static void release(int code) throws InterruptedException {
		Device.activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		Device.waitFrames(2);
	}
}
