/*
 * Shows four equipment suits and lets the player claim one. init reads each suit through
 * itemStatTable rows 21 to 24, keeping five part ids per suit in suitParts and a name in
 * suitNames, and builds five hidden part slots, four suit buttons, an equip button and a close
 * button. A suit button first sets the model's parts through registerSuitParts and then fills and
 * shows the five slots through showSuit. After that, type-0 touches on a slot show that part's
 * sale text, and the equip button equips the units in the first four slots.
 */
package app.ui;

import app.canvas.CanvasPainter;
import app.game.BattleScene;
import app.res.SoundManager;
import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import com.game.ui.Button2;
import com.game.ui.RichText;
import com.game.ui.SpriteWidget;
import com.game.ui.UnitSprite;
import game.actor.Player;

import java.lang.reflect.Array;

public final class SuitPanel extends Widget {
	public RichText suitNameLabel;
	public SpriteWidget suitModel; //部件模型
	/**
	 * Four suits × five part ids, copied by init from columns 0..4 of each suit's mobSkillsB row.
	 */
	public short[][] suitParts;
	public String[] suitNames;
	/**
	 * Slots 0 to 3 are equipped by the equip button; slot 4 is only named in the success message.
	 */
	public UnitSprite[] partSlots;
	Button2 closeButton; //关闭
	Button2 partButton0;
	Button2 partButton1;
	Button2 partButton2;
	Button2 partButton3;
	public Button2 equipButton;
	public final byte partCount;
	public final byte minSuitIndex;
	public final byte defaultSuitIndex;
	public final byte suitStep;
	public final byte suitSlotCount;

	/**
	 * Refilled for each shown suit. The constructor sizes it to 5 before init, because init writes
	 * its first four entries.
	 */
	public Equipment[] suitItems;
	
	// 部件显示
	private void showSuit(int selectedIndex) {
		// selectedIndex selects itemStatTable row selectedIndex + 21, whose column 1 gives the
		// suit's mobSkillsB row; suit 2, for example, reads row 23. Slots 0..4 get items built
		// from columns 2, 1, 3, 4 and 9 of that row, in that order.
		equipButton.setEnabled(true);
		closePanels();
		short suitItemRow = GameData.itemStatTable[selectedIndex + 21][1];
		for (int i = 0; i < suitItems.length; i++) {
			suitItems[i] = null;
		}
		// eventCount is held at -1 only while the five items are built and is set back to 0 right
		// after.
		BattleScene.eventCount = -1;
		suitItems[0] = Equipment.createItem(
				(byte) 0,
				GameData.mobSkillsB[suitItemRow][2]);
		suitItems[1] = Equipment.createItem( 
				(byte) 0,
				GameData.mobSkillsB[suitItemRow][1]);
		suitItems[2] = Equipment.createItem(
				(byte) 0,
				GameData.mobSkillsB[suitItemRow][3]);
		suitItems[3] = Equipment.createItem( 
				(byte) 0,
				GameData.mobSkillsB[suitItemRow][4]);
		suitItems[4] = Equipment.createItem( 
				(byte) 0,
				GameData.mobSkillsB[suitItemRow][9]);
		BattleScene.eventCount = 0;
		// Slots 0 and 2 are placed at x = -width, slots 1 and 3 at x = 800 and slot 4 at y = 480.
		// Each keeps its own size and is set with mode 5.
		partSlots[0].setBounds(
				(short)-partSlots[0].bounds.getWidth(),
				partSlots[0].bounds.getTop(),
				partSlots[0].bounds.getWidth(),
				partSlots[0].bounds.getHeight(), 5);
		partSlots[0].setUnit(suitItems[0]);
		partSlots[0].setEnabled(true);
		partSlots[1].setBounds(
				800,
				partSlots[1].bounds.getTop(),
				partSlots[1].bounds.getWidth(),
				partSlots[1].bounds.getHeight(), 5);
		partSlots[1].setUnit(suitItems[1]);
		partSlots[1].setEnabled(true);
		partSlots[2].setBounds(
				(short)-partSlots[2].bounds.getWidth(),
				partSlots[2].bounds.getTop(),
				partSlots[2].bounds.getWidth(),
				partSlots[2].bounds.getHeight(), 5);
		partSlots[2].setUnit(suitItems[2]);
		partSlots[2].setEnabled(true);
		partSlots[3].setBounds(
				800,
				partSlots[3].bounds.getTop(),
				partSlots[3].bounds.getWidth(),
				partSlots[3].bounds.getHeight(), 5);
		partSlots[3].setUnit(suitItems[3]);
		partSlots[3].setEnabled(true);
		partSlots[4].setBounds(
				partSlots[4].bounds.getLeft(),
				480,
				partSlots[4].bounds.getWidth(),
				partSlots[4].bounds.getHeight(), 5);
		partSlots[4].setUnit(suitItems[4]);
		partSlots[4].setEnabled(true);
		BattleScene.resourceLoader.playSound((int) SoundManager.UI_MOVE);		
		// The label is the literal #Equip_Suit# followed by columns 1 and 2 of the suit's mobNames
		// row, separated by |.
		suitNameLabel.setText(
				new StringBuilder(String.valueOf(""))
				.append("#Equip_Suit#")
				.append(GameData.mobNames[suitItemRow][1])
				.append("|")
				.append(GameData.mobNames[suitItemRow][2])
				.toString());
	}
	
	// 部件登記
	private void registerSuitParts(int suitIndex) {
		// For each of the suit's five part ids, reads column 4 of its mobStats row and column 11
		// of its mobSkillsB row, then passes column 1 of that itemStatTable row, along with the
		// stat value, to the model animator. It depends on init having filled suitParts.
		for (int i = 0; i < suitParts[suitIndex].length; i++) {
			short statIndex = GameData.mobStats[suitParts[suitIndex][i]][4];
			short itemSkillRow = GameData.mobSkillsB[suitParts[suitIndex][i]][11];
			suitModel.animator.setSuitPart(
					GameData.itemStatTable[itemSkillRow][1],
					statIndex);
		}
	}
	
	/**
	 * suitItems must exist before init runs, because init writes suitItems[0..3].
	 */
	public SuitPanel() {
		partCount = 1;
		minSuitIndex = 0;
		defaultSuitIndex = 1;
		suitStep = 1;
		suitSlotCount = 14;
		suitItems = new Equipment[5];
		init();
	}

	@Override
	public void update() {
		super.update();
	}

	/**
	 * showSuit enables all five slots together, so partSlots[0] stands for all of them. A type-0
	 * touch on a slot shows that part's sale text at the slot's anchor point 3 and returns before
	 * any button is checked; the first matching slot wins.
	 */
	@Override
	public void onInput(int x, int y, byte inputType) {
		// 道具显示
		if (inputType == 0 && partSlots[0].isEnabled()) {
			if (partSlots[0].bounds.contains(x, y)) {
				closePanels();
				int[] tipPos = partSlots[0].bounds.anchorPoint(3);
				pausePanel.setItemText(partSlots[0].getUnit()
		  					.getSaleText(),
							tipPos[0], tipPos[1],
							partSlots[0].getUnit());
				return;
			} else if   (partSlots[1].bounds.contains(x, y)) {
				closePanels();
				int[] tipPos = partSlots[1].bounds.anchorPoint(3);
				pausePanel.setItemText(partSlots[1].getUnit()
		  					.getSaleText(),
							tipPos[0], tipPos[1],
							partSlots[1].getUnit());
				return;
			} else if   (partSlots[2].bounds.contains(x, y)) {					
				closePanels();
				int[] tipPos = partSlots[2].bounds.anchorPoint(3);
				pausePanel.setItemText(partSlots[2]
		  					.getUnit().getSaleText(),
							tipPos[0], tipPos[1],
							partSlots[2].getUnit());
				return;
			} else if   (partSlots[3].bounds.contains(x, y)) {					
				closePanels();
				int[] tipPos = partSlots[3].bounds.anchorPoint(3);
				pausePanel.setItemText(partSlots[3].getUnit()
		  					.getSaleText(),
							tipPos[0], tipPos[1],
							partSlots[3].getUnit());
				return;
			} else if   (partSlots[4].bounds.contains(x, y)) {					
				closePanels();
				int[] tipPos = partSlots[4].bounds.anchorPoint(3);
				pausePanel.setItemText(partSlots[4].getUnit()
		  					.getSaleText(),
							tipPos[0], tipPos[1],
							partSlots[4].getUnit());
				return;
			}
		} else if (partSlots[0].isEnabled()
				&& !partSlots[0].bounds.contains(x, y)
				&& !partSlots[1].bounds.contains(x, y)
				&& !partSlots[2].bounds.contains(x, y)
				&& !partSlots[3].bounds.contains(x, y)
				&& !partSlots[4].bounds.contains(x, y)) {
			// Reached for non-type-0 touches outside all five slots. A type-0 touch outside them
			// takes the first branch instead and reaches the buttons with the panels still open.
			closePanels();
		}

		// At most one button acts per touch, tested in this order, and only on inputType 1.
		if (closeButton.handleTouch(x, y, inputType) && inputType == 1) {
			BattleScene.setScreen(39);
		} else if (partButton0.handleTouch(x, y, inputType) && inputType == 1) {
			// Parts are registered on the model before the slots are refilled.
			registerSuitParts(0);
			showSuit(0);
		} else if (partButton1.handleTouch(x, y, inputType) && inputType == 1) {
			registerSuitParts(1);
			showSuit(1);
		} else if (partButton2.handleTouch(x, y, inputType) && inputType == 1) {
			registerSuitParts(2);
			showSuit(2);
		} else if (partButton3.handleTouch(x, y, inputType) && inputType == 1) {
			registerSuitParts(3);
			showSuit(3);
		} else if (equipButton.handleTouch(x, y, inputType) && inputType == 1) {
			// Only slots 0 to 3 are equipped; the message names slot 4's item through
			// loadSubtitle.
			for (int i = 0; i < 4; i++) {
				Player.equipPart(partSlots[i].getUnit());
			}						  			
			BattleScene.showMessage("恭喜您获得"+partSlots[4].getUnit().loadSubtitle());
		}
	}
	
	/**
	 * The model is drawn after the grid, then the panels, with the suit name label last so it sits
	 * on top.
	 */
	@Override
	public void drawStages(CanvasPainter g) {
		super.drawStages(g);
		suitModel.draw(g);
		drawPanels(g);
		suitNameLabel.draw(g);
	}
	
	@Override
	public void init() {
		super.init();
		// Equivalent to new short[4][5].
		suitParts = (short [][]) Array.newInstance(
				short.class,
				new int[] {4, 5});
		suitNames = new String[4];
		for (int i = 0; i < suitParts.length; i++) {
			// Suit i reads itemStatTable row i + 21, so rows 21 to 24 cover the four suits.
			short suitItemRow = GameData.itemStatTable[i + 21][1];
			suitItems[i] = Equipment.createItem(
					(byte) 0,(short)suitItemRow);
			// Each name is columns 0 and 1 of the suit's mobNames row joined by |-|.
			suitNames[i] = new StringBuilder(
					String.valueOf(GameData.mobNames[suitItemRow][0]))
					.append("|-|")
					.append(GameData.mobNames[suitItemRow][1])
					.toString();
			for (int k = 0; k < suitParts[i].length; k++) {
				suitParts[i][k] = GameData.mobSkillsB[suitItemRow][k];
			}
			suitItems[i] = null;
		}
		stages = new com.game.ui.UnitGrid[1];
		stages[0] = new com.game.ui.UnitGrid(
				0,
				partCount,
				partCount,
				suitSlotCount);
		stages[0].addExtra(
				new SpriteWidget(52,1));
		// The slots start disabled. showSuit enables them, and that is what turns on the slot
		// tooltips in onInput.
		partSlots = new com.game.ui.UnitSprite[5];
		partSlots[0] = (UnitSprite)stages[0].addExtra(
				new UnitSprite(52,34,null));
		partSlots[0].setEnabled(false);
		partSlots[1] = (UnitSprite)stages[0].addExtra(
				new UnitSprite(52,38,null));
		partSlots[1].setEnabled(false);
		partSlots[2] = (UnitSprite)stages[0].addExtra(
				new UnitSprite(52,35,null));
		partSlots[2].setEnabled(false);
		partSlots[3] = (UnitSprite)stages[0].addExtra(
				new UnitSprite(52,36,null));
		partSlots[3].setEnabled(false);
		partSlots[4] = (UnitSprite)stages[0].addExtra(
				new UnitSprite(52,37,null));
		partSlots[4].setEnabled(false);
		equipButton = (Button2)stages[0].addExtra(new Button2(51,5));
		equipButton.setIndex(SoundManager.BUTTON);
		// Stays disabled until a suit is shown.
		equipButton.setEnabled(false);
		// The close button is added as a grid cell, while the other widgets are added as extras.
		closeButton = (Button2)stages[0].addCell(new Button2(0, 22));
		closeButton.setIndex(SoundManager.BUTTON);
		partButton0 = (Button2)stages[0].addExtra(new Button2(52, 39));
		partButton0.setIndex(SoundManager.BUTTON);
		partButton1 = (Button2)stages[0].addExtra(new Button2(52, 40));
		partButton1.setIndex(SoundManager.BUTTON);
		partButton2 = (Button2)stages[0].addExtra(new Button2(52, 41));
		partButton2.setIndex(SoundManager.BUTTON);
		partButton3 = (Button2)stages[0].addExtra(new Button2(52, 42));
		partButton3.setIndex(SoundManager.BUTTON);
		suitNameLabel = new RichText(51,4,20);
		suitNameLabel.textColor = 12625026;
		stages[0].layoutCells();
		// cursorTarget starts at the cell at offsetY, offsetX of the current stage's grid.
		cursorTarget = stages[stageIndex]
		                      .cells[stages[stageIndex].offsetY][stages[stageIndex].offsetX];
		suitModel = new SpriteWidget(52, 4, 27, 8);
		suitModel.alignment = 33;
		suitModel.animator.clearFlag(8);
	}
	
	@Override
	public void release() {
		// Open panels are closed before the parent releases.
		closePanels();
		super.release();
	}

}
