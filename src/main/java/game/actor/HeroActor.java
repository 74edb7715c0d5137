/*
 * HeroActor is a player-controlled map avatar. resetState places it at the Settings position, or
 * at a return point stored in BattleScene.savedX and savedY, and points the camera at it.
 * updateCombat turns held or pressed directions into one tick of velocity and then clears it. On
 * input 20480, while MissionEvent.equipActive is set, it stores its pixel position as that return
 * point and switches to screen 32. updateCombat also publishes the actor through the static
 * instance that getInstance returns.
 */
package game.actor;

import com.game.dialog.Settings;
import com.game.ui.LayoutUtil;
import app.game.BattleScene;
import app.input.InputState;
import app.screen.Camera;
import app.canvas.CanvasPainter;

public final class HeroActor extends Actor {
    public static HeroActor instance;

    public static HeroActor getInstance() {
        return instance != null ? instance : null;
    }

    @Override
    public final void resetState() {
        BattleScene.cursorActive = true;
        // Copies stats[2] into stats[1] before the base reset runs.
        BattleScene.player.stats[1] = BattleScene.player.stats[2];
        LayoutUtil.loadLayoutImages();
        super.resetState();
        if (!(Settings.x == -1 || Settings.y == -1)) {
            setPosition(Settings.x, Settings.y);
        }
        // The return position saved when the stage entry opened overrides the Settings position
        // once; -1 is none.
        if (!(BattleScene.savedX == -1 || BattleScene.savedY == -1)) {
            setPosition(BattleScene.savedX, BattleScene.savedY);
        }
        BattleScene.savedX = -1;
        BattleScene.savedY = -1;
        this.fallbackCmd = 2056;
        Camera.setTarget(this);
    }

    @Override
    public final void draw(CanvasPainter painter) {
        if (this.sprite != null) {
            this.sprite.setOffset(this.posX >> 8, this.posY >> 8);
            this.sprite.drawWithSuit(painter, null);
        }
    }

    @Override
    public final boolean updateCombat() {
        instance = this;
        if (super.updateStatus()) {
            // Only the first match wins, checked left, right, up, down, then input 20480. Velocity
            // is zeroed at the end of every tick, so the left branch's -= gives -1536, the same as
            // the others, which is 6 pixels in the 8-bit fixed point.
            if (InputState.isHeld(4) || InputState.isPressed(4)) {
                this.velX -= 1536;
                this.velY = 0;
                // Any movement resets MissionEvent.tickCounter.
                MissionEvent.tickCounter = 0;
            } else if (InputState.isHeld(8) || InputState.isPressed(8)) {
                this.velX = 1536;
                this.velY = 0;
                MissionEvent.tickCounter = 0;
            } else if (InputState.isHeld(1) || InputState.isPressed(1)) {
                this.velX = 0;
                this.velY = -1536;
                MissionEvent.tickCounter = 0;
            } else if (InputState.isHeld(2) || InputState.isPressed(2)) {
                this.velY = 1536;
                this.velX = 0;
                MissionEvent.tickCounter = 0;
            } else if (InputState.isPressed(20480) && MissionEvent.equipActive) {
                // Stored in pixels; the next resetState moves here and then clears both values
                // back to -1.
                BattleScene.savedX = this.posX >> 8;
                BattleScene.savedY = this.posY >> 8;
                int index = MissionEvent.activeIndex;
                BattleScene.setScreen(32);
                BattleScene.refreshStatusBar();
            }
            applyMotion();
            handleMapTick();
            // Clearing after applyMotion means the hero moves only on ticks when a direction is
            // held or pressed.
            this.velY = 0;
            this.velX = 0;
        }
        return true;
    }

    @Override
    public final void destroy() {
        super.destroy();
    }
}
