/*
 * Starts a new game in the empty first slot and checks that stage 0 loads on the world map with a
 * HeroActor among the actors and that the slot's save record now exists. The record is checked
 * before New to prove it was absent, so the later check shows that entering the map wrote it.
 */
package app.ui;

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
import app.game.BattleScene;
import game.actor.HeroActor;
import game.save.RecordStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class NewGameTest {
	/** Start, then New on the empty first slot, loads stage 0, the world map with its hero, and saves the slot. */
	@Test
	public void newGameReachesTheWorldMap() throws Exception {
		Device.start();
		Journey.menu("startButton");
		Device.tapControl(24, 1);
		assertTrue(Device.waitScreen(16, 60));
		assertFalse(RecordStream.recordExists("MR_DCA_GAME_1"));
		Device.tapControl(17, 16);
		Journey.waitForStage();
		Device.waitFrames(5);
		assertEquals(0, BattleScene.currentStage);
		assertTrue(BattleScene.onWorldMap); // the world map
		boolean hero = false;
		// Walks BattleScene's actor chain from pendingCount, following nextActor until a negative
		// index ends it.
		for (int i = BattleScene.pendingCount; i >= 0; i = BattleScene.nextActor[i]) {
			// |= keeps the flag true once any actor is a hero.
			hero |= BattleScene.actors[i] instanceof HeroActor;
		}
		assertTrue(hero);
		assertTrue(RecordStream.recordExists("MR_DCA_GAME_1")); // saved on entering the map
	}
}
