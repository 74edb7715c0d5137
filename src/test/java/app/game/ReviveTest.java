/*
 * Lets the field's monsters kill the hero three times and checks each way off the revive screen
 * 23. die waits for that screen and for life in stats[1] to reach 0. assertRevived waits for
 * screen 4 and for life to equal the maximum in stats[2]. The first death tries the use button
 * unpaid and the artifact offer, then returns to the map. The second buys the offer, which revives
 * him and sets notifyText to 1. The third uses that pill.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.pay.PayController;
import app.Device;
import app.Journey;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class ReviveTest {
	/** Waits until the field's monsters have killed the hero and the revive screen (23) shows. */
	private static void die() throws InterruptedException {
		// The test does not attack, so the monsters' damage alone must bring life to 0 within this
		// limit.
		assertTrue(Device.waitScreen(23, 3000));
		assertEquals(0, BattleScene.player.stats[1]);
		Device.waitFrames(10);
	}

	private static void assertRevived() throws InterruptedException {
		assertTrue(Device.waitScreen(4, 30));
		// Revived means full life: current life equals the maximum.
		assertEquals(BattleScene.player.stats[2], BattleScene.player.stats[1]);
	}

	/**
	 * The monsters kill the hero; with no pill the use button asks billing 3 and, unpaid, the
	 * screen stays; the artifact offer (43) opens and goes back; return takes him to the world map.
	 * At the next death the bought offer revives him and gives a pill; at the last the offer is
	 * closed and the pill revives him.
	 */
	@Test
	public void theHeroDiesAndRevives() throws Exception {
		Journey.toField();
		die();
		// notifyText shows the pill count, which is 0 before any purchase.
		assertEquals("0", BattleScene.notifyText.text);
		Device.tapControl(42, 2);
		// flagAk turning true is how the test sees that the request was made and answered.
		assertTrue(Device.waitUntil(10, () -> BattleScene.flagAk)); // billing 3 was asked, and answered unpaid
		assertEquals(23, Device.screen());
		assertEquals(0, BattleScene.player.stats[1]);

		Device.tapControl(42, 3);
		assertTrue(Device.waitScreen(43, 30));
		Device.waitFrames(120); // the panels slide in
		Device.tapControl(0, 22);
		assertTrue(Device.waitScreen(23, 30));
		Device.waitFrames(10);
		Device.tapControl(42, 4);
		// After the return the hero is on stage 0 at full life.
		assertTrue(Device.waitScreen(4, 600));
		assertEquals(0, BattleScene.currentStage);
		assertEquals(BattleScene.player.stats[2], BattleScene.player.stats[1]);

		// The revive clears the field of monsters, so each death below is in a newly entered stage.
		Journey.enterStage();
		die();
		Device.tapControl(42, 3);
		assertTrue(Device.waitScreen(43, 30));
		Device.waitFrames(120); // the panels slide in
		// The next tap, on the offer's buy control, makes the request that is marked paid.
		PayController.payNextRequest();
		Device.tapControl(54, 18);
		assertRevived();
		assertTrue(BattleScene.payFlagC);
		assertEquals("1", BattleScene.notifyText.text);

		Journey.walkToStageEnd();
		Journey.enterStage();
		die();
		Device.tapControl(42, 3);
		Device.waitFrames(10);
		assertEquals(23, Device.screen()); // the artifact pack was bought already
		Device.tapControl(42, 2); // with no pill this would ask billing 3 and stay on 23
		assertRevived();
	}
}
