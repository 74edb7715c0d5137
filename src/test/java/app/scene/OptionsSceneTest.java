package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.Device;
import app.data.PaletteUtil;
import app.game.BattleScene;
import app.res.SoundManager;

/**
 * The options the settings screen saves on leaving (ML_Config) are what the next start reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class OptionsSceneTest {

	/** Sets the options as the settings screen's sliders and toggles do. */
	private static void choose(float music, boolean vibration, boolean second) {
		BattleScene.resourceLoader.setMusicVolume(music);
		BattleScene.vibrationEnabled = vibration;
		PaletteUtil.musicOn = second;
	}

	@Test
	public void optionsSurviveARestart() throws Exception {
		Device.start();
		assertTrue(Device.waitScreen(2, 400));
		Device.waitFrames(30);
		Device.tapControl(24, 6);
		Device.waitFrames(40);
		Device.tapControl(24, 2);
		assertTrue(Device.waitScreen(21, 200));
		Device.waitFrames(40);

		// Back saves the options.
		choose(0.25f, false, true);
		Device.tapControl(0, 22);
		assertTrue(Device.waitScreen(2, 200));

		// Changed again but not saved: the next start reads the saved ones.
		choose(1f, true, false);
		BattleScene.loadConfig();
		assertEquals(0.25f, SoundManager.getInstance().musicVolume, 0f);
		assertFalse(BattleScene.vibrationEnabled);
		assertTrue(PaletteUtil.musicOn);
	}
}
