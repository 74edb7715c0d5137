/*
 * In-game menu with six mode buttons in a one-stage grid, a column of settings choice panels, and
 * buttons to return to the world map, open help and leave to the main menu. The constructor calls
 * init, builds every widget and preselects each choice panel from the current global settings;
 * touching a panel writes straight back to those globals. setHelpVisible(true) loads help pages
 * from a text resource, and while helpVisible is set, onInput and drawStages deal only with the
 * help panel and the close button. Return and exit open confirm dialogs whose buttons run
 * ReturnToMapListener, ExitConfirmListener or an empty handler.
 */
package app.ui;

import app.canvas.CanvasPainter;
import app.data.PaletteUtil;
import app.game.BattleScene;
import app.game.GameUtils;
import game.actor.Actor;
import app.res.SoundManager;
import com.game.dialog.Settings;
import com.game.ui.Button2;
import com.game.ui.ChoicePanel;
import com.game.ui.DialogHelper;
import com.game.ui.ResourceText;
import com.game.ui.RichText;
import com.game.ui.ScrollList;
import com.game.ui.SpriteWidget;
import com.game.ui.TextLabel;
import com.game.ui.UnitGrid;

public final class MainMenuScreen extends Widget
{
    /**
     * ReturnToMapListener reads this as the GameData.itemStatTable row whose column 1 is the stage
     * to load.
     */
    public static short levelIndex = (short) 26; //返回大地图时使用的关卡表行

    ScrollList backdrop, overlayPanel, helpPanel;
    /**
     * helpCloseBtn closes help while help is shown, and otherwise leads back to screen 101.
     */
    Button2 helpCloseBtn, modeBtnA, modeBtnB, modeBtnC, modeBtnD, modeBtnE, modeBtnF, exitBtn, returnConfirmBtn, helpBtn;
    SpriteWidget speedSlider, volumeSlider, brightnessSlider, toggleA, toggleB, toggleC;
    ChoicePanel speedBar, volumeBar, difficultyBar, soundToggle, fullscreenToggle;
    RichText[] helpPages;
    public boolean helpVisible = false;
    String[] helpLines;
    /**
     * Draws left for the fade preview: set to 20 when the fade alpha changes, lowered by one on
     * each non-help draw.
     */
    public int returnDelay = 0;
    /**
     * Fade alpha options: the index chosen in difficultyBar picks the value written to
     * BattleScene.fadeAlpha.
     */
    public int[] alphaSteps = {
        95, 127, 159, 191, 223, 255
    };

    public MainMenuScreen()
    {
        // Called first; stages is assigned afterwards, replacing any value init gives it.
        init();
        stages = new UnitGrid[1];
        stages[0] = new UnitGrid(0, 7, 1, 22);

        SpriteWidget sprWidget1 = (SpriteWidget) stages[0].addExtra(new SpriteWidget(0, 3));
        sprWidget1.setBounds(sprWidget1.bounds.getLeft(), -sprWidget1.bounds.getHeight(), sprWidget1.bounds.getWidth(), sprWidget1.bounds.getHeight(), 5);
        modeBtnA = (Button2) stages[0].addCell(new Button2(0, 5));
        modeBtnB = (Button2) stages[0].addCell(new Button2(0, 6));
        modeBtnC = (Button2) stages[0].addCell(new Button2(0, 7));
        modeBtnD = (Button2) stages[0].addCell(new Button2(0, 12));
        modeBtnE = (Button2) stages[0].addCell(new Button2(0, 13));
        modeBtnF = (Button2) stages[0].addCell(new Button2(0, 14));
        modeBtnF.setHighlighted();
        helpCloseBtn = new Button2(0, 22);
        helpCloseBtn.setIndex(SoundManager.BUTTON);
        // Each mode button starts with its top at minus its height, just above the screen.
        modeBtnA.setBounds(modeBtnA.bounds.getLeft(), -modeBtnA.bounds.getHeight(), modeBtnA.bounds.getWidth(), modeBtnA.bounds.getHeight(), 8);
        modeBtnB.setBounds(modeBtnB.bounds.getLeft(), -modeBtnB.bounds.getHeight(), modeBtnB.bounds.getWidth(), modeBtnB.bounds.getHeight(), 8);
        modeBtnC.setBounds(modeBtnC.bounds.getLeft(), -modeBtnC.bounds.getHeight(), modeBtnC.bounds.getWidth(), modeBtnC.bounds.getHeight(), 8);
        modeBtnD.setBounds(modeBtnD.bounds.getLeft(), -modeBtnD.bounds.getHeight(), modeBtnD.bounds.getWidth(), modeBtnD.bounds.getHeight(), 8);
        modeBtnE.setBounds(modeBtnE.bounds.getLeft(), -modeBtnE.bounds.getHeight(), modeBtnE.bounds.getWidth(), modeBtnE.bounds.getHeight(), 8);
        modeBtnF.setBounds(modeBtnF.bounds.getLeft(), -modeBtnF.bounds.getHeight(), modeBtnF.bounds.getWidth(), modeBtnF.bounds.getHeight(), 5);
        helpCloseBtn.setBounds(800, helpCloseBtn.bounds.getTop(), helpCloseBtn.bounds.getWidth(), helpCloseBtn.bounds.getHeight(), 8);
        backdrop = new ScrollList(0, 0, 800, 480, 1);
        SpriteWidget sprWidget2 = new SpriteWidget(0, 20);
        backdrop.addItem(sprWidget2);
        backdrop.addItem(new TextLabel(0, 35, BattleScene.comboBarA, Integer.toString(BattleScene.player.stats[14]), 1));
        backdrop.setBounds(backdrop.bounds.getLeft(), sprWidget2.bounds.getHeight(), backdrop.bounds.getWidth(), backdrop.bounds.getHeight(), 5);
        returnConfirmBtn = new Button2(7, 13);
        // These three buttons start with their left edge at minus their width, just left of the
        // screen.
        returnConfirmBtn.setBounds(-returnConfirmBtn.bounds.getWidth(), returnConfirmBtn.bounds.getTop(), returnConfirmBtn.bounds.getWidth(), returnConfirmBtn.bounds.getHeight(), 5);
        // The return button stays enabled only when payFlagA is set and Settings.unlocked is not.
        if (!BattleScene.payFlagA ||
            Settings.unlocked)
        {
            returnConfirmBtn.setEnabled(false);
        }
        returnConfirmBtn.setIndex(SoundManager.BUTTON);
        helpBtn = new Button2(7, 11);
        helpBtn.setBounds(-helpBtn.bounds.getWidth(), helpBtn.bounds.getTop(), helpBtn.bounds.getWidth(), helpBtn.bounds.getHeight(), 5);
        helpBtn.setIndex(SoundManager.BUTTON);
        exitBtn = new Button2(7, 12);
        exitBtn.setBounds(-exitBtn.bounds.getWidth(), exitBtn.bounds.getTop(), exitBtn.bounds.getWidth(), exitBtn.bounds.getHeight(), 5);
        exitBtn.setIndex(SoundManager.BUTTON);
        overlayPanel = new ScrollList(0, 0, 800, 480, 1);
        speedSlider = new SpriteWidget(7, 1);
        volumeSlider = new SpriteWidget(7, 9);
        brightnessSlider = new SpriteWidget(7, 15);
        toggleA = new SpriteWidget(7, 16);
        toggleB = new SpriteWidget(7, 14);
        toggleC = new SpriteWidget(7, 17);
        speedBar = new ChoicePanel(7, 18, 19, 22);
        speedBar.setIndex(SoundManager.BUTTON);
        volumeBar = new ChoicePanel(7, 20, 21, 23);
        volumeBar.setIndex(SoundManager.BUTTON);
        difficultyBar = new ChoicePanel(7, 24, 26, 25);
        difficultyBar.setIndex(SoundManager.BUTTON);
        soundToggle = new ChoicePanel(7, 27, 29, 28);
        soundToggle.setIndex(SoundManager.BUTTON);
        fullscreenToggle = new ChoicePanel(7, 30, 32, 31);
        fullscreenToggle.setIndex(SoundManager.BUTTON);
        // A stored volume from 0 to 1 becomes an index by multiplying by the item count and
        // truncating: 0.5 with 4 items gives index 2, and onInput's selected / itemCount turns
        // index 2 of 4 back into 0.5.
        speedBar.selectIndex((int) (SoundManager.getInstance().musicVolume * (float) speedBar.itemCount));
        volumeBar.selectIndex((int) (SoundManager.getInstance().effectVolume * (float) volumeBar.itemCount));
        // Index 1 of these toggles means off; when the setting is on, the panel is left as
        // constructed.
        if (!BattleScene.vibrationEnabled)
        {
            soundToggle.selectIndex(1);
        }
        if (!PaletteUtil.musicOn)
        {
            fullscreenToggle.selectIndex(1);
        }
        // If no step equals the current fadeAlpha, difficultyBar is left as constructed.
        for (int i = 0; i < alphaSteps.length; i++)
        {
            if (alphaSteps[i] == BattleScene.fadeAlpha)
            {
                difficultyBar.selectIndex(i);
            }
        }
        overlayPanel.addItem(speedSlider);
        overlayPanel.addItem(volumeSlider);
        overlayPanel.addItem(brightnessSlider);
        overlayPanel.addItem(toggleA);
        overlayPanel.addItem(toggleB);
        overlayPanel.addItem(toggleC);
        overlayPanel.addItem(speedBar);
        overlayPanel.addItem(volumeBar);
        overlayPanel.addItem(difficultyBar);
        overlayPanel.addItem(soundToggle);
        overlayPanel.addItem(fullscreenToggle);
        overlayPanel.setBounds(speedSlider.bounds.getLeft(), overlayPanel.bounds.getTop(), overlayPanel.bounds.getWidth(), overlayPanel.bounds.getHeight(), 5);
        stages[0].layoutCells();
        // The cursor starts on the first cell, which exists only after layoutCells.
        cursorTarget = stages[0].cells[0][0];
    }

    /**
     * Opening reads help_content.txt as GBK and splits it on '*' into pages, each a full 800 by
     * 480 RichText at x = i * 800, so three pages sit at 0, 800 and 1600. The raw and split
     * strings are dropped once the pages hold them. Closing releases and drops the pages but
     * leaves helpPanel assigned; the next opening builds a new one.
     */
    private void setHelpVisible(boolean helpVisible)
    {
        if (helpVisible == true)
        {
            this.helpVisible = true;
            ResourceText loadText;
            loadText = new ResourceText("help_content.txt", "GBK");
            helpLines = GameUtils.splitString(loadText.text, "*");
            loadText.text = null;
            helpPanel = new ScrollList(0, 0, 800, 480, helpLines.length);
            helpPages = new RichText[helpLines.length];
            for (int i = 0; i < helpLines.length; i++)
            {
                helpPages[i] = new RichText(0, 0, 3);
                helpPages[i].bounds.setBounds(0 + i * 800, 0, 800, 480);
                helpPages[i].textColor = 12625026;
                helpPanel.addItem(helpPages[i]);
                helpPages[i].setText(helpLines[i]);
            }
            helpLines = null;
        }
        else
        {
            this.helpVisible = false;
            for (int i = 0; i < helpPages.length; i++)
            {
                helpPages[i].release();
                helpPages[i] = null;
            }
            helpPages = null;
        }
    }

    @Override
    public final void update()
    {
        super.update();
        // helpPanel stays null until help is first opened.
        if (helpPanel != null)
        {
            helpPanel.updateScroll();
        }
    }

    @Override
    public final void onInput(int x, int y, byte eventType)
    {
        // In help mode only the help panel and the close button see input.
        if (helpVisible)
        {
            if (helpPanel != null)
            {
                helpPanel.handleTouch(x, y, eventType);
            }
            if (helpCloseBtn.handleTouch(x, y, eventType) &&
                eventType == 1)
            {
                setHelpVisible(false);
            }
        }
        else
        {
            //返回主菜单  
            if (exitBtn.handleTouch(x, y, eventType) &&
                eventType == 1)
            {
                DialogHelper dialog;
                dialog = new DialogHelper();
                dialog.setTitle("是否确定返回主菜单?");
                // Confirm runs ExitConfirmListener; cancel runs a handler that does nothing.
                dialog.setButton("确定", 0, new ExitConfirmListener());
                dialog.setButton("取消", 2, new CancelListener2());
                dialog.show();
            }
            // A touch claimed by the help button, of any type, reaches none of the later controls;
            // only type 1 opens help.
            if (helpBtn.handleTouch(x, y, eventType))
            {
                if (eventType == 1)
                {
                    setHelpVisible(true);
                }
            }
            else
            {
                //扣除经验值后返回大地图  

                if (returnConfirmBtn.handleTouch(x, y, eventType) &&
                    eventType == 1)
                {
                    DialogHelper dialog;
                    dialog = new DialogHelper();
                    // The cost warning shows only off the world map, where ReturnToMapListener
                    // subtracts stats[7] * 30 / 100 with integer division: 250 loses 75 and keeps
                    // 175.
                    if (BattleScene.onWorldMap)
                    {
                        dialog.setTitle("是否确定返回大地图?");
                    }
                    else
                    {
                        dialog.setTitle("是否确定返回大地图?(将扣除人物当前等级经验的30%)");
                    }
                    dialog.setButton("确定", 0, new ReturnToMapListener());
                    dialog.setButton("取消", 2, new CancelMapListener());
                    dialog.show();
                }
                //背景音量设置  

                if (speedBar.handleTouch(x, y, eventType))
                {
                    // Written through resourceLoader as selected / itemCount, the inverse of the
                    // constructor's mapping.
                    BattleScene.resourceLoader.setMusicVolume((float) speedBar.selected / (float) speedBar.itemCount);
                }
                //音效音量设置  

                if (volumeBar.handleTouch(x, y, eventType))
                {
                    BattleScene.resourceLoader.setEffectVolume((float) volumeBar.selected / (float) volumeBar.itemCount);
                    // A UI move sound plays right after each change of effect volume.
                    BattleScene.resourceLoader.playSound((int) SoundManager.UI_MOVE);
                }

                if (difficultyBar.handleTouch(x, y, eventType))
                {
                    // The new alpha applies at once, and returnDelay = 20 shows the preview for
                    // the next 20 non-help draws.
                    BattleScene.fadeAlpha = alphaSteps[difficultyBar.selected];
                    returnDelay = 20;
                }

                if (soundToggle.handleTouch(x, y, eventType))
                {
                    // Index 0 turns vibration on and calls vibrate(300); index 1 turns it off.
                    if (soundToggle.selected == 0)
                    {
                        BattleScene.vibrationEnabled = true;
                        BattleScene.vibrate(300);
                    }
                    else
                    {
                        BattleScene.vibrationEnabled = false;
                    }
                }

                if (fullscreenToggle.handleTouch(x, y, eventType))
                {
                    // Index 0 sets PaletteUtil.musicOn, then applies Actor.bounceCurve and a 400
                    // by 240 view size; index 1 only clears the flag.
                    if (fullscreenToggle.selected == 0)
                    {
                        PaletteUtil.musicOn = true;
                        BattleScene.instance.setValues(Actor.bounceCurve);
                        BattleScene.instance.setViewSize(400, 240);
                    }
                    else
                    {
                        PaletteUtil.musicOn = false;
                    }
                }

                // In this else-if chain only the first of A to E that fires switches scene; D goes
                // to scene 4 and E to scene 32.
                if (modeBtnA.handleTouch(x, y, eventType) &&
                    eventType == 1)
                {
                    SceneManager.switchScene(0);
                }
                else if (modeBtnB.handleTouch(x, y, eventType) &&
                    eventType == 1)
                {
                    SceneManager.switchScene(1);
                }
                else if (modeBtnC.handleTouch(x, y, eventType) &&
                    eventType == 1)
                {
                    SceneManager.switchScene(2);
                }
                else if (modeBtnD.handleTouch(x, y, eventType) &&
                    eventType == 1)
                {
                    SceneManager.switchScene(4);
                }
                else if (modeBtnE.handleTouch(x, y, eventType) &&
                    eventType == 1)
                {
                    SceneManager.switchScene(32);
                }
                else
                {
                    // modeBtnF takes the touch but triggers nothing; helpCloseBtn is reached only
                    // when none of A to E fired.
                    modeBtnF.handleTouch(x, y, eventType);
                    if (helpCloseBtn.handleTouch(x, y, eventType) &&
                        eventType == 1)
                    {
                        BattleScene.setScreen(101);
                    }
                }
            }
        }
    }

    @Override
    public final void drawStages(CanvasPainter canvas)
    {
        if (!this.helpVisible)
        {
            BattleScene.drawFrame(canvas);
            GameUtils.drawWithClip(canvas, 0, 0, 800, 480, -1442840576);
            backdrop.draw(canvas);
            // super draws the stage grid, with the mode buttons, over the backdrop.
            super.drawStages(canvas);

            returnConfirmBtn.draw(canvas);
            helpBtn.draw(canvas);
            exitBtn.draw(canvas);
            overlayPanel.draw(canvas);
            helpCloseBtn.draw(canvas);
            // While returnDelay is positive, each draw lowers it by one and redraws the scene
            // sprites and both pads in a color whose alpha byte is fadeAlpha, for example 191 <<
            // 24; the old color is restored afterwards so later draws are unaffected.
            if (returnDelay > 0)
            {
                returnDelay--;
                int color;
                color = canvas.getColor();
                canvas.setColor(BattleScene.fadeAlpha << 24);
                BattleScene.drawSprites(canvas);
                BattleScene.dpadMain.draw(canvas);
                BattleScene.dpadSide.draw(canvas);
                canvas.setColor(color);
            }
        }
        //游戏帮助  

        if (this.helpVisible)
        {
            // Help mode draws only the frame, the dimming fill, the help pages and the close
            // button.
            BattleScene.drawFrame(canvas);
            GameUtils.drawWithClip(canvas, 0, 0, 800, 480, -1442840576);
            if (helpPanel != null)
            {
                helpPanel.draw(canvas);
            }
            helpCloseBtn.draw(canvas);
        }
    }

    @Override
    public final void release()
    {
        super.release();
    }
}
