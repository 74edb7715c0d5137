package com.game.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Device;
import app.Journey;
import app.game.BattleScene;
import java.util.ArrayList;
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
		List<Integer> seen = new ArrayList<>();
		for (int i = 0; i < 1500 && (BattleScene.currentMission >= 0 || Device.screen() != 4); i++) {
			Device.waitFrames(1);
			int s = Device.screen();
			if (s >= 102 && s <= 105 && (seen.isEmpty() || seen.get(seen.size() - 1) != s)) {
				seen.add(s);
			}
			if (i % 5 == 0 && s == 103) {
				Device.tapControl(44, 4);
			}
		}
		assertEquals(List.of(103), seen);
		assertEquals(4, Device.screen());
		assertEquals(1, QuestReward.table[2].questId);
	}
}
