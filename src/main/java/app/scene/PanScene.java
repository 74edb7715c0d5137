/*
 * Pans the camera in a straight line toward a target set by callers, then switches to screen 101.
 * onEnter works out a per-frame step and a frame count. onUpdate adds the step, passes the
 * whole-pixel position to Camera and runs BattleScene.updateFrameLite.
 */
package app.scene;

import app.canvas.CanvasPainter;
import app.game.BattleScene;
import app.game.GameUtils;
import app.res.SoundManager;
import app.screen.Camera;
import com.game.dialog.Settings;
import com.game.ui.Button2;

public final class PanScene implements Scene {
    /**
     * Set from outside before entry. The target must use the same fixed point as posX and posY.
     */
    public static int targetY;
    public static int posY;
    public static int moveDistance;
    public static int moveDx;
    public static int moveDy;
    public static int targetX;
    public static int posX;
    public static int remainingFrames;
    public Button2 backButton;

    @Override
    public final void onInput(int x, int y, byte event) {
        if (BattleScene.skipEnabled && backButton != null && backButton.handleTouch(x, y, event) && event == 1) {
            BattleScene.skipRequested = true;
            BattleScene.setScreen(101);
        }
    }

    @Override
    public final void onRender(CanvasPainter g) {
        BattleScene.drawScene(g);
        if (BattleScene.skipEnabled) {
            backButton.draw(g);
        }
        LoadingScene.drawFrame(g);
    }

    @Override
    public final void onUpdate() {
        // Once the count reaches 0 the pan ends, so a count of 0 from onEnter leaves on the first
        // update.
        if (remainingFrames == 0) {
            BattleScene.setScreen(101);
        } else {
            remainingFrames--;
            posX += moveDx;
            posY += moveDy;
            Camera.setPosition(posX >> 8, posY >> 8);
            BattleScene.updateFrameLite();
        }
    }

    @Override
    public final void onDispose() {
    }

    @Override
    public final void onEnter() {
        BattleScene.tickPopup();
        // positions are kept in 24.8 fixed point
        posX = (Camera.cameraX + 400) << 8;
        // The start point is the camera position plus (400, 240), the same point later passed back
        // to Camera.setPosition.
        posY = (Camera.cameraY + 240) << 8;
        // The default of 1280 in fixed point is 5 pixels per frame.
        if (moveDistance <= 0) {
            moveDistance = 1280;
        }
        // The direction is computed from the fixed-point deltas to the target.
        int angle = GameUtils.vectorToAngle(targetX - posX, targetY - posY);
        moveDx = GameUtils.scaleByCos(moveDistance, angle);
        moveDy = GameUtils.scaleBySin(moveDistance, angle);
        // The count is the approximate pixel distance divided by whole pixels per step, so 300
        // pixels at 5 per frame gives 60 frames. moveDistance must be at least 256 so this divisor
        // is not zero.
        remainingFrames = GameUtils.approxDistance(Math.abs(posX - targetX) >> 8, Math.abs(posY - targetY) >> 8) / (moveDistance >> 8);
        if (backButton == null && BattleScene.skipEnabled) {
            backButton = new Button2(18, 11);
            backButton.setIndex(SoundManager.BUTTON);
        }
    }
}
