/*
 * Calls the billing object directly with two request codes while the game is on screen 2, then
 * reads the effects a few frames later. Code 2, with the shop flags set, must show the game's
 * message. Code 0 must leave payFlagA, the story flag at index 49, bonus points and draw chances
 * unchanged. billing.b() reads 0 after each request, showing the result was cleared. Bonus and
 * chances are captured before any request, so any grant would show as a difference.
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

/**
 * The carrier-billing result poll in the main canvas's paint: the stand-in answers every
 * request as unpaid, which ends in the game's own failure message with nothing granted and the
 * result cleared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class BillingTest {


	@Test
	public void unpaidRequestsEndInTheGameFailureAndGrantNothing() throws Exception {
		Device.start();
		assertTrue(Device.waitScreen(2, 3000));
		int bonus = BattleScene.bonusPoints, chances = BattleScene.countZ;

		// the shop's buy with too little gold asks for the gold offer
		BattleScene.flagAh = true;
		BattleScene.flagAi = false;
		BattleScene.billing.a((byte) 2);
		// The result is polled in paint, so a few frames must pass before the message and the
		// cleared result can be seen.
		Device.waitFrames(3);
		assertTrue(Device.message(), Device.message().contains("金币不足"));
		assertEquals(0, BattleScene.billing.b());

		// the story script's activation request
		BattleScene.billing.a((byte) 0);
		Device.waitFrames(3);
		assertEquals(0, BattleScene.billing.b());
		assertFalse(BattleScene.payFlagA);
		assertEquals(0, com.game.dialog.Settings.flags[49]);
		assertEquals(bonus, BattleScene.bonusPoints);
		assertEquals(chances, BattleScene.countZ);
		assertEquals(2, Device.screen());
	}
}
