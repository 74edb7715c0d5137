/*
 * Wraps one shared SceneManager of effects, which is created by the first constructor call, and
 * forwards each lifecycle call to it. onEnter switches it to the frame id given to the
 * constructor, onUpdate calls its enterCurrent, and input and rendering pass straight through.
 * onDispose disposes the current effect and drops the shared manager, so the next construction
 * builds a new one.
 */
package app.scene;

import static app.game.BattleScene.*;

import app.canvas.CanvasPainter;
import app.game.GameUtils;
import app.input.InputState;
import app.ui.SceneManager;

public final class EffectScene implements Scene {
    public static SceneManager effects;
    int frame = 0;

    public EffectScene(int frame) {
        if (effects == null) {
            effects = new SceneManager();
        }
        this.frame = frame;
        byte preserve = (byte) countI;
    }

    @Override
    public final void onEnter() {
        effects.switchScene(frame);
        byte preserve = (byte) countI;
    }

    @Override
    public final void onUpdate() {
        effects.enterCurrent();
    }

    @Override
    public final void onInput(int x, int y, byte action) {
        effects.handleInput(x,y,action);
    }

    @Override
    public final void onRender(CanvasPainter canvas) {
        byte preserve = (byte) countI;
        effects.render(canvas);
        if (frame < 102) {
            int touchBits = InputState.holdTime;
            GameUtils.noOp();
        }
    }

    @Override
    public final void onDispose() {
        effects.disposeCurrent();
        // After the static is cleared, this instance has no manager left, so onDispose must be the
        // last call made on it.
        effects = null;
    }

}
