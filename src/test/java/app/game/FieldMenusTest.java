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
	/** Opens a menu from a field control and closes it with its back control: back to the field (4). */
	private static void roundTrip(int group, int element, int menu, int backGroup, int backElement)
			throws InterruptedException {
		Device.tapControl(group, element);
		assertTrue("menu " + menu, Device.waitScreen(menu, 20));
		Device.waitFrames(20);
		Device.tapControl(backGroup, backElement);
		assertTrue("field after " + menu, Device.waitScreen(4, 60));
		Device.waitFrames(5);
	}

	/** J12: the HUD opens missions (12) and the role menu (7) and each closes back to the field; the pay buttons stay shut before payFlagA. */
	@Test
	public void hudButtonsOpenTheirMenusAndCloseBackToTheField() throws Exception {
		Journey.toField();
		Device.waitFrames(30);
		System.out.println("DBG dl=" + BattleScene.dialogLayer + " paused=" + BattleScene.paused + " debug=" + BattleScene.debugFlag + " mission=" + BattleScene.currentMission + " stage=" + BattleScene.currentStage);
		Device.save(new java.io.File("target/frames/fm0.png"));
		roundTrip(38, 15, 12, 0, 22);
		roundTrip(38, 35, 7, 0, 5);
		roundTrip(38, 12, 7, 0, 5);
		// before the activation purchase the treasure, gift and pay-menu buttons do nothing
		Device.tapControl(38, 19);
		Device.tapControl(38, 45);
		Device.tapControl(38, 46);
		Device.waitFrames(5);
		assertEquals(4, Device.screen());
	}
}
