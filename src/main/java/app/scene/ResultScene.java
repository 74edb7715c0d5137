package app.scene;

import app.canvas.CanvasPainter;
import app.Game;
import app.res.SoundManager;
import com.game.dialog.Settings;
import com.game.ui.Button2;

/**
 * Scene that runs the full game frame update. Skip hands selection code 4096 to the game.
 */
public final class ResultScene implements Scene {
    public Button2 backButton;
    int tickCount = 0;

    @Override
    public final void onInput(int x, int y, byte event) {
        if (Game.skipEnabled && backButton != null && backButton.handleTouch(x, y, event) && event == 1) {
            Settings.skipRequested = true;
            Game.handleSelection(4096);
        }
    }

    @Override
    public final void onRender(CanvasPainter g) {
        Game.drawScene(g);
        if (Game.skipEnabled && backButton != null) {
            backButton.draw(g);
        }
        SceneOverlay.draw(g);
    }

    @Override
    public final void onUpdate() {
        Game.updateFrame();
    }

    @Override
    public final void onDispose() {
    }

    @Override
    public final void onEnter() {
        Game.tickPopup();
        // The back button is created lazily, only when skipping is enabled, and reused on later
        // entries.
        if (backButton == null && Game.skipEnabled) {
            backButton = new Button2(18, 11);
            backButton.setIndex(SoundManager.BUTTON);
        }
    }
}
