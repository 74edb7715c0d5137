/*
 * Draws the battle scene with an optional overlay button; a touch that the button accepts with
 * state 1 sets Settings.openRequested. Updates call Settings.update, and disposal resets
 * InputState.
 */
package app.scene;

import app.game.BattleScene;
import app.input.InputState;
import app.res.SoundManager;
import com.game.dialog.Settings;
import com.game.ui.Button2;
import app.canvas.CanvasPainter;

public final class GameScreen implements Scene {
	public Button2 overlay;

	public final void onEnter() {
		BattleScene.tickPopup();
		// The overlay is created once, and only while flagL is set. If flagL turns on after entry,
		// overlay stays null, which is why onRender and onInput check both.
		if (overlay == null && BattleScene.flagL) {
			overlay = new Button2(18, 11);
			overlay.setIndex(SoundManager.BUTTON);
		}
	}
	
	public final void onDispose() {
		InputState.reset();
	}
	
	public final void onUpdate() {
		Settings.update();
	}
	
	public final void onRender(CanvasPainter paint) {
		BattleScene.drawScene(paint);
		if (BattleScene.flagL && overlay != null) {
			overlay.draw(paint);
		}
		LoadingScene.drawFrame(paint);
	}
	
	public final void onInput(int x, int y, byte state) {
		if (BattleScene.flagL && overlay != null) {
			boolean result = overlay.handleTouch(x, y, state);
			if (result) {
				if (state == 1) {
					Settings.openRequested = true;
				}
			}
		}
	}
}
