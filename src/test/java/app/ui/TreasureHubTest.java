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
import app.scene.EffectScene;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class TreasureHubTest {

	/**
	 * Unpaid, the gift packs (41) refuse a claim without the bonus points that only
	 * purchases give, and the lucky draw (39) does not spin without the chances that only purchases
	 * give.
	 */
	@Test
	public void giftsAndTheDrawRefuseWithoutPurchases() throws Exception {
		Journey.toTreasureHub();

		Device.tapControl(46, 14);
		assertTrue(Device.waitScreen(41, 20));
		Device.waitFrames(30);
		Device.tapControl(50, 2);
		Device.waitFrames(3);
		Device.tapControl(50, 24);
		Device.waitUntil(20, () -> Device.message().contains("消费值未达到领取此礼包的条件"));
		assertTrue(Device.message(), Device.message().contains("消费值未达到领取此礼包的条件"));
		assertFalse(BattleScene.flagArray[0]);
		Device.tapControl(0, 22);
		assertTrue(Device.waitScreen(39, 20));
		Device.waitFrames(30);

		GachaScreen draw = (GachaScreen) EffectScene.effects.currentScreen;
		Device.tapControl(46, 2);
		Device.waitFrames(30);
		Device.tapControl(47, 4);
		Device.waitFrames(10);
		assertFalse(draw.spinning);
		assertEquals(0, BattleScene.countZ);

		// the buy-only shop (38) and the suit screen (40), which no button opens, come up over it;
		// a suit button shows its suit and the close button goes back to the hub
		BattleScene.setScreen(38);
		assertTrue(Device.waitUntil(20, () -> EffectScene.effects.currentScreen instanceof ShopScreen2));
		BattleScene.setScreen(40);
		assertTrue(Device.waitUntil(20, () -> EffectScene.effects.currentScreen instanceof SuitPanel));
		SuitPanel suits = (SuitPanel) EffectScene.effects.currentScreen;
		Device.waitFrames(30);
		Device.tapControl(52, 39);
		assertTrue(Device.waitUntil(20, () -> suits.equipButton.isEnabled()));
		Device.tapControl(0, 22);
		assertTrue(Device.waitScreen(39, 20));
	}
}
