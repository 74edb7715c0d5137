/*
 * A key-driven menu with three modes: the main option row, a stage row, and a level row with a
 * preview panel. onEnter loads animation group 27 on first use, fills four stage rows of five mob
 * ids from GameData, and builds the widgets. onUpdate steps the index of whichever mode is active,
 * wrapping at both ends. onRender shows each index by setting it as the matching widget's layer.
 */
package app.scene;

import app.game.BattleScene;
import app.game.ResourceLoader;
import app.input.InputState;
import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import com.game.render.gl.AnimationData;
import com.game.ui.SpriteWidget;
import com.game.ui.TextSprite;
import app.canvas.CanvasPainter;

import java.lang.reflect.Array;

public final class LevelSelectScreen implements Scene {
	/**
	 * optionIndex wraps within 0..4. STAGE_COLUMNS sizes stageRows and stageNames and bounds both
	 * stageIndex and levelIndex.
	 */
	final int MAX_OPTIONS = 5;
	final int STAGE_COLUMNS = 4;
	final int STAGE_COUNT = 4;
	public SpriteWidget backdrop;
	public SpriteWidget optionOne;
	public SpriteWidget optionTwo;
	public SpriteWidget optionThree;
	public SpriteWidget optionFour;
	public SpriteWidget levelPanel;
	public TextSprite playerIcon;
	public TextSprite cursorIcon;
	public String[] stageNames;
	public short[][] stageRows;
	/**
	 * Filled with the same index i as stageRows in onEnter, so STAGE_COUNT must stay at least
	 * STAGE_COLUMNS.
	 */
	public Equipment[] stageSprites = new Equipment[STAGE_COUNT];
	int optionIndex;
	int stageIndex;
	int levelIndex;

	/**
	 * For each mob id in the chosen row, reads column 4 of mobStats and column 11 of mobSkillsB,
	 * maps the latter through column 1 of itemStatTable, and passes both to the panel's animator
	 * in row order.
	 */
	private void updatePreview(int index) {
		for (int j = 0; j < stageRows[index].length; j++) {
			short stat = GameData.mobStats[stageRows[index][j]][4];
			short itemIndex = GameData.mobSkillsB[stageRows[index][j]][11];
			levelPanel.animator.setSuitPart(GameData.itemStatTable[itemIndex][1], stat);
		}
	}
	
	public final void onEnter() {
		// 如果ResourceLoader.imageArrayA[27]等于null就会执行
		if (ResourceLoader.imageArrayA[27] == null) {
			// The shared BattleScene.levelCounts is replaced by the single entry 27 before
			// loading. The null check on slot 27 keeps later entries from loading the group again.
			BattleScene.levelCounts = null;
			BattleScene.levelCounts = new int[1];
			BattleScene.levelCounts[0] = 27;
			AnimationData.loadAnimations("animation.bin", BattleScene.levelCounts, ResourceLoader.imageArrayA,
					ResourceLoader.imageArrayB);
		}

		// A 4 by 5 short array built through reflection; each row receives the first five
		// mobSkillsB values of one stage id.
		int[] dims = new int[] { STAGE_COLUMNS, 5 };
		stageRows = (short[][]) Array.newInstance(short.class, dims);
		stageNames = new String[STAGE_COLUMNS];
		for (int i = 0; i < stageRows.length; i++) {
			// Stage i reads itemStatTable row i + 21, so stages 0..3 use rows 21..24. Column 1 of
			// that row gives the id used for the item, the two-part name joined by "|-|", and the
			// row copy.
			int itemIndex = i + 21;
			short itemId = GameData.itemStatTable[itemIndex][1];
			stageSprites[i] = Equipment.createItem((byte) 0, itemId);
			stageNames[i] = String.valueOf(GameData.mobNames[itemId][0]) + "|-|" + GameData.mobNames[itemId][1];
			for (int j = 0; j < stageRows[i].length; j++) {
				stageRows[i][j] = GameData.mobSkillsB[itemId][j];
			}
		}
		levelPanel = new SpriteWidget(17, 3, 27, 8);
		levelPanel.alignment = 33;
		levelPanel.animator.clearFlag(8);
		backdrop = new SpriteWidget(27, 1);
		optionOne = new SpriteWidget(27, 2);
		optionOne.setFrame2(1);
		optionTwo = new SpriteWidget(27, 3);
		optionTwo.setEnabled(false);
		optionTwo.setFrame2(1);
		this.optionFour = new SpriteWidget(27, 7);
		this.optionFour.setEnabled(false);
		optionThree = new SpriteWidget(27, 10);
		optionThree.setEnabled(false);
		optionThree.setFrame2(1);
		playerIcon = new TextSprite(27, 5);
		playerIcon.setEnabled(false);
		cursorIcon = new TextSprite(27, 6);
		cursorIcon.setEnabled(false);
		levelPanel.setEnabled(false);
		// optionTwo and optionThree are disabled above, so onUpdate starts in the main mode with
		// all indexes at zero.
		optionIndex = 0;
		stageIndex = 0;
		levelIndex = 0;
	}
	
	public final void onDispose() {
		
	}
	
	public final void onUpdate() {
		// The mode comes from which widget is enabled: optionTwo means stage mode, optionThree
		// means level mode, and neither means the main row. Key 8192 in either sub-mode returns to
		// the main row.
		if (optionTwo.isEnabled()) {
			if (InputState.isPressed(1)) {
				// Keys 1 and 2 step back and forward with wrap-around; for example, stageIndex 0
				// stepping back becomes 3.
				stageIndex--;
				if (stageIndex < 0) {
					stageIndex = STAGE_COLUMNS - 1;
				}
			}

			if (InputState.isPressed(2)) {
				stageIndex++;
				if (stageIndex >= STAGE_COLUMNS) {
					stageIndex = 0;
				}
			}

			if (InputState.isPressed(8192)) {
				optionOne.setEnabled(true);
				optionTwo.setEnabled(false);
			}
		} else if (optionThree.isEnabled()) {
			if (InputState.isPressed(1)) {
				levelIndex--;
				if (levelIndex < 0) {
					levelIndex = STAGE_COLUMNS - 1;
				}
				// The preview is refreshed only when levelIndex changes, so entering level mode
				// shows whatever preview was applied last.
				updatePreview(levelIndex);
			}

			if (InputState.isPressed(2)) {
				levelIndex++;
				if (levelIndex >= STAGE_COLUMNS) {
					levelIndex = 0;
				}
				updatePreview(levelIndex);
			}

			if (InputState.isPressed(8192)) {
				optionOne.setEnabled(true);
				optionThree.setEnabled(false);
				levelPanel.setEnabled(false);
				optionFour.setEnabled(false);
			}
		} else {
			if (InputState.isPressed(1)) {
				optionIndex--;
				if (optionIndex < 0) {
					optionIndex = MAX_OPTIONS - 1;
				}
			}

			if (InputState.isPressed(2)) {
				optionIndex++;
				if (optionIndex >= MAX_OPTIONS) {
					optionIndex = 0;
				}
			}

			if (InputState.isPressed(8192)) {
				// In the main mode, key 8192 leaves for screen 4 instead of returning.
				BattleScene.setScreen(4);
			}

			// Key 20480 opens a sub-mode only for options 3 and 4: option 3 shows the level row,
			// the panel and optionFour, and option 4 shows the stage row. Options 0 to 2 do
			// nothing.
			if (InputState.isPressed(20480)) {
				switch (optionIndex) {
				case 3:
					optionOne.setEnabled(false);
					optionThree.setEnabled(true);
					levelPanel.setEnabled(true);
					optionFour.setEnabled(true);
					break;
				case 4:
					optionOne.setEnabled(false);
					optionTwo.setEnabled(true);
					break;
				}
			}
		}
		
	}
	
	public final void onRender(CanvasPainter paint) {
		backdrop.draw(paint);
		optionOne.setLayer(optionIndex);
		optionOne.draw(paint);
		optionTwo.setLayer(stageIndex);
		optionTwo.draw(paint);
		optionFour.draw(paint);
		optionThree.setLayer(levelIndex);
		optionThree.draw(paint);
		levelPanel.draw(paint);
		playerIcon.draw(paint);
		cursorIcon.draw(paint);
	}
	
	public final void onInput(int x, int y, byte state) {
		
	}
}
