/*
 * Shows a prompt asking whether to turn music on, with the two yes/no labels at the bottom
 * corners. Either of the two polled keys returns to screen 2, and touch is ignored.
 */
package app.scene;

import static app.game.BattleScene.*;

import app.canvas.CanvasPainter;
import app.data.MenuStrings;
import app.game.GameUtils;
import app.input.InputState;

public final class MusicOptionScene implements Scene {
 
    @Override
    public final void onEnter() {
    }

    @Override
    public final void onUpdate() {
        if (InputState.isPressed(20480)) {
            setScreen(2);
        } else if (InputState.isPressed(8192)) {
            setScreen(2);
        }
    }

    @Override
    public final void onInput(int x, int y, byte action) {
    }

    @Override
    public final void onRender(CanvasPainter canvas) {
        canvas.setColor(0);
        clearFrame(canvas, 0);
        GameUtils.drawOutlinedText(canvas, "是否开启音乐?", 400, 240, 33, 0xFFE45F, 0x444444);
        GameUtils.drawOutlinedText(canvas, "(关闭音乐可以提高游戏速度)", 400, 258, 33, 0xFFE45F, 0x444444);
        // The two labels are placed at the bottom-left (0, 480) and bottom-right (800, 480)
        // corners.
        GameUtils.drawOutlinedText(canvas, MenuStrings.yesNoOptions[0], 0, 480, 36, 0xFFE45F, 0x444444);
        GameUtils.drawOutlinedText(canvas, MenuStrings.yesNoOptions[1], 800, 480, 40, 0xFFE45F, 0x444444);

    }

    @Override
    public final void onDispose() {
    }
}
