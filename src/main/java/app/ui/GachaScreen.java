/*
 * Runs the lucky-draw screen, which has two modes: a menu of buttons that lead to other screens or
 * billing calls, and a prize mode where eight reel sprites circle a central one. applyMode
 * switches between the modes and resets spin state, and rollPrize fills the outer reels with a
 * freshly shuffled pool. onInput starts a spin by spending one of BattleScene.countZ and, on a
 * second tap, asks it to stop. update advances and slows the spin, and when it reaches zero it
 * rolls the real prize, grants it to the player, refills the reels and saves. drawStages rotates
 * the outer reels by spinOffset and zooms the won item, and the end of that zoom lifts the input
 * block and releases the sparkle burst.
 */
package app.ui;

import app.game.BattleScene;
import app.game.GameUtils;
import app.canvas.CanvasPainter;
import app.res.SoundManager;
import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import com.game.dialog.Settings;
import com.game.ui.Button2;
import com.game.ui.ScrollList;
import com.game.ui.SpriteWidget;
import com.game.ui.TextLabel;
import com.game.ui.UnitGrid;
import com.game.ui.UnitSprite;
import game.actor.Actor;
import game.save.GameSaver;

import java.util.Vector;

/**
 * Gacha (lucky-draw) screen.
 * Two modes:
 *   main menu → shows the menu buttons
 *   prize mode → reel spinning animation with item selection
 */
public final class GachaScreen extends Widget {

    // ── State flags ─────────────────────────────────────────────────────
    boolean inPrizeMode = false;    // false=main menu, true=prize (reel) mode
    /**
     * Table row ids. rollPrize picks one of the three at random and reads column 1 of that row
     * through GameData.getTableValue to get the pool index.
     */
    int poolIdA = 151;
    int poolIdB = 152;
    int poolIdC = 153;
    /**
     * Indexes GameData.itemSkillsB and itemSkillsC and is also passed to Actor.rollDrop, so the
     * pool on the reels and the real draw come from the same value. It is set only in rollPrize.
     */
    int selectedPool = 0;           // current prize pool type

    // ── UI elements ──────────────────────────────────────────────────────
    ScrollList background;
    /**
     * Public static, so the gold count that init takes from player.stats[14] can be reached
     * without a reference to this screen.
     */
    public static TextLabel goldLabel;
    Button2 leftButton2, rightButton2, exitButton;
    Button2 infoButton, cardButton, shopButton, helpButton, startButton;
    SpriteWidget rankButton;

    // Reel display
    SpriteWidget shadow;
    TextLabel prizeTicketLabel;
    TextLabel coinLabel;

    /**
     * Added with addCell instead of addExtra. onInput tests it before any mode-specific branch, so
     * it works in both modes.
     */
    Button2 closeButton;    // in grid[0] cells
    Button2 spinButton;

    /**
     * Entries 1 to 8 hold the shuffled pool shown around reels[0]. reels[0] gets an item only when
     * a spin ends. The array is created once, by the first applyMode call.
     */
    UnitSprite[] reels;     // 9 UnitSprites — index 0 shows the won item

    /**
     * Sized reels.length - 1 = 8, one slot per outer reel.
     */
    Equipment[] prizeItems; // random items loaded per spin

    // ── Spin animation ───────────────────────────────────────────────────
    public final int spinSpeedStart = 80;
    public int spinSpeed = 0;
    /**
     * Passed directly to g.rotate for each outer reel, so it is their rotation around reels[0]. It
     * is reset to 0 when a spin ends or the mode changes.
     */
    public int spinOffset = 0;
    /**
     * Incremented by drawStages and read by update, which plays the spin sound whenever the value
     * is a multiple of 10.
     */
    public int frameCount2 = 0;
    public boolean spinning = false;
    /**
     * spinning, stopping and highlighting are set in sequence: spinning lasts until the stop tap,
     * stopping until the speed reaches 0, and highlighting until the zoom ends in drawStages.
     */
    public boolean stopping = false;
    public boolean finished = false;
    public boolean highlighting = false;
    /**
     * Zoom factor applied to reels[0] while highlighting. It is set to 4.0 when a spin ends.
     */
    public float highlightScale = 1.0f;
    /**
     * Table row read with getTableValue(selectedCard, 1) to set Settings.lastCardId before screen
     * 13 opens.
     */
    public byte selectedCard = 69;

    // ── Init ──────────────────────────────────────────────────────────────
    public GachaScreen() {
        this.init();
    }

    /**
     * Clears all spin state and switches modes. The menu widgets are enabled only outside prize
     * mode, and the shadow and spin button only inside it. Entering prize mode stacks the outer
     * reels on reels[0] and loads a new pool.
     */
    private void applyMode(boolean prizeMode) {
        spinOffset = 0;
        this.finished = false;
        this.spinning = false;
        this.stopping = false;
        inPrizeMode = prizeMode;

        // Main menu widgets
        rankButton.setEnabled(!prizeMode);
        rankButton.setBounds(rankButton.bounds.getLeft(), 480, rankButton.bounds.getWidth(), rankButton.bounds.getHeight(), 8);

        leftButton2.setEnabled(!prizeMode);
        leftButton2.setBounds(leftButton2.bounds.getLeft(), -leftButton2.bounds.getHeight(), leftButton2.bounds.getWidth(), leftButton2.bounds.getHeight(), 8);
        infoButton.setEnabled(!prizeMode);
        infoButton.setBounds(infoButton.bounds.getLeft(), -infoButton.bounds.getHeight(), infoButton.bounds.getWidth(), infoButton.bounds.getHeight(), 8);
        cardButton.setEnabled(!prizeMode);
        cardButton.setBounds(cardButton.bounds.getLeft(), -cardButton.bounds.getHeight(), cardButton.bounds.getWidth(), cardButton.bounds.getHeight(), 8);
        shopButton.setEnabled(!prizeMode);
        shopButton.setBounds(shopButton.bounds.getLeft(), -shopButton.bounds.getHeight(), shopButton.bounds.getWidth(), shopButton.bounds.getHeight(), 8);
        helpButton.setEnabled(!prizeMode);
        helpButton.setBounds(helpButton.bounds.getLeft(), -helpButton.bounds.getHeight(), helpButton.bounds.getWidth(), helpButton.bounds.getHeight(), 8);
        startButton.setEnabled(!prizeMode);
        startButton.setBounds(800, startButton.bounds.getTop(), startButton.bounds.getWidth(), startButton.bounds.getHeight(), 8);
        rightButton2.setEnabled(!prizeMode);
        rightButton2.setBounds(rightButton2.bounds.getLeft(), -rightButton2.bounds.getHeight(), rightButton2.bounds.getWidth(), rightButton2.bounds.getHeight(), 8);

        // Reel UnitSprites (9 items)
        if (reels == null) {
            reels = new UnitSprite[9];
            reels[0] = new UnitSprite(6); reels[0].setShowName(false);
            reels[1] = new UnitSprite(5);
            reels[2] = new UnitSprite(7);
            reels[3] = new UnitSprite(8);
            reels[4] = new UnitSprite(9);
            reels[5] = new UnitSprite(10);
            reels[6] = new UnitSprite(13);
            reels[7] = new UnitSprite(11);
            reels[8] = new UnitSprite(12);
            for (int i = 1; i < reels.length; i++) {
                reels[i].setShowName(false);
            }
        }
        if (shadow == null) {
            shadow = new SpriteWidget(47, 1);
        }
        if (spinButton == null) {
            spinButton = new Button2(47, 4);
        }

        shadow.setEnabled(prizeMode);
        spinButton.setEnabled(prizeMode);

        if (prizeMode) {
            reels[0].setEnabled(true);
            for (int i = 1; i < reels.length; i++) {
                reels[i].moveTo(reels[0].bounds, 8);
                reels[i].setEnabled(true);
            }
            rollPrize();
        } else {
            for (int i = 0; i < reels.length; i++) {
                reels[i].setEnabled(false);
            }
        }
    }

    /**
     * Picks one of the three pool rows at random. It builds one Equipment of type 0 for each id in
     * itemSkillsB and one of type 1 for each id in itemSkillsC, then shows them on reels 1 to 8 in
     * shuffled order. The two id lists together must fit the eight slots, or the store into
     * prizeItems throws.
     */
    private void rollPrize() {
        int j = 0;
        switch (GameUtils.randomRange(0, 2)) {
            case 0: selectedPool = GameData.getTableValue(poolIdA, 1); break;
            case 1: selectedPool = GameData.getTableValue(poolIdB, 1); break;
            case 2: selectedPool = GameData.getTableValue(poolIdC, 1); break;
            default: break;
        }

        if (prizeItems != null) {
            prizeItems = null;
        }
        prizeItems = new Equipment[reels.length - 1];

        int index = 0;
        for (int i = 0; i < GameData.itemSkillsB[selectedPool].length; i++) {
            prizeItems[index] = Equipment.createItem((byte)0, GameData.itemSkillsB[selectedPool][i]);
            index++;
        }
        for (int i = 0; i < GameData.itemSkillsC[selectedPool].length; i++) {
            prizeItems[index] = Equipment.createItem((byte)1, GameData.itemSkillsC[selectedPool][i]);
            index++;
        }

        // Insert each index at a random position to shuffle the order
        Vector shuffledOrder = new Vector();
        for (int i = 0; i < prizeItems.length; i++) {
            // Each new index is inserted at a random position among those already placed, which
            // gives a random order. For example, 0 gives [0]; 1 placed at position 0 gives [1, 0];
            // 2 placed at position 1 gives [1, 2, 0].
            shuffledOrder.add(GameUtils.randomRange(0, shuffledOrder.size()), Integer.valueOf(i));
        }

        while (j < shuffledOrder.size()) {
            // Reel j + 1 gets the item at shuffled position j, so this loop never fills reels[0].
            reels[j + 1].setUnit(prizeItems[((Integer)shuffledOrder.get(j)).intValue()]);
            j++;
        }
        shuffledOrder.removeAllElements();
    }

    @Override
    public final void update() {
        // The shared star emitter ticks every frame in both modes, so sparkles keep moving even
        // while the main menu shows.
        starEmitter.update();

        if (this.spinning) {
            if (this.frameCount2 % 10 == 0) {
                SoundManager.getInstance().playSound((int) SoundManager.STRENGTHENING);
            }
            // During a plain spin the speed stays at spinSpeedStart, so the angle grows by 80 on
            // each update.
            this.spinOffset += this.spinSpeed;
        }

        // Each stopping update adds the current speed, then lowers it by 2. Starting from 80, the
        // reels turn a further 80 + 78 + ... + 2 = 1640 units over 40 updates before the speed
        // reaches 0.
        if (this.stopping) {
            if (this.frameCount2 % 10 == 0) {
                SoundManager.getInstance().playSound((int) SoundManager.STRENGTHENING);
            }
            this.spinOffset += this.spinSpeed;
            this.spinSpeed -= 2;
            // The clamp stops an odd speed from going negative, so the equality test below still
            // fires.
            if (this.spinSpeed <= 0) {
                this.spinSpeed = 0;
            }
            if (this.spinSpeed == 0) {
                this.finished = true;
                this.spinning = false;
                this.stopping = false;

                // Gathers the outer reels back onto reels[0] before the zoom starts.
                for (int i = 1; i < this.reels.length; i++) {
                    this.reels[i].moveTo(this.reels[0].bounds, 8);
                }
                this.spinOffset = 0;
                this.highlighting = true;
                this.highlightScale = 4.0f;

                // The granted item comes from Actor.rollDrop on the same pool, not from the items
                // shown on the reels. Element 0 is used as the item type and element 1 as its id.
                int[] rolledItem = Actor.rollDrop(selectedPool);
                // The flags are on only for this createItem call and are cleared right after it,
                // so items created later are not affected.
                Equipment.setRandomFlags(true, true);
                Equipment equipment = Equipment.createItem((byte)rolledItem[0], (short)rolledItem[1]);
                this.reels[0].setUnit(equipment);
                Equipment.resetFlags();

                // Drop logging is switched on only around addItem, so that grant is the only one
                // logged here.
                Actor.setDropLogging(true);
                BattleScene.player.addItem(equipment);
                Actor.setDropLogging(false);

                // Refills the outer reels with a new shuffle for the next spin. reels[0] keeps the
                // won item, and it is read just below for the sale text.
                rollPrize();

                pausePanel.setItemText(this.reels[0].getUnit().getSaleText(), this.reels[0].bounds.anchorPoint(3)[0], this.reels[0].bounds.anchorPoint(3)[1], this.reels[0].getUnit());
                BattleScene.showToast("恭喜您获得:" + equipment.getFullName());
                BattleScene.showToast("抽奖物品已重置!");

                // Counters are refreshed and the slot is saved only after addItem, so the saved
                // state includes the new item.
                refreshCounters();
                GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
            }
        }
    }

    @Override
    public final void onInput(int clickX, int clickY, byte eventType) {
        // while stopping or highlighting, block input briefly
        if (this.stopping || this.highlighting) {
            // Only event type 1 shows the wait toast; all events are swallowed until the stop and
            // the zoom are over.
            if (eventType == 1) BattleScene.showToast("请稍等.....");
            return;
        }

        // Spin in progress
        if (this.spinning) {
            // During a spin only the spin button reacts. A tap switches to stopping instead of
            // halting at once, and the return keeps the close button and reel handlers from seeing
            // the event.
            if (spinButton.handleTouch(clickX, clickY, eventType)) {
                if (eventType == 1) {
                    spinButton.setFrame(86);
                    stopping = true;
                    spinning = false;
                }
            }
            return;
        }

        // Main menu
        if (this.closeButton.handleTouch(clickX, clickY, eventType) && eventType == 1) {
            // In prize mode the close button returns to the menu, and applyMode(false) also clears
            // spin state and disables the reels.
            if (inPrizeMode) {
                applyMode(false);
            } else {
                BattleScene.setScreen(101);
            }
            return;
        }

        if (inPrizeMode) {
            // Prize mode: tap reels
            for (int i = 0; i < reels.length; i++) {
                // The first reel hit takes the event. A tap on a reel that holds an item opens its
                // sale text at that reel's anchor point 3.
                if (reels[i].handleTouch(clickX, clickY, eventType)) {
                    if (eventType == 1) {
                        closePanels();
                        if (reels[i].getUnit() != null) {
                            pausePanel.setItemText(reels[i].getUnit().getSaleText(), reels[i].bounds.anchorPoint(3)[0], reels[i].bounds.anchorPoint(3)[1], reels[i].getUnit());
                        }
                    }
                    return;
                }
            }
            // A touch that hits no reel closes any open panel before the spin button is tested.
            closePanels();

            if (spinButton.handleTouch(clickX, clickY, eventType)) {
                if (eventType == 1) {
                    // Each draw costs one countZ. The spin starts at spinSpeedStart, and
                    // sendPayData follows the decrement. With countZ at 0 nothing spins and only a
                    // toast appears. The counters are refreshed in both cases.
                    if (BattleScene.countZ > 0) {
                        closePanels();
                        spinSpeed = spinSpeedStart;
                        spinning = true;
                        spinButton.setFrame(87);
                        BattleScene.countZ--;
                        BattleScene.sendPayData();
                    } else {
                        BattleScene.showToast("当前抽奖剩余次数不足!");
                    }
                    refreshCounters();
                }
            }
        } else {
            // Main menu buttons
            if (rankButton.handleTouch(clickX, clickY, eventType) && eventType == 1) {
                BattleScene.setScreen(41);
            } else if (leftButton2.handleTouch(clickX, clickY, eventType) && eventType == 1) {
                // Opens screen 13 in sell mode, with lastCardId read from the selectedCard row.
                ShopScreen.sellMode = true;
                Settings.lastCardId = GameData.getTableValue(selectedCard, 1);
                BattleScene.setScreen(13);
            } else if (startButton.handleTouch(clickX, clickY, eventType) && eventType == 1) {
                applyMode(true);
            } else if (rightButton2.handleTouch(clickX, clickY, eventType) && eventType == 1) {
                // rightButton2 and exitButton run the same code: they clear both flags, then make
                // billing call 2.
                BattleScene.flagAh = false;
                BattleScene.flagAi = false;
                BattleScene.billing.a((byte)2);
            } else if (exitButton.handleTouch(clickX, clickY, eventType) && eventType == 1) {
                BattleScene.flagAh = false;
                BattleScene.flagAi = false;
                BattleScene.billing.a((byte)2);
            } else if (infoButton.handleTouch(clickX, clickY, eventType) && eventType == 1) {
                BattleScene.billing.a((byte)1);
            } else if (!cardButton.handleTouch(clickX, clickY, eventType) || eventType != 1) {
                // a click on the card button has no action here
                if (shopButton.handleTouch(clickX, clickY, eventType) && eventType == 1) {
                    BattleScene.billing.a((byte)4);
                } else if (helpButton.handleTouch(clickX, clickY, eventType) && eventType == 1) {
                    BattleScene.setScreen(44);
                }
            }
        }
    }

    // ── Draw ──────────────────────────────────────────────────────────────

    @Override
    public final void drawStages(CanvasPainter g) {
        // Advanced once per drawn frame; update uses it to time the spin sound.
        frameCount2++;
        BattleScene.drawFrame(g);
        // Darkens the whole 800×480 area over the frame drawn by BattleScene.
        GameUtils.drawWithClip(g, 0, 0, 800, 480, 0xAA000000);
        background.draw(g);

        // The prize-mode widgets are drawn after the grid, so they sit above the menu widgets.
        super.drawStages(g);

        if (inPrizeMode) {
            shadow.draw(g);
            spinButton.draw(g);

            starEmitter.draw(g);
            // Draw reels in reverse (indices 8→0) so index 0 draws on top.
            for (int i = reels.length - 1; i >= 0; i--) {
                if (i != 0) {
                    // Each outer reel is rotated by spinOffset about reels[0]'s anchor point 3,
                    // and the matrix is reset after each reel so the rotation does not pile up
                    // across reels.
                    g.rotate(spinOffset, reels[0].bounds.anchorPoint(3)[0], reels[0].bounds.anchorPoint(3)[1]);
                }
                if (i == 0 && highlighting) {
                    // reels[0] is scaled about the same anchor point while highlighting and is
                    // never rotated.
                    g.scale(highlightScale, highlightScale, reels[0].bounds.anchorPoint(3)[0], reels[0].bounds.anchorPoint(3)[1]);
                }
                reels[i].draw(g);
                if (i == 0 && highlighting) {
                    // The zoom shrinks by 0.3 per drawn frame from 4.0, so it reaches 1.0 or below
                    // after 10 frames (4.0 - 10×0.3 = 1.0). That ends the input block and unlocks
                    // the emitter for one sparkle burst at the reel.
                    highlightScale -= 0.3f;
                    if (highlightScale <= 1.0f) {
                        highlighting = false;
                        starEmitter.lockFlag = 0;
                        SoundManager.getInstance().playSound((int) SoundManager.UI_MOVE);
                    }
                    g.resetMatrix();
                }
                if (i != 0) {
                    g.resetMatrix();
                }
            }
        }

        drawPanels(g);
    }

    // ── Init layout ────────────────────────────────────────────────────────

    @Override
    public final void init() {
        super.init();

        // A single grid holds the menu layout; drawStages draws the prize-mode widgets outside it.
        this.stages = new UnitGrid[1];

        // Grid[0]: main menu layout
        stages[0] = new UnitGrid(0, 1, 1, 15);

        SpriteWidget frame = new SpriteWidget(0, 3);
        frame.setBounds(frame.bounds.getLeft(), -frame.bounds.getHeight(), frame.bounds.getWidth(), frame.bounds.getHeight(), 5);
        stages[0].addExtra(frame);

        stages[0].addExtra(new SpriteWidget(46, 1));
        stages[0].addExtra(new SpriteWidget(46, 7));
        stages[0].addExtra(new SpriteWidget(46, 6));
        // Both labels are filled from the counters once here; refreshCounters keeps them current
        // after that.
        prizeTicketLabel = new TextLabel(46, 9, BattleScene.comboBarA, Integer.toString(BattleScene.countZ), 1);
        coinLabel = new TextLabel(46, 8, BattleScene.comboBarA, Integer.toString(BattleScene.bonusPoints), 1);
        stages[0].addExtra(prizeTicketLabel);
        stages[0].addExtra(coinLabel);

        rankButton = (SpriteWidget)stages[0].addExtra(new SpriteWidget(46, 14));
        leftButton2 = (Button2)stages[0].addExtra(new Button2(46, 12));
        leftButton2.setIndex(SoundManager.BUTTON);
        rightButton2 = (Button2)stages[0].addExtra(new Button2(46, 3));
        rightButton2.setIndex(SoundManager.BUTTON);
        infoButton = (Button2)stages[0].addExtra(new Button2(46, 5));
        infoButton.setIndex(SoundManager.BUTTON);
        cardButton = (Button2)stages[0].addExtra(new Button2(46, 10));
        cardButton.setIndex(SoundManager.BUTTON);
        shopButton = (Button2)stages[0].addExtra(new Button2(46, 11));
        shopButton.setIndex(SoundManager.BUTTON);
        helpButton = (Button2)stages[0].addExtra(new Button2(46, 13));
        helpButton.setIndex(SoundManager.BUTTON);
        // closeButton is the only widget added as a cell; the others are extras.
        closeButton = (Button2)stages[0].addCell(new Button2(0, 22));
        closeButton.setIndex(SoundManager.BUTTON);
        closeButton.setBounds(800, closeButton.bounds.getTop(), closeButton.bounds.getWidth(), closeButton.bounds.getHeight(), 8);
        startButton = (Button2)stages[0].addExtra(new Button2(46, 2));
        startButton.setIndex(SoundManager.BUTTON);
        stages[0].layoutCells();

        cursorTarget = stages[0].cells[0][0];

        // background panel
        this.background = new ScrollList(0, 0, 800, 480, 1);
        SpriteWidget topBar2 = new SpriteWidget(0, 20);
        background.addItem(topBar2);
        goldLabel = new TextLabel(0, 35, BattleScene.comboBarA, Integer.toString(BattleScene.player.stats[14]), 1);
        background.addItem(goldLabel);
        exitButton = new Button2(0, 37);
        exitButton.setIndex(SoundManager.BUTTON);
        background.addItem(exitButton);
        // Its top is set to the height of topBar2.
        background.setBounds(background.bounds.getLeft(), topBar2.bounds.getHeight(), background.bounds.getWidth(), background.bounds.getHeight(), 5);

        // Must run before the emitter setup, because it creates reels[0], where the sparkles
        // spawn.
        applyMode(false);

        // Sparkle burst setup for reel mode: one round of 70 particles per unlock
        starEmitter.resetParticles();
        starEmitter.resetConfig();
        starEmitter.spawnInterval = 1;
        starEmitter.spawnPerFrame = 70;
        starEmitter.setVelocity(-15, 15, -25, 15);
        starEmitter.setAccelerationRange(0, 0, 1, 4);
        starEmitter.setDelayRange(-5, 5);
        starEmitter.spawnArea.copyFrom(reels[0].bounds);
        starEmitter.maxParticles = 1;
        starEmitter.baseDelay = 60;
        // The emitter starts locked. drawStages sets lockFlag to 0 when a highlight ends, and that
        // releases the burst.
        starEmitter.lockFlag = 1;
    }

    /**
     * Call after any change to countZ or bonusPoints. The labels never update on their own.
     */
    public final void refreshCounters() {
        // Both labels are rebuilt from the current counter values.
        prizeTicketLabel.setText(Integer.toString(BattleScene.countZ));
        coinLabel.setText(Integer.toString(BattleScene.bonusPoints));
    }
}
