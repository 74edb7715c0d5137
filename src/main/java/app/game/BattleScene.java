package app.game;

import game.actor.Actor;
import game.actor.Player;
import app.scene.Scene;

import com.game.render.gl.SuitedAnimation;
import com.game.particle.ParticleEmitter;
import com.game.particle.SpriteSpec;
import com.game.ui.SmallMap;
import com.game.ui.TimedSprite;
import com.game.ui.TextSprite;
import com.game.ui.LayoutUtil;
import com.game.ui.ScrollList;
import com.game.ui.Indicator;
import com.game.ui.TouchControl;
import com.game.ui.ScrollPanel;
import com.game.ui.Blinker;
import com.game.ui.TextLabel;
import com.game.ui.RichText;
import com.game.ui.Rect2;
import com.game.ui.UnitSprite;
import com.game.ui.SpriteWidget;
import com.game.ui.Button2;
import app.canvas.GameCanvas;
import app.canvas.BitmapSprite;
import app.res.SoundManager;
import game.screen.Camera;
import app.screen.ScreenEffects;
import game.save.GameSaver;
import game.save.RecordStream;
import com.dralafen.items.ItemCache;
import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import com.a.text.SymbolRenderer;
import com.a.text.TextRenderer;
import java.util.Vector;

// This file holds part 4 of 9 of the BattleScene class: stage setup, enemy and pickup
// handling, the menu and item slots, gift state, and the number-font and round displays.
// Members used here that are declared in the other parts:
//   static void findFirstMission()
//   static void resetState()
//   static void setScreen(int)
//   static Actor getActor(int)
//   static Actor removeActor(int)
//   static Actor createObject(int, boolean)
//   static long buildVisibilityMask(short[])
//   static void initButtons()
//   void layoutSlots(boolean)
public final class BattleScene extends GameCanvas implements Scene, Runnable {

	public static RichText hbLabels[];
	static int hblifelen[];
	public static RichText hud;
	public static UnitSprite altSlot1;
	public static UnitSprite altSlot2;
	public static UnitSprite altSlot3;
	public static UnitSprite altSlot4;
	public static BitmapSprite goodsBackImages[];
	public static SpriteWidget menuPanel;
	public static RichText overlay;
	public static Blinker buttonLeft;
	public static Blinker buttonRight;
	public static SpriteWidget bannerSprite;
	public static RichText bannerText;
	public static Blinker bannerSlide;
	public static Blinker bannerTextSlide;
	static BitmapSprite numberFont;
	public static SuitedAnimation suitedAnimation;
	public static BitmapSprite goodsBackground;
	public static ParticleEmitter fireEffect;
	public static ParticleEmitter changeEffect;
	public static BitmapSprite changeFrames[];
	public static BitmapSprite comboSprites[];
	public static AchievementManager animTimer;
	public static BitmapSprite equippedIcon;
	public static BitmapSprite goodsNumberFont;
	public static SymbolRenderer comboBarA;
	public static SymbolRenderer comboBarB;
	public static SymbolRenderer audioPlayer;
	public static Button2 actionButton;
	public static Button2 compC;
	public static UnitSprite slot1;
	public static UnitSprite slot2;
	public static UnitSprite slot3;
	public static UnitSprite slot4;
	public static int cellCount;
	public static UnitSprite itemSlots[];
	public static BitmapSprite spriteSetC[];
	public static BitmapSprite spriteSetD[];
	public static BitmapSprite spriteE;
	public static BitmapSprite spriteF;
	public static BitmapSprite spriteG;
	public static BitmapSprite spriteH;
	public static BitmapSprite spriteSetE[];
	public static SpriteWidget arrowUp;
	public static SpriteWidget arrowDown;
	public static BitmapSprite enemyFrame;
	public static BitmapSprite bossFrame;
	public static SmallMap autoMode;
	public static TouchControl dpadMain;
	public static Indicator dpadSide;
	public static BitmapSprite spriteSetF[];
	public static BitmapSprite padFrames[];
	public static SpriteWidget paySprite;
	static SpriteWidget stageSprite;
	public static SpriteWidget bonusSprite;
	static SpriteWidget fractionBar;
	static SpriteWidget gridBarI;
	static TextLabel fractionLabel;
	public static boolean flagA;
	public static SpriteWidget gridBarJ;
	public static TextSprite menuState;
	public static SpriteWidget mapFrame;
	public static Button2 mapButton;
	public static Rect2 damageRect;
	public static Button2 bottomBarA;
	public static Button2 bottomBarB;
	public static SpriteWidget bagButton;
	public static SpriteWidget confirmButtonB;
	public static int cursorIndex;
	public static TimedSprite buttonA;
	public static TimedSprite buttonB;
	public static TimedSprite buttonC;
	public static TimedSprite buttonD;
	public static TimedSprite buttonE;
	public static SpriteWidget gridBarN;
	public static Button2 compK;
	public static int pendingCount;
	public static int currentSlot;
	public static int listNext;
	public static short actorSlotMap[];
	public static long cachedLongs[];
	public static int currentMission;
	static TextLabel labelRight;
	public static SpriteWidget tipSprite;
	public static Button2 hiddenButton;
	public static RichText pauseButton;
	public static int counterA;
	public static int counterB;
	public static Actor playerSprite;
	public static boolean active;
	public static boolean payFlagA;
	public static Player player;
	public static boolean giftFlagA;
	public static Rect2 buttonList[];
	public static short frameIndices[];
	public static short frameFlags[];
	public static short activePanel;
	public static short frameCount;
	public static int frameTick;
	public static RichText frameRenderer;
	public static SpriteWidget gridBarX;
	private static int indexA;
	private static int indexB;
	public static int stageNumber;
	public static TextRenderer dataStore;
	public static boolean flagB = false;
	public static boolean flagC = false;
	public static boolean flagD = false;
	public static boolean flagE = false;
	public static int costA = 0;
	public static int coinCount = 0;
	public static int costC = 0;
	public static int costD = 0;
	public static int costE = 0;
	public static int costF = 0;
	public static boolean flagF = false;
	public static int selectedTower = 0;
	public static int gridX;
	public static int dialogIndex;
	public static int bonusCount;
	public static int spareR;
	public static int difficulty;
	public static int[] fireSpeeds;
	public static int[] changeSpeeds;
	public static boolean flagN;
	public static int countL;
	public static int attackBonus;
	private static Vector listA;
	public static boolean flagS;
	public static Actor[] actors;
	public static int[] intArrayB;
	public static int[] intArrayC;
	public static boolean[] flagArray;
	public static boolean buttonsActive;
	static int countAa;
	static int fadeTotal;
	public UnitSprite menuItem;
	public SpriteWidget bgImage;
	public Button2 closeItemButton;
	public Button2 compR;
	public ScrollPanel itemList;
	public ScrollList effectD;
	public RichText menuButton;
	public SpriteWidget gridBarAa;

	private static void initTextures() {
		if (hiddenButton == null)
			hiddenButton = new Button2(1, 1);
		hiddenButton.setEnabled(false);
		if (tipSprite == null) {
			tipSprite = new SpriteWidget(38, 17);
			tipSprite.setEnabled(false);
		}
		if (bonusSprite == null) {
			bonusSprite = new SpriteWidget(38, 43);
			bonusSprite.setEnabled(false);
		}
		if (stageSprite == null) {
			stageSprite = new SpriteWidget(38, 42);
			stageSprite.setFrame2(1);
		}
		if (paySprite == null)
			paySprite = new SpriteWidget(38, 19);
		// payFlagA turns the pay sprite off on every call. It gates bagButton (which also needs
		// giftFlagA false) and confirmButtonB only when those two are first created.
		if (!payFlagA)
			paySprite.setEnabled(false);
		if (bannerSprite == null)
			bannerSprite = new SpriteWidget(32, 16);
		if (bannerSlide == null) {
			// Both banner slides start one widget-width left of x 0 and keep the widget's own top.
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
		if (goodsBackImages == null) {
			goodsBackImages = new BitmapSprite[6];
			for (int k = 0; k < 6; k++)
				goodsBackImages[k] = GameUtils.loadImage(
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
			dpadMain = new TouchControl(new Rect2(LayoutUtil.getLayout(
					38, 6)), spriteSetF);
			dpadMain.selected = true;
		}
		if (dpadSide == null)
			dpadSide = new Indicator(new Rect2(LayoutUtil
					.getLayout(38, 27)), padFrames);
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
			changeEffect.clipRegion = new Rect2(0, 480, 800,
					0);
			changeEffect.posXShift = 0;
			changeEffect.posYShift = -2;
		}
		if (fireEffect == null) {
			fireEffect = new ParticleEmitter(100, 3, 2, 15);
			fireEffect.spec = new SpriteSpec(comboSprites, fireSpeeds);
			fireEffect.clipRegion = new Rect2(0, 480, 800, 0);
			fireEffect.posXShift = 0;
			fireEffect.posYShift = -2;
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
			// cursorIndex goes up only on the call that creates bagButton.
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
		if (pauseButton == null) {
			pauseButton = new RichText(38, 8, 20);
			pauseButton.setEnabled(true);
		}
		if (gridBarN == null) {
			gridBarN = new SpriteWidget(38, 9, 30, 0);
			gridBarN.setEnabled(false);
		} else {
			// A reused gridBarN gets its frames reloaded from the shared image table.
			gridBarN.animator.setFrames(ResourceLoader.imageArrayA[30]);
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
			damageRect = new Rect2(LayoutUtil.getLayout(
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
			// Saved ids apply to itemSlots by index, so slotIds must have no more than 4 entries.
			// An id missing from the cache leaves that slot unchanged, but it is still marked -1.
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
		if (autoMode == null) {
			autoMode = new SmallMap();
			autoMode.addActiveSlot();
			autoMode.loadMapInfo();
			autoMode.drawRoutes = true;
			autoMode.setFadeColor();
			Rect2 r = new Rect2(LayoutUtil
					.getLayout(39, 7));
			autoMode.setViewport(r);
		}
		if (mapFrame == null) {
			mapFrame = new SpriteWidget(39, 1);
			mapFrame.setEnabled(autoMode.isActive());
			mapFrame.setFrame2(8);
		}
		if (mapButton == null) {
			mapButton = new Button2(39, 6);
			mapButton.setEnabled(false);
			mapButton.setIndex(SoundManager.BUTTON);
		}
		// These fields are reset on every call, even when all the widgets above already exist.
		cellCount = -1;
		flagS = false;
		flagA = false;
		indexA = 0;
		listA.removeAllElements();
		indexB = 0;
		findFirstMission();
	}

	private static void resetEnemies() {
		for (int i = 0; i < actors.length; i++) {
			actors[i] = new Actor();
			if (actors[i].sprite != null) {
				actors[i].sprite.dispose();
				actors[i].sprite = null;
			}
		}
		// Slot 0 always holds the player, whose sprite is cleared on every reset.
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
			// Chain all 150 slots into a doubly linked free list: intArrayB holds the next index
			// and intArrayC the previous, and -1 ends the chain at both sides. The actors array
			// and both int arrays need at least 150 entries.
			intArrayB[i] = (short) (i + 1);
			intArrayC[i] = (short) (i - 1);
			actors[i].slotIndex = -1;
		}

		intArrayC[0] = -1;
		intArrayB[149] = -1;
		// pendingCount is the head of the active-actor list; -1 means it is empty. currentSlot 0
		// makes slot 0 the head of the free list.
		pendingCount = -1;
		currentSlot = 0;
	}

	private static void clearPickups() {
		long bitMask = buildVisibilityMask(Camera.clipRect);
		// Scene objects are scanned from last to first. An object is spawned when bit 4 of the
		// third short in its record is set, or when its bit is in the visibility mask and its hit
		// box meets the camera clip. Otherwise a live object is despawned.
		for (int i = ResourceLoader.sceneLength - 1; i >= 0; i--) {
			boolean andAlways = (ResourceLoader.sceneDataShorts[ResourceLoader.sceneKeyOffsets[i] + 2] & 4) == 4;
			boolean bitMatches = (cachedLongs[i] & bitMask) != 0;
			boolean intersectsClip = GameUtils
					.rectsIntersect(Camera.clipRect,
							createObject(i, Actor.hitBox));
			boolean shouldActivate = (andAlways || (bitMatches && intersectsClip));
			boolean shouldDeactivate = !shouldActivate;
			short slot = actorSlotMap[i];
			if (shouldActivate) {
				// A negative slot means the object has no live actor, so only those are created.
				// An exception from resetState is printed and does not stop the scan.
				if (slot < 0) {
					Actor actor = createObject(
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
			// The next index is read before the actor is updated, so an actor that unlinks itself
			// during its update does not break the walk.
			listNext = intArrayB[counter_tmp];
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
				// s is reused here for the camera target. The walk goes on from listNext, so this
				// reassignment does not change which actor comes next.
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

	private static void tickPickups() {
		// A negative counterA means the mission script has not started. Clear every active actor's
		// path, zero both counters, and give each trigger actor its path index. That tick ends
		// after this setup.
		if (BattleScene.counterA < 0) {
			for (int k2 = BattleScene.pendingCount; k2 >= 0; k2 = intArrayB[k2]) {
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
		// While paused, counterA moves once every third tick and counterB moves by 1. Otherwise
		// counterB gains 3 and counterA gains 1 each tick. Either way counterB stays near three
		// times counterA: nine paused ticks add 9 to counterB and 3 to counterA.
		if (ScreenEffects.paused) {
			BattleScene.counterB++;
			if (BattleScene.counterB % 3 == 0)
				BattleScene.counterA++;

		} else {
			BattleScene.counterB += 3;
			BattleScene.counterA++;
		}
		// Once counterA reaches the mission's sceneTriggerIds value, state is reset and screen 101
		// is shown.
		if (BattleScene.counterA >= ResourceLoader.sceneTriggerIds[BattleScene.currentMission]) {
			BattleScene.resetState();
			BattleScene.setScreen(101);
		} else {
			if ((BattleScene.playerSprite.readStat(16399) == 2) || BattleScene.playerSprite.readStat(16399) == 1) {
				Camera.update(true);
				if (BattleScene.playerSprite.readStat(16399) == 1)
					BattleScene.player.syncCamera();
			} else {
				// Positions carry 8 fractional bits, so a posX of 25600 gives a view x of 100.
				Camera.viewX = BattleScene.playerSprite.posX >> 8;
				Camera.viewY = BattleScene.playerSprite.posY >> 8;
				if (BattleScene.playerSprite.pathStep == 0)
					Camera.update(true);
				else
					Camera.update(false);
			}
		}
	}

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
		short rect[] = LayoutUtil.getLayout(37, 8);
		short startX = rect[0];
		short startY = rect[1];
		short maxItems = rect[2];
		short margin = rect[3];
		rect = LayoutUtil.getLayout(37, 9);
		int moveEndX = rect[0];
		// paddingX is the gap between cells: the x of layout 37/9 minus the end of the first cell.
		// Cell i sits at i * (width + paddingX) + startX. For example, startX 10, width 60 and a
		// next x of 80 give padding 10, so cell 2 sits at 150.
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
			// Items with a count of zero or less are shown without their name.
			if (itemSlot.getUnit()
					.getCount() <= 0) {
				itemSlot.setShowName(false);
			}
			// The first inventory item becomes menuItem, and its sale text is placed at that
			// slot's anchor 3.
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
		// The highlight frame follows menuItem's bounds, and only when menuItem is set.
		if (menuItem != null) {
			gridBarAa.bounds.copyFrom(menuItem.bounds);
			gridBarAa.setEnabled(true);
		}
		layoutSlots(false);
	}

	private static void loadGiftState() {
		RecordStream store = RecordStream
				.getInstance();
		// One boolean is read per flag, in order, so the record must hold at least
		// flagArray.length values. With no record, the flags keep their current values.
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

	private static void advanceStep() {
		// activePanel moves one step. Past frameCount the text is closed and buttonsActive goes
		// false.
		activePanel++;
		frameTick = 0;
		if (activePanel < frameCount) {
			frameRenderer.close();
			// The line width is raised to 100 only while the step text is laid out, then set to
			// 20.
			RichText.lineWidth = 100;
			int textX = buttonList[activePanel]
					.anchorPoint(3)[0];
			int textY = buttonList[activePanel]
					.anchorPoint(3)[1];
			frameRenderer
					.setTextAt(
							ResourceLoader.strings[frameIndices[activePanel]],
							textX, textY);
			// Each new step restarts the fade countdown from fadeTotal.
			countAa = fadeTotal;
			updateStepSprite();
			RichText.lineWidth = 20;
		} else {
			frameRenderer.close();
		}
		if (activePanel >= frameCount)
			buttonsActive = false;

	}

	private static void updateStepSprite() {
		if (gridBarX != null) {
			// The previous step sprite is released before a new one is made. frameFlags 0 picks
			// frame 16, and any other value picks 18.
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
		// Health-bar labels and lengths are rebuilt on every call, unlike the images above, which
		// load only once.
		hbLabels = new RichText[10];
		hblifelen = new int[10];
		for (int k = 0; k < 10; k++) {
			hbLabels[k] = new RichText(
					0, 0, 3);
			hbLabels[k].setEnabled(false);
			hblifelen[k] = 0;
		}
		menuPanel = new SpriteWidget(41, 1);

		// Both blinkers use the menu panel's bounds, so the overlay text slides along the same
		// path as the panel.
		buttonLeft = new Blinker(menuPanel,
				25, menuPanel.bounds.getLeft(), -menuPanel.bounds.getHeight(), menuPanel.bounds.getLeft(), 480);
		menuPanel.setEnabled(false);
		overlay = new RichText(41, 2, 3);
		overlay.textColor = (0xc0a482);
		overlay.setStyle(0);
		buttonRight = new Blinker(overlay, 25,
				menuPanel.bounds.getLeft(), -menuPanel.bounds.getHeight(), menuPanel.bounds.getLeft(), 480);
		overlay.setEnabled(false);
		if (hud == null) {
			hud = new RichText((byte) 0, 6);
			hud.close();
		}
	}

	public static void showRound(int j) {
		BattleScene.countL = j;
		if (labelRight != null) {
			// Each call shifts the label down 20 and the bar down 50 from where they already are,
			// so repeated calls add up.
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

	public static void showFraction(int j, int k) {
		if (fractionLabel != null) {
			fractionLabel
					.setText(j +
							"/" + k);
			// As in showRound, each call moves the label and the bar 50 further down.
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

}
