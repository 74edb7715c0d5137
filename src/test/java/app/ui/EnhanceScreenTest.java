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
import com.game.ui.Rect2;
import com.game.ui.ScrollItem;
import com.game.ui.UnitSprite;
import game.actor.Player;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class EnhanceScreenTest {



	/** Picks the item listed under the forge's bag tab into its slot: tap, tap, 强化镶嵌. */
	private static void pick(EnhanceScreen screen, int tab) throws Exception {
		Rect2 bar = screen.tabBar.bounds;
		Device.tap(bar.getLeft() + bar.getWidth() * (2 * tab + 1) / 6, bar.getTop() + bar.getHeight() / 2);
		// the tab's cells fly out of the tab bar into their places
		assertTrue(Device.waitUntil(60, () -> screen.tabBar.getSelected() == tab && screen.scrollList.items.size() > 1
				&& ((ScrollItem) screen.scrollList.items.get(1)).item.remaining <= 0));
		Device.tapTwice(((ScrollItem) screen.scrollList.items.get(1)).item);
		assertTrue(Device.waitUntil(20, () -> screen.popupMenu.isVisible()));
		Device.tapRect(screen.popupMenu.buttons[0].bounds);
		assertTrue(Device.waitUntil(60, () -> !screen.popupMenu.isVisible() && screen.pendingTicks < 0));
	}

	/**
	 * The forge's stone is bought for gold in the shop (treasure hub -> 13; the gold from the
	 * paid gold offer), then role menu -> forge tab. A piece and the stone go into the forge; the
	 * enhance runs and the piece gains a level, the gold and the stone are spent.
	 */
	@Test
	public void aPieceIsEnhancedWithGoldAndAStoneBoughtInTheShop() throws Exception {
		Journey.toShop();
		ShopScreen shop = (ShopScreen) EffectScene.effects.currentScreen;
		ScrollItem offer = (ScrollItem) shop.shopPanel.items.get(15); // the eighth offer: tap, tap, 购买
		assertEquals("七彩石", ((UnitSprite) offer.item).getUnit().getName());
		Device.tapTwice(offer.item);
		assertTrue(Device.waitUntil(20, () -> shop.actionMenu.isVisible()));
		Device.tapRect(shop.actionMenu.buttons[0].bounds);
		assertTrue(Device.waitUntil(20, () -> shop.buyPanel.isEnabled()));
		PayController.payNextRequest(); // no gold yet: the buy asks for the gold offer
		Device.tapRect(shop.buyButton.bounds);
		assertTrue(Device.waitUntil(60, () -> BattleScene.player.stats[14] >= 30000));
		Device.waitFrames(60); // the gold achievements pay out too
		int paid = BattleScene.player.stats[14];
		Device.tapRect(shop.buyButton.bounds);
		assertTrue(Device.waitUntil(20, () -> BattleScene.player.stats[14] < paid));
		Device.tapControl(0, 22); // back to the hub, closed: the field
		assertTrue(Device.waitScreen(39, 20));
		Device.waitFrames(20);
		Device.tapControl(0, 22);
		Journey.throughStory();

		Equipment piece = Equipment.createItem((byte) 0, (short) 0);
		Player.addItem(piece); // a weapon in the bag, as a drop or the shop puts it
		Journey.pastGuide();
		Device.tapControl(38, 35); // the role menu, its forge tab
		assertTrue(Device.waitScreen(7, 20));
		Device.tapControl(0, 12);
		Device.waitFrames(30);
		EnhanceScreen screen = (EnhanceScreen) EffectScene.effects.currentScreen;
		pick(screen, 0);
		pick(screen, 2);
		Equipment stone = screen.materialSlot.getUnit();
		assertEquals(piece, screen.equipSlot.getUnit());
		assertEquals("七彩石", stone.getName());
		assertEquals(1, stone.getCount());

		int gold = BattleScene.player.stats[14];
		Device.tapRect(screen.frame.bounds); // 100 gold for the first level
		for (int i = 0; i < 100 && screen.pendingTicks >= 0; i++) {
			Device.waitFrames(1);
		}
		assertEquals(1, piece.getLevel());
		assertEquals(gold - 100, BattleScene.player.stats[14]);
		assertFalse(Player.hasItemInInv(stone));

		// a cursed piece (set 1000) is offered 强化 alone, which puts it in the piece's slot to refine
		Equipment cursed = Equipment.createItem((byte) 0, (short) 0);
		cursed.stats[9] = 1000;
		Player.addItem(cursed);
		Rect2 bar = screen.tabBar.bounds; // the pieces' tab, listed anew
		Device.tap(bar.getLeft() + bar.getWidth() / 6, bar.getTop() + bar.getHeight() / 2);
		ScrollItem[] entry = new ScrollItem[1];
		assertTrue(Device.waitUntil(60, () -> {
			for (Object o : screen.scrollList.items.toArray()) {
				ScrollItem s = (ScrollItem) o;
				if (s.item instanceof UnitSprite && ((UnitSprite) s.item).getUnit() == cursed && s.item.remaining <= 0) {
					entry[0] = s;
				}
			}
			return entry[0] != null;
		}));
		Device.tapTwice(entry[0].item);
		assertTrue(Device.waitUntil(20, () -> screen.popupMenu.isVisible()));
		assertEquals("强化", screen.popupMenu.getTextAt(0));
		Device.tapRect(screen.popupMenu.buttons[0].bounds);
		assertTrue(Device.waitUntil(20, () -> !screen.popupMenu.isVisible()));
		assertEquals(cursed, screen.equipSlot.getUnit());
		assertTrue(screen.refining);
	}
}
