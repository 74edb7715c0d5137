package com.game.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Device;
import app.Journey;
import app.game.BattleScene;
import app.scene.PanScene;
import app.screen.Camera;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The world map's first-visit script: dialogue, pan, "see it again?" (yes goes back to the pan,
 * no goes on), caption, then the field (4) with the stage quests open, whatever the answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class SettingsTest {
	@Test
	public void scriptOpensItsScreensInOrderAndTheAnswerTakesItsBranch() throws Exception {
		Journey.newGame();
		int answered = 0; // one answer for each showing of the question
		for (int i = 0; i < 1500 && (scripted().isEmpty() || BattleScene.currentMission >= 0 || Device.screen() != 4); i++) {
			Device.waitFrames(1);
			if (i % 5 == 0 && Device.screen() == 104 && BattleScene.flagAf) {
				Device.tap(400, 240);
			} else if (Device.screen() == 103 && BattleScene.flagAf && Journey.showings(103) > answered) {
				// twice "yes" (left): the pan again; then "no" (right): on to the caption
				answered = Journey.showings(103);
				Journey.answer(answered < 3 ? 3 : 4);
			}
		}
		// the mission ends after its last step, however long the answers kept it
		assertEquals(List.of(104, 102, 103, 102, 103, 102, 103, 105), scripted());
		assertEquals(4, Device.screen());
		assertEquals(1, QuestReward.table[1].state);
		assertEquals(1, QuestReward.table[2].state);

		// a pan step without a speed (c 0) moves at the default 5 px a frame
		PanScene.targetX = (Camera.cameraX + 1400) << 8;
		PanScene.targetY = (Camera.cameraY + 240) << 8;
		PanScene.moveDistance = 0;
		new PanScene().onEnter();
		assertEquals(1280, PanScene.moveDx);
		assertEquals(0, PanScene.moveDy);
	}

	/** The script's screens (102-105) the frames showed so far, in order. */
	static List<Integer> scripted() {
		List<Integer> seen = new ArrayList<>();
		for (int s : Device.trail.toArray(new Integer[0])) {
			if (s >= 102 && s <= 105 && (seen.isEmpty() || seen.get(seen.size() - 1) != s)) {
				seen.add(s);
			}
		}
		return seen;
	}
}
