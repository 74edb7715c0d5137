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
		assertTrue(Device.waitScreen(23, 3000));
		assertEquals(0, BattleScene.player.stats[1]);
		Device.waitFrames(10);
	}

	private static void assertRevived() throws InterruptedException {
		assertTrue(Device.waitScreen(4, 30));
		assertEquals(BattleScene.player.stats[2], BattleScene.player.stats[1]);
	}

	/**
	 * J18: the monsters kill the hero; with no pill the use button asks billing 3 and, unpaid, the
	 * screen stays; the artifact offer (43) opens and goes back; bought, it revives and gives a
	 * pill; then the offer is closed, the pill revives, and at the last death the hero returns to
	 * the world map.
	 */
	@Test
	public void theHeroDiesAndRevives() throws Exception {
		Journey.toField();
		die();
		assertEquals("0", BattleScene.notifyText.text);
		Device.tapControl(42, 2);
		Device.waitFrames(10);
		assertTrue(BattleScene.flagAk); // billing 3 was asked, and answered unpaid
		assertEquals(23, Device.screen());
		assertEquals(0, BattleScene.player.stats[1]);

		Device.tapControl(42, 3);
		assertTrue(Device.waitScreen(43, 30));
		Device.waitFrames(120); // the panels slide in
		Device.tapControl(0, 22);
		assertTrue(Device.waitScreen(23, 30));
		Device.waitFrames(10);

		Device.tapControl(42, 3);
		assertTrue(Device.waitScreen(43, 30));
		Device.waitFrames(120); // the panels slide in
		PayController.payNextRequest();
		Device.tapControl(54, 18);
		assertRevived();
		assertTrue(BattleScene.payFlagC);
		assertEquals("1", BattleScene.notifyText.text);

		die();
		Device.tapControl(42, 3);
		Device.waitFrames(10);
		assertEquals(23, Device.screen());
		Device.tapControl(42, 2);
		assertRevived();

		die();
		assertEquals("0", BattleScene.notifyText.text); // the pill was used
		Device.tapControl(42, 4);
		assertTrue(Device.waitScreen(4, 600));
		assertEquals(0, BattleScene.currentStage);
		assertEquals(BattleScene.player.stats[2], BattleScene.player.stats[1]);
	}
}
