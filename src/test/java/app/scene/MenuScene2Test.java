/*
 * Boots the app through Device and checks the main menu scene, a pixel of its background and its
 * playing music, then pauses and resumes the activity to see the game loop thread replaced.
 * Device.start must run first, because every later check reads state it creates. That state is the
 * SoundManager singleton's current track, its private player field reached by reflection, and the
 * static BattleScene.gameThread, which pause ends and resume starts again.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import app.Device;
import app.game.BattleScene;
import app.res.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

/** The app boots through the loader (17) to the main menu (2), shows its art and plays its music. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class MenuScene2Test {

	@Test
	public void bootReachesTheMenuWithItsArtAndMusic() throws Exception {
		Device.start();
		assertTrue(Device.waitScreen(2, 3000));
		assertTrue(Device.scene() instanceof MenuScene2);
		// A few frames let the menu draw before its pixel is sampled.
		Device.waitFrames(5);
		// mainmenu.png is one navy colour; the bottom-left corner lies outside the intro band
		assertEquals(0xFF203050, Device.pixel(20, 460));
		SoundManager sound = SoundManager.getInstance();
		assertEquals(SoundManager.MAIN_MENU_MUSIC, sound.currentMusicId);
		// The player field is private, so reflection reads it and the MediaPlayer itself is asked
		// whether it plays.
		java.lang.reflect.Field player = SoundManager.class.getDeclaredField("player");
		player.setAccessible(true);
		assertTrue(((MediaPlayer) player.get(sound)).isPlaying());

		// leaving the app and coming straight back: the old game loop has ended, one loop goes on
		Thread loop = BattleScene.gameThread;
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(Device.activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(Device.activity);
		// Checked only after resume: the kept thread must be dead, so resume started a loop rather
		// than reusing the old one.
		assertFalse(loop.isAlive());
		Device.waitFrames(2);
		// Two frames give the resumed loop time to start, so gameThread now names a live thread.
		assertTrue(BattleScene.gameThread.isAlive());
	}
}
