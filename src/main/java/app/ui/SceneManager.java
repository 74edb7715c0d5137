/*
 * Holds the one active screen as static state and swaps it by id. switchScene releases the current
 * screen and always builds a fresh instance for the new id, storing it both in currentScreen and
 * in a per-case static field; no earlier instance is reused. handleInput, render and enterCurrent
 * simply forward to currentScreen, so they need a prior switchScene and must not run after
 * disposeCurrent until the next one.
 */
package app.ui;

import app.canvas.CanvasPainter;

/*
 * 用于场景控制
 */
public final class SceneManager
{
    /**
     * Each field keeps the last instance created for its case and is not cleared when another
     * scene takes over; several ids share startScreen.
     */
    static GameScene homeScreen;
    public static InventoryScreen taskScreen;
    public static SkillUpgradeScreen shopScreen;
    public static EnhanceScreen bagScreen;
    static MissionPanel missionPanelScreen;
    static MainMenuScreen rewardScreen;
    static ItemListScreen rankScreen;
    static ShopScreen battleScreen;
    static SaveSlotScreen startScreen;
    static BattleScreen guildScreen;
    static WeaponScene arenaScreen;
    static FriendScreen friendScreen;
    public static GachaScreen mailScreen;
    static ShopScreen2 settingsScreen;
    static SuitPanel equipScreen;
    static GiftScreen inventoryScreen;
    static BattleScene skillScreen;
    static MenuScreen chatScreen;
    static CollectionScreen collectionScreen;
    /**
     * Starts at 0 while currentScreen is still null.
     */
    public static int currentSceneId = 0;
    public static int previousSceneId;
    public static Widget currentScreen;

    public SceneManager()
    {
        // previousSceneId becomes -1 only if an instance is constructed; otherwise it starts at
        // the int default 0.
        previousSceneId = -1;
    }

    /**
     * Leaves currentScreen null, so the forwarding calls throw NullPointerException until the next
     * switchScene.
     */
    public static void disposeCurrent()
    {
        if(currentScreen != null)
        {
            currentScreen.release();
            currentScreen = null;
        }
    }

    /**
     * The old screen is released when it is not the first switch and a screen exists, including
     * when switching to the same id.
     */
    public static void switchScene(int sceneId) {
        // The old id is saved before the new one is stored, so previousSceneId names the scene
        // being left.
        previousSceneId = currentSceneId;
        currentSceneId = sceneId;
        if (previousSceneId != -1 && currentScreen != null) {
            currentScreen.release();
        }
        // Only the ids listed build a screen; callers pass one of them.
        switch (currentSceneId) {
            case 0:
                homeScreen = null;
                currentScreen = homeScreen = new GameScene();
                break;
            case 1:
                taskScreen = null;
                currentScreen = taskScreen = new InventoryScreen();
                break;
            case 2:
                shopScreen = null;
                currentScreen = shopScreen = new SkillUpgradeScreen();
                break;
            case 3:
            // Ids 3 and 105 both open MainMenuScreen.
            case 105:
                rewardScreen = null;
                currentScreen = rewardScreen = new MainMenuScreen();
                break;
            case 4:
                bagScreen = null;
                currentScreen = bagScreen = new EnhanceScreen();
                break;
            case 32:
                missionPanelScreen = null;
                currentScreen = missionPanelScreen = new MissionPanel();
                break;
            case 36:
                guildScreen = null;
                currentScreen = guildScreen = new BattleScreen();
                break;
            case 45:
                settingsScreen = null;
                currentScreen = settingsScreen = new ShopScreen2();
                break;
            case 46:
            	mailScreen = null;
                currentScreen = mailScreen = new GachaScreen();
                break;
            case 100:
                rankScreen = null;
                currentScreen = rankScreen = new ItemListScreen();
                break;
            case 101:
                battleScreen = null;
                currentScreen = battleScreen = new ShopScreen();
                break;
            case 102:
                startScreen = null;
                // Ids 102, 103 and 104 build SaveSlotScreen with arguments 2, 1 and 0 and share
                // the startScreen field.
                currentScreen = startScreen = new SaveSlotScreen((byte)2);
                break;
            case 103:
                startScreen = null;
                currentScreen = startScreen = new SaveSlotScreen((byte)1);
                break;
            case 104:
                startScreen = null;
                currentScreen = startScreen = new SaveSlotScreen((byte)0);
                break;
            case 106:
                arenaScreen = null;
                currentScreen = arenaScreen = new WeaponScene();
                break;
            case 107:
                friendScreen = null;
                currentScreen = friendScreen = new FriendScreen();
                break;
            case 108:
                equipScreen = null;
                currentScreen = equipScreen = new SuitPanel();
                break;
            case 109:
                inventoryScreen = null;
                currentScreen = inventoryScreen = new GiftScreen();
                break;
            case 110:
                skillScreen = null;
                currentScreen = skillScreen = new BattleScene();
                break;
            case 111:
                chatScreen = null;
                currentScreen = chatScreen = new MenuScreen();
                break;
            case 112:
            	collectionScreen = null; 
            	currentScreen = collectionScreen = new CollectionScreen();
	            break;
        }
    }

    /**
     * The tap value is passed through unchanged as the screen's action code.
     */
    public static void handleInput(int x, int y, byte tap)
    {
        currentScreen.onInput(x, y, tap);
    }

    public static void render(CanvasPainter cp)
    {
        currentScreen.drawStages(cp);
    }

    /**
     * Forwards to update(), not init; screens are built only by switchScene.
     */
    public static void enterCurrent()
    {
        currentScreen.update();
    }


}
