/*
 * Enters the arena, finds its SpawnWave among BattleScene.actors, and runs frames until the wave
 * reports finished, for at most 6000 frames. It then checks that lives are at zero, the counter
 * label, and the banner. Thirty frames later the game must be on screen 4 with gold unchanged.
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
import game.actor.Actor;
import game.actor.SpawnWave;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class SpawnWaveLossTest {
	/**
	 * The arena lost: left alone there, all ten monsters reach the post and take the ten lives;
	 * the last one shows the banner (TowerObject), and the finished waves open no result and pay
	 * nothing (SpawnWave opens 34 only while lives are left).
	 */
	@Test
	public void losingTheTenLivesEndsWithoutTheResult() throws Exception {
		Journey.toArena();
		int gold = BattleScene.player.stats[14];
		SpawnWave wave = null;
		for (Actor actor : BattleScene.actors) {
			// The arena must hold a SpawnWave, and the last one in the array is the one used.
			wave = actor instanceof SpawnWave ? (SpawnWave) actor : wave;
		}
		for (int i = 0; i < 6000 && !wave.finished; i++) {
			Device.waitFrames(1);
		}
		assertTrue(wave.finished);
		assertEquals(0, BattleScene.countL);
		assertEquals("0/10", BattleScene.labelRight.text); // the lives panel's counter
		assertTrue(BattleScene.ticker.isEnabled());
		Device.waitFrames(30);
		assertEquals(4, Device.screen());
		// Gold equal to its value on entry shows that no wave reward was paid.
		assertEquals(gold, BattleScene.player.stats[14]);
	}
}
