/*
 * Runs one dialog sequence over the battle view. onEnter lays out the dialog and makes sure
 * animation 31 is loaded. Ticks and taps then advance the text through DialogManager, and when
 * either reports completion the scene switches to screen 101. A skip button, used only while
 * BattleScene.skipEnabled is set, jumps to that screen directly.
 */
package app.scene;

import app.canvas.CanvasPainter;
import app.game.BattleScene;
import app.game.ResourceLoader;
import app.res.SoundManager;
import com.game.dialog.DialogManager;
import com.game.dialog.Settings;
import com.game.render.gl.AnimationData;
import com.game.ui.Button2;
import com.game.ui.WindowSlots;

public final class EffectScene2 implements Scene {
    public Button2 backButton;

    @Override
    public final void onInput(int x, int y, byte event) {
        // A tap with event 1 on the skip button sets skipRequested and clears every window slot.
        // Otherwise any event-1 tap advances the text.
        if (BattleScene.skipEnabled && backButton != null && backButton.handleTouch(x, y, event) && event == 1) {
            BattleScene.skipRequested = true;
            BattleScene.setScreen(101);
            WindowSlots.resetAllSlots();
        } else if (event == 1 && DialogManager.advanceText()) {
            BattleScene.setScreen(101);
        }
    }

    @Override
    public final void onRender(CanvasPainter g) {
        BattleScene.drawScene(g);
        BattleScene.resetButtons();
        DialogManager.renderDialog(g);
        if (BattleScene.skipEnabled && backButton != null) {
            backButton.draw(g);
        }
        LoadingScene.drawFrame(g);
    }

    @Override
    public final void onUpdate() {
        if (DialogManager.tickDialog()) {
            BattleScene.setScreen(101);
        }
    }

    @Override
    public final void onDispose() {
        DialogManager.resetDialog();
    }

    @Override
    public final void onEnter() {
        BattleScene.tickPopup();
        // Animation 31 is loaded only if its slot in imageArrayA is empty. levelCounts is replaced
        // by a one-element array naming that slot.
        if (ResourceLoader.imageArrayA[31] == null) {
            BattleScene.levelCounts = null;
            BattleScene.levelCounts = new int[1];
            BattleScene.levelCounts[0] = 31;
            AnimationData.loadAnimations("animation.bin", BattleScene.levelCounts, ResourceLoader.imageArrayA, ResourceLoader.imageArrayB);
        }
        DialogManager.layoutDialog();
        // The button is created once and kept across visits.
        if (backButton == null && BattleScene.skipEnabled) {
            backButton = new Button2(18, 11);
            backButton.setIndex(SoundManager.BUTTON);
        }
    }
}
