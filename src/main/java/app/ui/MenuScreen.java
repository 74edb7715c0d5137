/*
 * Shows a menu with a close button and four sprite panels, and the first sprite of each panel is a
 * tap target for billing calls 9 to 12. The close button goes to screen 4 once if flagAp is set,
 * and to screen 39 otherwise. init builds one grid and five ScrollList containers, and sets each
 * side panel's position from the bounds of its first sprite. drawStages draws the frame, a
 * darkening layer, the containers, the grid and then the panels, in that order. The title label is
 * static; release frees it and clears it.
 */
package app.ui;

import app.game.BattleScene;
import app.game.GameUtils;
import app.canvas.CanvasPainter;
import app.res.SoundManager;
import com.game.ui.Button2;
import com.game.ui.LayoutUtil;
import com.game.ui.ScrollList;
import com.game.ui.SpriteWidget;
import com.game.ui.TextLabel;
import com.game.ui.UnitGrid;

/**
 * Main menu screen.
 *
 * Five ScrollList containers: a top bar and four side panels
 * that are placed off-screen to the left or right.
 */
public final class MenuScreen extends Widget {

    // ── UI elements ───────────────────────────────────────────────────────
    ScrollList topBar, leftPanel, rightPanel, bottomPanel, footerPanel;
    /**
     * The first sprites of bottomPanel and footerPanel. onInput uses them as hit areas, and init
     * uses their bounds to place their panels.
     */
    SpriteWidget sideSprite, sideSprite2;
    SpriteWidget backdropSprite;
    /**
     * The first sprite of leftPanel, which serves as both its tap area and its placement
     * reference.
     */
    SpriteWidget infoSprite;
    /**
     * The first sprite of rightPanel, which serves as both its tap area and its placement
     * reference.
     */
    SpriteWidget rankSprite;
    Button2 closeButton;

    /**
     * Public static. It shows player.stats[14] as set in init, and release clears it.
     */
    public static TextLabel titleLabel;

    public short selectedPool = 71;
    public int selectedIndex = -1;

    // ── Init ──────────────────────────────────────────────────────────────

    public MenuScreen() {
        this.init();
    }

    // ── Update ────────────────────────────────────────────────────────────

    @Override
    public final void update() {
        super.update();
    }

    // ── Input ─────────────────────────────────────────────────────────────

    @Override
    public final void onInput(int clickX, int clickY, byte eventType) {
        if (this.closeButton.handleTouch(clickX, clickY, eventType) && eventType == 1) {
            // flagAp sends the close button to screen 4 once and clears the flag, so the
            // next close goes to screen 39.
            if (BattleScene.instance.flagAp) {
                BattleScene.setScreen(4);
                BattleScene.instance.flagAp = false;
            } else {
                BattleScene.setScreen(39);
            }
        } else if (infoSprite.bounds.contains(clickX, clickY) && eventType == 1) {
            BattleScene.billing.a((byte)9);
        } else if (this.rankSprite.bounds.contains(clickX, clickY) && eventType == 1) {
            BattleScene.billing.a((byte)10);
        } else if (this.sideSprite.bounds.contains(clickX, clickY) && eventType == 1) {
            BattleScene.billing.a((byte)11);
        } else if (this.sideSprite2.bounds.contains(clickX, clickY) && eventType == 1) {
            BattleScene.billing.a((byte)12);
        }
    }

    // ── Draw ──────────────────────────────────────────────────────────────

    @Override
    public final void drawStages(CanvasPainter g) {
        BattleScene.drawFrame(g);
        GameUtils.drawWithClip(g, 0, 0, 800, 480, 0xAA000000);

        // The containers are drawn before super.drawStages, so the grid, and then drawPanels,
        // appear above them.
        topBar.draw(g);

        leftPanel.draw(g);
        rightPanel.draw(g);
        bottomPanel.draw(g);
        footerPanel.draw(g);

        super.drawStages(g);
        drawPanels(g);
    }

    // ── Init layout ────────────────────────────────────────────────────────

    @Override
    public final void init() {
        LayoutUtil.loadGroups(26);
        super.init();

        this.stages = new UnitGrid[1];

        // Single grid
        stages[0] = new UnitGrid(0, 2, 2, 14);

        SpriteWidget frame = (SpriteWidget)stages[0].addExtra(new SpriteWidget(0, 3));
        // Shifts the frame up by its own height.
        frame.setBounds(frame.bounds.getLeft(), -frame.bounds.getHeight(), frame.bounds.getWidth(), frame.bounds.getHeight(), 5);

        SpriteWidget bgfx15 = (SpriteWidget)stages[0].addExtra(new SpriteWidget(15, 22));
        bgfx15.setBounds(bgfx15.bounds.getLeft(), -bgfx15.bounds.getHeight(), bgfx15.bounds.getWidth(), bgfx15.bounds.getHeight(), 8);

        // closeButton (gfx#22) — placed in grid[0] cell
        this.closeButton = (Button2)stages[0].addCell(new Button2(0, 22));
        closeButton.setIndex(SoundManager.BUTTON);
        // The close button is moved to x = 800.
        closeButton.setBounds(800, closeButton.bounds.getTop(),
            closeButton.bounds.getWidth(), closeButton.bounds.getHeight(), 8);

        // top_bar panel
        this.topBar = new ScrollList(0, 0, 800, 480, 1);
        backdropSprite = new SpriteWidget(0, 20);
        topBar.addItem(backdropSprite);
        titleLabel = new TextLabel(0, 35, BattleScene.comboBarA,
            Integer.toString(BattleScene.player.stats[14]), 1);
        topBar.addItem(titleLabel);
        // The top bar's top is set to the backdrop sprite's height.
        topBar.setBounds(topBar.bounds.getLeft(), backdropSprite.bounds.getHeight(),
            topBar.bounds.getWidth(), topBar.bounds.getHeight(), 5);

        // left panel, placed off-screen to the left
        this.leftPanel = new ScrollList(0, 0, 800, 480, 1);
        infoSprite = new SpriteWidget(52, 1);
        leftPanel.addItem(infoSprite);
        leftPanel.addItem(new SpriteWidget(52, 4));
        leftPanel.addItem(new SpriteWidget(52, 12));
        leftPanel.addItem(new SpriteWidget(52, 16));
        leftPanel.addItem(new SpriteWidget(52, 20));
        leftPanel.addItem(new SpriteWidget(52, 15));
        leftPanel.addItem(new SpriteWidget(52, 19));
        // The panel's left is the negative of infoSprite's right edge. With infoSprite at left 100
        // and width 200, the panel starts at -300.
        leftPanel.setBounds(-infoSprite.bounds.getLeft() - infoSprite.bounds.getWidth(),
            leftPanel.bounds.getTop(), leftPanel.bounds.getWidth(), leftPanel.bounds.getHeight(), 5);

        // right panel, placed off-screen to the right
        this.rightPanel = new ScrollList(0, 0, 800, 480, 1);
        rankSprite = new SpriteWidget(52, 23);
        rightPanel.addItem(rankSprite);
        rightPanel.addItem(new SpriteWidget(52, 33));
        rightPanel.addItem(new SpriteWidget(52, 26));
        rightPanel.addItem(new SpriteWidget(52, 24));
        rightPanel.addItem(new SpriteWidget(52, 32));
        rightPanel.addItem(new SpriteWidget(52, 27));
        rightPanel.addItem(new SpriteWidget(52, 25));
        // The panel's left is 800 minus rankSprite's left. With rankSprite at left 600, the panel
        // starts at 200.
        rightPanel.setBounds(800 - rankSprite.bounds.getLeft(),
            rightPanel.bounds.getTop(), rightPanel.bounds.getWidth(),
            rightPanel.bounds.getHeight(), 5);

        // bottom panel, placed off-screen to the left
        this.bottomPanel = new ScrollList(0, 0, 800, 480, 1);
        sideSprite = new SpriteWidget(52, 2);
        bottomPanel.addItem(sideSprite);
        bottomPanel.addItem(new SpriteWidget(52, 5));
        bottomPanel.addItem(new SpriteWidget(52, 21));
        bottomPanel.addItem(new SpriteWidget(52, 13));
        bottomPanel.addItem(new SpriteWidget(52, 28));
        bottomPanel.addItem(new SpriteWidget(52, 17));
        bottomPanel.addItem(new SpriteWidget(52, 30));
        bottomPanel.addItem(new SpriteWidget(52, 7));
        bottomPanel.addItem(new SpriteWidget(52, 11));
        // Placed the same way as leftPanel, but keyed to sideSprite's right edge.
        bottomPanel.setBounds(-sideSprite.bounds.getLeft() - sideSprite.bounds.getWidth(),
            bottomPanel.bounds.getTop(), bottomPanel.bounds.getWidth(),
            bottomPanel.bounds.getHeight(), 5);

        // footer panel, placed off-screen to the right
        this.footerPanel = new ScrollList(0, 0, 800, 480, 1);
        sideSprite2 = new SpriteWidget(52, 3);
        footerPanel.addItem(sideSprite2);
        footerPanel.addItem(new SpriteWidget(52, 6));
        footerPanel.addItem(new SpriteWidget(52, 22));
        footerPanel.addItem(new SpriteWidget(52, 14));
        footerPanel.addItem(new SpriteWidget(52, 29));
        footerPanel.addItem(new SpriteWidget(52, 18));
        footerPanel.addItem(new SpriteWidget(52, 31));
        footerPanel.addItem(new SpriteWidget(52, 8));
        footerPanel.addItem(new SpriteWidget(52, 9));
        footerPanel.addItem(new SpriteWidget(52, 10));
        // Placed the same way as rightPanel, but keyed to sideSprite2's left.
        footerPanel.setBounds(800 - sideSprite2.bounds.getLeft(),
            footerPanel.bounds.getTop(), footerPanel.bounds.getWidth(),
            footerPanel.bounds.getHeight(), 5);

        // The UI_MOVE sound plays each time the menu is built.
        SoundManager.getInstance().playSound((int) SoundManager.UI_MOVE);
    }

    @Override
    public final void release() {
        super.release();
        // The null check covers a release after the label was already cleared. Setting it to null
        // lets the next init build a fresh one.
        if (titleLabel != null) {
            titleLabel.release();
        }
        titleLabel = null;
    }
}
