/*
 * Settings screen drawn over the dimmed menu background. onEnter builds four icons and four choice
 * panels in a ScrollList, presetting them from the sound manager's volumes and two boolean flags.
 * onInput writes each change straight back. The back button saves the config and returns to screen
 * 2. onUpdate keeps the menu's shared particle emitter running.
 */
package app.scene;

import app.canvas.CanvasPainter;
import app.data.PaletteUtil;
import app.game.BattleScene;
import game.actor.Actor;
import app.res.SoundManager;
import com.game.ui.Button2;
import com.game.ui.ChoicePanel;
import com.game.ui.ScrollList;
import com.game.ui.SpriteWidget;

public final class OptionsScene implements Scene {
    ChoicePanel musicSlider;
    ChoicePanel sfxSlider;
    ChoicePanel vibrationToggle;
    ChoicePanel fullscreenToggle;
    Button2 backButton;
    ScrollList buttonGroup;
    SpriteWidget musicIcon;
    SpriteWidget sfxIcon;
    SpriteWidget vibrationIcon;
    SpriteWidget fullscreenIcon;

    @Override
    public final void onInput(int x, int y, byte event) {
        // The back button is checked first and consumes its tap. The other widgets are tested
        // independently, not chained with else.
        if (backButton.handleTouch(x, y, event) && event == 1) {
            BattleScene.saveConfig();
            BattleScene.setScreen(2);
            return;
        }

        if (musicSlider.handleTouch(x, y, event)) {
            // The volume is the selected index over itemCount, so index 5 of 10 gives 0.5.
            BattleScene.resourceLoader.setMusicVolume((float) musicSlider.selected / musicSlider.itemCount);
        }

        if (sfxSlider.handleTouch(x, y, event)) {
            BattleScene.resourceLoader.setEffectVolume((float) sfxSlider.selected / sfxSlider.itemCount);
            // The UI_MOVE sound plays at the new effect volume as feedback.
            BattleScene.resourceLoader.playSound((int) SoundManager.UI_MOVE);
        }

        if (vibrationToggle.handleTouch(x, y, event)) {
            // Index 0 means on. Turning it on sets the flag and calls vibrate(300).
            if (vibrationToggle.selected == 0) {
                BattleScene.vibrationEnabled = true;
                BattleScene.vibrate(300);
            } else {
                BattleScene.vibrationEnabled = false;
            }
        }

        if (fullscreenToggle.handleTouch(x, y, event)) {
            // Index 0 turns musicOn on and plays the zoom bounce about the centre (400,240).
            if (fullscreenToggle.selected == 0) {
                PaletteUtil.musicOn = true;
                BattleScene.instance.setValues(Actor.bounceCurve);
                BattleScene.instance.setViewSize(400, 240);
            } else {
                PaletteUtil.musicOn = false;
            }
        }
    }

    @Override
    public final void onRender(CanvasPainter g) {
        MenuScene2.drawMenuBackground(g);
        // A black fill with alpha 0x7F dims the scaled menu image behind the controls.
        g.fillRectWithColor(0, 0, 800, 480, 0x7F000000);
        buttonGroup.draw(g);
        backButton.draw(g);
    }

    @Override
    public final void onUpdate() {
        // Relies on MenuScene2.particles, which exists only after the menu has been entered.
        MenuScene2.updateSparkles();
    }

    @Override
    public final void onDispose() {
    }

    @Override
    public final void onEnter() {
        backButton = new Button2(0, 22);
        backButton.setIndex(SoundManager.BUTTON);
        // The back button starts with its left edge at 800.
        backButton.setBounds(800, backButton.bounds.getTop(), backButton.bounds.getWidth(), backButton.bounds.getHeight(), 8);
        buttonGroup = new ScrollList(0, 0, 800, 480, 1);
        musicIcon = new SpriteWidget(9, 1);
        sfxIcon = new SpriteWidget(9, 3);
        vibrationIcon = new SpriteWidget(9, 2);
        fullscreenIcon = new SpriteWidget(9, 4);
        musicSlider = new ChoicePanel(9, 5, 6, 9);
        musicSlider.setIndex(SoundManager.BUTTON);
        sfxSlider = new ChoicePanel(9, 7, 8, 10);
        sfxSlider.setIndex(SoundManager.BUTTON);
        vibrationToggle = new ChoicePanel(9, 11, 13, 12);
        vibrationToggle.setIndex(SoundManager.BUTTON);
        fullscreenToggle = new ChoicePanel(9, 14, 16, 15);
        fullscreenToggle.setIndex(SoundManager.BUTTON);
        // The reverse of the onInput mapping, truncated: a volume of 0.75 with 4 items selects
        // index 3.
        musicSlider.selectIndex((int) (SoundManager.getInstance().musicVolume * musicSlider.itemCount));
        sfxSlider.selectIndex((int) (SoundManager.getInstance().effectVolume * sfxSlider.itemCount));
        // Index 1 stands for off, as in onInput. The on state relies on the panel's initial
        // selection.
        if (!BattleScene.vibrationEnabled) {
            vibrationToggle.selectIndex(1);
        }

        if (!PaletteUtil.musicOn) {
            fullscreenToggle.selectIndex(1);
        }
        buttonGroup.addItem(musicIcon);
        buttonGroup.addItem(sfxIcon);
        buttonGroup.addItem(vibrationIcon);
        buttonGroup.addItem(fullscreenIcon);
        buttonGroup.addItem(musicSlider);
        buttonGroup.addItem(sfxSlider);
        buttonGroup.addItem(vibrationToggle);
        buttonGroup.addItem(fullscreenToggle);
        // The whole list starts with its left edge at 800.
        buttonGroup.setBounds(800, buttonGroup.bounds.getTop(), buttonGroup.bounds.getWidth(), buttonGroup.bounds.getHeight(), 5);
    }
}
