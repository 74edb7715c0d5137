/*
 * Runs the main menu: a background image, a title that zooms in, six buttons enabled one after
 * another, and falling star particles. onEnter loads or reloads the shared images, builds the
 * particle emitter once, and recreates the buttons disabled at start positions on the edges of the
 * 800 by 480 area. onUpdate enables each button once the previous one reports finished, in the
 * chain start, settings, about, help, exit. Other scenes reuse the static image and emitter
 * through drawMenuBackground and updateSparkles.
 */
package app.scene;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;
import app.game.BattleScene;
import app.game.GameUtils;
import app.input.InputState;
import app.res.SoundManager;
import app.screen.ScreenEffects;
import com.game.particle.ParticleEmitter;
import com.game.particle.SpriteSpec;
import com.game.ui.Button2;
import com.game.ui.DialogHelper;
import com.game.ui.LayoutUtil;
import com.game.ui.Rect2;

public final class MenuScene2 implements Scene {

    /**
     * Holds 0, 1, 2, 3, 4, 4, 3, 2, 1, 0 (both end slots stay 0). These values stay within the
     * five starImages handed to SpriteSpec with it.
     */
    public int[] frameSequence;
    public static int idleTimer;
    public static BitmapSprite backgroundImage;
    /**
     * Cycles from 0 to 22 in onRender and drives the blinking band behind the intro button.
     */
    static int frameIndex;
    static BitmapSprite menuImage;
    static BitmapSprite titleImage;
    public static ParticleEmitter particles;
    public static BitmapSprite[] starImages;
    static BitmapSprite moreGameImage;
    Button2 startButton;
    Button2 helpButton;
    Button2 aboutButton;
    Button2 settingsButton;
    Button2 exitButton;
    Button2 introButton;
    public static int sparkleCount;
    int stepIndex;
    /**
     * Eleven scales falling from 3 to 1.1, one used per rendered frame while the title zooms in.
     */
    float[] scaleTable;
    /**
     * Built once from layout rectangle (24, 7). Its anchor point 3 gives the title's position.
     */
    static Rect2 viewport;

    static {
        idleTimer = 0;
        sparkleCount = 0;
        frameIndex = 0;
    }

    public MenuScene2() {
        int[] tmp = new int[10];
        tmp[1] = 1;
        tmp[2] = 2;
        tmp[3] = 3;
        tmp[4] = 4;
        tmp[5] = 4;
        tmp[6] = 3;
        tmp[7] = 2;
        tmp[8] = 1;
        frameSequence = tmp;
        stepIndex = 0;
        scaleTable = new float[]{3f, 2.5f, 2.1f, 1.8f, 1.7f, 1.6f, 1.5f, 1.4f, 1.3f, 1.2f, 1.1f};
    }

    public static void releaseMenuImages() {
        if (menuImage != null) {
            menuImage.release();
            menuImage = null;
        }
        if (titleImage != null) {
            titleImage.release();
            titleImage = null;
        }
        viewport = null;
    }

    /**
     * Also used by other scenes as a backdrop. It draws menuImage scaled six times about (400,
     * 240) and resets the matrix, or clears to black when the image is missing.
     */
    public static void drawMenuBackground(CanvasPainter painter) {
        if (menuImage != null) {
            painter.scale(6f, 6f, 400, 240);
            painter.drawBitmap(menuImage, 400, 240, 3);
            painter.resetMatrix();
        } else {
            BattleScene.clearFrame(painter, 0);
        }
    }

    /**
     * Needs particles to be non-null, and particles is built only by onEnter, so the menu must
     * have been entered first. sparkleCount rises when GameUtils.randomRange(0, 100) returns 2 or
     * less.
     */
    public static void updateSparkles() {
        particles.update();
        if (GameUtils.randomRange(0, 100) <= 2) {
            sparkleCount++;
        }
    }

    @Override
    public final void onInput(int x, int y, byte action) {
        // Buttons are asked in turn and the first whose handleTouch returns true consumes the
        // event. Screen changes happen only on action 1.
        if (introButton.handleTouch(x, y, action)) {
            // Tapping the intro button hands over to the start button, which begins the zoom and
            // the enabling chain.
            if (action == 1) {
                introButton.setEnabled(false);
                startButton.setEnabled(true);
            }
            return;
        }
        if (helpButton.handleTouch(x, y, action)) {
            if (action == 1) {
                BattleScene.setScreen(21);
            }
            return;
        }
        if (startButton.handleTouch(x, y, action)) {
            if (action == 1) {
                BattleScene.setScreen(16);
            }
            return;
        }
        if (aboutButton.handleTouch(x, y, action)) {
            if (action == 1) {
                BattleScene.setScreen(9);
            }
            return;
        }
        if (settingsButton.handleTouch(x, y, action)) {
            if (action == 1) {
                BattleScene.setScreen(10);
            }
            return;
        }
        if (exitButton.handleTouch(x, y, action) && action == 1) {
            // The confirm button runs QuitConfirmListener, which calls
            // BattleScene.releaseResources. The cancel button's listener does nothing.
            DialogHelper dialog = new DialogHelper();
            dialog.setTitle("是否确定退出游戏?");
            dialog.setButton("确定", 0, new QuitConfirmListener());
            dialog.setButton("取消", 2, new NoOpClickListener());
            dialog.show();
        }
    }

    @Override
    public final void onRender(CanvasPainter painter) {
        BattleScene.clearFrame(painter, 0);
        if (++frameIndex >= 23) {
            frameIndex = 0;
        }
        // menuImage is not null-checked here, because onEnter always loads it.
        painter.drawBitmap(menuImage, 0, 0, 0);
        if (startButton.isEnabled()) {
            int cx = viewport.anchorPoint(3)[0];
            int cy = viewport.anchorPoint(3)[1];
            // title zooms in from a large scale, one table step per frame
            if (stepIndex < scaleTable.length) {
                painter.scale(scaleTable[stepIndex], scaleTable[stepIndex], cx, cy);
            }
            // On the frame after the last scale, the title is marked on the map and the title
            // sound plays once. Later frames draw it unscaled. stepIndex is set only in the
            // constructor, so this happens once per MenuScene2 object, not once per visit.
            if (stepIndex == scaleTable.length) {
                BattleScene.markMapCell(cx, cy);
                SoundManager.getInstance().playSound((int) SoundManager.TITLE);
            }
            painter.drawBitmap(titleImage, cx, cy, 3);
            painter.resetMatrix();
            stepIndex++;
        }
        startButton.draw(painter);
        helpButton.draw(painter);
        aboutButton.draw(painter);
        settingsButton.draw(painter);
        exitButton.draw(painter);
        if (introButton.isEnabled()) {
            // blinking band behind the intro button
            if (frameIndex <= 5) {
                // The band uses alpha 0x9F for frameIndex 0 to 5 and 0x7F for 6 to 22, so it is
                // darker for 6 of every 23 frames.
                painter.fillRectWithColor(0, introButton.bounds.getTop(), 800, introButton.bounds.getHeight(), 0x9F000000);
            } else {
                painter.fillRectWithColor(0, introButton.bounds.getTop(), 800, introButton.bounds.getHeight(), 0x7F000000);
            }
        }
        introButton.draw(painter);
        if (particles != null) {
            particles.draw(painter);
        }
    }

    @Override
    public final void onUpdate() {
        particles.update();
        if (GameUtils.randomRange(0, 100) <= 2) {
            sparkleCount++;
        }
        // Each button is enabled once the one before it finishes: start, then settings, about,
        // help and exit. Starting from a disabled start button, nothing else appears until the
        // intro button is tapped.
        if (startButton.isEnabled() && startButton.isFinished() && !settingsButton.isEnabled()) {
            settingsButton.setEnabled(true);
        }
        if (helpButton.isFinished() && !exitButton.isEnabled()) {
            exitButton.setEnabled(true);
        }
        if (aboutButton.isFinished() && !helpButton.isEnabled()) {
            helpButton.setEnabled(true);
        }
        if (settingsButton.isFinished() && !aboutButton.isEnabled()) {
            aboutButton.setEnabled(true);
        }
    }

    @Override
    public final void onDispose() {
        ScreenEffects.clearStageFlag();
        backgroundImage = null;
        if (menuImage != null) {
            menuImage.release();
        }
        menuImage = null;
        if (moreGameImage != null) {
            moreGameImage.release();
        }
        moreGameImage = null;
        // After a collection pass, menuImage is loaded again so drawMenuBackground still has an
        // image once the menu has been left.
        System.gc();
        menuImage = GameUtils.loadImageAlt("mainmenu");
    }

    @Override
    public final void onEnter() {
        BattleScene.selectedTower = 0;
        // Uses the sound manager that LoadThread stored in step 3.
        BattleScene.resourceLoader.playSound((int) SoundManager.MAIN_MENU_MUSIC);
        if (titleImage == null) {
            titleImage = GameUtils.loadImage("title");
        }
        if (moreGameImage == null) {
            moreGameImage = GameUtils.loadImage("moregame1");
        }
        if (viewport == null) {
            viewport = new Rect2(LayoutUtil.getRect(24, 7));
        }
        // onEnter always ends with a fresh menuImage and releases any existing one, including the
        // copy onDispose reloads.
        if (menuImage == null) {
            menuImage = GameUtils.loadImage("mainmenu");
        } else {
            menuImage.release();
            menuImage = GameUtils.loadImage("mainmenu");
        }

        BattleScene.instance.countAd = 0;
        InputState.reset();
        if (starImages == null) {
            starImages = new BitmapSprite[5];
            for (int i = 0; i < 5; i++) {
                starImages[i] = GameUtils.loadImage("particle/star/" + i);
            }
        }

        if (particles == null) {
            // Built once and kept static, so the stars carry on across visits and in the options
            // screen.
            particles = new ParticleEmitter(200, 10, 2, 30);
            SpriteSpec spec = new SpriteSpec(starImages, frameSequence);
            particles.spec = spec;
            // Particles spawn along y 0, spanning x 0 to 800.
            Rect2 r = new Rect2(0, 0, 800, 0);
            particles.spawnArea = r;
            particles.driftY = 3;
            particles.setScaleStep(0.2f);
            particles.setAccelerationRange(0, 0, 0, 0);
            particles.setDelayRange(3, 15);
        }
        startButton = new Button2(24, 1);
        startButton.setIndex(SoundManager.BUTTON);
        startButton.setEnabled(false);
        startButton.setBounds((short) startButton.bounds.getLeft(), 480, startButton.bounds.getWidth(), startButton.bounds.getHeight(), 3);
        helpButton = new Button2(24, 2);
        helpButton.setIndex(SoundManager.BUTTON);
        helpButton.setEnabled(false);
        helpButton.setBounds(800, helpButton.bounds.getTop(), helpButton.bounds.getWidth(), helpButton.bounds.getHeight(), 3);
        aboutButton = new Button2(24, 4);
        aboutButton.setIndex(SoundManager.BUTTON);
        aboutButton.setEnabled(false);
        aboutButton.setBounds((short) (-aboutButton.bounds.getWidth()), aboutButton.bounds.getTop(), aboutButton.bounds.getWidth(), aboutButton.bounds.getHeight(), 3);
        settingsButton = new Button2(24, 3);
        settingsButton.setIndex(SoundManager.BUTTON);
        settingsButton.setEnabled(false);
        settingsButton.setBounds((short) (-settingsButton.bounds.getWidth()), settingsButton.bounds.getTop(), settingsButton.bounds.getWidth(), settingsButton.bounds.getHeight(), 3);
        exitButton = new Button2(24, 8);
        exitButton.setIndex(SoundManager.BUTTON);
        exitButton.setEnabled(false);
        exitButton.setBounds(800, exitButton.bounds.getTop(), exitButton.bounds.getWidth(), exitButton.bounds.getHeight(), 3);
        introButton = new Button2(24, 6);
        introButton.setIndex(SoundManager.BUTTON);
        // After the first launch the intro step is skipped and the start button is enabled
        // straight away.
        if (!LoadingScene2.firstLaunch) {
            introButton.setEnabled(false);
            startButton.setEnabled(true);
        }
        LoadingScene2.firstLaunch = false;
    }

}
