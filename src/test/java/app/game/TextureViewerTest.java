/*
 * From menu screen 2, a drag from (750,430) to (50,50) turns on debugMode in BattleScene.instance.
 * Taps land on the bounds of menuButtons[1] and [3]. The first sets countAt to 1 and the second
 * resets it to 0. A second tap on [3] then clears debugMode and leaves the game on screen 2.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class TextureViewerTest {
	/**
	 * A finger down in the bottom-right corner and up in the top-left opens the texture
	 * viewer; 检测uiMlg pages the UI textures, 返回 goes back to its menu and then leaves it.
	 */
	@Test
	public void theTwoCornersOpenTheTextureViewer() throws Exception {
		Device.start();
		assertTrue(Device.waitScreen(2, 3000));
		Device.waitFrames(30);
		Device.drag(750, 430, 50, 50);
		BattleScene game = BattleScene.instance;
		assertTrue(game.debugMode);
		Device.tapRect(game.menuButtons[1].bounds);
		assertEquals(1, game.countAt);
		Device.tapRect(game.menuButtons[3].bounds);
		assertEquals(0, game.countAt);
		Device.tapRect(game.menuButtons[3].bounds);
		assertFalse(game.debugMode);
		assertEquals(2, Device.screen());
	}
}
