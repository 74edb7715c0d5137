/*
 * Starts a new game in slot 0, adds gold and an item, and saves. It then reloads the slot into a
 * cleared inventory and compares level, gold, every item table's keys and the inventory grid with
 * the state before saving. It also checks that the frame loop's gold counters follow the loaded
 * gold, and that a slot whose record is emptied reads as no save. items() builds the snapshot used
 * on both sides of the comparison.
 */
package game.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.Device;
import app.Journey;
import app.game.BattleScene;
import com.dralafen.items.ActorCache;
import com.dralafen.items.EffectManager;
import com.dralafen.items.Equipment;
import com.dralafen.items.Equipment2;
import com.dralafen.items.GameData;
import com.dralafen.items.ItemCache;
import com.dralafen.items.ItemTable;
import com.dralafen.items.StackTable;
import game.actor.Player;
import mr.store.record.RecordStore;

/**
 * A save slot written by GameSaver reads back as the same hero; a cleared slot reads as empty.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class GameSaverTest {

	/** The keys of every item table and the ids in the inventory grid. */
	private static List<Object> items() {
		List<Object> all = new ArrayList<>();
		for (java.util.Hashtable<?, ?> t : new java.util.Hashtable<?, ?>[] { Equipment2.itemsById, ItemTable.itemsById,
				StackTable.itemsById, ActorCache.cache, EffectManager.activeEffects, ItemCache.itemsById }) {
			// Keys go through a TreeSet so that the string does not depend on Hashtable order, and
			// equal key sets give equal strings.
			all.add(new TreeSet<Object>(t.keySet()).toString());
		}
		// Empty cells are recorded as -1, so the list has one entry per cell, and moving an item
		// to another cell also counts as a difference.
		for (int i = 0; i < Player.invBanks; i++)
			for (int j = 0; j < Player.invRows; j++)
				for (int k = 0; k < Player.invCols; k++)
					all.add(Player.inventory[i][j][k] == null ? -1 : Player.inventory[i][j][k].getUid());
		return all;
	}

	@Test
	public void slotKeepsTheHero() throws Exception {
		Device.start();
		// A new game in slot 0 from the slot screen sets up the hero.
		Journey.menu("startButton");
		Device.tapControl(24, 1);
		assertTrue(Device.waitScreen(16, 200));
		Device.waitFrames(30);
		assertFalse(GameSaver.slotLoaded[0]);
		Device.tapControl(17, 16);
		Journey.waitForStage();
		Device.waitFrames(20);
		// Gold and a reward item, as the field's rewards give them.
		BattleScene.addScore(500);
		assertTrue(Player.addItem(Equipment.createItem((byte) 1, GameData.getTableValue(66, 1))));
		// The wait lets achievement gold arrive before gold is read, so the saved value and the
		// expected value agree.
		Device.waitFrames(60); // the gold achievements pay out too
		int level = BattleScene.player.stats[19];
		int gold = BattleScene.player.stats[14];
		GameSaver.saveSlot(0);
		// The snapshot is taken right after saving, so it matches what was written.
		List<Object> held = items();

		// Read back as continueGame does.
		assertTrue(GameSaver.loadSlots()[0]);
		// Items are cleared first so that whatever is compared afterwards can only have come from
		// the restored slot.
		Player.clearAllItems();
		GameSaver.restoreSlot(0);
		assertEquals(level, GameSaver.gameState.stats[19]);
		assertEquals(gold, GameSaver.gameState.stats[14]);
		assertEquals(held, items());
		// The gold check in the frame loop holds for the loaded hero.
		assertEquals(gold + 38, BattleScene.countS);
		// The counters stay at gold + 38 and gold + 99. For example, 1500 gold gives 1538 and
		// 1599.
		assertEquals(gold + 99, BattleScene.countT);

		// A slot whose record is emptied reads as no save.
		RecordStore store = RecordStore.open("MR_DCA_GAME_1");
		store.setRecord(1, null, 0);
		assertFalse(GameSaver.loadSlots()[0]);
	}
}
