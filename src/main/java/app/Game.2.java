package app;

import game.actor.Actor;
import game.actor.Player;
import app.input.InputState;
import app.mission.MissionData;
import app.res.SoundManager;
import game.save.RecordStream;
import app.scene.Scene;
import app.screen.Camera;
import app.screen.ScreenEffects;

import com.dralafen.items.GameData;
import com.game.dialog.QuestReward;
import com.game.dialog.Settings;
import com.game.effect.ParticleEmitter;
import com.game.render.SpriteData;
import com.game.render.gl.AnimationData;
import com.game.render.gl.SuitedAnimation;
import com.game.render.map.MapRenderer;
import com.a.text.SymbolRenderer;
import com.a.text.TextRenderer;
import com.game.ui.Blinker;
import com.game.ui.Button2;
import com.game.ui.LayoutUtil;
import com.game.ui.Rect2;
import com.game.ui.RichText;
import com.game.ui.ScrollList;
import com.game.ui.SpriteWidget;
import com.game.ui.TextLabel;
import com.game.ui.UnitSprite;

import java.util.Enumeration;
import java.util.Hashtable;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;
import app.canvas.GameCanvas;
import mr.midlet.MonkeyLengendMMNETUpdate.MonkeyLengend_Activity_MM_NewSDK_NET_YouShu;

public final class Game extends GameCanvas implements Scene, Runnable {

    public static RichText[] healthBars;
    static int[] healthValues;
    public static UnitSprite altSlot1;
    public static UnitSprite altSlot2;
    public static UnitSprite altSlot3;
    public static UnitSprite altSlot4;
    public static Blinker hintBlinker;
    static BitmapSprite overlayImage;
    public static SuitedAnimation suitedAnimation;
    public static Game instance;
    public static SoundManager soundManager;
    public static AchievementManager animTimer;
    public static BitmapSprite iconImage;
    public static SymbolRenderer comboFont;
    public static Button2 primaryButton;
    public static UnitSprite bottomSlot;
    public static UnitSprite bottomRightSlot;
    public static UnitSprite slot1;
    public static UnitSprite slot2;
    public static UnitSprite slot3;
    public static UnitSprite slot4;
    static SpriteWidget bar1;
    static SpriteWidget bar2;
    static TextLabel dateTime3;
    public static Button2 secondaryButton;
    public static int buttonState;
    public static int currentStage;
    public static int pendingCount;
    public static int currentSlot;
    public static int listNext;
    public static short[] actorSlotMap;
    public static int currentMission;
    static TextLabel dateTime4;
    static ScrollList headerLeft;
    static ScrollList headerMid;
    static SpriteWidget ticker;
    public static SpriteWidget footer;
    public static int timerPhase;
    public static int timerFrame;
    public static int timerDuration;
    public static int currentStep;
    public static int previousStep;
    public static int targetActorId;
    public static Actor playerSprite;
    public static BitmapSprite[] borderImages;
    public static BitmapSprite[] arrowImages;
    public static BitmapSprite[] arrowDownImages;
    public static boolean timerRunning;
    public static int timerElapsed;
    public static boolean paused;
    public static Blinker effectBlinker;
    public static Blinker altFooter;
    public static RichText altPanel;
    public static Player player;
    public static Rect2[] buttonList;
    public static short[] frameIndices;
    public static short[] buttonTimers;
    public static short[] frameFlags;
    public static short activePanel;
    public static short frameCount;
    public static int frameTick;
    public static RichText frameRenderer;
    public static ParticleEmitter fileHelper;
    public static int[] flashColors;
    private static int comboTimer;
    private static BitmapSprite digitFont;
    private static int viewportX;
    private static int viewportY;
    private static int viewportWidth;
    private static int viewportHeight;
    private static int viewportOffset;
    public static MissionData audio;
    public static int gameMode;
    public static MapRenderer clock;
    public static TextRenderer dataStore;
    public static short panelsEnabled = 0;
    public static float[] identityMatrix = new float[]{
            1.0F, 0.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 1.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 1.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
    public static boolean started = false;
    public static boolean resumed = false;
    public static boolean skipped = false;
    public static boolean touched = false;
    public static boolean exited = false;
    public static int coinCount = 0;
    public static int MONEY_PER_DIE = 0;
    public static boolean isWin = false;
    public static int sceneIndex;
    public static SpriteData[] spriteSheets;
    private static int comboCount;
    public static int attackBonus;
    public static int critBonus;
    public static final float[] digitScale;
    static int checkInCount;
    static int firstMissionIndex;
    public static int previousStage;
    public static Actor[] actors;
    public static int[] nextActor;
    public static int[] prevActor;
    public static int[] drawOrderNext;
    public static int sectionFlag;
    public static int selectedItem;
    public static boolean viewportDirty;
    private static Hashtable cachedActors;
    public static int totalScore;
    public static int sessionScore;
    public static int bestCombo;
    public static int dropIndex;
    public static int dropTimer;
    public static int dropChance;
    public static int activeTab;
    public static boolean vibrationEnabled;
    public static String quickSlotKey1;
    public static String quickSlotKey2;
    public static boolean buttonsActive;
    static int fadeTimer;
    static int fadeTotal;
    public static boolean flashActive;
    public static int flashTimer;

    public static void showMessage(String text) {
        if (altPanel != null) {
            altPanel.setText(text);
        }
        effectBlinker.reset();
        altFooter.reset();
    }

    public static void loadHudImage() {
        if (digitFont == null) {
            digitFont = GameUtils.loadImage("num/ljsz");
        }
    }

    public static void handleSelection(int buttons) {
        InputState.rawButtons = buttons;

        if (Debug.debugFlagH) {
            System.out.print("press -----> ");
        }
    }

    public static void displayText(String text) {
        showMessage(text);
    }

    private static void updateSlots(CanvasPainter painter) {
        for (int i = 0; healthBars != null && i < healthBars.length; i++) {
            // A bar whose timer has run out below zero is disabled. A bar whose timer is positive
            // counts 15 frames after it finishes, then is moved off the left edge and stacked
            // upward from y = 480 according to its index.
            if (healthBars[i] != null && healthBars[i].isActive()) {
                healthBars[i].draw(painter);
                if (healthBars[i].isFinished() && healthBars[i].timer.getValue() < 0) {
                    healthValues[i] = 0;
                    healthBars[i].setEnabled(false);
                }
                if (healthBars[i].isFinished() && healthBars[i].timer.getValue() > 0) {
                    healthValues[i]++;
                    if (healthValues[i] == 15) {
                        healthValues[i] = 0;
                        healthBars[i].setAnchor(healthBars[i].bounds, 3);
                        healthBars[i].bounds.setBounds(-healthBars[i].contentWidth, 480 - healthBars[i].contentHeight * (i + 1), healthBars[i].contentWidth, healthBars[i].contentHeight);
                    }
                }

            }
        }
    }

    public static void advanceCombo() {
        // Each hit restarts the 35-frame window in which the combo stays alive.
        comboTimer = 35;

        comboCount++;
        Player.addExperienceFor((byte) 6);

        if (comboCount > bestCombo) {
            // The achievement progress is reported only for a new best combo, and only if the
            // achievement manager exists. bestCombo is still updated when it does not.
            if (Game.animTimer != null) {
                AchievementManager.setProgress(AchievementManager.TYPE_13, comboCount);
            }
            bestCombo = comboCount;
        }
    }

    private static void renderActors(CanvasPainter painter) {
        for (int index = pendingCount; index >= 0; index = nextActor[index]) {
            Actor actor = actors[index];
            int posX = actor.posX;
            int cameraX = Camera.cameraX;
            int posY = actor.posY;
            int cameraY = Camera.cameraY;

            actor.drawFloatingText(painter);
        }
    }

    public static void buildPanels() {
        if (panelsEnabled == 1) {
            bar1 = new SpriteWidget(37, 1);
            bar2 = new SpriteWidget(37, 2);
            dateTime3 = new TextLabel(37, 4, comboFont, Integer.toString(0), 1);
            dateTime4 = new TextLabel(37, 3, comboFont, Integer.toString(0), 1);
            headerLeft = new ScrollList(bar1.bounds.getLeft(), bar1.bounds.getTop(), dateTime3.bounds.getLeft() + dateTime3.bounds.getWidth() - bar1.bounds.getLeft(), bar1.bounds.getHeight(), 1);
            headerMid = new ScrollList(bar2.bounds.getLeft(), bar2.bounds.getTop(), dateTime4.bounds.getLeft() + dateTime4.bounds.getWidth() - bar2.bounds.getLeft(), bar2.bounds.getHeight(), 1);
            headerLeft.addItem(bar1);
            headerLeft.addItem(dateTime3);
            headerMid.addItem(bar2);
            headerMid.addItem(dateTime4);
            ticker = new SpriteWidget(37, 5);
            ticker.setEnabled(false);
            ticker.setBounds(ticker.bounds.getLeft(), -ticker.bounds.getHeight(), ticker.bounds.getWidth(), ticker.bounds.getHeight(), 10);
            checkInCount = 50;
        }
    }

    public static void clearInputState(int i) {
        InputState.rawButtons &= ~i;
        if (Debug.debugFlagH) {
            System.out.print("release <----- ");
        }
    }

    private static void drawComboText(CanvasPainter painter) {
        painter.setClipRect(0, 0, 800, 480);

        if (comboTimer > 0) {
            short[] rect = LayoutUtil.getRect(38, 26);

            int x = rect[0] + rect[2] - digitFont.getWidth();
            int y = rect[1];
            // Every 10 combo hits add 5 attack, capped at 100. Every 15 hits add 5 crit. For
            // example, a 37 combo gives attack 15 and crit 10.
            attackBonus = (comboCount / 10) * 5;
            critBonus = (comboCount / 15) * 5;

            if (attackBonus >= 100) {
                attackBonus = 100;
            }

            if (attackBonus > 0) {
                String attackNum = "攻击力" + "+" + attackBonus;
                GameUtils.drawOutlinedText(painter, attackNum, rect[0] + rect[2], y + 2 + (digitFont.getHeight() >> 1), 24, 0x00ffff00, 0);
            }

            if (critBonus > 0) {
                // Crit is shown with one decimal place: a value of 5 prints "0.5%" and 15 prints
                // "1.5%".
                String critNum = "暴击" + ":" + "+" + ((critBonus / 10) <= 0 ? ("0." + critBonus + "%") : ((critBonus / 10) + "." + (critBonus % 10) + "%"));
                GameUtils.drawOutlinedText(painter, critNum, rect[0] + rect[2], y + 20 + (digitFont.getHeight() >> 1), 24, 0x00ff0000, 0);
            }

            painter.drawBitmap(digitFont, x, y - 5, 6);

            painter.setColor(0x00ffff00);
            // The yellow bar shrinks as the combo timer counts down from 35. Its width is the
            // digit width multiplied by comboTimer / 35.
            painter.fillRoundRect(x, y - 5 + (digitFont.getHeight() >> 1), digitFont.getWidth() * comboTimer / 35, 5, 3, 3);

            String s = comboCount + "";

            // digits are drawn right to left, scaled up while the combo is fresh
            for (int i = s.length() - 1; i >= 0; i--) {
                // For the first frames of a combo, its index is taken as 35 - comboTimer and used
                // to look up the scale in digitScale. Once that index passes the end of the table,
                // digits are drawn unscaled.
                if (35 - comboTimer <= (digitScale.length - 1)) {
                    painter.scale(digitScale[35 - comboTimer], digitScale[35 - comboTimer], x, y);
                }
                char ch = s.charAt(i);
                GameUtils.drawDigit(painter, GameUtils.comboDigits, ch, x, y, 10);

                if (35 - comboTimer <= (digitScale.length - 1)) {
                    painter.resetMatrix();
                    x -= (int) ((float) GameUtils.comboDigitWidth * digitScale[35 - comboTimer]);
                } else {
                    x -= GameUtils.comboDigitWidth;
                }

            }

        }

        // The combo resets only on the frame after the timer reaches 0, so the final frame is
        // still drawn with the count intact.
        if (comboTimer > 0) {
            comboTimer--;
        } else if (comboTimer == 0) {
            comboCount = 0;
            attackBonus = 0;
            critBonus = 0;
        }
    }

    public static void hideBanner() {
        ticker.setEnabled(true);
    }

    public static void selectItem(int index) {
        // An index below zero reads sectionFlags[-1], which throws. Callers must pass an index of
        // zero or more.
        sectionFlag = ResourceLoader.sectionFlags[index < 0 ? (short) -1 : ResourceLoader.sceneDataShorts[ResourceLoader.sceneKeyOffsets[index] + 0]];
        selectedItem = index;
    }

    private static void drawSortedActors(CanvasPainter painter) {
        int h = pendingCount;
        int firstNode = -1;

        // build a list of visible actors ordered by their y position
        while (h >= 0) {
            int thisY = actors[h].posY;
            // Level 1000 forces the actor to the largest y, so it is drawn after every other
            // actor.
            if (actors[h].level == 1000) {
                thisY = 0x00ffffff;
            }

            // Actors with negative y are never added to the list, and neither are actors without
            // this flag, so none of these are drawn.
            if (thisY >= 0 && actors[h].hasFlag(-2147483640)) {
                int prevNode = -1;
                int code = firstNode;

                while (code >= 0 && actors[code].posY < thisY) {
                    prevNode = code;

                    code = drawOrderNext[code];
                }

                if (prevNode < 0) {
                    firstNode = h;
                } else {
                    drawOrderNext[prevNode] = h;
                }

                drawOrderNext[h] = code;
            }

            h = nextActor[h];
        }

        listNext = firstNode;

        // listNext is a static field, so any code that reads it during an actor's draw sees the
        // current node.
        while (listNext >= 0) {
            AnimationData.markUsed(ResourceLoader.sharedAnimation);
            actors[listNext].draw(painter);
            listNext = drawOrderNext[listNext];

        }
    }

    public static Actor removeActor(int index) {
        int netId = actors[index].netId;
        Actor actor;
        // When releaseSlot refuses, the lists are left untouched and null is returned.
        if (actors[index].releaseSlot()) {
            if (netId >= 0) {
                actorSlotMap[netId] = -1;
            }

            // unlink from the active list and push onto the free list
            if (prevActor[index] >= 0) {
                nextActor[prevActor[index]] = nextActor[index];
            } else {
                pendingCount = nextActor[index];
            }
            if (nextActor[index] >= 0) {
                prevActor[nextActor[index]] = prevActor[index];
            }
            prevActor[index] = -1;
            nextActor[index] = currentSlot;
            if (currentSlot >= 0) {
                prevActor[currentSlot] = (short) index;
            }

            currentSlot = (short) index;
            Debug.activeActorCount--;

            if (Debug.traceEnabled) {
                Debug.trace(" -- _active_actors_count " + Debug.activeActorCount);
            }

            actor = actors[index];
        } else {
            actor = null;
        }
        return actor;
    }

    public static void showTitle() {
        footer.setEnabled(true);
        footer.setBounds(800, footer.bounds.getTop(), footer.bounds.getWidth(), footer.bounds.getHeight(), 10);
        SoundManager.getInstance().playSound((int) SoundManager.UI_MOVE);
    }

    private static void drawFlash(CanvasPainter painter) {
        if (fileHelper != null && flashActive) {
            if (flashColors == null) {
                flashColors = new int[3];
                flashColors[0] = 0xff000033;
                flashColors[1] = 0xff0000ff;
                flashColors[2] = 0xff000033;
            }
            painter.setGradientColors(flashColors);
            painter.fillRect(0, 0, 800, 480);
            painter.clearShader();

            fileHelper.update();
            fileHelper.draw(painter);

            flashTimer--;

            if (flashTimer < 0) {
                flashActive = false;
            }
        }
    }

    public static Actor getActor(int index) {
        // A net id with no slot is created on demand and reset, so the return value always comes
        // from the slot map after the call.
        if (actorSlotMap[index] < 0) {
            createObject(index, true).resetState();
        }
        return actors[actorSlotMap[index]];
    }

    public static void findFirstMission() {
        if (QuestReward.table == null) {
            Debug.trace("Mission.missions未初始化!");
            return;
        }

        for (int i = 0; i < QuestReward.table.length; i++) {
            if (QuestReward.table[i] != null && QuestReward.table[i].status == 0 && QuestReward.table[i].questId == 1) {
                firstMissionIndex = i;

                break;
            }
        }
    }

    public static int findActorGroup(int group) {
        for (int i = 0; i < ResourceLoader.sceneCount; i++) {
            for (int q = 0; q < ResourceLoader.sceneTriggerCounts[i]; q++) {
                if (ResourceLoader.triggerCodes[i][q] == group) {
                    return i;
                }
            }
        }

        return -1;
    }

    public static void resetViewport() {
        viewportX = 0;
        viewportY = 0;
        viewportWidth = 800;
        viewportHeight = 480;
        viewportOffset = 0;
    }

    public static void updateFrame() {
        updateActors();
        updateCamera();
        // Camera
        clock.updateViewport(Camera.cameraX, Camera.cameraY, viewportDirty);
        viewportDirty = false;

        if (InputState.isPressed(4096)) {
            if (currentStep >= 0) {
                // Pressing this button jumps the step to the last trigger of the current mission.
                // It does nothing when no step is active.
                if (currentStep != ResourceLoader.sceneTriggerIds[currentMission] - 1) {
                    currentStep = ResourceLoader.sceneTriggerIds[currentMission] - 1;
                }
            }
        }
    }

    public static void setStage(int stage) {
        previousStage = currentStage;
        currentStage = stage;
        setScreen(3);
    }

    public static void releaseResources() {
        if (animTimer != null) {
            AchievementManager.save();
        }
        saveConfig();
        GameMID.instance.destroy();
    }

    public static final void cacheActorFrames(int eventId) {
        for (int index = pendingCount; index >= 0; index = nextActor[index]) {
            Actor actor = actors[index];
            if (actor != null && actor.hasFlag(-2147483628)) {
                byte[][] moves = actor.getMoveTable();

                if (moves != null) {
                    // A missing half of the move table counts as zero length, so values holds only
                    // the halves that exist.
                    int p0 = moves[0] == null ? 0 : moves[0].length;
                    int p1 = moves[1] == null ? 0 : moves[1].length;

                    int[] values = new int[p0 + p1];
                    int q = 0;
                    if (moves[0] != null) {
                        q = 0;
                        for (int k = 0; k < p0; k++) {
                            values[q++] = actor.readStat(moves[0][k]);
                        }
                    }

                    if (moves[1] != null) {
                        for (int k = 0; k < p1; k++) {
                            values[q++] = actor.stats[moves[1][k]];
                        }
                    }

                    int netId = actor.netId;
                    // key: event id in bits 32-47, net id in the low bits
                    cachedActors.put(String.valueOf((long) (netId & (long) ~0) | (long) (eventId & 0xffff) << 32 | (long) ((long) 0 & 0xffff) << 48), values);
                }

            }
        }
    }

    public static void updateFrameLite() {
        updateActors();
        if (currentMission >= 0) {
            updateCamera();
        }
        // Camera
        clock.updateViewport(Camera.cameraX, Camera.cameraY, viewportDirty);
        viewportDirty = false;
    }

    public static void addScore(int score) {
        player.stats[14] += score;
        totalScore += score;
        sessionScore += score;
    }

    public static void resetState() {
        currentMission = -1;
        currentStep = -1;
        previousStep = currentStep;
        // targetActorId is read before it is cleared. It must still be a valid index into
        // actorSlotMap at this point.
        short slot = actorSlotMap[targetActorId];
        if (slot >= 0) {
            actors[slot].releaseSlotState();
        }

        targetActorId = -1;
        playerSprite = null;

        ScreenEffects.setMode(3);

        // A negative pathId means the player is not on a path, and then the stats and flags are
        // left as they are.
        if (player.pathId >= 0) {
            player.calcStat(0, -1);
            player.stateFlags &= 0x300000ff;
            player.addFlags(1077936128);
        }
    }

    public static void setScore(int score) {
        player.stats[14] = score;
        totalScore = score;
        sessionScore = score;
    }

    public static void loadBorderImages() {
        if (borderImages == null) {
            borderImages = new BitmapSprite[5];
        }

        if (borderImages[0] == null) {
            borderImages[0] = GameUtils.loadImage("border_lu");
            borderImages[1] = GameUtils.loadImage("border_lb");
            borderImages[2] = GameUtils.loadImage("border_ru");
            borderImages[3] = GameUtils.loadImage("border_rb");
            borderImages[4] = GameUtils.loadImage("arrow");
        }

        if (arrowImages == null) {
            arrowImages = new BitmapSprite[2];
        }

        if (arrowImages[0] == null) {
            arrowImages[0] = GameUtils.loadImage("arrow");

            int width = arrowImages[0].getWidth();
            int height = arrowImages[0].getHeight();

            arrowImages[1] = BitmapSprite.createFrame(arrowImages[0], 0, 0, width, height, 2);
        }

        if (arrowDownImages == null) {
            arrowDownImages = new BitmapSprite[4];
        }

        if (arrowDownImages[0] == null) {
            arrowDownImages[0] = GameUtils.loadImage("arrow_down");

            int width = arrowDownImages[0].getWidth();
            int height = arrowDownImages[0].getHeight();

            arrowDownImages[1] = BitmapSprite.createFrame(arrowDownImages[0], 0, 0, width, height, 2);
            arrowDownImages[2] = BitmapSprite.createFrame(arrowDownImages[0], 0, 0, width, height, 5);
            arrowDownImages[3] = BitmapSprite.createFrame(arrowDownImages[0], 0, 0, width, height, 6);

        }
    }

    public static void startTimer(int duration) {
        timerRunning = true;
        timerElapsed = 0;
        timerPhase = 0;
        timerFrame = 0;
        timerDuration = duration;
    }

    public static void clearMissions() {
        for (int i = 0; i < Settings.missionStates.length; ++i) {
            Settings.missionStates[i] = 0;
        }

        if (QuestReward.table != null) {
            for (int i = 0; i < QuestReward.table.length; i++) {
                if (QuestReward.table[i] != null) {
                    QuestReward.table[i].questId = 0;
                }
            }
        } else {
            Debug.trace("Mission.missions未初始化!");
        }
        cachedActors.clear();
    }

    public static void rollRandomDrop(int drop) {
        dropChance = GameData.getTableValue(67, 1);
        // dropChance is a percentage from a data table, and it is compared against a roll from
        // randomRange(0, 100).
        if (GameUtils.randomRange(0, 100) < dropChance) {
            dropIndex = drop;
            dropTimer = 20;
        }
    }

    public static void vibrate(int ms) {
        if (vibrationEnabled) {
            if (MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.vibrator != null) {
                MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.vibrator.vibrate(ms);
            }
        }
    }

    public static void buildInfoPanel(int index) {
        String key = "";
        switch (index) {
            case 0:
                key = quickSlotKey1;
                break;
            case 1:
                key = quickSlotKey2;
                break;
        }

        RecordStream stream = RecordStream.getInstance();
        // The record layout is the active tab, then eight slot uids in a fixed order, then the
        // bottom and bottom-right slots, with -1 for each empty one. Readers depend on this exact
        // order. An index other than 0 or 1 writes under the empty key.
        stream.beginWrite(key);
        stream.writeInt(activeTab);
        for (int i = 0; i < 8; i++) {
            UnitSprite unit = null;
            switch (i) {
                case 0:
                    unit = slot1;
                    break;
                case 1:
                    unit = slot2;
                    break;
                case 2:
                    unit = slot3;
                    break;
                case 3:
                    unit = slot4;
                    break;
                case 4:
                    unit = altSlot1;
                    break;
                case 5:
                    unit = altSlot2;
                    break;
                case 6:
                    unit = altSlot3;
                    break;
                case 7:
                    unit = altSlot4;
                    break;
            }
            if (unit != null && unit.getUnit() != null) {
                stream.writeInt(unit.getUnit().getUid());
            } else {
                stream.writeInt(-1);
            }
        }
        if (bottomSlot.getUnit() != null) {
            stream.writeInt(bottomSlot.getUnit().getUid());
        } else {
            stream.writeInt(-1);
        }
        if (bottomRightSlot.getUnit() != null) {
            stream.writeInt(bottomRightSlot.getUnit().getUid());
        } else {
            stream.writeInt(-1);
        }

        stream.commit();
    }

    public static void loadLevel(int level) {
        activePanel = 0;
        frameTick = 0;

        buttonsActive = true;
        int[] data = ResourceLoader.keyArrays[level];
        // each entry is 16 ints wide
        int count = data.length / 4 / 4;
        buttonList = new Rect2[count];
        frameIndices = new short[count];

        buttonTimers = new short[count];

        frameCount = (short) count;

        frameFlags = new short[count];

        for (int i = 0; i < count; i++) {
            // Frame indices in the data start at 1 and are stored here starting at 0.
            frameIndices[i] = (short) (data[i * 16 + 2] - 1);
            frameFlags[i] = (short) data[i * 16 + 3];

            buttonList[i] = new Rect2(data[i * 16 + 6], data[i * 16 + 7], data[i * 16 + 10], data[i * 16 + 11]);

            buttonTimers[i] = (short) data[i * 16 + 14];
        }

        if (frameRenderer == null) {
            frameRenderer = new RichText((byte) 0, 6);
            frameRenderer.setAlignment((byte) 0);
        }

        updateStepSprite();

        fadeTimer = fadeTotal;

        // The line width is raised only while the image is placed, then set to 20, whatever it was
        // before.
        RichText.lineWidth = 100;
        int anchorX = buttonList[activePanel].anchorPoint(3)[0];
        int anchorY = buttonList[activePanel].anchorPoint(3)[1];

        frameRenderer.setImage(ResourceLoader.frameImages[frameIndices[activePanel]], anchorX, anchorY);
        RichText.lineWidth = 20;
    }

    public static void markColorUsed(int index) {
        identityMatrix[index] = 0.5f;
    }

    private static final void restoreCachedActors(int eventId) {
        Enumeration keys = cachedActors.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            long id = Long.parseLong(key);
            // Only entries saved under this event id are replayed. Entries for other events stay
            // in the table until clearMissions empties it.
            if (eventId == (int) (id >> 32 & 0xffff)) {
                int netId = (int) (id & (long) ~0);
                int[] values = (int[]) cachedActors.get(key);
                int index = 0;
                // Only kind 0 is handled, which matches the kind that cacheActorFrames writes. Any
                // other kind is skipped.
                switch ((int) (id >> 48 & 3)) {
                    case 0:
                        Actor actor = getActor(netId);

                        if (actor == null) {
                            continue;
                        }

                        if (!actor.hasFlag(-2147483628)) {
                            continue;
                        }

                        // The values array is read in the order it was written: all moves[0] stats
                        // first, then the moves[1] stats. If the move table changed size between
                        // caching and restoring, the reads go past the end of the array.
                        byte[][] moves = actor.getMoveTable();
                        if (moves != null) {
                            index = 0;
                            if (moves[0] != null) {
                                for (int k = 0, length = moves[0].length; k < length; k++) {
                                    int value = values[index++];
                                    Actor.setSlotValue(actor.netId, moves[0][k], value);
                                    if (moves[0][k] == 2) {
                                        actor.stateFlags = value;
                                    } else if (moves[0][k] == 8) {
                                        // Positions are stored in whole units but held on the
                                        // actor with 8 fractional bits. A cached 12 becomes 12 <<
                                        // 8 = 3072.
                                        actor.posX = value << 8;
                                    } else if (moves[0][k] == 9) {
                                        actor.posY = value << 8;
                                    } else if (moves[0][k] == 7) {
                                        actor.animFrame = value;
                                        actor.setFrame(actor.animFrame);
                                    } else if (moves[0][k] == 3) {
                                        actor.state = value;
                                        actor.setAction(actor.state);
                                    }
                                }
                            }

                            // When this flag is set, the moves[1] values are never read. They stay
                            // unused at the end of the array.
                            if (actor.hasFlag(-2147483136)) {
                                actor.addFlags(-2147483616);
                                actor.clearFlags(-2147483640);
                            } else {
                                actor.loadFromSlot(actor.slotIndex, actor.netId, true);
                                actor.addFlags(1074266112);
                                if (moves[1] != null) {
                                    for (int k = 0, length = moves[1].length; k < length; k++) {
                                        actor.stats[moves[1][k]] = values[index++];
                                    }
                                }
                            }
                        }
                }
            }
        }
    }

    public static void resetButtons() {
        int h = pendingCount;
        while (h >= 0) {
            listNext = nextActor[h];
            actors[h].tickSprite();
            h = listNext;

        }
    }

}
