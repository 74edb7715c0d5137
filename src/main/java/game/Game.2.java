package game;

import app.canvas.BitmapSprite;
import app.canvas.GameCanvas;
import game.actor.Actor;
import game.actor.ChargingMonster;
import game.actor.GaugeWidget;
import game.actor.HeroActor;
import game.actor.MissionEvent;
import game.actor.MissionMarker;
import game.actor.MonsterAI;
import game.actor.Player;
import game.actor.SpawnWave;
import game.actor.TowerObject;
import game.actor.WanderingMonster;
import app.mission.MissionData;
import game.save.GameSaver;
import game.save.RecordStream;
import app.scene.Scene;
import app.ui.SaveSlotScreen;
import android.util.Log;

import com.game.dialog.Settings;
import com.dralafen.items.Equipment;
import com.dralafen.items.ItemCache;
import com.game.render.SpriteData;
import com.game.render.gl.GlRenderState;
import com.game.render.gl.SuitedAnimation;
import com.game.render.map.MapRenderer;
import com.a.text.SymbolRenderer;
import com.game.ui.Blinker;
import com.game.ui.Button2;
import com.game.ui.LayoutUtil;
import com.game.ui.RichText;
import com.game.ui.SmallMap;
import com.game.ui.SpriteWidget;
import com.game.ui.TextLabel;
import com.game.ui.UnitSprite;
import com.dranevia.mesh.ClothMesh;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class Game extends GameCanvas implements Scene, Runnable
{
    public static final float[] digitScale;
    public static short panelsEnabled = 0;
    public static int defaultVolume = 25;
    public static byte[][] mapData;
    public static BitmapSprite nullSprite;
    public static int currentMap;
    public static int frameCounter;
    public static boolean flagI;
    public static int score;
    public static int gridX;
    public static int dialogIndex;
    public static int bonusCount;
    public static int unusedCount;
    public static int difficulty;
    public static boolean flagJ;
    public static int eventCount;
    public static int cursorX;
    public static boolean flagK;
    public static boolean flagL;
    public static boolean flagM;
    public static SpriteData[] spriteSheets;
    public static int countL;
    public static int countM;
    public static Actor[] actors;
    public static int pendingCount;
    public static int[] intArrayB;
    public static int[] intArrayC;
    public static int currentSlot;
    public static short[] actorSlotMap;
    public static MapRenderer clock;
    public static int indexN;
    public static Player player;
    public static boolean needsReload;
    public static int activeTab;
    public static boolean flagAf;
    public static int screenState;
    public static int countZ;
    public static boolean payFlagA;
    public static boolean payFlagB;
    public static boolean payFlagC;
    public static int levelA;
    public static int bonusPoints;
    public static boolean[] flagArray;
    public static Actor focusedPanel;
    public static int countA;
    public static boolean debugFlag;
    public static FatigueManager player2;
    public static int countJ;
    public static MissionData audio;
    public static ClothMesh mapBuffer;
    public static int currentStage;
    private static int indexH;
    private static int indexI;
    private static int indexJ;
    static Actor gameRoot;
    public static boolean paused;
    public static SuitedAnimation dataCache;
    public static Game instance;
    static BitmapSprite canvasLayer;
    private static Hashtable cachedActors;
    public static float[] identityMatrix = new float[]{1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
    public static boolean flagE = false;
    public static boolean flagF = false;
    public static boolean flagG = false;
    public static boolean flagH = false;

    public static int coinCount = 0;
    public static int costC = 0;

    public static SpriteWidget dialogPanel;
    public static SpriteWidget gridBarW;
    public static Blinker effectLayerA;
    public static RichText altPanel;
    public static Blinker altFooter;
    public static RichText[] healthBars;
    static int[] healthValues;
    public static RichText hud;
    public static Button2 bottomBarB;
    public static Button2 blankBar;
    public static UnitSprite altSlot1;
    public static UnitSprite altSlot2;
    public static UnitSprite altSlot3;
    public static UnitSprite altSlot4;
    public static UnitSprite slot1;
    public static UnitSprite slot2;
    public static UnitSprite slot3;
    public static UnitSprite slot4;
    public static boolean flagAo;
    public static int countAb;
    public static SmallMap autoMode;
    public static Blinker buttonLeft;
    public static Blinker buttonRight;
    public static UnitSprite bottomSlot;
    public static UnitSprite bottomRightSlot;
    public static short shakeFrames;
    SpriteWidget actionButton1;
    SpriteWidget actionButton2;
    SpriteWidget actionButton3;
    SpriteWidget gridBarAe;
    SpriteWidget[] gridBarArray;
    public TextLabel hudC;
    public SymbolRenderer compS;
    public BitmapSprite spriteR;
    public String title = "天宫";

    public static byte pageMode;
    static SpriteWidget menuPanel2;

    public static void resetTopSlots()
    {
        // Indices 0-3 are the main slot row and 4-7 the alternate row. A slot keeps its unit only
        // when the unit is of type 1 with a positive count; every other slot is emptied. This
        // includes slots that are already empty, so every slot field must be non-null here.
        for (int index = 0; index < 8; ++index)
        {
            UnitSprite slot = null;
            switch (index)
            {
                case 0:
                    slot = slot1;
                    break;
                case 1:
                    slot = slot2;
                    break;
                case 2:
                    slot = slot3;
                    break;
                case 3:
                    slot = slot4;
                    break;
                case 4:
                    slot = altSlot1;
                    break;
                case 5:
                    slot = altSlot2;
                    break;
                case 6:
                    slot = altSlot3;
                    break;
                case 7:
                    slot = altSlot4;
            }

            if (slot.getUnit() != null)
            {
                Equipment unit = slot.getUnit();
                if (unit.getType() != 1 || unit.getCount() <= 0)
                {
                    continue;
                }
            }

            slot.setUnit(null);
        }

        // The bottom slot follows a different rule from the others. It is emptied only for a type
        // 1 unit whose count has run out, so units of other types stay.
        if (bottomSlot.getUnit() != null)
        {
            Equipment bottomUnit = bottomSlot.getUnit();
            if (bottomUnit.getType() == 1 && bottomUnit.getCount() <= 0)
            {
                bottomSlot.setUnit(null);
            }
        }
        else
        {
            bottomSlot.setUnit(null);
        }

        // The bottom-right slot uses the same keep rule as the top slots. It keeps only a type 1
        // unit that still has a positive count.
        if (bottomRightSlot.getUnit() != null)
        {
            Equipment rightUnit = bottomRightSlot.getUnit();
            if (rightUnit.getType() != 1 || rightUnit.getCount() <= 0)
            {
                return;
            }
        }

        bottomRightSlot.setUnit(null);
    }

    public static void initFooters()
    {
        if (gridBarW == null)
        {
            gridBarW = new SpriteWidget(44, 5);
        }

        if (effectLayerA == null)
        {
            effectLayerA = new Blinker(gridBarW, 20, gridBarW.bounds.getX(), -gridBarW.bounds.getHeight(), gridBarW.bounds.getX(), 480);
        }

        gridBarW.setVisible(false);
        if (altPanel == null)
        {
            altPanel = new RichText(44, 6, 3);
        }

        altPanel.textColor = 12625026;
        if (altFooter == null)
        {
            altFooter = new Blinker(altPanel, 20, altPanel.bounds.getX(), -altPanel.bounds.getHeight(), altPanel.bounds.getX(), 480);
        }

        altPanel.setVisible(false);
    }

    public static void resetPayFlags()
    {
        GlRenderState.resetPending = true;
        flagL = false;
        Settings.switchC = false;
        paused = false;
        Settings.switchB = false;
        needsReload = true;
        Settings.switchF = false;
        Settings.switchE = false;
        cursorX = 0;
        eventCount = 0;
        flagM = true;
    }

    public static void logMemoryUsage()
    {
        Log.i("CGame", "当前内存:" + Runtime.getRuntime().totalMemory() + " 可用内存:" + Runtime.getRuntime().freeMemory() + " 内存总量:" + Runtime.getRuntime().maxMemory());
    }

    public static void sendPayData()
    {
        RecordStream stream = RecordStream.getInstance();
        stream.beginWrite("XiYou_MM_NET_PayData");
        stream.writeBoolean(payFlagA);
        stream.writeBoolean(payFlagB);
        stream.writeBoolean(payFlagC);
        stream.writeInt(bonusPoints);
        stream.writeInt(countZ);
        stream.commit();
    }

    public static void sendPayBrowse()
    {
        RecordStream stream = RecordStream.getInstance();
        stream.beginWrite("XiYou_MM_NET_PayBrowse");
        stream.writeInt(levelA);
        stream.commit();
    }

    public static void sendGiftData()
    {
        RecordStream stream = RecordStream.getInstance();
        stream.beginWrite("XiYou_MM_NET_Gift");

        for (int index = 0; index < flagArray.length; ++index)
        {
            stream.writeBoolean(flagArray[index]);
        }

        stream.commit();
    }

    public static void enableTutorial()
    {
        flagAo = true;
        countAb = 2;
    }

    public static void resetEffectSprite()
    {
        Actor.effectSprite.setLayer(0);
        Actor.effectSprite.setSpeed(15);
        Actor.effectSprite.setGroup(8);
        Actor.effectSprite.setFrame2(2);
    }

    public static void resetTransformMatrix()
    {
        // Diagonal indices 0, 6, 12 and 18 of this 20-value array are set to 1 and all others to
        // 0, which matches the field's initial contents.
        for (int index = 0; index < identityMatrix.length; ++index)
        {
            if (index != 0 && index != 6 && index != 12 && index != 18)
            {
                identityMatrix[index] = 0.0F;
            }
            else
            {
                identityMatrix[index] = 1.0F;
            }
        }

    }

    public static void tickPopup()
    {
        if (player != null && player.transformed)
        {
            player.trySpawnBonusItem();
        }

    }

    public static void resetShake()
    {
        shakeFrames = 10;
    }

    public static void wakeIdleObjects()
    {
        for (int index = pendingCount; index != -1; index = intArrayB[index])
        {
            Actor actor = actors[index];
            // Only tower objects pass this test. The object must carry flag bit 1, have no stun
            // left, have the given flags set and not be in state 4 or 124. Each one that passes
            // has stats[1] zeroed before it respawns.
            if ((ResourceLoader.flags[actor.typeId] & 1) != 0 && actor.stunTimer <= 0 && actor.hasFlag(-2147483640) && actor.state != 4 && actor.state != 124 && !(actor instanceof ChargingMonster) && actor instanceof TowerObject)
            {
                actor.stats[1] = 0;
                actor.onRespawn(actor.spareShort2);
            }
        }

    }

    // One bit per 256-unit map cell covered by the given rectangle, rows of (map width + 1) bits.
    private static long buildVisibilityMask(short[] rect)
    {
        int left = 0;
        int maxColumn = clock.tileMap.width - 1 >> 8;
        int bottom = clock.tileMap.height - 1 >> 8;
        // Right and bottom are clamped to the last cell and left and top to zero, so a rectangle
        // reaching past the map still yields only bits for cells inside it.
        int right = rect[2] >> 8;
        if (right > maxColumn)
        {
            right = maxColumn;
        }

        int rectBottom = rect[3] >> 8;
        if (rectBottom <= bottom)
        {
            bottom = rectBottom;
        }

        int top = rect[1] >> 8;
        if (top < 0)
        {
            top = 0;
        }

        int rectLeft = rect[0] >> 8;
        if (rectLeft >= 0)
        {
            left = rectLeft;
        }

        int rowWidth = maxColumn + 1;
        long mask = 0L;
        // The starting bit sits at the first covered row. Each row step below shifts it by one
        // full row width, and the column offset is added per cell.
        long rowBit = 1L << top * rowWidth;

        for (; top <= bottom; ++top)
        {
            for (int column = left; column <= right; ++column)
            {
                mask |= rowBit << column;
            }

            rowBit <<= rowWidth;
        }

        return mask;
    }

    public static Actor spawnActor(int typeIndex, boolean force)
    {
        // The actor is always placed in the slot at the head of the free list. A negative
        // currentSlot means no slot is free, and then nothing is spawned.
        short slot = (short) currentSlot;
        create:
        {
            if (typeIndex >= 0 || force)
            {
                int kind;
                if (typeIndex >= 0)
                {
                    // A type whose scene flag bit 2 is set is skipped unless force is true. The
                    // existing actor in the slot is then loaded without being replaced.
                    if ((ResourceLoader.sceneDataShorts[ResourceLoader.sceneKeyOffsets[typeIndex] + 2] & 2) != 0 && !force)
                    {
                        break create;
                    }

                    short sectionId = ResourceLoader.sceneDataShorts[ResourceLoader.sceneKeyOffsets[typeIndex] + 0];
                    kind = ResourceLoader.sectionFlags[sectionId];
                }
                else
                {
                    // A negative typeIndex with force uses the kind held in indexN. That kind is
                    // cleared to -1 once it has been used.
                    kind = indexN;
                }

                if (kind >= 0)
                {
                    switch (kind)
                    {
                        case 0:
                            // When the slot already holds the player, the player object is kept,
                            // so it is never replaced by a new instance.
                            if (actors[slot] != player)
                            {
                                actors[slot] = new ChargingMonster();
                            }
                            break;
                        case 20:
                        case 23:
                        case 24:
                        case 27:
                            actors[slot] = new TowerObject();
                            break;
                        case 21:
                        case 22:
                        case 25:
                        case 29:
                            actors[slot] = new MonsterAI();
                            break;
                        case 28:
                            actors[slot] = new ChargingMonster();
                            break;
                        case 30:
                        case 72:
                            actors[slot] = new MissionMarker();
                            break;
                        case 45:
                        case 52:
                        case 53:
                        case 54:
                            actors[slot] = new WanderingMonster();
                            break;
                        case 50:
                            actors[slot] = new GaugeWidget();
                            break;
                        // Kind 71 builds the hero. Before the hero takes the slot, this case
                        // lazily creates the HUD widgets, saves to the selected slot and clears
                        // the per-run caches. The widget fields are reused on later spawns, so
                        // they are only built once.
                        case 71:
                            {
                                Player.resetExperience();
                                LayoutUtil.refreshLayout();
                                if (blankBar != null)
                                {
                                    blankBar.setVisible(true);
                                }

                                Game game = instance;
                                if (game.actionButton1 == null)
                                {
                                    game.actionButton1 = new SpriteWidget(1, 10);
                                }

                                if (game.actionButton2 == null)
                                {
                                    game.actionButton2 = new SpriteWidget(1, 2);
                                }

                                if (game.actionButton3 == null)
                                {
                                    game.actionButton3 = new SpriteWidget(1, 9);
                                    if (!flagK)
                                    {
                                        game.actionButton3.setVisible(false);
                                    }
                                }

                                if (game.gridBarAe == null)
                                {
                                    game.gridBarAe = new SpriteWidget(1, 3);
                                }

                                if (game.gridBarArray == null)
                                {
                                    game.gridBarArray = new SpriteWidget[5];
                                    game.gridBarArray[0] = new SpriteWidget(1, 4);
                                    game.gridBarArray[1] = new SpriteWidget(1, 5);
                                    game.gridBarArray[2] = new SpriteWidget(1, 6);
                                    game.gridBarArray[3] = new SpriteWidget(1, 7);
                                    game.gridBarArray[4] = new SpriteWidget(1, 8);
                                }

                                if (game.hudC == null)
                                {
                                    game.spriteR = GameUtils.loadImage("taozishuzi_bai");
                                    game.compS = new SymbolRenderer(game.spriteR, 2);
                                    game.hudC = new TextLabel(1, 11, game.compS, 0);
                                    if (player2.getFatigue() > 5)
                                    {
                                        game.hudC.setColor(1);
                                    }

                                    game.hudC.setText(player2.getRecoveryText());
                                    // The image only feeds the symbol renderer. The field is
                                    // cleared once the label has been created.
                                    game.spriteR = null;
                                }

                                player.trySpawnBonusItem();
                                player.clearFlags(-2147483640);
                                player.addFlags(-2147483616);
                                player.isCtrlLocked();
                                debugFlag = true;
                                GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
                                showToast("游戏已保存!");
                                ItemCache.clearCooldowns();
                                cachedActors.clear();
                                autoMode.resetBlockRevealed();
                                if (menuPanel2 != null)
                                {
                                    menuPanel2.setVisible(false);
                                }

                                actors[slot] = new HeroActor();
                                gameRoot = actors[slot];
                                flagI = false;
                                break;
                            }
                        case 73:
                            actors[slot] = new MissionEvent();
                            break;
                        case 200:
                            actors[slot] = new SpawnWave();
                            panelsEnabled = 1;
                            countL = 10;
                            break;
                        default:
                            if (actors[slot] != player)
                            {
                                actors[slot] = new Actor();
                            }
                            break;
                    }

                    // The slot index is reset to -1 before loading, so the new actor starts
                    // without a stale slot reference.
                    actors[slot].slotIndex = -1;
                    if (indexN >= 0)
                    {
                        indexN = -1;
                    }
                }
            }
        }

        Actor spawned;
        if (slot < 0)
        {
            spawned = null;
        }
        else if (actors[slot].loadFromSlot(slot, typeIndex, force))
        {
            if (typeIndex >= 0)
            {
                actorSlotMap[typeIndex] = slot;
            }

            // Move the slot from the free list to the front of the active list.
            if ((currentSlot = intArrayB[slot]) >= 0)
            {
                intArrayC[currentSlot] = -1;
            }

            intArrayB[slot] = pendingCount;
            if (pendingCount >= 0)
            {
                intArrayC[pendingCount] = slot;
            }

            pendingCount = slot;
            ActorTracker.onActorSpawned();
            spawned = actors[slot];
        }
        else
        {
            spawned = null;
        }

        return spawned;
    }

    public static void refreshStatusBar()
    {
        hud.close();
    }

    public static void setScreen(int screen)
    {
        flagAf = false;
        screenState = screen;
    }

    public static void markMapCell(int x, int y)
    {
        if (mapBuffer == null)
        {
            mapBuffer = new ClothMesh(10, 10, 800, 480);
        }

        instance.setMesh(mapBuffer);
        ClothMesh mesh = mapBuffer;
        // Only points strictly inside the mesh are used, so x or y equal to 0 is ignored. With the
        // default 800x480 mesh of 10x10 cells, the point (450, 250) falls in column 450/80 = 5 and
        // row 250/48 = 5, which is index 55.
        if (x > 0 && x < mesh.width && y > 0 && y < mesh.height)
        {
            mesh.heights[mesh.columns * (y / (mesh.height / mesh.rows)) + x / (mesh.width / mesh.columns)] = -20;
            mesh.changed = true;
        }

    }

    public static void renderWorld(int stage, int valueH, int valueI, int valueJ)
    {
        indexH = valueH;
        indexI = valueI;
        indexJ = valueJ;

        // Before the stage changes, each flagged active actor's state, cell position (position >>
        // 8), frame and state id are written back to its net slot. This keeps them across the
        // switch.
        for (int index = pendingCount; index >= 0; index = intArrayB[index])
        {
            Actor actor = actors[index];
            if (actor != null && actor.hasFlag(-2147483628))
            {
                Actor.setSlotValue(actor.netId, (short) 2, actor.stateFlags);
                Actor.setSlotValue(actor.netId, (short) 8, actor.posX >> 8);
                Actor.setSlotValue(actor.netId, (short) 9, actor.posY >> 8);
                Actor.setSlotValue(actor.netId, (short) 7, actor.animFrame);
                Actor.setSlotValue(actor.netId, (short) 3, actor.state);
            }
        }

        cacheActorFrames(currentStage);
        pageMode = 2;
        setStage(stage);

    }

    public static void setSelectedTower(Actor actor)
    {
        if (actor instanceof TowerObject)
        {
            focusedPanel = actor;
            countA = 100;
        }

    }

    public static void bindSlotButton(UnitSprite target, Equipment unit)
    {
        int index = 0;
        UnitSprite[] slots = new UnitSprite[4];
        if (activeTab == 0)
        {
            slots[0] = slot1;
            slots[1] = slot2;
            slots[2] = slot3;
            slots[3] = slot4;
        }
        else
        {
            slots[0] = altSlot1;
            slots[1] = altSlot2;
            slots[2] = altSlot3;
            slots[3] = altSlot4;
        }

        int found = -1;

        for (; index < slots.length; ++index)
        {
            if (slots[index].getUnit() == unit)
            {
                found = index;
            }
        }

        // If the unit is not yet in the active row, the target simply receives it.
        if (found == -1)
        {
            target.setUnit(null);
            target.setUnit(unit);
        }
        else if (slots[found] != target)
        {
            if (target.getUnit() == null)
            {
                slots[found].setUnit(null);
                target.setUnit(unit);
            }
            else
            {
                Equipment previous = target.getUnit();
                slots[found].setUnit(null);
                slots[found].setUnit(previous);
                target.setUnit(null);
                target.setUnit(unit);
            }
        }

    }

    /**
     * The format is a short entry count followed by UTF key and int array pairs, matching
     * saveCache. Existing entries are dropped first, so the loaded data replaces the cache rather
     * than merging with it.
     */
    public static void loadCache(DataInputStream stream) throws IOException
    {
        cachedActors.clear();
        short count = stream.readShort();

        for (int index = 0; index < count; ++index)
        {
            cachedActors.put(stream.readUTF(), GameUtils.readIntArray(stream));
        }

    }

    public static void saveCache(DataOutputStream stream) throws IOException
    {
        Enumeration keys = cachedActors.keys();
        // The count is written as a short, so the format assumes fewer than 32768 entries.
        stream.writeShort(cachedActors.size());

        while (keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            int[] values = (int[]) cachedActors.get(key);
            stream.writeUTF(key);
            GameUtils.writeIntArray(values, stream);
        }

    }

    public static void showToast(String text)
    {
        // The toast goes into the first hidden label, stacked upward from the bottom of the
        // 800x480 screen by the label's index. When every label is showing, the text is dropped.
        for (int index = 0; index < healthBars.length; ++index)
        {
            if (!healthBars[index].isShowing())
            {
                healthBars[index].setVisible(true);
                healthBars[index].setText(text);
                // Centred horizontally: (800 - width) >> 1. A label 200 wide starts at x = 300.
                healthBars[index].bounds.setBounds(800 - healthBars[index].contentWidth >> 1, 480 - healthBars[index].contentHeight * (index + 1), healthBars[index].contentWidth, healthBars[index].contentHeight);
                healthBars[index].setBounds(800, healthBars[index].bounds.getY(), healthBars[index].bounds.getWidth(), healthBars[index].bounds.getHeight(), 3);
                healthBars[index].hasBackground = true;
                healthValues[index] = 0;
                break;
            }
        }

    }
}
