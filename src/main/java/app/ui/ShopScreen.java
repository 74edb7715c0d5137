/*
 * Runs a shop screen with two slot grids. Shop offers are built once in init from per-class
 * GameData tables. The bag view is rebuilt from Actor.inventory, either one whole bank at a time
 * by selectTab or filtered by category by showTab. onInput handles input modally: an open sell
 * dialog first, then the buy dialog, then the option menu, and only then the grids and buttons.
 * Selection lives in the inherited cursorTarget and pendingButton: a first tap on a slot shows its
 * tooltip, and a second tap on the same slot opens actionMenu, whose chosen label decides the
 * action. A confirmed buy or sell changes the player, rebuilds the bag through resetControls and
 * saves the selected save slot.
 */
package app.ui;

import app.canvas.CanvasPainter;
import app.game.BattleScene;
import app.game.GameUtils;
import app.res.SoundManager;
import com.dralafen.items.EffectManager;
import com.dralafen.items.Equipment;
import com.dralafen.items.Equipment2;
import com.dralafen.items.GameData;
import com.game.dialog.Settings;
import com.game.ui.BaseSprite;
import com.game.ui.Button2;
import com.game.ui.ButtonGroup;
import com.game.ui.LayoutUtil;
import com.game.ui.Rect2;
import com.game.ui.ScrollItem;
import com.game.ui.ScrollList;
import com.game.ui.ScrollPanel;
import com.game.ui.SlotMenu;
import com.game.ui.Slider;
import com.game.ui.SpriteWidget;
import com.game.ui.TextLabel;
import com.game.ui.UnitGrid;
import com.game.ui.UnitSprite;
import com.game.ui.WindowSlots;
import game.actor.Actor;
import game.actor.Player;
import game.save.GameSaver;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * ShopScreen - shop offers on the left, the player's bag on the right.
 *
 * <p>Tapping a slot highlights it and shows its tooltip; tapping it again opens an option menu
 * for buying, selling, equipping, using or destroying the item. Buying and selling go through a
 * small dialog with a quantity spinner and a price readout.
 */
public final class ShopScreen extends Widget {
	public static Hashtable entryTable;

	/**
	 * Set when the shop was opened from the bag: bag items then offer no sell option and the
	 * mode button goes back to screen 39.
	 */
	public static boolean sellMode;

	/** Background of the buy dialog. */
	SpriteWidget buyPanel;

	/** Background of the sell dialog. */
	SpriteWidget sellPanel;

	/** Preview of the chosen item. */
	UnitSprite previewSlot;

	/**
	 * Spinner button; in both dialogs a click lowers quantity by one and wraps from below 1 up to
	 * the dialog's upper bound.
	 */
	Button2 increaseButton;

	/**
	 * Spinner button; in both dialogs a click raises quantity by one and wraps past the upper
	 * bound back to 1.
	 */
	Button2 decreaseButton;

	/** Price readout - each click of increase/decrease recomputes price * quantity. */
	TextLabel priceLabel;

	/** Quantity readout. */
	TextLabel countLabel;

	/**
	 * Closes whichever dialog is open through resetControls.
	 */
	Button2 cancelButton;

	/** Buy confirmation button. */
	Button2 buyButton;

	/** Sell confirmation button. */
	Button2 sellButton;

	/**
	 * Shows BattleScene.player.stats[14]; init sets it, and it is set again after each successful
	 * buy or sell.
	 */
	TextLabel titleLabel;

	/** Shop offers for the current class. */
	Vector listItems;

	/** Bag items filtered by the selected category. */
	Vector displayItems;

	/**
	 * Switches screens: to 39 when sellMode is set (clearing it), otherwise to 101.
	 */
	Button2 sellModeButton;

	/**
	 * Holds titleBar and titleLabel; drawStages draws it before the stage grid.
	 */
	ScrollList rootPanel;

	/**
	 * Holds the bag frame, category tabs, bag panel, page buttons and sort button; drawn after
	 * overlayGroup, so it lies on top of it.
	 */
	ScrollList mainGroup;

	/**
	 * Holds the shop offer background, shopPanel and its scrollbar.
	 */
	ScrollList overlayGroup;

	/** Scroll panel holding the shop offers. */
	ScrollPanel shopPanel;

	/**
	 * Scrollbar attached to shopPanel in init.
	 */
	Slider listScrollbar;

	/**
	 * Its height is used in init as the vertical offset passed to rootPanel.setBounds.
	 */
	SpriteWidget titleBar;

	/** Category tabs for filtering the bag. */
	SlotMenu bagGrid;

	/** Scroll panel holding the bag slots. */
	ScrollPanel bagPanel;

	/** Bag page buttons; a page stays locked until the inventory has that many banks. */
	Button2 buyTabButton;

	/**
	 * Page button for bank 1; available only when Actor.invBanks is at least 2.
	 */
	Button2 sellTabButton;

	/**
	 * Page button for bank 2; available only when Actor.invBanks is at least 3.
	 */
	Button2 repairTabButton;

	/**
	 * Page button for bank 3; available only when Actor.invBanks is at least 4.
	 */
	Button2 upgradeTabButton;

	/**
	 * Page button for bank 4; available only when Actor.invBanks is at least 5.
	 */
	Button2 dismantleTabButton;

	/**
	 * Page button for bank 5; available only when Actor.invBanks is at least 6.
	 */
	Button2 shortcutTabButton;

	/** Sort button. */
	Button2 sortButton;

	/** Option menu for the selected item. */
	ButtonGroup actionMenu;

	/** Hover/click highlight frame. */
	SpriteWidget selectionHighlight;

	/**
	 * Scrollbar attached to bagPanel in init.
	 */
	Slider bagScrollbar;

	/**
	 * Two sprites that init builds from layout 38, entries 32 and 33.
	 */
	SpriteWidget[] tabButtons;

	/**
	 * Two empty slots that init builds at the same layout entries as tabButtons.
	 */
	UnitSprite[] tabSlots;

	/** Bag page currently shown, -1 if none. */
	public int selectedTab = -1;

	/** Group id of the shop offer slots. */
	int bagSlotId = 10;

	/** Group id of the bag slots. */
	int shopSlotId = 11;

	/** Frames left to show the quick slots after a shortcut was assigned. */
	int cooldown;

	/** Quantity currently shown on {@link #priceLabel} and {@link #countLabel}. */
	int quantity;

	/** Frame of a locked page button. */
	final int frameNormal = 74;

	/** Frame of an available page button. */
	final int frameHover = 75;

	/** Frame of the selected page button. */
	final int frameSelected = 76;

	/**
	 * Builds the whole layout at construction time, so every widget field is set before the first
	 * update or input.
	 */
	public ShopScreen() {
		init();
	}

	/**
	 * Category 0 rebuilds the current bank through selectTab. Categories 1 to 5 select item types
	 * 10, 1, 8, 4 and 15, and the type-15 category also collects types 9, 11 and 3. Any other
	 * category leaves itemType at 0.
	 */
	private void showTab(int category, BaseSprite origin) {
		// Selection is cleared first so no highlight, tooltip or menu keeps pointing at a slot
		// that is about to be replaced.
		this.clearSelection();
		byte itemType = 0;
		switch(category) {
		case 0:
			// Resetting selectedTab to -1 makes selectTab's guard pass, so the bank is rebuilt
			// even when the page has not changed.
			int page = this.selectedTab;
			this.selectedTab = -1;
			this.selectTab(page, origin);
			return;
		case 1:
			itemType = 10;
			break;
		case 2:
			itemType = 1;
			break;
		case 3:
			itemType = 8;
			break;
		case 4:
			itemType = 4;
			break;
		case 5:
			itemType = 15;
		}

		// A filtered view is not one bank, so all page button frames are refreshed with none
		// marked as selected.
		this.checkTabUnlocked(-1);
		// Created lazily on first use and emptied on every call, so a category with no matching
		// items shows an empty panel.
		if(this.displayItems == null) {
			this.displayItems = new Vector();
		}

		this.displayItems.clear();
		Equipment[][][] inventory = Actor.inventory;

		// Scans every bank, then row, then column, so the filtered list keeps inventory order
		// across banks.
		for(int bank = 0; bank < inventory.length; ++bank) {
			for(int row = 0; row < inventory[bank].length; ++row) {
				for(int col = 0; col < inventory[bank][row].length; ++col) {
					if(inventory[bank][row][col] != null) {
						Equipment item = inventory[bank][row][col];
						// Exact type matches are kept; the else branch collects types 9, 11 and 3
						// only for the type-15 category.
						if(item.getType() == itemType) {
							this.displayItems.add(item);
						} else if((item.getType() == 9 || item.getType() == 11 || item.getType() == 3) && itemType == 15) {
							this.displayItems.add(item);
						}
					}
				}
			}
		}

		this.bagPanel.clearItems();
		// The slot size and origin come from layout 2, entry 55. The gaps are the neighbour
		// entries' positions minus origin and size. Example: left 10, width 60 and entry 57 at x
		// 76 give a 6 px column gap, so the column pitch is 66.
		short[] rect = LayoutUtil.getRect(2, 55);
		short left = rect[0];
		short top = rect[1];
		short width = rect[2];
		short height = rect[3];
		int columnGap = LayoutUtil.getRect(2, 57)[0] - left - width;
		int rowGap = LayoutUtil.getRect(2, 56)[1] - top - height;
		int columns = Player.invCols;
		int rows = Player.invRows;
		int count = this.displayItems.size();

		for(int index = 0; index < count; ++index) {
			SpriteWidget frame = new SpriteWidget(2, 55);
			// Items are placed row-major across Player.invCols columns. Example with 5 columns:
			// index 7 lands in column 2, row 1.
			frame.bounds.setBounds(index % columns * (width + columnGap) + left, index / columns * (height + rowGap) + top, width, height);
			this.bagPanel.addItem(frame);
			// Bag slots get group shopSlotId; updateSelection uses the group to choose sale text
			// over detail text for the tooltip.
			UnitSprite slot = new UnitSprite(2, 55, (Equipment)this.displayItems.get(index));
			slot.bounds.setBounds(index % columns * (width + columnGap) + left, index / columns * (height + rowGap) + top, width, height);
			slot.setGroup(this.shopSlotId);
			this.bagPanel.addItem(slot);
			// With an origin sprite, frame and slot are also passed the origin's top-left and a
			// per-column value (column + 4) through setBounds.
			if(origin != null) {
				frame.setBounds(origin.bounds.getLeft(), origin.bounds.getTop(), frame.bounds.getWidth(), frame.bounds.getHeight(), index % columns + 4);
				slot.setBounds(origin.bounds.getLeft(), origin.bounds.getTop(), slot.bounds.getWidth(), slot.bounds.getHeight(), index % columns + 4);
			}
		}

	}

	/**
	 * A null entry only clears cursorTarget. hideTooltip calls this method with null, so returning
	 * early here stops that call from recursing.
	 */
	private void updateSelection(ScrollItem entry) {
		if(entry == null) {
			cursorTarget = null;
			return;
		}

		cursorTarget = entry.item;
		// A hit entry without an item clears panels, tooltip, pending selection and highlight.
		if(entry.item == null) {
			this.closePanels();
			this.hideTooltip();
			pendingButton = null;
			this.selectionHighlight.setEnabled(false);
		} else {
			// Anything other than a filled slot (type 4 with a unit) hides highlight and tooltip.
			// hideTooltip also nulls cursorTarget here.
			if(entry.item.getType() != 4 || entry.item.getType() == 4 && ((UnitSprite)entry.item).getUnit() == null) {
				this.selectionHighlight.setEnabled(false);
				this.hideTooltip();
			}

			// The tap differs from the pending slot, so this is a first tap: show highlight and
			// tooltip.
			if(cursorTarget != pendingButton) {
				if(cursorTarget != null && cursorTarget.getType() == 4 && ((UnitSprite)cursorTarget).getUnit() != null) {
					this.selectionHighlight.setEnabled(true);
					this.selectionHighlight.bounds.copyFrom(cursorTarget.bounds);
					// Remembering the slot as pending makes the next tap on it take the
					// option-menu branch below.
					pendingButton = cursorTarget;
					// hideTooltip clears cursorTarget through updateSelection(null), which is why
					// the rest of this branch reads entry.item instead of cursorTarget.
					this.hideTooltip();
					this.closePanels();
					Rect2 bounds = entry.getBounds();
					// Offer slots (group bagSlotId) show getDetailText and bag slots show
					// getSaleText, both anchored at point 3 of the entry's bounds.
					if(entry.item.getGroup() == this.bagSlotId) {
						pausePanel.setItemText(((UnitSprite)entry.item).getUnit().getDetailText(), bounds.anchorPoint(3)[0], bounds.anchorPoint(3)[1], ((UnitSprite)entry.item).getUnit());
					} else {
						pausePanel.setItemText(((UnitSprite)entry.item).getUnit().getSaleText(), bounds.anchorPoint(3)[0], bounds.anchorPoint(3)[1], ((UnitSprite)entry.item).getUnit());
					}

					Equipment unit = ((UnitSprite)entry.item).getUnit();
					// For type 10 the item's quality selects the player stat that holds the worn
					// item's id: quality 0 to 4 maps to stats[20] to stats[24]. Example: quality 2
					// looks up String.valueOf(stats[22]) in Equipment2.itemsById. Any other
					// quality finds nothing.
					if(unit.getType() == 10) {
						// Show the item currently worn in the same slot next to the tooltip.
						Equipment equipped = null;
						switch(unit.getQuality()) {
						case 0:
							if(Equipment2.itemsById.containsKey(String.valueOf(BattleScene.player.stats[20]))) {
								equipped = (Equipment)Equipment2.itemsById.get(String.valueOf(BattleScene.player.stats[20]));
							} else {
								equipped = null;
							}
							break;
						case 1:
							if(Equipment2.itemsById.containsKey(String.valueOf(BattleScene.player.stats[21]))) {
								equipped = (Equipment)Equipment2.itemsById.get(String.valueOf(BattleScene.player.stats[21]));
							} else {
								equipped = null;
							}
							break;
						case 2:
							if(Equipment2.itemsById.containsKey(String.valueOf(BattleScene.player.stats[22]))) {
								equipped = (Equipment)Equipment2.itemsById.get(String.valueOf(BattleScene.player.stats[22]));
							} else {
								equipped = null;
							}
							break;
						case 3:
							if(Equipment2.itemsById.containsKey(String.valueOf(BattleScene.player.stats[23]))) {
								equipped = (Equipment)Equipment2.itemsById.get(String.valueOf(BattleScene.player.stats[23]));
							} else {
								equipped = null;
							}
							break;
						case 4:
							if(Equipment2.itemsById.containsKey(String.valueOf(BattleScene.player.stats[24]))) {
								equipped = (Equipment)Equipment2.itemsById.get(String.valueOf(BattleScene.player.stats[24]));
							} else {
								equipped = null;
							}
						}

						// A second tooltip is shown only when a different item is worn. Its x is
						// the main tooltip's x minus its own width, so it sits to the left: x 300
						// and width 180 place it at 120.
						if(equipped != null && equipped != unit) {
							resultPanel.setItemText("\u5df2\u88c5\u5907:|" + equipped.getSaleText(), 0, 0, equipped);
							int tooltipX = WindowSlots.getSlotField(pausePanel.windowId, (byte)1);
							int tooltipY = WindowSlots.getSlotField(pausePanel.windowId, (byte)2);
							WindowSlots.getSlotField(pausePanel.windowId, (byte)3);
							WindowSlots.getSlotField(pausePanel.windowId, (byte)4);
							int toastWidth = WindowSlots.getSlotField(resultPanel.windowId, (byte)3);
							resultPanel.setPosition2(tooltipX - toastWidth, tooltipY);
						}
					}
				} else if(cursorTarget != null && cursorTarget.getType() == 4 && ((UnitSprite)cursorTarget).getUnit() == null) {
					this.selectionHighlight.setEnabled(false);
					pendingButton = null;
					this.hideTooltip();
					this.closePanels();
				}
			} else if(cursorTarget != null) {
				// Second tap on the same slot opens the option menu.
				pendingButton = null;
				// Second tap: pendingButton was just cleared, so a third tap counts as a first tap
				// again.
				this.selectionHighlight.setEnabled(true);
				this.selectionHighlight.bounds.copyFrom(cursorTarget.bounds);
				this.closePanels();
				if(cursorTarget != null && cursorTarget.getType() == 4 && ((UnitSprite)cursorTarget).getUnit() != null) {
					this.actionMenu.setVisible(true);
					Equipment unit = ((UnitSprite)cursorTarget).getUnit();
					// Set id 1000 gets its own two-label menu whatever the item type.
					if(unit.getSetId() == 1000) {
						this.actionMenu.setOptions("\u51c0\u5316|\u9500\u6bc1", cursorTarget);
					} else {
						// Types 1, 3, 4, 8 and 9 behave alike. Offer slots get one two-label menu,
						// and bag slots get another unless sellMode is set. In that case, and for
						// type 11, the single-label menu at the end is used. Types not listed
						// return without setting labels.
						switch(unit.getType()) {
						case 1:
							if(cursorTarget.getGroup() == this.bagSlotId) {
								this.actionMenu.setOptions("\u8d2d\u4e70|\u53d6\u6d88", cursorTarget);
								return;
							}

							if(!sellMode) {
								this.actionMenu.setOptions("\u51fa\u552e|\u53d6\u6d88", cursorTarget);
								return;
							}
							break;
						case 3:
						case 4:
						case 8:
							if(cursorTarget.getGroup() == this.bagSlotId) {
								this.actionMenu.setOptions("\u8d2d\u4e70|\u53d6\u6d88", cursorTarget);
								return;
							}

							if(!sellMode) {
								this.actionMenu.setOptions("\u51fa\u552e|\u53d6\u6d88", cursorTarget);
								return;
							}
							break;
						case 9:
							if(cursorTarget.getGroup() == this.bagSlotId) {
								this.actionMenu.setOptions("\u8d2d\u4e70|\u53d6\u6d88", cursorTarget);
								return;
							}

							if(!sellMode) {
								this.actionMenu.setOptions("\u51fa\u552e|\u53d6\u6d88", cursorTarget);
								return;
							}
							break;
						case 11:
							cursorTarget.getGroup();
							break;
						default:
							return;
						case 10:
							// Type 10: offers get the same menu as other offers. A worn item gets
							// the label that onInput routes to unequipItem. Otherwise there are
							// three labels, or two in sellMode.
							if(cursorTarget.getGroup() == this.bagSlotId) {
								this.actionMenu.setOptions("\u8d2d\u4e70|\u53d6\u6d88", cursorTarget);
								return;
							}

							if(Equipment.isEquipped(BattleScene.player, unit)) {
								this.actionMenu.setOptions("\u5378\u4e0b|\u53d6\u6d88", cursorTarget);
								return;
							}

							if(sellMode) {
								this.actionMenu.setOptions("\u88c5\u5907|\u53d6\u6d88", cursorTarget);
								return;
							}

							this.actionMenu.setOptions("\u88c5\u5907|\u51fa\u552e|\u53d6\u6d88", cursorTarget);
							return;
						}

						this.actionMenu.setOptions("\u53d6\u6d88", cursorTarget);
					}
				}
			}

		}
	}

	/**
	 * Every call first refreshes all six page frames: bank 0 is always available, and page k is
	 * available when invBanks is at least k+1, otherwise locked. The requested page is then marked
	 * selected. Only a locked page 1 to 5 returns false. Example: invBanks 3 and page 4 leave
	 * pages 0 to 2 available and 3 to 5 locked, and return false. A page of -1 only refreshes and
	 * returns true.
	 */
	private boolean checkTabUnlocked(int page) {
		this.buyTabButton.setFrame(75);
		if(Actor.invBanks >= 2) {
			this.sellTabButton.setFrame(75);
		} else {
			this.sellTabButton.setFrame(74);
		}

		if(Actor.invBanks >= 3) {
			this.repairTabButton.setFrame(75);
		} else {
			this.repairTabButton.setFrame(74);
		}

		if(Actor.invBanks >= 4) {
			this.upgradeTabButton.setFrame(75);
		} else {
			this.upgradeTabButton.setFrame(74);
		}

		if(Actor.invBanks >= 5) {
			this.dismantleTabButton.setFrame(75);
		} else {
			this.dismantleTabButton.setFrame(74);
		}

		if(Actor.invBanks >= 6) {
			this.shortcutTabButton.setFrame(75);
		} else {
			this.shortcutTabButton.setFrame(74);
		}

		switch(page) {
		case 0:
			// Page 0 never reports locked; with no banks its frame simply stays available.
			if(Actor.invBanks > 0) {
				this.buyTabButton.setFrame(76);
			}
			break;
		case 1:
			if(Actor.invBanks >= 2) {
				this.sellTabButton.setFrame(76);
			} else {
				return false;
			}
			break;
		case 2:
			if(Actor.invBanks >= 3) {
				this.repairTabButton.setFrame(76);
			} else {
				return false;
			}
			break;
		case 3:
			if(Actor.invBanks >= 4) {
				this.upgradeTabButton.setFrame(76);
			} else {
				return false;
			}
			break;
		case 4:
			if(Actor.invBanks >= 5) {
				this.dismantleTabButton.setFrame(76);
			} else {
				return false;
			}
			break;
		case 5:
			if(Actor.invBanks >= 6) {
				this.shortcutTabButton.setFrame(76);
			} else {
				return false;
			}
		}

		return true;
	}

	/**
	 * Does nothing when the page is already shown in category 0, which is why callers that need a
	 * rebuild set selectedTab to -1 first.
	 */
	private void selectTab(int page, BaseSprite origin) {
		if(this.selectedTab != page || this.bagGrid.getSelected() != 0) {
			SoundManager.getInstance().playSound((int)SoundManager.UI_MOVE);
			this.clearSelection();
			// A locked page calls BattleScene.billing.a with 5 and keeps the previous page and
			// grid.
			if(!this.checkTabUnlocked(page)) {
				BattleScene.billing.a((byte)5);
			} else {
				// Switching to a bank resets the category tab to 0, so the view is no longer
				// filtered.
				this.bagGrid.setSelected(0);
				this.selectedTab = page;
				this.bagPanel.clearItems();
				short[] rect = LayoutUtil.getRect(2, 55);
				short left = rect[0];
				short top = rect[1];
				short width = rect[2];
				short height = rect[3];
				int columnGap = LayoutUtil.getRect(2, 57)[0] - left - width;
				int rowGap = LayoutUtil.getRect(2, 56)[1] - top - height;
				int columns = Player.invCols;
				int rows = Player.invRows;

				// Builds a full invRows by invCols grid from Actor.inventory[page], including
				// empty cells as slots with a null unit; the bank must have at least that many
				// rows and columns.
				for(int row = 0; row < rows; ++row) {
					for(int col = 0; col < columns; ++col) {
						SpriteWidget frame = new SpriteWidget(2, 55);
						frame.bounds.setBounds((width + columnGap) * col + left, (height + rowGap) * row + top, width, height);
						this.bagPanel.addItem(frame);
						UnitSprite slot = new UnitSprite(2, 55, Actor.inventory[page][row][col]);
						slot.bounds.setBounds((width + columnGap) * col + left, (height + rowGap) * row + top, width, height);
						slot.setGroup(this.shopSlotId);
						this.bagPanel.addItem(slot);
						// With an origin, each widget is passed the origin's top-left and a
						// per-row value (row + 4).
						if(origin != null) {
							frame.setBounds(origin.bounds.getLeft(), origin.bounds.getTop(), frame.bounds.getWidth(), frame.bounds.getHeight(), row + 4);
							slot.setBounds(origin.bounds.getLeft(), origin.bounds.getTop(), slot.bounds.getWidth(), slot.bounds.getHeight(), row + 4);
						}
					}
				}

			}
		}
	}

	/**
	 * Hides every dialog widget, then rebuilds the bag for the current category so counts changed
	 * by a buy or sell show at once.
	 */
	private void resetControls() {
		this.buyButton.setEnabled(false);
		this.sellButton.setEnabled(false);
		this.buyPanel.setEnabled(false);
		this.sellPanel.setEnabled(false);
		this.previewSlot.setUnit((Equipment)null);
		this.previewSlot.setEnabled(false);
		this.increaseButton.setEnabled(false);
		this.decreaseButton.setEnabled(false);
		this.priceLabel.setEnabled(false);
		this.countLabel.setEnabled(false);
		this.cancelButton.setEnabled(false);
		this.hideTooltip();
		this.showTab(this.bagGrid.getSelected(), (BaseSprite)null);
	}

	/**
	 * Hides the highlight, closes panels and hides the option menu; hideTooltip also clears
	 * cursorTarget.
	 */
	private void clearSelection() {
		this.selectionHighlight.setEnabled(false);
		this.closePanels();
		this.hideTooltip();
	}

	/**
	 * Skipped while actionMenu is still null. Hiding the menu also runs updateSelection(null),
	 * which clears cursorTarget.
	 */
	private void hideTooltip() {
		if(this.actionMenu != null) {
			this.actionMenu.setVisible(false);
			this.updateSelection((ScrollItem)null);
		}

	}

	/**
	 * Pulls every item of types 1, 3, 4, 8, 9, 10 and 11 out of all banks into per-type lists;
	 * other types stay in their cells. Freed cells are then refilled in scan order, types 10, 1,
	 * 4, 8, 9/11 and 3 in that order. Example: a bag holding one type-3 item and one type-10 item
	 * ends with the type-10 item in the first free cell.
	 */
	private void rearrangeItems() {
		Vector type10Items = new Vector();
		Vector type1Items = new Vector();
		Vector type4Items = new Vector();
		Vector type8Items = new Vector();
		Vector type9And11Items = new Vector();
		Vector type3Items = new Vector();
		Equipment[][][] inventory = Actor.inventory;

		int bank;
		int row;
		for(bank = 0; bank < inventory.length; ++bank) {
			for(row = 0; row < inventory[bank].length; ++row) {
				for(int col = 0; col < inventory[bank][row].length; ++col) {
					if(inventory[bank][row][col] != null) {
						Equipment item = inventory[bank][row][col];
						switch(item.getType()) {
						case 1:
							type1Items.add(item);
							break;
						case 3:
							type3Items.add(item);
							break;
						case 4:
							type4Items.add(item);
							break;
						case 8:
							type8Items.add(item);
							break;
						case 9:
						case 11:
							type9And11Items.add(item);
							break;
						case 10:
							type10Items.add(item);
							break;
						default:
							continue;
						}

						// Only cells whose item was collected are cleared; the default branch
						// skips this step for other types.
						inventory[bank][row][col] = null;
					}
				}
			}
		}

		boolean done = false;

		// Refill the cells in category order until every list is empty.
		for(bank = 0; bank < inventory.length && !done; ++bank) {
			for(row = 0; row < inventory[bank].length && !done; ++row) {
				for(int col = 0; col < inventory[bank][row].length && !done; ++col) {
					// Cells still holding an uncollected type are skipped. Every collected item
					// came from a cell freed above, so there is always room.
					if(inventory[bank][row][col] == null) {
						Equipment next = null;
						boolean taken = false;

						// Each loop takes at most one item. Its update clause sets taken after one
						// pass, so removing from the Vector under the enumeration never reaches a
						// second nextElement. A later loop runs only when all earlier lists were
						// empty.
						Enumeration elements;
						for(elements = type10Items.elements(); elements.hasMoreElements() && !taken; taken = true) {
							next = (Equipment)elements.nextElement();
							type10Items.remove(next);
						}

						for(elements = type1Items.elements(); elements.hasMoreElements() && !taken; taken = true) {
							next = (Equipment)elements.nextElement();
							type1Items.remove(next);
						}

						for(elements = type4Items.elements(); elements.hasMoreElements() && !taken; taken = true) {
							next = (Equipment)elements.nextElement();
							type4Items.remove(next);
						}

						for(elements = type8Items.elements(); elements.hasMoreElements() && !taken; taken = true) {
							next = (Equipment)elements.nextElement();
							type8Items.remove(next);
						}

						for(elements = type9And11Items.elements(); elements.hasMoreElements() && !taken; taken = true) {
							next = (Equipment)elements.nextElement();
							type9And11Items.remove(next);
						}

						for(elements = type3Items.elements(); elements.hasMoreElements() && !taken; taken = true) {
							next = (Equipment)elements.nextElement();
							type3Items.remove(next);
						}

						if(next != null) {
							inventory[bank][row][col] = next;
						}

						// Scanning stops once all six lists are empty; any cells left after that
						// stay empty.
						if(!type10Items.elements().hasMoreElements() && !type1Items.elements().hasMoreElements() && !type4Items.elements().hasMoreElements() && !type8Items.elements().hasMoreElements() && !type9And11Items.elements().hasMoreElements() && !type3Items.elements().hasMoreElements()) {
							done = true;
						}
					}
				}
			}
		}

		// Resetting selectedTab forces selectTab to rebuild the same page, with the sort button
		// passed as origin.
		int page = this.selectedTab;
		this.selectedTab = -1;
		this.selectTab(page, this.sortButton);
	}

	/**
	 * cooldown falls by one each update until it reaches 0; while it is above 0, drawStages draws
	 * the quick slots.
	 */
	@Override
	public final void update() {
		if(this.cooldown > 0) {
			--this.cooldown;
		}

		super.update();
	}

	/**
	 * Input handler. Dispatch order: sell dialog, buy dialog, option menu, shop offers, bag,
	 * page buttons, mode button, then the category tabs and the sort button.
	 */
	@Override
	public final void onInput(int x, int y, byte action) {
		// Sell confirm passes the chosen quantity to Equipment.useItem, then refreshes the label,
		// battle-scene trace and top slots, rebuilds the view and saves the selected slot.
		if(this.sellPanel.isEnabled()) {
			if(this.sellButton.handleTouch(x, y, action) && action == 1) {
				Equipment.useItem(BattleScene.player, ((UnitSprite)cursorTarget).getUnit(), this.quantity);
				this.titleLabel.setText(String.valueOf(BattleScene.player.stats[14]));
				BattleScene.resourceLoader.playSound((int)SoundManager.GET_GOLD);
				this.hideTooltip();
				BattleScene.refreshTaskTrace();
				BattleScene.resetTopSlots();
				this.resetControls();
				GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
			}

			// Sell spinner range is 1 to the stack count: a step from 1 wraps to the count (count
			// 5: 1 goes to 5). Price is base price times quantity, so 12 times 5 gives 60.
			if(this.increaseButton.handleTouch(x, y, action) && action == 1) {
				Equipment unit = ((UnitSprite)cursorTarget).getUnit();
				--this.quantity;
				if(this.quantity <= 0) {
					this.quantity = unit.getCount();
				}

				this.countLabel.setText(Integer.toString(this.quantity));
				this.priceLabel.setText(Integer.toString(unit.getBasePrice() * this.quantity));
			}

			// Stepping past the stack count wraps to 1.
			if(this.decreaseButton.handleTouch(x, y, action) && action == 1) {
				Equipment unit = ((UnitSprite)cursorTarget).getUnit();
				++this.quantity;
				if(this.quantity > unit.getCount()) {
					this.quantity = 1;
				}

				this.countLabel.setText(Integer.toString(this.quantity));
				this.priceLabel.setText(Integer.toString(unit.getBasePrice() * this.quantity));
			}

			if(this.cancelButton.handleTouch(x, y, action) && action == 1) {
				this.resetControls();
			}
		} else if(this.buyPanel.isEnabled()) {
			// cursorTarget is still set here because opening the dialog returned before
			// hideTooltip.
			if(this.buyButton.handleTouch(x, y, action) && action == 1) {
				Equipment unit = ((UnitSprite)cursorTarget).getUnit();
				// Types other than 10, 9 and 11 are blocked only when no slot is free and the
				// player does not already hold the item, since hasItemInInv lets it join an
				// existing stack.
				if(unit.getType() != 10 && unit.getType() != 9 && unit.getType() != 11) {
					int freeSlots = BattleScene.player.countFreeSlots();
					boolean stackable = BattleScene.player.hasItemInInv(unit);
					if(freeSlots <= 0 && !stackable) {
						// With 6 or more banks the bag cannot grow, so only the free-slot count is
						// shown. Below 6 banks the expansion offer opens, and flagAl
						// stays set for BattleScene.
						if(Actor.invBanks >= 6) {
							BattleScene.showMessage("\u5305\u88f9\u680f\u4e0d\u8db3,\u5269\u4f59\u7a7a\u95f4\u4e3a" + freeSlots);
						} else {
							BattleScene.flagAl = true;
							BattleScene.billing.a((byte)5);
						}

						return;
					}
				} else {
					// Types 10, 9 and 11 need one free slot per unit: quantity 3 with 2 free slots
					// is refused.
					int freeSlots = BattleScene.player.countFreeSlots();
					if(this.quantity > freeSlots) {
						if(Actor.invBanks >= 6) {
							BattleScene.showMessage("\u5305\u88f9\u680f\u4e0d\u8db3,\u5269\u4f59\u7a7a\u95f4\u4e3a" + freeSlots);
						} else {
							BattleScene.flagAl = true;
							BattleScene.billing.a((byte)5);
						}

						return;
					}
				}

				// Anything other than Player.resultOk sets flagAh, clears flagAi and calls
				// billing.a with 2; the dialog stays open.
				if(Player.buyItem(BattleScene.player, unit, this.quantity) == Player.resultOk) {
					this.titleLabel.setText(String.valueOf(BattleScene.player.stats[14]));
					BattleScene.resourceLoader.playSound((int)SoundManager.GET_GOLD);
					BattleScene.showMessage("\u7269\u54c1\u8d2d\u4e70\u6210\u529f");
					this.resetControls();
					GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
				} else {
					BattleScene.flagAh = true;
					BattleScene.flagAi = false;
					BattleScene.billing.a((byte)2);
				}
			}

			// Buy spinner range is 1 to 99 and wraps at both ends; price uses getBuyPrice, while
			// the sell dialog uses getBasePrice.
			if(this.increaseButton.handleTouch(x, y, action) && action == 1) {
				Equipment unit = ((UnitSprite)cursorTarget).getUnit();
				--this.quantity;
				if(this.quantity <= 0) {
					this.quantity = 99;
				}

				this.countLabel.setText(Integer.toString(this.quantity));
				this.priceLabel.setText(Integer.toString(unit.getBuyPrice() * this.quantity));
			}

			if(this.decreaseButton.handleTouch(x, y, action) && action == 1) {
				Equipment unit = ((UnitSprite)cursorTarget).getUnit();
				++this.quantity;
				if(this.quantity > 99) {
					this.quantity = 1;
				}

				this.countLabel.setText(Integer.toString(this.quantity));
				this.priceLabel.setText(Integer.toString(unit.getBuyPrice() * this.quantity));
			}

			if(this.cancelButton.handleTouch(x, y, action) && action == 1) {
				this.resetControls();
			}
		} else if(this.actionMenu.isVisible()) {
			// Menu taps act only on action 1; a tap that hits no entry closes the menu and clears
			// the selection.
			int hit = this.actionMenu.findHit(x, y, action);
			if(action == 1) {
				if(hit >= 0) {
					String option = this.actionMenu.getTextAt(hit);
					if(option != "") {
						Equipment item;
						if(option.equals("\u88c5\u5907")) {
							// Equipping, if it succeeds, sets the player stat slot named by
							// itemStatTable to mobStats[templateId][4]. If it fails, panels and
							// tooltip close and a message is shown.
							item = ((UnitSprite)cursorTarget).getUnit();
							if(Equipment2.equipItem(BattleScene.player, item)) {
								item.getQuality();
								short slotValue = GameData.mobStats[item.getTemplateId()][4];
								short statIndex = GameData.mobSkillsB[item.getTemplateId()][11];
								BattleScene.player.setStatSlot(GameData.itemStatTable[statIndex][1], slotValue);
							} else {
								this.closePanels();
								this.hideTooltip();
								BattleScene.showMessage("\u4e0d\u7b26\u5408\u88c5\u5907\u6761\u4ef6!");
							}
						} else if(option.equals("\u5378\u4e0b")) {
							// Unequipping sets the same stat slot that equipping filled back to 0.
							item = ((UnitSprite)cursorTarget).getUnit();
							if(Equipment2.unequipItem(BattleScene.player, item)) {
								item.getQuality();
								item.getTemplateId();
								short statIndex = GameData.mobSkillsB[item.getTemplateId()][11];
								BattleScene.player.setStatSlot(GameData.itemStatTable[statIndex][1], (short)0);
							}
						} else if(option.equals("\u4f7f\u7528")) {
							// The count is read before the effect is applied; if it was 1 the slot
							// is about to empty, so the bag is rebuilt with showTab(0).
							Equipment usedItem = ((UnitSprite)cursorTarget).getUnit();
							boolean lastOne = usedItem.getCount() == 1;
							EffectManager.applyItemEffect(BattleScene.player, usedItem);
							if(lastOne) {
								this.showTab(0, (BaseSprite)null);
							}

							this.hideTooltip();
							this.closePanels();
							BattleScene.resetTopSlots();
						} else if(option.equals("\u5feb\u6377\u952e")) {
							// Only type-1 items are assigned: effect slot 0 fills bottomSlot and 1
							// fills bottomRightSlot, and cooldown 20 keeps them drawn for 20
							// updates. Other effect slots do nothing.
							item = ((UnitSprite)cursorTarget).getUnit();
							if(item.getType() == 1) {
								switch(EffectManager.getEffectSlot(item)) {
								case 0:
									BattleScene.bottomSlot.setUnit(item);
									this.cooldown = 20;
									break;
								case 1:
									BattleScene.bottomRightSlot.setUnit(item);
									this.cooldown = 20;
								}
							}
						} else if(option.equals("\u9500\u6bc1")) {
							// A worn type-10 item is unequipped before removal so it does not stay
							// equipped after it leaves the bag; the view slot is then emptied.
							item = ((UnitSprite)cursorTarget).getUnit();
							if(item.getType() == 10 && Equipment.isEquipped(BattleScene.player, item)) {
								Equipment2.unequipItem(BattleScene.player, item);
							}

							BattleScene.player.takeItemFromInv(item);
							((UnitSprite)cursorTarget).setUnit((Equipment)null);
						} else if(!option.equals("\u5f00\u542f")) {
							// Opens the buy dialog at quantity 1. The return skips the hideTooltip
							// call below, which would clear the cursorTarget the dialog reads on
							// confirm.
							if(option.equals("\u8d2d\u4e70")) {
								if(cursorTarget != null && cursorTarget.getType() == 4 && ((UnitSprite)cursorTarget).getUnit() != null) {
									this.buyButton.setEnabled(true);
									this.sellButton.setEnabled(false);
									this.quantity = 1;
									item = ((UnitSprite)cursorTarget).getUnit();
									this.buyPanel.setEnabled(true);
									this.sellPanel.setEnabled(false);
									this.previewSlot.setEnabled(true);
									this.previewSlot.setUnit(item);
									this.previewSlot.setShowName(false);
									this.increaseButton.setEnabled(true);
									this.decreaseButton.setEnabled(true);
									this.priceLabel.setEnabled(true);
									this.countLabel.setText(Integer.toString(this.quantity));
									this.priceLabel.setText(Integer.toString(item.getBuyPrice() * this.quantity));
									this.countLabel.setEnabled(true);
									this.cancelButton.setEnabled(true);
								}

								return;
							}

							// Opens the sell dialog at the full stack count (count 7 at base price
							// 10 shows 70), and returns for the same reason as the buy dialog.
							if(!option.equals("\u53d6\u6d88") && option.equals("\u51fa\u552e")) {
								if(cursorTarget != null && cursorTarget.getType() == 4 && ((UnitSprite)cursorTarget).getUnit() != null) {
									this.buyButton.setEnabled(false);
									this.sellButton.setEnabled(true);
									item = ((UnitSprite)cursorTarget).getUnit();
									this.quantity = item.getCount();
									this.buyPanel.setEnabled(false);
									this.sellPanel.setEnabled(true);
									this.previewSlot.setEnabled(true);
									this.increaseButton.setEnabled(true);
									this.decreaseButton.setEnabled(true);
									this.priceLabel.setEnabled(true);
									this.countLabel.setEnabled(true);
									this.cancelButton.setEnabled(true);
									this.countLabel.setText(Integer.toString(this.quantity));
									this.priceLabel.setText(Integer.toString(item.getBasePrice() * this.quantity));
								}

								return;
							}
						}
					} else {
						this.actionMenu.setVisible(false);
					}

					// Any other handled label ends by hiding the menu and clearing the selection;
					// one further label is passed over and reaches only this step.
					this.hideTooltip();
				} else {
					this.actionMenu.setVisible(false);
					this.hideTooltip();
				}
			}
		} else {
			// With no dialog or menu open, the first widget that claims the touch handles it, in
			// the order below.
			int index;
			ScrollItem entry;
			if(this.shopPanel.handleTouch(x, y, action)) {
				// Action 2 on the offer panel clears the current selection.
				if(action == 2) {
					this.clearSelection();
				}

				if(action == 1) {
					// Only the first hit item of type 4 (a slot) gets the touch and the selection;
					// frame sprites under it are ignored.
					for(index = 0; index < this.shopPanel.hitItems.size(); ++index) {
						entry = (ScrollItem)this.shopPanel.hitItems.get(index);
						if(entry.item.getType() == 4) {
							((UnitSprite)entry.item).handleTouch(x, y, action);
							this.updateSelection(entry);
							return;
						}
					}

					if(this.shopPanel.hitItems.size() <= 0) {
						this.updateSelection((ScrollItem)null);
					}
				}
			} else if(this.bagPanel.handleTouch(x, y, action)) {
				// The bag panel follows the same rules as the offer panel.
				if(action == 2) {
					this.clearSelection();
				}

				if(action == 1) {
					for(index = 0; index < this.bagPanel.hitItems.size(); ++index) {
						entry = (ScrollItem)this.bagPanel.hitItems.get(index);
						if(entry.item.getType() == 4) {
							((UnitSprite)entry.item).handleTouch(x, y, action);
							this.updateSelection(entry);
							return;
						}
					}

					if(this.bagPanel.hitItems.size() <= 0) {
						this.updateSelection((ScrollItem)null);
					}
				}
			} else if(this.buyTabButton.handleTouch(x, y, action)) {
				// Page buttons map to banks 0 to 5 and pass themselves as origin; locked pages are
				// refused inside selectTab.
				if(action == 1) {
					this.selectTab(0, this.buyTabButton);
				}
			} else if(this.sellTabButton.handleTouch(x, y, action)) {
				if(action == 1) {
					this.selectTab(1, this.sellTabButton);
				}
			} else if(this.repairTabButton.handleTouch(x, y, action)) {
				if(action == 1) {
					this.selectTab(2, this.repairTabButton);
				}
			} else if(this.upgradeTabButton.handleTouch(x, y, action)) {
				if(action == 1) {
					this.selectTab(3, this.upgradeTabButton);
				}
			} else if(this.dismantleTabButton.handleTouch(x, y, action)) {
				if(action == 1) {
					this.selectTab(4, this.dismantleTabButton);
				}
			} else if(this.shortcutTabButton.handleTouch(x, y, action)) {
				if(action == 1) {
					this.selectTab(5, this.shortcutTabButton);
				}
			} else if(this.sellModeButton.handleTouch(x, y, action) && action == 1) {
				if(sellMode) {
					BattleScene.setScreen(39);
					sellMode = false;
				} else {
					BattleScene.setScreen(101);
				}
			} else {
				// The category is compared before and after the touch, so showTab runs only when
				// the selection actually changes.
				int previousCategory = this.bagGrid.getSelected();
				if(this.bagGrid.handleTouch(x, y, action) && this.bagGrid.getSelected() != previousCategory) {
					this.showTab(this.bagGrid.getSelected(), this.bagGrid);
				}

				if(this.sortButton.handleTouch(x, y, action) && action == 1) {
					this.rearrangeItems();
				}
			}
		}

	}

	/**
	 * Draws in layers, so later calls appear on top. First come the battle frame and a tint over
	 * an 800 by 480 area, then rootPanel, the stage grid, offers, bag, highlight, panels, menu and
	 * dialog widgets. The quick slots are drawn last while cooldown lasts.
	 */
	@Override
	public final void drawStages(CanvasPainter painter) {
		BattleScene.drawFrame(painter);
		GameUtils.drawWithClip(painter, 0, 0, 800, 480, -1442840576);
		this.rootPanel.draw(painter);
		super.drawStages(painter);
		this.overlayGroup.draw(painter);
		this.mainGroup.draw(painter);
		// The highlight copies cursorTarget's bounds every frame so it follows scrolling; it is
		// enabled or hidden each frame by whether it overlaps bagPanel's bounds.
		if(this.selectionHighlight.isEnabled()) {
			if(cursorTarget != null) {
				this.selectionHighlight.bounds.copyFrom(cursorTarget.bounds);
				if(cursorTarget.getGroup() == this.shopSlotId) {
					if(!this.selectionHighlight.bounds.overlaps(this.bagPanel.bounds)) {
						this.selectionHighlight.setEnabled(false);
					} else {
						this.selectionHighlight.setEnabled(true);
					}
				} else if(cursorTarget.getGroup() == this.bagSlotId) {
					if(!this.selectionHighlight.bounds.overlaps(this.bagPanel.bounds)) {
						this.selectionHighlight.setEnabled(false);
					} else {
						this.selectionHighlight.setEnabled(true);
					}
				}
			}

			this.selectionHighlight.draw(painter);
		}

		this.drawPanels(painter);
		this.actionMenu.draw(painter);
		this.buyPanel.draw(painter);
		this.sellPanel.draw(painter);
		this.previewSlot.draw(painter);
		this.increaseButton.draw(painter);
		this.decreaseButton.draw(painter);
		this.priceLabel.draw(painter);
		this.countLabel.draw(painter);
		this.cancelButton.draw(painter);
		this.buyButton.draw(painter);
		this.sellButton.draw(painter);
		if(this.cooldown > 0) {
			BattleScene.bottomSlot.draw(painter);
			BattleScene.bottomRightSlot.draw(painter);
			BattleScene.compA.draw(painter);
			BattleScene.cancelButton.draw(painter);
		}

	}

	/**
	 * Builds the layout, shows the first bag page and fills the shop offers for the current
	 * class.
	 */
	@Override
	public final void init() {
		// The stage grid holds two frames and the mode button. Their setBounds calls pass a start
		// above the screen (negative height) or at x 800, together with last arguments 5 and 8.
		super.init();
		this.stages = new UnitGrid[1];
		this.stages[0] = new UnitGrid(0, 1, 1, 22);
		SpriteWidget topFrame = (SpriteWidget)this.stages[0].addExtra(new SpriteWidget(0, 3));
		topFrame.setBounds(topFrame.bounds.getLeft(), -topFrame.bounds.getHeight(), topFrame.bounds.getWidth(), topFrame.bounds.getHeight(), 5);
		SpriteWidget listFrame = (SpriteWidget)this.stages[0].addExtra(new SpriteWidget(15, 22));
		listFrame.setBounds(listFrame.bounds.getLeft(), -listFrame.bounds.getHeight(), listFrame.bounds.getWidth(), listFrame.bounds.getHeight(), 8);
		this.sellModeButton = (Button2)this.stages[0].addCell(new Button2(0, 22));
		this.sellModeButton.setIndex(SoundManager.BUTTON);
		this.sellModeButton.setBounds(800, this.sellModeButton.bounds.getTop(), this.sellModeButton.bounds.getWidth(), this.sellModeButton.bounds.getHeight(), 8);
		this.rootPanel = new ScrollList(0, 0, 800, 480, 1);
		this.titleBar = new SpriteWidget(0, 20);
		this.rootPanel.addItem(this.titleBar);
		this.titleLabel = new TextLabel(0, 35, BattleScene.comboBarA, Integer.toString(BattleScene.player.stats[14]), 1);
		this.rootPanel.addItem(this.titleLabel);
		this.rootPanel.setBounds(this.rootPanel.bounds.getLeft(), this.titleBar.bounds.getHeight(), this.rootPanel.bounds.getWidth(), this.rootPanel.bounds.getHeight(), 5);
		this.overlayGroup = new ScrollList(0, 0, 800, 480, 1);
		this.overlayGroup.addItem(new SpriteWidget(15, 1));
		this.shopPanel = new ScrollPanel(15, 29);
		this.listScrollbar = new Slider(15, 16, "scrollbar");
		this.shopPanel.setScrollBar(this.listScrollbar);
		this.overlayGroup.addItem(this.shopPanel);
		this.overlayGroup.addItem(this.listScrollbar);
		this.mainGroup = new ScrollList(0, 0, 800, 480, 1);
		SpriteWidget bagFrame = new SpriteWidget(2, 34);
		this.bagGrid = new SlotMenu(2, 40, 6);
		this.bagGrid.setIndex(SoundManager.BUTTON);
		this.buyTabButton = new Button2(2, 45);
		this.sellTabButton = new Button2(2, 46);
		this.repairTabButton = new Button2(2, 47);
		this.upgradeTabButton = new Button2(2, 48);
		this.dismantleTabButton = new Button2(2, 49);
		this.shortcutTabButton = new Button2(2, 50);
		this.sortButton = new Button2(2, 51);
		this.bagPanel = new ScrollPanel(2, 54);
		this.bagScrollbar = new Slider(2, 38, "scrollbar");
		this.bagPanel.setScrollBar(this.bagScrollbar);
		this.mainGroup.addItem(this.bagGrid);
		this.mainGroup.addItem(bagFrame);
		this.mainGroup.addItem(this.bagPanel);
		this.mainGroup.addItem(this.bagScrollbar);
		this.mainGroup.addItem(this.buyTabButton);
		this.mainGroup.addItem(this.sellTabButton);
		this.mainGroup.addItem(this.repairTabButton);
		this.mainGroup.addItem(this.upgradeTabButton);
		this.mainGroup.addItem(this.dismantleTabButton);
		this.mainGroup.addItem(this.shortcutTabButton);
		this.mainGroup.addItem(this.sortButton);
		// mainGroup is passed 800 minus the bag frame's left edge as its left position.
		this.mainGroup.setBounds(800 - bagFrame.bounds.getLeft(), this.mainGroup.bounds.getTop(), this.mainGroup.bounds.getWidth(), this.mainGroup.bounds.getHeight(), 5);
		this.stages[0].layoutCells();
		// Clears any selection carried over from an earlier opening of the screen.
		cursorTarget = null;
		this.actionMenu = new ButtonGroup(BattleScene.dataStore);
		this.actionMenu.setVisible(false);
		this.selectionHighlight = new SpriteWidget(3, 21, 33);
		this.selectionHighlight.setEnabled(false);
		// Runs after actionMenu and selectionHighlight exist, because selectTab calls
		// clearSelection, which uses both.
		this.selectTab(0, (BaseSprite)null);
		this.tabButtons = new SpriteWidget[2];
		this.tabSlots = new UnitSprite[2];
		this.tabButtons[0] = new SpriteWidget(38, 32);
		this.tabButtons[1] = new SpriteWidget(38, 33);
		this.tabSlots[0] = new UnitSprite(38, 32, (Equipment)null);
		this.tabSlots[1] = new UnitSprite(38, 33, (Equipment)null);
		// The offer items are created between setRandomFlags(false, false) and resetFlags.
		Equipment.setRandomFlags(false, false);
		if(listItems == null) {
			listItems = new Vector();
		}
		listItems.clear();

		// Offers are added only when the class index is inside the table and its row is not null;
		// otherwise that table adds nothing. Offers from itemSkillsB are created with kind 0 and
		// those from itemSkillsC with kind 1.
		if(GameData.itemSkillsB != null && GameData.itemSkillsB.length - 1 >= Settings.classIndex && GameData.itemSkillsB[Settings.classIndex] != null) {
			for(int index = 0; index < GameData.itemSkillsB[Settings.classIndex].length; ++index) {
				Equipment offer = Equipment.createItem((byte)0, GameData.itemSkillsB[Settings.classIndex][index]);
				// Each offer's stats[10] is set to 1.
				offer.stats[10] = 1;
				listItems.add(offer);
			}
		}

		if(GameData.itemSkillsC != null && GameData.itemSkillsC.length - 1 >= Settings.classIndex && GameData.itemSkillsC[Settings.classIndex] != null) {
			for(int index = 0; index < GameData.itemSkillsC[Settings.classIndex].length; ++index) {
				Equipment offer = Equipment.createItem((byte)1, GameData.itemSkillsC[Settings.classIndex][index]);
				offer.stats[10] = 1;
				listItems.add(offer);
			}
		}

		// Offer slots use layout 15 entries 19, 20 and 21 but the same row-major placement as
		// showTab, with Player.invCols columns.
		short[] rect = LayoutUtil.getRect(15, 19);
		short left = rect[0];
		short top = rect[1];
		short width = rect[2];
		short height = rect[3];
		int columnGap = LayoutUtil.getRect(15, 21)[0] - left - width;
		int rowGap = LayoutUtil.getRect(15, 20)[1] - top - height;
		int columns = Player.invCols;
		int rows = Player.invRows;
		int count = listItems.size();

		for(int index = 0; index < count; ++index) {
			SpriteWidget frame = new SpriteWidget(15, 19);
			frame.bounds.setBounds(index % columns * (width + columnGap) + left, index / columns * (height + rowGap) + top, width, height);
			this.shopPanel.addItem(frame);
			UnitSprite slot = new UnitSprite(15, 19, (Equipment)listItems.get(index));
			slot.bounds.setBounds(index % columns * (width + columnGap) + left, index / columns * (height + rowGap) + top, width, height);
			// Offer slots hide hp and name, and group bagSlotId marks them as offers for
			// updateSelection and the option menu.
			slot.showHp = false;
			slot.setShowName(false);
			slot.setGroup(this.bagSlotId);
			this.shopPanel.addItem(slot);
		}

		Equipment.resetFlags();
		// All dialog widgets start disabled; onInput treats sellPanel or buyPanel being enabled as
		// an open dialog.
		this.buyPanel = new SpriteWidget(16, 1);
		this.buyPanel.setEnabled(false);
		this.sellPanel = new SpriteWidget(4, 1);
		this.sellPanel.setEnabled(false);
		this.previewSlot = new UnitSprite(16, 5, (Equipment)null);
		this.previewSlot.setEnabled(false);
		this.increaseButton = new Button2(16, 4);
		this.increaseButton.setEnabled(false);
		this.increaseButton.setIndex(SoundManager.BUTTON);
		this.decreaseButton = new Button2(16, 7);
		this.decreaseButton.setEnabled(false);
		this.decreaseButton.setIndex(SoundManager.BUTTON);
		this.priceLabel = new TextLabel(16, 3, BattleScene.comboBarA, Integer.toString(0), 1);
		this.priceLabel.setEnabled(false);
		this.countLabel = new TextLabel(16, 6, BattleScene.comboBarA, Integer.toString(0), 1);
		this.countLabel.setEnabled(false);
		this.cancelButton = new Button2(16, 2);
		this.cancelButton.setEnabled(false);
		this.cancelButton.setIndex(SoundManager.BUTTON);
		this.buyButton = new Button2(16, 8);
		this.buyButton.setIndex(SoundManager.BUTTON);
		this.buyButton.setEnabled(false);
		this.sellButton = new Button2(4, 7);
		this.sellButton.setIndex(SoundManager.BUTTON);
		this.sellButton.setEnabled(false);
	}

	/**
	 * Closes panels and clears the static sellMode, so the next opening starts in normal mode.
	 */
	@Override
	public final void release() {
		super.release();
		this.closePanels();
		sellMode = false;
	}
}
