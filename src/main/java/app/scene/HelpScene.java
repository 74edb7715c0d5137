/*
 * Shows help text as side-by-side pages. onEnter makes sure image set 30 of the shared animation
 * arrays is loaded, reads help_content.txt in GBK, splits it on '*', and lays out each part as a
 * RichText page inside a ScrollList. Each touch goes to the list for paging and then to a back
 * button. Action 1 on that button leads to the screen named by the static nextAction, or to screen
 * 2 when nextAction is -1.
 */
package app.scene;

import static app.game.BattleScene.*;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;
import app.game.GameUtils;
import app.game.ResourceLoader;
import app.res.SoundManager;
import com.game.dialog.Settings;
import com.game.render.gl.AnimationData;
import com.game.ui.Button2;
import com.game.ui.ResourceText;
import com.game.ui.RichText;
import com.game.ui.ScrollList;

public final class HelpScene implements Scene {
    Button2 panel;
    ScrollList layer;
    RichText[] pages;
    String[] helpLines;
    public static BitmapSprite[] helpImages;

    public static int nextAction = -1;
    public static String helpFile = null;

    @Override
    public final void onEnter() {
        // A filled slot 30 means that set is already in memory. Otherwise levelCounts is replaced
        // by the one-entry list [30], so that only this set is loaded from animation.bin.
        if (ResourceLoader.imageArrayA[30] != null) {
            // already loaded
        } else {
            levelCounts = null;
            levelCounts = new int[1];
            levelCounts[0] = 30;

            //reload
            AnimationData.loadAnimations("animation.bin", levelCounts, ResourceLoader.imageArrayA, ResourceLoader.imageArrayB);
        }
        panel = new Button2(0, 22);
        panel.setIndex(SoundManager.BUTTON);
        panel.setBounds(800, panel.bounds.getTop(), panel.bounds.getWidth(), panel.bounds.getHeight(), 8);
        ResourceText helpText = new ResourceText("help_content.txt", "GBK");
        helpLines = GameUtils.splitString(helpText.text, "*");
        // The whole text is no longer needed once it has been split into helpLines.
        helpText.text = null;
        layer = new ScrollList(0, 0, 800, 480, helpLines.length);
        pages = new RichText[helpLines.length];
        for (int idx = 0; idx < helpLines.length; idx++) {
            pages[idx] = new RichText(0, 0, 3);
            // Page idx starts at x = idx * 800, so the third page starts at 1600 and the pages sit
            // one screen width apart.
            pages[idx].bounds.setBounds(0 + idx * 800, 0, 800, 480);
            pages[idx].textColor = 0xC0A482;
            layer.addItem(pages[idx]);
            pages[idx].setText(helpLines[idx]);
        }
        helpLines = null;
    }

    @Override
    public final void onUpdate() {
        if (layer != null) {
            layer.updateScroll();
        }
    }

    @Override
    public final void onInput(int x, int y, byte action) {
        if (layer != null) {
            layer.handleTouch(x, y, action);
        }

        if (panel.handleTouch(x, y, action)) {
            if (action == 1) {
                // A value of -1 means no caller chose a target, so it falls back to screen 2. A
                // value of 31 goes straight to 31. Any other value also resets
                // Settings.scrollPosition, and 4 is mapped to 101. It is then set back to -1, so a
                // later visit defaults to screen 2.
                if (nextAction == -1) {
                    setScreen(2);
                } else {
                    if (nextAction == 31) {
                        setScreen(31);
                    } else {
                        Settings.scrollPosition = 0;
                        if (nextAction == 4 || nextAction == 101) {
                            setScreen(101);
                        } else {
                            setScreen(nextAction);
                        }
                    }
                    nextAction = -1;
                }
            }
        }

    }

    @Override
    public final void onRender(CanvasPainter canvas) {
        MenuScene2.drawMenuBackground(canvas);
        canvas.fillRectWithColor(0, 0, 800, 480, 0x9F000000);

        if (layer != null) {
            layer.draw(canvas);
        }

        panel.draw(canvas);
    }

    @Override
    public final void onDispose() {
        // Resetting the statics makes the next entry start with nextAction at -1 unless a caller
        // sets it again.
        helpFile = null;
        nextAction = -1;
        panel.release();
        panel = null;
        helpImages = null;
        for (int idx = 0; idx < pages.length; idx++) {
            pages[idx].release();
            pages[idx] = null;
        }
        pages = null;
    }



}
