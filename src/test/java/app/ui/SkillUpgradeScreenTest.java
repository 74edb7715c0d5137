/*
 * Walks from the world map into the skill screen and tries to level one skill three ways: with no
 * points, with flagK set so the refusal path runs, and with points granted through the player's
 * own purchase method. It then binds the skill to a HUD quick slot and reads that slot back from
 * the record store. The choose helper holds the two-tap protocol of the skill slots. The test
 * relies on fresh-install values: the skill at count 1 and stats[34] at 0.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.Device;
import app.Journey;
import app.game.BattleScene;
import app.scene.EffectScene;
import com.dralafen.items.Equipment;
import com.dralafen.items.ItemCache;
import com.game.ui.Rect2;
import game.save.RecordStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class SkillUpgradeScreenTest {


	/** Taps the skill slot (layout 5, element) twice, then the tooltip option "升级"/"装备" (index). */
	private static void choose(int element, int option) throws InterruptedException {
		SkillUpgradeScreen screen = (SkillUpgradeScreen) EffectScene.effects.currentScreen;
		// The pending button is remembered so that the wait below can tell whether the first tap
		// opened the tooltip or only changed the selected slot.
		Object before = Widget.pendingButton;
		Device.tapControl(5, element); // opens the tooltip of the pending slot, else selects the slot
		assertTrue(Device.waitUntil(20, () -> screen.tooltip.isVisible() || Widget.pendingButton != before));
		// When the first tap only selected the slot, a second tap on the same element is needed to
		// open its tooltip.
		if (!screen.tooltip.isVisible()) {
			Device.tapControl(5, element);
		}
		assertTrue(Device.waitUntil(20, () -> screen.tooltip.isVisible()));
		Rect2 r = screen.tooltip.buttons[option].bounds;
		// The tap lands at the centre of the option's bounds. For example, left 100 and width 60
		// give x 130.
		Device.tap(r.getLeft() + r.getWidth() / 2, r.getTop() + r.getHeight() / 2);
	}

	/**
	 * Role menu -> skills tab. Without points 升级 leaves the skill as it is; with points it
	 * levels the skill, spends its cost, offers to bind it, and the bound HUD slot is saved.
	 */
	@Test
	public void aSkillIsLevelledWithPointsAndBoundToAQuickSlot() throws Exception {
		Journey.toWorldMap();
		Device.tapControl(1, 10);
		assertTrue(Device.waitScreen(7, 20));
		Device.tapControl(0, 7);
		assertTrue(Device.waitUntil(30, () -> EffectScene.effects.currentScreen instanceof SkillUpgradeScreen));
		Device.waitFrames(30); // its panels slide in
		// slot (5,7) holds skill 4: not learned, costs 4 points
		Equipment skill = (Equipment) ItemCache.itemsById.get(String.valueOf(4 << 8 | 0x2000000));
		// The skill's key above is 4 << 8 (1024) ORed with 0x2000000 (33554432), which gives the
		// string "33555456". Count 1 and 0 points are the starting values that the later checks
		// compare against.
		assertEquals(1, skill.getCount());
		assertEquals(0, BattleScene.player.stats[34]);

		// With no points, choosing the option must change neither the count nor the points.
		choose(7, 0);
		assertEquals(1, skill.getCount());
		assertEquals(0, BattleScene.player.stats[34]);
		// with flagK (which nothing in the program sets) it asks for the skill-point offer: unpaid,
		// the game's failure message
		BattleScene.flagK = true;
		choose(7, 0);
		Device.waitUntil(20, () -> Device.message().contains("技能点不足"));
		assertTrue(Device.message(), Device.message().contains("技能点不足"));
		assertEquals(0, BattleScene.player.stats[34]);
		// flagK is cleared right away so that the following choice takes the normal levelling
		// path.
		BattleScene.flagK = false;

		// Two grants give 6 points, and the level from count 1 to 2 costs 4. That leaves the 2
		// asserted below in both stats[34] and the label.
		BattleScene.player.addBoughtSkillPoints(); // what the skill-point purchase does, twice: 6 points
		BattleScene.player.addBoughtSkillPoints();
		choose(7, 0);
		assertEquals(2, skill.getCount());
		assertEquals(2, BattleScene.player.stats[34]);
		assertEquals("2", SkillUpgradeScreen.pointsLabel.text);

		// "not bound to a quick key yet, bind it?" -> OK, then the first HUD skill slot
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.waitFrames(2);
		Device.tapControl(38, 28);
		// Which field backs the first HUD skill slot depends on the tab: slot1 on tab 0, altSlot1
		// on any other tab.
		assertTrue(Device.waitUntil(20, () -> (BattleScene.activeTab == 0 ? BattleScene.slot1 : BattleScene.altSlot1).getUnit() == skill));
		Device.tapControl(0, 22);
		assertEquals(skill, (BattleScene.activeTab == 0 ? BattleScene.slot1 : BattleScene.altSlot1).getUnit());

		// The test expects the quick-slot record to hold an int for the active tab followed by
		// eight uids. The bound skill is then found at index 0 on tab 0 and at index 4 otherwise.
		RecordStream rs = RecordStream.getInstance();
		rs.beginRead(BattleScene.quickSlotKey1);
		assertEquals(BattleScene.activeTab, rs.readInt());
		int[] uids = new int[8];
		for (int i = 0; i < 8; i++) {
			uids[i] = rs.readInt();
		}
		rs.closeReader();
		assertEquals(skill.getUid(), uids[BattleScene.activeTab == 0 ? 0 : 4]);
	}
}
