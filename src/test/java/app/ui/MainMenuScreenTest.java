/*
 * In the field, opens the role menu's system tab through systemMenu and checks three things: in an
 * unpaid game the return to the world map asks nothing, help opens and closes, and the music bar's
 * left arrow lowers SoundManager's musicVolume. It then buys the activation purchase through
 * BattleScene.billing with a paid answer queued, sets the experience in stats[7] to 1000, and
 * confirms the return. The return must end on the world map with 700 experience. settle runs
 * between the steps so that taps reach a free field.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.pay.PayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.Device;
import app.Journey;
import app.game.BattleScene;
import app.res.SoundManager;

/**
 * The system tab of the role menu in the field: help, the music volume, and the return to
 * the world map at the cost of 30% of the hero's experience, which only a paid game offers.
 * (Its return to the main menu is walked by SaveSlotScreenTest.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class MainMenuScreenTest {

	/** From the field: the portrait opens the role menu, the last tab its system menu. */
	private static MainMenuScreen systemMenu() throws Exception {
		Device.tapControl(38, 12);
		assertTrue(Device.waitScreen(7, 200));
		Device.waitFrames(30);
		Device.tapControl(0, 14);
		assertTrue(Device.waitUntil(30, () -> SceneManager.currentScreen instanceof MainMenuScreen));
		Device.waitFrames(30); // its panels slide in
		return (MainMenuScreen) SceneManager.currentScreen;
	}

	/** Taps through the stage's story (dialogue at 104, then a timed guide) until the field is free again. */
	private static void settle() throws Exception {
		int calm = 0;
		for (int i = 0; i < 200 && calm < 6; i++) {
			Device.waitFrames(10);
			// calm counts consecutive free checks: screen 4, no current mission and no active
			// buttons. Six in a row, or 60 frames, end the loop, and any busy check resets the
			// count to 0.
			calm = Device.screen() == 4 && BattleScene.currentMission < 0 && !BattleScene.buttonsActive ? calm + 1 : 0;
			// The screen centre is tapped only while dialogue at 104 is shown on an EffectScene2
			// and flagAf is set.
			if (Device.screen() == 104 && BattleScene.flagAf && Device.scene() instanceof app.scene.EffectScene2) {
				Device.tap(400, 240);
			}
		}
		assertEquals(4, Device.screen());
	}

	@Test
	public void helpVolumeAndReturnToMap() throws Exception {
		Journey.toField();
		settle();
		Journey.fight();
		MainMenuScreen menu = systemMenu();

		// Unpaid, the return to the world map is disabled: a tap asks nothing.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Device.tapControl(7, 13);
		Device.waitFrames(10);
		// Idling the main looper makes sure that a dialog posted there would already exist.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		Device.tapControl(7, 11);
		assertTrue(Device.waitUntil(20, () -> menu.helpVisible));
		Device.waitFrames(20); // the help panel slides in
		Device.tapControl(0, 22);
		assertTrue(Device.waitUntil(20, () -> !menu.helpVisible));
		assertEquals(7, Device.screen());

		// The music volume bar steps down with its left arrow.
		float volume = SoundManager.getInstance().musicVolume;
		Device.tapControl(7, 19);
		assertTrue(Device.waitUntil(10, () -> volume != SoundManager.getInstance().musicVolume));
		// Volume is selected / itemCount; with 6 of 10 selected it is 0.6.
		assertEquals((float) menu.speedBar.selected / menu.speedBar.itemCount, SoundManager.getInstance().musicVolume, 0.001f);

		Device.tapControl(0, 22);
		// Closing the menu lands in the field, and settle waits out any story running there.
		settle();

		// The story's activation purchase (billing 0), answered as paid, unlocks the return.
		PayController.payNextRequest();
		// billing.a with 0 asks for purchase 0, and the queued paid answer completes it.
		BattleScene.billing.a((byte) 0);
		Device.waitFrames(10);
		settle();
		assertTrue(BattleScene.payFlagA);
		// Experience as a fight leaves it.
		BattleScene.player.stats[7] = 1000;
		systemMenu();
		Device.tapControl(7, 13);
		// Any dialog other than the kept one means the return asked to confirm.
		assertTrue(Device.waitUntil(10, () -> ShadowAlertDialog.getLatestAlertDialog() != before));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, ask);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Loading comes first at screen 3, then the field at screen 4.
		assertTrue(Device.waitScreen(3, 200));
		assertTrue(Device.waitScreen(4, 600));
		assertTrue(BattleScene.onWorldMap);
		// 1000 minus 30%, which is 300, leaves 700.
		assertEquals(700, BattleScene.player.stats[7]);
	}
}
