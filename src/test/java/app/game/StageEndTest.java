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
import com.game.dialog.QuestReward;
import com.game.ui.LayoutUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class StageEndTest {
	/** Walking stage 1 to its quest marker plays the closing mission: quest 1 done, back on the world map. */
	@Test
	public void theQuestMarkerEndsTheStage() throws Exception {
		Journey.toField();
		short[] stick = LayoutUtil.getRect(38, 6);
		Device.touch(MotionEvent.ACTION_DOWN, stick[0] + stick[2] - 10, stick[1] + stick[3] / 2);
		for (int i = 0; i < 100 && BattleScene.currentStage == 1; i++) {
			Device.waitFrames(5);
		}
		Device.touch(MotionEvent.ACTION_UP, stick[0] + stick[2] - 10, stick[1] + stick[3] / 2);
		assertTrue(Device.waitScreen(4, 3000));
		assertEquals(0, BattleScene.currentStage);
		assertEquals(100, QuestReward.table[1].questId);
		Device.waitFrames(10);
		assertEquals(4, Device.screen());
	}
}
