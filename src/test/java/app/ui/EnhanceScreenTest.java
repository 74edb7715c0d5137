package app.ui;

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
import app.game.BattleScene;
import app.scene.EffectScene;
import com.dralafen.items.Equipment;
import com.game.ui.Rect2;
import com.game.ui.ScrollItem;
import game.actor.Player;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class EnhanceScreenTest {



	/** Picks the item listed under the forge's bag tab into its slot: tap, tap, 强化镶嵌. */
	private static void pick(EnhanceScreen screen, int tab) throws Exception {
		Rect2 bar = screen.tabBar.bounds;
		Device.tap(bar.getLeft() + bar.getWidth() * (2 * tab + 1) / 6, bar.getTop() + bar.getHeight() / 2);
		Device.waitFrames(30);
		Device.tapRect(((ScrollItem) screen.scrollList.items.get(1)).getBounds());
		Device.tapRect(((ScrollItem) screen.scrollList.items.get(1)).getBounds());
		assertTrue(screen.popupMenu.isVisible());
		Device.tapRect(screen.popupMenu.buttons[0].bounds);
	}

	/**
	 * J24: role menu -> forge tab. A piece and a stone go into the forge; with too little gold the
	 * forge asks for the gold offer and, unpaid, shows the game's failure; paid, the enhance runs
	 * and the piece gains a level, the gold and the stone are spent.
	 */
	@Test
	public void aPieceIsEnhancedWithGoldAndAStone() throws Exception {
		Journey.toWorldMap();
		Equipment piece = Equipment.createItem((byte) 0, (short) 0);
		Equipment stone = Equipment.createItem((byte) 1, (short) 14);
		Player.addItem(piece); // a weapon and two attack stones in the bag, as a drop or the shop puts them
		Player.addItem(stone, 2);
		Device.tapControl(1, 10);
		assertTrue(Device.waitScreen(7, 20));
		Device.tapControl(0, 12);
		Device.waitFrames(30);
		EnhanceScreen screen = (EnhanceScreen) EffectScene.effects.currentScreen;
		pick(screen, 0);
		pick(screen, 2);
		assertEquals(piece, screen.equipSlot.getUnit());
		assertEquals(stone, screen.materialSlot.getUnit());

		Device.tapRect(screen.frame.bounds); // 100 gold for the first level, none in hand
		Device.waitFrames(3);
		assertTrue(Device.message(), Device.message().contains("金钱不足"));
		assertEquals(0, piece.getLevel());

		PayController.payNextRequest();
		Device.tapRect(screen.frame.bounds);
		Device.waitFrames(60); // the gold achievements pay out too
		int gold = BattleScene.player.stats[14];
		assertTrue(gold >= 30000);
		Device.tapRect(screen.frame.bounds);
		for (int i = 0; i < 100 && screen.pendingTicks >= 0; i++) {
			Device.waitFrames(1);
		}
		assertEquals(1, piece.getLevel());
		assertEquals(gold - 100, BattleScene.player.stats[14]);
		assertEquals(1, stone.getCount());
	}
}
