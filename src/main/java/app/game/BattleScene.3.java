package app.game;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;
import app.canvas.GameCanvas;
import app.data.GameConfig;
import app.input.InputState;
import app.res.SoundManager;
import app.scene.Scene;
import app.scene.EffectScene2;
import app.scene.LevelSelectScreen;
import app.scene.MapScreen;
import app.scene.ImageListScreen;
import app.scene.MenuScreen;
import app.scene.LogoScene;
import app.scene.MenuScene2;
import app.scene.LoadingScene;
import app.scene.EffectScene;
import app.scene.MenuScene;
import app.scene.HelpScene;
import app.scene.EndingScene;
import app.scene.LoadingScene2;
import app.scene.OptionsScene;
import app.scene.PanScene;
import app.scene.CreditsScene;
import app.scene.ResultScene;
import app.screen.ScreenEffects;
import app.ui.BattleScreen;
import app.ui.GachaScreen;
import app.ui.SaveSlotScreen;
import app.ui.SceneManager;
import app.ui.SkillUpgradeScreen;
import game.actor.Actor;
import game.actor.Player;
import game.save.GameSaver;
import game.save.RecordStream;
import com.game.data.GameFlags;
import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import com.dralafen.items.StackTable;
import com.game.render.SpriteData;
import com.game.render.map.MapRenderer;
import com.a.text.SymbolRenderer;
import com.a.text.TextRenderer;
import com.game.ui.Button2;
import com.game.ui.RichText;
import com.game.ui.ScrollList;
import com.game.ui.SlideAnimation;
import com.game.ui.TextLabel;
import com.game.ui.UiElement;
import com.game.ui.Widget;
import com.game.ui.WindowSlots;

import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import com.chinaMobile.MobileAgent;
import java.util.Calendar;
import java.util.TimeZone;

import mr.midlet.MonkeyLengendMMNETUpdate.MonkeyLengend_Activity_MM_NewSDK_NET_YouShu;

public final class BattleScene extends GameCanvas implements Scene, Runnable{
	public static Widget topPanel;
	public static Widget dialogPanel;
	public static RichText bottomPanel;
	public static SlideAnimation leftSprite;
	public static SlideAnimation bottomPanelSlide;
	public static BattleScene instance;
	public static SoundManager resourceLoader;
	public static AchievementManager animTimer;
	public static SymbolRenderer symbolRenderer;
	public static Button2 actionButton;
	public static Widget bagButton;
	public static Widget confirmButtonB;
	public static int countM;
	static BitmapSprite dialogLayer;
	static Calendar calendar;
	public static Widget tipPanel;
	public static TextLabel notifyText;
	public static boolean paused;
	public static SlideAnimation effectLayerA;
	public static SlideAnimation altFooter;
	public static Widget gridBarW;
	public static RichText altPanel;
	public static int bonusPoints;
	public static boolean payFlagA;
	public static Player player;
	public static boolean giftFlagA;
	public static boolean payFlagC;
	public static UiElement[] buttonList;
	public static short[] buttonTimers;
	public static short activePanel;
	public static int frameTick;
	public static RichText frameRenderer;
	public static Widget gridBarX;
	public static int screenState;
	private static boolean loaded;
	public static int countI;
	public static CanvasPainter currentGraphics;
	public static FatigueManager player2;
	public static GameConfig config;
	public static int frameCount;
	public static MapRenderer mapRenderer;
	public static TextRenderer textRenderer;
	public static Scene currentScreen;
	public static boolean musicEnabled = false;
	public static boolean soundEnabled = false;
	public static boolean exitRequested = false;
	public static boolean gameStarted = false;
	public static int selectedTower = 0;
	public static int currentMap = 0;
	public static boolean menuOpen = false;
	public static int frameRate = 25;
	public static int selectedIndex = 0;
	public static int keyState;
	public static int score;
	public static int gridX;
	public static int dialogIndex;
	public static int bonusCount;
	public static SpriteData[] spriteSheets;
	public static int stageIndex;
	public static boolean flagQ;
	static int countP;
	static TimeZone timeZone;
	public static long frameStartTime2;
	public static boolean flagAf;
	public static android.pay.a_2 billing;
	public static boolean flagAh;
	public static boolean flagAi;
	public static boolean flagAj;
	public static boolean flagAk;
	public static boolean flagAl;
	public static int countZ;
	public static boolean payFlagB;
	public static int levelA;
	public static boolean buttonsActive;
	static int countAa;
	static int fadeTotal;
	public ScrollList dialog;
	Button2[] menuButtons;
	Path clipPath;
	RectF fullRect;
	RectF rectB;

	int countAf = 0;
	
	int countAh = 0;
	int countAi = 0;

	int countAj = 0;
	int countAk = 0;

	String lastMessage = "";
	public boolean debugMode = false;
	public int countAt = 0;

	/**
	 * 初始化加载时屏幕显示
	 * 检测是否要显示相关资源
	 * 画子场景
	 */
	@Override
	protected final void paint(CanvasPainter graphics)
	{
		graphics.reset();
		if(!loaded){
			GameUtils.drawOutlinedText(graphics, "请在手机上运行游戏", 400, 240, 65, 0xF5F7D0, 0x444444);
			return;
		}
		
		ScreenEffects.active = ScreenEffects.getFlags();
		currentGraphics = graphics;

		if (flagQ)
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
					if (billing != null)
					{
						if (billing.b() == 1)
						{// 成功
							switch (billing.d())
							{
								case 0:
									bonusPoints+=5;	
									payFlagA = true;
									GameFlags.flags[49] = 5;
									setScreen(101);
									bagButton.setEnabled(true);
									confirmButtonB.setEnabled(true);
									MobileAgent.onEvent(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance,
											"PAY_ACTIVE_STORY");
									break;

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
										if (player.sprite.texture == 0)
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
									Player.bankIndex++;
									refreshBag();
									if (SceneManager.taskScreen != null)
									{
										SceneManager.taskScreen.refreshItem(Player.bankIndex - 1, null);
									}
									flagAl = false;
									GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
									lastMessage = "恭喜您获得一次免费抽取极品装备的机会";
									showMessage(lastMessage);
									MobileAgent.onEvent(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance,
											"PAY_PACKAGE");
									break;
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
											if (player.sprite.texture == 0)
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
									player.extendTimer();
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
										SceneManager.bagScreen.itemCounter.setIndex(2);
										SceneManager.bagScreen.updateItem(2, null);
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
							savePayData();
							if (SceneManager.mailScreen != null)
							{
								SceneManager.mailScreen.refresh();
							}
							billing.c();
						}
						else
						{// 失败
							if (billing.b() == 2)
							{
								
								switch (billing.d())
								{
									case 0:
										GameFlags.flags[49] = 0;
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
						blnFlag = billing.a();
					}
			
					Player.loadHitBox();

					// 屏幕震动偏移
					if (countAf > 0)
					{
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
					
					if ((buttonsActive) && (buttonTimers[activePanel] > 0))
					{
						frameTick++;
						if (frameTick >= buttonTimers[activePanel]) 
						{
							advanceStep();
						}
					}
	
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
							dialogLayer.recycle();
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
						screen = new app.scene.BattleScene();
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
