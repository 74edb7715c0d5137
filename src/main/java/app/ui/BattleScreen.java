/*
 * A two-mode screen for a mission: one mode lists up to three mission entries, the other is a
 * browse view of equipment for one entry. While built is false, init's widgets show each entry
 * with a choice panel, a start button and a browse button. A start button writes a quest id from
 * the active MissionEvent.missionTable row into Settings.n[1] and calls BattleScene.setScreen(4),
 * using up one player2 fatigue unless BattleScene.payFlagB is set. A browse button spends one
 * BattleScene.levelA and calls buildLayout, which fills a scrolling item list from the stage's
 * TileLayerHeader and then has showItems fill a four-column grid of Equipment cards. While built
 * is true, onInput sends touches to the tab bar, item list and slot grid until the close button
 * clears them and returns to the entry list.
 */
package app.ui;

import app.game.BattleScene;
import app.game.GameUtils;
import app.game.ResourceLoader;
import app.res.SoundManager;
import app.input.InputState;
import game.actor.MissionEvent;

import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import com.game.dialog.QuestReward;
import com.game.dialog.Settings;
import com.game.render.SpriteData;
import com.game.render.gl.AnimationData;
import com.game.ui.BaseSprite;
import com.game.ui.ScrollItem;
import com.game.ui.ScrollList;
import com.game.ui.ScrollPanel;
import com.game.ui.Slider;
import com.game.ui.SlotMenu;
import com.game.ui.SpriteWidget;
import com.game.ui.TextLabel;
import com.game.ui.TextSprite;
import com.game.ui.TileLayerHeader;
import com.game.ui.LayoutUtil;
import com.game.ui.UnitGrid;
import com.game.ui.UnitSprite;

import app.canvas.CanvasPainter;

import java.util.Hashtable;

/**
 * Uses the stages array, stageIndex and cursorTarget inherited from Widget; init fills stages with
 * a single UnitGrid that holds the three tab buttons, and update, onInput and drawStages all read
 * stages[0].
 */
public final class BattleScreen extends Widget {
    /**
     * False shows the mission entry widgets; buildLayout sets it true to show the browse panels,
     * and the close button in browse mode sets it back to false. It picks the branch in update,
     * onInput and drawStages.
     */
    boolean built = false;

    /**
     * Static and public, so they outlive a single instance until release nulls them. All three are
     * created showing the same shared BattleScene.levelA value.
     */
    public static TextLabel slotCountLabel1;
    public static TextLabel slotCountLabel2;
    public static TextLabel slotCountLabel3;

    /**
     * Both lists are created once, on the first buildLayout call, and reused after a close because
     * only their contents are cleared. rootPanel holds the backdrop, frame, item list and its
     * scrollbar; overlayPanel holds the tab bar, left frame, slot grid, its scrollbar and the
     * confirm panel.
     */
    ScrollList rootPanel;
    ScrollList overlayPanel;

    SpriteWidget frameSprite;
    SpriteWidget leftFrame;

    ScrollPanel itemList;
    ScrollPanel slotList;
    Slider itemScrollbar;
    Slider slotScrollbar;
    SpriteWidget confirmPanel;

    SpriteWidget backdrop;

    SlotMenu tabBar;

    final int maxItems = 100;
    /**
     * Rebuilt by every showItems call, with one entry per card in the slot grid; nulled again by
     * the browse-mode close and by release.
     */
    Equipment[] slotEntries = null;

    /**
     * Reset to 0 by init.
     */
    public int currentPage;
    public int selectedSlot = 0;
    /**
     * Holds -1 until showItems first runs. onInput rebuilds the slot grid on a tab change only
     * when this is 0 or more, so a tab switch does nothing before an item has been shown.
     */
    public short selectedItem = -1;

    /**
     * Calls init at once, so every widget that update, onInput and drawStages use exists as soon
     * as the screen is constructed.
     */
    public BattleScreen() {
        init();
    }

    /**
     * Builds the browse view for entry index 0, 1 or 2, which selects the row of header.triggers
     * and header.collisions to list. It needs MissionEvent.activeIndex to point at a valid
     * missionTable row.
     */
    private void buildLayout(int index) {
        // The panel check runs only on the first call; later calls skip creation and go straight
        // to repositioning and refilling.
        if (rootPanel == null) {
            rootPanel = new ScrollList(0, 0, 800, 480, 1);
            overlayPanel = new ScrollList(0, 0, 800, 480, 1);

            frameSprite = new SpriteWidget(48, 2);
            leftFrame = new SpriteWidget(48, 7);

            //----Setup item list
            itemList = new ScrollPanel(48, 17);
            itemScrollbar = new Slider(48, 12, "scrollbar");
            // The scrollbar is attached to its list and also added to the same parent panel, so it
            // is drawn and moved together with that panel.
            itemList.setScrollBar(itemScrollbar);

            //----Setup slot list
            slotList = new ScrollPanel(48, 18);
            slotScrollbar = new Slider(48, 13, "scrollbar");
            slotList.setScrollBar(slotScrollbar);

            // The tab bar's selected index is what showItems receives as its tab argument: 0, 1 or
            // 2.
            tabBar = new SlotMenu(48, 8, 3);
            tabBar.setIndex(SoundManager.BUTTON);

            // The confirm panel starts hidden; onInput shows it only when a card in the slot grid
            // is touched.
            confirmPanel = new SpriteWidget(3, 21, 33);
            confirmPanel.setEnabled(false);

            // Order of addItem is the order the panel draws its children, so items added later
            // appear on top.
            overlayPanel.addItem(tabBar);
            overlayPanel.addItem(leftFrame);
            overlayPanel.addItem(slotList);
            overlayPanel.addItem(slotScrollbar);
            overlayPanel.addItem(confirmPanel);

            backdrop = new SpriteWidget(48, 1);
            rootPanel.addItem(backdrop);
            rootPanel.addItem(frameSprite);
            rootPanel.addItem(itemList);
            rootPanel.addItem(itemScrollbar);
        }
        SoundManager.getInstance().playSound((int) SoundManager.UI_MOVE);
        // Each call keeps the panel's own left, width and height, so only the top changes.
        // rootPanel moves to minus its height and overlayPanel to plus its height; with the
        // 480-high panels built here, the tops become -480 and 480. Both calls pass 5 as the extra
        // argument.
        rootPanel.setBounds(rootPanel.bounds.getLeft(), -rootPanel.bounds.getHeight(), rootPanel.bounds.getWidth(), rootPanel.bounds.getHeight(), 5);
        overlayPanel.setBounds(overlayPanel.bounds.getLeft(), overlayPanel.bounds.getHeight(), overlayPanel.bounds.getWidth(), overlayPanel.bounds.getHeight(), 5);

        // Column 0 of the active mission row indexes stringTableB. init shows the same string as
        // the title, and here it is the key used to find the stage's TileLayerHeader.
        String stageKey = (ResourceLoader.stringTableB[MissionEvent.missionTable[MissionEvent.activeIndex][0]]);

        // If autoMode is null or has no group under stageKey, no list is built. The screen still
        // switches to browse mode through built = true below, and the item list keeps whatever it
        // held before.
        if (BattleScene.autoMode != null) {

            Hashtable layers = BattleScene.autoMode.groupsByName;

            if (layers.containsKey(stageKey)) {
                TileLayerHeader header = (TileLayerHeader) layers.get(stageKey);

                // Clears old cards first, so opening another entry replaces the list instead of
                // appending to it.
                itemList.clearItems();

                //define item list spawn position and width
                short[] scrollList0Rect = LayoutUtil.getRect(48, 3);
                // The cell rectangle (48, 3) gives x, y, width and height. ITEM_GAP is the top of
                // rectangle (48, 4) minus this top and this height. For example, with y 100,
                // height 60 and a second top of 170, the gap is 10 and card n sits at y = 100 +
                // 70n.
                short originX = (short) (scrollList0Rect[0]);
                short originY = (short) (scrollList0Rect[1]);
                short REAL_SCROLL_LIST0_CELL_WIDTH = scrollList0Rect[2];
                short REAL_SCROLL_LIST0_CELL_HEIGHT = scrollList0Rect[3];
                int ITEM_GAP = ((int) (LayoutUtil.getRect(48, 4)[1]) - originY - REAL_SCROLL_LIST0_CELL_HEIGHT);


                // Keeps the equipment id of the first card so the slot grid opens on it. It stays
                // 0 if both arrays for this index are empty.
                int firstGroup = 0;

                // Shared by both loops, so collision cards continue in the rows below the trigger
                // cards instead of overlapping them.
                int itemsAdded = 0;
                // Each entry of triggers[index] is an equipment id that indexes
                // GameData.equipNames and GameData.equipAttributes. Each id adds three widgets to
                // the list: a background, a title and an attribute sprite.
                for (int i = 0; i < header.triggers[index].length; i++) {

                    //Select Item Box Background
                    SpriteWidget cellBackground = new SpriteWidget(48, 3);
                    cellBackground.setFrame2(1);
                    // Group 100 marks a card background. onInput looks for this group to reset the
                    // speed of every background and set the touched one to 1.
                    cellBackground.setGroup(100);
                    cellBackground.bounds.setBounds(originX, (REAL_SCROLL_LIST0_CELL_HEIGHT + ITEM_GAP) * itemsAdded + originY, REAL_SCROLL_LIST0_CELL_WIDTH, REAL_SCROLL_LIST0_CELL_HEIGHT);
                    itemList.addItem(cellBackground);

                    //Item Card Title
                    TextSprite cellTitle = new TextSprite(48, 5);
                    cellTitle.bounds.setBounds(cellTitle.bounds.getLeft(), (REAL_SCROLL_LIST0_CELL_HEIGHT + ITEM_GAP) * itemsAdded + originY, cellTitle.bounds.getWidth(), cellTitle.bounds.getHeight());
                    cellTitle.setCompact();
                    // Trigger titles use 0xFF0000 and collision titles use 0x880000; the color is
                    // the only visible difference between the two loops.
                    cellTitle.setColor(0xFF0000);
                    // Column 0 of equipNames is the title text. The group is set to the equipment
                    // id, so a touch on the title can pass that id straight to showItems.
                    cellTitle.setText(GameData.equipNames[header.triggers[index][i]][0]);
                    cellTitle.setGroup(header.triggers[index][i]);
                    itemList.addItem(cellTitle);

                    //Item Card Attribute
                    SpriteWidget cellAttribute = new SpriteWidget(48, 20, 30, 0);
                    cellAttribute.bounds.setBounds(cellAttribute.bounds.getLeft(), (REAL_SCROLL_LIST0_CELL_HEIGHT + ITEM_GAP) * itemsAdded + originY, cellAttribute.bounds.getWidth(), cellAttribute.bounds.getHeight());
                    // Column 1 of equipAttributes selects the attribute sprite's variant.
                    cellAttribute.setVariant(GameData.equipAttributes[header.triggers[index][i]][1]);
                    itemList.addItem(cellAttribute);

                    itemsAdded++;

                    // True only for the first card across both loops. It records that card's id
                    // and sets its background to layer 1, while the other backgrounds keep their
                    // default layer.
                    if (itemsAdded == 1) {
                        firstGroup = cellTitle.getGroup();
                        cellBackground.setLayer(1);
                    }

                }

                // Runs after the trigger loop with the same card layout.
                for (int i = 0; i < header.collisions[index].length; i++) {

                    //Select Item Box Background
                    SpriteWidget cellBackground = new SpriteWidget(48, 3);
                    cellBackground.setFrame2(1);
                    cellBackground.setGroup(100);
                    cellBackground.bounds.setBounds(originX, (REAL_SCROLL_LIST0_CELL_HEIGHT + ITEM_GAP) * itemsAdded + originY, REAL_SCROLL_LIST0_CELL_WIDTH, REAL_SCROLL_LIST0_CELL_HEIGHT);
                    itemList.addItem(cellBackground);

                    //Item Card Title
                    TextSprite cellTitle = new TextSprite(48, 5);
                    cellTitle.bounds.setBounds(cellTitle.bounds.getLeft(), (REAL_SCROLL_LIST0_CELL_HEIGHT + ITEM_GAP) * itemsAdded + originY, cellTitle.bounds.getWidth(), cellTitle.bounds.getHeight());
                    cellTitle.setCompact();
                    cellTitle.setColor(0x880000);
                    cellTitle.setText(GameData.equipNames[header.collisions[index][i]][0]);
                    cellTitle.setGroup(header.collisions[index][i]);
                    itemList.addItem(cellTitle);

                    //Item Card Attribute
                    SpriteWidget cellAttribute = new SpriteWidget(48, 20, 30, 0);
                    cellAttribute.bounds.setBounds(cellAttribute.bounds.getLeft(), (REAL_SCROLL_LIST0_CELL_HEIGHT + ITEM_GAP) * itemsAdded + originY, cellAttribute.bounds.getWidth(), cellAttribute.bounds.getHeight());
                    cellAttribute.setVariant(GameData.equipAttributes[header.collisions[index][i]][1]);
                    itemList.addItem(cellAttribute);

                    itemsAdded++;
                    // Can be true here only when triggers[index] was empty, in which case the
                    // first collision card becomes firstGroup.
                    if (itemsAdded == 1) {
                        firstGroup = cellTitle.getGroup();
                        cellBackground.setLayer(1);
                    }

                }

                //----Init slot list

                showItems(
                        firstGroup,
                        tabBar.getSelected(),
                        null
                );

            }
        }

        // Set even when no header matched. When a header did match, showItems(firstGroup, the
        // current tab, null) has just filled the slot grid, and the null means the cards are
        // placed directly in their grid cells.
        built = true;
    }

    /**
     * Fills the slot grid for equipment id item under tab 0, 1 or 2, and stores item as
     * selectedItem. girl, when not null, is the sprite whose top-left corner each new card is
     * given through setBounds.
     */
    private void showItems(int item, int tab, BaseSprite girl) {
        // Removes the previous cards first; slotEntries is replaced below.
        slotList.clearItems();

        int listIndex = 0;
        int index = 0;
        selectedItem = (short) item;
        // The tab picks column 11, 13 or 15 of equipAttributes, which is added to column 8 of
        // equipBonusLists to form the index into itemSkillsB and itemSkillsC. For example, tab 1
        // with 5 in column 8 and 3 in column 13 gives index 8 and listIndex 3. A tab outside 0..2
        // leaves both values at 0.
        switch (tab) {
            case 0:
                index = GameData.equipBonusLists[item][8] + GameData.equipAttributes[item][11];
                listIndex = 2;
                break;
            case 1:
                index = GameData.equipBonusLists[item][8] + GameData.equipAttributes[item][13];
                listIndex = 3;
                break;
            case 2:
                index = GameData.equipBonusLists[item][8] + GameData.equipAttributes[item][15];
                listIndex = 4;
                break;
        }

        // This first pass only counts the itemSkillsB ids that pass the filter: mobStats column 8
        // is nonzero, mobSkillsB column 9 is between 1 and 999, or mobSkillsB column 2 is 2 or
        // more. The count sizes the array exactly, so this condition must stay identical to the
        // one in the second pass.
        int extraCmd = 0;
        for (int i = 0; i < GameData.itemSkillsB[index].length; i++) {
            if (GameData.mobStats[GameData.itemSkillsB[index][i]][8] != 0 ||
                    (GameData.mobSkillsB[GameData.itemSkillsB[index][i]][9] > 0 &&
                            GameData.mobSkillsB[GameData.itemSkillsB[index][i]][9] < 1000)
                    ||
                    GameData.mobSkillsB[GameData.itemSkillsB[index][i]][2] >= 2
            ) {
                extraCmd++;
            }
        }


        // Every itemSkillsC id is kept. For example, 3 filtered B entries and 5 C entries give 8
        // cards.
        int itemCount = GameData.itemSkillsC[index].length + extraCmd;
        slotEntries = null;
        slotEntries = new Equipment[itemCount];

        int j = 0;
        // The second pass fills slots 0 to extraCmd - 1 in the original order, and j carries on
        // into the C loop.
        for (int i = 0; i < GameData.itemSkillsB[index].length; i++) {
            if (GameData.mobStats[GameData.itemSkillsB[index][i]][8] != 0 ||
                    (GameData.mobSkillsB[GameData.itemSkillsB[index][i]][9] > 0 &&
                            GameData.mobSkillsB[GameData.itemSkillsB[index][i]][9] < 1000)
                    ||
                    GameData.mobSkillsB[GameData.itemSkillsB[index][i]][2] >= 2
            ) {
                // Filtered B entries are created with template kind 0, and C entries below with
                // kind 1. Both use listIndex 2, 3 or 4 from the tab.
                slotEntries[j] = Equipment.createFromTemplate((byte) 0, GameData.itemSkillsB[index][i], (short) listIndex);
                j++;
            }
        }

        // C entries always follow the B entries, so their cards come after them in the grid.
        for (int i = 0; i < GameData.itemSkillsC[index].length; i++) {
            slotEntries[j] = Equipment.createFromTemplate((byte) 1, GameData.itemSkillsC[index][i], (short) listIndex);
            j++;
        }



        /* Build slot list */
        final short[] scrollList1Rect = LayoutUtil.getRect(48, 9);
        // Cell size comes from rectangle (48, 9). The horizontal gap is rectangle (48, 11)'s x
        // minus originX minus the width, and the vertical gap is rectangle (48, 10)'s y minus
        // originY minus the height.
        final short originX = scrollList1Rect[0];
        final short originY = scrollList1Rect[1];
        final short CELL_WIDTH = scrollList1Rect[2];
        final short CELL_HEIGHT = scrollList1Rect[3];
        final int CELL_GAP_X = (int) LayoutUtil.getRect(48, 11)[0] - originX - CELL_WIDTH;
        final int CELL_GAP_Y = (int) LayoutUtil.getRect(48, 10)[1] - originY - CELL_HEIGHT;

        for (int i = 0; i < slotEntries.length; i++) {
            // The grid has four columns: card i = 5 goes to column 1, row 1, at x = originX +
            // (CELL_WIDTH + CELL_GAP_X) and y = originY + (CELL_HEIGHT + CELL_GAP_Y).
            int col = i % 4;
            int row = i / 4;

            // Each entry adds two widgets with the same bounds: a button background and then a
            // UnitSprite card, so the card is drawn above its button.
            SpriteWidget slotButton = new SpriteWidget(48, 9);
            slotButton.bounds.setBounds(originX + col * (CELL_WIDTH + CELL_GAP_X), originY + row * (CELL_HEIGHT + CELL_GAP_Y), CELL_WIDTH, CELL_HEIGHT);
            slotList.addItem(slotButton);

            // The card holds its Equipment, and onInput reads it back through getUnit for the sale
            // text.
            UnitSprite slotCard = new UnitSprite(48, 9, slotEntries[i]);
            slotCard.setShowName(false);
            slotCard.bounds.setBounds(originX + col * (CELL_WIDTH + CELL_GAP_X), originY + row * (CELL_HEIGHT + CELL_GAP_Y), CELL_WIDTH, CELL_HEIGHT);
            slotList.addItem(slotCard);

            // With a source sprite, both widgets go through setBounds at the sprite's left and
            // top, with 4 + row as the extra argument: 4 for row 0 and 6 for row 2.
            if (girl != null) {
                slotButton.setBounds(girl.bounds.getLeft(), (girl.bounds.getTop()), slotButton.bounds.getWidth(), slotButton.bounds.getHeight(), 4 + row);
                slotCard.setBounds(girl.bounds.getLeft(), (girl.bounds.getTop()), slotCard.bounds.getWidth(), slotCard.bounds.getHeight(), 4 + row);
            }

        }

    }

    /**
     * Maps an entry number from 1 to 3 to its tab button and icon and sets both to the same state;
     * any other number changes nothing.
     */
    private void setTabEnabled(int index, boolean enabled) {
        switch (index) {
            case 1:
                tab1Button.setEnabled(enabled);
                icon1.setEnabled(enabled);
                break;
            case 2:
                tab2Button.setEnabled(enabled);
                icon2.setEnabled(enabled);
                break;
            case 3:
                tab3Button.setEnabled(enabled);
                icon3.setEnabled(enabled);
                break;
        }
    }

    /**
     * The help branch in onInput runs only while helpPanel is enabled, so hiding it here hands
     * touches back to the entry widgets. init calls this to start with help hidden.
     */
    private void hideHelp() {
        helpPanel.setEnabled(false);
        helpButton1.setEnabled(false);
        helpButton2.setEnabled(false);
        helpButton3.setEnabled(false);
        helpButton4.setEnabled(false);
    }


    /**
     * The three browse buttons, one per entry. Each spends one levelA and opens buildLayout for
     * entry 0, 1 or 2.
     */
    com.game.ui.Button2 slotButton1;
    com.game.ui.Button2 slotButton2;
    com.game.ui.Button2 slotButton3;

    /**
     * Used in both modes: in browse mode it returns to the entry list, and in entry mode it clears
     * the active mission and switches to screen 101.
     */
    com.game.ui.Button2 closeButton;

    com.game.ui.SpriteWidget helpPanel;
    /**
     * Help buttons 1 to 3 start the quest with selectedTower 0, 1 or 2, and button 4 only hides
     * the help panel.
     */
    com.game.ui.Button2 helpButton1;
    com.game.ui.Button2 helpButton2;
    com.game.ui.Button2 helpButton3;
    com.game.ui.Button2 helpButton4;

    /**
     * The selected value of each choice panel becomes BattleScene.selectedTower when its entry's
     * start button is pressed.
     */
    com.game.ui.ChoicePanel skillButton1;
    com.game.ui.ChoicePanel skillButton2;
    com.game.ui.ChoicePanel skillButton3;

    /**
     * Start buttons for entries 1, 2 and 3. They read missionTable columns 9, 15 and 21.
     */
    com.game.ui.Button2 potionButton;
    com.game.ui.Button2 etherButton;
    com.game.ui.Button2 elixirButton;

    /**
     * Only these tab buttons sit in the stage grid. init enables as many of them as the counted
     * quest entries, and their enabled state then decides which entry widgets stay active.
     */
    public com.game.ui.Button2 tab1Button;
    public com.game.ui.Button2 tab2Button;
    public com.game.ui.Button2 tab3Button;

    public TextSprite title;
    public TextSprite itemName1;
    public TextSprite itemName2;
    public TextSprite itemName3;

    public com.game.ui.SpriteWidget icon1;
    public com.game.ui.SpriteWidget icon2;
    public com.game.ui.SpriteWidget icon3;

    /**
     * Created in init only for a quest whose state is between 1 and 99 and whose status is 0, so
     * drawStages and release check them for null.
     */
    public com.game.ui.SpriteWidget badge1 = null;
    public com.game.ui.SpriteWidget badge2 = null;
    public com.game.ui.SpriteWidget badge3 = null;

    @Override
    public final void update() {


        // In entry mode the status bar is refreshed on every update; browse mode skips it.
        if (!built)
            BattleScene.refreshStatusBar();

        super.update();

        if (stages != null && stages[0] != null && stages[0].offsetY != 0 && stages[0].offsetY != 1) {
            int screenPos = stages[0].offsetY;
        }

        InputState.isPressed(16384);
        // Runs in both modes and switches straight to screen 4 when input code 8192 is pressed.
        if (InputState.isPressed(8192)) {
            BattleScene.setScreen(4);
        }

    }

    @Override
    public final void onInput(int id, int action, byte state) {
        // 9 is the missionTable column for entry 1's quest. The help branch changes it to 15 or 21
        // depending on BattleScene.frameCounter.
        int slotIndex = 9;

        if (built) {
            // Closing browse mode clears both lists and slotEntries but keeps the panels, so the
            // next buildLayout reuses them.
            if (closeButton.handleTouch(id, action, state) && state == 1) {

                itemList.clearItems();
                slotList.clearItems();
                slotEntries = null;
                closePanels();

                confirmPanel.setEnabled(false);

                this.built = false;
            } else {

                // The selection is read before the touch so a grid rebuild happens only on a real
                // tab change. The tab bar itself is then passed as the source sprite for the new
                // cards.
                int oldIndex = tabBar.getSelected();

                if (tabBar.handleTouch(id, action, state)) {

                    int newIndex = tabBar.getSelected();

                    if (newIndex != oldIndex) {
                        closePanels();
                        //Show slot
                        if (selectedItem >= 0)
                            showItems(selectedItem, tabBar.getSelected(), tabBar);
                    }

                } else if (itemList.handleTouch(id, action, state)) {
                    //If is triggered, show slot
                    if (state == 1) {

                        // Each hit is checked twice. A type-6 hit rebuilds the grid for its group,
                        // which is the equipment id stored on the title. A group-100 hit sets
                        // every background's speed to 0 and the touched one's to 1.
                        for (int i = 0; i < itemList.hitItems.size(); i++) {
                            ScrollItem item = (ScrollItem) (itemList.hitItems.get(i));
                            int obj = item.item.getType();
                            if (obj == 6) {
                                confirmPanel.setEnabled(false);

                                closePanels();

                                showItems(item.item.getGroup(), tabBar.getSelected(), item.item);
                            }

                            if (item.item.getGroup() == 100) {
                                for (int j = 0; j < itemList.items.size(); j++) {
                                    BaseSprite s = ((ScrollItem) itemList.items.get(j)).item;
                                    if (s.getGroup() == 100) {
                                        s.setSpeed(0);
                                    }
                                }
                                item.item.setSpeed(1);

                            }

                        }
                    }

                } else if (slotList.handleTouch(id, action, state)) {
                    // A state-2 touch on the grid hides the confirm panel. A state-1 touch handles
                    // only the first type-4 hit, and the break stops the loop there.
                    if (state == 2) {
                        confirmPanel.setEnabled(false);
                        closePanels();
                    } else if (state == 1) {
                        for (int i = 0; i < slotList.hitItems.size(); i++) {
                            ScrollItem item = (ScrollItem) (slotList.hitItems.get(i));

                            if (item == null)
                                continue;
                            if (item.item == null)
                                continue;

                            int obj = item.item.getType();

                            if (obj == 4) {
                                confirmPanel.setEnabled(true);
                                UnitSprite unit = (UnitSprite) item.item;
                                confirmPanel.bounds.copyFrom(unit.bounds);
                                closePanels();

                                // Shows the card's sale text at its anchor point 3, then forwards
                                // the same touch to the card.
                                pausePanel.setItemText(((UnitSprite) item.item).getUnit().getSaleText(), unit.bounds.anchorPoint(3)[0], unit.bounds.anchorPoint(3)[1], ((UnitSprite) item.item).getUnit());

                                unit.handleTouch(id, action, state);

                                break;
                            }

                        }

                    }

                }
            }
        } else {

            // While help is showing, its buttons take every touch and the other entry widgets get
            // none.
            if (helpPanel.isEnabled()) {
                if (helpButton1.handleTouch(id, action, state)) {
                    if (state == 1) {

                        int screenPos = stages[0].offsetY;
                        // A frameCounter of 1 reads column 15 and 2 reads column 21; any other
                        // value keeps column 9.
                        switch (BattleScene.frameCounter) {
                            case 1:
                                slotIndex = 15;
                                break;
                            case 2:
                                slotIndex = 21;
                                break;
                            default:
                                break;

                        }

                        int questId = MissionEvent.missionTable[MissionEvent.activeIndex][slotIndex];

                        // A quest id of -1 marks an empty slot, and nothing happens for it.
                        // Otherwise the quest id goes into Settings.n[1], the screen switches to
                        // 4, and the clock and the win and Y flags are reset.
                        if (questId != -1) {

                            BattleScene.flagI = true;
                            BattleScene.selectedTower = 0;
                            Settings.n[1] = (short) questId;
                            BattleScene.setScreen(4);

                            BattleScene.instance.resetClock();
                            BattleScene.flagY = false;
                            BattleScene.isWin = false;
                        }
                    }
                } else if (helpButton2.handleTouch(id, action, state)) {
                    // Same as helpButton1 except that selectedTower is 1.
                    if (state == 1) {

                        int screenPos = stages[0].offsetY;
                        switch (BattleScene.frameCounter) {
                            case 1:
                                slotIndex = 15;
                                break;
                            case 2:
                                slotIndex = 21;
                                break;
                            default:
                                break;

                        }

                        int questId = MissionEvent.missionTable[MissionEvent.activeIndex][slotIndex];

                        if (questId != -1) {

                            BattleScene.flagI = true;
                            BattleScene.selectedTower = 1;
                            Settings.n[1] = (short) questId;
                            BattleScene.setScreen(4);

                            BattleScene.instance.resetClock();
                            BattleScene.flagY = false;
                            BattleScene.isWin = false;
                        }
                    }
                } else if (helpButton3.handleTouch(id, action, state)) {
                    // Same as helpButton1 except that selectedTower is 2.
                    if (state == 1) {

                        int screenPos = stages[0].offsetY;
                        switch (BattleScene.frameCounter) {
                            case 1:
                                slotIndex = 15;
                                break;
                            case 2:
                                slotIndex = 21;
                                break;
                            default:
                                break;

                        }

                        int questId = MissionEvent.missionTable[MissionEvent.activeIndex][slotIndex];

                        if (questId != -1) {

                            BattleScene.flagI = true;
                            BattleScene.selectedTower = 2;
                            Settings.n[1] = (short) questId;
                            BattleScene.setScreen(4);

                            BattleScene.instance.resetClock();
                            BattleScene.flagY = false;
                            BattleScene.isWin = false;
                        }
                    }
                } else if (helpButton4.handleTouch(id, action, state)) {
                    if (state == 1) {

                        hideHelp();
                    }
                }

            } else if (slotButton1.handleTouch(id, action, state) && state == 1) {

                // buildLayout runs before levelA is lowered, and only the touched entry's label is
                // updated. For example, a levelA of 2 drops to 1, and that label shows "1".
                if (BattleScene.levelA > 0) {
                    int x = 0;
                    buildLayout(x);
                    BattleScene.levelA--;
                    BattleScene.sendPayBrowse();
                    slotCountLabel1.setText(Integer.toString(BattleScene.levelA));
                } else {
                    // With no levelA left, billing is called with code 6 and the screen stays in
                    // entry mode.
                    BattleScene.billing.a((byte) 6);
                }
            } else if (slotButton2.handleTouch(id, action, state) && state == 1) {

                if (BattleScene.levelA > 0) {
                    int x = 1;
                    buildLayout(x);
                    BattleScene.levelA--;
                    BattleScene.sendPayBrowse();
                    slotCountLabel2.setText(Integer.toString(BattleScene.levelA));
                } else {
                    BattleScene.billing.a((byte) 6);
                }
            } else if (slotButton3.handleTouch(id, action, state) && state == 1) {

                if (BattleScene.levelA > 0) {
                    int x = 2;
                    buildLayout(x);
                    BattleScene.levelA--;
                    BattleScene.sendPayBrowse();
                    slotCountLabel3.setText(Integer.toString(BattleScene.levelA));
                } else {
                    BattleScene.billing.a((byte) 6);
                }
            } else if (potionButton.handleTouch(id, action, state) && state == 1) {

                // When payFlagB is set, the quest starts without checking or using fatigue. The
                // entry's item name is stored in BattleScene.instance.state before the switch to
                // screen 4.
                if (BattleScene.payFlagB)//Free
                {
                    int questId = MissionEvent.missionTable[MissionEvent.activeIndex][9];
                    if (questId != -1) {
                        BattleScene.flagI = true;
                        BattleScene.selectedTower = skillButton1.selected;
                        Settings.n[1] = (short) questId;
                        BattleScene.instance.resetClock();
                        BattleScene.flagY = false;
                        BattleScene.isWin = false;
                        BattleScene.instance.state = this.itemName1.getText();
                        BattleScene.setScreen(4);
                    }
                } else {
                    // Without payFlagB, the player needs at least 1 fatigue, and 1 is taken only
                    // after the quest id passes the -1 check and the screen has switched.
                    if (BattleScene.player2.getFatigue() > 0) {
                        int questId = MissionEvent.missionTable[MissionEvent.activeIndex][9];
                        if (questId != -1) {
                            BattleScene.flagI = true;
                            BattleScene.selectedTower = skillButton1.selected;
                            Settings.n[1] = (short) questId;
                            BattleScene.instance.resetClock();
                            BattleScene.flagY = false;
                            BattleScene.isWin = false;
                            BattleScene.instance.state = this.itemName1.getText();
                            BattleScene.setScreen(4);

                            BattleScene.player2.addFatigue(-1);
                        }
                    } else {

                        // With zero fatigue, the screen switches to 46 instead of starting the
                        // quest.
                        BattleScene.setScreen(46);
                    }
                }

            } else if (etherButton.handleTouch(id, action, state) && state == 1) {

                // Same flow as the potion button, but it uses column 15, skillButton2 and
                // itemName2.
                if (BattleScene.payFlagB)//Free
                {
                    int questId = MissionEvent.missionTable[MissionEvent.activeIndex][15];
                    if (questId != -1) {
                        BattleScene.flagI = true;
                        BattleScene.selectedTower = skillButton2.selected;
                        Settings.n[1] = (short) questId;
                        BattleScene.instance.resetClock();
                        BattleScene.flagY = false;
                        BattleScene.isWin = false;
                        BattleScene.instance.state = this.itemName2.getText();
                        BattleScene.setScreen(4);
                    }
                } else {
                    if (BattleScene.player2.getFatigue() > 0) {
                        int questId = MissionEvent.missionTable[MissionEvent.activeIndex][15];
                        if (questId != -1) {
                            BattleScene.flagI = true;
                            BattleScene.selectedTower = skillButton2.selected;
                            Settings.n[1] = (short) questId;
                            BattleScene.instance.resetClock();
                            BattleScene.flagY = false;
                            BattleScene.isWin = false;
                            BattleScene.instance.state = this.itemName2.getText();
                            BattleScene.setScreen(4);
                            BattleScene.player2.addFatigue(-1);
                        }
                    } else {

                        BattleScene.setScreen(46);
                    }
                }

            } else if (elixirButton.handleTouch(id, action, state) && state == 1) {

                // Same flow again, using column 21, skillButton3 and itemName3.
                if (BattleScene.payFlagB)//Free
                {
                    int questId = MissionEvent.missionTable[MissionEvent.activeIndex][21];
                    if (questId != -1) {
                        BattleScene.flagI = true;
                        BattleScene.selectedTower = skillButton3.selected;
                        Settings.n[1] = (short) questId;
                        BattleScene.instance.resetClock();
                        BattleScene.flagY = false;
                        BattleScene.isWin = false;
                        BattleScene.instance.state = this.itemName3.getText();
                        BattleScene.setScreen(4);
                    }
                } else {
                    if (BattleScene.player2.getFatigue() > 0) {
                        int questId = MissionEvent.missionTable[MissionEvent.activeIndex][21];
                        if (questId != -1) {
                            BattleScene.flagI = true;
                            BattleScene.selectedTower = skillButton3.selected;
                            Settings.n[1] = (short) questId;
                            BattleScene.instance.resetClock();
                            BattleScene.flagY = false;
                            BattleScene.isWin = false;
                            BattleScene.instance.state = this.itemName3.getText();
                            BattleScene.setScreen(4);
                            BattleScene.player2.addFatigue(-1);
                        }
                    } else {
                        BattleScene.setScreen(46);
                    }
                }

            } else {

                // When no button has claimed the touch, all three choice panels receive it, so
                // each can update its own selection.
                skillButton1.handleTouch(id, action, state);
                skillButton2.handleTouch(id, action, state);
                skillButton3.handleTouch(id, action, state);

                if (closeButton.handleTouch(id, action, state)) {
                    if (state == 1) {

                        // Clearing both mission indices to -1 means any later init or buildLayout
                        // would index missionTable with -1, so a new mission must be set before
                        // this screen is built again.
                        MissionEvent.prevIndex = -1;
                        MissionEvent.activeIndex = -1;
                        BattleScene.setScreen(101);
                    }
                }
            }
        }

    }

    @Override
    public final void drawStages(CanvasPainter g) {

        //Battle BG
        SpriteData[] backup = AnimationData.getAnimations();
        // The battle frame is drawn with the imageArrayB animation set, and the previous set is
        // restored straight after so later draws use their own sprites.
        AnimationData.setAnimations(ResourceLoader.imageArrayB);
        BattleScene.drawFrame(g);
        AnimationData.setAnimations(backup);

        // Draws a full 800 by 480 rectangle in color 0x85000000 over the battle frame, under both
        // modes' widgets.
        GameUtils.drawWithClip(g, 0, 0, 800, 480, 0x85000000);

        // In browse mode, rootPanel is drawn after overlayPanel and so appears above it, with the
        // close button and panels on top.
        if (built) {
            overlayPanel.draw(g);

            rootPanel.draw(g);
            closeButton.draw(g);
            drawPanels(g);

        } else {
            // In entry mode the draw order decides what sits on top: the help panel and its
            // buttons are drawn last.
            super.drawStages(g);
            title.draw(g);

            potionButton.draw(g);
            etherButton.draw(g);
            elixirButton.draw(g);

            slotButton1.draw(g);
            slotButton2.draw(g);
            slotButton3.draw(g);
            slotCountLabel1.draw(g);
            slotCountLabel2.draw(g);
            slotCountLabel3.draw(g);

            icon1.draw(g);
            icon2.draw(g);
            icon3.draw(g);
            itemName1.draw(g);
            itemName2.draw(g);
            itemName3.draw(g);
            // Badges exist only for quests that init found in progress, so each one is checked for
            // null.
            if (badge1 != null)
                badge1.draw(g);
            if (badge2 != null)
                badge2.draw(g);
            if (badge3 != null)
                badge3.draw(g);

            skillButton1.draw(g);
            skillButton2.draw(g);
            skillButton3.draw(g);

            drawPanels(g);


            closeButton.draw(g);

            helpPanel.draw(g);
            helpButton1.draw(g);
            helpButton2.draw(g);
            helpButton3.draw(g);
            helpButton4.draw(g);

        }


    }

    @Override
    public final void init() {
        super.init();
        // A single stage is used, so stageIndex must be 0 for the cursorTarget lookup at the end
        // of init.
        stages = new UnitGrid[1];


        // The grid is built with arguments 0, 1, 3 and 11. The three tab buttons go into its cells
        // (0, 0), (1, 0) and (2, 0).
        stages[0] = new UnitGrid(0, 1, 3, 11);

        SpriteWidget backDrop1 = new SpriteWidget(36, 1);
        stages[0].addExtra(backDrop1);

        // setCell returns the widget it stores, and the cast keeps the Button2 reference for
        // setTabEnabled and the isEnabled checks below.
        tab1Button = (com.game.ui.Button2) stages[0].setCell(new com.game.ui.Button2(36, 3), 0, 0);

        tab2Button = (com.game.ui.Button2) stages[0].setCell(new com.game.ui.Button2(36, 4), 1, 0);

        tab3Button = (com.game.ui.Button2) stages[0].setCell(new com.game.ui.Button2(36, 5), 2, 0);

        tab1Button.setIndex(SoundManager.BUTTON);
        tab2Button.setIndex(SoundManager.BUTTON);
        tab3Button.setIndex(SoundManager.BUTTON);


        title = new TextSprite(36, 2);

        itemName1 = new TextSprite(36, 9);
        itemName2 = new TextSprite(36, 10);
        itemName3 = new TextSprite(36, 11);

        itemName1.showBackground();
        itemName2.showBackground();
        itemName3.showBackground();

        icon1 = new SpriteWidget(36, 6);
        icon1.setFrame2(1);

        icon2 = new SpriteWidget(36, 7);
        icon2.setFrame2(1);

        icon3 = new SpriteWidget(36, 8);
        icon3.setFrame2(1);

        skillButton1 = new com.game.ui.ChoicePanel(36, 14, 16, 27);
        skillButton2 = new com.game.ui.ChoicePanel(36, 23, 26, 29);
        skillButton3 = new com.game.ui.ChoicePanel(36, 24, 25, 28);

        skillButton1.setIndex(SoundManager.BUTTON);
        skillButton2.setIndex(SoundManager.BUTTON);
        skillButton3.setIndex(SoundManager.BUTTON);

        potionButton = new com.game.ui.Button2(36, 22);
        etherButton = new com.game.ui.Button2(36, 21);
        elixirButton = new com.game.ui.Button2(36, 20);

        potionButton.setIndex(SoundManager.BUTTON);
        etherButton.setIndex(SoundManager.BUTTON);
        elixirButton.setIndex(SoundManager.BUTTON);

        slotButton1 = new com.game.ui.Button2(36, 19);
        slotButton2 = new com.game.ui.Button2(36, 18);
        slotButton3 = new com.game.ui.Button2(36, 17);

        slotButton1.setIndex(SoundManager.BUTTON);
        slotButton2.setIndex(SoundManager.BUTTON);
        slotButton3.setIndex(SoundManager.BUTTON);

        // Labels 1, 2 and 3 use layout ids 32, 30 and 31 but all start from the same levelA value.
        slotCountLabel1 = new TextLabel(36, 32, BattleScene.comboBarA, Integer.toString(BattleScene.levelA), 0x04);
        slotCountLabel2 = new TextLabel(36, 30, BattleScene.comboBarA, Integer.toString(BattleScene.levelA), 0x04);
        slotCountLabel3 = new TextLabel(36, 31, BattleScene.comboBarA, Integer.toString(BattleScene.levelA), 0x04);


        helpPanel = new com.game.ui.SpriteWidget(40, 1);

        helpButton1 = new com.game.ui.Button2(40, 2);
        helpButton1.setIndex(SoundManager.BUTTON);
        helpButton2 = new com.game.ui.Button2(40, 4);
        helpButton2.setIndex(SoundManager.BUTTON);
        helpButton3 = new com.game.ui.Button2(40, 3);
        helpButton3.setIndex(SoundManager.BUTTON);
        helpButton4 = new com.game.ui.Button2(40, 5);
        helpButton4.setIndex(SoundManager.BUTTON);

        // Hides the help widgets right after creating them, so entry mode starts without the help
        // panel.
        hideHelp();

        closeButton = new com.game.ui.Button2(0, 22);
        closeButton.setIndex(SoundManager.BUTTON);

        // Only with equipActive are the entries filled from the mission row. Without it, titles
        // and names stay unset and the tab buttons keep their default state.
        if (MissionEvent.equipActive) {

            // Column 4 is read first but is always overwritten below with the counted entries.
            int max = MissionEvent.missionTable[MissionEvent.activeIndex][4];
            int temp = 0;

            int id1 = MissionEvent.missionTable[MissionEvent.activeIndex][8];

            title.setText(ResourceLoader.stringTableB[MissionEvent.missionTable[MissionEvent.activeIndex][0]]);

            int id2 = MissionEvent.missionTable[MissionEvent.activeIndex][14];
            int id3 = MissionEvent.missionTable[MissionEvent.activeIndex][20];

            // Quest ids come from columns 8, 14 and 20. An entry counts when its id is not -1 and
            // its QuestReward state is above 0. Only ids 2 and 3 are also checked against the
            // table length.
            if (id1 != -1) {
                if (id1 != -1)
                    if (QuestReward.table[id1].state > 0) {
                        if (QuestReward.table[id1].state < 100) {

                            if (QuestReward.table[id1].status == 0)
                                badge1 = new SpriteWidget(36, 12);
                        }
                        temp++;
                    }
            }

            // A badge is made only while the state is between 1 and 99 and the status is 0, but
            // any state above 0 counts the entry.
            if (id2 != -1 && id2 < QuestReward.table.length) {
                if (QuestReward.table[id2].state > 0)
                    if (id2 != -1) {
                        if (QuestReward.table[id2].state < 100) {

                            if (QuestReward.table[id2].status == 0)
                                badge2 = new SpriteWidget(36, 13);
                        }
                        temp++;
                    }
            }

            if (id3 != -1 && id3 < QuestReward.table.length) {
                if (QuestReward.table[id3].state > 0)
                    if (id3 != -1) {
                        if (QuestReward.table[id3].state < 100) {

                            if (QuestReward.table[id3].status == 0)
                                badge3 = new SpriteWidget(36, 15);
                        }
                        temp++;
                    }
            }


            // This sets max to temp, so the switch only sees 0 to 3. For example, id1 with state
            // 50 and status 0, id2 with state 120, and id3 of -1 give 2: badge1 only, tabs 1 and 2
            // on, tab 3 off.
            if (max != temp)
                max = temp;

            // Entries are always enabled from the first one onward: a count of 2 turns on tabs 1
            // and 2, whichever quest ids actually counted.
            switch (max) {
                case 3:
                    setTabEnabled(1, true);
                    setTabEnabled(2, true);
                    setTabEnabled(3, true);
                    break;
                case 2:
                    setTabEnabled(1, true);
                    setTabEnabled(2, true);
                    setTabEnabled(3, false);
                    break;
                case 1:
                    setTabEnabled(1, true);
                    setTabEnabled(2, false);
                    setTabEnabled(3, false);
                    break;
                case 0:
                    setTabEnabled(1, false);
                    setTabEnabled(2, false);
                    setTabEnabled(3, false);
                    break;
                default:
                    break;
            }

            // An enabled entry takes its name from columns 6, 12 or 18 and its icon layer from
            // columns 24, 25 or 26. A disabled entry has its choice panel, start button, browse
            // button and label disabled so they ignore touches.
            if (tab1Button.isEnabled()) {
                itemName1.setText(ResourceLoader.stringTableB[MissionEvent.missionTable[MissionEvent.activeIndex][6]]);
                icon1.setLayer(MissionEvent.missionTable[MissionEvent.activeIndex][24]);
            } else {
                skillButton1.setEnabled(false);
                potionButton.setEnabled(false);
                slotButton1.setEnabled(false);
                slotCountLabel1.setEnabled(false);
            }

            if (tab2Button.isEnabled()) {
                itemName2.setText(ResourceLoader.stringTableB[MissionEvent.missionTable[MissionEvent.activeIndex][12]]);
                icon2.setLayer(MissionEvent.missionTable[MissionEvent.activeIndex][25]);
            } else {
                skillButton2.setEnabled(false);
                etherButton.setEnabled(false);
                slotButton2.setEnabled(false);
                slotCountLabel2.setEnabled(false);
            }

            if (tab3Button.isEnabled()) {
                itemName3.setText(ResourceLoader.stringTableB[MissionEvent.missionTable[MissionEvent.activeIndex][18]]);
                icon3.setLayer(MissionEvent.missionTable[MissionEvent.activeIndex][26]);
            } else {
                skillButton3.setEnabled(false);
                elixirButton.setEnabled(false);
                slotButton3.setEnabled(false);
                slotCountLabel3.setEnabled(false);
            }
        }

        // Lays out the grid cells after every widget has been added.
        stages[0].layoutCells();

        currentPage = 0;
        // The cursor starts on the cell at the stage's offsetY row and offsetX column.
        cursorTarget = stages[stageIndex].cells[stages[stageIndex].offsetY][stages[stageIndex].offsetX];

    }

    @Override
    public final void release() {
        // Releases the entry-mode text, icon, label and badge widgets and nulls their fields.
        super.release();
        title.release();
        title = null;

        itemName1.release();
        itemName1 = null;

        itemName2.release();
        itemName2 = null;

        itemName3.release();
        itemName3 = null;

        icon1.release();
        icon1 = null;

        icon2.release();
        icon2 = null;

        icon3.release();
        icon3 = null;

        // The labels are static, so this instance's release clears them for all instances; the
        // null checks cover labels that were already released.
        if (slotCountLabel1 != null)
            slotCountLabel1.release();
        slotCountLabel1 = null;
        if (slotCountLabel2 != null)
            slotCountLabel2.release();
        slotCountLabel2 = null;
        if (slotCountLabel3 != null)
            slotCountLabel3.release();
        slotCountLabel3 = null;


        // Badges may never have been created, so each one is checked before it is released.
        if (badge1 != null)
            badge1.release();
        badge1 = null;
        if (badge2 != null)
            badge2.release();
        badge2 = null;
        if (badge3 != null)
            badge3.release();
        badge3 = null;

        // Drops the Equipment array from the last showItems call.
        slotEntries = null;
    }
}
