package app.scene;

import app.canvas.CanvasPainter;
import app.Game;
import app.game.ResourceLoader;
import app.res.SoundManager;
import com.game.dialog.DialogManager;
import com.game.dialog.Settings;
import com.game.render.gl.AnimationData;
import com.game.ui.Button2;
import com.game.ui.WindowSlots;

/**
 * Story dialog scene. Tapping advances the text, and it returns to screen 101 when the dialog ends
 * or is skipped.
 */
public final class EffectScene2 implements Scene {
    public Button2 backButton;

    @Override
    public final void onInput(int x, int y, byte event) {
        // Skip sets the request flag and clears window slots along with switching screens.
        if (Game.skipEnabled && backButton != null && backButton.handleTouch(x, y, event) && event == 1) {
            Settings.skipRequested = true;
            Game.setScreen(101);
            WindowSlots.resetAllSlots();
        } else if (event == 1 && DialogManager.advanceText()) {
            Game.setScreen(101);
        }
    }

    @Override
    public final void onRender(CanvasPainter g) {
        Game.drawScene(g);
        Game.resetButtons();
        DialogManager.renderDialog(g);
        if (Game.skipEnabled && backButton != null) {
            backButton.draw(g);
        }
        SceneOverlay.draw(g);
    }

    @Override
    public final void onUpdate() {
        if (DialogManager.tickDialog()) {
            Game.setScreen(101);
        }
    }

    @Override
    public final void onDispose() {
        DialogManager.resetDialog();
    }

    @Override
    public final void onEnter() {
        Game.tickPopup();
        // Animation group 31 is loaded only when absent. levelCounts is replaced with a
        // one-element list for that call.
        if (ResourceLoader.imageArrayA[31] == null) {
            Game.levelCounts = null;
            Game.levelCounts = new int[1];
            Game.levelCounts[0] = 31;
            AnimationData.loadAnimations("animation.bin", Game.levelCounts, ResourceLoader.imageArrayA, ResourceLoader.imageArrayB);
        }
        DialogManager.layoutDialog();
        if (backButton == null && Game.skipEnabled) {
            backButton = new Button2(18, 11);
            backButton.setIndex(SoundManager.BUTTON);
        }
    }
}
