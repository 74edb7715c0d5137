/*
 * Every screen implements this contract: entry, per-frame update and render, touch input, and
 * disposal.
 */
package app.scene;

import app.canvas.CanvasPainter;

public interface Scene {
    void onEnter();
    void onUpdate();
    void onInput(int x, int y, byte action);
    void onRender(CanvasPainter canvas);
    void onDispose();
}
