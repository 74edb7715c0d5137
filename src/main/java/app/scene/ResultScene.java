/*
 * Keeps the battle running under an overlay. Each update calls BattleScene.updateFrame, and each
 * render draws the scene, the optional skip button and the LoadingScene frame. While skipping is
 * enabled, an event-1 tap on that button sets skipRequested and calls
 * BattleScene.handleSelection(4096).
 */
package app.scene;

import app.canvas.CanvasPainter;
import app.game.BattleScene;
import app.res.SoundManager;
import com.game.dialog.Settings;
import com.game.ui.Button2;

public final class ResultScene implements Scene {
    public Button2 backButton;
    int tickCount = 0;

    @Override
    public final void onInput(int x, int y, byte event) {
        if (BattleScene.skipEnabled && backButton != null && backButton.handleTouch(x, y, event) && event == 1) {
            BattleScene.skipRequested = true;
            BattleScene.handleSelection(4096);
        }
    }

    @Override
    public final void onRender(CanvasPainter g) {
        BattleScene.drawScene(g);
        if (BattleScene.skipEnabled && backButton != null) {
            backButton.draw(g);
        }
        LoadingScene.drawFrame(g);
    }

    @Override
    public final void onUpdate() {
        BattleScene.updateFrame();
    }

    @Override
    public final void onDispose() {
    }

    @Override
    public final void onEnter() {
        BattleScene.tickPopup();
        // The skip button is created on the first entry with skipping enabled and reused after
        // that.
        if (backButton == null && BattleScene.skipEnabled) {
            backButton = new Button2(18, 11);
            backButton.setIndex(SoundManager.BUTTON);
        }
    }
}
