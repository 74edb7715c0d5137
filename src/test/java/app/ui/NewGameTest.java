package app.ui;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.Device;
import app.game.BattleScene;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class NewGameTest {
	@Test
	public void newGameReachesTheWorldMap() throws Exception {
		Device.start();
		assertTrue(Device.waitScreen(2, 300));
		Device.waitFrames(30);
		Device.tapControl(24, 6);
		Device.tapControl(24, 1);
		System.out.println("R2 after start: " + Device.screen());
		assertTrue(Device.waitScreen(16, 60));
		Device.waitFrames(20);
		Device.save(new File("target/frames/r2-16.png"));
		Device.tapControl(17, 16);
		System.out.println("R2 after new: " + Device.screen());
		for (int i = 0; i < 30 && Device.screen() != 4; i++) {
			Device.waitFrames(10);
			System.out.println("R2 " + Device.screen() + " " + Device.scene());
		}
		Device.waitFrames(20);
		Device.save(new File("target/frames/r2-4.png"));
		assertTrue(Device.waitScreen(4, 300));
	}
}
