/*
 * Keeps a growing list of bitmaps: each input with state 1 loads the "test" image and appends it,
 * and each frame clears the screen and prints the list's size.
 */
package app.scene;

import app.game.BattleScene;
import app.game.GameUtils;
import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;

import java.util.Vector;

public final class ImageListScreen implements Scene {
	Vector images;

	public final void onEnter() {
		// A new vector on each entry resets the count to zero; onRender and onInput need this to
		// have run first.
		images = new Vector();
	}
	
	public final void onDispose() {

	}
	
	public final void onUpdate() {
		
	}
	
	public final void onRender(CanvasPainter paint) {
		BattleScene.clearFrame(paint, 0);
		paint.setColor(0x00FF0000);
		paint.drawText("当前图片数量:" + images.size(), 200 , 200 , 0);
	}
	
	public final void onInput(int x, int y, byte state) {
		if (state == 1) {
			BitmapSprite sprite = GameUtils.loadImage("test");
			images.add(sprite);
		}
	}
}
