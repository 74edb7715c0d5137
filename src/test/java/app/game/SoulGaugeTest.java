/*
 * Fights stage 1 with Journey.fight, then checks bestCombo, its achievement progress under key
 * "13", and that the souls from two kills bring stats[51] to 50. Setting stats[51] to 100 directly
 * fills the gauge, so the transform control appears. Tapping it hides slot1 until transformed has
 * turned true and then false again.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.Device;
import app.Journey;
import game.actor.Player;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class SoulGaugeTest {
	/**
	 * Quick blows on stage 1's monsters count a combo (and the combo achievement's progress); each
	 * kill sends 25 souls to the hero's transform gauge; a full gauge's 变身 button transforms
	 * him, and when the transform ends the skill row comes back.
	 */
	@Test
	public void killsFillTheGaugeAndAFullGaugeTransformsTheHero() throws Exception {
		Journey.toField();
		Journey.pastGuide();
		Journey.fight();
		assertTrue(BattleScene.bestCombo >= 2);
		// progressMap holds the progress as a string, so bestCombo is compared in its String form.
		assertEquals(String.valueOf(BattleScene.bestCombo), AchievementManager.progressMap.get("13"));
		Player hero = BattleScene.player;
		// This wait's result is not asserted. The exact check for 50 below catches both too few
		// souls and too many.
		Device.waitUntil(200, () -> hero.stats[51] >= 50); // the souls fly to him
		assertEquals(50, hero.stats[51]);

		hero.stats[51] = 100;
		assertTrue(Device.waitUntil(20, () -> BattleScene.closeButton.isEnabled()));
		Device.tapControl(38, 43);
		assertFalse(BattleScene.slot1.isEnabled());
		assertTrue(Device.waitUntil(100, () -> hero.transformed));
		assertTrue(Device.waitUntil(1000, () -> !hero.transformed)); // his 400 ticks run out
		assertTrue(BattleScene.slot1.isEnabled());
	}
}
