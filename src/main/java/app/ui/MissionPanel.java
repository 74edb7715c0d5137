/*
 * Screen listing every achievement from AchievementManager as a scrollable row showing its title
 * and whether it is done, with a row of tab buttons that switch SceneManager scenes. init builds
 * all widgets once, reading the achievements and the player's stats[14] at that moment, so later
 * changes show only when the panel is rebuilt. onInput gives the list first claim on a touch, and
 * tapping a row puts that achievement's description in scrollView. The mail tab is highlighted as
 * the current one, and drawStages layers frame, panels, list, scroll bar backing, text and back
 * button in a fixed order.
 */
package app.ui;

import app.game.Achievement;
import app.game.AchievementManager;
import app.game.BattleScene;
import app.game.GameUtils;
import app.res.SoundManager;

import com.game.ui.Button2;
import com.game.ui.LayoutUtil;
import com.game.ui.Rect2;
import com.game.ui.RichText;
import com.game.ui.ScrollItem;
import com.game.ui.ScrollList;
import com.game.ui.ScrollPanel;
import com.game.ui.Slider;
import com.game.ui.SpriteWidget;
import com.game.ui.TextLabel;
import com.game.ui.TextSprite;
import com.game.ui.UnitGrid;

import app.canvas.CanvasPainter;

public final class MissionPanel extends Widget {
    Button2 missionButton;
    Button2 questButton;
    Button2 shopButton;
    Button2 bagButton;
    Button2 mailButton;
    Button2 rewardButton;
    Button2 backButton;
    ScrollList backgroundPanel;
    ScrollList contentPanel;
    ScrollList overlayPanel;
    ScrollPanel missionList;
    public RichText scrollView;
    Rect2 scrollBar;
    Slider scrollbarWidget;
    int[] gradientColors;
    float[] gradientStops;
    public MissionPanel()
    {
        // These three colors, with the three stops below, fill the scroll view's bar backing in
        // drawStages; both arrays must keep the same length.
        gradientColors = new int[] {
            -553315054, -553315054, 333074
        };
        gradientStops = new float[] {
            0.0F, 0.8F, 1.0F
        };
        init();
    }

    /**
     * No per-frame work; the panel changes only through onInput.
     */
    @Override
    public final void update()
    {
    }

    @Override
    public final void onInput(int x, int y, byte action)
    {
        // Whenever the list claims a touch the method returns, so the tab and back buttons never
        // see it.
        if(missionList.handleTouch(x, y, action))
        {
            if(action == 1)
            {
                // Each row adds a background sprite and a label at the same bounds, so both can be
                // hit; only type 6 items, the TextSprite labels, set the text, and if several are
                // hit the last one wins.
                for(int itemIdx = 0; itemIdx < missionList.hitItems.size(); itemIdx++) // hitItems 是 ScrollPanel 的成员变量
                {
                    ScrollItem si = (ScrollItem)missionList.hitItems.get(itemIdx);
                    if(si.item.getType() == 6)
                        scrollView.setText(AchievementManager.describe(((TextSprite)si.item).text));
                }

            }
            return;
        }
        // Each button's handleTouch runs in turn until one reports the touch with action 1; the
        // tabs map to SceneManager ids 0, 1, 2, 4 and 3, which build GameScene, InventoryScreen,
        // SkillUpgradeScreen, EnhanceScreen and MainMenuScreen.
        if(missionButton.handleTouch(x, y, action) && action == 1)
        {
            SceneManager.switchScene(0);
        } else
        if(questButton.handleTouch(x, y, action) && action == 1)
        {
            SceneManager.switchScene(1);
        } else
        if(shopButton.handleTouch(x, y, action) && action == 1)
        {
            SceneManager.switchScene(2);
        } else
        if(bagButton.handleTouch(x, y, action) && action == 1)
        {
            SceneManager.switchScene(4);
        } else
        // the highlighted tab belongs to this screen, so a tap on it does nothing
        if(!mailButton.handleTouch(x, y, action) || action != 1)
        {
            if(rewardButton.handleTouch(x, y, action) && action == 1)
                SceneManager.switchScene(3);
            else
            if(backButton.handleTouch(x, y, action) && action == 1)
                BattleScene.setScreen(101);
        }
    }

    @Override
    public final void drawStages(CanvasPainter cp)
    {
        // Order matters: dim layer over the frame, background panel under the tab stage, then list
        // and slider, then the overlay sprite, and the back button last so it stays on top.
        BattleScene.drawFrame(cp);
        GameUtils.drawWithClip(cp, 0, 0, 800, 480, 0xaa000000);
        backgroundPanel.draw(cp);
        super.drawStages(cp);
        contentPanel.draw(cp);
        overlayPanel.draw(cp);
        if(scrollView.enabled)
        {
            // 滚动条
            cp.setLinearGradient(scrollBar.getLeft(), scrollBar.getTop(), scrollBar.getLeft(), scrollBar.getTop() + scrollBar.getHeight(), gradientColors, gradientStops);
            cp.setColor(0xff000000);
            cp.fillRoundRect(scrollBar.getLeft(), scrollBar.getTop(), scrollBar.getWidth(), scrollBar.getHeight(), 5, 5);
            // Clearing the shader keeps the gradient from tinting the text and back button drawn
            // after it.
            cp.clearShader();
        }
        scrollView.draw(cp);
        backButton.draw(cp);
    }

    @Override
    public final void init()
    {
        super.init();

        stages = new UnitGrid[1];
        stages[0] = new UnitGrid(0, 7, 1, 22);
        SpriteWidget titleSprite = (SpriteWidget)stages[0].addExtra(new SpriteWidget(0, 3));
        // The title and every tab get a top of minus their own height, keeping left, width and
        // height; the last argument is 5 for the title and mission tab and 8 for the others.
        titleSprite.setBounds(titleSprite.bounds.getLeft(), -titleSprite.bounds.getHeight(), titleSprite.bounds.getWidth(), titleSprite.bounds.getHeight(), 5);
        missionButton = (Button2)stages[0].addCell(new Button2(0, 5));
        questButton = (Button2)stages[0].addCell(new Button2(0, 6));
        shopButton = (Button2)stages[0].addCell(new Button2(0, 7));
        bagButton = (Button2)stages[0].addCell(new Button2(0, 12));
        mailButton= (Button2)stages[0].addCell(new Button2(0, 13));
        mailButton.setHighlighted();
        rewardButton = (Button2)stages[0].addCell(new Button2(0, 14));
        backButton = new Button2(0, 22);
        backButton.setIndex(SoundManager.BUTTON);
        missionButton.setBounds(missionButton.bounds.getLeft(), -missionButton.bounds.getHeight(), missionButton.bounds.getWidth(), missionButton.bounds.getHeight(), 5);
        questButton.setBounds(questButton.bounds.getLeft(), -questButton.bounds.getHeight(), questButton.bounds.getWidth(), questButton.bounds.getHeight(), 8);
        shopButton.setBounds(shopButton.bounds.getLeft(), -shopButton.bounds.getHeight(), shopButton.bounds.getWidth(), shopButton.bounds.getHeight(), 8);
        bagButton.setBounds(bagButton.bounds.getLeft(), -bagButton.bounds.getHeight(), bagButton.bounds.getWidth(), bagButton.bounds.getHeight(), 8);
        mailButton.setBounds(mailButton.bounds.getLeft(), -mailButton.bounds.getHeight(), mailButton.bounds.getWidth(), mailButton.bounds.getHeight(), 8);
        rewardButton.setBounds(rewardButton.bounds.getLeft(), -rewardButton.bounds.getHeight(), rewardButton.bounds.getWidth(), rewardButton.bounds.getHeight(), 8);
        // Left set to 800, the right edge of the screen area. The back button is not a grid cell,
        // so drawStages and onInput handle it directly.
        backButton.setBounds(800, backButton.bounds.getTop(), backButton.bounds.getWidth(), backButton.bounds.getHeight(), 8);
        backgroundPanel = new ScrollList(0, 0, 800, 480, 1);
        SpriteWidget panelSprite = new SpriteWidget(0, 20);
        backgroundPanel.addItem(panelSprite);
        // The number is read once here and does not update while the panel is open.
        backgroundPanel.addItem(new TextLabel(0, 35, BattleScene.comboBarA, Integer.toString(BattleScene.player.stats[14]), 1));
        // Moves the background panel's top down by the height of its sprite.
        backgroundPanel.setBounds(backgroundPanel.bounds.getLeft(), panelSprite.bounds.getHeight(), backgroundPanel.bounds.getWidth(), backgroundPanel.bounds.getHeight(), 5);
        stages[0].layoutCells();
        // Focus starts on the grid's first cell.
        cursorTarget = stages[0].cells[0][0];

        contentPanel = new ScrollList(0, 0, 800, 480, 1);
        overlayPanel = new ScrollList(0, 0, 800, 480, 1);
        missionList = new ScrollPanel(32, 19);
        contentPanel.addItem(new SpriteWidget(32, 1));
        contentPanel.addItem(missionList);
        overlayPanel.addItem(new SpriteWidget(32, 3));
        scrollView = new RichText(32, 5, 20);
        scrollView.textColor = 12625026;
        scrollBar = new Rect2(LayoutUtil.getRect(32, 4));
        scrollbarWidget = new Slider(32, 18, "scrollbar");
        missionList.setScrollBar(scrollbarWidget);
        // The slider follows missionList and is drawn by contentPanel.
        contentPanel.addItem(scrollbarWidget);
        // The list starts empty, so it holds only the rows added below.
        missionList.clearItems();

        short[] rowRect = LayoutUtil.getRect(32, 12);
        short rowX = rowRect[0];
        short rowY = rowRect[1];
        short rowWidth = rowRect[2];
        short rowHeight = rowRect[3];
        // gap between rows, taken from where the next row starts
        int rowGap = LayoutUtil.getRect(32, 13)[1] - rowY - rowHeight;
        // row always equals i here; it sets the y of each sprite and label pair.
        int row = 0;
        for(int i = 0; i < AchievementManager.achievements.size(); i++)
        {
            SpriteWidget rowBackground = new SpriteWidget(32, 12);
            rowBackground.setFrame(1);
            // Row y is (rowHeight + rowGap) * row + rowY. Example: rowY 100, rowHeight 60 and the
            // next row's rect at 170 give a gap of 10, so row 2 sits at y 240.
            rowBackground.bounds.setBounds(rowX, (rowHeight + rowGap) * row + rowY, rowWidth, rowHeight);
            missionList.addItem(rowBackground);
            TextSprite label = new TextSprite(32, 14);
            label.bounds.setBounds(rowX, (rowHeight + rowGap) * row + rowY, rowWidth, rowHeight);
            label.setCompact();
            Achievement achievement = (Achievement)AchievementManager.achievements.get(i);
            // The sprite's label holds the achievement description, and its text the title with a
            // completion suffix.
            label.setLabel(achievement.description);
            // Shown as completed when either ready or done is set; green 65280 is
            // 0x00FF00.
            if(!achievement.ready && !achievement.done)
            {
                label.setColor(0);
                label.setText(new StringBuilder(String.valueOf(achievement.title)).append("(未完成)").toString());
            } else
            {
                label.setColor(65280);
                label.setText(new StringBuilder(String.valueOf(achievement.title)).append("(已完成)").toString());
            }
            missionList.addItem(label);
            row++;
        }
    }

    @Override
    public final void release()
    {
        super.release();
    }

}
