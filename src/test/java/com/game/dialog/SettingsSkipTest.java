/*
 * Starts a new game, taps the skip control on the first dialogue and lets Journey.throughStory
 * answer the rest. It then uses SettingsTest.scripted to check which script screens appeared, and
 * checks that the field is back with quest 2 open.
 */
package com.game.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Device;
import app.Journey;
import app.game.BattleScene;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Skip on the first dialogue: the pan and caption are left out, the choice is still asked, the mission ends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class SettingsSkipTest {
	@Test
	public void skipEndsTheMission() throws Exception {
		Journey.newGame();
		assertTrue(Device.waitScreen(104, 300));
		Device.waitFrames(5);
		Device.tapControl(18, 11);
		Journey.throughStory(); // "no" to the question that follows
		// scripted collapses repeats, so [104, 103] means that screens 102 and 105 never appeared
		// at any point.
		assertEquals(List.of(104, 103), SettingsTest.scripted());
		assertEquals(4, Device.screen());
		assertEquals(1, QuestReward.table[2].state);
	}
}
