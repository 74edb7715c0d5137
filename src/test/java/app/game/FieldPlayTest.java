package app.game;

import static org.junit.Assert.assertEquals;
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
	/** J11: in stage 1 the attack pad makes the player attack, and the stick held right walks him right. */
	@Test
	public void theAttackPadAttacksAndTheStickWalks() throws Exception {
		Journey.toField();
		assertEquals(1, BattleScene.currentStage);
		Device.waitFrames(20);
		assertEquals(0, BattleScene.player.state);

		short[] pad = LayoutUtil.getRect(38, 27);
		Device.touch(MotionEvent.ACTION_DOWN, pad[0] + pad[2] / 2, pad[1] + pad[3] / 2);
		assertEquals(3, BattleScene.player.state); // attacking
		Device.touch(MotionEvent.ACTION_UP, pad[0] + pad[2] / 2, pad[1] + pad[3] / 2);
		Device.waitFrames(30);

		short[] stick = LayoutUtil.getRect(38, 6);
		int x = BattleScene.player.posX;
		Device.touch(MotionEvent.ACTION_DOWN, stick[0] + stick[2] - 10, stick[1] + stick[3] / 2);
		Device.waitFrames(10);
		assertEquals(1, BattleScene.player.state); // walking
		assertTrue(BattleScene.player.posX > x);
		Device.touch(MotionEvent.ACTION_UP, stick[0] + stick[2] - 10, stick[1] + stick[3] / 2);
		Device.waitFrames(5);
		assertEquals(0, BattleScene.player.state);
	}
}
