/*
 * Opens the options scene from the main menu, steps the music and effect sliders down, and toggles
 * vibration off and on. It then leaves and reads back the ML_Config record. The sliders write
 * straight into SoundManager's volumes. Back writes those two volumes, the vibration flag and
 * PaletteUtil.musicOn into the record in that order, and the reads at the end follow that order
 * field by field.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.Device;
import app.Journey;
import app.data.PaletteUtil;
import app.game.BattleScene;
import app.res.SoundManager;
import game.save.RecordStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Options from the main menu: music and effect volume, vibration, and back saves the config
 * record that the next boot reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class OptionsSceneTest {

	@Test
	public void changeSettingsAndSaveThemOnBack() throws Exception {
		Device.start();
		Journey.menu("helpButton");
		Device.tapControl(24, 2);
		// Screen 21 is the options scene cast below; the twenty frames let it settle before taps
		// land on its controls.
		assertTrue(Device.waitScreen(21, 10));
		Device.waitFrames(20);
		OptionsScene options = (OptionsScene) Device.scene();
		SoundManager sound = SoundManager.getInstance();

		Device.tapControl(9, 6); // music: one step down
		int n = options.musicSlider.itemCount;
		// The expected value after one step is (n-2)/n; with n = 10 that is 8/10 = 0.8.
		assertEquals((n - 2) / (float) n, sound.musicVolume, 1e-6);
		Device.tapControl(9, 8); // effects: one step down
		n = options.sfxSlider.itemCount;
		assertEquals((n - 2) / (float) n, sound.effectVolume, 1e-6);

		Device.tapControl(9, 12); // vibration off
		// The flag is polled because the toggle may take effect on a later frame.
		assertTrue(Device.waitUntil(10, () -> !BattleScene.vibrationEnabled));
		Device.tapControl(9, 12); // and on again: it vibrates
		// The Robolectric shadow of the activity's vibrator reports the length of the last
		// vibration, 300 ms for turning the option back on.
		assertEquals(300, shadowOf(Device.activity.vibrator).getMilliseconds());

		Device.tapControl(0, 22);
		assertTrue(Device.waitScreen(2, 10));
		// the record as the next boot reads it (BattleScene.loadConfig)
		RecordStream rs = RecordStream.getInstance();
		assertTrue(RecordStream.recordExists("ML_Config"));
		// The reads must follow the write order, two floats then two booleans; reading out of
		// order would pair values with the wrong fields.
		rs.beginRead("ML_Config");
		assertEquals(sound.musicVolume, rs.readFloat(), 0);
		assertEquals(sound.effectVolume, rs.readFloat(), 0);
		assertEquals(BattleScene.vibrationEnabled, rs.readBoolean());
		assertEquals(PaletteUtil.musicOn, rs.readBoolean());
		rs.closeReader();
	}
}
