/*
 * Plays an intro that cycles through backgrounds. onEnter loads three images and a full-size
 * region of each, and reuses the second pair as the fourth frame. onRender advances the frame by
 * counting renders against frameDurations and draws both sprites and a prompt line. Any key press,
 * or tickCount reaching 3 while GameUtils.enabled is set, moves to screen 3 and sets dataStore to
 * not opaque with a fixed colour.
 */
package app.scene;

import app.game.BattleScene;
import app.game.GameUtils;
import app.input.InputState;
import com.game.ui.LayoutUtil;
import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;

/**
 * 剧情场景
 */
public final class StoryScreen implements Scene {
	/**
	 * Static, so it keeps its value between entries; it is compared using the shared
	 * BattleScene.countJ.
	 */
	private static int frameIndex;
	private static BitmapSprite[] backgroundImages = new BitmapSprite[4];
	private static BitmapSprite[] backgroundCrops = new BitmapSprite[4];
	public static int[][] levelBounds = new int[][] { { 0, 20, 20, 160, 180 }, { 0, 100, 200, 160, 180 }, { 0, 50, 100, 160, 180 } };
	/**
	 * The number of renders per frame. With countJ starting at 0, frame 0 is drawn on renders 1 to
	 * 10, and render 11 resets the counter and draws frame 1.
	 */
	private static int[] frameDurations = new int[] { 10, 2, 2, 2 };
	public static String[] storyLines = new String[] { "一段未了的情缘 |一段尘封的记忆", "我|为何来到此地|为何而来|为谁而来",
			"是宿命的召唤|还是前世的情缘未了|一切的答案|或许就要在这里揭开....", };

	public final void onEnter() {
		// Each slot loads only while null, and its region spans the whole image from (0,0) to its
		// width and height.
		if (backgroundImages[0] == null) {
			backgroundImages[0] = GameUtils.loadImage("bgImg_a");
			int width = backgroundImages[0].getWidth();
			int height = backgroundImages[0].getHeight();
			backgroundCrops[0] = BitmapSprite.createRegion(backgroundImages[0], 0, 0, width, height, 2);
		}

		if (backgroundImages[1] == null) {
			backgroundImages[1] = GameUtils.loadImage("bgImg_b");
			int width = backgroundImages[1].getWidth();
			int height = backgroundImages[1].getHeight();
			backgroundCrops[1] = BitmapSprite.createRegion(backgroundImages[1], 0, 0, width, height, 2);
		}

		if (backgroundImages[2] == null) {
			backgroundImages[2] = GameUtils.loadImage("bgImg_c");
			int width = backgroundImages[2].getWidth();
			int height = backgroundImages[2].getHeight();
			backgroundCrops[2] = BitmapSprite.createRegion(backgroundImages[2], 0, 0, width, height, 2);
		}

		// 第四帧复用第二帧的图片
		if (backgroundImages[3] == null) {
			backgroundImages[3] = backgroundImages[1];
			backgroundCrops[3] = backgroundCrops[1];
		}
		GameUtils.noOpA();
	}
	
	public final void onDispose() {
		LayoutUtil.releaseGroups(new int[] { 14 });
		// Emptied, so that the next onEnter loads the images again.
		backgroundImages = new BitmapSprite[4];
		backgroundCrops = new BitmapSprite[4];
	}
	
	public final void onUpdate() {
		GameUtils.noOpC();
		// tickCount 1 and 2 each call noOpA once and clear enabled; tickCount 3 also resets the
		// count and leaves for screen 3.
		if (GameUtils.enabled && GameUtils.tickCount == 1) {
			GameUtils.noOpA();
			GameUtils.enabled = false;
		} else if (GameUtils.enabled && GameUtils.tickCount == 2) {
			GameUtils.noOpA();
			GameUtils.enabled = false;
		} else if (GameUtils.enabled && GameUtils.tickCount == 3) {
			GameUtils.enabled = false;
			GameUtils.tickCount = 0;
			BattleScene.setScreen(3);
			BattleScene.dataStore.setOpaque(false);
			BattleScene.dataStore.setColor(0x00F5F7D0);
		}

		// A key press makes the same exit as tickCount 3, and is checked after the tick branch in
		// the same update.
		if (InputState.hasPressed()) {
			GameUtils.enabled = false;
			GameUtils.tickCount = 0;
			BattleScene.setScreen(3);
			if (BattleScene.dataStore != null) {
				BattleScene.dataStore.setOpaque(false);
				BattleScene.dataStore.setColor(0x00F5F7D0);
			}
		}
	}
	
	public final void onRender(CanvasPainter paint) {
		BattleScene.countJ++;
		BattleScene.clearFrame(paint, 0);
		// The counter is incremented before this check, so a frame advances on the render where
		// countJ first exceeds its duration.
		if (!(BattleScene.countJ <= frameDurations[frameIndex])) {
			BattleScene.countJ = 0;
			frameIndex++;
		} else if (frameIndex == frameDurations.length - 1) {
			frameIndex = 0;
		}
		// Each frame draws the full image at x 50 and its region at x 750, both at y 210.
		paint.drawBitmap(backgroundImages[frameIndex], 50, 210, 3);
		paint.drawBitmap(backgroundCrops[frameIndex], 750, 210, 3);
		String lastText = GameUtils.lastText;
		int spacing = GameUtils.spacing;
		int[] colors = GameUtils.intTable;
		GameUtils.noOpB(paint, lastText, spacing, colors);
		// The opaque flag is saved, cleared while the prompt is drawn, and then restored, so the
		// prompt leaves dataStore's state unchanged for later drawing.
		boolean flag = BattleScene.dataStore.isOpaque();
		BattleScene.dataStore.setOpaque(false);
		int x = 400; 			// 文本 X 坐标
		int y = 465; 			// 文本 Y 坐标
		// 绘制文本
		String text = "按任意键继续";
		GameUtils.drawOutlinedText(paint, text, x, y, 33, 16770143, 4473924);
		BattleScene.dataStore.setOpaque(flag);
		LoadingScene.drawFrame(paint);
	}
	
	public final void onInput(int x, int y, byte state) {

	}
}
