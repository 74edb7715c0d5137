package game;

import android.util.Log;
import com.a.anim.SpriteManager;
import com.game.dialog.Settings;
import com.dralafen.items.EffectManager;
import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import com.dralafen.items.ItemCache;
import com.dralafen.items.StackTable;
import com.game.particle.ParticleEmitter;
import com.game.render.SpriteData;
import com.game.render.gl.AnimationData;
import com.game.render.gl.SuitedAnimation;
import com.game.render.map.MapRenderer;
import com.a.text.SymbolRenderer;
import com.a.text.TextRenderer;
import com.game.ui.Button2;
import com.game.ui.CursorOverlay;
import com.game.ui.EffectBox;
import com.game.ui.LayoutUtil;
import com.game.ui.ProgressBar;
import com.game.ui.Rect2;
import com.game.ui.RichText;
import com.game.ui.ScrollList;
import com.game.ui.SmallMap;
import com.game.ui.SpriteWidget;
import com.game.ui.TextLabel;
import com.game.ui.TextSprite;
import com.game.ui.UnitSprite;
import game.actor.Actor;
import game.actor.Player;
import game.data.SaveData;
import app.input.InputState;
import app.res.SoundManager;
import app.scene.LoadingScene;
import app.scene.MapScreen;
import app.scene.Scene;
import app.screen.Camera;
import java.util.Calendar;
import java.util.TimeZone;
import app.canvas.CanvasPainter;
import app.canvas.GameCanvas;
import mr.engine.canvas.GameImage;

// Main game canvas: key and pointer input, per-screen rendering and updates,
// the game loop thread, pause/resume hooks and the clock reset.
public final class Game extends GameCanvas implements Scene, Runnable {
    // Animation constants
    private static final int ANIM_MAX_IDLE_TICKS = 40;

    // --- Static state fields ---
    public static RichText hud;
    public static SpriteWidget menuPanel;
    public static RichText overlay;
    public static ScrollList buttonLeft;
    public static ScrollList buttonRight;
    public static RichText achievementLabel;
    static GameImage backImage;
    public static SuitedAnimation dataCache;
    public static Thread gameThread;
    public static Game instance;
    public static SoundManager resourceLoader;
    public static ParticleEmitter fireEffect;
    public static AchievementManager animTimer;
    public static GameImage frontImage;
    public static SymbolRenderer labelFont;
    public static SymbolRenderer titleFont;
    public static int cellCount;
    public static SmallMap autoMode;
    public static TextSprite menuState;
    public static SpriteWidget autoButton;
    public static Button2 autoToggle;
    public static Button2 backButton;
    public static ProgressBar buttonA;
    public static ProgressBar buttonB;
    public static long frameStartTime;
    public static long frameNowTime;
    public static long prevFrameTime;
    public static long nextFrameTime;
    public static int currentMission;
    static SpriteWidget alertPanel;
    public static int countB;
    public static boolean flagC;
    static SpriteWidget menuPanel2;
    public static int counterA;
    public static Actor playerSprite;
    public static SpriteWidget gridBarQ;
    public static SpriteWidget gridBarR;
    public static SpriteWidget closeButton2;
    public static TextLabel notifyText;
    public static Button2 bookButton;
    public static SpriteWidget gridBarT;
    public static SpriteWidget comboBadgeA;
    public static Button2 compN;
    public static SpriteWidget comboBadgeB;
    public static Button2 compO;
    public static Button2 compP;
    public static RichText panelA;
    public static boolean paused;
    public static Player player;
    public static Rect2[] buttonList;
    public static short[] buttonTimers;
    public static short activePanel;
    public static SpriteWidget extraLayer;
    public static int screenState;
    public static FatigueManager player2;
    public static SaveData saveData;
    public static int stateIndex;
    public static MapRenderer clock;
    public static TextRenderer dataStore;
    public static Scene currentScreen;
    public static short panelsEnabled = 0;
    public static boolean modeFlag = false;
    public static boolean stopFlag = false;
    public static boolean toggleFlag = false;
    public static boolean flagG = true;
    public static boolean flagH = false;
    public static int costE = 0;
    public static int costF = 0;
    public static boolean extraFlag = false;
    public static int selectedTower = 0;
    public static int totalValue;
    public static int bonusCount;
    public static int stageValue;
    public static boolean pendingFlag;
    public static SpriteData[] spriteSheets;
    public static boolean flagQ;
    static int alertTimer;
    public static boolean flagW;
    public static int frameDelay;
    public static int countS;
    public static int countT;
    public static short flashAlpha;
    public static int bestCombo;
    public static int clockSecondsB;
    public static int clockTicks;
    public static boolean clockRunning;
    static int countX;
    static boolean flagAb;
    public static int dropIndex;
    public static int dropTimer;
    public static boolean flagAc;
    public static boolean needsReload;
    public static boolean flagAe;
    public static short pickupIndex;
    public static short pickupFrame;
    public static short pickupX;
    public static short pickupY;
    public static Rect2 spriteN;
    public static short lastPickupMinute;
    public static boolean payFlagB;
    public static int fadeAlpha;
    public static CursorOverlay cursorOverlay;
    public static boolean busy;
    public static boolean squadHidden;
    public static boolean buttonsActive;

    // --- Instance UI state ---
    public UnitSprite menuItem;
    public EffectBox effectD;
    public RichText menuButton;
    public SpriteWidget gridBarAa;
    SpriteWidget actionButton1;
    SpriteWidget actionButton2;
    SpriteWidget actionButton3;
    SpriteWidget gridBarAe;
    SpriteWidget[] gridBarArray;
    public TextLabel hudC;
    int countAc = 0;
    public int countAd = 0;
    int animTicks = 0;
    public int clockHour = 0;
    public int clockMinute = 0;
    public int clockSecond = 0;
    public int clockBase = 0;
    boolean cancelFlag = false;
    public boolean debugMode = false;

    // --- Input handling ---
    @Override
    protected final void keyPressed(int keyCode) {
        int action = InputState.codeToButton(keyCode);
        // While paused, keys are ignored except action 16384, which clears the pause flag; that
        // key is not passed on to selection handling.
        if (flagQ) {
            if (action == 16384) {
                flagQ = false;
            }
        } else {
            countAc++;
            countB = keyCode;
            Game.handleSelection(action);
        }
    }

    @Override
    public final void touchDown(int x, int y) {
        // A tap in the top-left corner switches pointer input to the debug dispatcher
        if (x > 0 && x < 100 && y > 0 && y < 100 && !debugMode && cancelFlag) {
            debugMode = true;
            cancelFlag = false;
        } else {
            cancelFlag = false;
            if (debugMode) {
                dispatchPointer(x, y, (byte) 1);
                // Moves the cursor overlay to -10,-10, off screen, because a tap has no drag to
                // follow.
                cursorOverlay.set(-10, -10);
            } else {
                if (buttonsActive) {
                    // While the step buttons are active, only a tap inside the current panel's
                    // button whose timer has reached zero advances; any other tap is swallowed and
                    // never reaches the screen.
                    if (buttonList[activePanel].contains(x, y) && buttonTimers[activePanel] <= 0) {
                        advanceStep();
                    } else {
                        return;
                    }
                }
                // The screen receives the tap only when not busy and payFlagB is set; busy is
                // cleared afterwards, so it blocks exactly one tap.
                if (!busy && currentScreen != null && payFlagB) {
                    flagH = false;
                    currentScreen.onInput(x, y, (byte) 1);
                    cursorOverlay.set(-10, -10);
                }
                busy = false;
            }
        }
    }

    // --- Rendering ---
    @Override
    public final void render(CanvasPainter g) {
        switch (screenState) {
            case 4: {
                flagG = true;

                drawScene(g);

                // Slide-out panel: once finished at the left edge it is moved off screen and hidden
                if (menuPanel2 != null) {
                    // The panel counts as slid in once its animation has finished at x 0; from
                    // then on countX counts ten frames before sending it out.
                    if (menuPanel2.isFinished() && menuPanel2.bounds.getLeft() == 0) {
                        flagAb = true;
                    }
                    if (flagAb) {
                        if (countX != 10) {
                            countX++;
                            if (countX == 10) {
                                // Jumps the bounds to x 800 and animates back to x 100 using mode
                                // 7; the final check at x 800 hides it after that animation ends.
                                menuPanel2.bounds.setBounds(800, 50, menuPanel2.bounds.getWidth(), menuPanel2.bounds.getHeight());
                                menuPanel2.setBounds(100, 50, menuPanel2.bounds.getWidth(), menuPanel2.bounds.getHeight(), 7);
                            }
                        }
                    }
                    // Disables the panel only after the slide has finished at x 800, so it stays
                    // visible for the whole slide-out.
                    if (countX == 10 && menuPanel2.isFinished() && menuPanel2.bounds.getLeft() == 800) {
                        menuPanel2.setEnabled(false);
                    }
                    menuPanel2.draw(g);
                }

                if (menuPanel != null) {
                    menuPanel.draw(g);
                }

                if (overlay != null) {
                    dataStore.setColor(3355443);
                    overlay.draw(g);
                    drawHud();
                }

                autoButton.draw(g);
                if (autoButton.animator.isFrameSet(4)) {
                    autoMode.draw(g);
                    autoToggle.draw(g);
                }
                if (hud != null) {
                    hud.draw(g);
                }
                if (actionButton1 != null) {
                    actionButton1.draw(g);
                }
                if (actionButton2 != null) {
                    actionButton2.draw(g);
                }
                if (actionButton3 != null) {
                    actionButton3.draw(g);
                }

                // Squad gauges: at most five bars are shown
                if (!squadHidden && flagC) {
                    if (gridBarAe != null) {
                        gridBarAe.draw(g);
                    }

                    if (gridBarArray != null) {
                        // Draws exactly five gauges, so gridBarArray must hold at least five
                        // entries or this throws.
                        for (int squadI = 0; squadI < 5; ++squadI) {
                            gridBarArray[squadI].draw(g);
                        }
                    }

                    if (hudC != null) {
                        hudC.draw(g);
                    }

                    if (gridBarArray != null) {
                        int savedPlayerStateIdx = player2.getFatigue();
                        for (int squad = 0; squad < gridBarArray.length; ++squad) {
                            gridBarArray[squad].setEnabled(false);
                        }
                        // Caps the enabled gauges at five. A fatigue of 7 enables five bars and
                        // turns the text to colour 1; a fatigue of 3 enables three.
                        int visibleGauges = (savedPlayerStateIdx > 5) ? 5 : savedPlayerStateIdx;
                        for (int gauge = 0; gauge < visibleGauges; ++gauge) {
                            gridBarArray[gauge].setEnabled(true);
                        }
                        if (player2.getFatigue() > 5) {
                            hudC.setColor(1);
                        }
                        hudC.setText(player2.getRecoveryText());
                    }
                }

                // Sprites drawn with the fade alpha, then the effect box
                if (!flagC && !paused) {
                    int savedEffAlpha = g.getColor();
                    // Uses only the alpha byte: fadeAlpha 128 becomes 0x80000000. The previous
                    // colour is restored after the sprites are drawn.
                    g.setColor(fadeAlpha << 24);
                    drawSprites(g);
                    g.setColor(savedEffAlpha);

                    if (effectD != null) {
                        effectD.draw(g);
                        if (effectD.isEnabled()) {
                            if (menuItem != null) {
                                gridBarAa.setEnabled(true);
                                gridBarAa.bounds.copyFrom(menuItem.bounds);
                            } else {
                                gridBarAa.setEnabled(false);
                            }
                            gridBarAa.draw(g);
                            menuButton.draw(g);
                        }
                    }
                }

                // Alert panel: when its timer runs out the next screen is opened
                if (alertPanel != null && alertPanel.isEnabled() && panelsEnabled == 1) {
                    // The timer counts down once per rendered frame, so the delay depends on the
                    // frame rate, and the next screen is opened on each frame while the timer
                    // stays at or below 1.
                    if (--alertTimer <= 1) {
                        if (MapScreen.mode == 0) {
                            Game.setScreen(42);
                        } else {
                            Game.renderWorld(MapScreen.savedLevel, 0, 0, 0);
                        }
                    }
                    alertPanel.draw(g);
                }

                LoadingScene.drawFrame(g);
                break;
            }
            case 23: {
                player.setRenderPass(4);
                // Draw the frame with the alternate animation set, then restore it
                SpriteData[] savedAnimations = AnimationData.getAnimations();
                AnimationData.setAnimations(ResourceLoader.imageArrayB);
                drawFrame(g);
                AnimationData.setAnimations(savedAnimations);
                // The veil keeps alpha 0xa5 and puts flashAlpha in the red byte. flashAlpha rises
                // to 255 in update, so the veil turns from near black to dark red.
                GameUtils.drawWithClip(g, 0, 0, 800, 480, 0xa5000000 | (flashAlpha << 16));
                if (gridBarQ != null) {
                    gridBarQ.draw(g);
                    bookButton.draw(g);
                    gridBarT.draw(g);
                    compP.draw(g);
                    gridBarR.draw(g);
                    closeButton2.draw(g);
                    notifyText.draw(g);
                }
                break;
            }
            case 46: {
                comboBadgeA.draw(g);
                compN.draw(g);
                comboBadgeB.draw(g);
                compO.draw(g);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected final void touchMove(int x, int y) {
        if (debugMode) {
            dispatchPointer(x, y, (byte) 5);
            cursorOverlay.set(x, y);
        } else if (!buttonsActive) {
            if (currentScreen != null && payFlagB) {
                currentScreen.onInput(x, y, (byte) 5);
                cursorOverlay.set(x, y);
            }
        }
    }

    // --- Key release input ---
    @Override
    protected final void keyReleased(int keyCode) {
        int action = InputState.codeToButton(keyCode);
        countB = 0;
        Game.clearInputState(action);
    }

    @Override
    protected final void touchDrag(int x, int y) {
        if (debugMode) {
            dispatchPointer(x, y, (byte) 3);
            cursorOverlay.set(x, y);
        } else {
            if (!buttonsActive) {
                if (currentScreen != null && payFlagB) {
                    currentScreen.onInput(x, y, (byte) 3);
                    cursorOverlay.set(x, y);
                }
            }
        }
    }

    @Override
    public final void touchUp(int x, int y) {
        if (debugMode) {
            dispatchPointer(x, y, (byte) 4);
            cursorOverlay.set(-10, -10);
        } else if (!buttonsActive) {
            if (currentScreen != null && payFlagB) {
                currentScreen.onInput(x, y, (byte) 4);
                cursorOverlay.set(-10, -10);
            }
        }
    }

    // --- Main game loop ---
    @Override
    public final void run() {
        // Seeds the first frame deadline before the loop; each pass then sets frameStartTime to
        // now plus frameDelay.
        frameStartTime = System.currentTimeMillis();
        try {
            while (flagW) {
                prevFrameTime = nextFrameTime;
                // The deadline is measured from the start of this frame, so time spent in
                // achievement checks and repaint counts toward frameDelay rather than adding to
                // it. With frameDelay 33 a frame that takes 10 ms then spins about 23 ms.
                nextFrameTime = frameStartTime = System.currentTimeMillis() + frameDelay;

                if (animTimer != null && achievementLabel != null) {
                    AchievementManager.checkAchievements();
                }
                // Only calls setProgress when the player's stats[14] differs from countAd; countAd
                // is never updated here, so the call repeats each frame while the two differ.
                if (player != null && countAd != player.stats[14] && animTimer != null) {
                    AchievementManager.setProgress(AchievementManager.statAchievement, player.stats[14]);
                }

                repaint();

                // Wait until the frame time has passed
                frameNowTime = System.currentTimeMillis();
                // Busy-waits with Thread.yield instead of sleeping, so the loop reacts to flagW
                // going false only after the current frame's deadline passes.
                while (frameStartTime > frameNowTime) {
                    Thread.yield();
                    frameNowTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop for good; the thread is only restarted by resume, which
            // checks for a TERMINATED state.
            Log.i("CGame_Run", e.toString());
        }
        // Resources are released only when the loop ended without a pause; pause sets flagQ before
        // clearing flagW, so a paused thread exits and leaves resources intact for resume.
        if (!flagW && !flagQ) {
            releaseResources();
        }
    }

    @Override
    protected final void pause() {
        saveConfig();
        // Pause background music
        if (resourceLoader != null) {
            resourceLoader.pauseMusic();
        }
        // Set pause flag and stop the game thread
        flagQ = true;
        if (gameThread != null) {
            flagW = false;
            // Dropping the reference lets resume start a fresh thread; the old one may still be
            // finishing its last frame while the new one starts.
            gameThread = null;
        }
    }

    @Override
    protected final void resume() {
        // Resume from pause - restart game thread if it is not running
        flagW = true;
        flagQ = false;

        // A new thread is created only when none exists or the old one has terminated, so resuming
        // while the loop still runs does not start a second loop.
        if (gameThread == null || gameThread.getState() == Thread.State.TERMINATED) {
            gameThread = new Thread(this);
            gameThread.start();
        }

        // Clears held inputs so keys pressed before the pause do not stay active afterwards.
        InputState.reset();
        // Resume background music
        if (resourceLoader != null) {
            resourceLoader.resumeMusic();
        }
    }

    @Override
    public final void update() {
        int nthFlag;

        if (SuitedAnimation.animating) {
            animTicks++;
            if (animTicks >= ANIM_MAX_IDLE_TICKS) {
                animTicks = 0;
                Actor.resetCameraFlag();
            }
        }
        switch (screenState) {
            case 4: {
                FatigueManager fatigueManager = player2;
                if (fatigueManager.getFatigue() < 5) {
                    fatigueManager.startRecovery();
                }
                if (fatigueManager.recoveryStart > 0) {
                    fatigueManager.applyRecovery();
                }
                fatigueManager.checkConsistency();
                // Positions are fixed point with 8 fraction bits: posX 25600 >> 8 gives pixel 100
                // before the camera offset is subtracted.
                instance.setViewOffset((player.posX >> 8) - Camera.cameraX, (player.posY >> 8) - Camera.cameraY);
                int bonusTotal = Player.bonusTotal;
                if (bonusTotal == 0) {
                    fireEffect.spawnPerFrame = 0;
                } else {
                    // The spawn interval tightens as the bonus rises. bonusTotal 12 gives bucket
                    // 3, interval 5 and 3 spawns per frame. A bonus of 50 or more leaves the
                    // interval unchanged, but the spawn count keeps rising.
                    switch (bonusTotal / 5 + 1) {
                        case 1:
                        case 2:
                            fireEffect.spawnInterval = 6;
                            break;
                        case 3:
                        case 4:
                            fireEffect.spawnInterval = 5;
                            break;
                        case 5:
                        case 6:
                            fireEffect.spawnInterval = 4;
                            break;
                        case 7:
                        case 8:
                            fireEffect.spawnInterval = 3;
                            break;
                        case 9:
                        case 10:
                            fireEffect.spawnInterval = 2;
                            break;
                    }
                    fireEffect.spawnPerFrame = bonusTotal / 5 + 1;
                }
                fireEffect.spawnArea.setBounds((player.posX >> 8) - 20, (player.posY >> 8) - 50, 40, 50);

                if (needsReload) {
                    // bonusCount is read as seconds: 3725 gives 1 hour and 2 minutes, so the
                    // minutes value is 2.
                    int hours = bonusCount / 3600;
                    int minutes = (bonusCount - hours * 3600) / 60;
                    // Triggers once on every even, non-zero minute
                    if (minutes != 0 && minutes % 2 == 0 && !flagAe && lastPickupMinute != minutes) {
                        lastPickupMinute = (short) minutes;
                        if (spriteN == null) {
                            spriteN = new Rect2(LayoutUtil.getFrame(38, 7));
                        }
                        flagAe = true;
                        pickupFrame = 0;
                        pickupIndex = (short) GameUtils.randomRange(0, ResourceLoader.stringTableC.length - 1);
                        pickupX = 800;
                        pickupY = (short) dataStore.measureText(ResourceLoader.stringTableC[pickupIndex]);
                    }
                }

                // Delayed spawn near the player
                if (!Settings.disableTimers && dropTimer > 0 && flagAc) {
                    --dropTimer;
                    // Setting dropTimer to -1 after the spawn makes the countdown stop, because it
                    // only runs while the timer is positive.
                    if (dropTimer == 0 && dropIndex != -1) {
                        dropTimer = -1;
                        // Spawns 90 to 120 pixels ahead of the player, shifted by 8 into the same
                        // fixed-point units as posX.
                        Actor.spawnActor(dropIndex, player.posX + (GameUtils.randomRange(90, 120) << 8), player.posY, true).sprite.setGroup(8);
                    }
                }

                if (!autoMode.isActive() && InputState.isPressed(16) && SmallMap.ready) {
                    autoMode.setActive(!autoMode.isActive());
                    autoButton.setEnabled(autoMode.isActive());
                    autoToggle.setEnabled(autoMode.isActive());
                } else if (autoMode.isActive() && (InputState.isPressed(16) || InputState.isPressed(8192))) {
                    autoMode.setActive(!autoMode.isActive());
                    autoButton.setEnabled(autoMode.isActive());
                    break;
                }
                // While auto mode is open the map scrolls and the rest of the frame is skipped,
                // which freezes the game behind it.
                if (autoMode.isActive() && SmallMap.ready) {
                    autoMode.scrollWithKeys();
                    break;
                }

                nthFlag = currentMission >= 0 ? 1 : 0;
                updateFrameLite();
                SpriteManager.updateAll();
                if (playerSprite != null && playerSprite.readStat(16399) == 0 && nthFlag != 0 && InputState.isPressed(4096)) {
                    // The fast-skip loop calls updateFrameLite until the mission index or counterA
                    // goes negative, and neither is changed here. Nothing else in the frame runs
                    // until then.
                    while (currentMission >= 0 && counterA >= 0) {
                        updateFrameLite();
                    }
                }

                ItemCache.tickCooldowns();

                EffectManager.decayEffects();

                if (cellCount != player.stats[19]) {
                    cellCount = player.stats[19];
                    menuState.setText(String.valueOf(Game.cellCount));
                }

                if (Settings.fastForward) {
                    // Fast forward restores a tenth of the maximum while the value is at or below
                    // half. With a maximum of 200 and a value of 100, the value becomes 120;
                    // clampStats then bounds it.
                    if (player.stats[1] <= player.stats[2] >> 1) {
                        player.stats[1] += player.stats[2] / 10;
                    }
                    if (player.stats[3] <= player.stats[4] >> 1) {
                        player.stats[3] += player.stats[4] / 10;
                    }
                    player.clampStats();
                }
                buttonA.setProgress(player.stats[1], player.stats[2]);
                buttonB.setProgress(player.stats[3], player.stats[4]);

                // extraLayer is created lazily and shown with slide mode 8 only on the change from
                // hidden to shown, so the slide does not restart every frame.
                if (player != null && Player.inventory2 != null && Player.inventory2.size() > 0) {
                    if (extraLayer == null) {
                        extraLayer = new SpriteWidget(38, 18);
                        extraLayer.setEnabled(false);
                    }
                    if (!extraLayer.isEnabled()) {
                        extraLayer.setEnabled(true);
                        extraLayer.setBounds(extraLayer.bounds.getLeft(), extraLayer.bounds.getTop(),
                                extraLayer.bounds.getWidth(), extraLayer.bounds.getHeight(), 8);
                    }
                } else {
                    // No unsorted items - hide the extra layer
                    if (player != null && Player.inventory2 != null && Player.inventory2.size() <= 0) {
                        if (extraLayer != null && extraLayer.isEnabled()) {
                            extraLayer.setEnabled(false);
                        }
                    }
                }

                buttonLeft.update();
                buttonRight.update();

                if (clockRunning) {
                    // The clock counts update ticks, not real time; screen 34 opens on exactly the
                    // 90th tick and is not opened again.
                    if (++clockTicks == 90) {
                        setScreen(34);
                    }
                }
                // countS and countT must match stats[14] plus 38 and plus 99. Any mismatch calls
                // releaseResources at the end of this frame.
                if (countS == player.stats[14] + 38 && countT == player.stats[14] + 99) {
                    break;
                }
                releaseResources();
                break;
            }
            case 19: {
                updateFrame();
                break;
            }
            case 23: {
                // Fade in the overlay (max 255)
                if (++flashAlpha > 255) {
                    flashAlpha = 255;
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void exitScreen() {
    }

    @Override
    public final void initScreen() {
        switch (screenState) {
            case 4: {
                short[] cachedSettings = Settings.cache;
                AnimationData.setAnimations(ResourceLoader.imageArrayB);
                break;
            }
            case 23: {
                flashAlpha = 0;
                if (gridBarQ == null) {
                    gridBarQ = new SpriteWidget(42, 1);
                }
                // The label shows how many of the stack entry are owned, in storage and unsorted
                if (notifyText == null) {
                    notifyText = new TextLabel(42, 6, labelFont, 0);
                    short[][] itemGrid = GameData.itemGrid;
                    GameData.getEntry(66, 1);
                    // The stack id puts 0x03 in the top byte and the entry from GameData shifted
                    // by 8 into the bytes below. Entry 5 gives 0x3000500.
                    int stackUid = 0x3000000 | GameData.getEntry(66, 1) << 8;
                    int itemCount;
                    String stackKey = String.valueOf(stackUid);
                    if (StackTable.itemsById.containsKey(stackKey)) {
                        itemCount = ((Equipment) StackTable.itemsById.get(stackKey)).getCount();
                    } else {
                        itemCount = 0;
                    }
                    // The count is the stored stack amount plus one for each unsorted inventory
                    // item with the same uid.
                    if (Player.inventory2 != null && Player.inventory2.size() > 0) {
                        for (int invIdx = 0; invIdx < Player.inventory2.size(); invIdx++) {
                            if (((Equipment) Player.inventory2.get(invIdx)).getUid() == stackUid) {
                                itemCount++;
                            }
                        }
                    }
                    notifyText.setText(Integer.toString(itemCount));
                } else {
                    short[][] itemGrid = GameData.itemGrid;
                    GameData.getEntry(66, 1);
                    int stackUid = 0x3000000 | GameData.getEntry(66, 1) << 8;
                    int itemCount;
                    String stackKey = String.valueOf(stackUid);
                    if (StackTable.itemsById.containsKey(stackKey)) {
                        itemCount = ((Equipment) StackTable.itemsById.get(stackKey)).getCount();
                    } else {
                        itemCount = 0;
                    }
                    if (Player.inventory2 != null && Player.inventory2.size() > 0) {
                        for (int invIdx = 0; invIdx < Player.inventory2.size(); invIdx++) {
                            if (((Equipment) Player.inventory2.get(invIdx)).getUid() == stackUid) {
                                itemCount++;
                            }
                        }
                    }
                    notifyText.setText(Integer.toString(itemCount));
                }

                if (bookButton == null) {
                    bookButton = new Button2(42, 2);
                    bookButton.setSound(SoundManager.BUTTON);
                }
                if (gridBarT == null) {
                    gridBarT = new SpriteWidget(42, 3);
                    gridBarT.setSound(SoundManager.BUTTON);
                }
                if (compP == null) {
                    compP = new Button2(42, 4);
                    compP.setSound(SoundManager.BUTTON);
                }
                if (gridBarR == null) {
                    gridBarR = new SpriteWidget(42, 7);
                }
                if (closeButton2 == null) {
                    closeButton2 = new SpriteWidget(42, 5);
                }
                if (panelA == null) {
                    panelA = new RichText(42, 4, 3);
                }
                panelA.textColor = 12625026;
                panelA.setEnabled(false);
                break;
            }
            case 46: {
                if (comboBadgeA == null) {
                    comboBadgeA = new SpriteWidget(56, 1);
                }
                if (compN == null) {
                    compN = new Button2(56, 2);
                    compN.setSound(SoundManager.BUTTON);
                }
                if (comboBadgeB == null) {
                    comboBadgeB = new SpriteWidget(56, 3);
                    comboBadgeB.setSound(SoundManager.BUTTON);
                }
                if (compO == null) {
                    compO = new Button2(0, 22);
                    compO.setSound(SoundManager.BUTTON);
                }
                break;
            }
            default:
                break;
        }
    }

    // --- Timer ---
    public final void resetClock() {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        this.clockHour = cal.get(Calendar.HOUR);
        this.clockMinute = cal.get(Calendar.MINUTE);
        this.clockSecond = cal.get(Calendar.SECOND);
        Game.bestCombo = 0;
        Game.clockSecondsB = 0;
        this.clockBase = Game.selectedTower;
        Game.clockRunning = false;
        Game.clockTicks = 0;
        Game.bonusCount = 0;
    }

}
