/*
 * Gives the hero a staff and a pill, opens the role menu's bag tab, and uses choose to run context
 * menu actions on bag cells. The actions are equip and unequip on the staff, use on the pill, and
 * destroy on the staff. Stats come from BattleScene.player.stats, where 2 and 5 move by the
 * staff's bonus and 20 holds the equipped item's uid. inBag scans Player.inventory by identity to
 * show that an item has gone.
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

import app.Device;
import app.Journey;
import app.game.BattleScene;
import com.dralafen.items.Equipment;
import com.game.ui.Button2;
import game.actor.Player;

/**
 * The bag tab of the role menu. Items are picked, their context menu opens on a second tap,
 * and equip, unequip, use and destroy act on the hero.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class InventoryScreenTest {

	/** Taps the bag cell (layout 2, element) twice, then the context menu entry with that label. */
	private static void choose(int cell, String label) throws Exception {
		InventoryScreen bag = (InventoryScreen) SceneManager.currentScreen;
		Device.tapControl(2, cell); // the first tap selects the item, the second opens its menu
		// The second tap is sent only after the first has taken effect, which the pending button
		// being set shows.
		assertTrue(Device.waitUntil(20, () -> Widget.pendingButton != null));
		Device.tapControl(2, cell);
		assertTrue(Device.waitUntil(20, () -> bag.contextMenu.isVisible()));
		// Buttons are matched by their text, so the same helper serves every entry wherever it
		// sits in the menu.
		for (Button2 b : bag.contextMenu.buttons) {
			if (label.equals(b.getText())) {
				Device.tapRect(b.bounds);
				assertTrue(Device.waitUntil(20, () -> !bag.contextMenu.isVisible()));
				return;
			}
		}
		// Reached when no entry carries the label, meaning the menu did not offer that action for
		// this item.
		throw new AssertionError("no " + label);
	}

	private static boolean inBag(Equipment item) {
		// Walks every bank, row and cell and compares references, so only this very object counts
		// as found.
		for (Equipment[][] bank : Player.inventory) {
			for (Equipment[] row : bank) {
				for (Equipment e : row) {
					if (e == item) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Test
	public void equipUseDestroy() throws Exception {
		Journey.toWorldMap();
		// Loot as a pickup brings it: a staff (+10 HP, +5 attack) and a pill.
		Equipment staff = Equipment.createItem((byte) 0, (short) 0);
		Equipment pill = Equipment.createItem((byte) 1, (short) 2);
		assertTrue(Player.addItem(staff));
		assertTrue(Player.addItem(pill));
		int[] stats = BattleScene.player.stats;
		// Values before equipping, kept to measure the staff's bonus.
		int hp = stats[2], attack = stats[5];

		Device.tapControl(1, 10);
		assertTrue(Device.waitScreen(7, 200));
		Device.waitFrames(30);
		Device.tapControl(0, 6);
		assertTrue(Device.waitUntil(40, () -> SceneManager.currentScreen instanceof InventoryScreen));
		Device.waitFrames(40); // its panels slide in

		// The staff sits in the first cell, the pill in the next.
		choose(55, "装备");
		assertEquals(staff.getUid(), stats[20]);
		// With hp at 100 before, equipping gives 110.
		assertEquals(hp + 10, stats[2]);
		assertEquals(attack + 5, stats[5]);
		choose(55, "卸下");
		assertTrue(stats[20] < 0); // the slot is empty
		assertEquals(hp, stats[2]);
		assertEquals(attack, stats[5]);

		choose(57, "使用");
		assertFalse(inBag(pill));
		// Once the pill is used, the staff is still in cell 55, ready to destroy.
		choose(55, "销毁");
		assertFalse(inBag(staff));
		// The actions keep the role menu open at screen 7.
		assertEquals(7, Device.screen());
	}
}
