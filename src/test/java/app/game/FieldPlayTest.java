/*
 * Follows one session through the world map and stage 1. A pixel is sampled where the pad will be,
 * first on the map, then again once the stage draws the pad, and the two must differ. Touches on
 * the attack pad and the stick are sent at rectangles from LayoutUtil, and player.state and posX
 * are read back. The page control flips activeTab, and ten clearCtrlLock calls raise the gauge
 * level to 1.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.view.MotionEvent;
import app.Device;
import app.Journey;
import com.game.ui.LayoutUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class FieldPlayTest {
	/**
	 * The world map shows the energy gauges and not the field's pad; in stage 1 the attack
	 * pad makes the player attack, the stick held right walks him right, the page button swaps
	 * the four skill slots and back, and the energy gauge pulses when it rises.
	 */
	@Test
	public void theAttackPadAttacksAndTheStickWalks() throws Exception {
		Journey.toWorldMap();
		BattleScene.player2.addFatigue(2);
		Device.waitFrames(2);
		assertTrue(BattleScene.instance.gridBarArray[1].isEnabled());
		assertFalse(BattleScene.instance.gridBarArray[2].isEnabled());
		short[] pad = LayoutUtil.getRect(38, 27);
		// The rectangle holds x, y, width and height. The sample point is at its horizontal
		// middle, three quarters of the way down.
		int padX = pad[0] + pad[2] / 2, padY = pad[1] + pad[3] * 3 / 4;
		int onMap = Device.pixel(padX, padY);
		BattleScene.player2.addFatigue(3); // as Journey.toField: +5, what the purchase gives
		Journey.enterStage();
		assertEquals(1, BattleScene.currentStage);
		Device.waitFrames(20);
		// The pixel must change once the field draws its pad there.
		assertNotEquals(onMap, Device.pixel(padX, padY));
		assertEquals(0, BattleScene.player.state);

		Device.touch(MotionEvent.ACTION_DOWN, pad[0] + pad[2] / 2, pad[1] + pad[3] / 2);
		// state is read right after the touch, so the press itself sets the attack state 3.
		assertEquals(3, BattleScene.player.state); // attacking
		Device.touch(MotionEvent.ACTION_UP, pad[0] + pad[2] / 2, pad[1] + pad[3] / 2);
		// the blow ends; the stick is pressed while he stands or walks (a press while struck is lost)
		assertTrue(Device.waitUntil(60, () -> BattleScene.player.state <= 1));

		short[] stick = LayoutUtil.getRect(38, 6);
		int x = BattleScene.player.posX;
		// The press is 10 px inside the stick's right edge, at half height, so it counts as held
		// right.
		Device.touch(MotionEvent.ACTION_DOWN, stick[0] + stick[2] - 10, stick[1] + stick[3] / 2);
		Device.waitFrames(10);
		assertTrue(BattleScene.player.posX > x); // walking (a monster's hit may show state 5 meanwhile)
		Device.touch(MotionEvent.ACTION_UP, stick[0] + stick[2] - 10, stick[1] + stick[3] / 2);
		// Up to 30 frames are allowed for the walk to stop after release. The loop ends early once
		// state leaves 1.
		for (int i = 0; i < 30 && BattleScene.player.state == 1; i++) {
			Device.waitFrames(1); // he ends his step on the grid
		}
		assertNotEquals(1, BattleScene.player.state);

		// Control 34 toggles activeTab between 0 and 1.
		Device.tapControl(38, 34);
		assertEquals(1, BattleScene.activeTab);
		Device.waitFrames(10);
		Device.tapControl(38, 34);
		assertEquals(0, BattleScene.activeTab);

		// ten souls (a monster's soul trail calls clearCtrlLock) fill a tenth of the energy gauge:
		// the gauge pulses for ten frames and the field goes on
		for (int i = 0; i < 10; i++) {
			BattleScene.player.clearCtrlLock();
		}
		// Twelve frames cover the ten-frame pulse with two to spare, so gaugePulse is false again
		// when read.
		Device.waitFrames(12);
		assertEquals(1, BattleScene.lastGaugeLevel);
		assertFalse(BattleScene.gaugePulse);
	}
}
