/*
 * One long test runs over a single slot. A new game is scored and saved, left for the main menu,
 * continued with Load, replayed through the chapter map, and finally overwritten after the slot's
 * confirm dialog. slots and leaveToMenu are the two legs each round repeats. leaveToMenu takes the
 * layout group and element of the role menu button, plays the field's opening mission, and
 * confirms the system tab's return to the main menu. Gold in stats[14] tracks the saved state: it
 * is kept over the load and is zero after the overwrite.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import game.save.GameSaver;

/**
 * A saved game is continued from the slot screen; its chapter map opens from the slot
 * and starts a chapter the story opened.
 * On a filled slot, the new game overwrites it after the game's dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class SaveSlotScreenTest {

	/** From the main menu to the slot screen. */
	private static void slots() throws Exception {
		Device.tapControl(24, 1);
		assertTrue(Device.waitScreen(16, 200));
		Device.waitFrames(30);
	}

	/** From the map or field through its role menu button and settings panel back to the main menu. */
	private static void leaveToMenu(int group, int element) throws Exception {
		// Past the field's opening mission, then its menu button.
		Device.waitScreen(4, 3000);
		Journey.playMission();
		Device.waitFrames(60);
		Journey.pastGuide();
		Device.tapControl(group, element);
		assertTrue(Device.waitScreen(7, 200));
		Device.waitFrames(30);
		Device.tapControl(0, 14);
		assertTrue(Device.waitUntil(30, () -> SceneManager.currentScreen instanceof MainMenuScreen));
		Device.waitFrames(30); // its panels slide in
		Device.tapControl(7, 12);
		// Waits until the return's confirm dialog is among the shown dialogs before pressing its
		// positive button.
		assertTrue(Device.waitUntil(20, () -> !Device.dialogs().isEmpty()));
		Device.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Device.waitScreen(2, 200));
		Device.waitFrames(30);
	}

	@Test
	public void continueAndChapterSelect() throws Exception {
		Device.start();
		Journey.menu("startButton");
		// A new game in slot 0; the field saves it on entry.
		slots();
		Device.tapControl(17, 16);
		Journey.waitForStage();
		Device.waitFrames(40);
		int level = BattleScene.player.stats[19];
		// Adds 300 before saving, so the slot holds it; the gold check below expects at least 300.
		BattleScene.addScore(300);
		// Slot 0 is saved directly, so Load finds this state.
		GameSaver.saveSlot(0);
		leaveToMenu(1, 10);
		// the story saved the game again when it opened chapter 1 (with what achievements paid)
		int gold = BattleScene.player.stats[14];
		assertTrue(gold >= 300);

		// Load continues the saved game.
		slots();
		// Shows that the slot screen has read slot 0.
		assertTrue(GameSaver.slotLoaded[0]);
		Device.tapControl(17, 13);
		// Loading (3) and the script (101) run on into the field.
		assertTrue(Device.waitScreen(4, 900));
		assertEquals(1, BattleScene.pageMode);
		assertEquals(level, BattleScene.player.stats[19]);
		assertEquals(gold, BattleScene.player.stats[14]);
		// 300 frames in the field, during which no exit may be recorded.
		Device.waitFrames(300);
		assertFalse(Device.exited);

		// The slot's chapter button opens the chapter map. The first visit's story opened
		// chapter 1 (and saved it), so confirming it starts its stage.
		leaveToMenu(1, 10);
		slots();
		assertEquals(1, SaveSlotScreen.slot0Extra0);
		Device.tapControl(17, 17);
		assertTrue(Device.waitScreen(42, 200));
		Device.waitFrames(40);
		Device.tapControl(53, 10);
		Journey.waitForStage();
		// The chapter map's control starts stage 1.
		assertEquals(1, BattleScene.currentStage);
		// and it plays: past its opening mission the stick walks the hero to the chapter's end
		Journey.playMission();
		Journey.pastGuide();
		Journey.walkToStageEnd();
		// Reaching the chapter's end returns the stage to 0.
		assertEquals(0, BattleScene.currentStage);

		// On a filled slot, its button asks before the save is overwritten; cancel keeps it,
		// OK starts a new game over it.
		leaveToMenu(1, 10);
		slots();
		Device.tapControl(17, 11);
		assertTrue(Device.waitUntil(20, () -> !Device.dialogs().isEmpty()));
		assertEquals("是否确定开始新游戏,存档将被覆盖?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Cancel leaves the save as it was and the slot screen at 16.
		Device.press(DialogInterface.BUTTON_NEUTRAL); // 取消
		Device.waitFrames(10);
		assertEquals(16, Device.screen());
		Device.tapControl(17, 11);
		assertTrue(Device.waitUntil(20, () -> !Device.dialogs().isEmpty()));
		Device.press(DialogInterface.BUTTON_POSITIVE);
		Journey.waitForStage();
		// The new game starts with no gold, so the old save's gold is gone.
		assertEquals(0, BattleScene.player.stats[14]);
	}
}
