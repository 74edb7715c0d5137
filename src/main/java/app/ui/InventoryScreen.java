/*
 * Runs the inventory screen. It shows the player's carried items in a bank grid, next to an
 * equipment panel with five worn slots plus one generated extra slot, a stat panel and a pop-up
 * menu of item actions. Touches arrive in onInput. If the menu is open, onInput carries out the
 * chosen option; otherwise it routes the tap to the equipment slots, the item grid, the bank
 * buttons, the filter menu, the sort button or the scene buttons. Picking an item takes two taps:
 * the first shows its text and stat deltas through onSelectionChanged or selectSlot, and the
 * second opens the menu built by showContextMenu. Each action changes Player.inventory, the
 * player's stats or the save slot, then rebuilds or patches the grid through selectTab, openTab or
 * the cell itself, all sharing the inherited cursorTarget and pendingButton.
 */
package app.ui;

import app.game.AchievementManager;
import app.game.BattleScene;
import app.game.GameUtils;
import game.actor.Actor;
import game.actor.Player;
import app.res.SoundManager;
import game.save.GameSaver;
import com.game.render.SpriteData;
import com.dralafen.items.EffectManager;
import com.dralafen.items.Equipment;
import com.dralafen.items.Equipment2;
import com.dralafen.items.GameData;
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
import app.canvas.CanvasPainter;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The portrait, its centre and the stat labels are static, so each init call replaces the single
 * set that the static refreshStatLabels and the equip handlers write to.
 */
public final class InventoryScreen extends Widget
{
    final int normalFrame;
    final int hoverFrame;
    final int pressedFrame;
    Button2 sortButton;
    ButtonGroup contextMenu;
    /**
     * Highlight drawn over the selected cell; while it is enabled, drawStages moves it to
     * cursorTarget's bounds every frame.
     */
    SpriteWidget selectionCursor;
    Slider scrollBar;
    SpriteWidget[] tabSprites;
    /**
     * Reused by openTab to collect the items that match a filter; it is cleared on each call, so
     * it only holds the current filter's items.
     */
    Vector itemList;
    UnitSprite[] tabSlots;
    /**
     * Item generated by updateWeaponItem and shown in cursorSlot; it is kept so that it is only
     * regenerated when the template derived from the helmet slot changes.
     */
    Equipment weaponItem;
    Button2 equipTabButton;
    Button2 useTabButton;
    Button2 learnTabButton;
    Button2 sellTabButton;
    Button2 trashTabButton;
    Button2 splitTabButton;
    Button2 closeButton;
    ScrollList mainPanel;
    ScrollList overlayPanel;
    ScrollList scenePanel;
    SpriteWidget highlightSprite;
    SpriteWidget frameSprite;
    static SpriteWidget portrait;
    UnitSprite weaponSlot;
    UnitSprite helmetSlot;
    UnitSprite ringSlot;
    UnitSprite bootsSlot;
    UnitSprite armorSlot;
    UnitSprite cursorSlot;
    SlotMenu inventoryGrid;
    ScrollPanel gridPanel;
    Button2 slot1Button;
    Button2 slot2Button;
    Button2 slot3Button;
    Button2 slot4Button;
    Button2 slot5Button;
    Button2 slot6Button;
    /**
     * Group values given to sprites: selectTab and openTab put every grid cell in sellIndex, while
     * showContextMenu and drawStages test a sprite's group against equipIndex.
     */
    int equipIndex;
    int sellIndex;
    /**
     * Centre of the portrait, computed in init; for example a left of 100 and a width of 81 give
     * 100 + (81 >> 1) = 140.
     */
    static int centerX;
    static int centerY;
    public static TextLabel strValue;
    public static TextLabel strDelta;
    public static TextLabel agiValue;
    public static TextLabel agiDelta;
    public static TextLabel intValue;
    public static TextLabel intDelta;
    public static TextLabel critValue;
    public static TextLabel critDelta;
    public static TextLabel defValue;
    public static TextLabel defDelta;
    public static TextLabel hpValue;
    public static TextLabel hpDelta;
    public static TextLabel mpValue;
    public static TextLabel mpDelta;
    /**
     * Bank currently shown, 0 to 5, or -1 for none; callers set -1 on purpose so that selectTab's
     * early return cannot skip a rebuild of the same bank.
     */
    public int selectedTab;
    /**
     * Counts update calls down from 20 after a shortcut is assigned; while it is above zero,
     * drawStages also draws the battle quick slots so the new binding is visible.
     */
    int quickKeyTimer;
    
    /**
     * The fields are set before init because init calls selectTab(0, null), which needs
     * selectedTab at -1 to get past its early-return check and which puts every grid cell in the
     * group sellIndex.
     */
    public InventoryScreen() {
        this.selectedTab = -1;
        this.equipIndex = 10;
        this.sellIndex = 11;
        this.quickKeyTimer = 0;
        this.normalFrame = 74;
        this.hoverFrame = 75;
        this.pressedFrame = 76;
        this.init();
    }
    
    /**
     * Keeps cursorSlot in step with the helmet and with actor.stats[35]. The extra slot is filled
     * and enabled only when that stat is 1; otherwise it is disabled but keeps whatever item it
     * held.
     */
    private void updateWeaponItem(final Actor actor) {
        // In this branch the helmet slot must hold an item, because its uid is decoded to pick the
        // generated template.
        if (actor.stats[35] == 1) {
            if (this.weaponItem == null) {
                final int uid = Equipment.decodeTemplate(this.helmetSlot.getUnit().getUid());
                // The new item's template is column 9 of the GameData.mobSkillsB row for the
                // helmet's decoded template; createRandomItem receives 10 as its first argument.
                this.weaponItem = Equipment.createRandomItem((byte)10, GameData.mobSkillsB[uid][9]);
                this.cursorSlot.setUnit(this.weaponItem);
            }
            else {
                final Equipment item = this.helmetSlot.getUnit();
                // Regenerates only when the stored item's decoded template no longer matches the
                // one the current helmet maps to, so repeated calls with the same helmet keep the
                // same random item.
                if (Equipment.decodeTemplate(this.weaponItem.getUid()) != GameData.mobSkillsB[Equipment.decodeTemplate(item.getUid())][9]) {
                    this.weaponItem = null;
                    this.weaponItem = Equipment.createRandomItem((byte)10, GameData.mobSkillsB[Equipment.decodeTemplate(item.getUid())][9]);
                    this.cursorSlot.setUnit(this.weaponItem);
                }
            }
            this.cursorSlot.setEnabled(true);
        }
        else {
            this.cursorSlot.setEnabled(false);
        }
    }
    
    /**
     * Changes no equipment. For a type-10 item it finds the worn slot of the same quality (0
     * weapon, 1 helmet, 2 armor, 3 ring, 4 boots). If that slot holds a different item, it shows
     * that item's sale text in resultPanel, under the prefix "已装备:", beside pausePanel as a
     * comparison. Items of other types or qualities leave resultPanel as it was.
     */
    private void equipItem(final Equipment equipment) {
        int y = 0;
        UnitSprite unitSprite = null;
        if (equipment.getType() == 10) {
            switch (equipment.getQuality()) {
                case 0: {
                    unitSprite = this.weaponSlot;
                    break;
                }
                case 1: {
                    unitSprite = this.helmetSlot;
                    break;
                }
                case 2: {
                    unitSprite = this.armorSlot;
                    break;
                }
                case 3: {
                    unitSprite = this.ringSlot;
                    break;
                }
                case 4: {
                    unitSprite = this.bootsSlot;
                    break;
                }
            }
            // Skips an empty slot, and the case where the chosen item is the worn one, since then
            // there is nothing to compare.
            if (unitSprite != null && unitSprite.getUnit() != null && unitSprite.getUnit() != equipment) {
                resultPanel.setItemText("已装备:|" + unitSprite.getUnit().getSaleText(), 0, 0, unitSprite.getUnit());
                final int left = WindowSlots.getSlotField(pausePanel.windowId, (byte)1);
                final int top = WindowSlots.getSlotField(pausePanel.windowId, (byte)2);
                WindowSlots.getSlotField(pausePanel.windowId, (byte)3);
                WindowSlots.getSlotField(pausePanel.windowId, (byte)4);
                final int tooltipWidth = WindowSlots.getSlotField(resultPanel.windowId, (byte)3);
                // keep the comparison tooltip within the 480px screen height
                if (resultPanel.contentHeight <= 480) {
                    // Example: a tooltip 200 high with pausePanel's top at 350 would end at 550,
                    // so it is raised by 70 to y = 280; a tooltip taller than 480 stays at y = 0.
                    if (resultPanel.contentHeight + top > 480) {
                        y = top - (resultPanel.contentHeight + top - 480);
                    }
                    else {
                        y = top;
                    }
                }
                // x is pausePanel's left minus field 3 of resultPanel's window, which places the
                // comparison to the left of the item's own text.
                resultPanel.setPosition2(left - tooltipWidth, y);
            }
        }
    }
    
    /**
     * Fills the delta labels beside the player's stats with how a type-10 item would change them,
     * measured against the item worn in the slot of the same quality. It is used on the first tap
     * of a selection; refreshDeltas applies the same rules to cursorTarget.
     */
    private void updateStatDeltas(final UnitSprite unitSprite) {
        // Non-item sprites, empty cells, cursorSlot and items of other types clear the strength,
        // agility, intelligence, crit and defence deltas, then return.
        if (unitSprite == null || unitSprite.getType() != 4 || unitSprite.getUnit() == null || unitSprite == this.cursorSlot || unitSprite.getUnit().getType() != 10) {
            this.strDelta.text = null;
            this.agiDelta.text = null;
            this.intDelta.text = null;
            this.critDelta.text = null;
            this.defDelta.text = null;
            return;
        }
        final Equipment unit = unitSprite.getUnit();
        if (unit.getType() == 10) {
            // The item stats read are indexes 4, 5, 10, 7, 6, 1 and 3, written to the str, agi,
            // int, crit, def, HP and MP labels in that order. These indexes differ from the player
            // stat indexes that refreshStatLabels reads.
            final short[] statsArray = unit.getStatsArray();
            Equipment equipped = null;
            switch (unit.getQuality()) {
                case 0: {
                    equipped = this.weaponSlot.getUnit();
                    break;
                }
                case 1: {
                    equipped = this.helmetSlot.getUnit();
                    break;
                }
                case 2: {
                    equipped = this.armorSlot.getUnit();
                    break;
                }
                case 3: {
                    equipped = this.ringSlot.getUnit();
                    break;
                }
                case 4: {
                    equipped = this.bootsSlot.getUnit();
                    break;
                }
            }
            // An item whose stats[9] is 1000 shows "+???" on every label. The 净化 option sets this
            // value to 1001, which moves the item out of this branch.
            if (unit.stats[9] == 1000) {
                setStatText(this.strDelta, "???");
                setStatText(this.agiDelta, "???");
                setStatText(this.intDelta, "???");
                setStatText(this.critDelta, "???");
                setStatText(this.defDelta, "???");
                setStatText(this.hpDelta, "???");
                setStatText(this.mpDelta, "???");
            }
            else if (equipped == null) {
                // With nothing worn in that slot, the item's own values are the deltas, so a str
                // of 12 shows "+12".
                setStatDelta(this.strDelta, statsArray[4]);
                setStatDelta(this.agiDelta, statsArray[5]);
                setStatDelta(this.intDelta, statsArray[10]);
                setPercentDelta(this.critDelta, statsArray[7]);
                setStatDelta(this.defDelta, statsArray[6]);
                setStatDelta(this.hpDelta, statsArray[1]);
                setStatDelta(this.mpDelta, statsArray[3]);
            }
            else if (equipped.getUid() == unit.getUid()) {
                this.strDelta.text = null;
                this.agiDelta.text = null;
                this.intDelta.text = null;
                this.critDelta.text = null;
                this.defDelta.text = null;
                this.hpDelta.text = null;
                this.mpDelta.text = null;
            }
            else {
                final short[] equippedStats = equipped.getStatsArray();
                // Example: a new item with str 12 against a worn str 15 gives -3, drawn in colour
                // 4; 15 against 12 gives "+3", drawn in colour 3.
                setStatDelta(this.strDelta, statsArray[4] - equippedStats[4]);
                setStatDelta(this.agiDelta, statsArray[5] - equippedStats[5]);
                setStatDelta(this.intDelta, statsArray[10] - equippedStats[10]);
                setPercentDelta(this.critDelta, statsArray[7] - equippedStats[7]);
                setStatDelta(this.defDelta, statsArray[6] - equippedStats[6]);
                setStatDelta(this.hpDelta, statsArray[1] - equippedStats[1]);
                setStatDelta(this.mpDelta, statsArray[3] - equippedStats[3]);
            }
        }
    }
    
    /**
     * Handles a tap on a grid item. The first tap selects the item and shows its text. A second
     * tap on the same item opens the context menu and clears pendingButton, so a third tap selects
     * it again.
     */
    private void onSelectionChanged(final ScrollItem scrollItem) {
        // A null item, as hideContextMenu passes, only clears cursorTarget and leaves
        // pendingButton alone.
        if (scrollItem == null) {
            cursorTarget = null;
            return;
        }
        cursorTarget = scrollItem.item;
        // A hit on an empty scroll slot drops the whole selection, including pendingButton.
        if (scrollItem.item == null) {
            this.closePanels();
            this.hideContextMenu();
            pendingButton = null;
            this.selectionCursor.setEnabled(false);
            return;
        }
        // Any sprite other than a filled UnitSprite hides the cursor and the menu. Because
        // hideContextMenu also sets cursorTarget to null, neither branch below runs afterwards.
        if (scrollItem.item.getType() != 4 || (scrollItem.item.getType() == 4 && ((UnitSprite)scrollItem.item).getUnit() == null)) {
            this.selectionCursor.setEnabled(false);
            this.hideContextMenu();
        }
        // cursorTarget differs from pendingButton on a first tap, and matches it on the second tap
        // of the same cell.
        if (cursorTarget != pendingButton) {
            if (cursorTarget != null && cursorTarget.getType() == 4 && ((UnitSprite)cursorTarget).getUnit() != null) {
                this.selectionCursor.setEnabled(true);
                // The cursor starts on the cell's bounds, and drawStages keeps it following
                // cursorTarget from then on.
                this.selectionCursor.bounds.copyFrom(cursorTarget.bounds);
                pendingButton = cursorTarget;
                this.closePanels();
                final Rect2 bounds = scrollItem.getBounds();
                // The item text is anchored at point 3 of the scroll item's bounds. After that,
                // equipItem adds the worn item's text for comparison and updateStatDeltas fills
                // the delta labels.
                pausePanel.setItemText(((UnitSprite)scrollItem.item).getUnit().getSaleText(), bounds.anchorPoint(3)[0], bounds.anchorPoint(3)[1], ((UnitSprite)scrollItem.item).getUnit());
                final Equipment unit = ((UnitSprite)scrollItem.item).getUnit();
                this.equipItem(unit);
                this.updateStatDeltas((UnitSprite)scrollItem.item);
            }
            else if (cursorTarget != null && cursorTarget.getType() == 4 && ((UnitSprite)cursorTarget).getUnit() == null) {
                this.selectionCursor.setEnabled(false);
                pendingButton = null;
                this.hideContextMenu();
                this.closePanels();
            }
        }
        else if (cursorTarget != null) {
            pendingButton = null;
            this.selectionCursor.setEnabled(true);
            this.selectionCursor.bounds.copyFrom(cursorTarget.bounds);
            this.closePanels();
            // showContextMenu reads cursorTarget, so it has to run here, while cursorTarget is
            // still set.
            this.showContextMenu();
        }
    }
    
    /**
     * Zero blanks the label. Positive values get "+" and colour 3; negatives keep their own minus
     * sign and get colour 4. For example, 7 gives "+7" and -3 gives "-3".
     */
    private static void setStatDelta(final TextLabel textLabel, final int i) {
        if (i == 0) {
            textLabel.text = null;
        }
        else if (i > 0) {
            textLabel.color2 = 3;
            textLabel.text = "+" + Integer.toString(i);
        }
        else {
            textLabel.color2 = 4;
            textLabel.text = Integer.toString(i);
        }
    }
    
    /**
     * Uses colour 3 and puts "+" before the given text, so "???" shows as "+???".
     */
    private static void setStatText(final TextLabel textLabel, final String s) {
        textLabel.color2 = 3;
        textLabel.text = "+" + s;
    }
    
    /**
     * Sets the six bank buttons' frames from Player.invBanks: 75 for banks the player has and 74
     * for the rest, with the first button always at 75. It then gives the requested bank frame 76.
     * It returns false only when the requested index is 1 to 5 and that bank is not owned. Any
     * other index returns true, including -1, which openTab uses to reset the frames. Example:
     * with invBanks 3, tab 2 returns true and tab 3 returns false.
     */
    private boolean setTabUnlocked(final int tab) {
        boolean unlocked = false;
        this.slot1Button.setFrame(75);
        if (Player.invBanks >= 2) {
            this.slot2Button.setFrame(75);
        }
        else {
            this.slot2Button.setFrame(74);
        }
        if (Player.invBanks >= 3) {
            this.slot3Button.setFrame(75);
        }
        else {
            this.slot3Button.setFrame(74);
        }
        if (Player.invBanks >= 4) {
            this.slot4Button.setFrame(75);
        }
        else {
            this.slot4Button.setFrame(74);
        }
        if (Player.invBanks >= 5) {
            this.slot5Button.setFrame(75);
        }
        else {
            this.slot5Button.setFrame(74);
        }
        if (Player.invBanks >= 6) {
            this.slot6Button.setFrame(75);
        }
        else {
            this.slot6Button.setFrame(74);
        }
        switch (tab) {
            case 0: {
                // Tab 0 gets frame 76 only when invBanks is above zero, but it still returns true.
                if (Player.invBanks > 0) {
                    this.slot1Button.setFrame(76);
                }
                break;
            }
            case 1: {
                if (Player.invBanks >= 2) {
                    this.slot2Button.setFrame(76);
                    break;
                }
                return unlocked;
            }
            case 2: {
                if (Player.invBanks >= 3) {
                    this.slot3Button.setFrame(76);
                    break;
                }
                return unlocked;
            }
            case 3: {
                if (Player.invBanks >= 4) {
                    this.slot4Button.setFrame(76);
                    break;
                }
                return unlocked;
            }
            case 4: {
                if (Player.invBanks >= 5) {
                    this.slot5Button.setFrame(76);
                    break;
                }
                return unlocked;
            }
            case 5: {
                if (Player.invBanks >= 6) {
                    this.slot6Button.setFrame(76);
                    break;
                }
                return unlocked;
            }
            default: {
                break;
            }
        }
        return true;
    }
    
    /**
     * Applies a filter chosen in inventoryGrid. Filter 0 returns to the bank view. Filters 1 to 5
     * gather, across all banks, the items of type 10, 1, 8 or 4, or for filter 5 types 15, 9, 11
     * and 3, into one scrolling grid. The bank buttons are reset to unselected frames, but
     * selectedTab is kept, and that is the bank filter 0 goes back to. baseSprite is only read for
     * filters 1 to 5, so the 使用 handler can pass null with 0.
     */
    private void openTab(final int tab, final BaseSprite baseSprite) {
        this.clearSelection();
        int itemType = 0;
        switch (tab) {
            case 0: {
                // selectedTab is set to -1 first so that selectTab rebuilds the same bank instead
                // of returning early.
                final int selectedTab = this.selectedTab;
                this.selectedTab = -1;
                this.selectTab(selectedTab, baseSprite);
                return;
            }
            case 1: {
                itemType = 10;
                break;
            }
            case 2: {
                itemType = 1;
                break;
            }
            case 3: {
                itemType = 8;
                break;
            }
            case 4: {
                itemType = 4;
                break;
            }
            case 5: {
                itemType = 15;
                break;
            }
        }
        this.setTabUnlocked(-1);
        if (this.itemList == null) {
            this.itemList = new Vector();
        }
        this.itemList.clear();
        final Equipment[][][] inventory = Player.inventory;
        // Scans bank, then row, then column, so items keep their inventory order in the filtered
        // list.
        for (int i = 0; i < inventory.length; ++i) {
            for (int j = 0; j < inventory[i].length; ++j) {
                for (int k = 0; k < inventory[i][j].length; ++k) {
                    if (inventory[i][j][k] != null) {
                        final Equipment equipment = inventory[i][j][k];
                        if (equipment.getType() == itemType) {
                            this.itemList.add(equipment);
                        }
                        else if ((equipment.getType() == 9 || equipment.getType() == 11 || equipment.getType() == 3) && itemType == 15) {
                            this.itemList.add(equipment);
                        }
                    }
                }
            }
        }
        this.gridPanel.clearItems();
        final short[] frameRect = LayoutUtil.getRect(2, 55);
        final short x0 = frameRect[0];
        final short y0 = frameRect[1];
        final short cellW = frameRect[2];
        final short cellH = frameRect[3];
        // The horizontal gap is rect 57's x minus the end of the first cell (x0 + cellW); the
        // vertical gap is found the same way from rect 56's y.
        final int gapX = LayoutUtil.getRect(2, 57)[0] - x0 - cellW;
        final int gapY = LayoutUtil.getRect(2, 56)[1] - y0 - cellH;
        final int invCols = Actor.invCols;
        final int invRows = Actor.invRows;
        for (int size = this.itemList.size(), index = 0; index < size; ++index) {
            final SpriteWidget spriteWidget = new SpriteWidget(2, 55);
            // Cells flow row by row. With invCols 5, index 7 sits in column 2 of row 1, at x = x0
            // + 2*(cellW+gapX) and y = y0 + (cellH+gapY).
            spriteWidget.bounds.setBounds(index % invCols * (cellW + gapX) + x0, index / invCols * (cellH + gapY) + y0, cellW, cellH);
            this.gridPanel.addItem(spriteWidget);
            // Filtered cells wrap the same Equipment objects that Player.inventory holds, so menu
            // actions on them act on the real inventory.
            final UnitSprite unitSprite = new UnitSprite(2, 55, (Equipment)this.itemList.get(index));
            unitSprite.bounds.setBounds(index % invCols * (cellW + gapX) + x0, index / invCols * (cellH + gapY) + y0, cellW, cellH);
            unitSprite.setGroup(this.sellIndex);
            this.gridPanel.addItem(unitSprite);
            // Both the frame and the item sprite get the five-argument setBounds, with
            // baseSprite's top-left and a value of 4 plus the column index.
            spriteWidget.setBounds(baseSprite.bounds.getLeft(), baseSprite.bounds.getTop(), spriteWidget.bounds.getWidth(), spriteWidget.bounds.getHeight(), index % invCols + 4);
            unitSprite.setBounds(baseSprite.bounds.getLeft(), baseSprite.bounds.getTop(), unitSprite.bounds.getWidth(), unitSprite.bounds.getHeight(), index % invCols + 4);
        }
    }
    
    /**
     * Applies the same two-tap rules as onSelectionChanged to the equipment panel slots, which
     * arrive as sprites rather than scroll items. A filled slot other than cursorSlot also shows
     * the comparison text and the stat deltas.
     */
    private void selectSlot(final UnitSprite selectedItem) {
        cursorTarget = selectedItem;
        if (selectedItem == null) {
            this.closePanels();
            this.hideContextMenu();
            pendingButton = null;
            this.selectionCursor.setEnabled(false);
            return;
        }
        if (selectedItem.getType() != 4 || (selectedItem.getType() == 4 && selectedItem.getUnit() == null)) {
            this.selectionCursor.setEnabled(false);
            this.hideContextMenu();
        }
        if (cursorTarget != pendingButton) {
            if (cursorTarget != null && cursorTarget.getType() == 4 && ((UnitSprite)cursorTarget).getUnit() != null) {
                this.selectionCursor.setEnabled(true);
                this.selectionCursor.bounds.copyFrom(cursorTarget.bounds);
                pendingButton = cursorTarget;
                // Here hideContextMenu also sets cursorTarget to null through
                // onSelectionChanged(null). The rest of this step reads selectedItem instead, and
                // the second tap sets cursorTarget again before the menu opens.
                this.hideContextMenu();
                this.closePanels();
                final Rect2 bounds = selectedItem.bounds;
                pausePanel.setItemText(selectedItem.getUnit().getSaleText(), bounds.anchorPoint(3)[0], bounds.anchorPoint(3)[1], selectedItem.getUnit());
                // cursorSlot's item is not compared against worn equipment, so its taps show only
                // its own text.
                if (selectedItem != this.cursorSlot) {
                    final Equipment unit = selectedItem.getUnit();
                    this.equipItem(unit);
                    this.updateStatDeltas(selectedItem);
                }
            }
            else if (cursorTarget != null && cursorTarget.getType() == 4 && ((UnitSprite)cursorTarget).getUnit() == null) {
                this.selectionCursor.setEnabled(false);
                pendingButton = null;
                this.hideContextMenu();
                this.closePanels();
            }
        }
        else if (cursorTarget != null) {
            pendingButton = null;
            this.selectionCursor.setEnabled(true);
            this.selectionCursor.bounds.copyFrom(cursorTarget.bounds);
            this.closePanels();
            this.showContextMenu();
        }
    }
    
    // values are stored in tenths of a percent
    private static void setPercentDelta(final TextLabel textLabel, final int delta) {
        if (delta == 0) {
            textLabel.text = null;
        }
        else if (delta > 0) {
            final String digits = Integer.toString(delta);
            String text;
            // Positive values: the last digit becomes the tenths, so 7 gives "+0.7%" and 25 gives
            // "+2.5%".
            if (digits.length() <= 1) {
                text = "0." + digits + "%";
            }
            else {
                text = String.valueOf(digits.substring(0, digits.length() - 1)) + "." + digits.substring(digits.length() - 1, digits.length()) + "%";
            }
            textLabel.color2 = 3;
            textLabel.text = "+" + text;
        }
        else {
            final String digits = Integer.toString(delta);
            String text;
            // Negative strings include the sign, hence the length test of 2: -7 gives "-0.7%" and
            // -25 gives "-2.5%".
            if (digits.length() <= 2) {
                text = "-0." + digits.substring(1, 2) + "%";
            }
            else {
                text = String.valueOf(digits.substring(0, digits.length() - 1)) + "." + digits.substring(digits.length() - 1, digits.length()) + "%";
            }
            textLabel.color2 = 4;
            textLabel.text = text;
        }
    }
    
    /**
     * Rewrites the static value labels from BattleScene.player.stats after any equipment change or
     * item use. stats[10] is shown in tenths of a percent, so 153 becomes "15.3%" and 7 becomes
     * "0.7%".
     */
    private static void refreshStatLabels() {
        InventoryScreen.hpValue.text = Integer.toString(BattleScene.player.stats[1]);
        InventoryScreen.mpValue.text = Integer.toString(BattleScene.player.stats[3]);
        InventoryScreen.strValue.text = Integer.toString(BattleScene.player.stats[5]);
        InventoryScreen.agiValue.text = Integer.toString(BattleScene.player.stats[6]);
        InventoryScreen.intValue.text = Integer.toString(BattleScene.player.stats[8]);
        final String digits = Integer.toString(BattleScene.player.stats[10]);
        String text;
        if (digits.length() <= 1) {
            text = "0." + digits + "%";
        }
        else {
            text = String.valueOf(digits.substring(0, digits.length() - 1)) + "." + digits.substring(digits.length() - 1, digits.length()) + "%";
        }
        InventoryScreen.critValue.text = text;
        InventoryScreen.defValue.text = Integer.toString(BattleScene.player.stats[9]);
    }
    
    /**
     * Same rules as updateStatDeltas, for the current cursorTarget. This path also clears the HP
     * and MP labels.
     */
    private void refreshDeltas() {
        if (cursorTarget == null || cursorTarget.getType() != 4 || ((UnitSprite)cursorTarget).getUnit() == null || cursorTarget == this.cursorSlot || ((UnitSprite)cursorTarget).getUnit().getType() != 10) {
            this.strDelta.text = null;
            this.agiDelta.text = null;
            this.intDelta.text = null;
            this.critDelta.text = null;
            this.defDelta.text = null;
            this.hpDelta.text = null;
            this.mpDelta.text = null;
            return;
        }
        // The check above has already confirmed that cursorTarget is a UnitSprite holding a
        // type-10 item, so the casts and the getType test below cannot fail.
        final Equipment unit = ((UnitSprite)cursorTarget).getUnit();
        if (unit.getType() == 10) {
            final short[] statsArray = unit.getStatsArray();
            Equipment equipped = null;
            switch (unit.getQuality()) {
                case 0: {
                    equipped = this.weaponSlot.getUnit();
                    break;
                }
                case 1: {
                    equipped = this.helmetSlot.getUnit();
                    break;
                }
                case 2: {
                    equipped = this.armorSlot.getUnit();
                    break;
                }
                case 3: {
                    equipped = this.ringSlot.getUnit();
                    break;
                }
                case 4: {
                    equipped = this.bootsSlot.getUnit();
                    break;
                }
            }
            if (unit.stats[9] == 1000) {
                setStatText(this.strDelta, "???");
                setStatText(this.agiDelta, "???");
                setStatText(this.intDelta, "???");
                setStatText(this.critDelta, "???");
                setStatText(this.defDelta, "???");
                setStatText(this.hpDelta, "???");
                setStatText(this.mpDelta, "???");
            }
            else if (equipped == null) {
                setStatDelta(this.strDelta, statsArray[4]);
                setStatDelta(this.agiDelta, statsArray[5]);
                setStatDelta(this.intDelta, statsArray[10]);
                setPercentDelta(this.critDelta, statsArray[7]);
                setStatDelta(this.defDelta, statsArray[6]);
                setStatDelta(this.hpDelta, statsArray[1]);
                setStatDelta(this.mpDelta, statsArray[3]);
            }
            else if (equipped.getUid() == unit.getUid()) {
                this.strDelta.text = null;
                this.agiDelta.text = null;
                this.intDelta.text = null;
                this.critDelta.text = null;
                this.defDelta.text = null;
                this.hpDelta.text = null;
                this.mpDelta.text = null;
            }
            else {
                final short[] equippedStats = equipped.getStatsArray();
                setStatDelta(this.strDelta, statsArray[4] - equippedStats[4]);
                setStatDelta(this.agiDelta, statsArray[5] - equippedStats[5]);
                setStatDelta(this.intDelta, statsArray[10] - equippedStats[10]);
                setPercentDelta(this.critDelta, statsArray[7] - equippedStats[7]);
                setStatDelta(this.defDelta, statsArray[6] - equippedStats[6]);
                setStatDelta(this.hpDelta, statsArray[1] - equippedStats[1]);
                setStatDelta(this.mpDelta, statsArray[3] - equippedStats[3]);
            }
        }
    }
    
    /**
     * Hides the cursor, closes the text panels and hides the menu. Through hideContextMenu it also
     * clears cursorTarget but leaves pendingButton, so the next tap on the previously picked cell
     * opens the menu straight away.
     */
    private void clearSelection() {
        this.selectionCursor.setEnabled(false);
        this.closePanels();
        this.hideContextMenu();
    }
    
    /**
     * Hiding the menu also clears cursorTarget through onSelectionChanged(null).
     */
    private void hideContextMenu() {
        // The null check makes the call do nothing until init has created contextMenu.
        if (this.contextMenu != null) {
            this.contextMenu.setVisible(false);
            // refreshDeltas runs before onSelectionChanged(null), so the deltas reflect the item
            // that was still selected.
            this.refreshDeltas();
            this.onSelectionChanged(null);
        }
    }
    
    /**
     * Builds the option list for cursorTarget's item as a "|"-separated string. onInput compares
     * the chosen text against these same strings, so the two must change together. The checks run
     * in order: cursorSlot first, then set id 1000, then item type.
     */
    private void showContextMenu() {
        if (cursorTarget != null && cursorTarget.getType() == 4 && ((UnitSprite)cursorTarget).getUnit() != null) {
            this.contextMenu.setVisible(true);
            final Equipment unit = ((UnitSprite)cursorTarget).getUnit();
            if (cursorTarget == this.cursorSlot) {
                this.contextMenu.setOptions("取消", cursorTarget);
            }
            else if (unit.getSetId() == 1000) {
                this.contextMenu.setOptions("净化|销毁|取消", cursorTarget);
            }
            else {
                switch (unit.getType()) {
                    case 8: {
                        this.contextMenu.setOptions("销毁|取消", cursorTarget);
                        break;
                    }
                    case 10: {
                        if (Equipment.isEquipped(BattleScene.player, unit)) {
                            // Grid cells are in the group sellIndex, so an equipped item picked
                            // from the grid gets only 卸下 and 取消; 销毁 is added only for sprites in
                            // the group equipIndex.
                            if (cursorTarget.getGroup() == this.equipIndex) {
                                this.contextMenu.setOptions("卸下|销毁|取消", cursorTarget);
                                break;
                            }
                            this.contextMenu.setOptions("卸下|取消", cursorTarget);
                            break;
                        }
                        this.contextMenu.setOptions("装备|销毁|取消", cursorTarget);
                        break;
                    }
                    case 11: {
                        this.contextMenu.setOptions("开启|取消", cursorTarget);
                        break;
                    }
                    case 9: {
                        this.contextMenu.setOptions("开启|销毁|取消", cursorTarget);
                        break;
                    }
                    case 3:
                    case 4: {
                        this.contextMenu.setOptions("销毁|取消", cursorTarget);
                        break;
                    }
                    case 1: {
                        // The item whose template equals column 1 of
                        // GameData.itemStatTable[BattleScene.defaultVolume] is the one the 净化
                        // handler consumes; it gets no 使用 or 快捷键 option.
                        if (unit.getTemplateId() == GameData.itemStatTable[BattleScene.defaultVolume][1]) {
                            this.contextMenu.setOptions("销毁|取消", cursorTarget);
                            break;
                        }
                        this.contextMenu.setOptions("使用|快捷键|销毁|取消", cursorTarget);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Empties each grid cell whose item count is zero or below, so a used-up purifier disappears
     * from view without a grid rebuild. The inventory itself is not touched here.
     */
    private void removeDepletedItems() {
        for (int i = 0; i < this.gridPanel.items.size(); ++i) {
            final BaseSprite item = ((ScrollItem)this.gridPanel.items.get(i)).item;
            if (item != null && item.getType() == 4) {
                final Equipment unit = ((UnitSprite)item).getUnit();
                if (unit != null && unit.getCount() <= 0) {
                    ((UnitSprite)item).setUnit((Equipment)null);
                }
            }
        }
    }
    
    /**
     * Rebuilds the worn slots from Player.inventory. Each slot, cursorSlot included, is emptied,
     * then every item with info[7] equal to 1 goes to the slot for its quality. If two such items
     * share a quality, the last one found in bank, row, column order wins. The portrait palette is
     * refreshed for each worn item found.
     */
    private void reloadEquipment() {
        this.weaponSlot.setUnit((Equipment)null);
        this.helmetSlot.setUnit((Equipment)null);
        this.ringSlot.setUnit((Equipment)null);
        this.bootsSlot.setUnit((Equipment)null);
        this.armorSlot.setUnit((Equipment)null);
        this.cursorSlot.setUnit((Equipment)null);
        final Equipment[][][] inventory = Player.inventory;
        for (int i = 0; i < inventory.length; ++i) {
            for (int j = 0; j < inventory[i].length; ++j) {
                for (int k = 0; k < inventory[i][j].length; ++k) {
                    if (inventory[i][j][k] != null) {
                        final Equipment equipment = inventory[i][j][k];
                        if (equipment.info[7] == 1) {
                            switch (equipment.getQuality()) {
                                case 0: {
                                    this.weaponSlot.setUnit(equipment);
                                    break;
                                }
                                case 1: {
                                    this.helmetSlot.setUnit(equipment);
                                    break;
                                }
                                case 2: {
                                    this.armorSlot.setUnit(equipment);
                                    break;
                                }
                                case 3: {
                                    this.ringSlot.setUnit(equipment);
                                    break;
                                }
                                case 4: {
                                    this.bootsSlot.setUnit(equipment);
                                    break;
                                }
                            }
                            final short[][] mobStats = GameData.mobStats;
                            equipment.getTemplateId();
                            final short[][] mobSkillsB = GameData.mobSkillsB;
                            equipment.getTemplateId();
                            InventoryScreen.portrait.setPalette(BattleScene.player.suitInfo);
                        }
                    }
                }
            }
        }
    }
    
    // groups the items by type and refills the banks from the first slot on
    private void sortInventory() {
        final Vector<Equipment> equipItems = new Vector<Equipment>();
        final Vector<Equipment> usableItems = new Vector<Equipment>();
        final Vector<Equipment> groupFourItems = new Vector<Equipment>();
        final Vector<Equipment> groupEightItems = new Vector<Equipment>();
        final Vector<Equipment> openableItems = new Vector<Equipment>();
        final Vector<Equipment> groupThreeItems = new Vector<Equipment>();
        final Equipment[][][] inventory = Player.inventory;
        // Each non-null cell is emptied as it is read, so after this loop the inventory array is
        // blank.
        for (int i = 0; i < inventory.length; ++i) {
            for (int j = 0; j < inventory[i].length; ++j) {
                for (int k = 0; k < inventory[i][j].length; ++k) {
                    if (inventory[i][j][k] != null) {
                        final Equipment equipment = inventory[i][j][k];
                        switch (equipment.getType()) {
                            case 1: {
                                usableItems.add(equipment);
                                break;
                            }
                            case 3: {
                                groupThreeItems.add(equipment);
                                break;
                            }
                            case 4: {
                                groupFourItems.add(equipment);
                                break;
                            }
                            case 8: {
                                groupEightItems.add(equipment);
                                break;
                            }
                            case 9:
                            case 11: {
                                openableItems.add(equipment);
                                break;
                            }
                            case 10: {
                                equipItems.add(equipment);
                                break;
                            }
                        }
                        inventory[i][j][k] = null;
                    }
                }
            }
        }
        boolean done = false;
        // Cells are refilled in bank, row, column order. Each cell takes the first remaining item
        // of the first non-empty list, in the order types 10, 1, 4, 8, 9 or 11, then 3. Example:
        // one type-10 and two type-1 items fill cells [0][0][0], [0][0][1] and [0][0][2] in that
        // order.
        for (int bank = 0; bank < inventory.length && !done; ++bank) {
            for (int row = 0; row < inventory[bank].length && !done; ++row) {
                for (int col = 0; col < inventory[bank][row].length && !done; ++col) {
                    if (inventory[bank][row][col] == null) {
                        Equipment next = null;
                        boolean taken = false;
                        final Enumeration<Equipment> equipElements = equipItems.elements();
                        // Each of these loops takes at most one element, because taken ends it
                        // right after the single remove.
                        while (equipElements.hasMoreElements() && !taken) {
                            next = equipElements.nextElement();
                            equipItems.remove(next);
                            taken = true;
                        }
                        final Enumeration<Equipment> usableElements = usableItems.elements();
                        while (usableElements.hasMoreElements() && !taken) {
                            next = usableElements.nextElement();
                            usableItems.remove(next);
                            taken = true;
                        }
                        final Enumeration<Equipment> groupFourElements = groupFourItems.elements();
                        while (groupFourElements.hasMoreElements() && !taken) {
                            next = groupFourElements.nextElement();
                            groupFourItems.remove(next);
                            taken = true;
                        }
                        final Enumeration<Equipment> groupEightElements = groupEightItems.elements();
                        while (groupEightElements.hasMoreElements() && !taken) {
                            next = groupEightElements.nextElement();
                            groupEightItems.remove(next);
                            taken = true;
                        }
                        final Enumeration<Equipment> openableElements = openableItems.elements();
                        while (openableElements.hasMoreElements() && !taken) {
                            next = openableElements.nextElement();
                            openableItems.remove(next);
                            taken = true;
                        }
                        final Enumeration<Equipment> groupThreeElements = groupThreeItems.elements();
                        while (groupThreeElements.hasMoreElements() && !taken) {
                            next = groupThreeElements.nextElement();
                            groupThreeItems.remove(next);
                            taken = true;
                        }
                        if (next != null) {
                            inventory[bank][row][col] = next;
                        }
                        // The loops stop once all six lists are empty, leaving the remaining cells
                        // null.
                        if (!equipItems.elements().hasMoreElements() && !usableItems.elements().hasMoreElements() && !groupFourItems.elements().hasMoreElements() && !groupEightItems.elements().hasMoreElements() && !openableItems.elements().hasMoreElements() && !groupThreeItems.elements().hasMoreElements()) {
                            done = true;
                        }
                    }
                }
            }
        }
        // selectedTab is reset to -1 so that selectTab redraws the same bank in its new order.
        final int selectedTab = this.selectedTab;
        this.selectedTab = -1;
        this.selectTab(selectedTab, this.sortButton);
    }
    
    @Override
    public final void update() {
        if (this.quickKeyTimer > 0) {
            --this.quickKeyTimer;
        }
        super.update();
    }
    
    @Override
    public final void onInput(final int x, final int y, final byte action) {
        int hitIndex = 0;
        if (this.contextMenu.isVisible()) {
            hitIndex = this.contextMenu.findHit(x, y, action);
            // Only action 1 acts on the menu; other actions go through findHit and leave the menu
            // as it is.
            if (action == 1) {
                if (hitIndex >= 0) {
                    final String textAt = this.contextMenu.getTextAt(hitIndex);
                    // An empty option text just hides the menu.
                    if (textAt != "") {
                        if (textAt.equals("装备")) {
                            final Equipment unit = ((UnitSprite)cursorTarget).getUnit();
                            // equipItem returns false when the player may not wear the item; the
                            // menu then closes with "不符合装备条件!".
                            if (Equipment2.equipItem(BattleScene.player, unit)) {
                                // The worn slot for the item's quality takes the item, and moveTo
                                // is given the grid cell's bounds and 4.
                                switch (unit.getQuality()) {
                                    case 0: {
                                        this.weaponSlot.setUnit(unit);
                                        this.weaponSlot.moveTo(cursorTarget.bounds, 4);
                                        break;
                                    }
                                    case 1: {
                                        this.helmetSlot.setUnit(unit);
                                        this.helmetSlot.moveTo(cursorTarget.bounds, 4);
                                        break;
                                    }
                                    case 2: {
                                        this.armorSlot.setUnit(unit);
                                        this.armorSlot.moveTo(cursorTarget.bounds, 4);
                                        break;
                                    }
                                    case 3: {
                                        this.ringSlot.setUnit(unit);
                                        this.ringSlot.moveTo(cursorTarget.bounds, 4);
                                        break;
                                    }
                                    case 4: {
                                        this.bootsSlot.setUnit(unit);
                                        this.bootsSlot.moveTo(cursorTarget.bounds, 4);
                                        break;
                                    }
                                }
                                // Sets the player stat slot chosen by column 1 of the
                                // GameData.itemStatTable row named by mobSkillsB[template][11] to
                                // mobStats[template][4]. 卸下 and 销毁 reset that same slot to 0.
                                final short slotValue = GameData.mobStats[unit.getTemplateId()][4];
                                final short statRow = GameData.mobSkillsB[unit.getTemplateId()][11];
                                BattleScene.player.setStatSlot(GameData.itemStatTable[statRow][1], slotValue);
                                InventoryScreen.portrait.setPalette(BattleScene.player.suitInfo);
                                refreshStatLabels();
                                // Called after the stats change, since a new helmet can change or
                                // hide the cursorSlot item.
                                this.updateWeaponItem(BattleScene.player);
                            }
                            else {
                                this.closePanels();
                                this.hideContextMenu();
                                BattleScene.showMessage("不符合装备条件!");
                            }
                        }
                        else if (textAt.equals("卸下")) {
                            final Equipment removed = ((UnitSprite)cursorTarget).getUnit();
                            // The worn slot and the stat slot are cleared only when unequipItem
                            // succeeds.
                            if (Equipment2.unequipItem(BattleScene.player, removed)) {
                                switch (removed.getQuality()) {
                                    case 0: {
                                        this.weaponSlot.setUnit((Equipment)null);
                                        break;
                                    }
                                    case 1: {
                                        this.helmetSlot.setUnit((Equipment)null);
                                        break;
                                    }
                                    case 2: {
                                        this.armorSlot.setUnit((Equipment)null);
                                        break;
                                    }
                                    case 3: {
                                        this.ringSlot.setUnit((Equipment)null);
                                        break;
                                    }
                                    case 4: {
                                        this.bootsSlot.setUnit((Equipment)null);
                                        break;
                                    }
                                }
                                final short[][] mobStats = GameData.mobStats;
                                removed.getTemplateId();
                                final short statRow = GameData.mobSkillsB[removed.getTemplateId()][11];
                                BattleScene.player.setStatSlot(GameData.itemStatTable[statRow][1], 0);
                                InventoryScreen.portrait.setPalette(BattleScene.player.suitInfo);
                                refreshStatLabels();
                                this.updateWeaponItem(BattleScene.player);
                            }
                        }
                        else if (textAt.equals("使用")) {
                            final Equipment usable = ((UnitSprite)cursorTarget).getUnit();
                            // The count is read before applyItemEffect, which may use the item up.
                            // If it was the last one, openTab(0, null) rebuilds the current bank
                            // so the spent cell disappears.
                            final boolean lastOne = usable.getCount() == 1;
                            EffectManager.applyItemEffect(BattleScene.player, usable);
                            if (lastOne) {
                                this.openTab(0, null);
                            }
                            this.hideContextMenu();
                            this.closePanels();
                            refreshStatLabels();
                            // After use, the battle top slots are reset and the game is saved to
                            // the selected slot.
                            BattleScene.resetTopSlots();
                            GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
                        }
                        else if (textAt.equals("快捷键")) {
                            final Equipment shortcutItem = ((UnitSprite)cursorTarget).getUnit();
                            // Only type-1 items can be bound. Effect slot 0 goes to
                            // BattleScene.bottomSlot and 1 to bottomRightSlot; any other value
                            // does nothing and starts no preview.
                            if (shortcutItem.getType() == 1) {
                                switch (EffectManager.getEffectSlot(shortcutItem)) {
                                    case 0: {
                                        BattleScene.bottomSlot.setUnit(shortcutItem);
                                        this.quickKeyTimer = 20;
                                        break;
                                    }
                                    case 1: {
                                        BattleScene.bottomRightSlot.setUnit(shortcutItem);
                                        this.quickKeyTimer = 20;
                                        break;
                                    }
                                }
                            }
                        }
                        else if (textAt.equals("销毁")) {
                            final Equipment discarded = ((UnitSprite)cursorTarget).getUnit();
                            // A worn type-10 item is unequipped, and its stat slot reset, before
                            // it leaves the inventory, so the player's stats do not keep its
                            // bonus.
                            if (discarded.getType() == 10 && Equipment.isEquipped(BattleScene.player, discarded)) {
                                Equipment2.unequipItem(BattleScene.player, discarded);
                                BattleScene.player.setStatSlot(GameData.itemStatTable[GameData.mobSkillsB[discarded.getTemplateId()][11]][1], 0);
                                InventoryScreen.portrait.setPalette(BattleScene.player.suitInfo);
                                refreshStatLabels();
                                this.updateWeaponItem(BattleScene.player);
                            }
                            BattleScene.player.takeItemFromInv(discarded);
                            ((UnitSprite)cursorTarget).setUnit((Equipment)null);
                            GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
                        }
                        else if (textAt.equals("开启")) {
                            final Equipment container = ((UnitSprite)cursorTarget).getUnit();
                            // hideContextMenu sets cursorTarget to null, which is why the
                            // container is read into a local first.
                            this.hideContextMenu();
                            if (container.getType() == 9) {
                                // rollDrop is given the container's stats[0] and returns the type
                                // and id that createItem uses.
                                final int[] rollDrop = Actor.rollDrop(container.stats[0]);
                                final Equipment item = Equipment.createItem((byte)rollDrop[0], (short)rollDrop[1]);
                                Actor.clearDropLog();
                                if (container != null) {
                                    // The chest is taken before the rolled item is added: it
                                    // has a cell of its own, so a full bag has room for the item.
                                    BattleScene.player.takeItemFromInv(container);
                                }
                                if (!BattleScene.player.addItem(item)) {
                                    BattleScene.showMessage("包裹栏空间不足");
                                }
                                else {
                                    item.getColor();
                                    // selectTab runs twice. The second call comes after the filter
                                    // menu is reset to 0 and selectedTab to -1, so it rebuilds
                                    // bank lastBankIndex even when that bank is already shown.
                                    this.selectTab(Actor.lastBankIndex, null);
                                    BattleScene.showMessage("恭喜您获得:|" + item.getFullName());
                                    BattleScene.resourceLoader.playSound((int)SoundManager.OPEN_CHEST);
                                    this.inventoryGrid.setSelected(0);
                                    this.selectedTab = -1;
                                    this.selectTab(Actor.lastBankIndex, null);
                                }
                                GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
                            }
                            else if (container.getType() == 11) {
                                final short rewardSet = container.stats[0];
                                final int skillBonus = container.getSkillBonus();
                                // The container's own cell frees up, hence the +1: with skillBonus
                                // 3 and 2 free cells, 3 > 3 is false and the container opens.
                                if (skillBonus > BattleScene.player.countFreeSlots() + 1) {
                                    BattleScene.showMessage("包裹栏空间不足");
                                }
                                else {
                                    // Column 6 of GameData.petStats for the container's template
                                    // is compared with the player's stats[19].
                                    final short requiredLevel = GameData.petStats[container.getTemplateId()][6];
                                    if (BattleScene.player.stats[19] < requiredLevel) {
                                        BattleScene.showMessage("人物等级不足");
                                    }
                                    else {
                                        // The template id is saved before the container is taken
                                        // from the inventory.
                                        final int templateId = container.getTemplateId();
                                        if (container != null) {
                                            BattleScene.player.takeItemFromInv(container);
                                        }
                                        // rewardIndex runs across both lists. With two entries in
                                        // itemSkillsB and one in itemSkillsC, addItem's second
                                        // argument comes from columns 1, 2 and 3 of the template's
                                        // petSkillsA row.
                                        int rewardIndex = 0;
                                        for (int i = 0; i < GameData.itemSkillsB[rewardSet].length; ++i) {
                                            // Rewards from itemSkillsB are created with 0 as
                                            // createItem's first argument, and those from
                                            // itemSkillsC with 1.
                                            final Equipment reward = Equipment.createItem((byte)0, GameData.itemSkillsB[rewardSet][i]);
                                            BattleScene.player.addItem(reward, GameData.petSkillsA[templateId][rewardIndex + 1]);
                                            BattleScene.showToast("恭喜您获得:|" + reward.getFullName());
                                            ++rewardIndex;
                                        }
                                        for (int i = 0; i < GameData.itemSkillsC[rewardSet].length; ++i) {
                                            final Equipment reward = Equipment.createItem((byte)1, GameData.itemSkillsC[rewardSet][i]);
                                            BattleScene.player.addItem(reward, GameData.petSkillsA[templateId][rewardIndex + 1]);
                                            BattleScene.showToast("恭喜您获得:|" + reward.getFullName());
                                            ++rewardIndex;
                                        }
                                        this.inventoryGrid.setSelected(0);
                                        this.selectedTab = -1;
                                        this.selectTab(Actor.lastBankIndex, null);
                                        GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
                                    }
                                }
                            }
                            else {
                                // Containers of other types change nothing and are only saved.
                                GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
                            }
                        }
                        else if (textAt.equals("取消")) {
                            // The menu is hidden here and again by the hideContextMenu call after
                            // the dispatch.
                            this.contextMenu.setVisible(false);
                        }
                        else if (textAt.equals("净化")) {
                            final Equipment target = ((UnitSprite)cursorTarget).getUnit();
                            this.hideContextMenu();
                            final short purifierId = GameData.itemStatTable[BattleScene.defaultVolume][1];
                            // The purifier is looked up in EffectManager.activeEffects under the
                            // decimal string of 0x1000000 OR'd with its id shifted left by 8. For
                            // example, id 5 gives 0x1000500, which is the key "16778496".
                            final String purifierKey = String.valueOf(0x1000000 | GameData.itemStatTable[BattleScene.defaultVolume][1] << 8);
                            boolean purified = false;
                            if (EffectManager.activeEffects.containsKey(purifierKey)) {
                                purified = true;
                                final Equipment purifier = (Equipment)EffectManager.activeEffects.get(purifierKey);
                                // One purifier is used per purification; when the count reaches
                                // zero it is also taken from the inventory.
                                purifier.setCount(purifier.getCount() - 1);
                                if (purifier.getCount() <= 0) {
                                    BattleScene.player.takeItemFromInv(purifier);
                                }
                                // stats[9] becomes 1001, so the delta labels stop showing "???"
                                // for this item.
                                target.stats[9] = 1001;
                            }
                            if (purified) {
                                // removeDepletedItems clears the emptied purifier's cell from the
                                // grid.
                                this.removeDepletedItems();
                                if (BattleScene.animTimer != null) {
                                    AchievementManager.markReady(AchievementManager.TYPE_4);
                                }
                                EffectManager.activeEffects.get(String.valueOf(purifierId));
                                final String countKey = String.valueOf(0x1000000 | GameData.itemStatTable[BattleScene.defaultVolume][1] << 8);
                                int count = 0;
                                // The remaining count is read again under the same key for the
                                // message, and is 0 when the key is absent.
                                if (EffectManager.activeEffects.containsKey(countKey)) {
                                    count = ((Equipment)EffectManager.activeEffects.get(countKey)).getCount();
                                }
                                BattleScene.showMessage("净化成功|-|#2,30," + GameData.petStats[GameData.itemStatTable[BattleScene.defaultVolume][1]][0] + "#" + GameData.petNames[GameData.itemStatTable[BattleScene.defaultVolume][1]][0] + "|剩余:" + count + "个");
                            }
                            else {
                                // On failure the message names the purifier and no item changes,
                                // but the game is still saved.
                                BattleScene.showMessage("净化失败|缺少" + GameData.petNames[GameData.itemStatTable[BattleScene.defaultVolume][1]][0] + "|请至药品商人处购买");
                            }
                            GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
                        }
                    }
                    else {
                        this.contextMenu.setVisible(false);
                    }
                    // Each handled option ends by hiding the menu, which recalculates the deltas
                    // and clears cursorTarget.
                    this.hideContextMenu();
                }
                else {
                    this.contextMenu.setVisible(false);
                    this.hideContextMenu();
                }
            }
        }
        else {
            // The equipment slots are tested only when the tap is inside frameSprite with action
            // 1. This block is not part of the else-if chain below, so the same tap is still
            // tested against the grid and the buttons.
            if (this.frameSprite.bounds.contains(x, y) && action == 1) {
                if (this.weaponSlot.handleTouch(x, y, action)) {
                    this.selectSlot(this.weaponSlot);
                }
                if (this.helmetSlot.handleTouch(x, y, action)) {
                    this.selectSlot(this.helmetSlot);
                }
                if (this.ringSlot.handleTouch(x, y, action)) {
                    this.selectSlot(this.ringSlot);
                }
                if (this.bootsSlot.handleTouch(x, y, action)) {
                    this.selectSlot(this.bootsSlot);
                }
                if (this.armorSlot.handleTouch(x, y, action)) {
                    this.selectSlot(this.armorSlot);
                }
                if (this.cursorSlot.handleTouch(x, y, action)) {
                    this.selectSlot(this.cursorSlot);
                }
            }
            // A tap the grid accepts is not passed on to any button.
            if (this.gridPanel.handleTouch(x, y, action)) {
                if (action == 2) {
                    this.clearSelection();
                }
                if (action == 1) {
                    // Selects the first hit item that is a UnitSprite and forwards the touch to
                    // it. hitIndex is still 0 here because the menu branch did not run.
                    while (hitIndex < this.gridPanel.hitItems.size()) {
                        final ScrollItem scrollItem = (ScrollItem)this.gridPanel.hitItems.get(hitIndex);
                        if (scrollItem.item.getType() == 4) {
                            ((UnitSprite)scrollItem.item).handleTouch(x, y, action);
                            this.onSelectionChanged(scrollItem);
                            this.refreshDeltas();
                            return;
                        }
                        ++hitIndex;
                    }
                    // A grid tap with no hit items deselects.
                    if (this.gridPanel.hitItems.size() <= 0) {
                        this.onSelectionChanged(null);
                        this.refreshDeltas();
                    }
                }
            }
            else if (this.slot1Button.handleTouch(x, y, action)) {
                if (action == 1) {
                    this.selectTab(0, this.slot1Button);
                }
            }
            else if (this.slot2Button.handleTouch(x, y, action)) {
                if (action == 1) {
                    this.selectTab(1, this.slot2Button);
                }
            }
            else if (this.slot3Button.handleTouch(x, y, action)) {
                if (action == 1) {
                    this.selectTab(2, this.slot3Button);
                }
            }
            else if (this.slot4Button.handleTouch(x, y, action)) {
                if (action == 1) {
                    this.selectTab(3, this.slot4Button);
                }
            }
            else if (this.slot5Button.handleTouch(x, y, action)) {
                if (action == 1) {
                    this.selectTab(4, this.slot5Button);
                }
            }
            else if (this.slot6Button.handleTouch(x, y, action)) {
                if (action == 1) {
                    this.selectTab(5, this.slot6Button);
                }
            }
            else if (this.equipTabButton.handleTouch(x, y, action) && action == 1) {
                // The scene buttons switch to scenes 0, 2, 4, 32 and 3; useTabButton receives the
                // touch but triggers nothing.
                SceneManager.switchScene(0);
            }
            else {
                this.useTabButton.handleTouch(x, y, action);
                if (this.learnTabButton.handleTouch(x, y, action) && action == 1) {
                    SceneManager.switchScene(2);
                }
                else if (this.sellTabButton.handleTouch(x, y, action) && action == 1) {
                    SceneManager.switchScene(4);
                }
                else if (this.trashTabButton.handleTouch(x, y, action) && action == 1) {
                    SceneManager.switchScene(32);
                }
                else if (this.splitTabButton.handleTouch(x, y, action) && action == 1) {
                    SceneManager.switchScene(3);
                }
                else if (this.closeButton.handleTouch(x, y, action) && action == 1) {
                    // The close button sets BattleScene screen 101.
                    BattleScene.setScreen(101);
                }
                else {
                    // The filter menu opens a filtered list only when its selection changes, so
                    // tapping the current entry does nothing.
                    final int selected = this.inventoryGrid.getSelected();
                    if (this.inventoryGrid.handleTouch(x, y, action) && this.inventoryGrid.getSelected() != selected) {
                        this.openTab(this.inventoryGrid.getSelected(), this.inventoryGrid);
                    }
                    if (this.sortButton.handleTouch(x, y, action) && action == 1) {
                        this.sortInventory();
                    }
                }
            }
        }
    }
    
    /**
     * Shows bank tab as a full invRows by invCols grid, empty cells included, read directly from
     * Player.inventory[tab]. It does nothing when that bank is already shown unfiltered. For a
     * bank the player does not own, it calls BattleScene.billing.a((byte)5) and leaves selectedTab
     * and the grid as they were. Passing a null baseSprite skips the five-argument setBounds on
     * the cells.
     */
    public final void selectTab(final int tab, final BaseSprite baseSprite) {
        if (this.selectedTab == tab && this.inventoryGrid.getSelected() == 0) {
            return;
        }
        SoundManager.getInstance().playSound(SoundManager.GET_ITEM);
        // clearSelection and the frame update run before the ownership check, so a refused tap
        // still drops the selection.
        this.clearSelection();
        if (!this.setTabUnlocked(tab)) {
            BattleScene.billing.a((byte)5);
            return;
        }
        // Resetting the filter menu to 0 marks the unfiltered view, which the early-return check
        // depends on.
        this.inventoryGrid.setSelected(0);
        this.selectedTab = tab;
        this.gridPanel.clearItems();
        final short[] frameRect = LayoutUtil.getRect(2, 55);
        final short x0 = frameRect[0];
        final short y0 = frameRect[1];
        final short cellW = frameRect[2];
        final short cellH = frameRect[3];
        final int gapX = LayoutUtil.getRect(2, 57)[0] - x0 - cellW;
        final int gapY = LayoutUtil.getRect(2, 56)[1] - y0 - cellH;
        final int invCols = Actor.invCols;
        final int invRows = Actor.invRows;
        for (int i = 0; i < invRows; ++i) {
            for (int j = 0; j < invCols; ++j) {
                final SpriteWidget spriteWidget = new SpriteWidget(2, 55);
                // Cell (i, j) sits at x0 + j*(cellW+gapX), y0 + i*(cellH+gapY); for example, x0
                // 10, cellW 60 and gapX 4 put column 2 at x = 138.
                spriteWidget.bounds.setBounds(gapX * j + x0 + cellW * j, gapY * i + y0 + cellH * i, cellW, cellH);
                this.gridPanel.addItem(spriteWidget);
                // Player.inventory[tab] must have at least invRows rows of invCols cells each.
                final UnitSprite unitSprite = new UnitSprite(2, 55, Player.inventory[tab][i][j]);
                unitSprite.bounds.setBounds(gapX * j + x0 + cellW * j, gapY * i + y0 + cellH * i, cellW, cellH);
                unitSprite.setGroup(this.sellIndex);
                this.gridPanel.addItem(unitSprite);
                if (baseSprite != null) {
                    // The value passed here is 4 plus the row index, where openTab uses the column
                    // index.
                    spriteWidget.setBounds(baseSprite.bounds.getLeft(), baseSprite.bounds.getTop(), spriteWidget.bounds.getWidth(), spriteWidget.bounds.getHeight(), i + 4);
                    unitSprite.setBounds(baseSprite.bounds.getLeft(), baseSprite.bounds.getTop(), unitSprite.bounds.getWidth(), unitSprite.bounds.getHeight(), i + 4);
                }
            }
        }
    }
    
    @Override
    public final void drawStages(final CanvasPainter canvasPainter) {
        BattleScene.drawFrame(canvasPainter);
        // dim the scene behind the inventory
        GameUtils.drawWithClip(canvasPainter, 0, 0, 800, 480, -1442840576);
        this.mainPanel.draw(canvasPainter);
        super.drawStages(canvasPainter);
        // Only the overlay panel draws with colour source 1 (the player's equipment tints), and 0 is
        // restored right after.
        SpriteData.colorSource = 1;
        this.overlayPanel.draw(canvasPainter);
        SpriteData.colorSource = 0;
        this.scenePanel.draw(canvasPainter);
        if (this.selectionCursor.isEnabled()) {
            // The cursor follows cursorTarget each frame. For targets in the group equipIndex it
            // is hidden while outside gridPanel's bounds and shown again once it overlaps them.
            // With no cursorTarget the cursor keeps its last bounds.
            if (cursorTarget != null) {
                this.selectionCursor.bounds.copyFrom(cursorTarget.bounds);
                if (cursorTarget.getGroup() == this.equipIndex) {
                    if (!this.selectionCursor.bounds.overlaps(this.gridPanel.bounds)) {
                        this.selectionCursor.setEnabled(false);
                    }
                    else {
                        this.selectionCursor.setEnabled(true);
                    }
                }
            }
            this.selectionCursor.draw(canvasPainter);
        }
        drawPanels(canvasPainter);
        this.contextMenu.draw(canvasPainter);
        if (this.quickKeyTimer > 0) {
            BattleScene.bottomSlot.draw(canvasPainter);
            BattleScene.bottomRightSlot.draw(canvasPainter);
            BattleScene.compA.draw(canvasPainter);
            BattleScene.cancelButton.draw(canvasPainter);
        }
    }
    
    @Override
    public final void init() {
        super.init();
        this.stages = new UnitGrid[1];
        this.stages[0] = new UnitGrid(0, 7, 1, 22);
        final SpriteWidget headerSprite = (SpriteWidget)this.stages[0].addExtra(new SpriteWidget(0, 3));
        // The header and tab buttons are placed with their top at minus their own height, just
        // above the visible area. The close button starts at x 800, past the right edge of the
        // 800-wide panels.
        headerSprite.setBounds(headerSprite.bounds.getLeft(), -headerSprite.bounds.getHeight(), headerSprite.bounds.getWidth(), headerSprite.bounds.getHeight(), 5);
        this.equipTabButton = (Button2)this.stages[0].addCell(new Button2(0, 5));
        this.useTabButton = (Button2)this.stages[0].addCell(new Button2(0, 6));
        this.useTabButton.setHighlighted();
        this.learnTabButton = (Button2)this.stages[0].addCell(new Button2(0, 7));
        this.sellTabButton = (Button2)this.stages[0].addCell(new Button2(0, 12));
        this.trashTabButton = (Button2)this.stages[0].addCell(new Button2(0, 13));
        this.splitTabButton = (Button2)this.stages[0].addCell(new Button2(0, 14));
        this.closeButton = (Button2)this.stages[0].addCell(new Button2(0, 22));
        this.closeButton.setIndex(SoundManager.BUTTON);
        this.equipTabButton.setBounds(this.equipTabButton.bounds.getLeft(), -this.equipTabButton.bounds.getHeight(), this.equipTabButton.bounds.getWidth(), this.equipTabButton.bounds.getHeight(), 8);
        this.useTabButton.setBounds(this.useTabButton.bounds.getLeft(), -this.useTabButton.bounds.getHeight(), this.useTabButton.bounds.getWidth(), this.useTabButton.bounds.getHeight(), 5);
        this.learnTabButton.setBounds(this.learnTabButton.bounds.getLeft(), -this.learnTabButton.bounds.getHeight(), this.learnTabButton.bounds.getWidth(), this.learnTabButton.bounds.getHeight(), 8);
        this.sellTabButton.setBounds(this.sellTabButton.bounds.getLeft(), -this.sellTabButton.bounds.getHeight(), this.sellTabButton.bounds.getWidth(), this.sellTabButton.bounds.getHeight(), 8);
        this.trashTabButton.setBounds(this.trashTabButton.bounds.getLeft(), -this.trashTabButton.bounds.getHeight(), this.trashTabButton.bounds.getWidth(), this.trashTabButton.bounds.getHeight(), 8);
        this.splitTabButton.setBounds(this.splitTabButton.bounds.getLeft(), -this.splitTabButton.bounds.getHeight(), this.splitTabButton.bounds.getWidth(), this.splitTabButton.bounds.getHeight(), 8);
        this.closeButton.setBounds(800, this.closeButton.bounds.getTop(), this.closeButton.bounds.getWidth(), this.closeButton.bounds.getHeight(), 8);
        this.mainPanel = new ScrollList(0, 0, 800, 480, 1);
        this.highlightSprite = new SpriteWidget(0, 20);
        this.weaponSlot = new UnitSprite(2, 4, null);
        this.helmetSlot = new UnitSprite(2, 9, null);
        this.ringSlot = new UnitSprite(2, 5, null);
        this.bootsSlot = new UnitSprite(2, 6, null);
        this.armorSlot = new UnitSprite(2, 7, null);
        this.cursorSlot = new UnitSprite(2, 8, null);
        this.mainPanel.addItem(this.highlightSprite);
        // mainPanel shows the player's stats[14] as text and sits below highlightSprite's height.
        this.mainPanel.addItem(new TextLabel(0, 35, BattleScene.comboBarA, Integer.toString(BattleScene.player.stats[14]), 1));
        this.mainPanel.setBounds(this.mainPanel.bounds.getLeft(), this.highlightSprite.bounds.getHeight(), this.mainPanel.bounds.getWidth(), this.mainPanel.bounds.getHeight(), 5);
        this.overlayPanel = new ScrollList(0, 0, 800, 480, 1);
        this.frameSprite = new SpriteWidget(2, 3);
        (InventoryScreen.portrait = new SpriteWidget(2, 30, 27, 8)).alignment = 33;
        InventoryScreen.centerX = InventoryScreen.portrait.bounds.getLeft() + (InventoryScreen.portrait.bounds.getWidth() >> 1);
        InventoryScreen.centerY = InventoryScreen.portrait.bounds.getTop() + (InventoryScreen.portrait.bounds.getHeight() >> 1);
        // The static value labels start from the same player stat indexes that refreshStatLabels
        // rewrites later.
        InventoryScreen.hpValue = new TextLabel(2, 11, BattleScene.comboBarA, Integer.toString(BattleScene.player.stats[1]), 2);
        InventoryScreen.hpDelta = new TextLabel(2, 12, BattleScene.comboBarA, 2);
        InventoryScreen.mpValue = new TextLabel(2, 15, BattleScene.comboBarA, Integer.toString(BattleScene.player.stats[3]), 2);
        InventoryScreen.mpDelta = new TextLabel(2, 16, BattleScene.comboBarA, 2);
        InventoryScreen.strValue = new TextLabel(2, 10, BattleScene.comboBarA, Integer.toString(BattleScene.player.stats[5]), 2);
        InventoryScreen.strDelta = new TextLabel(2, 13, BattleScene.comboBarA, 2);
        InventoryScreen.agiValue = new TextLabel(2, 14, BattleScene.comboBarA, Integer.toString(BattleScene.player.stats[6]), 2);
        InventoryScreen.agiDelta = new TextLabel(2, 17, BattleScene.comboBarA, 2);
        InventoryScreen.intValue = new TextLabel(2, 18, BattleScene.comboBarA, Integer.toString(BattleScene.player.stats[8]), 2);
        InventoryScreen.intDelta = new TextLabel(2, 21, BattleScene.comboBarA, 2);
        InventoryScreen.defValue = new TextLabel(2, 22, BattleScene.comboBarA, Integer.toString(BattleScene.player.stats[9]), 2);
        InventoryScreen.defDelta = new TextLabel(2, 25, BattleScene.comboBarA, 2);
        // Crit uses the same tenths-of-a-percent formatting as refreshStatLabels, so 7 gives
        // "0.7%" and 153 gives "15.3%".
        final String digits = Integer.toString(BattleScene.player.stats[10]);
        String text;
        if (digits.length() <= 1) {
            text = "0." + digits + "%";
        }
        else {
            text = String.valueOf(digits.substring(0, digits.length() - 1)) + "." + digits.substring(digits.length() - 1, digits.length()) + "%";
        }
        InventoryScreen.critValue = new TextLabel(2, 26, BattleScene.comboBarA, text, 2);
        InventoryScreen.critDelta = new TextLabel(2, 29, BattleScene.comboBarA, 2);
        this.overlayPanel.addItem(this.frameSprite);
        this.overlayPanel.addItem(InventoryScreen.portrait);
        this.overlayPanel.addItem(this.weaponSlot);
        this.overlayPanel.addItem(this.helmetSlot);
        this.overlayPanel.addItem(this.ringSlot);
        this.overlayPanel.addItem(this.bootsSlot);
        this.overlayPanel.addItem(this.armorSlot);
        this.overlayPanel.addItem(this.cursorSlot);
        this.overlayPanel.addItem(InventoryScreen.strValue);
        this.overlayPanel.addItem(InventoryScreen.strDelta);
        this.overlayPanel.addItem(InventoryScreen.agiValue);
        this.overlayPanel.addItem(InventoryScreen.agiDelta);
        this.overlayPanel.addItem(InventoryScreen.intValue);
        this.overlayPanel.addItem(InventoryScreen.intDelta);
        this.overlayPanel.addItem(InventoryScreen.defValue);
        this.overlayPanel.addItem(InventoryScreen.defDelta);
        this.overlayPanel.addItem(InventoryScreen.critValue);
        this.overlayPanel.addItem(InventoryScreen.critDelta);
        this.overlayPanel.addItem(InventoryScreen.hpValue);
        this.overlayPanel.addItem(InventoryScreen.hpDelta);
        this.overlayPanel.addItem(InventoryScreen.mpValue);
        this.overlayPanel.addItem(InventoryScreen.mpDelta);
        // overlayPanel starts at minus frameSprite's width, off the left edge; scenePanel below
        // starts at 800 minus its frame's left, off the right edge.
        this.overlayPanel.setBounds(-this.frameSprite.bounds.getWidth(), this.overlayPanel.bounds.getTop(), this.overlayPanel.bounds.getWidth(), this.overlayPanel.bounds.getHeight(), 5);
        this.scenePanel = new ScrollList(0, 0, 800, 480, 1);
        final SpriteWidget sceneFrame = new SpriteWidget(2, 34);
        this.inventoryGrid = new SlotMenu(2, 40, 6);
        this.inventoryGrid.setIndex(SoundManager.BUTTON);
        this.slot1Button = new Button2(2, 45);
        this.slot2Button = new Button2(2, 46);
        this.slot3Button = new Button2(2, 47);
        this.slot4Button = new Button2(2, 48);
        this.slot5Button = new Button2(2, 49);
        this.slot6Button = new Button2(2, 50);
        this.sortButton = new Button2(2, 51);
        this.gridPanel = new ScrollPanel(2, 54);
        this.scrollBar = new Slider(2, 38, "scrollbar");
        // scrollBar is attached to gridPanel and also added to scenePanel, which is what draws it.
        this.gridPanel.setScrollBar(this.scrollBar);
        this.scenePanel.addItem(this.inventoryGrid);
        this.scenePanel.addItem(sceneFrame);
        this.scenePanel.addItem(this.gridPanel);
        this.scenePanel.addItem(this.scrollBar);
        this.scenePanel.addItem(this.slot1Button);
        this.scenePanel.addItem(this.slot2Button);
        this.scenePanel.addItem(this.slot3Button);
        this.scenePanel.addItem(this.slot4Button);
        this.scenePanel.addItem(this.slot5Button);
        this.scenePanel.addItem(this.slot6Button);
        this.scenePanel.addItem(this.sortButton);
        this.scenePanel.setBounds(800 - sceneFrame.bounds.getLeft(), this.scenePanel.bounds.getTop(), this.scenePanel.bounds.getWidth(), this.scenePanel.bounds.getHeight(), 5);
        // layoutCells runs once all tab buttons have been added to the stage.
        this.stages[0].layoutCells();
        // The screen starts with no selection, so the first tap on any cell counts as a first tap.
        cursorTarget = null;
        (this.contextMenu = new ButtonGroup(BattleScene.dataStore)).setVisible(false);
        (this.selectionCursor = new SpriteWidget(3, 21, 33)).setEnabled(false);
        this.selectTab(0, null);
        this.reloadEquipment();
        this.tabSprites = new SpriteWidget[2];
        this.tabSlots = new UnitSprite[2];
        this.tabSprites[0] = new SpriteWidget(38, 32);
        this.tabSprites[1] = new SpriteWidget(38, 33);
        this.tabSlots[0] = new UnitSprite(38, 32, null);
        this.tabSlots[1] = new UnitSprite(38, 33, null);
        this.updateWeaponItem(BattleScene.player);
    }
    
    @Override
    public final void release() {
        // Along with the base release, any open text panels are closed.
        super.release();
        this.closePanels();
    }
}
