/*
 * Opens help through the control named aboutButton and then control (24,4), and expects two pages.
 * It drags from x 700 to x 100 at y 300 and waits for the layer to reach page 1. Control (0,22)
 * then returns to screen 2.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Device;
import app.Journey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Help from the main menu: pages of help_content.txt, a swipe turns the page, back returns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class HelpSceneTest {

	@Test
	public void swipeTurnsThePageAndBackReturnsToTheMenu() throws Exception {
		Device.start();
		Journey.menu("aboutButton");
		Device.tapControl(24, 4);
		assertTrue(Device.waitScreen(9, 10));
		HelpScene help = (HelpScene) Device.scene();
		assertEquals(2, help.pages.length); // help_content.txt holds two pages split by "*"
		Device.waitFrames(20);

		Device.drag(700, 300, 100, 300); // a flick: over 50 px between move events
		// A left edge of -800 is one full page over on the 800 px screen: page index 1 times -800.
		assertTrue(Device.waitUntil(30, () -> help.layer.selectedIndex == 1 && help.layer.bounds.getLeft() == -800));
		assertEquals(-800, help.layer.bounds.getLeft());

		Device.tapControl(0, 22);
		assertTrue(Device.waitScreen(2, 10));
	}
}
