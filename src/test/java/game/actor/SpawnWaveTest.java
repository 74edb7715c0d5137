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

/**
 * J31: chapter 1's end opens the arena (stage 3) on the world map. Its two waves spawn at the
 * right and walk to the post; each monster that reaches it costs one of the ten lives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class SpawnWaveTest {
	/**
	 * Left alone, the hero keeps three lives: the 3 + 4 monsters reach the post, and the result
	 * (34) pays the lives left as gold and goes back to the world map.
	 */
	@Test
	public void wavesEndInTheResultWithItsReward() throws Exception {
		// chapter 1 played, the arena's marker tapped, its stage entered
		Journey.toField();
		Journey.walkToStageEnd();
		Device.tap(440 - Camera.cameraX, 284 - Camera.cameraY);
		Device.tap(440 - Camera.cameraX, 284 - Camera.cameraY);
		assertTrue(Device.waitScreen(32, 20));
		Device.waitFrames(5);
		Device.tapControl(36, 22);
		Journey.enterStage(3);
		assertEquals(10, BattleScene.countL);
		int gold = BattleScene.player.stats[14];
		assertTrue(Device.waitScreen(34, 6000));
		assertEquals(3, BattleScene.countL);
		Device.waitFrames(30);
		Device.tapControl(0, 22);
		Journey.enterStage(0);
		assertEquals(gold + 3, BattleScene.player.stats[14]);
	}
}
