/*
 * Enters stage 2 from the world map, opens the mission log and backs out, so that play returns to
 * the field through screen 101. There chapter 2's first mission starts and asks for the story
 * purchase. With billing unpaid the request fails. The test then checks that no dialogue followed,
 * screen 4 is back, payFlagA is clear, no mission runs and the mission's low state bit is 0.
 */
package com.game.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.Device;
import app.Journey;
import app.game.BattleScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Chapter 2 (stage 2) goes on only once the story is bought (billing item 0): its first mission
 * asks when play first comes back to the field there; unpaid, it is refused and play goes on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class StoryPurchaseTest {
	@Test
	public void unpaidStoryIsRefusedAndPlayGoesOn() throws Exception {
		Journey.toWorldMap();
		BattleScene.player2.addFatigue(5);
		Journey.tapMarker(560);
		Device.tapControl(36, 22);
		assertTrue(Device.waitScreen(3, 20));
		// Entering passes screen 3 before the field, and the field can take many frames to load.
		assertTrue(Device.waitScreen(4, 600));
		assertEquals(2, BattleScene.currentStage);
		// the mission log and its back button: back through 101, where the chapter's mission starts
		Device.waitFrames(60);
		Device.tapControl(38, 15);
		assertTrue(Device.waitScreen(12, 200));
		Device.waitFrames(30);
		Device.tapControl(0, 22);
		assertTrue(Device.waitScreen(4, 300));
		Device.waitFrames(30);
		// the mission ran its first step (its clock stands at 0), the purchase, which was refused:
		// no dialogue, back in the field with the mission pending again
		assertEquals(0, BattleScene.counterA);
		// Only a showing of 104 after the last visit to screen 12 would mean the dialogue ran
		// after the refusal. A showing before it is allowed.
		assertFalse(Device.trail.contains(104) && Device.trail.lastIndexOf(104) > Device.trail.lastIndexOf(12));
		assertEquals(4, Device.screen());
		assertFalse(BattleScene.payFlagA);
		assertEquals(-1, BattleScene.currentMission);
		assertEquals(0, Settings.missionStates[2] & 1);
	}
}
