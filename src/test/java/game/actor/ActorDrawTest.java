/*
 * Checks actor drawing by sampling screen pixels at fixed offsets from actor positions: the hero
 * and the stage markers on the world map, the hero moving right on key 6, the player and one
 * monster in the field, and the markers again after the stage ends. Colours are compared as exact
 * ARGB values, so any change to a sprite's pixels at those offsets breaks the test.
 */
package game.actor;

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
import app.screen.Camera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class ActorDrawTest {
	/**
	 * These are the exact ARGB colours expected at the sampled points of the hero, a monster and a
	 * stage marker.
	 */
	private static final int HERO = 0xff3060e0, ENEMY = 0xffd02020, MARKER = 0xff20a040;

	/**
	 * Right after the first visit the world map shows the hero, who walks, and the stage markers;
	 * the field shows the player and the monsters clear of its HUD; back on the world map, the markers.
	 */
	@Test
	public void actorsAreDrawnInTheFieldAndOnTheWorldMap() throws Exception {
		Journey.toWorldMap();
		Actor hero = BattleScene.getActor(1);
		assertTrue(hero instanceof HeroActor);
		assertEquals(HERO, at(hero, 0, -24));
		assertEquals(MARKER, at(BattleScene.getActor(2), -12, 0)); // the markers of stages 1 and 2
		assertEquals(MARKER, at(BattleScene.getActor(3), -12, 0));
		int x = hero.posX;
		Device.key("6");
		// Key "6" must raise posX, which means the hero moves right.
		assertTrue(hero.posX > x);
		assertEquals(HERO, at(hero, 0, -24));

		BattleScene.player2.addFatigue(5);
		Journey.enterStage();
		Device.waitFrames(5);
		Actor p = BattleScene.player;
		assertEquals(HERO, at(p, 12, -44));
		Actor monster = null;
		// The loop follows the actor links from pendingCount through nextActor until it reaches a
		// negative link, and keeps the last MonsterAI it finds. If there is none, monster stays
		// null and at() throws.
		for (int h = BattleScene.pendingCount; h >= 0; h = BattleScene.nextActor[h]) {
			if (BattleScene.actors[h] instanceof MonsterAI) {
				monster = BattleScene.actors[h];
			}
		}
		assertEquals(ENEMY, at(monster, 0, -24));

		// walk to the stage's quest marker: its mission ends the stage on the world map
		Journey.walkToStageEnd();
		assertEquals(MARKER, at(BattleScene.getActor(2), -12, 0));
		// the reloaded map's markers still take taps
		Journey.tapMarker();
	}

	/**
	 * Positions carry 8 fraction bits, so >> 8 gives pixels, and subtracting the camera gives
	 * screen coordinates. For example, posX 81920 is x 320, which appears at 240 when cameraX is
	 * 80.
	 */
	private static int at(Actor a, int dx, int dy) {
		return Device.pixel((a.posX >> 8) + dx - Camera.cameraX, (a.posY >> 8) + dy - Camera.cameraY);
	}
}
