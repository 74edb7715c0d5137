/*
 * Shows two save slots, each as a page of labels, buttons and a character panel, and starts,
 * continues or overwrites a game in the one picked. The constructor reads the saves through
 * GameSaver and parses each as big-endian ints: level, possibly after a leading
 * GameSaver.sentinel, then score, play seconds, five item ids and two extras. A saved slot's
 * button opens a dialog whose confirm listener calls startNewGame with the static selectedSlot, so
 * that field must be set first. drawStages dresses each panel from the stored item ids every
 * frame.
 */
package app.ui;

import app.game.BattleScene;
import app.game.Debug;
import app.game.ResourceLoader;
import game.actor.Player;
import app.res.SoundManager;
import game.save.GameSaver;
import app.scene.MapScreen;
import app.scene.MenuScene2;
import com.dralafen.items.GameData;
import com.game.render.SpriteData;
import com.game.render.gl.AnimationData;
import com.game.render.gl.SpriteActor;
import com.game.ui.Button2;
import com.game.ui.DialogHelper;
import com.game.ui.LayoutUtil;
import com.game.ui.Rect2;
import com.game.ui.ScrollList;
import com.game.ui.SpriteWidget;
import com.game.ui.TextLabel;
import com.game.ui.UnitGrid;
import app.canvas.CanvasPainter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SaveSlotScreen extends Widget {
	/**
	 * Per-slot save flag; drawStages disables a slot's panel while it is false.
	 */
	boolean[] slotHasSave = new boolean[2];

	Button2 backButton;
	static Button2 slot0Button;
	static Button2 slot0LoadButton;
	static Button2 slot0DetailButton;

	static Button2 slot1Button;
	static Button2 slot1LoadButton;
	static Button2 slot1DetailButton;

	/**
	 * Shared slot index: set to 0 by the constructor, set by the start, load, continue and detail
	 * paths, and read by NewGameConfirmListener and GiftScreen's save.
	 */
	public static int selectedSlot;

	/**
	 * Item ids read from slot 0's save; drawStages turns each into a suit part on slot0Panel.
	 */
	public static int slot0Item0;
	public static int slot0Item1;
	public static int slot0Item2;
	public static int slot0Item3;
	public static int slot0Item4;

	public static int slot0Extra0;
	public static int slot0Extra1;

	public static int slot1Item0;
	public static int slot1Item1;
	public static int slot1Item2;
	public static int slot1Item3;
	public static int slot1Item4;

	public static int slot1Extra0;
	public static int slot1Extra1;

	static SpriteWidget slot0NameLabel;
	static SpriteWidget slot1NameLabel;

	static SpriteWidget slot0Checkmark;
	static SpriteWidget slot1Checkmark;

	static TextLabel slot0LevelText;
	static TextLabel slot1LevelText;

	static TextLabel slot0TimeText;
	static TextLabel slot1TimeText;

	static TextLabel slot0ScoreText;
	static TextLabel slot1ScoreText;

	public SpriteWidget slot0Panel;
	public SpriteWidget slot1Panel;

	ScrollList slot0Page;
	ScrollList slot1Page;

	public static Rect2 zeroRect = new Rect2(0, 0, 0, 0);

	public int mode;

	/**
	 * Each page gets name, checkmark, level, time and score widgets and a panel, plus buttons
	 * chosen by whether GameSaver reports the slot loaded.
	 */
	public SaveSlotScreen(byte var_mode) {
		SaveSlotScreen.selectedSlot = 0;

		SpriteActor.releaseCached = false;

		backButton = new Button2(0, 22);
		backButton.setIndex(SoundManager.BUTTON);
		// The back button and both pages are placed with left edge x=800, the right edge of the
		// 800-wide screen; the header sprites sit at y = -height, just above the top.
		backButton.setBounds(800, backButton.bounds.getTop(), backButton.bounds.getWidth(), backButton.bounds.getHeight(), 8);

		// Image set 27 is loaded only while still null, so reopening the screen reuses it.
		if (ResourceLoader.imageArrayA[27] == null) {
			BattleScene.levelCounts = null;
			BattleScene.levelCounts = new int[1];
			BattleScene.levelCounts[0] = 27;

			AnimationData.loadAnimations("animation.bin", BattleScene.levelCounts, ResourceLoader.imageArrayA, ResourceLoader.imageArrayB);
		}

		mode = var_mode;

		super.init();

		stages = new UnitGrid[1];

		stages[0] = new UnitGrid(0, 1, 2, 13);

		SpriteWidget headerSprite = (SpriteWidget) stages[0].addExtra(new SpriteWidget(0, 3));
		headerSprite.setBounds(headerSprite.bounds.getLeft(), 0 - headerSprite.bounds.getHeight(), headerSprite.bounds.getWidth(), headerSprite.bounds.getHeight(), 5);

		SpriteWidget frameSprite = (SpriteWidget) stages[0].addExtra(new SpriteWidget(17, 20));
		frameSprite.setBounds(frameSprite.bounds.getLeft(), 0 - frameSprite.bounds.getHeight(), frameSprite.bounds.getWidth(), frameSprite.bounds.getHeight(), 8);

		slot0NameLabel = new SpriteWidget(17, 1);
		slot0NameLabel.setIndex(SoundManager.BUTTON);

		slot1NameLabel = new SpriteWidget(17, 2);
		slot1NameLabel.setIndex(SoundManager.BUTTON);

		slot0Checkmark = new SpriteWidget(17, 3);
		slot1Checkmark = new SpriteWidget(17, 4);

		slot0Checkmark.setFrame2(1);
		slot1Checkmark.setFrame2(1);

		slot0LevelText = new TextLabel(17, 5, BattleScene.comboBarA, 1);
		slot1LevelText = new TextLabel(17, 6, BattleScene.comboBarA, 1);
		slot0TimeText = new TextLabel(17, 7, BattleScene.comboBarA, 1);
		slot1TimeText = new TextLabel(17, 8, BattleScene.comboBarA, 1);
		slot0ScoreText = new TextLabel(17, 9, BattleScene.comboBarA, 1);
		slot1ScoreText = new TextLabel(17, 10, BattleScene.comboBarA, 1);

		stages[0].layoutCells();

		cursorTarget = stages[stageIndex].cells[stages[stageIndex].offsetY][stages[stageIndex].offsetX];

		slot0Panel = new SpriteWidget(17, 3, 27, 8);
		slot0Panel.alignment = 33;
		slot0Panel.animator.clearFlag(8);

		slot0Panel.bounds.setFromArray(LayoutUtil.getRect(17, 3));

		slot1Panel = new SpriteWidget(17, 4, 27, 8);
		slot1Panel.alignment = 33;
		slot1Panel.animator.clearFlag(8);

		slot1Panel.bounds.setFromArray(LayoutUtil.getRect(17, 4));

		for (int i = 0; i < slotHasSave.length; i++) {
			slotHasSave[i] = false;
		}

		slotHasSave = GameSaver.loadSlots();

		if (GameSaver.slotLoaded[0]) {
			slotHasSave[0] = true;

			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(GameSaver.savedSlots[0]));

			int level = 0;

			int score = 0;

			int seconds = 0;

			try {
				// a leading sentinel value is skipped
				level = stream.readInt();

				if (level == GameSaver.sentinel) {
					level = stream.readInt();
				}

				// Each readInt takes four bytes, so this order must match the order the save was
				// written in. On a short array the exception stops reading; unread statics keep
				// earlier values, and level, score and seconds stay 0.
				score = stream.readInt();

				seconds = stream.readInt();

				SaveSlotScreen.slot0Item0 = stream.readInt();
				SaveSlotScreen.slot0Item1 = stream.readInt();
				SaveSlotScreen.slot0Item2 = stream.readInt();
				SaveSlotScreen.slot0Item3 = stream.readInt();
				SaveSlotScreen.slot0Item4 = stream.readInt();

				SaveSlotScreen.slot0Extra0 = stream.readInt();
				SaveSlotScreen.slot0Extra1 = stream.readInt();

				stream.close();
			} catch (Exception e) {
				Debug.trace(e.toString());
			}

			// Splits seconds into h:m:s without zero padding: 3725 gives 1 hour, 2 minutes, 5
			// seconds, shown as 1:2:5.
			int hours = seconds / 3600;

			int minutes = (seconds - hours * 3600) / 60;

			slot0LevelText.setText(String.valueOf(level));

			slot0TimeText.setText(String.valueOf(hours) + ":" + minutes + ":" + (seconds - hours * 3600 - minutes * 60));

			slot0ScoreText.setText("" + score);

			slot0Checkmark.setEnabled(true);
		}

		if (GameSaver.slotLoaded[1]) {
			slotHasSave[1] = true;

			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(GameSaver.savedSlots[1]));

			int level = 0;
			int seconds = 0;

			int score = 0;

			try {
				// Same layout as slot 0; here an exception is dropped without a trace.
				level = stream.readInt();

				if (level == GameSaver.sentinel) {
					level = stream.readInt();
				}

				score = stream.readInt();

				seconds = stream.readInt();

				SaveSlotScreen.slot1Item0 = stream.readInt();
				SaveSlotScreen.slot1Item1 = stream.readInt();
				SaveSlotScreen.slot1Item2 = stream.readInt();
				SaveSlotScreen.slot1Item3 = stream.readInt();
				SaveSlotScreen.slot1Item4 = stream.readInt();

				SaveSlotScreen.slot1Extra0 = stream.readInt();
				SaveSlotScreen.slot1Extra1 = stream.readInt();

				stream.close();
			} catch (Exception e) {

			}

			int hours = seconds / 3600;

			int minutes = (seconds - hours * 3600) / 60;

			slot1LevelText.setText(String.valueOf(level));

			slot1TimeText.setText(String.valueOf(hours) + ":" + minutes + ":" + (seconds - hours * 3600 - minutes * 60));

			slot1ScoreText.setText("" + score);

			slot1Checkmark.setEnabled(true);
		}

		// Both pages span the full 800x480 area and draw and scroll their items together.
		slot0Page = new ScrollList(0, 0, 800, 480, 1);

		slot0Page.addItem(slot0NameLabel);
		slot0Page.addItem(slot0Checkmark);
		slot0Page.addItem(slot0LevelText);
		slot0Page.addItem(slot0TimeText);
		slot0Page.addItem(slot0ScoreText);
		slot0Page.addItem(slot0Panel);

		slot1Page = new ScrollList(0, 0, 800, 480, 1);

		slot1Page.addItem(slot1NameLabel);
		slot1Page.addItem(slot1Checkmark);
		slot1Page.addItem(slot1LevelText);
		slot1Page.addItem(slot1TimeText);
		slot1Page.addItem(slot1ScoreText);
		slot1Page.addItem(slot1Panel);

		// A saved slot gets a different slot button plus load and detail buttons; an empty slot
		// gets only its slot button.
		if (GameSaver.slotLoaded[0]) {
			slot0Button = new Button2(17, 11);
			slot0LoadButton = new Button2(17, 13);
			slot0DetailButton = new Button2(17, 17);

			slot0DetailButton.setIndex(SoundManager.BUTTON);
			slot0Button.setIndex(SoundManager.BUTTON);
			slot0LoadButton.setIndex(SoundManager.BUTTON);

			slot0Page.addItem(slot0Button);
			slot0Page.addItem(slot0LoadButton);
			slot0Page.addItem(slot0DetailButton);
		} else {
			slot0Button = new Button2(17, 16);
			slot0Button.setIndex(SoundManager.BUTTON);

			slot0Page.addItem(slot0Button);
		}

		if (GameSaver.slotLoaded[1]) {
			slot1Button = new Button2(17, 12);
			slot1LoadButton = new Button2(17, 14);
			slot1DetailButton = new Button2(17, 18);

			slot1DetailButton.setIndex(SoundManager.BUTTON);
			slot1Button.setIndex(SoundManager.BUTTON);
			slot1LoadButton.setIndex(SoundManager.BUTTON);

			slot1Page.addItem(slot1Button);
			slot1Page.addItem(slot1LoadButton);
			slot1Page.addItem(slot1DetailButton);
		} else {
			slot1Button = new Button2(17, 19);
			slot1Button.setIndex(SoundManager.BUTTON);

			slot1Page.addItem(slot1Button);
		}

		slot0Page.setBounds(800, slot0Page.bounds.getTop(), slot0Page.bounds.getWidth(), slot0Page.bounds.getHeight(), 5);

		slot1Page.setBounds(800, slot1Page.bounds.getTop(), slot1Page.bounds.getWidth(), slot1Page.bounds.getHeight(), 5);

		BattleScene.resourceLoader.playSound((int) SoundManager.UI_MOVE);
	}

	/**
	 * Resets game state and the chosen slot, then opens screen 3 with pageMode 0 at stage 0.
	 * selectedSlot is set before resetSlot and loadInventory, which use it; stats and items are
	 * cleared only when a player exists.
	 */
	public static void startNewGame(int var_slot) {
		BattleScene.resetViewport();

		BattleScene.resetSlots();

		selectedSlot = var_slot;

		if (BattleScene.player != null) {
			BattleScene.player.resetStats();
			Player.clearAllItems();
		}

		// Every new game restarts countS at 38 and countT at 99.
		BattleScene.countS = 38;
		BattleScene.countT = 99;

		GameSaver.resetSlot(selectedSlot);
		Player.loadInventory();
		BattleScene.loadPayData();

		BattleScene.currentStage = 0;

		BattleScene.clearMissions();

		BattleScene.pageMode = 0;

		MenuScene2.releaseMenuImages();

		BattleScene.setScreen(3);
	}

	/**
	 * Restores var_slot and opens screen 3 with pageMode 1 at stage var_page; unlike startNewGame
	 * it resets no stats or slots first.
	 */
	public static void loadGame(int var_slot, int var_page) {
		BattleScene.resetViewport();

		selectedSlot = var_slot;

		if (BattleScene.player != null) {
			Player.clearAllItems();
		}

		GameSaver.restoreSlot(selectedSlot);

		Player.loadInventory();

		BattleScene.loadPayData();

		BattleScene.pageMode = 1;

		BattleScene.currentStage = var_page;

		MenuScene2.releaseMenuImages();

		BattleScene.setScreen(3);
	}

	/**
	 * Follows loadGame's steps but leaves currentStage and the menu images untouched.
	 */
	private static void continueGame(int var_slot) {
		BattleScene.resetViewport();

		selectedSlot = var_slot;

		if (BattleScene.player != null) {
			Player.clearAllItems();
		}

		GameSaver.restoreSlot(selectedSlot);

		Player.loadInventory();

		BattleScene.loadPayData();

		BattleScene.pageMode = 1;

		BattleScene.setScreen(3);
	}

	/**
	 * Stores var_slot before showing the dialog, since the confirm listener reads selectedSlot and
	 * takes no slot argument; the cancel listener does nothing.
	 */
	private static void confirmOverwrite(int var_slot) {
		selectedSlot = var_slot;

		DialogHelper dialog = new DialogHelper();

		dialog.setTitle("是否确定开始新游戏,存档将被覆盖?");

		dialog.setButton("确定", 0, new NewGameConfirmListener());
		dialog.setButton("取消", 2, new CancelOverwriteListener());

		dialog.show();
	}

	/**
	 * Advances both pages' scrolling and the menu sparkles each tick.
	 */
	public final void update() {
		slot0Page.updateScroll();
		slot1Page.updateScroll();

		MenuScene2.updateSparkles();
	}

	/**
	 * Checks slot buttons, then back, then detail and load buttons. The first three consume a
	 * touch of any type they report but act only on type 1; detail checks run independently, and
	 * null buttons are skipped.
	 */
	public final void onInput(int x, int y, byte type) {
		if (slot0Button != null && slot0Button.handleTouch(x, y, type)) {
			if (type == 1) {
				// An empty slot starts at once; a saved one asks for confirmation first.
				if (!GameSaver.slotLoaded[0]) {
					startNewGame(0);
				} else {
					confirmOverwrite(0);
				}
			}
		} else if (slot1Button != null && slot1Button.handleTouch(x, y, type)) {
			if (type == 1) {
				if (!GameSaver.slotLoaded[1]) {
					startNewGame(1);
				} else {
					confirmOverwrite(1);
				}
			}
		} else if (backButton.handleTouch(x, y, type)) {
			if (type == 1) {
				// MapScreen.mode is reset to 0 before screen 2, as the detail buttons do before
				// screen 42.
				MapScreen.mode = 0;

				BattleScene.setScreen(2);
			}
		} else {
			if (slot0DetailButton != null && slot0DetailButton.handleTouch(x, y, type)) {
				if (type == 1) {
					selectedSlot = 0;
					MapScreen.mode = 0;

					BattleScene.setScreen(42);
				}
			}

			if (slot1DetailButton != null && slot1DetailButton.handleTouch(x, y, type)) {
				if (type == 1) {
					selectedSlot = 1;
					MapScreen.mode = 0;

					BattleScene.setScreen(42);
				}
			}

			if (slot0LoadButton != null && slot0LoadButton.handleTouch(x, y, type)) {
				if (type == 1) {
					// A load tap on an empty slot starts a new game; with a save it continues from
					// the restored state.
					if (!GameSaver.slotLoaded[0]) {
						startNewGame(0);
					} else {
						continueGame(0);
					}
				}
			} else if (slot1LoadButton != null && slot1LoadButton.handleTouch(x, y, type)) {
				if (type == 1) {
					if (!GameSaver.slotLoaded[1]) {
						startNewGame(1);
					} else {
						continueGame(1);
					}
				}
			}
		}
	}

	/**
	 * Draws menu background, a full-screen fill, the stage, both pages, the panels and finally the
	 * back button on top.
	 */
	public final void drawStages(CanvasPainter g1) {
		MenuScene2.drawMenuBackground(g1);
		g1.fillRectWithColor(0, 0, 800, 480, 2130706432);
		super.drawStages(g1);

		// A slot without a save gets its panel disabled; otherwise each item id sets a suit part,
		// with the part taken from itemStatTable at the row named by mobSkillsB column 11 and the
		// value from mobStats column 4.
		if (slot0Panel != null) {
			if (!slotHasSave[0] || slot0Panel == null) {
				slot0Panel.setEnabled(false);
			} else {
				if (slot0Item0 >= 0 && slot0Panel != null) {
					slot0Panel.animator.setSuitPart(GameData.itemStatTable[GameData.mobSkillsB[slot0Item0][11]][1], GameData.mobStats[slot0Item0][4]);
				}

				if (slot0Item1 >= 0 && slot0Panel != null) {
					slot0Panel.animator.setSuitPart(GameData.itemStatTable[GameData.mobSkillsB[slot0Item1][11]][1], GameData.mobStats[slot0Item1][4]);
				}

				if (slot0Item2 >= 0 && slot0Panel != null) {
					slot0Panel.animator.setSuitPart(GameData.itemStatTable[GameData.mobSkillsB[slot0Item2][11]][1], GameData.mobStats[slot0Item2][4]);
				}

				if (slot0Item3 >= 0 && slot0Panel != null) {
					slot0Panel.animator.setSuitPart(GameData.itemStatTable[GameData.mobSkillsB[slot0Item3][11]][1], GameData.mobStats[slot0Item3][4]);
				}

				if (slot0Item4 >= 0 && slot0Panel != null) {
					slot0Panel.animator.setSuitPart(GameData.itemStatTable[GameData.mobSkillsB[slot0Item4][11]][1], GameData.mobStats[slot0Item4][4]);
				}
			}
		}

		if (slot1Panel != null) {
			if (!slotHasSave[1] || slot1Panel == null) {
				slot1Panel.setEnabled(false);
			} else {
				// Slot 1 ids are used unless they equal -1, while slot 0 ids need to be at least
				// 0.
				if (slot1Item0 != -1 && slot1Panel != null) {
					slot1Panel.animator.setSuitPart(GameData.itemStatTable[GameData.mobSkillsB[slot1Item0][11]][1], GameData.mobStats[slot1Item0][4]);
				}

				if (slot1Item1 != -1 && slot1Panel != null) {
					slot1Panel.animator.setSuitPart(GameData.itemStatTable[GameData.mobSkillsB[slot1Item1][11]][1], GameData.mobStats[slot1Item1][4]);
				}

				if (slot1Item2 != -1 && slot1Panel != null) {
					slot1Panel.animator.setSuitPart(GameData.itemStatTable[GameData.mobSkillsB[slot1Item2][11]][1], GameData.mobStats[slot1Item2][4]);
				}

				if (slot1Item3 != -1 && slot1Panel != null) {
					slot1Panel.animator.setSuitPart(GameData.itemStatTable[GameData.mobSkillsB[slot1Item3][11]][1], GameData.mobStats[slot1Item3][4]);
				}

				if (slot1Item4 != -1 && slot1Panel != null) {
					slot1Panel.animator.setSuitPart(GameData.itemStatTable[GameData.mobSkillsB[slot1Item4][11]][1], GameData.mobStats[slot1Item4][4]);
				}
			}
		}

		// Source 2 draws slot 0's page and 3 slot 1's; resetting to 0 makes panels and back button
		// use source 0.
		SpriteData.colorSource = 2;

		slot0Page.draw(g1);

		SpriteData.colorSource = 3;

		slot1Page.draw(g1);

		SpriteData.colorSource = 0;

		drawPanels(g1);

		backButton.draw(g1);
	}

	/**
	 * Sets the ten item ids to 0 before the base release; the constructor reads them again from
	 * the saves.
	 */
	public final void release() {
		slot0Item0 = 0;
		slot0Item1 = 0;
		slot0Item2 = 0;
		slot0Item3 = 0;
		slot0Item4 = 0;

		slot1Item0 = 0;
		slot1Item1 = 0;
		slot1Item2 = 0;
		slot1Item3 = 0;
		slot1Item4 = 0;

		super.release();
	}
}
