/*
 * Opens the role menu from the field's portrait and compares the status labels with the player's
 * stats array: stats[19] in coinLabel, stats[1] over stats[2] in hpLabel, and stats[5] in
 * defLabel. It then tries the level-up purchase with a paid answer queued and checks that
 * stats[19] stays the same. Closing passes the script screen, so the loop taps through dialogue at
 * screen 104 when flagAf is set, until the field's screen 4 comes back.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.pay.PayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.Device;
import app.Journey;
import app.game.BattleScene;

/**
 * The status tab of the role menu, opened from the field's portrait, shows the hero's stats;
 * its level-up offer stays shut in an unpaid game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class GameSceneTest {

	@Test
	public void statusFromTheField() throws Exception {
		Journey.toField();
		Device.waitFrames(30);
		Device.tapControl(38, 12);
		assertTrue(Device.waitScreen(7, 200));
		Device.waitFrames(30);
		assertTrue(SceneManager.currentScreen instanceof GameScene);
		int[] stats = BattleScene.player.stats;
		// The labels are static fields of GameScene, read directly.
		assertEquals(Integer.toString(stats[19]), GameScene.coinLabel.text);
		assertEquals(stats[1] + "/" + stats[2], GameScene.hpLabel.text);
		assertEquals(Integer.toString(stats[5]), GameScene.defLabel.text);

		// The level-up purchase (three levels) is disabled until the game is paid for: a tap asks
		// for nothing, even with the next request answered as paid.
		PayController.payNextRequest();
		// Kept to show that the purchase left stats[19] unchanged.
		int level = stats[19];
		Device.tapControl(0, 38);
		Device.waitFrames(20);
		assertEquals(level, stats[19]);

		// Closing goes back to the field through the script screen, which here runs the stage's
		// opening dialogue first (tapped through).
		Device.tapControl(0, 22);
		// Checks up to 60 times, ten frames apart, and taps the centre of the 800 by 480 screen
		// only while dialogue is shown and flagAf is set.
		for (int i = 0; i < 60 && Device.screen() != 4; i++) {
			Device.waitFrames(10);
			if (Device.screen() == 104 && BattleScene.flagAf) {
				Device.tap(400, 240);
			}
		}
		assertEquals(4, Device.screen());
	}
}
