/*
 * Shows a scrolling credits page over the menu background. onEnter builds a one-item scroll list
 * that holds a yellow, outlined text block, and places a back button at the right edge. onUpdate
 * advances the list's scroll and leaves on a key press. onInput sends each touch either to the
 * button or to the text's scroll speed. The list and the text are static, so each entry replaces
 * the previous ones.
 */
package app.scene;

import static app.game.BattleScene.*;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;
import app.input.InputState;
import app.res.SoundManager;
import com.game.ui.Button2;
import com.game.ui.ScrollList;
import com.game.ui.TextSprite;

public final class AboutScene implements Scene {
    Button2 menuPanel;
    static ScrollList rootLayer;
    static TextSprite textPanel;
    private static BitmapSprite bgImage;

    @Override
    public final void onEnter() {
        rootLayer = new ScrollList(0, 0, 800, 480, 1);
        textPanel = new TextSprite(23, 2);
        textPanel.bounds.setBounds(0, 0, 800, 480);
        textPanel.setColor(0xFFE600);
        // maxLines is a static field, so this limit is shared by every TextSprite in use, not only
        // this one.
        TextSprite.maxLines = 40;
        textPanel.setText(
                "游戏名称：斗战神佛-西游| |游戏类型：动作角色扮演| |开发商：示例工作室| |游戏版本: 5.0.1||客服电话：|000-00000000| |客服邮箱：|support@studio.example| | |制作人员：| |程序： 张三| |策划： 李四| |场景/UI美术： 王五 赵六| |人物美术： 钱七 周九|  |移植： 郑十| |测试： 陈一"
        );
        textPanel.setAlign((byte) 0);
        textPanel.setOutlineColor(0x555555);
        textPanel.enableScroll();
        // The text starts at scroll offset 160 and moves one unit per step; onInput switches the
        // speed between 1 and 3.
        textPanel.scrollOffset = 160;
        textPanel.scrollSpeed = 1;
        resourceLoader.playSound((int) SoundManager.UI_MOVE);
        menuPanel = new Button2(0, 22);
        menuPanel.setIndex(SoundManager.BUTTON);
        // Re-places the button with its left edge at x = 800, the right edge of the 800-wide
        // screen, and keeps its current top and size.
        menuPanel.setBounds(800, menuPanel.bounds.getTop(), menuPanel.bounds.getWidth(), menuPanel.bounds.getHeight(), 8);
        rootLayer.addItem(textPanel);
    }

    @Override
    public final void onUpdate() {
        rootLayer.updateScroll();
        // Goes back to the screen whose id is held in the shared countI.
        if (InputState.isPressed(8192)) {
            setScreen(countI);
            byte preserve = (byte) screenState;
        }

        if (rootLayer.remaining == 1) {
            // Fires when the scroll list has one slide frame left.
            instance.startShake(6, 0, 8);
        }
    }



    @Override
    public final void onInput(int x, int y, byte action) {
        // A touch on the button is consumed by it, and action 1 there returns to screen 2.
        // Anywhere else, action 2 speeds the text to 3 and action 1 sets it back to 1.
        if (menuPanel.handleTouch(x, y, action)) {
            if (action == 1) {
                setScreen(2);
            }
        } else {
            if (action == 2) {
                textPanel.scrollSpeed = 3;
            }
            if (action == 1) {
                textPanel.scrollSpeed = 1;
            }
        }
    }

    @Override
    public final void onRender(CanvasPainter canvas) {
        MenuScene2.drawMenuBackground(canvas);
        // Dims the shared menu background with a mostly opaque black layer (alpha 0xAF) before the
        // list and the button are drawn on top.
        canvas.fillRectWithColor(0, 0, 800, 480, 0xAF000000);
        rootLayer.draw(canvas);

        menuPanel.draw(canvas);
    }


    @Override
    public final void onDispose() {
        bgImage = null;
    }
}
