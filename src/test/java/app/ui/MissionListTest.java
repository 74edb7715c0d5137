/*
 * Enters the field, checks that the quest trace has text, and opens the mission list through the
 * field's mission button. It counts the rows under the main and side quest tabs, then closes the
 * list. Each quest gives a row item and a label item, so two main quests make four items. The side
 * tab is tapped at three quarters of the tab bar's width, taken from the layout rect.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.Device;
import app.Journey;
import app.game.BattleScene;
import com.game.ui.LayoutUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class MissionListTest {
	/** The field traces the active quest; its mission button lists main and side quests. */
	@Test
	public void theFieldTracesQuestsAndItsMissionButtonListsThem() throws Exception {
		Journey.toField();
		Device.waitFrames(30);
		assertTrue(BattleScene.taskTraceText.lineCount > 0); // quest 1 (active) is traced
		Device.tapControl(38, 15);
		assertTrue(Device.waitScreen(12, 20));
		Device.waitFrames(10);
		ItemListScreen list = SceneManager.rankScreen;
		assertEquals(4, list.itemList.items.size()); // main quests 1 and 2 (accepted): a row and a label each
		short[] tabs = LayoutUtil.getRect(13, 1);
		// The rect is x, y, width, height, so x + 3/4 width is the centre of the right half; with
		// x = 100 and width = 300, that is 325.
		Device.tap(tabs[0] + tabs[2] * 3 / 4, tabs[1] + tabs[3] / 2);
		// The result is ignored because the assert below checks the same thing after the wait.
		Device.waitUntil(5, () -> list.itemList.items.isEmpty());
		assertEquals(0, list.itemList.items.size()); // the side quest is not accepted yet
		Device.tapControl(0, 22);
		// Only checks that the screen has changed away from 12.
		assertTrue(Device.waitUntil(30, () -> Device.screen() != 12));
	}
}
