package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.Device;
import app.Journey;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class FieldPlayTest {
	@Test
	public void attackAndMove() throws Exception {
		Journey.toField();
		for (int i = 0; i < 10; i++) {
			Device.waitFrames(5);
			System.out.println("R2 s " + Device.screen() + " stage " + BattleScene.currentStage + " " + Device.scene().getClass().getSimpleName() + " p " + (BattleScene.player.posX >> 8) + "," + (BattleScene.player.posY >> 8) + " st " + BattleScene.player.state + " m " + BattleScene.currentMission + " dbg " + BattleScene.debugFlag);
		}
		Device.save(new File("target/frames/r2-field.png"));
		Device.key("5");
		System.out.println("R2 after 5: st " + BattleScene.player.state);
		Device.waitFrames(3);
		System.out.println("R2 after 5+3: st " + BattleScene.player.state);
		Device.drag(100, 380, 160, 380);
		System.out.println("R2 after drag p " + (BattleScene.player.posX >> 8) + "," + (BattleScene.player.posY >> 8) + " st " + BattleScene.player.state);
		Device.save(new File("target/frames/r2-field2.png"));
	}
}
