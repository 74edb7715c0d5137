/*
 * Starts the app, opens the menu through the control named settingsButton, and taps control
 * (24,3). Screen 10 must then hold an AboutScene. After 30 frames, control (0,22) must bring back
 * screen 2 within a limit of 10.
 */
package app.scene;

import static org.junit.Assert.assertTrue;

import app.Device;
import app.Journey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** About from the main menu shows the credits, and back returns to the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class AboutSceneTest {

	@Test
	public void aboutShowsCreditsAndBackReturnsToTheMenu() throws Exception {
		Device.start();
		Journey.menu("settingsButton");
		Device.tapControl(24, 3);
		assertTrue(Device.waitScreen(10, 10));
		assertTrue(Device.scene() instanceof AboutScene);
		Device.waitFrames(30);
		Device.tapControl(0, 22);
		assertTrue(Device.waitScreen(2, 10));
	}
}
