/*
 * Walks stage 1 to its end and checks the outcome: back on stage 0, quest 1's state at 100,
 * stats[42] at 2, screen 36 shown before screen 27 in Device.trail, and a final screen of 4.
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
import com.game.dialog.QuestReward;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class StageEndTest {
	/**
	 * Walking stage 1 to its quest marker plays the closing mission: quest 1 done, chapter 2 open,
	 * the ending text (36), the story pictures (27), back on the world map.
	 */
	@Test
	public void theQuestMarkerEndsTheStage() throws Exception {
		Journey.toField();
		Journey.walkToStageEnd();
		assertEquals(0, BattleScene.currentStage);
		assertEquals(100, QuestReward.table[1].state);
		assertEquals(2, BattleScene.player.stats[42]);
		// indexOf gives the first visit to each screen. 36 must be present, and 27 must first
		// appear after it, which also means 27 is present.
		assertTrue(Device.trail.indexOf(36) >= 0 && Device.trail.indexOf(27) > Device.trail.indexOf(36));
		assertEquals(4, Device.screen());
	}
}
