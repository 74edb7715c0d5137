/*
 * Enters the arena, checks that lives start at 10 and that the wave panel differs from what lies
 * just left of it, then attacks until the field gives way to result screen 34. It then checks that
 * the hero lost no HP, that some lives remained, and that leaving the result adds one gold for
 * each life left.
 */
package game.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.Device;
import app.Journey;
import app.game.BattleScene;
import com.game.ui.LayoutUtil;

/**
 * Chapter 1's end opens the arena (stage 3) on the world map. Its two waves (4 and 6
 * monsters) spawn at the right and walk to the post; each monster that reaches it costs one of
 * the ten lives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class SpawnWaveTest {
	/**
	 * The hero fights the waves with the attack pad (his blows never hit himself) and keeps lives:
	 * the result (34) pays the lives left as gold and goes back to the world map.
	 */
	@Test
	public void theAttackPadBeatsTheWavesToTheResult() throws Exception {
		Journey.toArena();
		assertEquals(10, BattleScene.countL);
		// the field draws with the wave panels, once their counters' first pulse has settled
		Device.waitFrames(15);
		short[] panel = LayoutUtil.getRect(37, 1);
		// A pixel just left of the panel is compared with one inside it, and a missing panel would
		// make the two equal. max(0, ...) keeps the outer sample on screen when the panel starts
		// near x 0.
		assertNotEquals(Device.pixel(Math.max(0, panel[0] - 3), panel[1] + 4), Device.pixel(panel[0] + 4, panel[1] + 4));
		int hp = BattleScene.player.stats[1];
		// The cap of 1500 attacks keeps a stalled fight from hanging the test, and the screen
		// assertion below then fails.
		for (int i = 0; i < 1500 && Device.screen() == 4; i++) {
			Journey.attack();
		}
		assertEquals(34, Device.screen());
		assertEquals(hp, BattleScene.player.stats[1]);
		int lives = BattleScene.countL;
		assertTrue(lives > 0);
		Device.waitFrames(30);
		// Gold is read only after the result has settled, so later payouts are not mixed into the
		// lives reward. For example, 7 lives over 1200 gold must end at 1207.
		int gold = BattleScene.player.stats[14]; // with any achievement's gold the fight's combos earned
		Device.tapControl(0, 22);
		Journey.enterStage(0);
		assertEquals(gold + lives, BattleScene.player.stats[14]);
	}
}
