/*
 * Drives the game from one canvas. A thread calls repaint at a fixed frame delay. paint then
 * applies billing results, the screen shake and the guide spotlight, updates and renders the Scene
 * chosen by screenState, and builds a new Scene when screenState changes. For states without a
 * scene of their own (4, 23 and 46 among them), this canvas is the scene: it draws the map, the
 * depth-sorted actors and the HUD, and steps fatigue, timers and actor activation. Actors sit in
 * 150 fixed slots, linked into an active list headed by pendingCount and a free list headed by
 * currentSlot. Most state is static and shared with other screens.
 */
package app.game;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;
import app.canvas.GameCanvas;
import game.actor.Actor;
import game.actor.Player;
import app.input.InputState;
import app.res.SoundManager;
import game.save.GameSaver;
import game.save.RecordStream;
import app.scene.Scene;
import app.scene.AboutScene;
import app.screen.Camera;
import app.screen.ScreenEffects;
import app.ui.MainMenuScreen;
import app.ui.SaveSlotScreen;
import android.util.Log;
import com.game.dialog.Settings;
import com.dralafen.items.EffectManager;
import com.dralafen.items.Equipment;
import com.dralafen.items.Equipment2;
import com.dralafen.items.GameData;
import com.dralafen.items.ItemCache;
import com.game.render.SpriteData;
import com.game.render.gl.AnimationData;
import com.game.render.gl.SuitedAnimation;
import com.game.render.map.TileMap;
import com.a.text.TextRenderer;
import com.a.transition.TransitionEffect;
import com.game.ui.Blinker;
import com.game.ui.ImageOverlay;
import com.game.ui.Indicator;
import com.game.ui.LayoutUtil;
import com.game.ui.Rect2;
import com.game.ui.RichText;
import com.game.ui.ScrollList;
import com.game.ui.ScrollPanel;
import com.game.ui.SpriteWidget;
import com.game.ui.TimedSprite;
import com.game.ui.TouchControl;
import com.game.ui.UnitSprite;
import com.game.ui.WindowSlots;
import java.util.Hashtable;
import java.util.Vector;
import app.mission.MissionData;
import com.game.dialog.QuestReward;
import com.game.render.map.MapRenderer;
import com.a.text.SymbolRenderer;
import com.game.ui.TextLabel;
import java.util.Enumeration;
import mr.midlet.MonkeyLengendMMNETUpdate.MonkeyLengend_Activity_MM_NewSDK_NET_YouShu;
import game.actor.ActorManager;
import game.config.Performance;
import android.graphics.Path;
import android.graphics.RectF;
import com.dralafen.items.StackTable;
import com.a.transition.TransitionHolder;
import com.game.ui.Position;
import com.game.ui.ScrollItem;
import com.game.ui.SmallMap;
import com.game.ui.TextSprite;
import com.game.ui.Button2;
import com.dranevia.mesh.ClothMesh;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;
import game.actor.ChargingMonster;
import game.actor.GaugeWidget;
import game.actor.HeroActor;
import game.actor.MissionEvent;
import game.actor.MissionMarker;
import game.actor.MonsterAI;
import game.actor.SpawnWave;
import game.actor.TowerObject;
import game.actor.WanderingMonster;
import com.game.render.gl.SpriteActor;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import game.actor.SoulTrail;
import com.a.anim.SpriteManager;
import com.game.particle.ParticleEmitter;
import game.data.SaveData;
import app.scene.LoadingScene;
import app.scene.MapScreen;
import com.game.particle.SpriteSpec;
import app.data.GameConfig;
import app.data.PaletteUtil;
import app.scene.EffectScene2;
import app.scene.LevelSelectScreen;
import app.scene.ImageListScreen;
import app.scene.MenuScreen;
import app.scene.LogoScene;
import app.scene.MenuScene2;
import app.scene.EffectScene;
import app.scene.MenuScene;
import app.scene.HelpScene;
import app.scene.EndingScene;
import app.scene.LoadingScene2;
import app.scene.OptionsScene;
import app.scene.PanScene;
import app.scene.CreditsScene;
import app.scene.ResultScene;
import app.ui.BattleScreen;
import app.ui.GachaScreen;
import app.ui.SceneManager;
import app.ui.SkillUpgradeScreen;
import com.chinaMobile.MobileAgent;

/**
 * Full-screen game scene. Nearly all HUD and level state is held in static fields, so only one
 * scene can be active at a time, and initLevel resets that shared state on every level load.
 * Main game canvas: key and pointer input, per-screen rendering and updates, the game loop
 * thread, stage setup, menus, pay/gift state and the screen factory in paint.
 */
public final class BattleScene extends GameCanvas implements Scene, Runnable {
	/**
	 * Per-toast frame counters, one for each entry of healthBars; initHud sizes both at 10.
	 * showToast zeroes the entry of the toast it starts. updateSlots counts the entry up to 15
	 * once that toast has come to rest on screen, then sends the toast off the left edge and
	 * zeroes it again.
	 */
	static int[] healthValues;
	public static UnitSprite altSlot1;
	public static UnitSprite altSlot2;
	public static UnitSprite altSlot3;
	public static UnitSprite altSlot4;
	public static SpriteWidget menuPanel;
	public static RichText overlay;
	public static Blinker buttonLeft;
	public static Blinker buttonRight;
	public static RichText bottomPanel;
	public static Blinker leftSprite;
	public static Blinker bottomPanelSlide;
	/**
	 * The canvas built by the constructor. releaseGameState, spawnActor (kind 71) and markMapCell
	 * reach fields through it. The scene factory in paint falls back to it for any screenState
	 * that has no scene class of its own, so it must exist before the first paint.
	 */
	public static BattleScene instance;
	public static SoundManager resourceLoader;
	/**
	 * Chooses the branch of applyState. 0 equips the default quick-slot items and writes the
	 * quick-slot record. 1 restores the player and the quick slots from GameSaver and that record.
	 * 2 puts the player back at the position kept by renderWorld. renderWorld and the compP button
	 * of screen 23 set it to 2.
	 */
	public static byte pageMode;
	public static BitmapSprite[] comboSprites;
	public static Button2 compA;
	public static Button2 cancelButton;
	public static UnitSprite bottomSlot;
	public static UnitSprite bottomRightSlot;
	public static Button2 compC;
	public static Button2 compD;
	public static Button2 compE;
	public static Button2 compF;
	public static Button2 compG;
	public static UnitSprite slot1;
	public static UnitSprite slot2;
	public static UnitSprite slot3;
	public static UnitSprite slot4;
	public static UnitSprite[] itemSlots;
	public static SpriteWidget arrowUp;
	public static SpriteWidget arrowDown;
	public static TouchControl dpadMain;
	public static Indicator dpadSide;
	public static SpriteWidget closeButton;
	/**
	 * Set only by setSelectedTower, and only to a TowerObject, with countA set to 100 at the same
	 * time. releaseGameState clears both when it frees the piece sets.
	 */
	public static Actor focusedPanel;
	public static boolean flagA;
	public static Button2 bottomBarB;
	public static TimedSprite buttonC;
	public static TimedSprite buttonD;
	public static SpriteWidget gridBarN;
	public static Button2 compK;
	public static int currentStage;
	/**
	 * Maps a scene object index to the actor slot that holds it, or -1 when the object is not
	 * spawned. initLevel sets every entry below sceneLength to -1. spawnActor fills an entry, and
	 * removeActor clears it again through the actor's netId.
	 */
	public static short[] actorSlotMap;
	/**
	 * One visibility mask for each scene object, built once per level by buildVisibilityMask from
	 * the object's rectangle. clearPickups ANDs it with the camera's mask as a coarse test before
	 * it runs the exact rectangle check.
	 */
	public static long[] cachedLongs;
	/**
	 * Index of the running scripted sequence into sceneTriggerIds, sceneTriggerCounts and
	 * triggerCodes, or -1 when no script runs. releaseGameState and resetState both set it to -1.
	 */
	public static int currentMission;
	static BitmapSprite dialogLayer;
	public static int countA;
	/**
	 * Frames left for the story title image held in dialogLayer. loadStoryTitle sets 76, and paint
	 * counts it down, fading the image in over the first 38 frames and out over the last 38.
	 */
	static int countP;
	static String levelName;
	public static int countR;
	static Rect2 clipRect;
	public static int[][] rectTable;
	public static boolean hasPendingLoad;
	public static SuitedAnimation audioHandle;
	public static int indexP;
	public static long frameStartTime2;
	public static boolean onWorldMap;
	/**
	 * Step counter of the running script. The value -1, set by releaseGameState, tells tickPickups
	 * to bind the trigger actors and start again at 0. Once the counter reaches sceneTriggerIds
	 * for the mission, tickPickups ends the script.
	 */
	public static int counterA;
	public static int counterC;
	/**
	 * While set, drawScene skips the whole HUD block and onInput skips the battle controls on
	 * screen 4. resetPayFlags clears it.
	 */
	public static boolean paused;
	public UnitSprite menuItem;
	public Button2 compR;
	public ScrollPanel itemList;
	/**
	 * Quick-slot page in use: 0 means slot1 to slot4, any other value altSlot1 to altSlot4.
	 * animateSlots flips it between 0 and 1, and resetSlots returns it to 0.
	 */
	public static int activeTab;
	public static String quickSlotKey1;
	public static String quickSlotKey2;
	public static Player player;
	public static short shakeFrames;
	public static boolean flagAo;
	public static SpriteWidget actionButton1;
	public static SpriteWidget actionButton2;
	SpriteWidget actionButton3;
	/**
	 * While set, every pointer event goes to dispatchPointer instead of the current screen, and
	 * paint draws the debug buttons or page viewer in place of the game.
	 */
	public boolean debugMode = false;
	/**
	 * Page of the debug overlay: 0 is the button menu and 1 the page viewer held in dialog.
	 */
	public int countAt = 0;

	public ScrollList dialog;
	Button2[] menuButtons;

	/**
	 * Screen requested through setScreen. paint compares it with countI and builds the matching
	 * Scene only when the two differ, so a change takes effect on the next paint and not at once.
	 */
	public static int screenState;
	public static CanvasPainter currentGraphics;
	public static FatigueManager player2;
	public static int countJ;
    public static MapRenderer clock;
	public static TextRenderer dataStore;
	public static boolean flagD = false;
	public static boolean flagE = false;
	public static boolean flagF = false;
	public static boolean flagH = false;
	/**
	 * costA to costF are copied by initHud from columns 1 and 3 of itemStatTable rows 16, 17 and
	 * 18. getScrollX returns the column 1 value and getScrollY the column 3 value of the row that
	 * selectedTower picks.
	 */
	public static int costA = 0;
	public static int coinCount = 0;
	public static int costC = 0;
	public static int costD = 0;
	public static int costE = 0;
	public static int costF = 0;
	public static boolean isWin = false;
	public static int defaultVolume = 25;
	public static int selectedTower = 0;
	public static byte[][] mapData;
	public static int gridX;
	public static int selectedIndex = 0;
	public static int difficulty;
	public static int[] changeSpeeds;
	public static boolean flagP;
	public static boolean flagR;
	private static SuitedAnimation keyA;
	private static SuitedAnimation keyB;
	/**
	 * Frames the message log stays up. addLogMessage sets it to 50, and initTextures resets it to
	 * 0 for each level.
	 */
	private static int indexA;
	/**
	 * The last five messages given to addLogMessage; the oldest is dropped when a sixth arrives.
	 */
	private static Vector listA;
	/**
	 * Ring of five per-message counters, written by addLogMessage at indexB, which then wraps from
	 * 4 back to 0.
	 */
	private static int[] intArrayA;
	private static int indexB;
	/**
	 * indexH, indexI and indexJ hold the x, y and facing passed to renderWorld. applyState mode 2
	 * puts the player back there after the stage reloads.
	 */
	private static int indexH;
	private static int indexI;
	private static int indexJ;

    public static RichText[] healthBars;
    public static Blinker hintBlinker;
    public static BitmapSprite overlayImage;
    public static SuitedAnimation suitedAnimation;
    public static AchievementManager animTimer;
    public static BitmapSprite iconImage;
    public static Button2 primaryButton;
    static SpriteWidget bar1;
    static SpriteWidget bar2;
    static TextLabel dateTime3;
    public static Button2 secondaryButton;
    public static int buttonState;
    /**
     * Head of the active actor list, -1 when the list is empty. spawnActor pushes new actors at
     * the front and removeActor moves the head on when it unlinks the first actor.
     */
    public static int pendingCount;
    /**
     * Head of the free slot list. spawnActor takes this slot, and removeActor pushes a released
     * slot back here.
     */
    public static int currentSlot;
    public static int listNext;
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
    public static Blinker altFooter;
    public static RichText altPanel;
    /**
     * Guide steps built by loadLevel, one entry per step. buttonList holds the touch rectangle,
     * frameIndices the text index into stringTableB, frameFlags which highlight frame
     * updateStepSprite shows, and buttonTimers the frames after which paint advances the step
     * without a touch. A timer of 0 or less waits for a touch.
     */
    public static Rect2[] buttonList;
    public static short[] frameIndices;
    public static short[] buttonTimers;
    public static short[] frameFlags;
    /**
     * Index of the current guide step. advanceStep moves it on, and the guide ends when it reaches
     * frameCount.
     */
    public static short activePanel;
    public static short frameCount;
    public static int frameTick;
    public static RichText frameRenderer;
    public static ParticleEmitter fileHelper;
    public static int[] flashColors;
    /**
     * Frames left before the combo resets. advanceCombo sets it to 35, and drawComboText counts it
     * down once per drawn frame.
     */
    static int comboTimer;
    private static BitmapSprite digitFont;
    private static int viewportX;
    private static int viewportY;
    private static int viewportWidth;
    private static int viewportHeight;
    private static int viewportOffset;
    public static MissionData audio;
    public static int gameMode;
    public static short panelsEnabled = 0;
    /**
     * A 4x5 colour matrix in rows of five. markColorUsed sets single cells to 0.5, and
     * resetTransformMatrix writes the identity back.
     */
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
    public static int MONEY_PER_DIE = 0;
    public static int sceneIndex;
    public static int comboCount;
    public static int attackBonus;
    public static int critBonus;
    /**
     * Scale of the combo digits for the first eight frames after a hit, indexed by 35 minus
     * comboTimer. Once that index passes 7, drawComboText draws the digits at normal size.
     */
    public static final float[] digitScale;
    static int checkInCount;
    static int firstMissionIndex;
    public static int previousStage;
    /**
     * Fixed pool of 150 actors. nextActor and prevActor link the slots into two doubly linked
     * lists: the active list from pendingCount and the free list from currentSlot. drawOrderNext
     * is a third, singly linked chain that drawSortedActors rebuilds every frame.
     */
    public static Actor[] actors;
    public static int[] nextActor;
    public static int[] prevActor;
    public static int[] drawOrderNext;
    public static int sectionFlag;
    public static int selectedItem;
    public static boolean viewportDirty;
    /**
     * Saved actor values per stage. Each key is a long written as a decimal string, with the net
     * id in the low 32 bits and the stage in bits 32 to 47. Each value is the int array built by
     * cacheActorFrames. saveCache and loadCache move the table to and from a save stream.
     */
    private static Hashtable cachedActors;
    public static int bestCombo;
    public static int dropIndex;
    public static int dropTimer;
    public static int dropChance;
    public static boolean vibrationEnabled;
    /**
     * True while the guide built by loadLevel runs. Pointer input is then limited to the current
     * step's rectangle, onRender case 4 skips the window slots, and paint draws the spotlight and
     * the step text.
     */
    public static boolean buttonsActive;
    static int fadeTimer;
    /** Frames the guide spotlight takes to close from the whole screen onto its button (nothing set it: 0 divided the paint). */
    public static int fadeTotal = 10;
    public static boolean flashActive;
    public static int flashTimer = 0;
    public static RichText[] richTexts;
    static int[] layoutValues;
    public static RichText headerText;
    public static ActorManager actorManager;
    public static ClothMesh clothMesh;
    public static BitmapSprite[] frameImages;
    public static SpriteWidget mainPanel;
    public static RichText infoText;
    public static TextSprite captionSprite;
    public static TextSprite subtitleSprite;
    public static SpriteWidget sidePanel;
    public static RichText sideText;
    public static TextSprite sideCaption;
    public static TextSprite sideSubtitle;
    static BitmapSprite frameImage;
    public static SuitedAnimation heroAnimation;
    public static BitmapSprite numberImage;
    public static Thread gameThread;
    public static TransitionHolder inputState;
    public static ParticleEmitter fireEffect;
    public static ParticleEmitter changeEffect;
    public static BitmapSprite[] iconImages;
    public static BitmapSprite[] badgeImages;
    public static GameLogic logic;
    public static BitmapSprite backgroundImage;
    public static SymbolRenderer damageSymbols;
    public static SymbolRenderer healSymbols;
    public static SymbolRenderer comboSymbols;
    public static RichText menuButton;
    public static int frameCounter;
    public static UnitSprite[] unitSlots;
    public static BitmapSprite[] goodsBackFrames;
    public static BitmapSprite goodsBackground;
    public static BitmapSprite goodsNumImage;
    public static BitmapSprite dialogImage;
    public static BitmapSprite cursorImage;
    public static BitmapSprite shadowImage;
    public static Indicator indicator;
    public static ImageOverlay imageOverlay;
    public static BitmapSprite[] tabImages;
    public static BitmapSprite[] tabSelectedImages;
    static SpriteWidget subMenuPanel;
    public static SpriteWidget dialogPanel;
    static SpriteWidget comboPanel;
    public static SpriteWidget extraLayer;
    static TextLabel labelRight;
    public static Actor focusedActor;
    public static boolean flipState;
    public static SpriteWidget statusPanel;
    public static SpriteWidget mapPanel;
    public static ScrollPanel scrollPanel;
    public static Button2 pageUpButton;
    public static Button2 pageDownButton;
    public static SpriteWidget listPanel;
    public static SpriteWidget detailPanel;
    public static TimedSprite hintSprite;
	public static SpriteWidget tipSprite;
    public static TimedSprite noticeSprite;
    public static TimedSprite rewardSprite;
    public static SpriteWidget shopPanel;
    public static Button2 shopButton;
    public static long fireTimer;
    public static long lastTickTime;
    public static long startTime;
    public static long pauseTime;
    public static int[] fireSpeeds;
    public static int fireFrame;
    public static int changeFrame;
    public static int changeTimer;
    public static int pageCounter;
    public static short[] packedValues;
    public static long[] timeStamps;
    public static int pageState;
    static TextLabel labelLeft;
    static Blinker leftBlinker;
    static Blinker rightBlinker;
    public static SpriteWidget gridBar;
    static BitmapSprite pauseImage;
    public static int clickDelay;
    static ScrollPanel itemScroll;
    public static SuitedAnimation petAnimation;
    static Calendar calendar;
    /**
     * clockHour, clockMinute and clockSecond are set from the wall clock by resetClock.
     */
    public static int clockHour = 0;
    public static int dialogOffsetX;
    public static int dialogOffsetY;
    public static int dialogTimer;
    public static SpriteWidget dialogBox;
    public static RichText taskTraceText;
    public static int clockMinute = 0;
    public static int clockSecond = 0;
    public static int clockTicks;
    public static Actor targetActor;
    public static BitmapSprite[] skillIcons;
    public static BitmapSprite[] buffIcons;
    public static BitmapSprite[] statusIcons;
    public static SpriteWidget rolePanel;
    public static SpriteWidget bagPanel;
    public static SpriteWidget equipPanel;
    public static TextLabel roleLabel;
    public static Button2 roleButton;
    public static SpriteWidget skillPanel;
    public static SpriteWidget taskPanel;
    public static Button2 taskButton;
    public static SpriteWidget systemPanel;
    public static Button2 systemButton;
    public static Button2 exitButton;
    public static RichText taskText;
    public static boolean dialogVisible;
    public static int dialogIndex;
    /**
     * Gate of the pickup text started in onUpdate on even minutes; resetPayFlags sets it.
     */
    public static boolean needsReload;
    public static TextSprite goldText;
    public static TextSprite gemText;
    public static SpriteWidget payPanel;
    public static RichText payText;
    /**
     * Raised by every billing result code in paint except 13, and stored in the pay record by
     * sendPayData.
     */
    public static int bonusPoints;
    public static ScrollPanel[] scrollPanels;
    public static short[] shopPrices;
    public static short[] shopCounts;
    public static short[] shopIds;
    public static short shopPage;
    public static short shopCursor;
    public static int shopMode;
    public static RichText shopText;
    public static SpriteWidget shopListPanel;
    public static ParticleEmitter levelUpEffect;
    public static BitmapSprite[] effectFrames;
    public static SpriteWidget tipPanel;
    public static int gameState;
    private static int loadStep;
    private static BitmapSprite loadingImage;
    private static SuitedAnimation loadingAnimation;
    private static SuitedAnimation logoAnimation;
    public static int fadeAlpha;
    private static int scrollX;
    private static int scrollY;
    private static int scrollSpeed;
    private static int shakeX;
    private static int shakeY;
    private static int shakeTime;
    private static int areaX;
    private static int areaY;
    private static int areaSize;
    private static boolean initialized;
    public static CanvasPainter painter;
    public static MenuController menuController;
    public static MissionData missionData;
    public static MapRenderer mapRenderer;
    public static TextRenderer textRenderer;
    public static Scene currentScene;
	public static int cursorIndex;
    // identity colour matrix (4 x 5)
    public static float[] identityColorMatrix = {1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F,
            0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
    public static boolean pauseRequested = false;
    public static boolean resumeRequested = false;
    public static boolean skipRequested = false;
    public static boolean exitRequested = false;
    public static boolean firstFrame = true;
    public static boolean menuOpen = false;
    public static int shakeOffsetX = 0;
    public static int shakeOffsetY = 0;
    public static int viewX = 0;
    public static int viewY = 0;
    public static int viewWidth = 0;
    public static int viewHeight = 0;
    public static boolean viewLocked = false;
    /**
     * Milliseconds per loop pass in run. Each pass sets its deadline this far ahead and yields
     * until the deadline passes.
     */
    public static int frameDelay = 25;
    public static int frameSkip = 0;
    public static int selectedRow;
    public static int selectedColumn;
    public static boolean dragging;
    public static int touchX;
    public static int touchY;
    public static int touchStartX;
    public static int touchStartY;
    public static int pressedKey;
    public static int releasedKey;
    public static boolean keyHeld;
    public static int holdTime;
    public static int repeatTime;
    public static boolean touchEnabled;
    public static boolean keyboardMode;
    public static boolean longPress;
    public static int[] bounceOffsets;
    public static int[] floatOffsets;
    public static boolean showHud;
    public static AnimationData[] animations;
    public static SpriteData[] spriteData;
    public static boolean menuShown;
    public static boolean menuChanged;
    private static int menuTimer;
    public static BitmapSprite screenshot;
    public static int scrollOffset;
    public static int scrollTarget;
    public static boolean scrollingUp;
    public static boolean scrollingDown;
    private static int scrollDelay;
    public static boolean comboFlag;
    public static boolean comboShown;
    public static boolean blink;
    static int blinkTimer;
    static int blinkCount;
    static String tipMessage;
    public static int tipTimer;
    static boolean tipVisible;
    static short hitCount;
    static short maxHitCount;
    static float[] hitScales;
    static TimeZone timeZone;
    public static boolean frameLimited;
    // frame interval, lowered on faster CPUs
    public static int frameInterval;
    public static int selectedActor;
    public static int targetIndex;
    public static int hoverIndex;
    static Actor lastTarget;
    public static int pendingMapId;
    public static long mapLoadTime;
    public static boolean mapDirty;
    public static int cameraX;
    public static int cameraY;
    public static short dialogLine;
    public static boolean dialogAuto;
    /**
     * Classes whose presence marks an emulator. initResources tries to load each one.
     */
    private static final String[] emulatorClassNames;
    public static int payItemId;
    public static int payState;
    public static int payResult;
    public static boolean payPending;
    public static boolean payDone;
    static int tipIndex;
    static boolean tipShown;
    public static int dragStartX;
    public static int dragStartY;
    public static boolean dragMoved;
    public static int dragDistance;
    public static boolean vibrating;
    public static short shopTab;
    public static short shopItem;
    public static short shopScroll;
    public static short shopAmount;
    public static ScrollPanel shopScrollPanel;
    public static short visibleRows;
    public static short pressedRow;
    public static BitmapSprite arrowImage;
    public static BitmapSprite lockImage;
    public static BitmapSprite newImage;
    public static boolean autoAttack;
    public static boolean musicEnabled = false;
    public static int volume;
    public static boolean saveRequested;
    public static String configKey;
    public static String payDataKey;
    public static boolean payDialogShown;
    public static boolean payConfirmed;
    public static boolean payCancelled;
    public static boolean payFailed;
    public static boolean payRetry;
    public static boolean[] slotUnlocked;
    public static boolean soundEnabled = false;
    public static boolean giftShown;
    static int giftTimer;
    static int giftInterval;
    /**
     * The small map. initTextures creates it once; key 16, compK and autoToggle toggle it. While
     * it is active, onUpdate only scrolls it and onInput only drags it.
     */
    public static SmallMap autoMode;
    public static int autoTimer;
    public static short guideStep;
    public UnitSprite previewSlot;
    public SpriteWidget previewPanel;
    public Button2 previewLeftButton;
    public Button2 previewRightButton;
    public ScrollItem previewItem;
    public Blinker previewBlinker;
    public RichText previewText;
    public SpriteWidget previewFrame;
    SpriteWidget headerPanel;
    SpriteWidget footerPanel;
    SpriteWidget leftPanel;
    SpriteWidget rightPanel;
    SpriteWidget[] panels;
    public TextLabel headerLabel;
    public SymbolRenderer numberRenderer;
    public BitmapSprite headerImage;
    public Blinker footerBlinker;
    Button2[] tabButtons;
    Path clipPath;
    RectF clipBounds;
    public boolean closing = false;
    public String titleText = "天宫";
    int tickCount = 0;
    public int frameIndex = 0;
    int idleTime = 0;
    int fadeStep = 0;
    int fadeStart = 0;
    int fadeEnd = 0;
    public static int flashColor = 0;
    int flashStep = 0;
    public int elapsedHours = 0;
    public int elapsedMinutes = 0;
    public int elapsedSeconds = 0;
    public int elapsedBase = 0;
    int shakeTimer = 0;
    int shakePower = 0;
    boolean shakeActive = false;
    int popupX = 0;
    int popupY = 0;
    boolean popupVisible = false;
    boolean cancelFlag = false;
    String lastMessage = "";
    public int debugTimer = 0;
    public static BitmapSprite nullSprite;
    public static int currentMap = 0;
    public static boolean flagI;
    public static int score;
    public static int bonusCount;
    public static int unusedCount;
    public static boolean flagJ;
    public static int eventCount;
    public static int cursorX;
    public static boolean flagK;
    public static boolean flagL;
    public static boolean flagM;
    public static int countL;
    public static int countM;
    public static int indexN;
    public static boolean flagAf;
    public static int countZ;
    /**
     * Set by billing code 0. It gates the treasure button (dialogBox) every frame, and bagButton
     * and confirmButtonB when they are first built.
     */
    public static boolean payFlagA;
    public static boolean payFlagB;
    public static boolean payFlagC;
    /**
     * Count shown in BattleScreen's three slot labels. Billing code 6 raises it to 20 and
     * sendPayBrowse stores it. Without the record it stays at the default of 2.
     */
    public static int levelA;
    public static boolean[] flagArray = new boolean[4]; // the four gift packs claimed (GiftScreen)
    public static ClothMesh mapBuffer;
    public static SuitedAnimation dataCache;
    static BitmapSprite canvasLayer;
    public static boolean flagG = true;
    public static SpriteWidget gridBarW;
    public static Blinker effectLayerA;
    public static RichText hud;
    public static Button2 blankBar;
    public static int countAb;
    SpriteWidget gridBarAe;
    SpriteWidget[] gridBarArray;
    public TextLabel hudC;
    public SymbolRenderer compS;
    public BitmapSprite spriteR;
    public String title = "天宫";
    static SpriteWidget menuPanel2;
  public static SoulTrail effectLayer;
  public static SpriteWidget spareWidget;
  public static BitmapSprite[] iconSprites;
  public static GameHost host;
  public static BitmapSprite enemyFrame;
  public static BitmapSprite bossFrame;
  public static SpriteWidget hudFrame;
  public static TextSprite menuState;
  public static SpriteWidget bagButton;
  public static SpriteWidget overlayWidget;
  public static int bannerPhase;
  public static int bannerHold;
  public static int bannerTextIndex;
  public static SpriteWidget popupWidget;
  public static SpriteWidget sideWidget;
  public static boolean bannerVisible;
  public static int bannerOffset;
  public static BitmapSprite[] particleFrames;
  private static int tickCounter;
  public static boolean updateFlag = false;
  public static int stepCount = 0;
  public static int delayCount = 0;
  public static boolean pendingFlag;
  public static int gridY;
  public static int gridZ;
  public static boolean stageFlag;
  public static boolean levelLoaded;
  /**
   * Scene object index that initLevel spawns, with force, right after the slot lists are reset.
   * Nothing in this class assigns it.
   */
  private static int startActorId;
  public static boolean frameDrawn;
  /**
   * gaugePulse, lastGaugeLevel and gaugePulseFrame run the ten-frame scale pulse of gridBarJ in
   * drawScene. A pulse starts whenever the energy level (stats[51] / 10) differs from
   * lastGaugeLevel.
   */
  static boolean gaugePulse;
  static short lastGaugeLevel;
  static short gaugePulseFrame;
  public static long frameStartTime;
  public static boolean stageCleared;
  public static BitmapSprite buffIcon1;
  public static BitmapSprite buffIcon2;
  public static BitmapSprite buffIcon3;
  public static boolean flashMode;
    // Animation constants
    private static final int ANIM_MAX_IDLE_TICKS = 40;
    static BitmapSprite backImage;
    public static BitmapSprite frontImage;
    public static SymbolRenderer titleFont;
    public static int cellCount;
    public static SpriteWidget autoButton;
    public static Button2 autoToggle;
    public static Button2 backButton;
	public static TimedSprite buttonA;
	public static TimedSprite buttonB;
    public static long frameNowTime;
    public static long prevFrameTime;
    public static long nextFrameTime;
    static SpriteWidget alertPanel;
    public static int countB;
    public static boolean flagC = false;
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
    public static SaveData saveData;
    public static int stateIndex;
    public static Scene currentScreen;
    public static boolean modeFlag = false;
    public static boolean stopFlag = false;
    public static boolean toggleFlag = false;
    public static boolean extraFlag = false;
    public static int totalValue;
    public static int stageValue;
    /**
     * Set by onPause before it stops the loop, so run skips releaseResources. While set, paint
     * only clears the screen and a key press other than action 16384 is ignored.
     */
    public static boolean suspended;
    static int alertTimer;
    public static boolean loopRunning;
    public static int countS;
    public static int countT;
    /**
     * Red component of the veil drawn over screen 23. onEnter sets it to 0, onUpdate adds 1 per
     * frame up to 255, and onRender shifts it 16 bits into a fill colour whose alpha byte is 0xa5.
     */
    public static short flashAlpha;
    public static int clockSecondsB;
    public static boolean clockRunning;
    static int countX;
    static boolean flagAb;
    public static boolean flagAc;
    public static boolean flagAe;
    /**
     * pickupIndex to pickupY describe the floating pickup text started in onUpdate: a random index
     * into stringTableC, a frame counter, an x that starts at 800 and, in pickupY, the measured
     * width of that text.
     */
    public static short pickupIndex;
    public static short pickupFrame;
    public static short pickupX;
    public static short pickupY;
    public static Rect2 spriteN;
    /**
     * Minute (counted from bonusCount seconds) at which the pickup text last started, so each even
     * minute starts it only once.
     */
    public static short lastPickupMinute;
	public static Position cursorOverlay;
    /**
     * Set by a tap on the world map in onInput. The next onPointerDragged skips the screen
     * dispatch and clears it. While it is set, pointer presses and releases are not passed to the
     * screen either.
     */
    public static boolean busy;
    public static boolean squadHidden;
	public ScrollList effectD;
    public SpriteWidget gridBarAa;
    int countAc = 0;
    public int countAd = 0;
    int animTicks = 0;
    public int clockBase = 0;

	public static SpriteWidget bannerSprite;
	public static RichText bannerText;
	public static Blinker bannerSlide;
	public static Blinker bannerTextSlide;
	public static BitmapSprite numberFont;
	public static BitmapSprite changeFrames[];
	public static BitmapSprite equippedIcon;
	public static BitmapSprite goodsNumberFont;
	public static SymbolRenderer comboBarA;
	public static SymbolRenderer comboBarB;
	public static SymbolRenderer audioPlayer;
	public static Button2 actionButton;
	public static BitmapSprite spriteSetC[];
	public static BitmapSprite spriteSetD[];
	public static BitmapSprite spriteE;
	public static BitmapSprite spriteF;
	public static BitmapSprite spriteG;
	public static BitmapSprite spriteH;
	public static BitmapSprite spriteSetE[];
	public static BitmapSprite spriteSetF[];
	public static BitmapSprite padFrames[];
	static SpriteWidget fractionBar;
	static SpriteWidget gridBarI;
	static TextLabel fractionLabel;
	public static SpriteWidget gridBarJ;
	public static Rect2 damageRect;
	public static Button2 bottomBarA;
	public static SpriteWidget confirmButtonB;
	public static TimedSprite buttonE;
	public static int counterB;
	public static boolean active;
	public static boolean giftFlagA;
	public static SpriteWidget gridBarX;
	public static int stageNumber;
	public static boolean flagB = false;
	public static int spareR;
	public static boolean flagN;
	public static boolean flagS;
	static int countAa;
	public SpriteWidget bgImage;
	public Button2 closeItemButton;
	public static SpriteWidget gridBarP;
	/**
	 * The HeroActor made by spawnActor for kind 71. World-map taps in onInput move it, and
	 * initLevel clears it.
	 */
	static Actor gameInstance;
	public static android.pay.a_2 billing;
	public static boolean flagAk;
	public boolean flagAp = false;
	public static SpriteWidget topPanel;
	public static SymbolRenderer symbolRenderer;
	private static boolean loaded;
	/**
	 * The screenState for which currentScreen was built. paint rebuilds the scene whenever the two
	 * differ.
	 */
	public static int countI;
	public static GameConfig config;
	public static boolean gameStarted = false;
	public static int frameRate = 25;
	public static int keyState;
	public static int stageIndex;
	public static boolean flagAh;
	public static boolean flagAi;
	public static boolean flagAj;
	public static boolean flagAl;
	RectF fullRect;
	RectF rectB;

	/**
	 * Frames of canvas shake left in paint. Each such frame takes a new random offset.
	 */
	int countAf = 0;
	
	/**
	 * countAh and countAi are the horizontal and vertical shake amplitudes used by paint.
	 */
	int countAh = 0;
	int countAi = 0;

	/**
	 * countAj and countAk are the offsets applied to the canvas this frame. paint translates back
	 * by them before it chooses new ones.
	 */
	int countAj = 0;
	int countAk = 0;


	/**
	 * Pointer handler of the debug overlay. countAt 0 shows the button menu, and 1 shows the page
	 * viewer in dialog. event 1 is the code onPointerDragged passes, and only that code opens
	 * pages or goes back; every other code only reaches handleTouch.
	 */
	private void dispatchPointer(int x, int y, byte event) {
		// While the viewer is open, the back button gets the touch first. A touch it does not take
		// scrolls the viewer.
		if (this.countAt == 1) {
			if (!this.menuButtons[3].handleTouch(x, y, event)) {
				this.dialog.handleTouch(x, y, event);
			} else if (event == 1) {
				// countAt is still 1 on this path, so the else branch runs. countAt goes back to 0
				// and the menu returns, while the viewer list stays until another page button
				// replaces it.
				if (this.countAt == 0) {
					this.debugMode = false;
					if (this.dialog != null) {
						this.dialog.release();
						this.dialog = null;
					}
				} else {
					this.countAt = 0;
				}

				return;
			}
		}

		if (this.countAt == 0) {
			int i;
			if (this.menuButtons != null) {
				// Button 4 is tested apart from the chain below, so the same touch is then also
				// offered to buttons 0 to 3.
				if (this.menuButtons[4].handleTouch(x, y, event)) {
					if (event == 1) {
						// These loops only walk the loaded sprite arrays; nothing is changed.
						if(ResourceLoader.imageArrayB != null){
							for(i = 0; i < ResourceLoader.imageArrayB.length; ++i) {
								SpriteData[] sprites = ResourceLoader.imageArrayB;
							}
						}
						if(LayoutUtil.animationCache != null){
							for(i = 0; i < LayoutUtil.animationCache.length; ++i) {
								SpriteData[] sprites = LayoutUtil.animationCache;
							}
						}
						if(TileMap.tileSets != null){
							for(i = 0; i < TileMap.tileSets.length; ++i) {
								SpriteData[] sprites = TileMap.tileSets;
							}
						}
					}
				}

				// Each page button first counts the non-null entries to size the ScrollList. It
				// then adds one full-screen ImageOverlay per entry at x = page * 800, skipping
				// nulls. For entries [A, null, B] the two pages sit at 0 and 800.
				if (this.menuButtons[0].handleTouch(x, y, event)) {
					if (event == 1 && ResourceLoader.imageArrayB != null) {
						if (this.dialog != null) {
							this.dialog.release();
							this.dialog = null;
						}

						i = 0;

						int scrollX;
						int obj;
						for (scrollX = 0; scrollX < ResourceLoader.imageArrayB.length; ++scrollX) {
							if (ResourceLoader.imageArrayB[scrollX] != null) {
								++i;
							}
						}

						this.dialog = new ScrollList(0, 0, 800, 480, i);
						scrollX = 0;

						for (obj = 0; obj < ResourceLoader.imageArrayB.length; ++obj) {
							if (ResourceLoader.imageArrayB[obj] != null) {
								ImageOverlay page = new ImageOverlay(ResourceLoader.imageArrayB[obj].texture, scrollX * 800);
								page.clipDisabled = true;
								this.dialog.addItem(page);
								++scrollX;
							}
						}

						this.countAt = 1;
					}
				} else if (this.menuButtons[1].handleTouch(x, y, event)) {
					if (event == 1 && LayoutUtil.animationCache != null) {
						if (this.dialog != null) {
							this.dialog.release();
							this.dialog = null;
						}

						i = 0;

						int scrollX;
						int obj;
						for (scrollX = 0; scrollX < LayoutUtil.animationCache.length; ++scrollX) {
							if (LayoutUtil.animationCache[scrollX] != null) {
								++i;
							}
						}

						this.dialog = new ScrollList(0, 0, 800, 480, i);
						scrollX = 0;

						for (obj = 0; obj < LayoutUtil.animationCache.length; ++obj) {
							if (LayoutUtil.animationCache[obj] != null) {
								ImageOverlay page = new ImageOverlay(LayoutUtil.animationCache[obj].texture, scrollX * 800);
								page.clipDisabled = true;
								this.dialog.addItem(page);
								++scrollX;
							}
						}

						this.countAt = 1;
					}
				} else if (this.menuButtons[2].handleTouch(x, y, event)) {
					if (TileMap.tileSets != null && event == 1) {
						if (this.dialog != null) {
							this.dialog.release();
							this.dialog = null;
						}

						i = 0;

						int scrollX;
						int obj;
						for (scrollX = 0; scrollX < TileMap.tileSets.length; ++scrollX) {
							if (TileMap.tileSets[scrollX] != null) {
								++i;
							}
						}

						this.dialog = new ScrollList(0, 0, 800, 480, i);
						scrollX = 0;

						for (obj = 0; obj < TileMap.tileSets.length; ++obj) {
							if (TileMap.tileSets[obj] != null) {
								ImageOverlay page = new ImageOverlay(TileMap.tileSets[obj].texture, scrollX * 800);
								page.clipDisabled = true;
								this.dialog.addItem(page);
								++scrollX;
							}
						}

						this.countAt = 1;
					}
				} else if (this.menuButtons[3].handleTouch(x, y, event) && event == 1) {
					if (this.countAt == 0) {
						this.debugMode = false;
						if (this.dialog != null) {
							this.dialog.release();
							this.dialog = null;
						}
					} else {
						this.countAt = 0;
					}

				}
			}
		}
	}

	/**
	 * Shows the target HUD for 50 frames; countR is counted down in drawScene. An actor whose
	 * attackMode is neither 0 nor -1 uses buttonD with arrowDown, and any other uses buttonC with
	 * arrowUp. The bar shows stats[1] against stats[2], and the other pair is hidden. gridBarN
	 * takes the variant from column 1 of the actor's equipAttributes row.
	 */
	public static void showLevelInfo(Actor item) {
		if (item != null && item.stats != null) {
			countR = 50;
			levelName = GameData.equipNames[item.dataIndex][0];
			if (item.attackMode != 0 && item.attackMode != -1) {
				buttonD.setProgress(item.stats[1], item.stats[2]);
				buttonD.setEnabled(true);
				arrowDown.setEnabled(true);
				buttonC.setEnabled(false);
				arrowUp.setEnabled(false);
			} else {
				buttonC.setProgress(item.stats[1], item.stats[2]);
				buttonC.setEnabled(true);
				arrowUp.setEnabled(true);
				buttonD.setEnabled(false);
				arrowDown.setEnabled(false);
			}

			gridBarN.setEnabled(true);
			gridBarN.setVariant(GameData.equipAttributes[item.dataIndex][1]);
		}

	}

	/**
	 * Does nothing until bottomPanel exists. Otherwise it plays the achievement sound, sets the
	 * text and restarts both slides, so leftSprite and bottomPanelSlide must exist whenever
	 * bottomPanel does.
	 */
	public static void setTitleText(String titleKey) {
		if (bottomPanel != null) {
			resourceLoader.playSound((int)SoundManager.ACHIEVEMENT_FINISH);
			bottomPanel.setText(titleKey);
			leftSprite.reset();
			bottomPanelSlide.reset();
		}
	}

	/**
	 * Reduced form of drawScene used behind screen 23. It raises flagR, uses indexP in place of
	 * flashColor and flagAo in place of flashMode, and draws actors only while blink is off.
	 * Actors also need currentStage to equal column 1 of the selected level's itemStatTable row.
	 */
	public final static void drawFrame(CanvasPainter g) {
		flagR = true;
		clearFrame(g, 0);
		// While shakeFrames is positive, each frame is only cleared to black. resetShake sets 10,
		// which gives ten black frames.
		if (shakeFrames > 0) {
			--shakeFrames;
			clearFrame(g, 0);
		} else if (!ScreenEffects.isBlinkOn()) {
			// indexP of -1 means no flash colour. Any other value fills the screen once and is
			// then reset, so a colour flash lasts exactly one frame.
			if (indexP == -1) {
				if (flagAo) {
					drawFlash(g);
				} else {
					if(Debug.verbose){
						frameStartTime2 = System.currentTimeMillis();
					}

					clock.render(g, Camera.cameraX, Camera.cameraY);

					if(Debug.verbose){
						Log.d("地图绘制耗时", " " + (System.currentTimeMillis() - frameStartTime2));
					}
				}

				if (ScreenEffects.isFading()) {
					ScreenEffects.renderFade(g, 0, 0, 800, 480);
				}
			} else {
				g.setColor(indexP);
				g.fillRect(0, 0, 800, 480);
				indexP = -1;
			}

			if (currentStage == GameData.itemStatTable[MainMenuScreen.levelIndex][1]) {
				drawSortedActors(g);
			}
		}
	}

	/**
	 * Tears down level state before another level or screen loads. It needs instance, because the
	 * action buttons are released through it. With freePieceSets, the player's items and the
	 * SuitedAnimation pool are cleared too. The mission counters go back to -1, so the next
	 * level's first tickPickups starts its script from scratch.
	 */
	public static void releaseGameState(boolean freePieceSets) {
		LayoutUtil.reset();
		BattleScene game = BattleScene.instance;
		if (game.actionButton1 != null) {
			game.actionButton1.release();
			game.actionButton1 = null;
		}

		if (game.actionButton2 != null) {
			game.actionButton2.release();
			game.actionButton2 = null;
		}

		if (game.actionButton3 != null) {
			game.actionButton3.release();
			game.actionButton3 = null;
		}

		dialogLayer = null;
		flagP = false;
		onWorldMap = false;
		int i;
		if (freePieceSets) {
			Player.clearAllItems();
		}

		WindowSlots.resetAllSlots();
		AnimationData.setAnimations(ResourceLoader.imageArrayB);
		ResourceLoader.sceneDataShorts = null;
		ResourceLoader.sceneKeyOffsets = null;
		actorSlotMap = null;
		cachedLongs = null;
		if (clock != null) {
			clock.tileMap.reset();
		}

		// imageArrayA is released up to itemCount, and imageArrayB over its full length. Each
		// released entry is nulled so that later null checks skip it.
		for(i = 0; i < ResourceLoader.itemCount; ++i) {
			if (ResourceLoader.imageArrayA[i] != null) {
				ResourceLoader.imageArrayA[i].releaseData();
				ResourceLoader.imageArrayA[i] = null;
			}
		}

		for(i = 0; i < ResourceLoader.imageArrayB.length; ++i) {
			if (ResourceLoader.imageArrayB[i] != null) {
				ResourceLoader.imageArrayB[i].dispose();
				ResourceLoader.imageArrayB[i] = null;
			}
		}

		TileMap.tileFlags = null;
		ResourceLoader.sceneTriggerIds = null;
		ResourceLoader.sceneTriggerCounts = null;
		ResourceLoader.triggerCodes = null;
		ResourceLoader.triggerData = null;
		currentMission = -1;
		counterA = -1;
		counterC = -1;
		MissionEvent.loadIndex = 0;
		Settings.itemCache = null;
		Settings.tileCache = null;
		Settings.slotCache = null;
		if (player != null) {
			player.sprite.setSuitData((short[])null);
			player.unusedEffect = null;
		}

		flagA = false;
		countA = 0;
		keyB = null;
		audioHandle = null;
		hasPendingLoad = false;
		ScreenEffects.clearFlags();
		if (freePieceSets) {
			for(i = 0; i < SuitedAnimation.pool.length; ++i) {
				SuitedAnimation.pool[i] = null;
			}

			keyA = null;
			keyB = null;
			focusedPanel = null;
			flagA = false;
			countA = 0;
		}

	}

	/**
	 * Returns column 1 of the itemStatTable row for selectedTower (rows 16 to 18, copied by
	 * initHud). A selectedTower other than 0, 1 or 2 gives 0.
	 */
	public static int getScrollX() {
		int value = 0;
		switch(selectedTower) {
		case 0:
			value = coinCount;
			break;
		case 1:
			value = costD;
			break;
		case 2:
			value = costF;
		}

		return value;
	}

	/**
	 * Replaces any current story title with image index + 1 and restarts its 76-frame fade. While
	 * dialogLayer is set, paint skips the current screen's onUpdate and onInput ignores touches on
	 * screen 4.
	 */
	public static void loadStoryTitle(int index) {
		if (dialogLayer != null) {
			dialogLayer.release();
			dialogLayer = null;
		}

		countP = 76;
		dialogLayer = GameUtils.loadImage("story_title/" + (index + 1));
	}

	/**
	 * Shows id in the overlay text and restarts the panel and text slides. initHud must have
	 * created overlay and both Blinkers first.
	 */
	public static void showBanner(String id) {
		overlay.setText(id);
		buttonLeft.reset();
		buttonRight.reset();
		resourceLoader.playSound((int)SoundManager.QUEST_FINISH);
	}

	/**
	 * Draws the quick-slot page chosen by activeTab and the other battle controls. A control whose
	 * bounds overlap the player's box 1, moved into screen space by subtracting the camera, is
	 * drawn with the colour 1593835520 (0x5F000000) instead of the caller's. The caller's colour
	 * is restored after each one. When player is null, clipRect keeps its last bounds.
	 */
	public static void drawSprites(CanvasPainter g) {
		int color = g.getColor();
		if (player != null) {
			if (clipRect == null) {
				clipRect = new Rect2(0, 0, 0, 0);
			}

			player.copyBox(1, Actor.hitBox);
			Actor.hitBox[0] -= Camera.cameraX;
			Actor.hitBox[2] -= Camera.cameraX;
			Actor.hitBox[1] -= Camera.cameraY;
			Actor.hitBox[3] -= Camera.cameraY;
			clipRect.setBounds(Actor.hitBox[0], Actor.hitBox[1], Actor.hitBox[2] - Actor.hitBox[0], Actor.hitBox[3] - Actor.hitBox[1]);
		}

		if (activeTab == 0) {
			if (slot1.bounds.overlaps(clipRect)) {
				g.setColor(1593835520);
			}

			slot1.draw(g);
			g.setColor(color);
			if (slot2.bounds.overlaps(clipRect)) {
				g.setColor(1593835520);
			}

			slot2.draw(g);
			g.setColor(color);
			if (slot3.bounds.overlaps(clipRect)) {
				g.setColor(1593835520);
			}

			slot3.draw(g);
			g.setColor(color);
			if (slot4.bounds.overlaps(clipRect)) {
				g.setColor(1593835520);
			}

			slot4.draw(g);
			g.setColor(color);
		} else {
			if (altSlot1.bounds.overlaps(clipRect)) {
				g.setColor(1593835520);
			}

			altSlot1.draw(g);
			g.setColor(color);
			if (altSlot2.bounds.overlaps(clipRect)) {
				g.setColor(1593835520);
			}

			altSlot2.draw(g);
			g.setColor(color);
			if (altSlot3.bounds.overlaps(clipRect)) {
				g.setColor(1593835520);
			}

			altSlot3.draw(g);
			g.setColor(color);
			if (altSlot4.bounds.overlaps(clipRect)) {
				g.setColor(1593835520);
			}

			altSlot4.draw(g);
			g.setColor(color);
		}

		if (compD.bounds.overlaps(clipRect)) {
			g.setColor(1593835520);
		}

		compD.draw(g);
		g.setColor(color);
		if (compE.bounds.overlaps(clipRect)) {
			g.setColor(1593835520);
		}

		compE.draw(g);
		g.setColor(color);
		if (compF.bounds.overlaps(clipRect)) {
			g.setColor(1593835520);
		}

		compF.draw(g);
		g.setColor(color);
		if (compG.bounds.overlaps(clipRect)) {
			g.setColor(1593835520);
		}

		compG.draw(g);
		g.setColor(color);
		compC.draw(g);
		bottomSlot.draw(g);
		bottomRightSlot.draw(g);
		compA.draw(g);
		cancelButton.draw(g);
		dpadMain.draw(g);
		dpadSide.draw(g);
		if (closeButton.bounds.overlaps(clipRect)) {
			g.setColor(1593835520);
		}

		closeButton.draw(g);
		g.setColor(color);
	}

	/**
	 * Keeps compR enabled only while inventory2 holds items. With clearFirst the row is rebuilt,
	 * and cell i sits at startX + i * (pad + cellW), where pad is the gap between layout rects 8
	 * and 9. With startX 100, cellW 60 and rect 9 at x 170, pad is 10 and the cells start at 100,
	 * 170 and 240. The first item becomes menuItem.
	 */
	private void layoutSlots(boolean clearFirst) {
		if (Player.inventory2.size() <= 0) {
			compR.setEnabled(false);
		} else {
			compR.setEnabled(true);
		}

		if (clearFirst) {
			this.itemList.clearItems();
			this.itemList.vertical = false;
			short[] region = LayoutUtil.getRect(37, 8);
			short startX = region[0],
					rowY = region[1],
					cellW = region[2],
					cellH = region[3];

			region = LayoutUtil.getRect(37, 9);
			int pad = region[0] - startX - cellW;

			player.getReadySkills();
			this.menuItem = null;

			for(int i = 0; i < Player.inventory2.size(); ++i) {
				SpriteWidget gas = new SpriteWidget(2, 55);
				gas.bounds.setBounds(startX + i * (pad + cellW), rowY, cellW, cellH);
				this.itemList.addItem(gas);
				// A background widget and a UnitSprite share each cell. An item whose count is 0
				// or less shows no name.
				UnitSprite b = new UnitSprite(2, 55, (Equipment)Player.inventory2.get(i));
				b.bounds.setBounds(startX + i * (pad + cellW), rowY, cellW, cellH);
				if (b.getUnit().getCount() <= 0) {
					b.setShowName(false);
				}

				if (i == 0) {
					this.menuItem = b;
				}

				this.itemList.addItem(b);
			}
		}

	}

	public static int getScrollY() {
		int value = 0;
		switch(selectedTower) {
		case 0:
			value = costA;
			break;
		case 1:
			value = costC;
			break;
		case 2:
			value = costE;
		}

		return value;
	}

	/**
	 * Column 2 of a rectTable row is its state, and -1 marks the row free. applyState mode 0
	 * resets all four rows the same way.
	 */
	public static void resetTileState(int index) {
		rectTable[index][2] = -1;
	}

	/**
	 * Stores the message and starts its counter in the five-entry ring. Only the newest five
	 * messages are kept, and the log is shown for 50 frames.
	 */
	public static void addLogMessage(String message) {
		intArrayA[indexB] = 5;
		indexB = (indexB + 1) % 5;
		listA.addElement(message);
		if (listA.size() > 5) {
			listA.removeElementAt(0);
		}

		indexA = 50;
	}

	/**
	 * Finishes loading a level according to pageMode. Every branch calls initLevel first, so the
	 * slot lists, scene masks and player position are fresh before any state is restored.
	 * Afterwards all branches trigger a transition, zero each shortTable entry whose flag is 2,
	 * and reset input.
	 */
	public static void applyState() {
		switch (pageMode) {
			case 0:
				initLevel();
				setScreen(4);
				player.applyEffects();

				Player.dropLoot();
				player.setCloak(false);
				Equipment2.updateSetBonus(player, -1);
				clearPickups();
				player.refreshEquippedStats();
				GameSaver.intGrid = null;

				// The rectTable states, mapData and the grid selection are cleared for a fresh
				// start.
				int idx = 0;
				for (idx = 0; idx < rectTable.length; ++idx) {
					rectTable[idx][2] = -1;
				}

				for (idx = 0; idx < mapData.length; ++idx) {
					mapData[idx][0] = 0;
					mapData[idx][1] = 0;
					mapData[idx][2] = 0;
				}

				gridX = 0;
				selectedIndex = -1;
				difficulty = -1;

				if (player != null && player.suitInfo != null) {
					for (idx = 0; idx < player.suitInfo.length; ++idx) {
						player.suitInfo[idx] = 0;
					}
				}

				if (itemSlots != null) {
					UnitSprite sl;
					for (idx = 0; idx < itemSlots.length; ++idx) {
						sl = itemSlots[idx];
						if (sl != null) {
							sl.setUnit((Equipment) null);
						}
					}
				}

				resetSlots();

				Hashtable items = ItemCache.itemsById;

				// idx 0 to 9 map to the item ids 0, 1, 5, 6, 2, 3, 7, 9, 8 and 16, and each id
				// becomes a uid as id << 8 | 33554432. For idx 2 that is 5 << 8 = 1280, so the uid
				// is 33555712. Each item found in ItemCache is used, and idx 0, 1, 2, 3, 6, 7 and
				// 8 also place it in a quick slot.
				int itemId = 0;
				for (idx = 0; idx < 10; ++idx) {
					switch (idx) {
						case 0:
							itemId = 0;
							break;
						case 1:
							itemId = 1;
							break;
						case 2:
							itemId = 5;
							break;
						case 3:
							itemId = 6;
							break;
						case 4:
							itemId = 2;
							break;
						case 5:
							itemId = 3;
							break;
						case 6:
							itemId = 7;
							break;
						case 7:
							itemId = 9;
							break;
						case 8:
							itemId = 8;
							break;
						case 9:
							itemId = 16;
							break;
						default:
							itemId = 0;
							break;
					}
					itemId = itemId << 8 | 33554432;

					if (items.containsKey(String.valueOf(itemId))) {
						Equipment equipment = (Equipment) items.get(String.valueOf(itemId));
						ItemCache.useItem(player, equipment);

						switch (idx) {
							case 0:
								slot4.setUnit(equipment);
								break;
							case 1:
								slot3.setUnit(equipment);
								break;
							case 2:
								slot2.setUnit(equipment);
								break;
							case 3:
								altSlot1.setUnit(equipment);
								break;
							case 6:
								slot1.setUnit(equipment);
								break;
							case 7:
								altSlot2.setUnit(equipment);
								break;
							case 8:
								altSlot3.setUnit(equipment);
								break;
							default:
								break;
						}
					}
				}
				player.stats[36] = 2;
				if (activeTab != 0) {
					animateSlots();
				}

				// A player at level 30 or lower (stats[19]) is taken through setLevel for every
				// level from 2 to 70 in turn, and Settings.mapLoaded is set.
				if (player.stats[19] <= 30) {
					for (idx = 2; idx <= 70; ++idx) {
						player.setLevel(idx);
					}

					Settings.mapLoaded = true;
				}

				player.stats[34] = 0;
				// Writes the quick slots just filled to the record of the selected save slot, so a
				// later load in mode 1 finds them.
				buildInfoPanel(SaveSlotScreen.selectedSlot);
				break;
			case 1:
				initLevel();
				player.copyStateFrom(GameSaver.gameState);
				player.syncCamera();
				Camera.update(false);
				Player.dropLoot();
				player.useQuickSlots();
				if (player.stats[35] == 1) {
					player.setCloak(true);
				} else {
					player.setCloak(false);
				}

				Settings.shortBuffer = null;
				Settings.shortBuffer = GameSaver.shortBuffer;
				Settings.shortTable = GameSaver.shortTable;
				restoreCachedActors(currentStage);
				clearPickups();
				findFirstMission();
				player.refreshEquippedStats();
				if (rectTable != null) {
					rectTable = null;
				}

				// The saved grid replaces rectTable as a whole, so rectTable becomes whatever
				// GameSaver read.
				rectTable = GameSaver.intGrid;
				// Save slot 0 uses quickSlotKey1 and slot 1 uses quickSlotKey2. Any other slot
				// leaves the key empty.
				int switchValue = SaveSlotScreen.selectedSlot;
				String quickSlotKey = "";

				switch (switchValue) {
					case 0:
						quickSlotKey = quickSlotKey1;
						break;
					case 1:
						quickSlotKey = quickSlotKey2;
				}

				// Reads in the order buildInfoPanel writes: activeTab, eight ids for the main and
				// alternate rows, then bottomSlot and bottomRightSlot. An id found in ItemCache is
				// set only when its stack index is above 0; otherwise the slot is left as it is.
				// Other ids are looked up among the active effects, and -1 or an unknown id
				// empties the slot.
				RecordStream rs = RecordStream.getInstance();
				if (RecordStream.recordExists(quickSlotKey)) {
					rs.beginRead(quickSlotKey);
					activeTab = rs.readInt();

					UnitSprite sl;

					for (idx = 0; idx < 8; ++idx) {
						switch (idx) {
							case 0:
								sl = slot1;
								break;
							case 1:
								sl = slot2;
								break;
							case 2:
								sl = slot3;
								break;
							case 3:
								sl = slot4;
								break;
							case 4:
								sl = altSlot1;
								break;
							case 5:
								sl = altSlot2;
								break;
							case 6:
								sl = altSlot3;
								break;
							case 7:
								sl = altSlot4;
								break;
							default:
								sl = null;
						}

						itemId = rs.readInt();
						if (itemId != -1) {
							if (ItemCache.itemsById.containsKey(String.valueOf(itemId))) {
								Equipment item = (Equipment) ItemCache.itemsById.get(String.valueOf(itemId));
								if (item.getStackIndex() > 0) {
									sl.setUnit(item);
								}
							} else if (EffectManager.activeEffects.containsKey(String.valueOf(itemId))) {
								sl.setUnit((Equipment) EffectManager.activeEffects.get(String.valueOf(itemId)));
							} else {
								sl.setUnit((Equipment) null);
							}
						} else {
							sl.setUnit((Equipment) null);
						}
					}

					itemId = rs.readInt();
					if (itemId != -1 && EffectManager.activeEffects.containsKey(String.valueOf(itemId))) {
						Equipment effect = (Equipment) EffectManager.activeEffects.get(String.valueOf(itemId));
						bottomSlot.setUnit(effect);
					} else {
						bottomSlot.setUnit((Equipment) null);
					}

					itemId = rs.readInt();
					if (itemId != -1 && EffectManager.activeEffects.containsKey(String.valueOf(itemId))) {
						Equipment effect = (Equipment) EffectManager.activeEffects.get(String.valueOf(itemId));
						bottomRightSlot.setUnit(effect);
					} else {
						bottomRightSlot.setUnit((Equipment) null);
					}

					rs.closeReader();
				}

				// The load branch requests screen 101 and then blocks the calling thread for 1.5
				// seconds.
				setScreen(101);

				try {
					Thread.sleep(1500L);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				break;
			// Mode 2 reloads the stage, restores the saved position and facing, then brings back
			// this stage's cached actors from cachedActors.
			case 2:
				initLevel();
				player.setPosition(indexH, indexI);
				player.setFacing(indexJ);
				player.setDirAndMove(0, indexJ, Actor.animFrames);
				restoreCachedActors(currentStage);
				player.syncCamera();
				Camera.update(false);
				setScreen(4);
				clearPickups();
				if (player.stats[35] == 1) {
					player.setCloak(true);
				} else {
					player.setCloak(false);
				}
		}

		TransitionEffect.trigger((short)1, (byte)0);

		// shortTable entries whose Settings.flags value is 2 are cleared on every load.
		for(int idx = 0; idx < Settings.shortTable.length; ++idx) {
			if (Settings.flags[idx] == 2) {
				Settings.shortTable[idx] = 0;
			}
		}

		InputState.reset();
	}

    /**
     * Sets the footer text when altPanel exists, and always restarts the effectLayerA and
     * altFooter slides, so initFooters must run before any call.
     */
    public static void showMessage(String text) {
        if (altPanel != null) {
            altPanel.setText(text);
        }
        effectLayerA.reset();
        altFooter.reset();
    }

    /**
     * Loads the combo label image once. drawComboText both measures with it and draws it.
     */
    public static void loadHudImage() {
        if (digitFont == null) {
            digitFont = GameUtils.loadImage("num/ljsz");
        }
    }

    /**
     * Replaces the whole raw button word with buttons, while clearInputState clears only the
     * released bits. A new press therefore drops any other bit that was still held.
     */
    public static void handleSelection(int buttons) {
        InputState.rawButtons = buttons;

        if (Debug.debugFlagH) {
            System.out.print("press -----> ");
        }
    }

    public static void displayText(String text) {
        showMessage(text);
    }

    /**
     * Called from paint after the current scene has rendered, so toasts are drawn above it. Toast
     * i leaves along y = 480 - contentHeight * (i + 1). With contentHeight 30, toast 1 leaves at y
     * = 420, the row that showToast placed it on.
     */
    private static void updateSlots(CanvasPainter painter) {
        for (int i = 0; healthBars != null && i < healthBars.length; i++) {
            // A label whose slide has ended off the left edge (left below zero) is disabled. A
            // label that has slid in counts 15 frames after it finishes, then slides off the left
            // edge, stacked upward from y = 480 according to its index.
            if (healthBars[i] != null && healthBars[i].isEnabled()) {
                healthBars[i].draw(painter);
                if (healthBars[i].isFinished() && healthBars[i].bounds.getLeft() < 0) {
                    healthValues[i] = 0;
                    healthBars[i].setEnabled(false);
                }
                if (healthBars[i].isFinished() && healthBars[i].bounds.getLeft() > 0) {
                    healthValues[i]++;
                    if (healthValues[i] == 15) {
                        healthValues[i] = 0;
                        healthBars[i].moveTo(healthBars[i].bounds, 3);
                        healthBars[i].bounds.setBounds(-healthBars[i].contentWidth, 480 - healthBars[i].contentHeight * (i + 1), healthBars[i].contentWidth, healthBars[i].contentHeight);
                    }
                }

            }
        }
    }

    /**
     * Restarts the 35-frame combo window, counts the hit and grants experience of kind 6. A new
     * best combo is recorded and, when animTimer exists, reported to AchievementManager.
     */
    public static void advanceCombo() {
        comboTimer = 35;

        comboCount++;
        Player.addExperienceFor((byte) 6);

        if (comboCount > bestCombo) {
            if (BattleScene.animTimer != null) {
                AchievementManager.setProgress(AchievementManager.TYPE_13, comboCount);
            }
            bestCombo = comboCount;
        }
    }

    /**
     * Walks the active actor list from pendingCount and lets each actor draw its popup. drawScene
     * calls it after the HUD, so popups sit above the HUD.
     */
    private static void renderActors(CanvasPainter painter) {
        for (int index = pendingCount; index >= 0; index = nextActor[index]) {
            Actor actor = actors[index];
            int posX = actor.posX;
            int cameraX = Camera.cameraX;
            int posY = actor.posY;
            int cameraY = Camera.cameraY;

            actor.drawPopup(painter);
        }
    }

    /**
     * Builds the wave header only while panelsEnabled is 1, which spawnActor sets when it creates
     * a SpawnWave. Each ScrollList spans from its bar's left edge to the right edge of its label.
     * ticker starts disabled, just above the top edge.
     */
    public static void buildPanels() {
        if (panelsEnabled == 1) {
            fractionBar = new SpriteWidget(37, 1);
            gridBarI = new SpriteWidget(37, 2);
            fractionLabel = new TextLabel(37, 4, comboBarA, Integer.toString(0), 1);
            labelRight = new TextLabel(37, 3, comboBarA, Integer.toString(0), 1);
            headerLeft = new ScrollList(fractionBar.bounds.getLeft(), fractionBar.bounds.getTop(), fractionLabel.bounds.getLeft() + fractionLabel.bounds.getWidth() - fractionBar.bounds.getLeft(), fractionBar.bounds.getHeight(), 1);
            headerMid = new ScrollList(gridBarI.bounds.getLeft(), gridBarI.bounds.getTop(), labelRight.bounds.getLeft() + labelRight.bounds.getWidth() - gridBarI.bounds.getLeft(), gridBarI.bounds.getHeight(), 1);
            headerLeft.addItem(fractionBar);
            headerLeft.addItem(fractionLabel);
            headerMid.addItem(gridBarI);
            headerMid.addItem(labelRight);
            ticker = new SpriteWidget(37, 5);
            ticker.setEnabled(false);
            ticker.setBounds(ticker.bounds.getLeft(), -ticker.bounds.getHeight(), ticker.bounds.getWidth(), ticker.bounds.getHeight(), 10);
            checkInCount = 50;
        }
    }

    /**
     * Clears only the given bits from the raw button word, so other held buttons stay pressed.
     */
    public static void clearInputState(int i) {
        InputState.rawButtons &= ~i;
        if (Debug.debugFlagH) {
            System.out.print("release <----- ");
        }
    }

    /**
     * Draws the combo HUD while comboTimer runs and ticks the timer once per call. attackBonus is
     * 5 for each full 10 hits, capped at 100. critBonus is 5 for each full 15 hits, shown as
     * tenths of a percent. 30 hits give attack +15 and crit 1.0%, while 5 hits give neither. The
     * bar is digitFont width * comboTimer / 35 wide, and digitFont must already be loaded by
     * loadHudImage.
     */
    private static void drawComboText(CanvasPainter painter) {
        painter.setClipRect(0, 0, 800, 480);

        if (comboTimer > 0) {
            short[] rect = LayoutUtil.getRect(38, 26);

            int x = rect[0] + rect[2] - digitFont.getWidth();
            int y = rect[1];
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
                // critBonus is in tenths of a percent: 5 prints 0.5% and 15 prints 1.5%.
                String critNum = "暴击" + ":" + "+" + ((critBonus / 10) <= 0 ? ("0." + critBonus + "%") : ((critBonus / 10) + "." + (critBonus % 10) + "%"));
                GameUtils.drawOutlinedText(painter, critNum, rect[0] + rect[2], y + 20 + (digitFont.getHeight() >> 1), 24, 0x00ff0000, 0);
            }

            painter.drawBitmap(digitFont, x, y - 5, 6);

            painter.setColor(0x00ffff00);
            painter.fillRoundRect(x, y - 5 + (digitFont.getHeight() >> 1), digitFont.getWidth() * comboTimer / 35, 5, 3, 3);

            String s = comboCount + "";

            // digits are drawn right to left, scaled up while the combo is fresh
            for (int i = s.length() - 1; i >= 0; i--) {
                if (35 - comboTimer <= (digitScale.length - 1)) {
                    painter.scale(digitScale[35 - comboTimer], digitScale[35 - comboTimer], x, y);
                }
                char ch = s.charAt(i);
                GameUtils.drawDigit(painter, GameUtils.comboDigits, ch, x, y, 10);

                // The step to the left uses the same scale as the digit just drawn, so the larger
                // early digits stay evenly spaced.
                if (35 - comboTimer <= (digitScale.length - 1)) {
                    painter.resetMatrix();
                    x -= (int) ((float) GameUtils.comboDigitWidth * digitScale[35 - comboTimer]);
                } else {
                    x -= GameUtils.comboDigitWidth;
                }

            }

        }

        // At 0, the combo and both bonuses are cleared on every call until advanceCombo restarts
        // the timer.
        if (comboTimer > 0) {
            comboTimer--;
        } else if (comboTimer == 0) {
            comboCount = 0;
            attackBonus = 0;
            critBonus = 0;
        }
    }

    /**
     * Enables ticker, which buildPanels created disabled.
     */
    public static void hideBanner() {
        ticker.setEnabled(true);
    }

    /**
     * sectionFlag is read from sectionFlags at the section id stored in the first short of the
     * object's scene data.
     */
    public static void selectItem(int index) {
        sectionFlag = ResourceLoader.sectionFlags[index < 0 ? (short) -1 : ResourceLoader.sceneDataShorts[ResourceLoader.sceneKeyOffsets[index] + 0]];
        selectedItem = index;
    }

    /**
     * Orders visible actors by posY into a chain through drawOrderNext, then draws them in that
     * order, lowest posY first. Only actors with flag mask -2147483640 set and a key of 0 or more
     * take part. An actor whose stats[19] is 1000 gets the key 0x00ffffff, so it is inserted after
     * every listed actor.
     */
    private static void drawSortedActors(CanvasPainter painter) {
        int h = pendingCount;
        int firstNode = -1;

        // build a list of visible actors ordered by their y position
        while (h >= 0) {
            int thisY = actors[h].posY;
            if (actors[h].stats[19] == 1000) {
                thisY = 0x00ffffff;
            }

            if (thisY >= 0 && actors[h].hasFlag(-2147483640)) {
                int prevNode = -1;
                int code = firstNode;

                // A new actor goes before the first listed actor whose posY is not smaller. Of two
                // actors with equal posY, the one reached later in the active list is therefore
                // drawn first.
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

        while (listNext >= 0) {
            // The animation set is reset to imageArrayB before every actor, so a set left behind
            // by one actor's draw does not carry over to the next.
            AnimationData.setAnimations(ResourceLoader.imageArrayB);
            actors[listNext].draw(painter);
            listNext = drawOrderNext[listNext];

        }
    }

    /**
     * Returns the slot to the free list if the actor's releaseSlot agrees, and returns that actor;
     * otherwise it returns null. Unlinking repairs both neighbours, or moves pendingCount when the
     * actor was the head. The slot then becomes the new head of the free list.
     */
    public static Actor removeActor(int index) {
        int netId = actors[index].netId;
        Actor actor;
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

    /**
     * Draws a three-stop gradient over the screen, plus the particle emitter, while flashActive is
     * set and fileHelper exists. flashTimer drops by one on each call and the flash ends once it
     * falls below 0, so a timer of 5 lasts six calls.
     */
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

    /**
     * Spawns the scene object on demand and resets its state before returning it. The spawn uses
     * force, so an object whose scene data would block a normal spawn still comes up.
     */
    public static Actor getActor(int index) {
        if (actorSlotMap[index] < 0) {
            spawnActor(index, true).resetState();
        }
        return actors[actorSlotMap[index]];
    }

    /**
     * Stores the index of the first quest with status 0 and state 1. When no quest matches,
     * firstMissionIndex keeps its previous value.
     */
    public static void findFirstMission() {
        if (QuestReward.table == null) {
            Debug.trace("Mission.missions未初始化!");
            return;
        }

        for (int i = 0; i < QuestReward.table.length; i++) {
            if (QuestReward.table[i] != null && QuestReward.table[i].status == 0 && QuestReward.table[i].state == 1) {
                firstMissionIndex = i;

                break;
            }
        }
    }

    /**
     * Returns the first scene whose trigger list contains group, or -1 when none does.
     */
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

    /**
     * Per-frame update of screen 19: actor activation, then the mission script, then the viewport.
     * Key 4096 jumps currentStep to the last step of the running mission, which needs
     * currentMission to be 0 or more whenever currentStep is.
     */
    public static void updateFrame() {
        clearPickups();
        tickPickups();
        // Camera
        clock.updateViewport(Camera.cameraX, Camera.cameraY, viewportDirty);
        viewportDirty = false;

        if (InputState.isPressed(4096)) {
            if (currentStep >= 0) {
                if (currentStep != ResourceLoader.sceneTriggerIds[currentMission] - 1) {
                    currentStep = ResourceLoader.sceneTriggerIds[currentMission] - 1;
                }
            }
        }
    }

    /**
     * previousStage keeps the stage being left. Screen 3 builds a LoadingScene on the next paint.
     */
    public static void setStage(int stage) {
        previousStage = currentStage;
        currentStage = stage;
        setScreen(3);
    }

    /**
     * Saves achievements (when animTimer exists) and the config, then destroys the midlet.
     */
    public static void releaseResources() {
        if (animTimer != null) {
            AchievementManager.save();
        }
        saveConfig();
        GameMidlet.instance2.destroy();
    }

    /**
     * Snapshots every actor with flag mask -2147483628 set. It first takes the stats named by row
     * 0 of the move table through readStat, then those of row 1 straight from stats. The array is
     * stored under stage eventId, so restoreCachedActors can bring the actor back when that stage
     * loads again.
     */
    public static final void cacheActorFrames(int eventId) {
        for (int index = pendingCount; index >= 0; index = nextActor[index]) {
            Actor actor = actors[index];
            if (actor != null && actor.hasFlag(-2147483628)) {
                byte[][] moves = actor.getMoveTable();

                if (moves != null) {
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

                    // With net id 5 and stage 3 the key is 3 << 32 | 5 = 12884901893, stored as
                    // that decimal string. Bits 48 and up stay 0, the record type that
                    // restoreCachedActors handles.
                    int netId = actor.netId;
                    // key: event id in bits 32-47, net id in the low bits
                    cachedActors.put(String.valueOf((long) (netId & (long) ~0) | (long) (eventId & 0xffff) << 32 | (long) ((long) 0 & 0xffff) << 48), values);
                }

            }
        }
    }

    /**
     * Variant of updateFrame that runs the script only while a mission is active and has no skip
     * key. onUpdate calls it each frame on screen 4.
     */
    public static void updateFrameLite() {
        clearPickups();
        if (currentMission >= 0) {
            tickPickups();
        }
        // Camera
        clock.updateViewport(Camera.cameraX, Camera.cameraY, viewportDirty);
        viewportDirty = false;
    }

    /**
     * stats[14] is mirrored in countS and countT at offsets 38 and 99. Adding the same amount to
     * all three keeps the mirror check in onUpdate (screen 4) passing. For example, after
     * setScore(1000), addScore(500) gives 1500, 1538 and 1599.
     */
    public static void addScore(int score) {
        player.stats[14] += score;
        countS += score;
        countT += score;
    }

    /**
     * Ends the running script. It clears the mission and step, releases the target actor's slot
     * state, and switches ScreenEffects to mode 3. If the player was on a path, stat 0 is
     * recalculated and its state flags are reset. targetActorId must be a valid index into
     * actorSlotMap here.
     */
    public static void resetState() {
        currentMission = -1;
        currentStep = -1;
        previousStep = currentStep;
        short slot = actorSlotMap[targetActorId];
        if (slot >= 0) {
            actors[slot].releaseSlotState();
        }

        targetActorId = -1;
        playerSprite = null;

        ScreenEffects.setMode(3);

        if (player.pathId >= 0) {
            player.calcStat(0, -1);
            player.stateFlags &= 0x300000ff;
            player.addFlags(1077936128);
        }
    }

    /**
     * Sets the money stat and rewrites both mirrors, the only way besides addScore that keeps
     * onUpdate's mirror check true.
     */
    public static void setScore(int score) {
        player.stats[14] = score;
        countS = score + 38;
        countT = score + 99;
    }

    /**
     * Loads the border and arrow images once each. The extra arrow entries are regions of the same
     * image, created with the transform codes 2, 5 and 6.
     */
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

            arrowImages[1] = BitmapSprite.createRegion(arrowImages[0], 0, 0, width, height, 2);
        }

        if (arrowDownImages == null) {
            arrowDownImages = new BitmapSprite[4];
        }

        if (arrowDownImages[0] == null) {
            arrowDownImages[0] = GameUtils.loadImage("arrow_down");

            int width = arrowDownImages[0].getWidth();
            int height = arrowDownImages[0].getHeight();

            arrowDownImages[1] = BitmapSprite.createRegion(arrowDownImages[0], 0, 0, width, height, 2);
            arrowDownImages[2] = BitmapSprite.createRegion(arrowDownImages[0], 0, 0, width, height, 5);
            arrowDownImages[3] = BitmapSprite.createRegion(arrowDownImages[0], 0, 0, width, height, 6);

        }
    }

    public static void startTimer(int duration) {
        timerRunning = true;
        timerElapsed = 0;
        timerPhase = 0;
        timerFrame = 0;
        timerDuration = duration;
    }

    /**
     * Zeroes every mission state and quest state and drops all cached actor snapshots, so
     * afterwards no stage restores old actors.
     */
    public static void clearMissions() {
        for (int i = 0; i < Settings.missionStates.length; ++i) {
            Settings.missionStates[i] = 0;
        }

        if (QuestReward.table != null) {
            for (int i = 0; i < QuestReward.table.length; i++) {
                if (QuestReward.table[i] != null) {
                    QuestReward.table[i].state = 0;
                }
            }
        } else {
            Debug.trace("Mission.missions未初始化!");
        }
        cachedActors.clear();
    }

    /**
     * Rolls against the percentage in table 67, column 1. On success the drop is stored, and
     * onUpdate spawns it 20 frames later, 90 to 120 pixels to the right of the player, provided
     * flagAc is set and timers are enabled.
     */
    public static void rollRandomDrop(int drop) {
        dropChance = GameData.getTableValue(67, 1);
        if (GameUtils.randomRange(0, 100) < dropChance) {
            dropIndex = drop;
            dropTimer = 20;
        }
    }

    /**
     * Vibrates only when vibration is enabled in the options and the activity's vibrator exists.
     */
    public static void vibrate(int ms) {
        if (vibrationEnabled) {
            if (MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.vibrator != null) {
                MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.vibrator.vibrate(ms);
            }
        }
    }

    /**
     * Writes the quick-slot record of save slot index: activeTab, then the uid (or -1) of slot1 to
     * slot4 and altSlot1 to altSlot4, then bottomSlot and bottomRightSlot. applyState mode 1 reads
     * them back in the same order. An index other than 0 or 1 writes to an empty key.
     */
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

    /**
     * Starts the guide for level. Each step takes 16 ints of keyArrays[level]: the text index + 1
     * at 2, the flag at 3, x and y at 6 and 7, width and height at 10 and 11, and the timer at 14.
     * 48 ints therefore give three steps. buttonsActive then limits pointer input to the current
     * step's rectangle until advanceStep passes the last step.
     */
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

        // The line width is raised only while the step text is laid out, then set to 20, whatever
        // it was before.
        RichText.lineWidth = 100;
        // The step text is placed at anchor 3 of the step's rectangle.
        int anchorX = buttonList[activePanel].anchorPoint(3)[0];
        int anchorY = buttonList[activePanel].anchorPoint(3)[1];

        frameRenderer.setTextAt(ResourceLoader.stringTableB[frameIndices[activePanel]], anchorX, anchorY);
        RichText.lineWidth = 20;
    }

    /**
     * Sets one cell of the shared 4x5 colour matrix to 0.5; resetTransformMatrix restores the
     * identity.
     */
    public static void markColorUsed(int index) {
        identityMatrix[index] = 0.5f;
    }

    /**
     * Restores the actors cached for stage eventId. In each key, bits 32 to 47 select the stage,
     * bits 48 and 49 the record type (only 0 is handled), and the low bits the net id. getActor
     * spawns the object when needed. Row 0 values go back through setSlotValue, and ids 2, 3, 7, 8
     * and 9 also set the flags, state, frame and position. Positions are shifted left 8, the same
     * scale that posX >> 8 removes elsewhere.
     */
    private static final void restoreCachedActors(int eventId) {
        Enumeration keys = cachedActors.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            long id = Long.parseLong(key);
            if (eventId == (int) (id >> 32 & 0xffff)) {
                int netId = (int) (id & (long) ~0);
                int[] values = (int[]) cachedActors.get(key);
                int index = 0;
                switch ((int) (id >> 48 & 3)) {
                    case 0:
                        Actor actor = getActor(netId);

                        if (actor == null) {
                            continue;
                        }

                        if (!actor.hasFlag(-2147483628)) {
                            continue;
                        }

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

                            // An actor with flag mask -2147483136 set is hidden instead of
                            // reloaded. Otherwise it reloads from its slot and gets its row 1
                            // stats back in cached order, right after the row 0 values.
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

    /**
     * Ticks every active actor's sprite. The next index is read before the tick, so an actor that
     * leaves the list while ticking does not break the walk.
     */
    public static void resetButtons() {
        int h = pendingCount;
        while (h >= 0) {
            listNext = nextActor[h];
            actors[h].tickSprite();
            h = listNext;

        }
    }

    static {
        // 29 rows of three bytes, cleared by applyState mode 0.
        mapData = new byte[29][3];
        selectedRow = -1;
        selectedColumn = -1;
        dragging = false;
        touchX = 0;
        touchY = 0;
        touchStartX = 0;
        touchStartY = 0;
        pressedKey = -1;
        releasedKey = -1;
        keyHeld = false;
        holdTime = 0;
        repeatTime = 0;
        touchEnabled = true;
        keyboardMode = false;
        longPress = false;
        bounceOffsets = new int[]{0, 1, 2, 3, 4, 5, 4, 3, 2, 1};
        floatOffsets = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1};
        showHud = true;
        animations = new AnimationData[5];
        spriteData = new SpriteData[10];
        menuShown = false;
        menuChanged = false;
        menuTimer = 0;
        screenshot = null;
        scrollOffset = 0;
        scrollTarget = 0;
        scrollingUp = false;
        scrollingDown = false;
        scrollDelay = 0;
        comboCount = 0;
        bestCombo = 0;
        digitScale = new float[]{1.8F, 1.7F, 1.6F, 1.5F, 1.4F, 1.3F, 1.2F, 1.1F};
        listA = new Vector<>(8);
        intArrayA = new int[5];
        comboFlag = false;
        comboShown = false;
        comboTimer = 0;
        blink = true;
        blinkTimer = 0;
        blinkCount = 0;
        tipMessage = "";
        tipTimer = 0;
        tipVisible = false;
        hitCount = 0;
        maxHitCount = 0;
        hitScales = new float[]{2.0F, 1.9F, 1.8F, 1.7F, 1.6F, 1.5F, 1.4F, 1.3F, 1.2F, 1.1F};
        // Four rows of x, y, state and a spare value. A state of -1 marks the row free (see
        // resetTileState).
        rectTable = new int[][]{
                {106, 296, -1, 0},
                {136, 296, -1, 0},
                {164, 296, -1, 0},
                {194, 296, -1, 0}};
        timeZone = TimeZone.getDefault();
        frameLimited = true;
        // Default frame interval. The constructor replaces it with 60 or 65 when the CPU frequency
        // can be read.
        frameInterval = 70;
        selectedActor = -1;
        // All four slot arrays hold 150 entries, the size that initEnemySlots chains.
        actors = new Actor[150];
        nextActor = new int[150];
        prevActor = new int[150];
        drawOrderNext = new int[150];
        // The map renderer is set up once, when this class loads, before any BattleScene instance exists.
        MapRenderer.init();
        targetIndex = -1;
        hoverIndex = -1;
        lastTarget = null;
        pendingMapId = -1;
        mapLoadTime = 0L;
        mapDirty = true;
        cachedActors = new Hashtable<>();
        cameraX = 0;
        cameraY = 0;
        dialogLine = 0;
        dialogAuto = true;
        emulatorClassNames = new String[]{"emulator.Emulator"};
        payItemId = 0;
        payState = 0;
        payResult = 0;
        payPending = false;
        payDone = false;
        tipIndex = 0;
        tipShown = false;
        dragStartX = -1;
        dragStartY = -1;
        dragMoved = false;
        dragDistance = 0;
        vibrationEnabled = true;
        vibrating = false;
        shopTab = 0;
        shopItem = 0;
        shopScroll = 0;
        shopAmount = 0;
        shopScrollPanel = null;
        visibleRows = 3;
        pressedRow = -1;
        arrowImage = null;
        lockImage = null;
        newImage = null;
        activeTab = 0;
        autoAttack = true;
        musicEnabled = true;
        volume = 255;
        cursorOverlay = new Position((byte) 0);
        saveRequested = false;
        // Record names for the config, the inventory bank count (ML_PayData) and the two
        // quick-slot pages. The other pay and gift records use fixed names in the constructor and
        // the send methods.
        configKey = "ML_Config";
        payDataKey = "ML_PayData";
        quickSlotKey1 = "ML_QuickSlotConfig1";
        quickSlotKey2 = "ML_QuickSlotConfig2";
        billing = null;
        payDialogShown = false;
        payConfirmed = false;
        payCancelled = false;
        payFailed = false;
        payRetry = false;
        countZ = 0;
        payFlagB = false;
        levelA = 2;
        slotUnlocked = new boolean[4];
        soundEnabled = true;
        giftShown = false;
        giftTimer = 0;
        giftInterval = 10;
        autoMode = null;
        autoTimer = 0;
        guideStep = 0;
    }


    // Set and read by other screens and actors; the main canvas only holds them.
    /** Animation ids handed to AnimationData.loadAnimations by the screens that load one animation. */
    public static int[] levelCounts;
    /** Shows the skip button (18,11) in the scripted scenes. */
    public static boolean skipEnabled = true;
    /** Gate of AchievementManager.markReady/setProgress. */
    public static boolean achievementsEnabled = true;
    public static boolean flagU;
    public static boolean flagY;
    public static int waveCount;
    public static boolean triggerDone;
    public static boolean waitingForTimer;
    public static boolean specialEnemyFlag;
    public static boolean countdownActive;
    public static boolean hideCovers;
    public static boolean specialFlag;
    public static int savedX = -1;
    public static int savedY = -1;
    public static boolean cursorActive;
    public static boolean autoUsePotions;
    public static int itemTableRow;
    /** Text of the item picked in the battle screen before the stage starts. */
    public String state;

    /**
     * Sets loaded only when none of the emulator classes can be found, so paint draws the game on
     * a phone and only the "run on a phone" note on an emulator.
     */
    private static void initResources() {
        for (int i = 0; i < emulatorClassNames.length; i++) {
            try {
                Class.forName(emulatorClassNames[i]);
                return;
            } catch (ClassNotFoundException e) {
            }
        }
        loaded = true;
    }

    /**
     * Logs /proc/meminfo, then picks the frame interval from the CPU's maximum frequency: 60 from
     * 800000 up, otherwise 65, and an unreadable value keeps 70. It then goes fullscreen,
     * registers itself as instance, requests screen 17 (a LoadingScene2), checks for an emulator,
     * creates the billing object, reads the pay and gift records and starts the game thread.
     */
    public BattleScene() {
        FileReader memFile;
        try {
            memFile = new FileReader("/proc/meminfo");
            BufferedReader memReader = new BufferedReader(memFile, 8 * 1024);
            String line;
            while (true) {
                line = memReader.readLine();
                if (line == null) {
                    break;
                }

                Log.d("test memory", "---" + line);
            }

        } catch (IOException localIOException) {
        }
        String cpuMax = CpuInfo.readMaxCpuFrequency();

        try {
            int m = Integer.parseInt(cpuMax);
            if (m >= 800000) {
                frameInterval = 60;
            } else {
                frameInterval = 65;
            }

            if (m >= 1000000) {

                Performance.highDetail = false;
            } else {
                Performance.highDetail = false;
            }
        } catch (Exception ex) {

        }

        // 1024 is the window fullscreen flag, passed as both the value and the mask. This needs
        // the activity's static instance to exist before any BattleScene is built.
        MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.getWindow().setFlags(1024, 1024);
        // instance and initialized are set before the resources load, so code reached from
        // setScreen or initResources can already see BattleScene.instance.
        instance = this;
        initialized = true;
        inputState = new TransitionHolder();

        numberImage = GameUtils.loadImage("number");
        //////////// init / 初始化 /////////////////////////
        setScreen(17);
        initResources();

        android.pay.a.b.a();
        billing = new android.pay.b();
        // Reads three booleans, then bonusPoints and countZ, in the order sendPayData writes them.
        RecordStream rs = RecordStream.getInstance();
        if (RecordStream.recordExists("XiYou_MM_NET_PayData")) {
            rs.beginRead("XiYou_MM_NET_PayData");

            payFlagA = rs.readBoolean();
            payFlagB = rs.readBoolean();
            payFlagC = rs.readBoolean();
            bonusPoints = rs.readInt();
            countZ = rs.readInt();

            rs.closeReader();
        }

        // flagArray comes from its own record; when that record is missing, all four entries stay
        // false.
        loadGiftState();

        // Each record is optional. If a record is absent, its field keeps its static default, for
        // example levelA = 2.
        RecordStream rs2 = RecordStream.getInstance();
        if (RecordStream.recordExists("XiYou_MM_NET_PayBrowse")) {
            rs2.beginRead("XiYou_MM_NET_PayBrowse");

            levelA = rs2.readInt();

            rs2.closeReader();
        }
        RecordStream rs3 = RecordStream.getInstance();
        if (RecordStream.recordExists("XiYou_MM_NET_GiftPay")) {
            rs3.beginRead("XiYou_MM_NET_GiftPay");

            // giftFlagA is written to this record by billing code 13 in paint.
            giftFlagA = rs3.readBoolean();
            rs3.closeReader();
        }

        // Sound and music are forced on here.
        soundEnabled = true; musicEnabled = true;
        // Only one game thread is ever started, even if a second BattleScene is constructed, because
        // gameThread is static.
        if (gameThread == null) {
            // The loop runs while loopRunning is set, so it is set before the thread starts.
            loopRunning = true;
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Rebuilds the task-trace string from QuestReward.table. The scan starts at index 1 and stops
     * at the first null entry. Only tasks in state 1 or 99 are listed, and entries are
     * separated by '|'.
     */
    public static void refreshTaskTrace() {
        if (taskTraceText != null) {
            String task = "";
            if (QuestReward.table == null) {
                taskTraceText.setText(task);
                return;
            }
            boolean flag1 = false;
            for (int index = 1; index < QuestReward.table.length; index++) {
                if (QuestReward.table[index] == null) {
                    break;
                }
                if (QuestReward.table[index].state == 1 || QuestReward.table[index].state == 99) {
                    if (QuestReward.table[index].hint != null && QuestReward.table[index].hint.length() > 0) {
                        if (flag1 == false) {
                            task += "任务追踪:";
                            flag1 = true;
                        }
                        // A hint reads id|count. The id becomes the stack uid 0x3000000 | id << 8,
                        // and the line shows the owned count over count; hint 12|5 looks up key
                        // 50334720. An unknown uid shows 0 owned, under the pet name of that id.
                        String returnData[] = GameUtils.splitString(QuestReward.table[index].hint, "|");
                        if (returnData.length == 2) {
                            int i = Integer.parseInt(returnData[0]);
                            String info = returnData[1];
                            String key = "" + (0x3000000 | (i << 8));
                            if (StackTable.itemsById.containsKey(key)) {
                                Equipment t = (Equipment) StackTable.itemsById.get(key);
                                int cout = t.getCount();
                                task += "|" + t.getDisplayName() + ":" + cout + "/" + info;
                            } else {
                                task += "|" + GameData.petNames[i][0] + ":0/" + info;
                            }
                        }
                    }
                    if (QuestReward.table[index].detail != null && QuestReward.table[index].detail.length() > 0) {
                        // A detail reads equip index|count|counter index, and the owned value
                        // comes from Settings.counters.
                        String returnData[] = GameUtils.splitString(QuestReward.table[index].detail, "|");
                        if (returnData.length == 3) {
                            if (flag1 == false) {
                                task += "任务追踪:|";
                                flag1 = true;
                            }
                            int pid = Integer.parseInt(returnData[0]);
                            String info = returnData[1];
                            int cout = Settings.counters[Integer.parseInt(returnData[2])];
                            task += "|" + GameData.equipNames[pid][0] + ":" + cout + "/" + info;
                        }
                    }
                }
            }
            taskTraceText.setText(task);
        }
    }

    /**
     * Flips between the two quick-slot pages. The four page buttons and the shown page's slots
     * each get setBounds with x 800 and their own last argument, from 2 to 5.
     */
    public static void animateSlots() {
        activeTab++;
        if (activeTab >= 2) activeTab = 0;
        // initButtons runs before the animations, so every bounds read below comes from the fresh
        // layout.
        initButtons();
        compD.setBounds(800, compD.bounds.getTop(), compD.bounds.getWidth(), compD.bounds.getHeight(), 2);
        compE.setBounds(800, compE.bounds.getTop(), compE.bounds.getWidth(), compE.bounds.getHeight(), 3);
        compF.setBounds(800, compF.bounds.getTop(), compF.bounds.getWidth(), compF.bounds.getHeight(), 4);
        compG.setBounds(800, compG.bounds.getTop(), compG.bounds.getWidth(), compG.bounds.getHeight(), 5);
        if (activeTab == 0) {
            slot1.setBounds(800, slot1.bounds.getTop(), slot1.bounds.getWidth(), slot1.bounds.getHeight(), 2);
            slot2.setBounds(800, slot2.bounds.getTop(), slot2.bounds.getWidth(), slot2.bounds.getHeight(), 3);
            slot3.setBounds(800, slot3.bounds.getTop(), slot3.bounds.getWidth(), slot3.bounds.getHeight(), 4);
            slot4.setBounds(800, slot4.bounds.getTop(), slot4.bounds.getWidth(), slot4.bounds.getHeight(), 5);
        } else {
            altSlot1.setBounds(800, altSlot1.bounds.getTop(), altSlot1.bounds.getWidth(), altSlot1.bounds.getHeight(), 2);
            altSlot2.setBounds(800, altSlot2.bounds.getTop(), altSlot2.bounds.getWidth(), altSlot2.bounds.getHeight(), 3);
            altSlot3.setBounds(800, altSlot3.bounds.getTop(), altSlot3.bounds.getWidth(), altSlot3.bounds.getHeight(), 4);
            altSlot4.setBounds(800, altSlot4.bounds.getTop(), altSlot4.bounds.getWidth(), altSlot4.bounds.getHeight(), 5);
        }
    }

    public static void markSaveRequested() {
        saveRequested = true;
    }

    /**
     * Sets font5's text colour; onRender calls it right after the overlay text on screen 4.
     */
    public static void drawHud() {
        if (RichText.font5 != null) RichText.font5.setColor(12625026);
    }

    /**
     * Nothing is written until resourceLoader exists. The write order (two volumes, the options
     * screen's two toggles, volume) must match the read order in loadConfig.
     */
    public static void saveConfig() {
        if (resourceLoader != null) {
            RecordStream rs = RecordStream.getInstance();
            rs.beginWrite(configKey);

            rs.writeFloat(resourceLoader.musicVolume);
            rs.writeFloat(resourceLoader.effectVolume);
            rs.writeBoolean(vibrationEnabled);
            rs.writeBoolean(PaletteUtil.musicOn);
            rs.writeInt(volume);

            rs.commit();
        }
    }

    /**
     * Reads the number of inventory banks, capped at 6. Without a record, Player.invBanks keeps
     * its current value.
     */
    public static void loadPayData() {
        RecordStream rs = RecordStream.getInstance();
        if (RecordStream.recordExists(payDataKey)) {
            rs.beginRead(payDataKey);

            Player.invBanks = rs.readInt();

            if (Player.invBanks >= 6) Player.invBanks = 6;

            rs.closeReader();
        }
    }

    /**
     * Writes the bank count that loadPayData reads back.
     */
    public static void savePayData() {
        RecordStream rs = RecordStream.getInstance();
        rs.beginWrite(payDataKey);

        rs.writeInt(Player.invBanks);

        rs.commit();
    }

    /**
     * This assumes resourceLoader is not null whenever a config record exists; unlike saveConfig, it
     * has no guard.
     */
    public static void loadConfig() {
        RecordStream rs = RecordStream.getInstance();
        if (RecordStream.recordExists(configKey)) {
            rs.beginRead(configKey);

            resourceLoader.musicVolume = rs.readFloat();
            resourceLoader.effectVolume = rs.readFloat();
            vibrationEnabled = rs.readBoolean();
            PaletteUtil.musicOn = rs.readBoolean();
            volume = rs.readInt();

            rs.closeReader();
        }
    }

    /**
     * Does nothing before slot1 exists. Otherwise it returns to page 0 and empties all ten slots.
     */
    public static void resetSlots() {
        if (slot1 != null) {
            activeTab = 0;
            slot1.setUnit((Equipment) null);
            slot2.setUnit((Equipment) null);
            slot3.setUnit((Equipment) null);
            slot4.setUnit((Equipment) null);
            altSlot1.setUnit((Equipment) null);
            altSlot2.setUnit((Equipment) null);
            altSlot3.setUnit((Equipment) null);
            altSlot4.setUnit((Equipment) null);
            bottomSlot.setUnit((Equipment) null);
            bottomRightSlot.setUnit((Equipment) null);
        }
    }

    public static void resetTopSlots()
    {
        // Indices 0-3 are the main slot row and 4-7 the alternate row. A slot is emptied only when
        // it holds a type 1 unit whose count has run out; other units stay. Slots that are already
        // empty are cleared again, so every slot field must be non-null here.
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
                if (unit.getType() != 1 || unit.getCount() > 0)
                {
                    continue;
                }
            }

            slot.setUnit(null);
        }

        // The bottom slot follows the same rule as the others. It is emptied only for a type 1
        // unit whose count has run out, so units of other types stay.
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

        // The bottom-right slot uses the bottom slot's rule: only a type 1 unit whose count has run
        // out is emptied.
        if (bottomRightSlot.getUnit() != null)
        {
            Equipment rightUnit = bottomRightSlot.getUnit();
            if (rightUnit.getType() != 1 || rightUnit.getCount() > 0)
            {
                return;
            }
        }

        bottomRightSlot.setUnit(null);
    }

    /**
     * Creates the footer widget and its text once, each with a Blinker that runs from just above
     * the top edge to y 480, and disables both on every call. showMessage restarts the slides.
     */
    public static void initFooters()
    {
        if (gridBarW == null)
        {
            gridBarW = new SpriteWidget(44, 5);
        }

        if (effectLayerA == null)
        {
            effectLayerA = new Blinker(gridBarW, 20, gridBarW.bounds.getLeft(), -gridBarW.bounds.getHeight(), gridBarW.bounds.getLeft(), 480);
        }

        gridBarW.setEnabled(false);
        if (altPanel == null)
        {
            altPanel = new RichText(44, 6, 3);
        }

        altPanel.textColor = 12625026;
        if (altFooter == null)
        {
            altFooter = new Blinker(altPanel, 20, altPanel.bounds.getLeft(), -altPanel.bounds.getHeight(), altPanel.bounds.getLeft(), 480);
        }

        altPanel.setEnabled(false);
    }

    /**
     * Resets the pause, reload and settings switches. needsReload being set lets onUpdate start
     * the pickup text on even minutes.
     */
    public static void resetPayFlags()
    {
        SpriteActor.releaseCached = true;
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

    /**
     * Logs the total, free and maximum heap in bytes; initLevel calls it once each level is ready.
     */
    public static void logMemoryUsage()
    {
        Log.i("CGame", "当前内存:" + Runtime.getRuntime().totalMemory() + " 可用内存:" + Runtime.getRuntime().freeMemory() + " 内存总量:" + Runtime.getRuntime().maxMemory());
    }

    /**
     * Writes the pay record in the order the constructor reads it: three booleans, then
     * bonusPoints and countZ.
     */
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

    /**
     * Writes levelA, which the constructor reads back at the next start.
     */
    public static void sendPayBrowse()
    {
        RecordStream stream = RecordStream.getInstance();
        stream.beginWrite("XiYou_MM_NET_PayBrowse");
        stream.writeInt(levelA);
        stream.commit();
    }

    /**
     * Writes one boolean per gift pack; loadGiftState reads them back over the same array length.
     */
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

    /**
     * With flagAo set, drawFrame draws the flash effect instead of the map.
     */
    public static void enableTutorial()
    {
        flagAo = true;
        countAb = 2;
    }

    public static void resetEffectSprite()
    {
        Actor.effectSprite.setLayer(0);
        Actor.effectSprite.clearFlag(15);
        Actor.effectSprite.addFlag(8);
        Actor.effectSprite.startAction(2);
    }

    /**
     * Rewrites the 20-entry matrix as the identity. In rows of five, cells 0, 6, 12 and 18 form
     * the diagonal.
     */
    public static void resetTransformMatrix()
    {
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

    /**
     * Only a transformed player tries to spawn the bonus item.
     */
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

    /**
     * Revives idle tower actors. This applies to each active TowerObject that is not a
     * ChargingMonster, whose type has flag 1, that has no stun, has flag mask -2147483640 set, and
     * whose state is neither 4 nor 124. Each one gets stats[1] set to 0 and onRespawn called with
     * spareShort2.
     */
    public static void wakeIdleObjects()
    {
        for (int index = pendingCount; index != -1; index = nextActor[index])
        {
            Actor actor = actors[index];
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
        // Example: a 1024x512 map gives columns 0 to 3 and rows 0 and 1, so each row is four bits
        // wide. The rectangle 300, 0, 600, 300 covers columns 1 and 2 of both rows, which sets
        // bits 1, 2, 5 and 6 and gives the mask 102.
        int left = 0;
        int maxColumn = clock.tileMap.pixelWidth - 1 >> 8;
        int bottom = clock.tileMap.pixelHeight - 1 >> 8;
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

    /**
     * Takes the slot at the head of the free list and fills it for scene object typeIndex, or,
     * with typeIndex below 0 and force set, for kind indexN. An object whose scene data has flag
     * value 2 is skipped unless forced. The kind from sectionFlags picks the actor class, and kind
     * 0 and unknown kinds keep the Player when the slot holds it. The actor is linked at the front
     * of the active list only if loadFromSlot succeeds. Returns null when no slot is free or
     * loading fails.
     */
    public static Actor spawnActor(int typeIndex, boolean force)
    {
        short slot = (short) currentSlot;
        create:
        {
            if (slot >= 0 && (typeIndex >= 0 || force))
            {
                int kind;
                if (typeIndex >= 0)
                {
                    if ((ResourceLoader.sceneDataShorts[ResourceLoader.sceneKeyOffsets[typeIndex] + 2] & 2) != 0 && !force)
                    {
                        // Leaving the labelled block skips only the creation of a new object.
                        // loadFromSlot below still runs on the object already in that slot and
                        // decides the result.
                        break create;
                    }

                    short sectionId = ResourceLoader.sceneDataShorts[ResourceLoader.sceneKeyOffsets[typeIndex] + 0];
                    kind = ResourceLoader.sectionFlags[sectionId];
                }
                else
                {
                    kind = indexN;
                }

                // A negative kind also reuses the object already in the slot.
                if (kind >= 0)
                {
                    switch (kind)
                    {
                        case 0:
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
                        // Kind 71 enters the world map. It resets experience, builds the map HUD
                        // once, hides the player, saves to the selected slot and shows a toast,
                        // clears cooldowns and cached actors, and makes a HeroActor the
                        // gameInstance that map taps move.
                        case 71:
                            {
                                Player.resetExperience();
                                LayoutUtil.loadLayoutImages();
                                if (blankBar != null)
                                {
                                    blankBar.setEnabled(true);
                                }

                                BattleScene game = instance;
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
                                        game.actionButton3.setEnabled(false);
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
                                    // The fatigue label turns to colour 1 when fatigue is above 5.
                                    if (player2.getFatigue() > 5)
                                    {
                                        game.hudC.setColor(1);
                                    }

                                    game.hudC.setText(player2.getRecoveryText());
                                    game.spriteR = null;
                                }

                                player.trySpawnBonusItem();
                                player.clearFlags(-2147483640);
                                player.addFlags(-2147483616);
                                player.isCtrlLocked();
                                onWorldMap = true;
                                GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
                                showToast("游戏已保存!");
                                ItemCache.clearCooldowns();
                                cachedActors.clear();
                                autoMode.resetBlockRevealed();
                                if (menuPanel2 != null)
                                {
                                    menuPanel2.setEnabled(false);
                                }

                                actors[slot] = new HeroActor();
                                gameInstance = actors[slot];
                                flagI = false;
                                break;
                            }
                        case 73:
                            actors[slot] = new MissionEvent();
                            break;
                        // A SpawnWave turns the wave header on (see buildPanels) and sets countL
                        // to 10.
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

                    actors[slot].slotIndex = -1;
                    // indexN serves a single spawn and is then reset to -1.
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
            if ((currentSlot = nextActor[slot]) >= 0)
            {
                prevActor[currentSlot] = -1;
            }

            nextActor[slot] = pendingCount;
            if (pendingCount >= 0)
            {
                prevActor[pendingCount] = slot;
            }

            pendingCount = slot;
            Debug.incrementActorCount();
            spawned = actors[slot];
        }
        else
        {
            spawned = null;
        }

        return spawned;
    }

    /**
     * Closes the hud text, as initLevel and world-map taps also do.
     */
    public static void refreshStatusBar()
    {
        hud.close();
    }

    /**
     * Clearing flagAf stops pointer input from reaching currentScreen. paint sets it again only
     * after it builds the scene for a changed screenState.
     */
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
        // row 250/48 = 5, which is index 5 * 11 + 5 = 60 in rows of 11 points.
        if (x > 0 && x < mesh.width && y > 0 && y < mesh.height)
        {
            mesh.heights[(mesh.columns + 1) * (y / (mesh.height / mesh.rows)) + x / (mesh.width / mesh.columns)] = -20;
            mesh.changed = true;
        }

    }

    /**
     * For each active actor with flag mask -2147483628 set, writes its state flags, position
     * (shifted right 8), frame and state into its slot values. It then snapshots them under the
     * current stage, keeps x, y and facing for applyState mode 2, and loads stage.
     */
    public static void renderWorld(int stage, int valueH, int valueI, int valueJ)
    {
        indexH = valueH;
        indexI = valueI;
        indexJ = valueJ;

        for (int index = pendingCount; index >= 0; index = nextActor[index])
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

    /**
     * Puts unit into target on the shown page. If unit sits in another slot of the page, that slot
     * takes target's old unit, or is emptied when target was empty. If unit is already in target,
     * nothing changes. If unit is not on the page, target simply takes it. With duplicates, the
     * last match counts.
     */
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
     * Reads a short count, then for each entry a UTF key and an int array, replacing the whole
     * cache. saveCache writes the same layout.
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

    /**
     * The entry count goes out as a short before the entries themselves.
     */
    public static void saveCache(DataOutputStream stream) throws IOException
    {
        Enumeration keys = cachedActors.keys();
        stream.writeShort(cachedActors.size());

        while (keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            int[] values = (int[]) cachedActors.get(key);
            stream.writeUTF(key);
            GameUtils.writeIntArray(values, stream);
        }

    }

    /**
     * Uses the first disabled toast of the ten; if all ten are busy, the text is dropped. Toast i
     * rests centred at x = (800 - width) >> 1 and y = 480 - height * (i + 1), so a toast 200 wide
     * and 30 high in slot 0 rests at 300, 450. setBounds with x 800 and mode 3 starts the slide
     * that updateSlots waits on, and the toast's counter restarts.
     */
    public static void showToast(String text)
    {
        for (int index = 0; index < healthBars.length; ++index)
        {
            if (!healthBars[index].isEnabled())
            {
                healthBars[index].setEnabled(true);
                healthBars[index].setText(text);
                healthBars[index].bounds.setBounds(800 - healthBars[index].contentWidth >> 1, 480 - healthBars[index].contentHeight * (index + 1), healthBars[index].contentWidth, healthBars[index].contentHeight);
                healthBars[index].setBounds(800, healthBars[index].bounds.getTop(), healthBars[index].bounds.getWidth(), healthBars[index].bounds.getHeight(), 3);
                healthBars[index].hasBackground = true;
                healthValues[index] = 0;
                break;
            }
        }

    }

    /** A level-up has made a skill learnable (Player): the player is told so. */
    public static void notifySkillAvailable()
    {
        showToast("有新技能可以学习!");
    }

  /**
   * Draws one frame in a fixed layering order: map or flash, then actors, sprites, effect
   * overlays, the HUD (only when onWorldMap and paused are both false), the banner and finally the
   * transitions. Moving a step changes what ends up on top. The fixed 800x480 extents assume a
   * canvas of that logical size.
   */
  public static final void drawScene(CanvasPainter painter)
  {
    frameDrawn = false;
    // The frame is cleared to black first, so anything not drawn below shows as black.
    clearFrame(painter, 0);
    ScreenEffects.tickShake();
        if (shakeFrames > 0) {
            shakeFrames--;
            clearFrame(painter, 0);
        } else if (ScreenEffects.isBlinkOn()) {
        BattleScene.drawSortedActors(painter);
        } else {
            if (flashColor == -1) {
                if (flashMode) {
                    BattleScene.drawFlash(painter);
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
      if (Debug.verbose) {
                frameStartTime = System.currentTimeMillis();
            }
            BattleScene.drawSortedActors(painter);
            if (Debug.verbose) {
                Log.d("对象绘制耗时", " " + (System.currentTimeMillis() - frameStartTime));
            }
        }
        SpriteManager.render(painter);
        if (effectLayer != null) {
            effectLayer.draw(painter);
        }
        if ((Actor.effectSprite != null) && (Actor.effectSprite.scene != null) && (!Actor.effectSprite.hasFlag(4))) {
            Actor.effectSprite.setOffset(400, 240);
            Actor.effectSprite.draw(painter);
            Actor.effectSprite.advanceFrame();
        }
        if (!onWorldMap&&!paused) {
            Player player = BattleScene.player;
            // The energy level is stats[51] / 10, so 57 is level 5. On a change the gauge frame is
            // set and a pulse starts, and reaching level 10 while not transformed enables
            // closeButton.
            int energy = player.stats[51];
            // the gauge pulses whenever its level changes
            if (lastGaugeLevel != energy / 10) {
                gaugePulse = true;
                gaugePulseFrame = 0;
                gridBarJ.setVariant(energy / 10);
                if ((energy / 10 == 10) && (!player.transformed)) {
                    closeButton.setEnabled(true);
                }
            }

            lastGaugeLevel = (short) (energy / 10);
            hudFrame.draw(painter);
            buttonA.draw(painter);
            buttonB.draw(painter);
            buttonE.setProgress(player.stats[7], player.stats[15]);
            buttonE.draw(painter);
            menuState.draw(painter);

            // buff icons with their remaining time
            short[] rect = LayoutUtil.getRect(38, 16);
            int iconX = rect[0];
            short iconY = rect[1];
            
            // Each running buff draws its icon, with its remaining ticks / 10 written over it once
            // 90 or fewer ticks remain, so 85 shows 8. Icons run left to right from layout rect
            // 38,16.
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
                buffIcon1.getWidth();
            }


            compK.draw(painter);
            taskTraceText.draw(painter);
            // countR keeps the target HUD visible for that many frames. When it reaches 0,
            // every target widget is disabled, whether or not a target still exists.
            if (countR > 0) {
                countR--;
            } else {
                gridBarN.setEnabled(false);
                buttonC.setEnabled(false);
                arrowUp.setEnabled(false);
                buttonD.setEnabled(false);
                arrowDown.setEnabled(false);
            }

            // The target bars update while the target lives (state not 4 or 124), or while buttonC
            // still shows progress. Otherwise every target widget is disabled at once.
            if ((player.attackTarget != null) && (player.attackTarget.stats != null) && ( (player.attackTarget.state != 4 ) && (player.attackTarget.state != 124) || (buttonC.progress>0))  ) {
                if ((player.attackTarget.attackMode != 0) && (player.attackTarget.attackMode != -1)) {
                    buttonD.setValue(player.attackTarget.stats[1]);
                } else {
                    buttonC.setValue(player.attackTarget.stats[1]);
                }
            } else {
                buttonC.setEnabled(false);
                arrowUp.setEnabled(false);
                buttonD.setEnabled(false);
                arrowDown.setEnabled(false);
                gridBarN.setEnabled(false);
            }

            if (buttonC.isEnabled()) {
                short[] frameRect = LayoutUtil.getRect(38, 10);
                painter.drawBitmap(BattleScene.enemyFrame, frameRect[0], frameRect[1], 0);

                buttonC.draw(painter);
            }
            if (buttonD.isEnabled()) {
                short[] frameRect = LayoutUtil.getRect(38, 1);
                painter.drawBitmap(BattleScene.bossFrame, frameRect[0], frameRect[1], 0);
                buttonD.draw(painter);
            }

            gridBarN.draw(painter);
            if (gridBarN.isEnabled()) {
                int nameColor;
                // gridBarN can only be enabled here while a target exists, because the branch
                // above disables it otherwise. The name colour comes from the target's attackMode.
                switch (player.attackTarget.attackMode) {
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


                GameUtils.drawOutlinedText(painter, levelName, buttonD.bounds.getLeft(), buttonD.bounds.getTop() + buttonD.bounds.getHeight(), 20, nameColor, 0);
            }
            bottomBarA.draw(painter);
            bottomBarB.draw(painter);
            bagButton.draw(painter);
            confirmButtonB.draw(painter);
            if (panelsEnabled == 1) {
                if (headerLeft != null) {
                    headerLeft.draw(painter);
                }
                if (headerMid != null) {
                    headerMid.draw(painter);
                }
            }

            // The treasure button shows only with flagK (which also gates the world map's treasure
            // button) and the story bought (payFlagA); otherwise it is forced off on every frame.
            if (flagK && payFlagA) {
                dialogBox.setEnabled(true);
            } else {
                dialogBox.setEnabled(false);
            }

            dialogBox.draw(painter);

            // Both pivot coordinates are read from element [0] of anchor 3. While the pulse runs,
            // the card tray is scaled by the per-frame factor in hitScales. That array
            // needs at least 10 entries, because the frame index runs from 0 to 9.
            if (gaugePulse) {
                int pivotX = gridBarJ.bounds.anchorPoint(3)[0];
                int pivotY = gridBarJ.bounds.anchorPoint(3)[0];
        painter.scale(hitScales[gaugePulseFrame], hitScales[gaugePulseFrame], pivotX, pivotY);
      }
      gridBarJ.draw(painter);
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
        // blankBar, the combo text, the actor popups and the screen effects are drawn whatever the
        // HUD state.
        blankBar.draw(painter);
        drawComboText(painter);
        renderActors(painter);
        ScreenEffects.render(painter);
        // The window slots are drawn only while buttonsActive is false.
        if (!buttonsActive) {
            WindowSlots.paintSlots(painter);
        }
        int holdTime = InputState.holdTime;
        GameUtils.noOp();

        // banner slides in, holds, then slides out
        if (bannerVisible)
        {
          // Banner: phase 0 moves the text up one pixel per frame until offset reaches fontHeight
          // + 3. Phase 1 holds for 17 frames. Phase 2 moves three pixels per frame until offset
          // passes twice that height. With fontHeight 20 that is 23 frames in, 17 held and 8 out.
          painter.setColor(16777215);
          int fontHeight = dataStore.getFontHeight();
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
          String text = ResourceLoader.stringTableB[bannerTextIndex];
          fontHeight++;
          GameUtils.drawOutlinedText(painter, text, 400, fontHeight + 3 - bannerOffset, 17, 16119760, 6432559);
        }
        // Transitions and the flash are drawn last, over everything else.
        TransitionEffect.draw(painter);
        drawFlash(painter);
    }

  /**
   * Resets the clip to the full 800x480 before filling, so an earlier narrow clip does not limit
   * the clear.
   */
  public static void clearFrame(CanvasPainter painter, int color)
  {
    painter.setColor(color);
    painter.setClipRect(0, 0, 800, 480);
    painter.fillRect(0, 0, 800, 480);
  }

    /**
     * Shows or hides both slot pages, the four page buttons and the page switch. The close button
     * uses it to hide them after a successful skill.
     */
    public static void setPanelsVisible(boolean show) {
        slot1.setEnabled(show);
        slot2.setEnabled(show);
        slot3.setEnabled(show);
        slot4.setEnabled(show);
        altSlot1.setEnabled(show);
        altSlot2.setEnabled(show);
        altSlot3.setEnabled(show);
        altSlot4.setEnabled(show);
        compD.setEnabled(show);
        compE.setEnabled(show);
        compF.setEnabled(show);
        compG.setEnabled(show);
        compC.setEnabled(show);

    }


    /**
     * Advances anim and draws it, returning true once its flag 4 is set. A null animation counts
     * as not finished.
     */
    public static boolean drawAndCheck(CanvasPainter g, SuitedAnimation anim) {
        boolean finished = false;
        if (anim != null) {
            anim.advanceFrame();
            anim.draw(g);
            if (anim.hasFlag(4)) {
                finished = true;
            }
        }
        return finished;
    }

  /**
   * Copies the four shorts at offset 10 of the object's scene data into out, in the order
   * buildVisibilityMask reads them (left, top, right, bottom), and returns out.
   */
  private static short[] readSlotData(int index, short[] out)
  {
    System.arraycopy(ResourceLoader.sceneDataShorts, ResourceLoader.sceneKeyOffsets[index]+10, out, 0, 4);

    return out;
  }

    /**
     * Prepares a level: shared particles and fonts, the HUD widgets (initTextures), fresh actors
     * and slot lists, per-object masks, camera bounds and the first spawn. resetEnemies puts the
     * player in slot 0 and initEnemySlots makes slot 0 the head of the free list. The forced spawn
     * of startActorId therefore lands on the player's slot, where kinds 0 and unknown keep the
     * Player object.
     */
    private static void initLevel() {
        GameUtils.tickCount = 0;
        gameInstance = null;
    MapRenderer.showGrid= false;
    panelsEnabled = 0;
        // The particle frames and the flash emitter are built once; the emitter spawns along the
        // right edge and drifts left.
        if (effectLayer == null) {
            effectLayer = new SoulTrail();
        }
    if (particleFrames == null)
    {
      particleFrames = new BitmapSprite[5];
    
      int frameNum = 0;

      while (frameNum < particleFrames.length) {
        particleFrames[frameNum] =  GameUtils.loadImage("particle" + "/" + "cri_skill" + "/" + "cri_skill" + frameNum);
                    frameNum++;
                }
            }
    if (fileHelper == null)
    {
        (fileHelper = new ParticleEmitter(50, 3, 3,30)).spec = new SpriteSpec( particleFrames);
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

    GameUtils.loadNumberFonts();
    nullSprite = GameUtils.loadImage("suo");
    buffIcon1 = GameUtils.loadImage("buf1");
    buffIcon2 = GameUtils.loadImage("buf2");
    buffIcon3 = GameUtils.loadImage("buf3");
    String[] strings = ResourceLoader.stringTableC;

    levelLoaded=true;
    stageCleared=false;
    hud.close();
    SpriteManager.deactivateAll();
    bannerVisible = false;
    refreshTaskTrace();
    initTextures();

      // 显示小地图
      autoMode.setCurrentId(currentStage);
        if (SmallMap.ready)
      {
        compK.setEnabled(true);
      } else {
        compK.setEnabled(false);
    }

    resetEnemies();
    initEnemySlots();
    // Every scene slot starts unassigned (-1). Its visibility mask is computed from the slot rect,
    // which is read into the shared Actor.hitBox. actorSlotMap and cachedLongs must each
    // hold at least sceneLength entries.
    for (int i = 0; i < ResourceLoader.sceneLength; i++)
    {
      actorSlotMap[i] = -1;
      readSlotData(i, Actor.hitBox);
      cachedLongs[i] = buildVisibilityMask(Actor.hitBox);
    }
    // The world bounds span the whole tile map, in pixels.
    Camera.clamped = false;
    Camera.worldBounds[0] = 0;
    Camera.worldBounds[1] = 0;
    Camera.worldBounds[2] = (short) TileMap.getInstance().pixelWidth;
    Camera.worldBounds[3] = (short) TileMap.getInstance().pixelHeight;
    ScreenEffects.clearFlags();
    spawnActor(startActorId, true);
        player.resetState();
        player.syncCamera();
        Camera.update(false);

    if (player != null)
    {
      player.refreshEquippedStats();
      player.findInvSlot((WanderingMonster)null);
      player.sprite.setSuitData(player.suitInfo);
        }
        Actor.pendingCommands = 0;
    viewportDirty = true;
    ScreenEffects.mode = 0;
    ScreenEffects.cursor = 0;
    comboCount = 0;
        InputState.reset();
    clock.updateViewport( Camera.cameraX, Camera.cameraY, viewportDirty);
        Settings.settingsFlag = false;
    player.resetGrid();
    System.out.println("当前关卡:"+currentStage);
    logMemoryUsage();

    }

    /**
     * Creates the quick-use controls once. On later calls the four page buttons re-read their
     * layout rects, which undoes any moved bounds.
     */
    private static void initButtons() {
        if (compA == null) {
            compA = new Button2(38, 32);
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
        if (compD == null) {
            compD = new Button2(38, 28);
        } else {
            compD.bounds.setFromArray(LayoutUtil.getRect(38, 28));
        }
        if (compE == null) {
            compE = new Button2(38, 29);
        } else {
            compE.bounds.setFromArray(LayoutUtil.getRect(38, 29));
        }
        if (compF == null) {
            compF = new Button2(38, 30);
        } else {
            compF.bounds.setFromArray(LayoutUtil.getRect(38, 30));
        }
        if (compG == null) {
            compG = new Button2(38, 31);
        } else {
            compG.bounds.setFromArray(LayoutUtil.getRect(38, 31));
        }
    }

    // --- Input handling ---
    @Override
    protected final void onKeyPressed(int keyCode) {
        // While suspended, only action 16384 is handled, and it only lifts the suspension. countAc
        // counts handled presses, and countB keeps the last key code until release.
        int action = InputState.codeToButton(keyCode);
        if (suspended) {
            if (action == 16384) {
                suspended = false;
            }
        } else {
            countAc++;
            countB = keyCode;
            BattleScene.handleSelection(action);
        }
    }

    /**
     * Sends event 1, which screens treat as the activating touch. Entering debug mode needs
     * cancelFlag, which only a release in the bottom-right corner sets; every other call here
     * clears it. During the guide, a touch in the current step's rectangle advances an untimed
     * step and is then passed on. Any other touch, or one on a timed step, is swallowed.
     */
    @Override
    public final void onPointerDragged(int x, int y) {
        // A tap in the top-left corner switches pointer input to the debug dispatcher
        if (x > 0 && x < 100 && y > 0 && y < 100 && !debugMode && cancelFlag) {
            debugMode = true;
            cancelFlag = false;
        } else {
            cancelFlag = false;
            if (debugMode) {
                dispatchPointer(x, y, (byte) 1);
                cursorOverlay.set(-10, -10);
            } else {
                if (buttonsActive) {
                    if (buttonList[activePanel].contains(x, y) && buttonTimers[activePanel] <= 0) {
                        advanceStep();
                    } else {
                        return;
                    }
                }
                // The screen receives the tap only when not busy and flagAf is set; busy is
                // cleared afterwards, so it blocks exactly one tap.
                if (!busy && currentScreen != null && flagAf) {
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
    public final void onRender(CanvasPainter g) {
        // Renders the states this canvas stands in for: 4 the battle or world map, 23 the frozen
        // scene with its revive menu, and 46 a panel of two billing buttons and a back button.
        switch (screenState) {
            case 4: {
                flagG = true;

                drawScene(g);

                // Slide-out panel: once finished at the left edge it is moved off screen and hidden
                if (menuPanel2 != null) {
                    // Once the panel rests at x 0, flagAb is set and countX counts ten frames. The
                    // bounds are then reset to x 800, and setBounds starts a new move with mode 7.
                    // When a finished move leaves the panel at x 800, it is disabled.
                    if (menuPanel2.isFinished() && menuPanel2.bounds.getLeft() == 0) {
                        flagAb = true;
                    }
                    if (flagAb) {
                        if (countX != 10) {
                            countX++;
                            if (countX == 10) {
                                menuPanel2.bounds.setBounds(800, 50, menuPanel2.bounds.getWidth(), menuPanel2.bounds.getHeight());
                                menuPanel2.setBounds(100, 50, menuPanel2.bounds.getWidth(), menuPanel2.bounds.getHeight(), 7);
                            }
                        }
                    }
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

                // The small map and its toggle are drawn only once autoButton's animator has flag
                // 4 set.
                autoButton.draw(g);
                if (autoButton.animator.hasFlag(4)) {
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
                if (!squadHidden && onWorldMap) {
                    if (gridBarAe != null) {
                        gridBarAe.draw(g);
                    }

                    if (gridBarArray != null) {
                        for (int squadI = 0; squadI < 5; ++squadI) {
                            gridBarArray[squadI].draw(g);
                        }
                    }

                    if (hudC != null) {
                        hudC.draw(g);
                    }

                    // The enabled bars follow fatigue, capped at five: fatigue 3 enables bars 0 to
                    // 2.
                    if (gridBarArray != null) {
                        int savedPlayerStateIdx = player2.getFatigue();
                        for (int squad = 0; squad < gridBarArray.length; ++squad) {
                            gridBarArray[squad].setEnabled(false);
                        }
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
                if (!onWorldMap && !paused) {
                    // drawSprites gets the fade alpha as its base colour, and the caller's colour
                    // is restored after it.
                    int savedEffAlpha = g.getColor();
                    g.setColor(fadeAlpha << 24);
                    drawSprites(g);
                    g.setColor(savedEffAlpha);

                    // The bag view's highlight follows menuItem and is hidden when nothing is
                    // selected.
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
                    // While the alert panel is enabled and panelsEnabled is 1, alertTimer drops by
                    // one each frame. At 1 or less it opens the map screen (42) when
                    // MapScreen.mode is 0; otherwise it reloads MapScreen.savedLevel through
                    // renderWorld.
                    if (--alertTimer <= 1) {
                        if (MapScreen.mode == 0) {
                            BattleScene.setScreen(42);
                        } else {
                            BattleScene.renderWorld(MapScreen.savedLevel, 0, 0, 0);
                        }
                    }
                    alertPanel.draw(g);
                }

                LoadingScene.drawFrame(g);
                break;
            }
            case 23: {
                // The frozen battle is drawn with the imageArrayB animations, the previous set is
                // put back, and the result is dimmed by the veil that flashAlpha tints.
                player.setFrameIfDiff(4);
                // Draw the frame with the alternate animation set, then restore it
                SpriteData[] savedAnimations = AnimationData.getAnimations();
                AnimationData.setAnimations(ResourceLoader.imageArrayB);
                drawFrame(g);
                AnimationData.setAnimations(savedAnimations);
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

    /**
     * A move sends event 5 and also places the cursor overlay. Unlike presses, it reaches the
     * screen only while no guide runs.
     */
    @Override
    protected final void onPointerMoved(int x, int y) {
        if (debugMode) {
            dispatchPointer(x, y, (byte) 5);
            cursorOverlay.set(x, y);
        } else if (!buttonsActive) {
            if (currentScreen != null && flagAf) {
                currentScreen.onInput(x, y, (byte) 5);
                cursorOverlay.set(x, y);
            }
        }
    }

    // --- Key release input ---
    @Override
    protected final void onKeyReleased(int keyCode) {
        // A release clears only the bits of its own key, and countB returns to 0.
        int action = InputState.codeToButton(keyCode);
        countB = 0;
        BattleScene.clearInputState(action);
    }

    /**
     * Repeated key events arrive with coordinates and are forwarded as event 3.
     */
    @Override
    protected final void onKeyRepeated(int x, int y) {
        if (debugMode) {
            dispatchPointer(x, y, (byte) 3);
            cursorOverlay.set(x, y);
        } else {
            if (!buttonsActive) {
                if (currentScreen != null && flagAf) {
                    currentScreen.onInput(x, y, (byte) 3);
                    cursorOverlay.set(x, y);
                }
            }
        }
    }

    /**
     * Event 4 parks the cursor overlay off screen at -10, -10.
     */
    @Override
    public final void onPointerEntered(int x, int y) {
        if (debugMode) {
            dispatchPointer(x, y, (byte) 4);
            cursorOverlay.set(-10, -10);
        } else if (!buttonsActive) {
            if (currentScreen != null && flagAf) {
                currentScreen.onInput(x, y, (byte) 4);
                cursorOverlay.set(-10, -10);
            }
        }
    }

    // --- Main game loop ---
    @Override
    public final void run() {
        // Each pass sets its deadline frameDelay ms ahead, checks achievements, requests a repaint
        // and yields until the deadline has passed.
        frameStartTime = System.currentTimeMillis();
        try {
            while (loopRunning) {
                prevFrameTime = nextFrameTime;
                // prevFrameTime keeps the previous deadline and nextFrameTime the new one.
                nextFrameTime = frameStartTime = System.currentTimeMillis() + frameDelay;

                if (animTimer != null && altPanel != null) {
                    AchievementManager.checkAchievements();
                }
                // Money (stats[14]) is reported to the stat achievement whenever it differs from
                // countAd.
                if (player != null && countAd != player.stats[14] && animTimer != null) {
                    AchievementManager.setProgress(AchievementManager.statAchievement, player.stats[14]);
                }

                repaint();

                // Wait until the frame time has passed
                frameNowTime = System.currentTimeMillis();
                // Busy-waits with Thread.yield instead of sleeping, so the loop reacts to
                // loopRunning going false only after the current frame's deadline passes.
                while (frameStartTime > frameNowTime) {
                    Thread.yield();
                    frameNowTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            Log.i("CGame_Run", e.toString());
        }
        // Resources are released only when the loop ended without a pause; pause sets suspended
        // before clearing loopRunning, so a paused thread exits and leaves resources intact for
        // resume.
        if (!loopRunning && !suspended) {
            releaseResources();
        }
    }

    @Override
    protected final void onPause() {
        saveConfig();
        // Pause background music
        if (resourceLoader != null) {
            resourceLoader.pauseMusic();
        }
        // Set pause flag and stop the game thread
        suspended = true;
        if (gameThread != null) {
            loopRunning = false;
            // The old loop is waited for before the reference is dropped, so resume starts a fresh
            // thread only after the old one has finished its last frame.
            if (gameThread != Thread.currentThread()) {
                try {
                    gameThread.join();
                } catch (InterruptedException e) {
                }
            }
            gameThread = null;
        }
    }

    @Override
    protected final void onResume() {
        // Resume from pause - restart game thread if it is not running
        loopRunning = true;
        suspended = false;

        if (gameThread == null || gameThread.getState() == Thread.State.TERMINATED) {
            gameThread = new Thread(this);
            gameThread.start();
        }

        InputState.reset();
        // Resume background music
        if (resourceLoader != null) {
            resourceLoader.resumeMusic();
        }
    }

    @Override
    public final void onUpdate() {
        int nthFlag;

        // halfRate is cleared again after 40 updates (ANIM_MAX_IDLE_TICKS).
        if (SuitedAnimation.halfRate) {
            animTicks++;
            if (animTicks >= ANIM_MAX_IDLE_TICKS) {
                animTicks = 0;
                SuitedAnimation.halfRate = false;
            }
        }
        switch (screenState) {
            case 4: {
                // Fatigue below 5 starts recovery, a running recovery is applied, and the fatigue
                // state is checked for consistency on every frame.
                FatigueManager fatigueManager = player2;
                if (fatigueManager.getFatigue() < 5) {
                    fatigueManager.startRecovery();
                }
                if (fatigueManager.recoveryStart > 0) {
                    fatigueManager.applyRecovery();
                }
                fatigueManager.checkConsistency();
                // A quest chosen on the stage entry screen (32) takes the player to its stage;
                // quest ids are stage ids.
                if (flagI && onWorldMap) {
                    flagI = false;
                    renderWorld(Settings.n[1], player.posX >> 8, player.posY >> 8, player.facing);
                }
                // The view size passed on is the player's position on screen, in pixels.
                instance.setViewSize((player.posX >> 8) - Camera.cameraX, (player.posY >> 8) - Camera.cameraY);
                // Fire particle density follows bonusTotal. spawnPerFrame is bonusTotal / 5 + 1,
                // and the interval drops from 6 to 2, one step for each two values of that number;
                // bonusTotal 12 gives 3 per frame every 5. From 50 up the interval keeps its last
                // value, and 0 stops spawning.
                int bonusTotal = Player.bonusTotal;
                if (bonusTotal == 0) {
                    fireEffect.spawnPerFrame = 0;
                } else {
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

                // bonusCount counts wall-clock seconds, since paint adds one for each new second.
                // At 125 seconds the minute is 2, so the pickup text starts once, with x at 800.
                if (needsReload) {
                    int hours = bonusCount / 3600;
                    int minutes = (bonusCount - hours * 3600) / 60;
                    // Triggers once on every even, non-zero minute
                    if (minutes != 0 && minutes % 2 == 0 && !flagAe && lastPickupMinute != minutes) {
                        lastPickupMinute = (short) minutes;
                        if (spriteN == null) {
                            spriteN = new Rect2(LayoutUtil.getRect(38, 7));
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
                    // Delayed drop from rollRandomDrop: after its 20 frames the actor spawns 90 to
                    // 120 pixels, shifted left 8, to the right of the player. dropTimer -1 stops
                    // any further spawn.
                    --dropTimer;
                    if (dropTimer == 0 && dropIndex != -1) {
                        dropTimer = -1;
                        Actor.spawnActor(dropIndex, player.posX + (GameUtils.randomRange(90, 120) << 8), player.posY, true).sprite.addFlag(8);
                    }
                }

                // Key 16 opens the small map when it is ready, and key 16 or 8192 closes it. While
                // it is open, only key scrolling runs and the rest of the frame is skipped.
                if (!autoMode.isActive() && InputState.isPressed(16) && SmallMap.ready) {
                    autoMode.setVisible(!autoMode.isActive());
                    autoButton.setEnabled(autoMode.isActive());
                    autoToggle.setEnabled(autoMode.isActive());
                } else if (autoMode.isActive() && (InputState.isPressed(16) || InputState.isPressed(8192))) {
                    autoMode.setVisible(!autoMode.isActive());
                    autoButton.setEnabled(autoMode.isActive());
                    break;
                }
                if (autoMode.isActive() && SmallMap.ready) {
                    autoMode.scrollWithKeys();
                    break;
                }

                nthFlag = currentMission >= 0 ? 1 : 0;
                updateFrameLite();
                SpriteManager.updateAll();
                // Key 4096 skips a script whose player sprite has stat 16399 equal to 0, by
                // running frames until the script ends.
                if (playerSprite != null && playerSprite.readStat(16399) == 0 && nthFlag != 0 && InputState.isPressed(4096)) {
                    while (currentMission >= 0 && counterA >= 0) {
                        updateFrameLite();
                    }
                }

                ItemCache.tickCooldowns();

                EffectManager.decayEffects();

                // cellCount mirrors stats[19]. initTextures sets it to -1, so the label is
                // refreshed on the first frame.
                if (cellCount != player.stats[19]) {
                    cellCount = player.stats[19];
                    menuState.setText(String.valueOf(BattleScene.cellCount));
                }

                // Fast forward tops up stats[1] and stats[3] by a tenth of their maxima (stats[2]
                // and stats[4]) while they are at or below half. A maximum of 1000 with 400 left
                // becomes 500.
                if (Settings.fastForward) {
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

                // extraLayer appears through setBounds with mode 8 once unsorted items exist, and
                // is hidden when inventory2 is empty.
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

                // setRedraw starts this count; after 90 updates, screen 34 opens.
                if (clockRunning) {
                    if (++clockTicks == 90) {
                        setScreen(34);
                    }
                }
                // Money must equal countS - 38 and countT - 99, as addScore and setScore keep
                // them. Any mismatch calls releaseResources, which saves and destroys the midlet.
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
    public final void onDispose() {
    }

    @Override
    public final void onEnter() {
        // Called by paint right after a scene change. Screen 23 resets the veil and builds its
        // widgets once. Its label shows the owned count of the table 66 item: the stack table
        // count plus each matching uid in inventory2, so a stack of 2 and one unsorted copy show
        // 3.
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
                    notifyText = new TextLabel(42, 6, comboBarA, 0);
                    short[][] itemGrid = GameData.itemStatTable;
                    GameData.getTableValue(66, 1);
                    int stackUid = 0x3000000 | GameData.getTableValue(66, 1) << 8;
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
                } else {
                    short[][] itemGrid = GameData.itemStatTable;
                    GameData.getTableValue(66, 1);
                    int stackUid = 0x3000000 | GameData.getTableValue(66, 1) << 8;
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
                    bookButton.setIndex(SoundManager.BUTTON);
                }
                if (gridBarT == null) {
                    gridBarT = new SpriteWidget(42, 3);
                    gridBarT.setIndex(SoundManager.BUTTON);
                }
                if (compP == null) {
                    compP = new Button2(42, 4);
                    compP.setIndex(SoundManager.BUTTON);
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
                    compN.setIndex(SoundManager.BUTTON);
                }
                if (comboBadgeB == null) {
                    comboBadgeB = new SpriteWidget(56, 3);
                    comboBadgeB.setIndex(SoundManager.BUTTON);
                }
                if (compO == null) {
                    compO = new Button2(0, 22);
                    compO.setIndex(SoundManager.BUTTON);
                }
                break;
            }
            default:
                break;
        }
    }

    // --- Timer ---
    public final void resetClock() {
        // Reads the wall-clock time and restarts the combo best, the second counter, the play
        // clock and bonusCount, which drives the even-minute pickup text.
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        this.clockHour = cal.get(Calendar.HOUR);
        this.clockMinute = cal.get(Calendar.MINUTE);
        this.clockSecond = cal.get(Calendar.SECOND);
        BattleScene.bestCombo = 0;
        BattleScene.clockSecondsB = 0;
        this.clockBase = BattleScene.selectedTower;
        BattleScene.clockRunning = false;
        BattleScene.clockTicks = 0;
        BattleScene.bonusCount = 0;
    }

	/**
	 * Builds the battle HUD widgets that do not yet exist and resets the per-level ones. The
	 * banner widgets start disabled, the emitters are created once with their particle frames, and
	 * the bars and frames load once. It ends by clearing the log, forcing a cellCount refresh and
	 * finding the first quest.
	 */
	private static void initTextures() {
		if (blankBar == null)
			blankBar = new Button2(1, 1);
		blankBar.setEnabled(false);
		if (tipSprite == null) {
			tipSprite = new SpriteWidget(38, 17);
			tipSprite.setEnabled(false);
		}
		if (closeButton == null) {
			closeButton = new SpriteWidget(38, 43);
			closeButton.setEnabled(false);
		}
		if (hudFrame == null) {
			hudFrame = new SpriteWidget(38, 42);
			hudFrame.setFrame2(1);
		}
		if (dialogBox == null)
			dialogBox = new SpriteWidget(38, 19);
		// Without payFlagA the treasure button is turned off on every call. payFlagA gates
		// bagButton (which also needs giftFlagA false) and confirmButtonB only when those two are
		// first created.
		if (!payFlagA)
			dialogBox.setEnabled(false);
		if (bannerSprite == null)
			bannerSprite = new SpriteWidget(32, 16);
		if (bannerSlide == null) {
			bannerSlide = new Blinker(bannerSprite, 20, -bannerSprite.bounds
					.getWidth(), bannerSprite.bounds.getTop(), 800, bannerSprite.bounds.
					getTop());
		}
		bannerSprite.setEnabled(false);
		if (bannerText == null)
			bannerText = new RichText(32, 17, 3);
		bannerText.textColor = 0xc0a482;
		if (bannerTextSlide == null) {
			bannerTextSlide = new Blinker(bannerText, 20, -bannerText.bounds.getWidth(),
					bannerText.bounds.getTop(), 800, bannerText.bounds.getTop());
		}
		bannerText.setEnabled(false);
		if (goodsBackFrames == null) {
			goodsBackFrames = new BitmapSprite[6];
			for (int k = 0; k < 6; k++)
				goodsBackFrames[k] = GameUtils.loadImage(
						"goodsback/" + (k + 1));

		}
		if (spriteSetF == null) {
			spriteSetF = new BitmapSprite[2];
			spriteSetF[0] = GameUtils.loadImage("pad/vpad");
			spriteSetF[1] = GameUtils.loadImage(
					"pad/vpadmid");
		}
		if (padFrames == null) {
			padFrames = new BitmapSprite[2];
			for (int i = 0; i < 2; i++)
				padFrames[i] = GameUtils
						.loadImage("pad/gongjijian" + i);

		}
		if (dpadMain == null) {
			dpadMain = new TouchControl(new Rect2(LayoutUtil.getRect(
					38, 6)), spriteSetF);
			dpadMain.selected = true;
		}
		if (dpadSide == null)
			dpadSide = new Indicator(new Rect2(LayoutUtil
					.getRect(38, 27)), padFrames);
		if (comboSprites == null) {
			comboSprites = new BitmapSprite[6];
			for (int i = 0; i < 6; i++)
				comboSprites[i] = GameUtils.loadImage("fire"
						+ i);

		}
		if (changeFrames == null) {
			changeFrames = new BitmapSprite[4];
			for (int i = 0; i < 4; i++)
				changeFrames[i] = GameUtils
						.loadImage(("particle/change") + "/" + i);

		}
		if (changeEffect == null) {
			changeEffect = new ParticleEmitter(100, 3, 2, 25);
			changeEffect.spec = new SpriteSpec(changeFrames,
					changeSpeeds);
			changeEffect.spawnArea = new Rect2(0, 480, 800,
					0);
			changeEffect.driftX = 0;
			changeEffect.driftY = -2;
		}
		if (fireEffect == null) {
			fireEffect = new ParticleEmitter(100, 3, 2, 15);
			fireEffect.spec = new SpriteSpec(comboSprites, fireSpeeds);
			fireEffect.spawnArea = new Rect2(0, 480, 800, 0);
			fireEffect.driftX = 0;
			fireEffect.driftY = -2;
		}
		if (bottomBarA == null)
			bottomBarA = new Button2(15);

		if (bottomBarB == null)
			bottomBarB = new Button2(35);

		if (compK == null) {
			compK = new Button2(13);
			compK.setEnabled(false);
		}
		if (bagButton == null) {
			bagButton = new SpriteWidget(38, 45);
			cursorIndex++;
			bagButton.setEnabled(false);
			if (payFlagA)
				if (!giftFlagA)
					bagButton.setEnabled(true);
		}
		if (confirmButtonB == null) {
			confirmButtonB = new SpriteWidget(38, 46);
			confirmButtonB.setEnabled(false);
			if (payFlagA)
				confirmButtonB.setEnabled(true);
		}
		if (taskTraceText == null) {
			taskTraceText = new RichText(38, 8, 20);
			taskTraceText.setEnabled(true);
		}
		if (gridBarN == null) {
			gridBarN = new SpriteWidget(38, 9, 30, 0);
			gridBarN.setEnabled(false);
		} else {
			// An existing gridBarN is pointed at the current imageArrayA[30] again and hidden.
			gridBarN.animator.setScene(ResourceLoader.imageArrayA[30]);
			gridBarN.setEnabled(false);

		}
		if (spriteE == null) {
			spriteE = GameUtils.loadImage("xue_1");
			spriteF = GameUtils.loadImage("xue_2");
			spriteG = GameUtils.loadImage("xue_3");
			spriteH = GameUtils.loadImage(
					"xue_4");
		}
		if (enemyFrame == null)
			enemyFrame = GameUtils.loadImage(
					"enemy_kuang");

		if (bossFrame == null)
			bossFrame = GameUtils.loadImage(
					"boss_kuang");

		if (arrowUp == null) {
			arrowUp = new SpriteWidget(38, 10);
			arrowUp.setEnabled(false);
		}
		if (arrowDown == null) {
			arrowDown = new SpriteWidget(38, 1);
			arrowDown.setEnabled(false);
		}
		if (buttonD == null) {
			buttonD = new TimedSprite(38, 2, 1, 1, spriteG);

			buttonD.resetDirection();
			buttonD.setOverlay(spriteH);
			buttonD.setEnabled(false);
		}
		if (spriteSetE == null) {
			spriteSetE = new BitmapSprite[1];
			spriteSetE[0] = GameUtils.loadImage(
					"xuecao_03");
		}
		// buttonE shows stats[7] against stats[15] in drawScene. buttonA and buttonB show stats[1]
		// over stats[2] and stats[3] over stats[4], updated in onUpdate.
		if (buttonE == null) {
			buttonE = new TimedSprite(24, spriteSetE);
			buttonE.resetDirection();
			buttonE.setEnabled(true);
		}
		if (buttonC == null) {
			buttonC = new TimedSprite(38, 11, 1, 1, spriteE);
			buttonC.resetDirection();
			buttonC.setOverlay(spriteF);
			buttonC.setEnabled(false);
		}
		if (spriteSetC == null) {
			spriteSetC = new BitmapSprite[1];
			spriteSetC[0] = GameUtils.loadImage(
					"xuecao_01");
		}
		if (spriteSetD == null) {
			spriteSetD = new BitmapSprite[1];
			spriteSetD[0] = GameUtils.loadImage(
					"xuecao_02");
		}
		if (buttonA == null) {
			buttonA = new TimedSprite(4, spriteSetC);
			buttonA.resetDirection();
		}
		if (buttonB == null) {
			buttonB = new TimedSprite(5, spriteSetD);
			buttonB.resetDirection();
		}
		if (gridBarJ == null) {
			gridBarJ = new SpriteWidget(38, 3);
		}
		if (damageRect == null) {
			damageRect = new Rect2(LayoutUtil.getRect(
					38, 12));
		}
		if (menuState == null) {
			menuState = new TextSprite(38, 25);
		}
		if (itemSlots == null) {
			itemSlots = new UnitSprite[4];
			itemSlots[0] = new UnitSprite(38, 20, null);
			itemSlots[1] = new UnitSprite(38, 21, null);
			itemSlots[2] = new UnitSprite(38, 22, null);
			itemSlots[3] = new UnitSprite(38, 23, null);
		}
		if (compC == null) {
			compC = new Button2(38, 34);
			compC.setIndex(SoundManager.BUTTON);
		}
		initButtons();
		if (slot1 == null)
			slot1 = new UnitSprite(38, 28, null);

		if (slot2 == null)
			slot2 = new UnitSprite(38, 29, null);

		if (slot3 == null)
			slot3 = new UnitSprite(38, 30, null);

		if (slot4 == null)
			slot4 = new UnitSprite(38, 31, null);

		if (altSlot1 == null)
			altSlot1 = new UnitSprite(38, 28, null);

		if (altSlot2 == null)
			altSlot2 = new UnitSprite(38, 29, null);

		if (altSlot3 == null)
			altSlot3 = new UnitSprite(38, 30, null);

		if (altSlot4 == null)
			altSlot4 = new UnitSprite(38, 31, null);

		// Apply saved slot ids once: 0 clears the slot, -1 means already applied.
		if (GameSaver.slotIds != null) {
			for (int i = 0; i < GameSaver.slotIds.length; i++) {
				if (GameSaver.slotIds[i] == 0) {
					itemSlots[i].setUnit((Equipment) null);
				} else {
					if (GameSaver.slotIds[i] == -1)
						continue;
					int id = GameSaver.slotIds[i];
					if (ItemCache.itemsById
							.containsKey(String.valueOf(id))) {
						Equipment item = (Equipment)
							ItemCache.itemsById
								.get(String
											.valueOf(id));
						itemSlots[i].setUnit(item);
					}
				}
				GameSaver.slotIds[i] = -1;
			}
		}
		// The small map is created once, with routes drawn and its viewport set from layout rect
		// 39,7; autoButton follows whether it is active.
		if (autoMode == null) {
			autoMode = new SmallMap();
			autoMode.addActiveSlot();
			autoMode.loadMapInfo();
			autoMode.drawRoutes = true;
			autoMode.setFadeColor();
			Rect2 r = new Rect2(LayoutUtil
					.getRect(39, 7));
			autoMode.setViewport(r);
		}
		if (autoButton == null) {
			autoButton = new SpriteWidget(39, 1);
			autoButton.setEnabled(autoMode.isActive());
			autoButton.setFrame2(8);
		}
		if (autoToggle == null) {
			autoToggle = new Button2(39, 6);
			autoToggle.setEnabled(false);
			autoToggle.setIndex(SoundManager.BUTTON);
		}
		// cellCount -1 differs from any level, so onUpdate refreshes menuState on the next frame.
		cellCount = -1;
		flagS = false;
		flagA = false;
		indexA = 0;
		listA.removeAllElements();
		indexB = 0;
		findFirstMission();
	}

	/**
	 * Replaces every slot with a fresh Actor, then puts one Player object (created on first use)
	 * back in slot 0 with its sprite cleared.
	 */
	private static void resetEnemies() {
		for (int i = 0; i < actors.length; i++) {
			actors[i] = new Actor();
			if (actors[i].sprite != null) {
				actors[i].sprite.releaseFrameData();
				actors[i].sprite = null;
			}
		}
		if (player == null)
			player = new Player();

		player.sprite = null;
		actors[0] = player;
	}

	private static void initEnemySlots() {
		if (Debug.traceEnabled)
			Debug.activeActorCount = 0;

		// Chain all 150 slots into a free list; each slot links to its neighbours.
		for (int i = 0; i < 150; i++) {
			// Chain all 150 slots into a doubly linked free list: nextActor holds the next index
			// and prevActor the previous, and -1 ends the chain at both sides. The actors array
			// and both int arrays need at least 150 entries.
			nextActor[i] = (short) (i + 1);
			prevActor[i] = (short) (i - 1);
			actors[i].slotIndex = -1;
		}

		prevActor[0] = -1;
		nextActor[149] = -1;
		pendingCount = -1;
		currentSlot = 0;
	}

	/**
	 * Activates the scene objects the camera reaches, removes those it has left, then updates
	 * every active actor. An object is active when its scene data has flag value 4, or when its
	 * mask overlaps the camera mask and its rectangle meets the camera's. Activation calls
	 * spawnActor without force, so objects with flag value 2 stay out; removal destroys the actor.
	 */
	private static void clearPickups() {
		long bitMask = buildVisibilityMask(Camera.clipRect);
		for (int i = ResourceLoader.sceneLength - 1; i >= 0; i--) {
			boolean andAlways = (ResourceLoader.sceneDataShorts[ResourceLoader.sceneKeyOffsets[i] + 2] & 4) == 4;
			boolean bitMatches = (cachedLongs[i] & bitMask) != 0;
			boolean intersectsClip = GameUtils
					.rectsIntersect(Camera.clipRect,
							readSlotData(i, Actor.hitBox));
			boolean shouldActivate = (andAlways || (bitMatches && intersectsClip));
			boolean shouldDeactivate = !shouldActivate;
			short slot = actorSlotMap[i];
			if (shouldActivate) {
				if (slot < 0) {
					Actor actor = spawnActor(
							i, false);
					if (actor != null) {
						try {
							actor.resetState();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if ((shouldDeactivate) && (slot >= 0)) {
				Actor actor = removeActor(slot);
				if (actor != null) {
					actor.destroy();
				}
			}
		}
		// While a mission script runs, actors with a path only follow their script.
		boolean scripted = (BattleScene.counterA >= 0) && (BattleScene.currentMission >= 0);
		int counter_tmp = BattleScene.pendingCount;
		Actor s;
		while (counter_tmp >= 0) {
			listNext = nextActor[counter_tmp];
			s = actors[counter_tmp];
			if (scripted && (s.pathId >= 0)) {
				s.tickSprite();
				s.runScript();
			} else {
				short ab[] = ResourceLoader.sectionFlags;
				int k = s.typeId;
				s.tickStunTimer();
				s.tickSprite();
				s.updateCombat();
				// The camera is updated after each actor, following Camera.getTarget when there is
				// one.
				if ((s = Camera.getTarget()) != null) {
					s.syncCamera();
					Camera.update(true);
				} else {
					Camera.update(false);
				}
			}
			counter_tmp = listNext;
		}

	}

	/**
	 * Runs the mission script. With counterA below 0, it clears every actor's path, binds trigger
	 * j of the mission to path j (spawning actors on demand) and runs the first step. Later calls
	 * advance counterA once per call, or once per three calls while ScreenEffects.paused, with
	 * counterB counting in thirds; nine paused calls advance three steps. Reaching sceneTriggerIds
	 * for the mission ends the script and opens screen 101.
	 */
	private static void tickPickups() {
		if (BattleScene.counterA < 0) {
			for (int k2 = BattleScene.pendingCount; k2 >= 0; k2 = nextActor[k2]) {
				Actor actor = actors[k2];
				actor.pathId = -1;
			}
			BattleScene.counterA = 0;
			BattleScene.counterB = 0;
			for (int j2 = 0; j2 < ResourceLoader.sceneTriggerCounts[BattleScene.currentMission]; j2++) {
				Actor actor = getActor(ResourceLoader.triggerCodes[BattleScene.currentMission][j2]);
				actor.pathId = j2;
				actor.pathStep = 0;
				actor.runScript();
			}
			return;
		}
		if (ScreenEffects.paused) {
			BattleScene.counterB++;
			if (BattleScene.counterB % 3 == 0)
				BattleScene.counterA++;

		} else {
			BattleScene.counterB += 3;
			BattleScene.counterA++;
		}
		if (BattleScene.counterA >= ResourceLoader.sceneTriggerIds[BattleScene.currentMission]) {
			BattleScene.resetState();
			BattleScene.setScreen(101);
		} else {
			// The player sprite's stat 16399 picks the camera mode. 1 or 2 update the camera, and
			// 1 also syncs it to the player. Any other value centres the view on the sprite and
			// calls update(true) only on path step 0.
			if ((BattleScene.playerSprite.readStat(16399) == 2) || BattleScene.playerSprite.readStat(16399) == 1) {
				Camera.update(true);
				if (BattleScene.playerSprite.readStat(16399) == 1)
					BattleScene.player.syncCamera();
			} else {
				Camera.viewX = BattleScene.playerSprite.posX >> 8;
				Camera.viewY = BattleScene.playerSprite.posY >> 8;
				if (BattleScene.playerSprite.pathStep == 0)
					Camera.update(true);
				else
					Camera.update(false);
			}
		}
	}

	/**
	 * Opens the bag view over the battle: the background, the close button, the take-out button
	 * compR and a horizontal list of unsorted items laid out as in layoutSlots. The first item is
	 * preselected with its sale text shown, and the highlight copies its bounds.
	 */
	private void initStageView() {
		if (effectD == null) {
			effectD = new ScrollList(0, 0, 800, 480, 1);
		}
		effectD.setEnabled(true);
		effectD.clearItems();
		if (bgImage == null) {
			bgImage = new SpriteWidget(37, 6);
		}
		if (closeItemButton == null) {
			closeItemButton = new Button2(37, 12);
		}
		closeItemButton.setIndex(SoundManager.BUTTON);
		if (menuButton == null) {
			menuButton = new RichText((byte) 0, 6);
		}
		menuButton.setAlignment((byte) 1);
		menuButton.setEnabled(false);
		if (compR == null) {
			compR = new Button2(37, 15);
		}
		compR.setIndex(SoundManager.BUTTON);
		if (itemList == null) {
			itemList = new ScrollPanel(37, 7);
		}
		itemList.clearItems();
		itemList.vertical = false;
		short rect[] = LayoutUtil.getRect(37, 8);
		short startX = rect[0];
		short startY = rect[1];
		short maxItems = rect[2];
		short margin = rect[3];
		rect = LayoutUtil.getRect(37, 9);
		int moveEndX = rect[0];
		int paddingX = moveEndX - startX - maxItems;
		for (int i3 = 0; i3 < Player.inventory2.size(); i3++) {
			SpriteWidget buttonSlot = new SpriteWidget(2, 55);
			buttonSlot.bounds
					.setBounds(
							i3
									* (maxItems +
										paddingX)
									+
									startX,
							startY,
							maxItems, margin);
			itemList.addItem(buttonSlot);
			UnitSprite itemSlot = new UnitSprite(
					2, 55, (Equipment)
							Player.inventory2
									.get(i3));
			itemSlot.bounds
					.setBounds(
							i3
									* (maxItems +
										paddingX)
									+
									startX,
							startY,
							maxItems, margin);
			if (itemSlot.getUnit()
					.getCount() <= 0) {
				itemSlot.setShowName(false);
			}
			if (i3 == 0) {
				menuItem = itemSlot;
				menuButton
						.setItemText(
								menuItem
										.getUnit()
										.getSaleText(),
								menuItem.bounds
										.anchorPoint(3)[0],
								menuItem.bounds
										.anchorPoint(3)[1],
								menuItem
										.getUnit());
			}
			itemList.addItem(itemSlot);
		}
		effectD.addItem(bgImage);
		effectD.addItem(closeItemButton);
		effectD.addItem(compR);
		effectD.addItem(itemList);
		if (gridBarAa == null) {
			gridBarAa = new SpriteWidget(3, 21, 33);
			gridBarAa.setEnabled(false);
		}
		if (menuItem != null) {
			gridBarAa.bounds.copyFrom(menuItem.bounds);
			gridBarAa.setEnabled(true);
		}
		layoutSlots(false);
	}

	/**
	 * Reads one boolean per gift pack, in the order sendGiftData writes them.
	 */
	private static void loadGiftState() {
		RecordStream store = RecordStream
				.getInstance();
		if (RecordStream.recordExists("XiYou_MM_NET_Gift")) {
			store.beginRead("XiYou_MM_NET_Gift");
			for (int i = 0; i < flagArray.length; i++) {
				flagArray[i] = store
						.readBoolean();
			}
			store.closeReader();
		} else {
			return;
		}
	}

	/**
	 * Moves to the next guide step. Its text is laid out at anchor 3 with line width 100, and the
	 * spotlight restarts from fadeTotal. Past the last step the text closes and buttonsActive is
	 * cleared, which ends the guide.
	 */
	private static void advanceStep() {
		activePanel++;
		frameTick = 0;
		if (activePanel < frameCount) {
			frameRenderer.close();
			RichText.lineWidth = 100;
			int textX = buttonList[activePanel]
					.anchorPoint(3)[0];
			int textY = buttonList[activePanel]
					.anchorPoint(3)[1];
			frameRenderer
					.setTextAt(
							ResourceLoader.stringTableB[frameIndices[activePanel]],
							textX, textY);
			countAa = fadeTotal;
			updateStepSprite();
			RichText.lineWidth = 20;
		} else {
			frameRenderer.close();
		}
		if (activePanel >= frameCount)
			buttonsActive = false;

	}

	/**
	 * Releases the previous highlight and makes a new one over the step's rectangle, with frame 16
	 * for flag 0 and 18 for any other flag.
	 */
	private static void updateStepSprite() {
		if (gridBarX != null) {
			gridBarX.release();
			gridBarX = null;
		}
		if (frameFlags[activePanel] == 0)
			gridBarX = new SpriteWidget(3, 14,
					16);
		else
			gridBarX = new SpriteWidget(3, 14,
					18);

		gridBarX.bounds
				.copyFrom(buttonList[activePanel]);
	}

	/**
	 * Loads the HUD fonts once, builds the number renderers and copies the three cost pairs from
	 * itemStatTable. It then makes the ten toasts and the banner panel with its slides; any
	 * existing toasts are replaced.
	 */
	public static void initHud() {
		if (equippedIcon == null)
			equippedIcon = GameUtils
					.loadImage("equiped");

		if (numberFont == null)
			numberFont = GameUtils
					.loadImage("numfont");

		if (goodsNumberFont == null)
			goodsNumberFont = GameUtils
					.loadImage("goodsnum");

		if (goodsBackground == null)
			goodsBackground = GameUtils.loadImage("numcolor");

		comboBarA = new SymbolRenderer
				(goodsBackground, 5);
		comboBarB = new SymbolRenderer
				(numberFont, 1);
		audioPlayer = new SymbolRenderer
				(goodsNumberFont, 1);
		costA = GameData.itemStatTable[16][3];
		coinCount = GameData.itemStatTable[16][1];
		costC = GameData.itemStatTable[17][3];
		costD = GameData.itemStatTable[17][1];
		costE = GameData.itemStatTable[18][3];
		costF = GameData.itemStatTable[18][1];
		BattleScene.selectedTower = 0;
		healthBars = new RichText[10];
		healthValues = new int[10];
		for (int k = 0; k < 10; k++) {
			healthBars[k] = new RichText(
					0, 0, 3);
			healthBars[k].setEnabled(false);
			healthValues[k] = 0;
		}
		menuPanel = new SpriteWidget(41, 1);

		buttonLeft = new Blinker(menuPanel,
				25, menuPanel.bounds.getLeft(), -menuPanel.bounds.getHeight(), menuPanel.bounds.getLeft(), 480);
		menuPanel.setEnabled(false);
		overlay = new RichText(41, 2, 3);
		overlay.textColor = (0xc0a482);
		overlay.setAlignment((byte) 0);
		buttonRight = new Blinker(overlay, 25,
				menuPanel.bounds.getLeft(), -menuPanel.bounds.getHeight(), menuPanel.bounds.getLeft(), 480);
		overlay.setEnabled(false);
		if (hud == null) {
			hud = new RichText((byte) 0, 6);
			hud.close();
		}
	}

	/**
	 * Sets countL and shows j/10, asking the label for its top + 20 and the bar for its top + 50.
	 */
	public static void showRound(int j) {
		BattleScene.countL = j;
		if (labelRight != null) {
			labelRight.setText(j +
					"/10");
			labelRight.setBounds(
							labelRight.bounds
									.getLeft(),
							labelRight.bounds
									.getTop()
									+
									20,
							labelRight.bounds
									.getWidth(),
							labelRight.bounds
									.getHeight(),
							10);
			gridBarI.setBoundsScaled(
							gridBarI.bounds
									.getLeft(),
							gridBarI.bounds
									.getTop()
									+
									50,
							gridBarI.bounds
									.getWidth(),
							gridBarI.bounds
									.getHeight());
		}
	}

	/**
	 * Shows j/k, asking both the label and the bar for their top + 50.
	 */
	public static void showFraction(int j, int k) {
		if (fractionLabel != null) {
			fractionLabel
					.setText(j +
							"/" + k);
			fractionLabel.setBounds(
							fractionLabel.bounds
									.getLeft(),
							fractionLabel.bounds
									.getTop()
									+
									50,
							fractionLabel.bounds
									.getWidth(),
							fractionLabel.bounds
									.getHeight(),
							10);
			fractionBar.setBoundsScaled(
							fractionBar.bounds
									.getLeft(),
							fractionBar.bounds
									.getTop()
									+
									50,
							fractionBar.bounds
									.getWidth(),
							fractionBar.bounds
									.getHeight());
		}
	}

	// Uses the item in quick slot 1-6; slots 1-4 come from the page chosen by activeTab.
	private static void useSlot(int slot) {
		Equipment item = null;
		if (activeTab == 0) {
			switch (slot) {
			case 1:
				item = slot1.getUnit();
				break;
			case 2:
				item = slot2.getUnit();
				break;
			case 3:
				item = slot3.getUnit();
				break;
			case 4:
				item = slot4.getUnit();
				break;
			case 5:
				item = bottomRightSlot.getUnit();
				break;
			case 6:
				item = bottomSlot.getUnit();
				break;
			default:
				break;
			}
		} else {
			switch (slot) {
			case 1:
				item = altSlot1.getUnit();
				break;
			case 2:
				item = altSlot2.getUnit();
				break;
			case 3:
				item = altSlot3.getUnit();
				break;
			case 4:
				item = altSlot4.getUnit();
				break;
			case 5:
				item = bottomRightSlot.getUnit();
				break;
			case 6:
				item = bottomSlot.getUnit();
				break;
			default:
				break;
			}
		}
		// After use, resetTopSlots empties any slot whose consumable has run out.
		player.useSkill(item);
		resetTopSlots();
	}

	/**
	 * Starts the 90-update clock counted in onUpdate.
	 */
	public static void setRedraw() {
		clockRunning = true;
	}

	/**
	 * pointerId and action carry the x and y given by the pointer handlers, and screen carries the
	 * event code: 1 from drags, 0 release, 2 press, 3 repeat, 4 enter, 5 move. On screen 4 the
	 * order of priority is the story title, small map, world map, bag view and battle controls.
	 * Screens 23 and 46 handle their own buttons.
	 */
	@Override
	public final void onInput(int pointerId, int action, byte screen) {
		switch (screenState) {
		case 4:
			if (dialogLayer != null) {
				break;
			}
			if (autoMode.isActive()) {
				if ((autoToggle.handleTouch(pointerId, action, screen)
						|| compK.handleTouch(pointerId, action, screen))
						&& screen == 1) {
					autoMode.setVisible(!autoMode.isActive());
					autoButton.setEnabled(autoMode.isActive());
					autoButton.setLayer(0);
					autoButton.animator.clearFlag(4);
					autoToggle.setEnabled(autoMode.isActive());
				}
				autoMode.handleDrag(pointerId, action, screen);
				break;
			}
			if (onWorldMap) {
				// On the world map, a tap that no button takes moves the hero to it. When
				// MissionEvent reports the same active index as before, buttons 20480 are pressed.
				// busy then blocks the dispatch of the next drag.
				if (blankBar != null && blankBar.handleTouch(pointerId, action, screen)
						&& screen == 1) {
					MapScreen.mode = 1;
					setScreen(42);
				}
				if (actionButton1 != null && actionButton1.handleTouch(pointerId, action, screen)
						&& screen == 1) {
					setScreen(7);
					break;
				}
				if (actionButton3 != null && actionButton3.handleTouch(pointerId, action, screen)) {
					if (screen == 0) {
						resourceLoader.playSound((int) SoundManager.BUTTON);
					}
					if (screen == 1) {
						setScreen(39);
						break;
					}
				}
				if (actionButton2 != null && actionButton2.handleTouch(pointerId, action, screen)
						&& screen == 1) {
					setScreen(12);
					break;
				}
				if (screen == 1 && gameInstance != null) {
					hud.close();
					gameInstance.posX = pointerId << 8;
					gameInstance.posY = action << 8;
					MissionEvent.calcBonus(pointerId, action);
					if (MissionEvent.prevIndex == MissionEvent.activeIndex
							&& MissionEvent.prevIndex != -1) {
						handleSelection(20480);
					}
					MissionEvent.calcStat(pointerId, action);
					busy = true;
				}
				break;
			}
			// In the bag view, compR moves menuItem into the player's items and shows a toast
			// either way, rebuilding the row on success. Event 2 on the list clears the selection,
			// and event 1 picks the first UnitSprite that was hit.
			if (effectD != null && effectD.isEnabled()) {
				if (closeItemButton.handleTouch(pointerId, action, screen)) {
					if (screen == 1) {
						menuButton.close();
						effectD.setEnabled(false);
					}
					break;
				}
				if (compR.handleTouch(pointerId, action, screen)) {
					if (screen == 1) {
						menuButton.close();
						if (menuItem == null) {
							showToast("请在百纳带中选择物品!");
							break;
						}
						Actor.clearDropLog();
						if (Player.addItem(menuItem.getUnit())) {
							showToast("从百纳带中获得:"
									+ menuItem.getUnit().getFullName());
							resourceLoader.playSound((int) SoundManager.GET_ITEM);
							Player.removeInventoryItem(menuItem.getUnit());
							layoutSlots(true);
							break;
						}
						showToast("包裹已满!");
					}
					break;
				}
				if (itemList.handleTouch(pointerId, action, screen)) {
					if (screen == 2) {
						menuItem = null;
						menuButton.close();
					}
					if (screen == 1) {
						for (int i = 0; i < itemList.hitItems.size(); i++) {
							ScrollItem t2 = (ScrollItem) itemList.hitItems.get(i);
							if (t2.item.getType() == 4) {
								UnitSprite V1 = (UnitSprite) t2.item;
								V1.handleTouch(pointerId, action, screen);
								menuItem = V1;
								menuButton.close();
								menuButton.setItemText(menuItem.getUnit().getSaleText(),
										menuItem.bounds.anchorPoint(3)[0],
										menuItem.bounds.anchorPoint(3)[1],
										menuItem.getUnit());
								break;
							}
						}
						if (itemList.hitItems.size() <= 0) {
							menuItem = null;
						}
					}
				}
				break;
			}
			if (!paused) {
				if (compK != null && compK.isEnabled()
						&& compK.handleTouch(pointerId, action, screen)
						&& screen == 1 && !autoMode.isActive()) {
					if (SmallMap.ready) {
						autoMode.setVisible(!autoMode.isActive());
						autoButton.setEnabled(autoMode.isActive());
						autoToggle.setEnabled(autoMode.isActive());
					}
				}
				if (bottomBarA.handleTouch(pointerId, action, screen)) {
					if (screen == 1) {
						setScreen(12);
					}
					break;
				}
				if (bagButton.handleTouch(pointerId, action, screen)) {
					if (screen == 1) {
						setScreen(45);
					}
					break;
				}
				if (confirmButtonB.handleTouch(pointerId, action, screen)) {
					if (screen == 1) {
						flagAp = true;
						setScreen(44);
					}
					break;
				}
				if (dialogBox.isEnabled() && dialogBox.handleTouch(pointerId, action, screen)) {
					if (screen == 0) {
						resourceLoader.playSound((int) SoundManager.BUTTON);
					}
					if (screen == 1) {
						setScreen(39);
						break;
					}
				}
				if (extraLayer != null && extraLayer.handleTouch(pointerId, action, screen)
						&& screen == 1) {
					initStageView();
				}
				if (gridBarP != null && gridBarP.handleTouch(pointerId, action, screen)
						&& screen == 1) {
					setScreen(37);
					gridBarP.setEnabled(false);
				}
				// A release on the attack area opens screen 7; anything else goes to the pads and slots
				if (!damageRect.contains(pointerId, action)
						&& !bottomBarB.handleTouch(pointerId, action, screen)
						|| screen != 1) {
					// dpadSide result 0 also presses 16384, while results 1 and 2 only change the
					// camera mode.
					switch (dpadSide.onTouch(pointerId, action, (int) screen)) {
					case 0:
						player.setCameraMode((byte) 5);
						handleSelection(16384);
						break;
					case 1:
						player.setCameraMode((byte) 6);
						break;
					case 2:
						player.setCameraMode((byte) 0);
						break;
					default:
						break;
					}

					switch (dpadMain.onTouch(pointerId, action, (int) screen)) {
					case 2:
						player.setCameraMode((byte) 0);
						break;
					case 3:
						player.setCameraMode((byte) 1);
						break;
					case 4:
						player.setCameraMode((byte) 2);
						break;
					case 5:
						player.setCameraMode((byte) 3);
						break;
					case 6:
						player.setCameraMode((byte) 4);
						break;
					case 8:
						player.setCameraMode((byte) 7);
						break;
					case 9:
						player.setCameraMode((byte) 8);
						break;
					case 10:
						player.setCameraMode((byte) 9);
						break;
					case 11:
						player.setCameraMode((byte) 10);
						break;
					case 12:
						player.setCameraMode((byte) 12);
						break;
					case 13:
						player.setCameraMode((byte) 13);
						break;
					case 98:
						player.setCameraMode((byte) 20);
						break;
					default:
						break;
					}

					if (closeButton.handleTouch(pointerId, action, screen)
							&& (screen == 1 || screen == 4)) {
						// closeButton only disables itself and hides the panels when useSkill
						// reports success for this cached item.
						Equipment equipItem = (Equipment) ItemCache.itemsById
								.get(String.valueOf(33558528));
						if (player.useSkill(equipItem)) {
							closeButton.setEnabled(false);
							setPanelsVisible(false);
						}
						resetTopSlots();
						break;
					}
					// compC flips the quick-slot page. compA uses bottomSlot (6), cancelButton
					// uses bottomRightSlot (5), and compD to compG use slots 1 to 4 of the shown
					// page, on event 1 or 4.
					if (compC.handleTouch(pointerId, action, screen)
							&& (screen == 1 || screen == 4)) {
						animateSlots();
						break;
					}
					if (compA.handleTouch(pointerId, action, screen)
							&& (screen == 1 || screen == 4)) {
						useSlot(6);
					}
					if (cancelButton.handleTouch(pointerId, action, screen)
							&& (screen == 1 || screen == 4)) {
						useSlot(5);
					}
					if (compD.handleTouch(pointerId, action, screen)
							&& (screen == 1 || screen == 4)) {
						useSlot(1);
					}
					if (compE.handleTouch(pointerId, action, screen)
							&& (screen == 1 || screen == 4)) {
						useSlot(2);
					}
					if (compF.handleTouch(pointerId, action, screen)
							&& (screen == 1 || screen == 4)) {
						useSlot(3);
					}
					if (compG.handleTouch(pointerId, action, screen)
							&& (screen == 1 || screen == 4)) {
						useSlot(4);
					}
					break;
				}
				setScreen(7);
			}
			break;
		// Revive screen. bookButton spends one revive item, with uid 0x3000000 | table 66 value <<
		// 8: first from the stack table, removing the stack when it reaches 0, then from
		// inventory2. The player comes back with full stats[1], cleared status effects and a
		// stunTimer of 80. With no item left, flagAk is set and billing.a is called with 3.
		case 23:
			if (bookButton.handleTouch(pointerId, action, screen)) {
				if (screen == 1) {
					boolean t = true;
					short[][] petStats = GameData.petStats;
					GameData.getTableValue(66, 1);
					int t2 = 0x3000000 | GameData.getTableValue(66, 1) << 8;
					if (StackTable.itemsById.containsKey(String.valueOf(t2))) {
						Equipment t3 = (Equipment) StackTable.itemsById
								.get(String.valueOf(t2));
						int count = t3.getCount();
						t3.setCount(count - 1);
						showMessage("九转还魂丹剩余" + (count - 1) + "个");
						if (count - 1 <= 0) {
							Player.takeItemFromInv(t3);
						}
						// Revive the player
						for (int i = 0; player.statusEffects != null
								&& i < player.statusEffects.length; i++) {
							player.statusEffects[i][0] = 0;
						}
						player.silenced = false;
						player.stats[1] = player.stats[2];
						player.stunTimer = 80;
						player.calcStat(25, -1);
						if (player.sprite.sequenceIndex == 0) {
							resourceLoader.playSound((int) SoundManager.LEVEL_UP);
						}
						setScreen(4);
						break;
					}
					if (Player.inventory2 != null && Player.inventory2.size() > 0) {
						for (int i = 0; i < Player.inventory2.size(); i++) {
							if (((Equipment) Player.inventory2.get(i)).getUid() == t2) {
								showMessage("已从百衲带中使用九转还魂丹");
								Player.inventory2.remove(i);
								for (int j = 0; player.statusEffects != null
										&& j < player.statusEffects.length; j++) {
									player.statusEffects[j][0] = 0;
								}
								player.silenced = false;
								player.stats[1] = player.stats[2];
								player.stunTimer = 80;
								player.calcStat(25, -1);
								if (player.sprite.sequenceIndex == 0) {
									resourceLoader.playSound((int) SoundManager.LEVEL_UP);
								}
								setScreen(4);
								t = false;
								break;
							}
						}
					}
					// No revive pill anywhere: offer to buy one
					if (t) {
						flagAk = true;
						billing.a((byte) 3);
					}
				}
				break;
			}
			if (gridBarT.handleTouch(pointerId, action, screen)) {
				if (screen == 1) {
					if (payFlagC) {
						lastMessage = "您已购买过获得神器";
						showMessage(lastMessage);
						break;
					}
					setScreen(43);
				}
				break;
			}
			// compP returns to the level's stage with full stats[1], stats[3] at 0 and pageMode 2,
			// and takes table 68 percent off stats[7]; with 20 percent, 1000 becomes 800.
			if (compP.handleTouch(pointerId, action, screen) && screen == 1) {
				player.stats[1] = player.stats[2];
				player.setAction(0);
				player.stats[3] = 0;
				pageMode = (byte) 2;
				setStage(GameData.itemStatTable[MainMenuScreen.levelIndex][1]);
				short t5 = GameData.getTableValue(68, 1);
				player.stats[7] -= t5 * player.stats[7] / 100;
			}
			break;
		// Screen 46 passes 14 or 15 to billing.a, and compO returns to screen 4.
		case 46:
			if (compN.handleTouch(pointerId, action, screen)) {
				if (screen == 1) {
					billing.a((byte) 14);
				}
				break;
			}
			if (comboBadgeB.handleTouch(pointerId, action, screen)) {
				if (screen == 1) {
					billing.a((byte) 15);
				}
				break;
			}
			if (compO.handleTouch(pointerId, action, screen) && screen == 1) {
				setScreen(4);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A press reaches the screen only outside the guide or inside the current step's rectangle,
	 * and never while busy.
	 */
	@Override
	protected final void onPointerPressed(int x, int y) {
		if (debugMode) {
			dispatchPointer(x, y, (byte) 2);
			cursorOverlay.set(x, y);
			return;
		}
		if (!buttonsActive || buttonList[activePanel].contains(x, y)) {
			if (!busy && currentScreen != null) {
				if (flagAf) {
					currentScreen.onInput(x, y, (byte) 2);
					cursorOverlay.set(x, y);
				}
			}
			return;
		}
	}

	@Override
	protected final void onPointerReleased(int x, int y) {
		// A release inside the 100x100 corner region from (700,380) to (800,480), outside debug
		// mode, sets cancelFlag. This check runs before the debug early return.
		if (x > 700 && x < 800) {
			if (y > 380 && y < 480) {
				if (!debugMode) {
					cancelFlag = true;
				}
			}
		}
		if (debugMode) {
			dispatchPointer(x, y, (byte) 0);
			cursorOverlay.set(x, y);
			return;
		}
		if (!buttonsActive || buttonList[activePanel].contains(x, y)) {
			if (!busy && currentScreen != null) {
				if (flagAf) {
					// flagH is set before a release reaches the screen, and drags clear it again.
					flagH = true;
					currentScreen.onInput(x, y, (byte) 0);
					cursorOverlay.set(x, y);
				}
			}
			return;
		}
	}

	/**
	 * 初始化加载时屏幕显示
	 * 检测是否要显示相关资源
	 * 画子场景
	 */
	@Override
	protected final void paint(CanvasPainter graphics)
	{
		graphics.resetPaint();
		// When an emulator class was found, loaded stays false and only the note is drawn.
		if(!loaded){
			GameUtils.drawOutlinedText(graphics, "请在手机上运行游戏", 400, 240, 65, 0xF5F7D0, 0x444444);
			return;
		}
		
		ScreenEffects.active = ScreenEffects.getFlags();
		currentGraphics = graphics;

		// While suspended nothing updates and the frame is only cleared.
		if (suspended)
		{
			clearFrame(graphics, 0);
			GameUtils.drawOutlinedText(graphics,"", 400, 240, 65, 0xF5F7D0, 0x444444);
			return;
		}

		if (currentScreen == null)
		{
			System.out.println("CGame.paint():Current Screen is null");
		}

		int i = 0;
		// Debug overlay: countAt 0 draws the five menu buttons, created once, and any other value
		// draws the scrolling page list and the back button.
		if (debugMode) 
		{
			clearFrame(graphics, 0);
			
			switch(countAt){
			case 0:
				if(menuButtons == null){
					menuButtons = new Button2[5];
					menuButtons[0] = new Button2(200,30,400,"检测animationMlg");
					menuButtons[1] = new Button2(200,90,400,"检测uiMlg");
					menuButtons[2] = new Button2(200,150,400,"检测mapMlg");
					menuButtons[3] = new Button2(700,430,100,"返回");
					menuButtons[4] = new Button2(200,210,400,"替换所有图片为低画质");
				}
				for (i = 0; i < menuButtons.length; i++) 
				{
					menuButtons[i].draw(graphics);
				}
				break;
			default:
				if(dialog != null){
					dialog.updateScroll();
					dialog.draw(graphics);
				}
				 menuButtons[3].draw(graphics);
				break;
			}
		}
		else
		{
			
			if (currentScreen != null)
			{
				{
					boolean blnFlag = false;
					// Billing results. When billing.b() returns 1, billing.d() selects the reward.
					// Every handled code except 13 adds bonus points, and most also add 1 to
					// countZ and save the slot. Afterwards sendPayData stores the pay record, the
					// mail screen refreshes and billing.c() is called. When b() returns 2, d()
					// selects a reaction, mostly a message that shows only if the caller set the
					// matching flag.
					if (billing != null)
					{
						if (billing.b() == 1)
						{// 成功
							switch (billing.d())
							{
								// Code 0 sets payFlagA and flag entry 49, opens screen 101 and
								// enables the two pay buttons.
								case 0:
									bonusPoints+=5;	
									payFlagA = true;
									Settings.flags[49] = 5;
									setScreen(101);
									bagButton.setEnabled(true);
									confirmButtonB.setEnabled(true);
									MobileAgent.onEvent(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance,
											"PAY_ACTIVE_STORY");
									break;

								// Code 1 raises the level three times and saves.
								case 1:
									bonusPoints+=2;	
									countZ++;
									for (byte t = 0; t < 3; t++)
									{
										player.setLevel(player.stats[19] + 1);
									}
									GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
									lastMessage = "恭喜您获得一次免费抽取极品装备的机会";
									showMessage(lastMessage);
									MobileAgent.onEvent(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance,
											"PAY_LEVEL_UP");
									break;
								case 2:
									bonusPoints+=2;		
									countZ++;
									addScore(30000);
									GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
									if (GachaScreen.goldLabel != null)
									{
										GachaScreen.goldLabel.setText(Integer.toString(player.stats[14]));
									}
									lastMessage = "恭喜您获得一次免费抽取极品装备的机会";
									showMessage(lastMessage);
									MobileAgent.onEvent(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance,
											"PAY_GOLD");
									break;
								// Code 3 gives three of the table 66 item, the one the revive
								// screen counts. On screen 23 it instead revives the player and
								// gives two. It then refreshes that screen's count and adds 2
								// fatigue.
								case 3:
									
									bonusPoints+=4;
									countZ++;
									byte count = 3;
									if (screenState == 23)
									{
										for (int d = 0; (player.statusEffects != null) && d < player.statusEffects.length; d++)
										{
											player.statusEffects[d][0] = 0;
										}
										player.silenced = false;
										player.stats[1] = player.stats[2];
										player.stunTimer = 80;
										player.calcStat(25, -1);
										if (player.sprite.sequenceIndex == 0)
										{
											resourceLoader.playSound((int) SoundManager.LEVEL_UP);
										}
										setScreen(4);
										count =2;
									}									
									short itemId = GameData.getTableValue(66,1);
									Equipment item2 = null;
									for (byte f = 0; f < count; f++)
									{										
										Player.setDropLogging(true);
				                        item2 = Equipment.createItem((byte) 1, itemId);
										Player.addItem(item2);
										Player.setDropLogging(false);
										showToast("获得"+item2.getName());
									}
									
									if (notifyText != null) 
									{
										short[][] petStatRows = GameData.petStats;
										short row = GameData.getTableValue(66,1);
										int key = 3 << 24;
										row = GameData.getTableValue(66,1);
										key = key | row << 8;														
					
										int amount = 0;
										if (StackTable.itemsById.containsKey(String.valueOf(key)))
										{
											item2 = (Equipment) StackTable.itemsById.get(String.valueOf(key));
											amount = item2.getCount();
										}
										
										notifyText.setText(Integer.toString(amount));												

									}			
									GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
									player2.addFatigue(2);
									lastMessage = "恭喜您获得一次免费抽取极品装备的机会";
									showMessage(lastMessage);
									MobileAgent.onEvent(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance,
											"PAY_REVIVE");
									break;
								case 4:
									bonusPoints+=2;	
									countZ++;
									for (int k = 0; k < 5; k++)
									{									
										Player.setDropLogging(true);
										Equipment item3 = Equipment.createItem((byte) 1, (short)28);
										Player.addItem(item3);
										Player.setDropLogging(false);
										showToast("获得"+item3.getName());
									}
									GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
									lastMessage = "恭喜您获得一次免费抽取极品装备的机会";
									showMessage(lastMessage);
									MobileAgent.onEvent(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance,
											"PAY_SUPPRESS_RUNE");
									break;
								case 5:
									bonusPoints+=2;	
									countZ++;
									Player.invBanks++;
									if (SceneManager.taskScreen != null)
									{
										SceneManager.taskScreen.selectTab(Player.invBanks - 1, null);
									}
									flagAl = false;
									GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
									lastMessage = "恭喜您获得一次免费抽取极品装备的机会";
									showMessage(lastMessage);
									MobileAgent.onEvent(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance,
											"PAY_PACKAGE");
									break;
								// Code 16 grants a fixed item bundle plus table 66 items, two
								// normally or one when the player is revived (on screen 23 or with
								// stats[1] at 0), and sets payFlagC.
								case 16:
									{
										bonusPoints+=8;	
										countZ++;
										for (byte d = 0; d <= 0; d++)
										{
											Player.setDropLogging(true);
											Equipment item3 = Equipment.createItem((byte) 1, (short)60);
											Player.addItem(item3);
											Player.setDropLogging(false);
										}

										for (byte r = 0; r < 2; r++)
										{
											Player.setDropLogging(true);
											Equipment item12 = Equipment.createItem((byte) 1, (short)27);
											Player.addItem(item12);
											Player.setDropLogging(false);
										}
										for (byte r = 0; r < 5; r++)
										{
											Player.setDropLogging(true);
											Equipment item12 = Equipment.createItem((byte) 1, (short)14);
											Player.addItem(item12);
											Player.setDropLogging(false);
										}
										for (byte r = 0; r < 5; r++)
										{
											Player.setDropLogging(true);
											Equipment item12 = Equipment.createItem((byte) 1, (short)15);
											Player.addItem(item12);
											Player.setDropLogging(false);
										}
										for (byte r = 0; r < 5; r++)
										{
											Player.setDropLogging(true);
											Equipment item12 = Equipment.createItem((byte) 1, (short)18);
											Player.addItem(item12);
											Player.setDropLogging(false);
										}
										for (byte r = 0; r <5; r++)
										{
											Player.setDropLogging(true);
											Equipment item12 = Equipment.createItem((byte) 1, (short)17);
											Player.addItem(item12);
											Player.setDropLogging(false);
										}
										for (byte r = 0; r < 5; r++)
										{
											Player.setDropLogging(true);
											Equipment item12 = Equipment.createItem((byte) 1, (short)16);
											Player.addItem(item12);
											Player.setDropLogging(false);
										}
										Player.setDropLogging(true);
										Equipment item12 = Equipment.createItem((byte) 0, (short)168);
										Player.addItem(item12);
										item12 = Equipment.createItem((byte) 0, (short)179);
										Player.addItem(item12);
										item12 = Equipment.createItem((byte) 0, (short)180);
										Player.addItem(item12);
										item12 = Equipment.createItem((byte) 0, (short)181);
										Player.addItem(item12);
										item12 = Equipment.createItem((byte) 0, (short)182);
										Player.addItem(item12);
										Player.setDropLogging(false);
										// 复活时少送一件
										count = 2;
										if (screenState == 23 ||
												player.stats[1] <= 0)
										{
											for (int w = 0; (player.statusEffects != null) && w < player.statusEffects.length; w++)
											{
												player.statusEffects[w][0] = 0;
											}
											player.silenced = false;
											player.stats[1] = player.stats[2];
											player.stunTimer = 80;
											player.calcStat(25, -1);
											if (player.sprite.sequenceIndex == 0)
											{
												resourceLoader.playSound((int) SoundManager.LEVEL_UP);
											}
											setScreen(4);
											count = 1;
										}
										itemId = GameData.getTableValue(66,1);
										for (int slot = 0; slot < count; slot++)
										{											
											Player.setDropLogging(true);
					                        Equipment item = Equipment.createItem((byte) 1, itemId);
											Player.addItem(item);
											Player.setDropLogging(false);
											showToast("获得"+item.getName());
										}
										if (notifyText != null)
										{
											short[][] petStatRows = GameData.petStats;
											short row = GameData.getTableValue(66,1);
											int key = 3 << 24;
											row = GameData.getTableValue(66,1);
											key = key | row << 8;														
											
											int amount = 0;
											if (StackTable.itemsById.containsKey(String.valueOf(key)))
											{												
												item12 = (Equipment) StackTable.itemsById.get(String.valueOf(key));
												amount = item12.getCount();
											}
											
											notifyText.setText(Integer.toString(amount));
										}
										payFlagC = true;
										GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
										lastMessage = "恭喜您获得一次免费抽取极品装备的机会";
										showMessage(lastMessage);
										MobileAgent.onEvent(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance,
												"PAY_ACQUIRE_ARTIFACT");
									}
									break;
								case 15:
									bonusPoints+=10;	
									countZ++;
									payFlagB = true;
									setScreen(4);
									lastMessage = "恭喜您获得一次免费抽取极品装备的机会";
									showMessage(lastMessage);
									MobileAgent.onEvent(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance,
											"PAY_PLAY_LIMITLESS");
									break;
								case 14:
									bonusPoints+=3;	
									countZ++;
									player2.addFatigue(5);
									GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
									setScreen(4);
									lastMessage = "恭喜您获得一次免费抽取极品装备的机会";
									showMessage(lastMessage);
									MobileAgent.onEvent(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance,
											"PAY_SUPPLY_SPIRIT");
									break;
								// Code 6 sets levelA to 20, stores it at once and updates the
								// three slot count labels.
								case 6:									
									levelA = 20;
									sendPayBrowse();
									bonusPoints+=2;	
									countZ++;
									GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
									if (BattleScreen.slotCountLabel1 != null)
									{
										BattleScreen.slotCountLabel1.setText(Integer.toString(levelA));
									}
									if (BattleScreen.slotCountLabel2 != null)
									{
										BattleScreen.slotCountLabel2.setText(Integer.toString(levelA));
									}
									if (BattleScreen.slotCountLabel3 != null)
									{
										BattleScreen.slotCountLabel3.setText(Integer.toString(levelA));
									}
									lastMessage = "恭喜您获得一次免费抽取极品装备的机会";
									showMessage(lastMessage);
									MobileAgent.onEvent(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance,
											"PAY_BROWSE_TREASURE");
									break;
								case 7:
									bonusPoints+=2;
									countZ++;
									player.addBoughtSkillPoints();
									if (SceneManager.shopScreen != null)
									{
										SkillUpgradeScreen.refreshHighlights();
									}
									SkillUpgradeScreen.pointsLabel.setText(Integer.toString(player.stats[34]));
									GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
									lastMessage = "恭喜您获得一次免费抽取极品装备的机会";
									showMessage(lastMessage);
									MobileAgent.onEvent(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance,
											"PAY_SKILL_POINT");
									break;
								case 8:
									bonusPoints+=3;
									countZ++;
									Actor.setDropLogging(true);
									Equipment item = Equipment.createItem((byte) 1, (short)60);
									blnFlag = Player.addItem(item);
									Actor.setDropLogging(false);
									showToast("恭喜您获得物品:"+item.getName());
									if (blnFlag && SceneManager.bagScreen != null)
									{
										SceneManager.bagScreen.tabBar.setSelected(2);
										SceneManager.bagScreen.populateItems(2, null);
									}
									GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
									lastMessage = "恭喜您获得一次免费抽取极品装备的机会";
									showMessage(lastMessage);
									MobileAgent.onEvent(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance,
											"PAY_COLORS_STONE");
									break;
								case 9:									
									bonusPoints+=5;
									countZ++;
									addScore(80000);
									if (app.ui.MenuScreen.titleLabel != null)
									{
										showToast("获得金钱80000!");
										app.ui.MenuScreen.titleLabel.setText(Integer.toString(player.stats[14]));
									}
									itemId = GameData.getTableValue(66,1);
									for (byte slot = 0; slot < 2; slot++)
									{											
										Player.setDropLogging(true);
				                        Equipment item3 = Equipment.createItem((byte) 1, itemId);
										Player.addItem(item3);
										Player.setDropLogging(false);
										showToast("获得"+item3.getName());
									}
									for (int u = 0; u < 2; u++)
									{
										Player.setDropLogging(true);
										Equipment item12 = Equipment.createItem((byte) 1, (short)27);
										Player.addItem(item12);
										Player.setDropLogging(false);
										showToast("获得"+item12.getName());
									}
									GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
									lastMessage = "恭喜您获得一次免费抽取极品装备的机会";
									showMessage(lastMessage);
									MobileAgent.onEvent(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance,
											"PAY_EXTRA_GIFT");
									break;
								case 10:
									bonusPoints+=10;
									countZ++;
									addScore(200000);
									if (app.ui.MenuScreen.titleLabel != null)
									{
										showToast("获得金钱200000!");
										app.ui.MenuScreen.titleLabel.setText(Integer.toString(player.stats[14]));
									}
									itemId = GameData.getTableValue(66,1);
									for (byte slot = 0; slot < 5; slot++)
									{											
										Player.setDropLogging(true);
				                        Equipment item3 = Equipment.createItem((byte) 1, itemId);
										Player.addItem(item3);
										Player.setDropLogging(false);
										showToast("获得"+item3.getName());
									}
									for (int u = 0; u < 5; u++)
									{
										Player.setDropLogging(true);
										Equipment item12 = Equipment.createItem((byte) 1, (short)27);
										Player.addItem(item12);
										Player.setDropLogging(false);
										showToast("获得"+item12.getName());
									}
									GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
									lastMessage = "恭喜您获得一次免费抽取极品装备的机会";
									showMessage(lastMessage);
									MobileAgent.onEvent(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance,
											"PAY_LUXURY_GIFT");
									break;
								case 11:
								{
									bonusPoints+=20;
									countZ++;
									addScore(500000);
									if (app.ui.MenuScreen.titleLabel != null)
									{
										showToast("获得金钱500000!");
										app.ui.MenuScreen.titleLabel.setText(Integer.toString(player.stats[14]));
									}
									itemId = GameData.getTableValue(66,1);
									for (byte slot = 0; slot < 10; slot++)
									{											
										Player.setDropLogging(true);
				                        Equipment item3 = Equipment.createItem((byte) 1, itemId);
										Player.addItem(item3);
										Player.setDropLogging(false);
										showToast("获得"+item3.getName());
									}
									for (int u = 0; u < 10; u++)
									{
										Player.setDropLogging(true);
										Equipment item12 = Equipment.createItem((byte) 1, (short)27);
										Player.addItem(item12);
										Player.setDropLogging(false);
										showToast("获得"+item12.getName());
									}
									Player.setDropLogging(true);
									Equipment item12 = Equipment.createItem((byte) 0, (short)187);
									Player.addItem(item12);
									
									item12 = Equipment.createItem((byte) 0, (short)185);
									Player.addItem(item12);
									
									Player.setDropLogging(false);
									GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
									lastMessage = "恭喜您获得一次免费抽取极品装备的机会";
									showMessage(lastMessage);
									MobileAgent.onEvent(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance,
											"PAY_ULTRA_GIFT");
									break;
								}
								case 12:
								{
									bonusPoints+=30;
									countZ++;
									addScore(1000000);
									if (app.ui.MenuScreen.titleLabel != null)
									{
										showToast("获得金钱1000000!");
										app.ui.MenuScreen.titleLabel.setText(Integer.toString(player.stats[14]));
									}
									itemId = GameData.getTableValue(66,1);
									for (byte slot = 0; slot < 20; slot++)
									{											
										Player.setDropLogging(true);
				                        Equipment item3 = Equipment.createItem((byte) 1, itemId);
										Player.addItem(item3);
										Player.setDropLogging(false);
										showToast("获得"+item3.getName());
									}
									for (int u = 0; u < 20; u++)
									{
										Player.setDropLogging(true);
										Equipment item12 = Equipment.createItem((byte) 1, (short)27);
										Player.addItem(item12);
										Player.setDropLogging(false);
										showToast("获得"+item12.getName());
									}
									Player.setDropLogging(true);
									Equipment item12 = Equipment.createItem((byte) 0, (short)184);
									Player.addItem(item12);
									item12 = Equipment.createItem((byte) 0, (short)186);
									Player.addItem(item12);
									item12 = Equipment.createItem((byte) 0, (short)189);
									Player.addItem(item12);
									Player.setDropLogging(false);
									GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
									lastMessage = "恭喜您获得一次免费抽取极品装备的机会";
									showMessage(lastMessage);
									MobileAgent.onEvent(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance,
											"PAY_EXTREME_GIFT");
									break;
								}
								// Code 13 grants a bundle without bonus points, sets giftFlagA,
								// hides bagButton and writes the gift record that the constructor
								// reads.
								case 13:
									for (int q = 0; q < 2; q++)
									{
										Player.setDropLogging(true);
										Equipment item12 = Equipment.createItem((byte) 1, (short)60);
										Player.addItem(item12);
										Player.setDropLogging(false);
									}
									
									for (int q = 0; q < 2; q++)
									{
										Player.setDropLogging(true);
										Equipment item12 = Equipment.createItem((byte) 1, (short)6);
										Player.addItem(item12);
										Player.setDropLogging(false);
									}
									
									for (int q = 0; q < 2; q++)
									{
										Player.setDropLogging(true);
										Equipment item12 = Equipment.createItem((byte) 1, (short)27);
										Player.addItem(item12);
										Player.setDropLogging(false);
									}
									
									for (int q = 0; q < 2; q++)
									{
										Player.setDropLogging(true);
										Equipment item12 = Equipment.createItem((byte) 1, (short)48);
										Player.addItem(item12);
										Player.setDropLogging(false);
									}
									
									for (int q = 0; q < 5; q++)
									{
										Player.setDropLogging(true);
										Equipment item12 = Equipment.createItem((byte) 1, (short)30);
										Player.addItem(item12);
										Player.setDropLogging(false);
									}
									
									for (int q = 0; q < 5; q++)
									{
										Player.setDropLogging(true);
										Equipment item12 = Equipment.createItem((byte) 1, (short)2);
										Player.addItem(item12);
										Player.setDropLogging(false);
									}
									
									for (int q = 0; q <5; q++)
									{
										Player.setDropLogging(true);
										Equipment item12 = Equipment.createItem((byte) 1, (short)13);
										Player.addItem(item12);
										Player.setDropLogging(false);
									}
									
									for (int q = 0; q < 5; q++)
									{
										Player.setDropLogging(true);
										Equipment item12 = Equipment.createItem((byte) 1, (short)14);
										Player.addItem(item12);
										Player.setDropLogging(false);
									}
									
									for (int q = 0; q < 5; q++)
									{
										Player.setDropLogging(true);
										Equipment item12 = Equipment.createItem((byte) 1, (short)17);
										Player.addItem(item12);
										Player.setDropLogging(false);
									}
									
									for (int q = 0; q < 5; q++)
									{
										Player.setDropLogging(true);
										Equipment item12 = Equipment.createItem((byte) 1, (short)18);
										Player.addItem(item12);
										Player.setDropLogging(false);
									}
									
									for (int q = 0; q < 5; q++)
									{
										Player.setDropLogging(true);
										Equipment item12 = Equipment.createItem((byte) 1, (short)15);
										Player.addItem(item12);
										Player.setDropLogging(false);
									}
									
									giftFlagA = true;
									bagButton.setEnabled(false);
									RecordStream record = RecordStream.getInstance();
									record.beginWrite("XiYou_MM_NET_GiftPay");
									record.writeBoolean(giftFlagA);
									record.commit();
									GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
									setScreen(4);
									lastMessage = "恭喜您获得更新大礼包！";
									showMessage(lastMessage);
									MobileAgent.onEvent(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance,
											"PAY_UPDATE_GIFT");
									break;
								default:
									break;
							}
							sendPayData();
							if (SceneManager.mailScreen != null)
							{
								SceneManager.mailScreen.refreshCounters();
							}
							billing.c();
						}
						else
						{// 失败
							// When code 16 returns 2, screen 23 opens; code 5 clears flagAl in
							// every case.
							if (billing.b() == 2)
							{
								
								switch (billing.d())
								{
									case 0:
										Settings.flags[49] = 0;
										break;
									case 2:
										if (flagAh)
										{
											showMessage("金币不足");
										}
										if (flagAi)
										{			
											showMessage("#Equip_Red#金钱不足!");
										}
										break;
									case 3:
										if (flagAk)
										{
											showMessage("缺少九转还魂丹");
										}
										break;
									case 5:
										if (flagAl)
										{
											showMessage("包裹栏不足");
										}
										flagAl = false;
										break;
									case 7:
										if (flagAj)
										{
											showMessage("技能升级失败,技能点不足!");
										}
										break;
									case 16:
										setScreen(23);
										break;
									default:
										break;
								}
								billing.c();
							}
						}
						// blnFlag, read from billing.a(), decides below whether the current
						// screen's onUpdate runs this frame.
						blnFlag = billing.a();
					}
			
					Player.loadHitBox();

					// 屏幕震动偏移
					if (countAf > 0)
					{
						// Shake: each frame undoes the last offset, picks a new one through
						// randomRange(0, 2n) - n for each amplitude n, and translates by it. After
						// countAf frames only the undo runs, so the canvas ends where it began.
						countAf--;
						if (countAj != 0)
						{
							graphics.translate(-countAj, 0);
							countAj = 0;
						}
						if (countAk != 0)
						{
							graphics.translate(0, -countAk);
							countAk = 0;
						}
						if (countAh > 0)
						{
							countAj = GameUtils.randomRange(0, countAh << 1) - countAh;
						}
						if (countAi > 0)
						{
							countAk = GameUtils.randomRange(0, countAi << 1) - countAi;
						}
						graphics.translate(countAj, countAk);
					}
					else
					{
						if (countAj != 0)
						{
							graphics.translate(-countAj, 0);
							countAj = 0;
						}
						if (countAk != 0)
						{
							graphics.translate(0, -countAk);
							countAk = 0;
						}
					}
					
					// A timed guide step advances on its own after its buttonTimers frames.
					if ((buttonsActive) && (buttonTimers[activePanel] > 0))
					{
						frameTick++;
						if (frameTick >= buttonTimers[activePanel]) 
						{
							advanceStep();
						}
					}
	
					// While the story title shows, the current screen is drawn but not updated.
					if (!blnFlag)
					{
						if (dialogLayer == null)
						{
							currentScreen.onUpdate();
						}
					}
	
					currentScreen.onRender(graphics);
	
					if (dialogLayer != null)
					{
						int color = graphics.getColor();
						// Story title fade: above 38 the alpha is (76 - countP) * 255 / 38, and at
						// 38 or less it is countP * 255 / 38, never below 1; countP 57 gives 127.
						// The image is released when countP reaches 0.
						if (countP > 38)
						{
							int c = 38 - (countP - 38);
							int a = ((c * 255) / 38);
							if (a == 0)
							{
								a = 1;
							}
							graphics.setColor(a << 24);
						}
						else
						{
							int c = countP;
							int a = ((c * 255) / 38);
							if (a == 0)
							{
								a = 1;
							}
							graphics.setColor(a << 24);
						}
	
						graphics.drawBitmap(dialogLayer, 400, 240, 3);
						if (countP > 0)
						{
							countP--;
						}
						else
						{
							dialogLayer.release();
							dialogLayer = null;
						}
						graphics.setColor(color);
					}
					
					if(Debug.verbose){
						frameStartTime2 = System.currentTimeMillis();
					}
					
					updateSlots(graphics);
					if (dialogPanel != null)
					{
						leftSprite.update();
						bottomPanelSlide.update();
						dialogPanel.draw(graphics);
					}
					if (bottomPanel != null)
					{
						bottomPanel.draw(graphics);
					}
					if (effectLayerA != null)
					{
						effectLayerA.update();
					}
					if (altFooter != null)
					{
						altFooter.update();
					}
					if (gridBarW != null)
					{
						gridBarW.draw(graphics);
					}
					if (altPanel != null)
					{
						int color = RichText.font5.getColor();
						RichText.font5.setColor(0x333333);
						altPanel.draw(graphics);
						RichText.font5.setColor(color);
					}

					// A Calendar is built and dropped every frame. Each time the wall-clock second
					// changes, gridX, bonusCount and the play-time progress each step once.
					if (calendar == null)
					{
						calendar = Calendar.getInstance(timeZone);
					}
					else
					{
						calendar.setTimeZone(timeZone);
					}
					score = calendar.get(Calendar.SECOND);
	
					if (score != dialogIndex)
					{
						dialogIndex = score;
						gridX++;
						if (animTimer != null)
						{
							AchievementManager.incrementProgress(AchievementManager.PLAY_TIME);
						}
	
						bonusCount++;
					}
					calendar.clear();
					calendar = null;
	
					InputState.update();
					
					// Guide spotlight: countAa counts down to 0 while the hole shrinks from the
					// full screen to the step's rectangle. With fadeTotal 10, countAa 5 and a step
					// from (200, 100) to (300, 150), the oval spans 100, 50 to 550, 315. The
					// EVEN_ODD fill of the screen rectangle plus the oval darkens everything
					// except the oval.
					if (buttonsActive)
					{
						countAa--;
						if (countAa < 0)
						{
							countAa = 0;
						}
						
						if (clipPath == null)
						{
							clipPath = new Path();
						}
						if (fullRect == null)
						{
							fullRect = new RectF(0, 0, 800, 480);
						}
						if (rectB == null)
						{
							rectB = new RectF();
						}
						int left = buttonList[activePanel].getLeft();
						int top = buttonList[activePanel].getTop();
						int right = buttonList[activePanel].getLeft() + buttonList[activePanel].getWidth();
						int bottom = buttonList[activePanel].getTop() + buttonList[activePanel].getHeight();
						rectB.set(left / fadeTotal * (fadeTotal - countAa), top / fadeTotal * (fadeTotal - countAa), right + ((800 - right) / fadeTotal * countAa), bottom + ((480 - bottom) / fadeTotal * countAa));
						
						// 半透明遮罩，中间留出椭圆
						graphics.setColor(0x99000000);
						clipPath.reset();
						clipPath.addRect(fullRect, Path.Direction.CCW);
						clipPath.addArc(rectB, 0, 360);
						clipPath.setFillType(Path.FillType.EVEN_ODD);
						graphics.fillPath(clipPath);
						graphics.setColor(0);
						if (gridBarX != null)
						{
							gridBarX.draw(graphics);
						}
						WindowSlots.paintSlots(graphics);
						frameRenderer.draw(graphics);
					}
				}
			}
			// Scene factory: when screenState has changed, the old scene is disposed and the new
			// one built, with this canvas for states that have no case. The new scene is entered,
			// and flagAf lets pointer input through again.
			if (countI != screenState)
			{
				countI = screenState;
				if (currentScreen != null)
				{
					currentScreen.onDispose();
					currentScreen = null;
				}

				Scene screen = null;
				switch ((byte) screenState)
				{
					case 0:
						screen = new LogoScene();
						break;
					case 2:
						screen = new MenuScene2();
						break;
					case 3:
						screen = new LoadingScene();
						break;
					case 99:
						screen = new ImageListScreen();
						break;	
					case 104:
						screen = new EffectScene2();
						break;
					case 7:
						screen = new EffectScene(0);
						break;
					case 105:
						screen = new CreditsScene();
						break;
					case 8:
						screen = new MenuScene();
						break;
					case 9:
						screen = new HelpScene();
						break;
					case 10:
						screen = new AboutScene();
						break;
					case 101:
						screen = new app.scene.GameScreen();
						break;
					case 102:
						screen =  new PanScene();
						break;
					case 103:
						screen = new MenuScreen();
						break;
					
					case 12:
						screen = new EffectScene(100);
						break;
					case 13:
						screen = new EffectScene(101);
						break;
					case 14:
						screen = new EffectScene(104);
						break;
					case 15:
						screen = new EffectScene(103);
						break;
					case 16:
						screen = new EffectScene(102);
						break;
					case 17:
						screen = new LoadingScene2();
						break;
					case 19:
						screen = new ResultScene();
						break;
					case 21:
						screen = new OptionsScene();
						break;
					case 22:
						screen = new app.scene.MusicOptionScene();
						break;
					case 27:
						screen = new app.scene.StoryScreen();
						break;
					case 31:
						screen = new EffectScene(105);
						break;
					case 32:
						screen = new EffectScene(36);
						break;
					case 33:
						screen = new EffectScene(106);
						break;
					case 34:
						screen = new EffectScene(107);
						break;
					case 35:
						screen = new LevelSelectScreen();
						break;
					case 37:
						screen = new EffectScene(2);
						break;
					case 36:
						screen = new EndingScene();
						break;
					case 38:
						screen = new EffectScene(45);
						break;
					case 39:
						screen = new EffectScene(46);
						break;
					case 40:
						screen = new EffectScene(108);
						break;
					case 41:
						screen = new EffectScene(109);
						break;
					case 42:
						screen = new MapScreen();
						break;
					case 43:
						screen = new EffectScene(110);
						break;
					case 44:
						screen = new EffectScene(111);
						break;
					case 45:
						screen = new EffectScene(112);
						break;
					default:
						if(instance != null)
							screen = instance;
						break;
				}

				currentScreen = screen;
				if (screen == null)
				{
					System.out.println("current screen is null, plz check ScreenFactory Class");
				}
				
				if (currentScreen != null)
				{
					currentScreen.onEnter();
				}
				flagAf = true;

			}	
			Debug.drawFps(graphics);
			
			if(Debug.verbose){
				Log.d("绘制后逻辑耗时", " " + (System.currentTimeMillis() - frameStartTime2));
			}
		}
	}
}
