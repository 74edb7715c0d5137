/*
 * Fills the bag with copies of item (0,6) until countFreeSlots reports none, so the stage-end
 * quest reward lands in Player.inventory2. Back in the field, the test opens that list and tries
 * to take the first item while the bag is still full. It then frees exactly one slot by removing
 * the last filler and takes again, expecting the list to shrink by one and the item to reach the
 * bag.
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
import app.Journey;
import com.dralafen.items.Equipment;
import game.actor.Actor;
import game.actor.Player;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class OverflowBagTest {
	/** A reward that finds the bag full waits in the overflow bag (百纳带) until there is room. */
	@Test
	public void aRewardForAFullBagWaitsInTheOverflowBag() throws Exception {
		Journey.toField();
		Equipment filler = null;
		// Each pass adds one item. filler ends as the last one added, and it is later removed to
		// make room for exactly one.
		while (Actor.countFreeSlots() > 0) { // a bag full of gear, as picked up in play
			filler = Equipment.createItem((byte) 0, (short) 6);
			Player.addItem(filler);
		}
		// addItem returns false once no slot is free.
		assertTrue(!Player.addItem(Equipment.createItem((byte) 0, (short) 6))); // a pickup stays on the ground
		Journey.walkToStageEnd(); // quest 1 pays an item that finds no room
		int waiting = Player.inventory2.size();
		assertTrue(waiting > 0);
		Equipment first = (Equipment) Player.inventory2.get(0);
		assertFalse(first.getFullName(), first.getFullName().startsWith("null")); // its grade is one the names know
		Journey.enterStage(); // back in the field, which shows the overflow bag's button
		Device.waitFrames(10);
		assertTrue(BattleScene.extraLayer.isEnabled());

		Device.tapControl(38, 18); // open it: the first item is selected
		assertTrue(Device.waitUntil(10, () -> BattleScene.instance.effectD.isEnabled()));
		Device.tapControl(37, 15); // take: the bag is still full
		Device.waitFrames(5);
		// The take is refused while the bag is full, so the list keeps its size.
		assertEquals(waiting, Player.inventory2.size());

		Actor.takeItemFromInv(filler); // room for one (as the bag's destroy does)
		Device.tapControl(37, 15);
		// With one free slot the take moves exactly one item, leaving waiting - 1.
		assertTrue(Device.waitUntil(10, () -> Player.inventory2.size() == waiting - 1));
		assertTrue(Actor.hasItemInInv(first));
		Device.tapControl(37, 12); // close
		assertTrue(Device.waitUntil(10, () -> !BattleScene.instance.effectD.isEnabled()));
	}
}
