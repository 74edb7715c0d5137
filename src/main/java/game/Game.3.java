package game;

import game.actor.Actor;
import game.actor.KickTracker;
import game.actor.Player;
import game.actor.SoulTrail;
import game.actor.WanderingMonster;
import app.input.InputState;
import app.scene.Scene;
import game.screen.Camera;
import app.screen.ScreenEffects;
import game.state.GameState;
import android.util.Log;

import com.a.anim.SpriteManager;
import com.game.dialog.Settings;
import com.engine.particle.ParticleEmitter;
import com.engine.particle.SpriteSpec;
import com.game.render.gl.SuitedAnimation;
import com.game.render.map.MapRenderer;
import com.game.render.map.TileMap;
import com.a.text.TextRenderer;
import com.a.transition.TransitionEffect;
import com.game.ui.Button2;
import com.engine.ui.ImageFactory;
import com.game.ui.Rect2;
import com.game.ui.RichText;
import com.game.ui.ScrollList;
import com.game.ui.SmallMap;
import com.game.ui.SpriteWidget;
import com.game.ui.TextSprite;
import com.game.ui.TimedSprite;
import com.game.ui.UnitSprite;
import com.engine.ui.WindowManager;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;
import app.canvas.GameCanvas;

/**
 * Full-screen game scene. Nearly all HUD and level state is held in static fields, so only one
 * scene can be active at a time, and initLevel resets that shared state on every level load.
 */
public final class Game
  extends GameCanvas
  implements Scene, Runnable
{
  public static RichText hud;
  public static SoulTrail effectLayer;
  public static UnitSprite altSlot1;
  public static UnitSprite altSlot2;
  public static UnitSprite altSlot3;
  public static UnitSprite altSlot4;
  public static SpriteWidget spareWidget;
  public static Game instance;
  public static BitmapSprite[] iconSprites;
  public static GameHost host;
  public static Button2 confirmButton;
  public static Button2 cancelButton;
  public static UnitSprite bottomSlot;
  public static UnitSprite bottomRightSlot;
  public static Button2 panelToggleButton;
  public static Button2 panelButton1;
  public static Button2 panelButton2;
  public static Button2 panelButton3;
  public static Button2 panelButton4;
  public static UnitSprite slot1;
  public static UnitSprite slot2;
  public static UnitSprite slot3;
  public static UnitSprite slot4;
  public static SpriteWidget enemyGaugeIcon;
  public static SpriteWidget bossGaugeIcon;
  public static BitmapSprite enemyFrame;
  public static BitmapSprite bossFrame;
  public static SmallMap smallMap;
  public static SpriteWidget dialogBox;
  static SpriteWidget cardTray;
  public static SpriteWidget closeButton;
  public static SpriteWidget hudFrame;
  public static TextSprite menuState;
  public static Button2 actionButton1;
  public static Button2 actionButton2;
  public static SpriteWidget bagButton;
  public static SpriteWidget menuButton;
  public static TimedSprite statusGauge;
  public static TimedSprite subGauge;
  public static TimedSprite enemyGauge;
  public static TimedSprite bossGauge;
  public static TimedSprite progressGauge;
  public static SpriteWidget targetNameLabel;
  public static Button2 smallMapButton;
  public static int currentStage;
  public static short[] actorSlotMap;
  public static long[] visibilityMasks;
  static ScrollList leftList;
  static ScrollList rightList;
  public static SpriteWidget overlayWidget;
  public static Button2 blankBar;
  public static boolean debugFlag;
  public static int bannerPhase;
  public static int bannerHold;
  public static int bannerTextIndex;
  public static RichText pauseButton;
  public static SpriteWidget popupWidget;
  public static SpriteWidget sideWidget;
  public static boolean bannerVisible;
  public static int bannerOffset;
  public static boolean paused;
  public static boolean dialogRequested;
  public static Player player;
  public static ParticleEmitter fileHelper;
  public static BitmapSprite[] particleFrames;
  public static SpriteWidget extraLayer;
  private static int tickCounter;
  public static GameState gameState;
  public static MapRenderer clock;
  public static TextRenderer dataStore;
  public static short panelMode = 0;
  public static boolean updateFlag = false;
  public static int stepCount = 0;
  public static int delayCount = 0;
  public static byte[][] mapData;
  public static boolean pendingFlag;
  public static int gridY;
  public static int gridX;
  public static int gridZ;
  public static boolean dialogAllowed;
  public static int[] fireSpeeds;
  public static int[] changeSpeeds;
  public static boolean stageFlag;
  public static boolean levelLoaded;
  private static int startActorId;
  public static BitmapSprite nullSprite;
  public static boolean frameDrawn;
  public static int selectedIndex;
  static String targetName;
  public static int targetHudTimer;
  static boolean gaugePulse;
  static short lastGaugeLevel;
  static short gaugePulseFrame;
  static float[] gaugePulseScales;
  static Actor gameRoot;
  public static int flashColor;
  public static long frameStartTime;
  public static boolean viewportDirty;
  public static boolean stageCleared;
  public static BitmapSprite buffIcon1;
  public static BitmapSprite buffIcon2;
  public static BitmapSprite buffIcon3;
  public static boolean buttonsActive;
  public static boolean flashMode;
  public static short shakeFrames;

  public String titleText = "天宫";

  /**
   * Draws one frame in a fixed layering order: map or flash, then actors, sprites, effect
   * overlays, the HUD (only when debugFlag and paused are both false), the banner and finally the
   * transitions. Moving a step changes what ends up on top. The fixed 800x480 extents assume a
   * canvas of that logical size.
   */
  public static final void drawScene(CanvasPainter painter)
  {
    frameDrawn = false;
    clearFrame(painter, 0);
    ScreenEffects.tickShake();
        // While shakeFrames is positive the frame shows only the cleared background, with no map
        // or actors. The count drops by one per frame, so a value of 3 blanks three frames.
        if (shakeFrames > 0) {
            shakeFrames--;
            clearFrame(painter, 0);
        } else if (ScreenEffects.isBlinkOn()) {
        Game.drawSortedActors(painter);
        } else {
            // A flashColor of -1 means there is no pending flash. Any other value fills the screen
            // for exactly one frame, because it is reset to -1 straight after the fill.
            if (flashColor == -1) {
                if (flashMode) {
                    Game.drawFlash(painter);
                }
                else
                {
                    if (Debug.verbose) {
                        frameStartTime = System.currentTimeMillis();
                    }
                    clock.render(painter, Camera.cameraX, Camera.cameraY);
                    if (Debug.verbose) {
                        Log.d("地图绘制耗时", " " + (System.currentTimeMillis() - frameStartTime));
                    }
                }
                if (ScreenEffects.isFading()) {
                    ScreenEffects.renderFade(painter, 0, 0, 800, 480);
                }
            } else {
                painter.setColor(flashColor);
                painter.fillRect(0, 0, 800, 480);
        flashColor =-1 ; 
      }
      // Actors are drawn after both the map branch and the flash branch, so they stay visible
      // during a colour flash.
      if (Debug.verbose) {
                frameStartTime = System.currentTimeMillis();
            }
            Game.drawSortedActors(painter);
            if (Debug.verbose) {
                Log.d("对象绘制耗时", " " + (System.currentTimeMillis() - frameStartTime));
            }
        }
        SpriteManager.render(painter);
        if (effectLayer != null) {
            effectLayer.draw(painter);
        }
        // State 4 marks the effect animation as finished, so a finished effect is no longer drawn
        // or advanced. It is always centred at 400,240, the middle of the 800x480 frame.
        if ((Actor.effectSprite != null) && (Actor.effectSprite.frames != null) && (!Actor.effectSprite.isState(4))) {
            Actor.effectSprite.setPosition(400, 240);
            Actor.effectSprite.draw(painter);
            Actor.effectSprite.nextFrame();
        }
        // This block reads player.stats directly, so player must be non-null whenever the HUD is
        // shown.
        if (!debugFlag&&!paused) {
            Player player = Game.player;
            int energy = player.stats[51];
            // the gauge pulses whenever its level changes
            if (lastGaugeLevel != energy / 10) {
                gaugePulse = true;
                gaugePulseFrame = 0;
                cardTray.setValue(energy / 10);
                // closeButton is enabled when the level reaches 10 while the player is not
                // transformed. It is never disabled here, so something else has to turn it off.
                if ((energy / 10 == 10) && (!player.transformed)) {
                    closeButton.setEnabled(true);
                }
            }

            // lastGaugeLevel is written after the comparison above. Updating it first would stop
            // any change from ever being detected.
            lastGaugeLevel = (short) (energy / 10);
            hudFrame.draw(painter);
            statusGauge.draw(painter);
            subGauge.draw(painter);
            progressGauge.setProgress(player.stats[7], player.stats[15]);
            progressGauge.draw(painter);
            menuState.draw(painter);

            // buff icons with their remaining time
            short[] rect = ImageFactory.getRect(38, 16);
            int iconX = rect[0];
            short iconY = rect[1];
            
            // Buff icons are laid out left to right, starting at rect 38/16. A countdown appears
            // only once 90 or fewer ticks remain. Dividing by 10 treats 10 ticks as one second, so
            // 85 ticks shows "8".
            if (player.boostTicks > 0) {
                painter.drawBitmap(buffIcon2, iconX, iconY, 0);
                if (player.boostTicks <= 90) {
                    int seconds = player.boostTicks / 10;
                    dataStore.drawTextFull(painter, "" + seconds, iconX, iconY, 0, 16711680, 0, (byte) 0);
                }
                iconX += buffIcon2.getWidth();
            }

            if (player.spareInt > 0) {
                painter.drawBitmap(buffIcon3, iconX, iconY, 0);
                if (player.spareInt <= 90) {
                    int seconds = player.spareInt / 10;
                    dataStore.drawTextFull(painter, "" + seconds, iconX, iconY, 0, 16711680, 0, (byte) 0);
                }
                iconX += buffIcon3.getWidth();
            }
            if (player.spawnDelay > 0) {
                painter.drawBitmap(buffIcon1, iconX, iconY, 0);
                if (player.spawnDelay <= 90) {
                    int seconds = player.spawnDelay / 10;
                    dataStore.drawTextFull(painter, "" + seconds, iconX, iconY, 0, 16711680, 0, (byte) 0);
                }
                // This icon is the last one in the row, so its width is read but never added to
                // iconX.
                buffIcon1.getWidth();
            }


            smallMapButton.draw(painter);
            pauseButton.draw(painter);
            // targetHudTimer keeps the target HUD visible for that many frames. When it reaches 0,
            // every target widget is disabled, whether or not a target still exists.
            if (targetHudTimer > 0) {
                targetHudTimer--;
            } else {
                targetNameLabel.setEnabled(false);
                enemyGauge.setEnabled(false);
                enemyGaugeIcon.setEnabled(false);
                bossGauge.setEnabled(false);
                bossGaugeIcon.setEnabled(false);
            }

            // Gauges are updated while the target is alive (state not 4 and not 124), or while the
            // enemy gauge still has progress, so a dying target's bar can still run down. A
            // non-zero attackMode other than -1 selects the boss gauge.
            if ((player.attackTarget != null) && (player.attackTarget.stats != null) && ( (player.attackTarget.state != 4 ) && (player.attackTarget.state != 124) || (enemyGauge.progress>0))  ) {
                if ((player.attackTarget.attackMode != 0) && (player.attackTarget.attackMode != -1)) {
                    bossGauge.setValue(player.attackTarget.stats[1]);
                } else {
                    enemyGauge.setValue(player.attackTarget.stats[1]);
                }
            } else {
                enemyGauge.setEnabled(false);
                enemyGaugeIcon.setEnabled(false);
                bossGauge.setEnabled(false);
                bossGaugeIcon.setEnabled(false);
                targetNameLabel.setEnabled(false);
            }

            if (enemyGauge.isEnabled()) {
                short[] frameRect = ImageFactory.getRect(38, 10);
                painter.drawBitmap(Game.enemyFrame, frameRect[0], frameRect[1], 0);

                enemyGauge.draw(painter);
            }
            if (bossGauge.isEnabled()) {
                short[] frameRect = ImageFactory.getRect(38, 1);
                painter.drawBitmap(Game.bossFrame, frameRect[0], frameRect[1], 0);
                bossGauge.draw(painter);
            }

            targetNameLabel.draw(painter);
            // player.attackTarget is dereferenced here, so the label must only be enabled while a
            // target is set.
            if (targetNameLabel.isEnabled()) {
                int nameColor;
                switch (player.attackTarget.attackMode) {
                    // Mode 1 and mode 2 targets get their own name colours; every other mode is
                    // drawn in white.
                    case 1:
                        nameColor = 15770712;
                        break;
                    case 2:
                        nameColor = 16770560;
                        break;
                    default:
                        nameColor = 16777215;
                        break;
                }


                MathUtil.drawOutlinedText(painter, targetName, bossGauge.bounds.getLeft(), bossGauge.bounds.getTop() + bossGauge.bounds.getHeight(), 20, nameColor, 0);
            }
            actionButton1.draw(painter);
            actionButton2.draw(painter);
            bagButton.draw(painter);
            menuButton.draw(painter);
            if (panelMode == 1) {
                if (leftList != null) {
                    leftList.draw(painter);
                }
                if (rightList != null) {
                    rightList.draw(painter);
                }
            }

            // The dialog box shows only when it is both allowed and requested; otherwise it is
            // forced off on every frame.
            if (dialogAllowed && dialogRequested) {
                dialogBox.setEnabled(true);
            } else {
                dialogBox.setEnabled(false);
            }

            dialogBox.draw(painter);

            // Both pivot coordinates are read from element [0] of anchor 3. While the pulse runs,
            // the card tray is scaled by the per-frame factor in gaugePulseScales. That array
            // needs at least 10 entries, because the frame index runs from 0 to 9.
            if (gaugePulse) {
                int pivotX = cardTray.bounds.anchorPoint(3)[0];
                int pivotY = cardTray.bounds.anchorPoint(3)[0];
        painter.scale(gaugePulseScales[gaugePulseFrame], gaugePulseScales[gaugePulseFrame], pivotX, pivotY);
      }
      cardTray.draw(painter);
      // The matrix is reset straight after the tray is drawn so the scaling does not spread to
      // later layers. The pulse stops after its tenth frame.
      if (gaugePulse)
      {
        painter.resetMatrix();
        if (++gaugePulseFrame >= 10)
          gaugePulse = false;
      }

            if (extraLayer != null) {
                extraLayer.draw(painter);
            }
            if (overlayWidget != null) {
                overlayWidget.draw(painter);
            }
        }
        blankBar.draw(painter);
        drawComboText(painter);
        renderActors(painter);
        ScreenEffects.render(painter);
        // WindowManager windows are drawn only while buttonsActive is false.
        if (!buttonsActive) {
            WindowManager.draw(painter);
        }
        int holdTime = InputState.holdTime;
        MathUtil.update();

        // banner slides in, holds, then slides out
        if (bannerVisible)
        {
          painter.setColor(16777215);
          int fontHeight = dataStore.getFontHeight();
          // The clip limits the banner to a strip at the top of the screen. No reset is visible
          // here before the later layers are drawn.
          painter.setClipRect(0, 1, 800, fontHeight + 3);
          if (bannerPhase == 0)
          {
            if (++bannerOffset >= fontHeight + 3)
              bannerPhase = 1;
          }
          else if (bannerPhase == 1)
          {
            if (bannerHold++ > 15)
            {
              bannerPhase = 2;
              bannerHold = 0;
            }
          }
          else if (bannerPhase == 2 && (bannerOffset += 3) > (fontHeight + 3) * 2)
          {
            bannerVisible = false;
          }
          painter.setColor(16119760);
          painter.drawLine(266, fontHeight + 3, 533, fontHeight + 3);
          painter.drawLine(266, fontHeight + 4, 533, fontHeight + 4);
          painter.setColor(11010048);
          // bannerTextIndex must be a valid index into ResourceLoader.stringTableB.
          String text = ResourceLoader.stringTableB[bannerTextIndex];
          fontHeight++;
          MathUtil.drawOutlinedText(painter, text, 400, fontHeight + 3 - bannerOffset, 17, 16119760, 6432559);
        }
        TransitionEffect.draw(painter);
        MapRenderer.drawFlash(painter);
    }

  /**
   * Fills the whole 800x480 frame with the given colour. The clip is set first so that any smaller
   * clip left over from earlier drawing cannot mask part of the fill.
   */
  public static void clearFrame(CanvasPainter painter, int color)
  {
    painter.setColor(color);
    painter.setClipRect(0, 0, 800, 480);
    painter.fillRect(0, 0, 800, 480);
  }

    public static void setPanelsVisible(boolean show) {
        slot1.setEnabled(show);
        slot2.setEnabled(show);
        slot3.setEnabled(show);
        slot4.setEnabled(show);
        altSlot1.setEnabled(show);
        altSlot2.setEnabled(show);
        altSlot3.setEnabled(show);
        altSlot4.setEnabled(show);
        panelButton1.setEnabled(show);
        panelButton2.setEnabled(show);
        panelButton3.setEnabled(show);
        panelButton4.setEnabled(show);
        panelToggleButton.setEnabled(show);

    }


    /**
     * Advances the animation before drawing it. Returns true only when the animation is non-null
     * and has reached state 4; a null animation gives false.
     */
    public static boolean drawAndCheck(CanvasPainter g, SuitedAnimation anim) {
        boolean finished = false;
        if (anim != null) {
            anim.nextFrame();
            anim.draw(g, null);
            if (anim.isState(4)) {
                finished = true;
            }
        }
        return finished;
    }

  private static short[] readSlotData(int index, short[] out)
  {
    // Copies four shorts for slot `index`, starting 10 entries past that slot's key offset, into
    // `out`. `out` needs a length of at least 4, and the same array is returned.
    System.arraycopy(ResourceLoader.sceneDataShorts, ResourceLoader.sceneKeyOffsets[index]+10, out, 0, 4);

    return out;
  }

    /**
     * Resets the shared level state and builds the level for currentStage. Particle frames, the
     * emitter and the effect layer are created only on the first call and reused after that.
     * Images and the small map are loaded again on every call.
     */
    private static void initLevel() {
        KickTracker.tickCount = 0;
        gameRoot = null;
    MapRenderer.showGrid= false;
    panelMode = 0;
        if (effectLayer == null) {
            effectLayer = new SoulTrail();
        }
    if (particleFrames == null)
    {
      particleFrames = new BitmapSprite[5];
    
      int frameNum = 0;

      while (frameNum < particleFrames.length) {
        // Loads frames cri_skill0 to cri_skill4, one for each of the 5 array slots.
        particleFrames[frameNum] =  MathUtil.loadImage("particle" + "/" + "cri_skill" + "/" + "cri_skill" + frameNum);
                    frameNum++;
                }
            }
    if (fileHelper == null)
    {
        (fileHelper = new ParticleEmitter(50, 3, 3,30)).spec = new SpriteSpec( particleFrames);
      // Particles spawn along a 1-pixel-wide column at x=800, the right edge of the screen, and
      // drift left.
      fileHelper.spawnArea = new Rect2(800, 0, 1, 480);
      fileHelper.driftY = 0;
      fileHelper.driftX = -35;
      fileHelper.setVelocity(-10, -20, 0, 0);
    
        }
    if (player != null)
    {
      player.silenced = false;
    }
    tickCounter = 0;

    MathUtil.loadNumberFonts();
    nullSprite = MathUtil.loadImage("suo");
    buffIcon1 = MathUtil.loadImage("buf1");
    buffIcon2 = MathUtil.loadImage("buf2");
    buffIcon3 = MathUtil.loadImage("buf3");
    String[] strings = ResourceLoader.stringTableC;

    levelLoaded=true;
    stageCleared=false;
    hud.close();
    SpriteManager.deactivateAll();
    bannerVisible = false;
    refreshTaskTrace();
    initTextures();

      // 显示小地图
      smallMap.load((short) currentStage );
        if (SmallMap.ready)
      {
        smallMapButton.setEnabled(true);
      } else {
        smallMapButton.setEnabled(false);
    }

    resetEnemies();
    initEnemySlots();
    // Every scene slot starts unassigned (-1). Its visibility mask is computed from the slot rect,
    // which is read into the shared Actor.tempRect. actorSlotMap and visibilityMasks must each
    // hold at least sceneLength entries.
    for (int i = 0; i < ResourceLoader.sceneLength; i++)
    {
      actorSlotMap[i] = -1;
      readSlotData(i, Actor.tempRect);
      visibilityMasks[i] = buildVisibilityMask(Actor.tempRect);
    }
    Camera.clamped = false;
    // The camera bounds cover the whole tile map. Pixel sizes are cast to short, so they must stay
    // within short range.
    Camera.worldBounds[0] = 0;
    Camera.worldBounds[1] = 0;
    Camera.worldBounds[2] = (short) TileMap.getInstance().pixelWidth;
    Camera.worldBounds[3] = (short) TileMap.getInstance().pixelHeight;
    ScreenEffects.clearFlags();
    // The starting actor is created before the player state is reset and the camera updated. Those
    // calls use player without a null check, so this call has to set player.
    createObject(startActorId, true);
        player.resetState();
        player.reloadState();
        Camera.update(false);

    if (player != null)
    {
      player.refreshEquippedStats();
      player.findInvSlot((WanderingMonster)null);
      player.sprite.setSuit(player.suitInfo);
        }
        Actor.pendingCommands = 0;
    viewportDirty = true;
    ScreenEffects.mode = 0;
    ScreenEffects.cursor = 0;
    Actor.comboCount = 0;
        InputState.reset();
    // The viewport is marked dirty so the map renderer rebuilds for the new camera position.
    clock.updateViewport( Camera.cameraX, Camera.cameraY, viewportDirty);
        Settings.settingsFlag = false;
    player.resetGrid();
    System.out.println("当前关卡:"+currentStage);
    logMemoryUsage();

    }

    /**
     * Creates each button or slot on first use. The four panel buttons that already exist only
     * have their bounds reloaded from their rects, while the confirm/cancel pair and the bottom
     * slots are left as they are.
     */
    private static void initButtons() {
        if (confirmButton == null) {
            confirmButton = new Button2(38, 32);
        }
        if (cancelButton == null) {
            cancelButton = new Button2(38, 33);
        }
        if (bottomSlot == null) {
            bottomSlot = new UnitSprite(38, 32, null);
        }
        if (bottomRightSlot == null) {
            bottomRightSlot = new UnitSprite(38, 33, null);
        }
        if (panelButton1 == null) {
            panelButton1 = new Button2(38, 28);
        } else {
            panelButton1.bounds.setFromArray(ImageFactory.getRect(38, 28));
        }
        if (panelButton2 == null) {
            panelButton2 = new Button2(38, 29);
        } else {
            panelButton2.bounds.setFromArray(ImageFactory.getRect(38, 29));
        }
        if (panelButton3 == null) {
            panelButton3 = new Button2(38, 30);
        } else {
            panelButton3.bounds.setFromArray(ImageFactory.getRect(38, 30));
        }
        if (panelButton4 == null) {
            panelButton4 = new Button2(38, 31);
        } else {
            panelButton4.bounds.setFromArray(ImageFactory.getRect(38, 31));
        }
    }

}
