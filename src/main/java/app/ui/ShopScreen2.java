/*
 * Runs an item shop screen with a header showing player stat 14 and a back button, category tabs,
 * a 3 × 5 item grid with a scrollbar, and a quantity-and-buy dialog. init builds all widgets and
 * fills the grid for category 0. onInput sends touches to the dialog while it is open, and
 * otherwise to the back button, tabs, scrollbar and grid in that order. A tab change reloads stock
 * through loadItems. The first tap on an item highlights it and shows its tooltip, and a second
 * tap on the same item opens the dialog through refreshView. The dialog widgets and the item cache
 * are static, so all instances share them.
 */
package app.ui;

import app.canvas.CanvasPainter;
import app.game.BattleScene;
import app.res.SoundManager;
import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import com.game.ui.BaseSprite;
import com.game.ui.Button2;
import com.game.ui.SlotMenu;
import com.game.ui.SpriteWidget;
import com.game.ui.TextLabel;
import com.game.ui.UnitGrid;
import com.game.ui.UnitSprite;
import com.game.ui.WindowSlots;
import game.actor.Actor;

import java.util.Hashtable;

/**
 * 物品商店
 */
public final class ShopScreen2 extends Widget {
	Button2 backButton; //返回
	SpriteWidget detailPanel; //选中框
	SlotMenu categoryTabs;  //物品分类 
	/**
	 * Static, so release on any instance nulls it for all; after each successful buy its text is
	 * re-read from player stat 14.
	 */
	public static TextLabel priceLabel;
	
	public final byte gridColumns;
	public final byte minCategory;
	public final byte defaultCategory;
	public final byte cursorMode;
	public final byte gridRows;
	public final byte startPage;
	public final byte selectMode;
	public final byte hoverMode;
	public final byte noneMode;
	public final byte tabMode;
	
	static SpriteWidget infoPanel2; //购买框
	static TextLabel countLabel; //数量
	static TextLabel totalLabel; //总价
	static Button2 minusButton;//-
	static Button2 plusButton; //+
	static Button2 cancelButton; //取消
	static Button2 buyButton; //购买
	/** Shop items by uid, filled per category for the item grid. */
	static Hashtable<String, Equipment> itemCache;
	
	/**
	 * maxSlots and minSlots also bound the cell loop in init: minSlots rows of maxSlots sprites,
	 * so 3 × 5 = 15 item cells.
	 */
	public final byte maxSlots;
	public final byte minSlots;
	public final byte lastSlot;

	/**
	 * Passed with column 1 to GameData.getTableValue in loadItems to choose the row of itemSkillsB
	 * and itemSkillsC that lists the stock.
	 */
	public byte playerClass = 69;	
	/**
	 * Dialog quantity, kept within 1..99 by the wrapping +/- handlers and reset to 1 each time the
	 * dialog opens.
	 */
	int quantity = 1;
	/**
	 * Unit price read when the dialog opens; the +/- handlers call getBuyPrice again instead of
	 * using it.
	 */
	int unitValue = 0;
		
	//物品加载
	private void loadItems(int category) {
		// Rebuilds the stock for one category. Entries of itemSkillsB are filtered on column 8 of
		// mobStats and built as type 0, and entries of itemSkillsC on column 7 of petStats as type
		// 1; both lists use the same row itemIndex. Clearing first keeps a category switch from
		// mixing old and new stock.
		itemCache.clear();
		short itemIndex = GameData.getTableValue(playerClass, 1);
		// Either table may be null, and its whole list is then skipped.
		if (GameData.itemSkillsB != null) {
			for (int i = 0; i < GameData.itemSkillsB[itemIndex].length; i++) {
				// Category 0 keeps value 1, 1 keeps 8, 2 keeps 4, and 3 keeps 2 or 3; any other
				// category matches no case and keeps every entry. For example, with category 2 an
				// id whose mobStats row holds 8 in column 8 hits continue and is never built.
				switch (category) {
				case 0:
					if (GameData.mobStats[GameData.itemSkillsB[itemIndex][i]][8] != 1) {
						continue;
					}
					break;
				case 1:
					if (GameData.mobStats[GameData.itemSkillsB[itemIndex][i]][8] != 8) {
						continue;
					}
					break;
				case 2:
					if (GameData.mobStats[GameData.itemSkillsB[itemIndex][i]][8] != 4) {
						continue;
					}
					break;
				case 3:
					if (GameData.mobStats[GameData.itemSkillsB[itemIndex][i]][8] != 2
							&& GameData.mobStats[GameData.itemSkillsB[itemIndex][i]][8] != 3) {
						continue;
					}
					break;
				}
				Equipment unit = Equipment.createItem(
						(byte) 0,
						GameData.itemSkillsB[itemIndex][i]);
				unit.stats[10] = 1;
				// Keyed by the uid as a string, so a later item with the same uid replaces the
				// earlier one.
				itemCache.put(String.valueOf(unit.getUid()), unit);
			}
		}
		if (GameData.itemSkillsC != null) {
			for (int i = 0; i < GameData.itemSkillsC[itemIndex].length; i++) {
				switch (category) {
				case 0:
					if (GameData.petStats[GameData.itemSkillsC[itemIndex][i]][7] != 1) {
						continue;
					}
					break;
				case 1:
					if (GameData.petStats[GameData.itemSkillsC[itemIndex][i]][7] != 8) {
						continue;
					}
					break;
				case 2:
					if (GameData.petStats[GameData.itemSkillsC[itemIndex][i]][7] != 4) {
						continue;
					}
					break;
				case 3:
					if (GameData.petStats[GameData.itemSkillsC[itemIndex][i]][7] != 2
							&& GameData.petStats[GameData.itemSkillsC[itemIndex][i]][7] != 3) {
						continue;
					}
					break;
				}
				Equipment unit = Equipment.createItem(
						(byte) 1,
						GameData.itemSkillsC[itemIndex][i]);
				unit.stats[10] = 1;
				itemCache.put(String.valueOf(unit.getUid()), unit);
			}
		}
		// The grid gets the cache only after both lists have been scanned.
		stages[2].setUnits(itemCache);
	}
	
	// 底框显示
	private void refreshView(boolean cursorMode) {
		// Opens (true) or closes (false) the quantity dialog; the parameter hides the cursorMode
		// field. It first hides the HUD, the tip panel and the other panels, then toggles all
		// seven dialog widgets together. Opening casts cursorTarget to UnitSprite and reads its
		// unit, so it needs an item sprite selected; the dialog then starts at quantity 1 with the
		// single-unit price as the total.
		hideHud();
		tipPanel.enabled = false;
		WindowSlots.resetSlot(tipPanel.windowId);
		closePanels();
		infoPanel2.setEnabled(cursorMode);
		countLabel.setEnabled(cursorMode);
		totalLabel.setEnabled(cursorMode);
		minusButton.setEnabled(cursorMode);
		plusButton.setEnabled(cursorMode);
		cancelButton.setEnabled(cursorMode);
		buyButton.setEnabled(cursorMode);
		if (cursorMode) {
			quantity = 1;
			countLabel.setText(String.valueOf(quantity));
			unitValue = ((UnitSprite)cursorTarget).getUnit().getBuyPrice();
			totalLabel.setText(String.valueOf(unitValue));
		}
				
	}
	
	// 道具显示
	private void setSelectedItem(BaseSprite hitItem) {
		// pendingButton remembers the last inspected item. A tap on a different type-4 sprite that
		// has a unit moves the highlight onto it and shows its buy text at anchor point 3, and a
		// tap on that same sprite again opens the dialog.
		cursorTarget = hitItem;
		if (hitItem == null) {
			detailPanel.setEnabled(false);
			closePanels();
			// Clearing pendingButton makes the next tap on any item only inspect it.
			pendingButton = null;
		} else {
			// Only a type-4 sprite with a unit counts as an item. Anything else hides the
			// highlight but leaves pendingButton unchanged.
			if (hitItem.getType() != 4
					|| hitItem.getType() == 4
					&& ((UnitSprite)hitItem).getUnit() == null) {
				detailPanel.setEnabled(false);
				closePanels();
			}
			if (cursorTarget != pendingButton) {
				if (cursorTarget != null && cursorTarget.getType() == 4
						&& ((UnitSprite)cursorTarget).getUnit() != null) {
					detailPanel.setEnabled(true);
					detailPanel.bounds.copyFrom(cursorTarget.bounds);
					// Remembered so that the next tap on this sprite takes the else branch and
					// opens the dialog.
					pendingButton = cursorTarget;
					closePanels();
					int[] tipPos = cursorTarget.bounds.anchorPoint(3);
					// 显示提示文字
					pausePanel.setItemText(((UnitSprite)cursorTarget).getUnit().getBuyText(),
							tipPos[0], tipPos[1],
							((UnitSprite)cursorTarget).getUnit());
				}
			} else if (cursorTarget != null) {
				// Reached only when the hit equals pendingButton, which is only ever set to a
				// type-4 sprite that had a unit.
				detailPanel.setEnabled(true);
				detailPanel.bounds.copyFrom(cursorTarget.bounds);
				closePanels();
				refreshView(true);
			}
		}
	}
	
	/**
	 * The final layout bytes must be assigned before init, which reads them to build the grids.
	 */
	public ShopScreen2() {
		gridColumns = 3;
		minCategory = 0;
		defaultCategory = 1;
		cursorMode = 1;
		gridRows = 12;
		startPage = 1;
		selectMode = 1;
		hoverMode = 1;
		noneMode = 0;
		tabMode = 2;
		maxSlots = 5;
		minSlots = 3;
		lastSlot = 0;
		init();
	}

	@Override
	public void update() {	
		super.update();
	}

	/**
	 * While the dialog is enabled it takes every touch and the rest of the screen ignores input.
	 * Button actions fire only when handleTouch reports a hit and inputType is 1, whereas grid
	 * selection reacts to inputType 0.
	 */
	@Override
	public void onInput(int x, int y, byte inputType) {
		if (infoPanel2.isEnabled()) {		
			if (minusButton.handleTouch(x, y, inputType) && inputType == 1) {
				Equipment unit = ((UnitSprite)cursorTarget).getUnit();
				// Wraps around: at quantity 1, minus gives 0, which becomes 99, and the total
				// becomes price × 99.
				if (--quantity <= 0) {
					quantity = 99;
				}
				countLabel.setText(Integer.toString(quantity));
				totalLabel.setText(Integer.toString(unit.getBuyPrice() * quantity));
			}
			if (plusButton.handleTouch(x, y, inputType) && inputType == 1) {
				Equipment unit = ((UnitSprite)cursorTarget).getUnit();
				// Wraps the other way: 99 + 1 = 100 becomes 1.
				if (++quantity > 99) {
					quantity = 1;
				}
				countLabel.setText(Integer.toString(quantity));
				totalLabel.setText(Integer.toString(unit.getBuyPrice() * quantity));
			}
			
			if (cancelButton.handleTouch(x, y, inputType) && inputType == 1) {
				refreshView(false);
				// Cancel also clears the selection, so the next tap on the item only inspects it
				// again.
				setSelectedItem(null);
			}
			if (buyButton.handleTouch(x, y, inputType) && inputType == 1) {
				Equipment unit = ((UnitSprite)cursorTarget).getUnit();
				if (Actor.buyItem(BattleScene.player, unit, quantity) == Actor.resultOk) {						
					priceLabel.setText(Integer.toString(BattleScene.player.stats[14]));
					BattleScene.showMessage("物品购买成功");
				} else{
					BattleScene.flagAh = true;
					BattleScene.flagAi = false;
					BattleScene.billing.a((byte) 2);
				}
				// The dialog closes after either outcome but the selection stays, so tapping the
				// same item again reopens the dialog at once.
				refreshView(false);
			}
		}else {
			if (backButton.handleTouch(x, y, inputType) && inputType == 1) {
				BattleScene.setScreen(39);
			} else {
				// A tab hit reloads stock for the selected tab and clears the selection.
				if (categoryTabs.handleTouch(x, y, inputType)) {
					closePanels();
					loadItems(categoryTabs.getSelected());
					setSelectedItem(null);
				}
				boolean gridHit = false;
				UnitGrid targetGrid = stages[2];
				if (targetGrid.scrollBar != null
						&& targetGrid.scrollBar.handleTouch(x, y, inputType)) {
					// index3 becomes the page. Because the first item shown is page × columns, one
					// page step scrolls by one row.
					int newPage = targetGrid.scrollBar.index3;
					if (targetGrid.page != newPage) {
						targetGrid.page = newPage;
						// row: index into the sorted items, i: visible cell index
						int row = targetGrid.page * targetGrid.columns;
						// Refills the visible cells from sortedCells. For example, with columns =
						// 5 and rows = 3 at page 2, row runs 10..24 while i runs 0..14, and each
						// row at or past sortedCells.length gets a blank BaseSprite in its cell
						// rect. The loop also stops at the first null cell.
						for (int i = 0;
							 row < targetGrid.page * targetGrid.columns + targetGrid.columns
								* targetGrid.rows
								&& targetGrid.cells[i / targetGrid.columns][i % targetGrid.columns] != null;
							 row++) {
							if (row >= targetGrid.sortedCells.length) {
								targetGrid.cells[i / targetGrid.columns][i % targetGrid.columns] = null;
								targetGrid.cells[i / targetGrid.columns][i % targetGrid.columns] = new BaseSprite();
								targetGrid.cells[i / targetGrid.columns][i % targetGrid.columns].bounds
										.copyFrom(targetGrid.cellRects[i]);
							} else {
								targetGrid.cells[i / targetGrid.columns][i % targetGrid.columns] = null;
								targetGrid.cells[i / targetGrid.columns][i % targetGrid.columns] = targetGrid.sortedCells[row];
								targetGrid.cells[i / targetGrid.columns][i % targetGrid.columns].bounds
										.copyFrom(targetGrid.cellRects[i]);
								targetGrid.cells[i / targetGrid.columns][i % targetGrid.columns]
										.setColor(targetGrid.sortedCells[row].getColor());
							}
							i++;
						}
					}
					// Any scrollbar hit counts as a grid hit and closes panels, even when the page
					// is unchanged.
					gridHit = true;
				}
				if (gridHit) {
					closePanels();
				}
				// Touches outside the grid close panels; inside it, only inputType 0 selects.
				if (targetGrid.bounds.contains(x, y)) {
					if (inputType == 0) {
						BaseSprite hitItem;
						{
							UnitGrid grid = stages[2];
							if (grid.cells != null) {
								hitItem = null;
								// The labelled break stops at the first cell, scanning row by row,
								// whose bounds contain the point.
								search:
								for (int i = 0;i < grid.cells.length;i++) {
									for (int j = 0; j < grid.cells[i].length; j++) {
										if (grid.cells[i][j] != null
												&& grid.cells[i][j].bounds.contains(x, y)) {
											hitItem = grid.cells[i][j];
											break search;
										}
									}
								}
							} else {
								hitItem = null;
							}
						}
						if (hitItem != null) {
							// The hit sprite receives the touch before the selection logic runs.
							hitItem.handleTouch(x, y, inputType);
						}
						setSelectedItem(hitItem);
						// Every type-0 touch inside the grid requests a save, whether or not it
						// hit a cell.
						BattleScene.markSaveRequested();
					}
				} else {
					closePanels();
				}
			}
		}		
	}
	
	/**
	 * Drawn in layer order: grids, then the highlight, then the panels, with the dialog widgets
	 * last so they sit on top.
	 */
	@Override
	public void drawStages(CanvasPainter g) {
		super.drawStages(g);	
		detailPanel.draw(g);
		drawPanels(g);
		//数量框
		infoPanel2.draw(g); //数量框
		countLabel.draw(g); //数量显示
		totalLabel.draw(g); //价格显示
		minusButton.draw(g); //-
		plusButton.draw(g); //+
		cancelButton.draw(g); //取消
		buyButton.draw(g); //购买
	}
	
	@Override
	public void init() {
		// itemCache is static: it is created once with capacity 40 and only cleared on later
		// inits.
		if (itemCache == null) {
			itemCache = new Hashtable<String,Equipment>(40);
		}
		itemCache.clear();
		super.init();
		// Grid 0 is the header (background sprites, price label, back button), grid 1 holds the
		// category tabs, and grid 2 is the item grid.
		stages = new com.game.ui.UnitGrid[3];
		stages[0] = new com.game.ui.UnitGrid(
				0,
				1,
				1,
				gridRows);
		stages[1] = new com.game.ui.UnitGrid(
				1,
				1,
				cursorMode,
				minCategory);
		stages[2] = new com.game.ui.UnitGrid(
				2,
				maxSlots,
				minSlots,
				lastSlot);
		stages[0].addExtra(new SpriteWidget(46, startPage));
		stages[0].addExtra(new SpriteWidget(47, startPage));
		stages[0].addExtra(new SpriteWidget(45, startPage));
		priceLabel = (TextLabel)stages[0].addExtra(new
			TextLabel(45, 6, BattleScene.comboBarA,Integer.toString(BattleScene.player.stats[14]), 2) );
		backButton = (Button2)stages[0].addCell(new Button2(45, 3));
		backButton.setIndex(SoundManager.BUTTON);
		categoryTabs = (SlotMenu)stages[1].addCell(new SlotMenu());
		stages[2].visible = false;
		// Places each sprite by offsetting from cells[0][0] by one width per column and one height
		// per row; cell (1, 2) sits 2 widths right of and 1 height below it.
		for (int i = 0; i < minSlots; i++) {
			for (int j = 0; j < maxSlots; j++) {
				UnitSprite sprite = (UnitSprite)stages[2].setCell(
						new UnitSprite(45,4,null),
						i,j);
				stages[2].cells[i][j].setPosition(
						stages[2].cells[0][0].bounds.getLeft() + stages[2].cells[0][0].bounds.getWidth() * j,
						stages[2].cells[0][0].bounds.getTop() + stages[2].cells[0][0].bounds.getHeight() * i );
				sprite.showHp = false;
			}
		}
		stages[0].layoutCells();
		stages[1].layoutCells();
		stages[2].layoutCells();
		// Stock loads after the cells exist and are laid out, because loadItems ends by handing
		// the cache to stages[2].
		loadItems(0);			
		UnitGrid targetGrid = stages[2];
		// Both branches end with a new Slider, so any earlier scrollbar is replaced.
		if (targetGrid.scrollBar == null) {
			targetGrid.scrollBar = new com.game.ui.Slider(45, 5, "scrollbar");
		} else {
			targetGrid.scrollBar = null;
			targetGrid.scrollBar = new com.game.ui.Slider(45, 5, "scrollbar");
		}
		cursorTarget = stages[0].cells[0][0];
		// The dialog widgets are created disabled and are only enabled together by
		// refreshView(true).
		countLabel = new TextLabel(15, 25, BattleScene.comboBarA, 2);
		totalLabel = new TextLabel(15, 26, BattleScene.comboBarA, 2);
		infoPanel2 = new SpriteWidget(15, 23);
		infoPanel2.setEnabled(false);
		countLabel.setEnabled(false);
		totalLabel.setEnabled(false);		
		detailPanel = new SpriteWidget(3, 21, 33);
		detailPanel.setEnabled(false);
		minusButton = new Button2(15, 24);
		plusButton = new Button2(15, 27);
		cancelButton = new Button2(15, 5);
		buyButton = new Button2(15, 4);
		minusButton.setEnabled(false);
		plusButton.setEnabled(false);
		cancelButton.setEnabled(false);
		buyButton.setEnabled(false);
		minusButton.setIndex(SoundManager.BUTTON);
		plusButton.setIndex(SoundManager.BUTTON);
		cancelButton.setIndex(SoundManager.BUTTON);
		buyButton.setIndex(SoundManager.BUTTON);
	}

	/**
	 * Releases the shared static price label and drops it; the next init creates a new one.
	 */
	@Override
	public void release() {
		super.release();
		if (priceLabel != null) {
			priceLabel.release();
		}
		priceLabel = null;
	}

}
