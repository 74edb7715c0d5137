package game;

import game.actor.Actor;
import game.actor.ActorManager;
import game.actor.Player;
import game.config.Performance;
import app.mission.MissionData;
import game.save.RecordStream;
import app.scene.Scene;
import app.res.SoundManager;

import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import com.game.dialog.QuestReward;
import com.game.dialog.Settings;
import com.game.fx.ParticleEmitter;
import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import com.dralafen.items.StackTable;
import com.game.render.SpriteData;
import com.game.render.gl.AnimationData;
import com.game.render.gl.SuitedAnimation;
import com.game.render.map.MapRenderer;
import com.a.text.SymbolRenderer;
import com.a.text.TextRenderer;
import com.a.transition.TransitionHolder;
import com.game.ui.Blinker;
import com.game.ui.ImageOverlay;
import com.game.ui.Indicator;
import com.game.ui.Position;
import com.game.ui.RichText;
import com.game.ui.ScrollItem;
import com.game.ui.ScrollPanel;
import com.game.ui.SmallMap;
import com.game.ui.SpriteWidget;
import com.game.ui.TextLabel;
import com.game.ui.TextSprite;
import com.game.ui.TimedSprite;
import com.game.ui.TouchControl;
import com.game.ui.UiButton;
import com.game.ui.UnitSprite;
import com.dranevia.mesh.ClothMesh;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;
import app.canvas.GameCanvas;
import mr.midlet.MonkeyLengendMMNETUpdate.MonkeyLengend_Activity_MM_NewSDK_NET_YouShu;

public final class Game extends GameCanvas implements Scene, Runnable {
    public static RichText[] richTexts;
    static int[] layoutValues;
    public static RichText headerText;
    public static ActorManager actorManager;
    public static UnitSprite altSlot1;
    public static UnitSprite altSlot2;
    public static UnitSprite altSlot3;
    public static UnitSprite altSlot4;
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
    public static Game instance;
    public static TransitionHolder inputState;
    public static SoundManager soundManager;
    public static byte pageMode;
    public static ParticleEmitter fireEffect;
    public static ParticleEmitter changeEffect;
    public static BitmapSprite[] iconImages;
    public static BitmapSprite[] badgeImages;
    public static GameLogic logic;
    public static BitmapSprite backgroundImage;
    public static BitmapSprite overlayImage;
    public static SymbolRenderer damageSymbols;
    public static SymbolRenderer healSymbols;
    public static SymbolRenderer comboSymbols;
    public static UiButton confirmButton;
    public static UiButton cancelButton;
    public static UnitSprite bottomSlot;
    public static UnitSprite bottomRightSlot;
    public static UiButton menuButton;
    public static UiButton quickButton1;
    public static UiButton quickButton2;
    public static UiButton quickButton3;
    public static UiButton quickButton4;
    public static UnitSprite slot1;
    public static UnitSprite slot2;
    public static UnitSprite slot3;
    public static UnitSprite slot4;
    public static int frameCounter;
    public static UnitSprite[] unitSlots;
    public static BitmapSprite[] goodsBackFrames;
    public static BitmapSprite[] borderImages;
    public static BitmapSprite goodsBackground;
    public static BitmapSprite goodsNumImage;
    public static BitmapSprite bannerImage;
    public static BitmapSprite dialogImage;
    public static BitmapSprite[] comboSprites;
    public static SpriteWidget arrowUp;
    public static SpriteWidget arrowDown;
    public static BitmapSprite cursorImage;
    public static BitmapSprite shadowImage;
    public static TouchControl dpadMain;
    public static Indicator indicator;
    public static ImageOverlay imageOverlay;
    public static BitmapSprite[] tabImages;
    public static BitmapSprite[] tabSelectedImages;
    public static SpriteWidget menuPanel;
    static SpriteWidget subMenuPanel;
    public static SpriteWidget dialogPanel;
    static SpriteWidget comboPanel;
    static SpriteWidget extraLayer;
    static TextLabel labelRight;
    public static Actor focusedActor;
    public static boolean flipState;
    public static SpriteWidget statusPanel;
    public static SmallMap smallMap;
    public static SpriteWidget mapPanel;
    public static UiButton mapButton;
    public static ScrollPanel scrollPanel;
    public static UiButton pageUpButton;
    public static UiButton pageDownButton;
    public static SpriteWidget listPanel;
    public static SpriteWidget detailPanel;
    public static int selectedIndex;
    public static TimedSprite hintSprite;
    public static TimedSprite tipSprite;
    public static TimedSprite noticeSprite;
    public static TimedSprite bonusSprite;
    public static TimedSprite rewardSprite;
    public static SpriteWidget shopPanel;
    public static UiButton shopButton;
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
    static SpriteWidget closeButton;
    public static SpriteWidget gridBar;
    public static UiButton pauseButton;
    static BitmapSprite pauseImage;
    public static int clickDelay;
    static ScrollPanel itemScroll;
    public static boolean paused;
    public static SuitedAnimation petAnimation;
    static Calendar calendar;
    public static int clockHour;
    public static boolean debugFlag;
    public static int dialogOffsetX;
    public static int dialogOffsetY;
    public static int dialogTimer;
    static SpriteWidget dialogBox;
    public static RichText taskTraceText;
    public static int clockMinute;
    public static int clockSecond;
    public static int clockTicks;
    public static Actor targetActor;
    public static BitmapSprite[] skillIcons;
    public static BitmapSprite[] buffIcons;
    public static BitmapSprite[] statusIcons;
    public static SpriteWidget rolePanel;
    public static SpriteWidget bagPanel;
    public static SpriteWidget equipPanel;
    public static TextLabel roleLabel;
    public static UiButton roleButton;
    public static SpriteWidget skillPanel;
    public static SpriteWidget taskPanel;
    public static UiButton taskButton;
    public static SpriteWidget systemPanel;
    public static UiButton systemButton;
    public static UiButton exitButton;
    public static RichText taskText;
    public static boolean dialogVisible;
    public static int dialogIndex;
    public static boolean needsReload;
    public static TextSprite goldText;
    public static TextSprite gemText;
    public static SpriteWidget payPanel;
    public static RichText payText;
    public static int bonusPoints;
    public static boolean hasPaidUnlock;
    public static Player player;
    public static boolean giftPaid;
    public static boolean hasPaidPack;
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
    public static int[] changeSpeeds;
    public static SpriteWidget tipPanel;
    public static int gameState;
    private static int loadStep;
    private static BitmapSprite loadingImage;
    private static SuitedAnimation loadingAnimation;
    private static SuitedAnimation logoAnimation;
    private static int fadeAlpha;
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
    public static int fadeTotal;
    public static CanvasPainter painter;
    public static MenuController menuController;
    public static MissionData missionData;
    public static int frameTick;
    public static MapRenderer mapRenderer;
    public static TextRenderer textRenderer;
    public static Scene currentScene;
    public static short cursorIndex = 0;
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
    public static int frameDelay = 25;
    public static int frameSkip = 0;
    public static byte[][] slotTable;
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
    public static int comboCount;
    public static int bestCombo;
    public static final float[] comboScales;
    private static Vector pendingMessages;
    private static int[] messageTimers;
    public static boolean comboFlag;
    public static boolean comboShown;
    static int comboTimer;
    public static boolean blink;
    static int blinkTimer;
    static int blinkCount;
    static String tipMessage;
    public static int tipTimer;
    static boolean tipVisible;
    static short hitCount;
    static short maxHitCount;
    static float[] hitScales;
    public static int[][] quickSlotLayout;
    static TimeZone timeZone;
    public static boolean frameLimited;
    // frame interval, lowered on faster CPUs
    public static int frameInterval;
    public static int selectedActor;
    public static Actor[] actors;
    public static int[] actorX;
    public static int[] actorY;
    public static int[] actorOrder;
    public static int targetIndex;
    public static int hoverIndex;
    static Actor lastTarget;
    public static int pendingMapId;
    public static long mapLoadTime;
    public static boolean mapDirty;
    private static Hashtable imageCache;
    public static int cameraX;
    public static int cameraY;
    public static short dialogLine;
    public static boolean dialogAuto;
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
    public static boolean vibrationEnabled;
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
    public static int activeTab;
    public static boolean autoAttack;
    public static boolean musicEnabled;
    public static int volume;
    public static Position cursorPosition;
    public static boolean saveRequested;
    public static String configKey;
    public static String payDataKey;
    public static String quickSlotKey1;
    public static String quickSlotKey2;
    public static android.pay.a_2 payProvider;
    public static boolean payDialogShown;
    public static boolean payConfirmed;
    public static boolean payCancelled;
    public static boolean payFailed;
    public static boolean payRetry;
    public static int purchaseCount;
    public static boolean hasPaidBonus;
    public static int browseCount;
    public static boolean[] slotUnlocked;
    public static boolean soundEnabled;
    public static boolean giftShown;
    static int giftTimer;
    static int giftInterval;
    public static boolean autoMode;
    public static int autoTimer;
    public static short guideStep;
    public UnitSprite previewSlot;
    public SpriteWidget previewPanel;
    public UiButton previewLeftButton;
    public UiButton previewRightButton;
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
    UiButton[] tabButtons;
    Path clipPath;
    RectF clipRect;
    RectF clipBounds;
    public boolean closing = false;
    public String titleText = "天宫";
    int tickCount = 0;
    public int frameIndex = 0;
    int idleTime = 0;
    int fadeStep = 0;
    int fadeStart = 0;
    int fadeEnd = 0;
    int flashTimer = 0;
    int flashColor = 0;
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
    public boolean debugMode = false;
    public int debugTimer = 0;

    static {
        // This allocates 29 rows of 3 bytes each, all starting at zero.
        slotTable = new byte[29][3];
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
        // The combo scale shrinks by 0.1 per step, from 1.8 down to 1.1; hitScales does the same
        // from 2.0 down to 1.1.
        comboScales = new float[]{1.8F, 1.7F, 1.6F, 1.5F, 1.4F, 1.3F, 1.2F, 1.1F};
        pendingMessages = new Vector<>(8);
        messageTimers = new int[5];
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
        // Each row is {x, y, -1, 0} for one of the four quick slots, all on y = 296.
        quickSlotLayout = new int[][]{
                {106, 296, -1, 0},
                {136, 296, -1, 0},
                {164, 296, -1, 0},
                {194, 296, -1, 0}};
        timeZone = TimeZone.getDefault();
        frameLimited = true;
        frameInterval = 70;
        selectedActor = -1;
        // The actor arrays are parallel, and each holds 150 entries, so the index limit is the
        // same for all of them.
        actors = new Actor[150];
        actorX = new int[150];
        actorY = new int[150];
        actorOrder = new int[150];
        // The map renderer is set up once, when this class loads, before any Game instance exists.
        MapRenderer.init();
        targetIndex = -1;
        hoverIndex = -1;
        lastTarget = null;
        pendingMapId = -1;
        mapLoadTime = 0L;
        mapDirty = true;
        imageCache = new Hashtable<>();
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
        cursorPosition = new Position((byte) 0);
        saveRequested = false;
        configKey = "ML_Config";
        payDataKey = "ML_PayData";
        quickSlotKey1 = "ML_QuickSlotConfig1";
        quickSlotKey2 = "ML_QuickSlotConfig2";
        payProvider = null;
        payDialogShown = false;
        payConfirmed = false;
        payCancelled = false;
        payFailed = false;
        payRetry = false;
        purchaseCount = 0;
        hasPaidBonus = false;
        browseCount = 2;
        slotUnlocked = new boolean[4];
        soundEnabled = true;
        giftShown = false;
        giftTimer = 0;
        giftInterval = 10;
        autoMode = false;
        autoTimer = 0;
        guideStep = 0;
    }


    public Game() {
        FileReader memFile;
        try {
            // Every line of /proc/meminfo is only sent to the debug log; an IOException, including
            // a missing file, is swallowed and construction goes on.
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
        // The frame interval starts at 70 ms and drops to 65 ms, or to 60 ms at a maximum CPU
        // frequency of 800000 or more (the value is read in kHz, so 800000 is 0.8 GHz). If the
        // value cannot be parsed, the exception is swallowed and frameInterval stays at 70.
        String cpuMax = CpuInfo.readMaxCpuFrequency();

        try {
            int m = Integer.parseInt(cpuMax);
            if (m >= 800000) {
                frameInterval = 60;
            } else {
                frameInterval = 65;
            }

            // Both branches set highDetail to false, so this threshold has no effect.
            if (m >= 1000000) {

                Performance.highDetail = false;
            } else {
                Performance.highDetail = false;
            }
        } catch (Exception ex) {

        }

        // 1024 is the window fullscreen flag, passed as both the value and the mask. This needs
        // the activity's static instance to exist before any Game is built.
        MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.getWindow().setFlags(1024, 1024);
        // instance and initialized are set before the resources load, so code reached from
        // setScreen or initResources can already see Game.instance.
        instance = this;
        initialized = true;
        inputState = new TransitionHolder();

        numberImage = MathUtil.loadImage("number");
        //////////// init / 初始化 /////////////////////////
        setScreen(17);
        initResources();

        android.pay.a.b.a();
        payProvider = new android.pay.b();
        RecordStream rs = RecordStream.getInstance();
        // The fields are read back in the order they were written: three booleans and then two
        // ints. Changing the order breaks saves that already exist. If there is no record, the
        // defaults from the static block stay.
        if (RecordStream.recordExists("XiYou_MM_NET_PayData")) {
            rs.beginRead("XiYou_MM_NET_PayData");

            hasPaidUnlock = rs.readBoolean();
            hasPaidBonus = rs.readBoolean();
            hasPaidPack = rs.readBoolean();
            bonusPoints = rs.readInt();
            purchaseCount = rs.readInt();

            rs.closeReader();
        }

        loadGiftState();

        // Each record is optional. If a record is absent, its field keeps its static default, for
        // example browseCount = 2.
        RecordStream rs2 = RecordStream.getInstance();
        if (RecordStream.recordExists("XiYou_MM_NET_PayBrowse")) {
            rs2.beginRead("XiYou_MM_NET_PayBrowse");

            browseCount = rs2.readInt();

            rs2.closeReader();
        }
        RecordStream rs3 = RecordStream.getInstance();
        if (RecordStream.recordExists("XiYou_MM_NET_GiftPay")) {
            rs3.beginRead("XiYou_MM_NET_GiftPay");

            giftPaid = rs3.readBoolean();
            rs3.closeReader();
        }

        // Sound and music are forced on here, whatever loadConfig might later read from storage.
        soundEnabled = true; musicEnabled = true;
        // Only one game thread is ever started, even if a second Game is constructed, because
        // gameThread is static.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Rebuilds the task-trace string from QuestReward.table. The scan starts at index 1 and stops
     * at the first null entry. Only tasks with status 1 or 99 are listed, and entries are
     * separated by '|'.
     */
    public static void refreshTaskTrace() {
        if (taskTraceText != null) {
            String task = "";
            // With no table, the trace is cleared rather than left stale.
            if (QuestReward.table == null) {
                taskTraceText.setText(task);
                return;
            }
            boolean flag1 = false;
            for (int index = 1; index < QuestReward.table.length; index++) {
                if (QuestReward.table[index] == null) {
                    break;
                }
                if (QuestReward.table[index].status == 1 || QuestReward.table[index].status == 99) {
                    if (QuestReward.table[index].hint != null && QuestReward.table[index].hint.length() > 0) {
                        if (flag1 == false) {
                            task += "任务追踪:";
                            flag1 = true;
                        }
                        // The hint has the form "id|target". The item key is 0x3000000 | (id <<
                        // 8); for example, id 5 gives 0x3000500, or "50332928". An id that is not
                        // owned is shown with the pet name and a count of 0. A non-numeric id
                        // throws NumberFormatException.
                        String returnData[] = MathUtil.splitString(QuestReward.table[index].hint, "|");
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
                        // The detail has the form "equipId|target|counterIndex", and the current
                        // count is taken from Settings.counters at that index.
                        String returnData[] = MathUtil.splitString(QuestReward.table[index].detail, "|");
                        if (returnData.length == 3) {
                            if (flag1 == false) {
                                // This header ends with '|' but the hint header above it does not,
                                // so the text differs depending on which part adds the header
                                // first.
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
     * Flips activeTab between 0 and 1, then replays the 800 ms entrance animation. The last
     * argument rises from 2 to 5 across the four buttons. Tab 0 animates slot1 to slot4; tab 1
     * animates altSlot1 to altSlot4.
     */
    public static void animateSlots() {
        activeTab++;
        if (activeTab >= 2) activeTab = 0;
        // initButtons runs before the animations, so every origin read below comes from the fresh
        // layout.
        initButtons();
        quickButton1.animateTo(800, quickButton1.origin.getX(), quickButton1.origin.getY(), quickButton1.origin.getScale(), 2);
        quickButton2.animateTo(800, quickButton2.origin.getX(), quickButton2.origin.getY(), quickButton2.origin.getScale(), 3);
        quickButton3.animateTo(800, quickButton3.origin.getX(), quickButton3.origin.getY(), quickButton3.origin.getScale(), 4);
        quickButton4.animateTo(800, quickButton4.origin.getX(), quickButton4.origin.getY(), quickButton4.origin.getScale(), 5);
        if (activeTab == 0) {
            slot1.animateTo(800, slot1.origin.getX(), slot1.origin.getY(), slot1.origin.getScale(), 2);
            slot2.animateTo(800, slot2.origin.getX(), slot2.origin.getY(), slot2.origin.getScale(), 3);
            slot3.animateTo(800, slot3.origin.getX(), slot3.origin.getY(), slot3.origin.getScale(), 4);
            slot4.animateTo(800, slot4.origin.getX(), slot4.origin.getY(), slot4.origin.getScale(), 5);
        } else {
            altSlot1.animateTo(800, altSlot1.origin.getX(), altSlot1.origin.getY(), altSlot1.origin.getScale(), 2);
            altSlot2.animateTo(800, altSlot2.origin.getX(), altSlot2.origin.getY(), altSlot2.origin.getScale(), 3);
            altSlot3.animateTo(800, altSlot3.origin.getX(), altSlot3.origin.getY(), altSlot3.origin.getScale(), 4);
            altSlot4.animateTo(800, altSlot4.origin.getX(), altSlot4.origin.getY(), altSlot4.origin.getScale(), 5);
        }
    }

    public static void markSaveRequested() {
        saveRequested = true;
    }

    public static void drawHud() {
        if (RichText.font5 != null) RichText.font5.setColor(12625026);
    }

    /**
     * Nothing is written until soundManager exists. The write order (two volumes, music, sound,
     * volume) must match the read order in loadConfig.
     */
    public static void saveConfig() {
        if (soundManager != null) {
            RecordStream rs = RecordStream.getInstance();
            rs.beginWrite(configKey);

            rs.write(soundManager.musicVolume);
            rs.write(soundManager.effectVolume);
            rs.write(musicEnabled);
            rs.write(soundEnabled);
            rs.write(volume);

            rs.commit();
        }
    }

    /**
     * A stored payLevel is capped at 6. Values below 6, including negative ones, are kept as read.
     */
    public static void loadPayData() {
        RecordStream rs = RecordStream.getInstance();
        if (RecordStream.recordExists(payDataKey)) {
            rs.beginRead(payDataKey);

            Player.payLevel = rs.readInt();

            if (Player.payLevel >= 6) Player.payLevel = 6;

            rs.closeReader();
        }
    }

    public static void savePayData() {
        RecordStream rs = RecordStream.getInstance();
        rs.beginWrite(payDataKey);

        rs.write(Player.payLevel);

        rs.commit();
    }

    /**
     * This assumes soundManager is not null whenever a config record exists; unlike saveConfig, it
     * has no guard.
     */
    public static void loadConfig() {
        RecordStream rs = RecordStream.getInstance();
        if (RecordStream.recordExists(configKey)) {
            rs.beginRead(configKey);

            soundManager.musicVolume = rs.readFloat();
            soundManager.effectVolume = rs.readFloat();
            musicEnabled = rs.readBoolean();
            soundEnabled = rs.readBoolean();
            volume = rs.readInt();

            rs.closeReader();
        }
    }

    /**
     * Clearing is keyed on slot1 alone, so every other slot must have been created whenever slot1
     * exists. The active tab also goes back to 0.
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
}
