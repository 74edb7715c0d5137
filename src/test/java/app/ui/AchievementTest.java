/*
 * Drives a game to the field, finishes the first quest by walking to the stage end, and waits for
 * the first achievement in AchievementManager's list to become done. It then checks the player's
 * gold in stats[14] and the saved achievement record. Finally it opens the role menu's
 * achievements tab, whose mission list alternates a background item with a label item, so labels
 * sit at odd indexes.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.Device;
import app.Journey;
import app.game.Achievement;
import app.game.AchievementManager;
import app.game.BattleScene;
import com.game.ui.TextSprite;
import game.save.RecordStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class AchievementTest {
	/** The quest's gold completes the gold achievement by itself: reward, save, listed as done among 27 named ones. */
	@Test
	public void goldFromAQuestCompletesTheGoldAchievement() throws Exception {
		Journey.toField();
		Achievement gold = (Achievement) AchievementManager.achievements.get(0); // id 1: gold held >= 500
		assertTrue(!gold.done);
		Journey.walkToStageEnd(); // quest 1 done: +500 gold
		// Polls up to 20 times, five frames apart, because completion lands some frames after the
		// quest ends.
		for (int i = 0; i < 20 && !gold.done; i++) {
			Device.waitFrames(5);
		}
		assertTrue(gold.done);
		// With a goldReward of 100, the hero must hold at least 600.
		assertTrue(BattleScene.player.stats[14] >= 500 + gold.goldReward); // other finished ones pay too
		assertTrue(RecordStream.recordExists("DarkAchevementData"));

		Device.tapControl(1, 10); // role menu, then its achievements tab
		assertTrue(Device.waitScreen(7, 20));
		Device.waitFrames(10);
		Device.tapControl(0, 13);
		// More than one item is required, so that index 1, the first label, exists.
		assertTrue(Device.waitUntil(20, () -> SceneManager.missionPanelScreen != null && SceneManager.currentScreen == SceneManager.missionPanelScreen
				&& SceneManager.missionPanelScreen.missionList.items.size() > 1));
		TextSprite row = (TextSprite) ((com.game.ui.ScrollItem) SceneManager.missionPanelScreen.missionList.items.get(1)).item;
		// The done suffix appears on the gold achievement's own label.
		assertEquals(gold.title + "(已完成)", row.text);
		Set<String> titles = new HashSet<>(); // each row a background and its label
		for (int i = 1; i < SceneManager.missionPanelScreen.missionList.items.size(); i += 2) {
			String text = ((TextSprite) ((com.game.ui.ScrollItem) SceneManager.missionPanelScreen.missionList.items.get(i)).item).text;
			// Cutting at the last '(' drops the state suffix, so title + "(已完成)" becomes the bare
			// title and done and open rows give the same key.
			titles.add(text.substring(0, text.lastIndexOf('(')));
		}
		// The set collapses duplicates, so 27 means 27 different titles.
		assertEquals(27, titles.size());
	}
}
