/*
 * Starts a new game from the empty first slot and waits for the stage banner to vibrate the phone
 * for 200 ms. Screen 16 is the slot screen and screen 3 is loading. After that the loop polls the
 * vibrator's shadow frame by frame, because the banner lands some frames after loading.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.Device;
import app.Journey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class VibrationTest {

	@Test
	public void theStageBannerLandingShakesThePhone() throws Exception {
		Device.start();
		Journey.menu("startButton");
		Device.tapControl(24, 1); // start
		assertTrue(Device.waitScreen(16, 10));
		Device.waitFrames(20);
		Device.tapControl(17, 16); // new game in the empty first slot
		assertTrue(Device.waitScreen(3, 20));
		// Runs for at most 100 frames and stops early once vibration starts; the length check
		// below then decides the test.
		for (int i = 0; i < 100 && !shadowOf(Device.activity.vibrator).isVibrating(); i++) {
			Device.waitFrames(1);
		}
		assertEquals(200, shadowOf(Device.activity.vibrator).getMilliseconds());
	}
}
