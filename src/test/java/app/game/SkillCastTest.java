/*
 * Reaches the field and waits until the monster at actorSlotMap[1] is within reach. It then taps
 * skill control 28 twice: the first tap spends the skill's getPower in mana and lowers the
 * monster's life, the second brings the cooldown message. A peach and a pill with count 2 are then
 * bound to the two item slots, and each slot is tapped to check counts and that a count of 0
 * empties the slot.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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
public class SkillCastTest {
	/**
	 * The hero's level gives him mana; the skill in 技能1 cast beside a monster spends its cost and
	 * hurts it, a second tap at once is refused for the cooldown, and the item slots each use the
	 * potion they show, 物品2 keeping its potion until the last one is used.
	 */
	@Test
	public void aBoundSkillSpendsManaAndHurtsTheMonsterAndEachItemSlotUsesItsOwnItem() throws Exception {
		Journey.toField();
		Journey.pastGuide();
		Player hero = BattleScene.player;
		assertEquals(100, hero.stats[4]); // level 70
		Actor monster = BattleScene.actors[BattleScene.actorSlotMap[1]];
		assertTrue(Device.waitUntil(300, () -> hero.canReach(monster))); // it walks up to him
		Equipment skill = BattleScene.slot1.getUnit();
		int mana = hero.stats[3], life = monster.stats[1];
		hero.regenCounter = Short.MAX_VALUE; // no regeneration tick among the tap's frames
		Device.tapControl(38, 28);
		// Mana is read right after the tap, so the cost is paid at once, while the damage is
		// waited for.
		assertEquals(mana - skill.getPower(), hero.stats[3]);
		assertTrue(Device.waitUntil(30, () -> monster.stats[1] < life));
		Device.tapControl(38, 28);
		assertTrue(Device.waitUntil(10, () -> Device.gameToasts.contains("技能冷却中,请稍后!")));

		Equipment peach = Equipment.createItem((byte) 1, (short) 1), pill = Equipment.createItem((byte) 1, (short) 2);
		Player.addItem(peach);
		Player.addItem(pill);
		BattleScene.bottomSlot.setUnit(peach); // 物品1, as the bag's quick key binds it
		BattleScene.bottomRightSlot.setUnit(pill);
		// Count 2 is set so the pill slot can be seen to keep its item at 1 and drop it at 0.
		pill.setCount(2);
		// The peach's starting count is read, so the tap is checked as exactly one less.
		int peaches = peach.getCount();
		Device.tapControl(38, 32);
		assertEquals(peaches - 1, peach.getCount());
		assertEquals(2, pill.getCount());
		assertSame(pill, BattleScene.bottomRightSlot.getUnit()); // 物品1's tap leaves 物品2 as it is
		Device.tapControl(38, 33);
		assertEquals(1, pill.getCount());
		assertSame(pill, BattleScene.bottomRightSlot.getUnit()); // kept while its count lasts
		Device.tapControl(38, 33);
		assertEquals(0, pill.getCount());
		// At count 0 the slot is emptied.
		assertNull(BattleScene.bottomRightSlot.getUnit());
	}
}
