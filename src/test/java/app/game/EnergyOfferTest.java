/*
 * Walks a new game to the stage entry and taps the stage control, which opens screen 46 because
 * energy is 0. Two unpaid taps must leave the screen, energy, payFlagB and bonus points unchanged.
 * After PayController.payNextRequest, the next tap of control (56,2) must give 5 energy, 3 bonus
 * points and one draw chance, and go back to screen 4 without the app exiting.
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
 * The out-of-energy offer (screen 46): a new game has no energy, so entering
 * the first stage from the world map opens the offer. Unpaid, its buttons grant nothing and the
 * offer stays; the +5 energy offer paid by the test grants the energy and returns to the map.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class EnergyOfferTest {

	@Test
	public void energyOfferGrantsOnlyWhenPaid() throws Exception {
		Journey.toStageEntry();
		Device.tapControl(36, 22);
		assertTrue(Device.waitScreen(46, 30));
		assertEquals(0, BattleScene.player2.getFatigue());
		// Both values are captured here, so the paid grant can be checked exactly as bonus + 3 and
		// chances + 1.
		int bonus = BattleScene.bonusPoints, chances = BattleScene.countZ;

		Device.tapControl(56, 2);
		Device.tapControl(56, 3);
		Device.waitFrames(5);
		assertEquals(46, Device.screen());
		assertEquals(0, BattleScene.player2.getFatigue());
		assertFalse(BattleScene.payFlagB);
		assertEquals(bonus, BattleScene.bonusPoints);

		PayController.payNextRequest();
		Device.tapControl(56, 2);
		assertTrue(Device.waitScreen(4, 10));
		// These frames give the grant's later steps time to run before the values are read.
		Device.waitFrames(20);
		assertEquals(5, BattleScene.player2.getFatigue());
		assertEquals(bonus + 3, BattleScene.bonusPoints);
		assertEquals(chances + 1, BattleScene.countZ);
		assertFalse(BattleScene.payFlagB);
		assertFalse(Device.exited);
	}
}
