/*
 * Starts in the field and uses roundTrip to open a menu from a field control, wait for its screen,
 * and close it with control (0,22). roundTrip then gets back to screen 4 past any story and guide
 * the return brings. Three HUD controls are checked this way. Three more are then tapped, and the
 * screen must stay 4.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.Device;
import app.Journey;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class FieldMenusTest {
	/** Opens a menu from a field control, closes it with its close control (0,22): back to the field. */
	static void roundTrip(int element, int menu) throws InterruptedException {
		Device.tapControl(38, element);
		assertTrue("menu " + menu, Device.waitScreen(menu, 20));
		// The frames let the menu finish opening before the close tap.
		Device.waitFrames(20);
		Device.tapControl(0, 22);
		Journey.throughStory(); // on the return (101) the field starts its pending mission
		assertEquals("closed " + menu, 4, Device.screen());
		Journey.pastGuide();
	}

	/** The HUD opens missions (12) and the role menu (7) and each closes back to the field; the pay buttons stay shut before payFlagA. */
	@Test
	public void hudButtonsOpenTheirMenusAndCloseBackToTheField() throws Exception {
		Journey.toField();
		roundTrip(15, 12);
		roundTrip(35, 7);
		roundTrip(12, 7);
		// before the activation purchase the treasure, gift and pay-menu buttons do nothing
		Device.tapControl(38, 19);
		Device.tapControl(38, 45);
		Device.tapControl(38, 46);
		assertEquals(4, Device.screen());
	}
}
