/*
 * Shows the logo image centred on the 800x480 screen for a few updates, then moves to screen 22.
 */
package app.scene;

import static app.game.BattleScene.*;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;
import app.game.GameUtils;

public final class LogoScene implements Scene {
    private static BitmapSprite logoImage;
    private static int elapsed;

    @Override
    public final void onEnter() {
        logoImage = GameUtils.loadImage("logo");
        elapsed = 0;
    }

    @Override
    public final void onUpdate() {
        elapsed++;
        // elapsed starts at 0, so the eleventh update (elapsed = 11) switches to screen 22.
        if (elapsed > 10) {
            setScreen(22);
        }
    }

    @Override
    public final void onInput(int x, int y, byte action) {
    }

    @Override
    public final void onRender(CanvasPainter canvas) {
        canvas.setClipRect(0, 0, 800, 480);
        canvas.drawBitmap(logoImage, 400, 240, 3);
    }

    @Override
    public final void onDispose() {
        logoImage = null;
    }
}
