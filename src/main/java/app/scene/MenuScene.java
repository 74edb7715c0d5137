/*
 * Draws a fixed main-menu screen made of a background image, a dark overlay and a menu widget. It
 * reacts only to keys polled in onUpdate and ignores touch. One key code clears loopRunning and
 * releases resources; the other goes to the screen id held in countI.
 */
package app.scene;

import static app.game.BattleScene.*;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;
import app.game.GameUtils;
import app.input.InputState;
import com.game.ui.SpriteWidget;

public final class MenuScene implements Scene {
    private static SpriteWidget menuPanel;
    private static BitmapSprite bgImage;

    @Override
    public final void onEnter() {
        bgImage = GameUtils.loadImage("mainmenu");
        menuPanel = new SpriteWidget(28, 1);
        // Resets the input state before onUpdate first polls it.
        InputState.reset();
    }

    @Override
    public final void onUpdate() {
        if (InputState.isPressed(20480)) {
            // Clears the shared loopRunning flag, then releases resources.
            loopRunning = false;
            releaseResources();
        } else if (InputState.isPressed(8192)) {
            setScreen(countI);
            byte preserve = (byte) screenState;
        }
    }

    @Override
    public final void onInput(int x, int y, byte action) {
    }

    @Override
    public final void onRender(CanvasPainter canvas) {
        clearFrame(canvas, 0);
        canvas.drawBitmap(bgImage, 400, 240, 3);
        GameUtils.drawWithClip(canvas, 0, 0, 800, 480, 0xAA000000);
        menuPanel.draw(canvas);
    }

    @Override
    public final void onDispose() {
        menuPanel.dispose();
        menuPanel = null;
        bgImage = null;
    }
}
