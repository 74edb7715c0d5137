/*
 * Shows a two-choice dialog over the battle scene: entering opens it and leaving closes it. A
 * touch with state 1 on the left or right button stores 0 or 1 in ResourceLoader.choiceIndexes at
 * the current dialog index and switches to screen 101.
 */
package app.scene;

import app.game.BattleScene;
import app.game.ResourceLoader;
import com.game.dialog.DialogManager;
import app.canvas.CanvasPainter;

/**
 * 选择向左||向右的界面
 */
public final class MenuScreen implements Scene {
	public final void onEnter() {
		BattleScene.tickPopup();
		DialogManager.openDialog();
	}
	
	public final void onDispose() {
		DialogManager.closeDialog();
	}
	
	public final void onUpdate() {
		DialogManager.isLocked();
	}
	
	public final void onRender(CanvasPainter paint) {
		BattleScene.drawScene(paint);
		BattleScene.resetButtons();
		DialogManager.drawLayers(paint);
		LoadingScene.drawFrame(paint);
	}
	
	public final void onInput(int x, int y, byte state) {
		// The right button is tested only when the left one reports no hit.
		if (DialogManager.leftButton.handleTouch(x, y, state)) {
			if (state == 1) {
				ResourceLoader.choiceIndexes[DialogManager.dialogIndex] = 0;
				BattleScene.setScreen(101);
			}
		} else if (DialogManager.rightButton.handleTouch(x, y, state)) {
			if (state == 1) {
				ResourceLoader.choiceIndexes[DialogManager.dialogIndex] = 1;
				BattleScene.setScreen(101);
			}
		}
	}
}
