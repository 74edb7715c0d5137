/*
 * Drives the shop with the Journey and Device helpers and checks a gold purchase from end to end:
 * the offer's price, the refusal while gold is short and billing unpaid, the gold that a paid
 * request brings, and then the deductions and the save after the buy. All the state lives in
 * static game fields (BattleScene.player, Player, GameSaver). Each assertion therefore reads those
 * fields after a bounded wait, which gives the frame loop time to act on the tap.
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

import android.pay.PayController;
import app.Device;
import app.Journey;
import app.game.BattleScene;
import app.scene.EffectScene;
import com.dralafen.items.Equipment;
import com.game.ui.ScrollItem;
import com.game.ui.UnitSprite;
import game.actor.Player;
import game.save.GameSaver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class ShopScreenTest {



	/**
	 * Field treasure button -> treasure hub (39) -> shop (13). Buying with too little gold asks
	 * for the gold offer: unpaid it ends in the game's refusal, paid it brings 30000 gold; then the
	 * buy takes the price off the gold and its two check counters together, puts the item in the
	 * bag and saves the slot.
	 */
	@Test
	public void anItemIsBoughtForGold() throws Exception {
		Journey.toShop();
		ShopScreen shop = (ShopScreen) EffectScene.effects.currentScreen;

		// the second offer: 九齿钉耙 for 750 gold; tap, tap, 购买, then the dialog's buy button
		ScrollItem offer = (ScrollItem) shop.shopPanel.items.get(3);
		// The offer is entry 3 of the panel's items, and the price assertion below guards that
		// this index still picks the 750-gold offer.
		Equipment goods = ((UnitSprite) offer.item).getUnit();
		assertEquals(750, goods.getBuyPrice());
		Device.tapTwice(offer.item);
		assertTrue(Device.waitUntil(20, () -> shop.actionMenu.isVisible()));
		Device.tapRect(shop.actionMenu.buttons[0].bounds);
		assertTrue(Device.waitUntil(20, () -> shop.buyPanel.isEnabled()));
		Device.tapRect(shop.buyButton.bounds);
		// The wait's result is ignored so that the assertion below reports the message actually
		// shown when the refusal text never appears.
		Device.waitUntil(20, () -> Device.message().contains("金币不足"));
		assertTrue(Device.message(), Device.message().contains("金币不足"));
		assertEquals(0, BattleScene.player.stats[14]);
		assertFalse(Player.hasItemInInv(goods));

		// Only the next billing request is marked paid, because the request clears the flag once
		// it has used it. The tap that follows is that request.
		PayController.payNextRequest();
		Device.tapRect(shop.buyButton.bounds);
		assertTrue(Device.waitUntil(60, () -> BattleScene.player.stats[14] >= 30000));
		Device.waitFrames(60); // the gold achievements pay out too
		// Gold is read only after the achievement payouts have settled, so the checks below are
		// relative to it and not to 30000.
		int gold = BattleScene.player.stats[14];
		Device.tapRect(shop.buyButton.bounds);
		Device.waitUntil(20, () -> BattleScene.player.stats[14] != gold);
		assertEquals(gold - 750, BattleScene.player.stats[14]);
		// Both check counters move with gold. For example, 30000 gold would drop to 29250 after
		// the buy, with countS at 29288 and countT at 29349.
		assertEquals(gold - 750 + 38, BattleScene.countS);
		assertEquals(gold - 750 + 99, BattleScene.countT);
		assertTrue(Player.hasItemInInv(goods));
		// Restoring the selected slot shows that the deduction was written to the save, not only
		// applied in memory.
		GameSaver.restoreSlot(SaveSlotScreen.selectedSlot);
		assertEquals(gold - 750, GameSaver.gameState.stats[14]);
	}

}
