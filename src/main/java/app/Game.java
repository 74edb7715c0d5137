package app;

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
import com.game.render.map.MapView;
import com.game.render.map.TileMap;
import com.a.text.TextRenderer;
import com.a.transition.TransitionEffect;
import com.game.ui.Blinker;
import com.game.ui.Button2;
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

public final class Game extends GameCanvas implements Scene, Runnable {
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
	public static Game instance;
	public static SoundManager resourceLoader;
	public static byte pageMode;
	public static BitmapSprite[] comboSprites;
	public static BitmapSprite bannerImage;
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
	public static Actor focusedPanel;
	public static boolean flagA;
	public static Button2 bottomBarB;
	public static TimedSprite buttonC;
	public static TimedSprite buttonD;
	public static SpriteWidget gridBarN;
	public static Button2 compK;
	public static int currentStage;
	public static short[] actorSlotMap;
	public static long[] cachedLongs;
	public static int currentMission;
	static BitmapSprite dialogLayer;
	public static int countA;
	static int countP;
	static String levelName;
	public static int countR;
	static Rect2 clipRect;
	public static int[][] rectTable;
	public static boolean hasPendingLoad;
	public static SuitedAnimation audioHandle;
	public static int indexP;
	public static long frameStartTime2;
	public static boolean debugFlag;
	public static int counterA;
	public static int counterC;
	public static boolean paused;
	public UnitSprite menuItem;
	public Button2 compR;
	public ScrollPanel itemList;
	public static int activeTab;
	public static String quickSlotKey1;
	public static String quickSlotKey2;
	public static Player player;
	public static short shakeFrames;
	public static boolean flagAo;
	SpriteWidget actionButton1;
	SpriteWidget actionButton2;
	SpriteWidget actionButton3;
	public boolean debugMode = false;
	public int countAt = 0;

	public ScrollList dialog;
	Button2[] menuButtons;

	public static int screenState;
	public static CanvasPainter currentGraphics;
	public static FatigueManager player2;
	public static int countJ;
	public static MapView clock;
	public static TextRenderer dataStore;
	public static boolean flagD = false;
	public static boolean flagE = false;
	public static boolean flagF = false;
	public static boolean flagH = false;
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
	public static int selectedIndex;
	public static int difficulty;
	public static int[] changeSpeeds;
	public static SpriteData[] spriteSheets;
	public static boolean flagP;
	public static boolean flagR;
	private static SuitedAnimation keyA;
	private static SuitedAnimation keyB;
	private static int indexA;
	private static Vector listA;
	private static int[] intArrayA;
	private static int indexB;
	private static int indexH;
	private static int indexI;
	private static int indexJ;


	/**
	 * Touch routing for the resource-viewer overlay: countAt 1 means a ScrollList page viewer is
	 * open, 0 means the button menu is showing. Event 1 is the value every action here waits for.
	 */
	private void dispatchPointer(int x, int y, byte event) {
		if (this.countAt == 1) {
			// While the viewer is open, button 3 is tested first; a touch it does not take goes to
			// the scrolling list instead.
			if (!this.menuButtons[3].handleTouch(x, y, event)) {
				this.dialog.handleTouch(x, y, event);
			} else if (event == 1) {
				if (this.countAt == 0) {
					this.debugMode = false;
					if (this.dialog != null) {
						this.dialog.release();
						this.dialog = null;
					}
				} else {
					this.countAt = 0;
				}

				// Returning stops the same touch from falling through and being handled again by
				// the menu block below.
				return;
			}
		}

		if (this.countAt == 0) {
			int i;
			if (this.menuButtons != null) {
				if (this.menuButtons[4].handleTouch(x, y, event)) {
					if (event == 1) {
						// These loops only walk the loaded sprite arrays; nothing is changed.
						if(ResourceLoader.imageArrayB != null){
							for(i = 0; i < ResourceLoader.imageArrayB.length; ++i) {
								SpriteData[] sprites = ResourceLoader.imageArrayB;
							}
						}
						if(LayoutUtil.spriteList != null){
							for(i = 0; i < LayoutUtil.spriteList.length; ++i) {
								SpriteData[] sprites = LayoutUtil.spriteList;
							}
						}
						if(TileMap.tileSets != null){
							for(i = 0; i < TileMap.tileSets.length; ++i) {
								SpriteData[] sprites = TileMap.tileSets;
							}
						}
					}
				}

				// Buttons 0, 1 and 2 each build a viewer over one sprite array. Each counts the
				// non-null entries first so the list is sized to the pages actually added.
				if (this.menuButtons[0].handleTouch(x, y, event)) {
					if (event == 1 && ResourceLoader.imageArrayB != null) {
						// Any earlier viewer is released before a new one is built, so only one
						// ScrollList holds textures at a time.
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
								// Pages sit side by side in 800-pixel steps using the count of
								// added pages, not the array index, so null gaps leave no blank
								// page. With entries 0 and 2 loaded, the pages start at x 0 and
								// 800.
								ImageOverlay page = new ImageOverlay(ResourceLoader.imageArrayB[obj].texture, scrollX * 800);
								page.clipDisabled = true;
								this.dialog.addItem(page);
								++scrollX;
							}
						}

						this.countAt = 1;
					}
				} else if (this.menuButtons[1].handleTouch(x, y, event)) {
					if (event == 1 && LayoutUtil.spriteList != null) {
						if (this.dialog != null) {
							this.dialog.release();
							this.dialog = null;
						}

						i = 0;

						int scrollX;
						int obj;
						for (scrollX = 0; scrollX < LayoutUtil.spriteList.length; ++scrollX) {
							if (LayoutUtil.spriteList[scrollX] != null) {
								++i;
							}
						}

						this.dialog = new ScrollList(0, 0, 800, 480, i);
						scrollX = 0;

						for (obj = 0; obj < LayoutUtil.spriteList.length; ++obj) {
							if (LayoutUtil.spriteList[obj] != null) {
								ImageOverlay page = new ImageOverlay(LayoutUtil.spriteList[obj].texture, scrollX * 800);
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
	 * Shows the name, progress bar and grid variant of an item for 50 ticks of countR. Nothing
	 * happens on null or stat-less input. An attackMode other than 0 or -1 uses the lower bar and
	 * arrow; otherwise the upper pair is used. Only one pair is active at a time.
	 */
	public static void showLevelInfo(Actor item) {
		if (item != null && item.stats != null) {
			countR = 50;
			levelName = GameData.equipNames[item.dataIndex][0];
			if (item.attackMode != 0 && item.attackMode != -1) {
				buttonD.setProgress(item.stats[1], item.stats[2]);
				buttonD.setActive(true);
				arrowDown.setActive(true);
				buttonC.setActive(false);
				arrowUp.setActive(false);
			} else {
				buttonC.setProgress(item.stats[1], item.stats[2]);
				buttonC.setActive(true);
				arrowUp.setActive(true);
				buttonD.setActive(false);
				arrowDown.setActive(false);
			}

			gridBarN.setActive(true);
			gridBarN.setVariant(GameData.equipAttributes[item.dataIndex][1]);
		}

	}

	/**
	 * Nothing happens, sound included, until bottomPanel exists. Both slide sprites are reset so
	 * the panel animates again for each new title.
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
	 * Draw order matters. A pending solid colour in indexP (−1 means none) fills the whole 800×480
	 * screen for one frame in place of the map. A fade is drawn over the map. Actors come last.
	 */
	public final static void drawFrame(CanvasPainter g) {
		flagR = true;
		clearFrame(g, 0);
		// While shakeFrames counts down, only the cleared frame is shown and map and actors are
		// skipped.
		if (shakeFrames > 0) {
			--shakeFrames;
			clearFrame(g, 0);
		} else if (!ScreenEffects.isBlinkOn()) {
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

			// Actors are drawn only when the current stage matches the stage listed for the chosen
			// level.
			if (currentStage == GameData.itemStatTable[MainMenuScreen.levelIndex][1]) {
				drawSortedActors(g);
			}
		}
	}

	/**
	 * Frees level resources. The action buttons are released before their fields are cleared, and
	 * textures in both image arrays are released or disposed before their slots are nulled. When
	 * freePieceSets is true, the cached animation frames and focus are also dropped, for a full
	 * reset.
	 */
	public static void releaseGameState(boolean freePieceSets) {
		LayoutUtil.reset();
		Game game = Game.instance;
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
		debugFlag = false;
		int i;
		if (freePieceSets) {
			Player.getFrameH();
		}

		WindowSlots.resetAllSlots();
		// The animation table is pointed at imageArrayB before its entries are disposed and nulled
		// below.
		AnimationData.setAnimations(ResourceLoader.imageArrayB);
		ResourceLoader.sceneDataShorts = null;
		ResourceLoader.sceneKeyOffsets = null;
		actorSlotMap = null;
		cachedLongs = null;
		if (clock != null) {
			clock.mapRenderer.reset();
		}

		// This loop is bounded by itemCount, not by the array length, so itemCount must not be
		// more than the length of imageArrayA.
		for(i = 0; i < ResourceLoader.itemCount; ++i) {
			if (ResourceLoader.imageArrayA[i] != null) {
				ResourceLoader.imageArrayA[i].release();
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
		// −1 marks no active mission and no counters running.
		currentMission = -1;
		counterA = -1;
		counterC = -1;
		Settings.itemCache = null;
		Settings.tileCache = null;
		Settings.slotCache = null;
		if (player != null) {
			player.sprite.setPalette((short[])null);
			player.unusedEffect = null;
		}

		flagA = false;
		countA = 0;
		keyB = null;
		audioHandle = null;
		hasPendingLoad = false;
		ScreenEffects.clearFlags();
		if (freePieceSets) {
			for(i = 0; i < SuitedAnimation.frameCache.length; ++i) {
				SuitedAnimation.frameCache[i] = null;
			}

			keyA = null;
			keyB = null;
			focusedPanel = null;
			flagA = false;
			countA = 0;
		}

	}

	/**
	 * Picks a value by selectedTower: 0 gives coinCount, 1 gives costD, 2 gives costF. Any other
	 * tower gives 0. getScrollY does the same with costA, costC and costE.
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
	 * The previous title bitmap is recycled before the new one loads, so only one is held. Index 0
	 * loads "story_title/1". countP is set to 76.
	 */
	public static void loadStoryTitle(int index) {
		if (dialogLayer != null) {
			dialogLayer.recycle();
			dialogLayer = null;
		}

		countP = 76;
		dialogLayer = MathUtil.loadImage("story_title/" + (index + 1));
	}

	public static void showBanner(String id) {
		overlay.setText(id);
		buttonLeft.reset();
		buttonRight.reset();
		resourceLoader.playSound((int)SoundManager.QUEST_FINISH);
	}

	/**
	 * Any control that overlaps the player's on-screen box is drawn with the translucent colour
	 * 1593835520 (0x5F000000) so the player stays visible. The caller's colour is put back after
	 * each control.
	 */
	public static void drawSprites(CanvasPainter g) {
		int color = g.getColor();
		if (player != null) {
			// clipRect is created lazily. When there is no player it keeps its last bounds, and
			// before any player has existed it stays null.
			if (clipRect == null) {
				clipRect = new Rect2(0, 0, 0, 0);
			}

			// Copies box 1 from world to screen space by subtracting the camera offset from both
			// corners, then turns the corners into x, y, width and height.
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
	 * Enables compR only when inventory2 holds items. When clearFirst is true it rebuilds the row:
	 * for each item, a background widget and then its UnitSprite, both in the same cell.
	 */
	private void layoutSlots(boolean clearFirst) {
		if (Player.inventory2.size() <= 0) {
			compR.setActive(false);
		} else {
			compR.setActive(true);
		}

		if (clearFirst) {
			this.itemList.clearItems();
			this.itemList.scrolling = false;
			short[] region = LayoutUtil.getRow(37, 8);
			short startX = region[0],
					rowY = region[1],
					cellW = region[2],
					cellH = region[3];

			region = LayoutUtil.getRow(37, 9);
			// The gap is the start of cell 9 minus the end of cell 8. Item i then starts at startX
			// + i × (pad + cellW).
			int pad = region[0] - startX - cellW;

			player.getReadySkills();
			this.menuItem = null;

			for(int i = 0; i < Player.inventory2.size(); ++i) {
				SpriteWidget gas = new SpriteWidget(2, 55);
				gas.bounds.setBounds(startX + i * (pad + cellW), rowY, cellW, cellH);
				this.itemList.addItem(gas);
				UnitSprite b = new UnitSprite(2, 55, (Equipment)Player.inventory2.get(i));
				b.bounds.setBounds(startX + i * (pad + cellW), rowY, cellW, cellH);
				if (b.getUnit().getCount() <= 0) {
					b.setShowName(false);
				}

				// menuItem stays null when the inventory is empty.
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
	 * −1 in column 2 marks the tile entry as cleared. applyState resets every row this way on a
	 * new game.
	 */
	public static void resetTileState(int index) {
		rectTable[index][2] = -1;
	}

	/**
	 * Keeps at most the 5 newest messages: the oldest is dropped past 5. The slot timer at indexB
	 * is set to 5 and the index wraps modulo 5. indexA restarts the 50-tick display.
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
	 * Sets up the level by pageMode: 0 is a new game, 1 loads from a save slot, 2 enters a stage
	 * at a stored position. All modes then start a transition, zero shortTable entries whose flag
	 * is 2, and reset input.
	 */
	public static void applyState() {
		switch (pageMode) {
			case 0:
				initLevel();
				setScreen(4);
				player.getFrameP();

				Player.dropLoot();
				player.setCloak(false);
				Equipment2.updateSetBonus(player, -1);
				clearPickups();
				player.refreshEquippedStats();
				GameSaver.intGrid = null;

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

				int itemId = 0;
				// Equips the starting items. The id is the base number shifted left 8 and ORed
				// with 33554432 (0x2000000), so base 5 gives 0x2000500, looked up as its decimal
				// string. Ids that are not found are skipped. Indices 4, 5 and 9 are used but
				// given no slot.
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

				// At a stats[19] of 30 or less, the player is levelled step by step from 2 to 70
				// and mapLoaded is flagged.
				if (player.stats[19] <= 30) {
					for (idx = 2; idx <= 70; ++idx) {
						player.setLevel(idx);
					}

					Settings.mapLoaded = true;
				}

				player.stats[34] = 0;
				buildInfoPanel(SaveSlotScreen.selectedSlot);
				break;
			case 1:
				initLevel();
				player.setAction(GameSaver.gameState);
				player.restoreState();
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

				// The saved grid takes the place of the current rectTable.
				rectTable = GameSaver.intGrid;
				int switchValue = SaveSlotScreen.selectedSlot;
				// Only slots 0 and 1 have a quick-slot key. Any other slot keeps "".
				String quickSlotKey = "";

				switch (switchValue) {
					case 0:
						quickSlotKey = quickSlotKey1;
						break;
					case 1:
						quickSlotKey = quickSlotKey2;
				}

				RecordStream rs = RecordStream.getInstance();
				if (RecordStream.recordExists(quickSlotKey)) {
					rs.beginRead(quickSlotKey);
					// Read order must match the save order: active tab, eight slot ids (slot1–4
					// then altSlot1–4), then bottomSlot and bottomRightSlot. −1 means empty.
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
								// An item is placed only when its stack index is above 0;
								// otherwise the slot keeps its value from before.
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

				setScreen(101);

				try {
					// Blocks the calling thread for 1.5 s after switching to screen 101.
					Thread.sleep(1500L);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				break;
			case 2:
				initLevel();
				player.setPosition(indexH, indexI);
				player.setFacing(indexJ);
				player.setActionWithTable(0, indexJ, Actor.animFrames);
				restoreCachedActors(currentStage);
				player.restoreState();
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

		for(int idx = 0; idx < Settings.shortTable.length; ++idx) {
			if (Settings.flags[idx] == 2) {
				Settings.shortTable[idx] = 0;
			}
		}

		InputState.reset();
	}
}
