/*
 * Reaches the world map, marks the next request paid and issues billing request 9. After 20 frames
 * it checks gold in stats[14], its counter countS, bonus points, draw chances and the screen. The
 * same pattern then runs twice with request 1, and each paid call must raise the level in
 * stats[19] by three.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.pay.PayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.Device;
import app.Journey;

/**
 * A purchase the test marks as paid: after a new game, the request of the first gold pack
 * (screen 44's first offer) grants its gold, bonus points and a lucky-draw chance, with the gold
 * shadow counters moved in step, so screen 4's money check lets play go on; a paid level-up then
 * adds three levels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class PurchaseTest {

	@Test
	public void paidGoldPackGrantsGoldAndPlayGoesOn() throws Exception {
		Journey.toWorldMap();
		// These are captured before the purchase, so each grant is checked as a difference.
		int gold = BattleScene.player.stats[14], bonus = BattleScene.bonusPoints, chances = BattleScene.countZ;

		PayController.payNextRequest();
		BattleScene.billing.a((byte) 9); // as app.ui.MenuScreen's first offer asks
		Device.waitFrames(20);
		assertTrue(BattleScene.player.stats[14] >= gold + 80000); // the gold achievements may pay out too
		// countS must stay exactly 38 above the gold after the grant, whatever the achievements
		// added.
		assertEquals(BattleScene.player.stats[14] + 38, BattleScene.countS);
		assertEquals(bonus + 5, BattleScene.bonusPoints);
		assertEquals(chances + 1, BattleScene.countZ);
		assertEquals(4, Device.screen());
		assertFalse(Device.exited);

		// the level-up (GameScene's button asks for item 1): three levels a time from the new hero's 70
		assertEquals(70, BattleScene.player.stats[19]);
		// level takes 73 and then 76, so the loop runs twice. Each pass expects the paid request
		// to add three to the level before it.
		for (int level = 73; level <= 76; level += 3) {
			// Every request is marked paid just before it is made.
			PayController.payNextRequest();
			BattleScene.billing.a((byte) 1);
			Device.waitFrames(20);
			assertEquals(level, BattleScene.player.stats[19]);
		}
	}
}
