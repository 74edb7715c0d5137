/*
 * Shows a scrollable list of missions from one of two groups, main or side, picked with a two-slot
 * menu, plus a rich-text panel with reward text for one mission. Mission data lives in the shared
 * BattleScene.audio object, and init ends with refreshItemList(0, true), which fills the list and
 * sets the preview from the first shown entry. onInput passes each touch to the list, the back
 * button and the group menu. A type 1 hit on a text row shows its reward text, the back button
 * goes to screen 101, and a group change rebuilds the list but keeps the preview.
 */
package app.ui;

import app.canvas.CanvasPainter;
import app.game.BattleScene;
import app.game.GameUtils;
import app.mission.MissionData;
import app.mission.MissionEntry;
import app.res.SoundManager;
import com.game.ui.Button2;
import com.game.ui.LayoutUtil;
import com.game.ui.Rect2;
import com.game.ui.RichText;
import com.game.ui.ScrollItem;
import com.game.ui.ScrollList;
import com.game.ui.ScrollPanel;
import com.game.ui.Slider;
import com.game.ui.SlotMenu;
import com.game.ui.SpriteWidget;
import com.game.ui.TextLabel;
import com.game.ui.TextSprite;

public final class ItemListScreen extends Widget
{
    ScrollList listPanel, tipPanel2, overlayPanel;
    Button2 backButton;
    public RichText previewPanel;
    ScrollPanel itemList;
    Rect2 titleLabel;
    SlotMenu listBox;
    SpriteWidget headerBar, footerBar;
    Slider scrollBar;
    /**
     * Paired by index with gradientStops for the vertical gradient behind the preview title box:
     * the first color holds up to stop 0.8, then blends into the third by 1.0.
     */
    public static int[] gradientColors = {
        -553315054, -553315054, 333074
    };
    public static float[] gradientStops = {
        0.0F, 0.8F, 1.0F
    };

    //新建任务画面  

    public ItemListScreen()
    {
        // Created only when absent, and before init, because the first list fill in init reads it.
        if (BattleScene.audio == null)
        {
            BattleScene.audio = new MissionData();
        }
        init();
    }

    //刷新任务列表  

    private void refreshItemList(int listType, boolean refreshPreview)
    {
        // Counts are refreshed and main missions sorted before the rows are built.
        BattleScene.audio.refreshCounts();
        MissionData dataQuest = BattleScene.audio;
        dataQuest.sortMainMissions();
        MissionEntry[] source;
        dataQuest = BattleScene.audio;
        int count_C;
        int count_R;
        int count_A;
        switch (listType)
        {
            case 0:
                count_A = dataQuest.activeMainCount;
                count_R = dataQuest.submittedMainCount;
                count_C = dataQuest.completedMainCount;
                break;
            case 1:
                count_A = dataQuest.activeSideCount;
                count_R = dataQuest.submittedSideCount;
                count_C = dataQuest.completedSideCount;
                break;
            default:
                break;
        }
        // Old rows are removed first; otherwise switching groups would leave them in place.
        itemList.clearItems();
        // Layout row 5 of set 13 gives the first row's x, y, width and height, and the gap is row
        // 6's top minus row 5's bottom: row 5 at y=100 with height 40 and row 6 at y=150 give a
        // spacing of 10.
        short[] itemRect = LayoutUtil.getRect(13, 5);
        short itemX;
        itemX = itemRect[0];
        short itemY;
        itemY = itemRect[1];
        short itemW;
        itemW = itemRect[2];
        short itemH;
        itemH = itemRect[3];
        int itemSpacing;
        itemSpacing = LayoutUtil.getRect(13, 6)[1] - itemY - itemH;
        dataQuest = BattleScene.audio;
        // Type 0 lists main missions and type 1 side missions.
        switch (listType)
        {
            case 0:
                source = MissionData.mainMissions;
                break;
            case 1:
                source = MissionData.sideMissions;
                break;
            default:
                source = null;
                break;
        }
        // rows are laid out only for entries that are shown
        int count_4 = 0;
        // Entries in state 0 get no row, and count_4 counts only shown ones, so rows pack without
        // gaps: with the numbers above, the third shown row sits at y = 100 + 2 * 50 = 200,
        // however many hidden entries came before it.
        for (int i = 0; i < source.length; i++)
        {
            if (source[i].getState() != 0)
            {
                SpriteWidget bgItem;
                // Each shown entry adds two items with the same bounds: a background sprite on
                // frame 1 and a text sprite.
                bgItem = new SpriteWidget(13, 5);
                bgItem.setFrame2(1);
                bgItem.bounds.setBounds(itemX, count_4 * (itemH + itemSpacing) + itemY, itemW, itemH);
                itemList.addItem(bgItem);
                TextSprite titleItem;
                titleItem = new TextSprite(13, 5);
                titleItem.bounds.setBounds(itemX, count_4 * (itemH + itemSpacing) + itemY, itemW, itemH);
                titleItem.setCompact();
                // The label set as text is the key passed to findRewardText, both here and when
                // onInput reads it back.
                titleItem.setText(source[i].getLabel());
                titleItem.setLabel(source[i].getDescription());
                titleItem.setColor(source[i].getColor());
                itemList.addItem(titleItem);
                // Only the first shown entry sets the preview, and only when asked; if no entry is
                // shown, the preview keeps its old text.
                if (count_4 == 0 &&
                    refreshPreview)
                {
                    previewPanel.setText(MissionData.findRewardText(source[i].getLabel()));
                }
                count_4++;
            }
        }
    }

    @Override
    public final void update()
    {
    }

    @Override
    public final void onInput(int x, int y, byte eventType)
    {
        // On a type 1 hit, every hit item is checked, and only type 6 items are cast to text
        // sprites, so the background sprites sharing their bounds are skipped.
        if (itemList.handleTouch(x, y, eventType) &&
            eventType == 1)
        {
            ScrollItem selectedItem;
            for (int i = 0; i < itemList.hitItems.size(); i++)
            {
                selectedItem = (ScrollItem) itemList.hitItems.get(i);
                if (selectedItem.item.getType() == 6)
                {
                    previewPanel.setText(MissionData.findRewardText(((TextSprite) selectedItem.item).text));
                }
            }
        }
        // When the back button fires, the group menu does not get this event.
        if (backButton.handleTouch(x, y, eventType) &&
            eventType == 1)
        {
            BattleScene.setScreen(101);
        }
        else
        {
            int listTypeAttrib;
            // The selection is read before the menu handles the touch, so the list is rebuilt only
            // on a real change; false keeps the current preview text.
            listTypeAttrib = listBox.getSelected();
            if (listBox.handleTouch(x, y, eventType) &&
                listBox.getSelected() != listTypeAttrib)
            {
                refreshItemList(listBox.getSelected(), false);
            }
        }
    }

    @Override
    public final void drawStages(CanvasPainter canvas)
    {
        super.drawStages(canvas);
        BattleScene.drawFrame(canvas);
        // Fills the whole 800 by 480 layout over the frame just drawn.
        GameUtils.drawWithClip(canvas, 0, 0, 800, 480, -1442840576);
        footerBar.draw(canvas);
        headerBar.draw(canvas);
        tipPanel2.draw(canvas);
        listPanel.draw(canvas);
        overlayPanel.draw(canvas);
        drawPanels(canvas);
        if (previewPanel.enabled)
        {
            // The gradient runs from the top to the bottom of titleLabel and shades one rounded
            // fill with corner radius 5; clearShader keeps it off later draws.
            canvas.setLinearGradient(titleLabel.getLeft(), titleLabel.getTop(), titleLabel.getLeft(), titleLabel.getHeight() + titleLabel.getTop(), gradientColors, gradientStops);
            canvas.setColor(-16777216);
            canvas.fillRoundRect(titleLabel.getLeft(), titleLabel.getTop(), titleLabel.getWidth(), titleLabel.getHeight(), 5, 5);
            canvas.clearShader();
        }
        previewPanel.draw(canvas);
        backButton.draw(canvas);
    }

    @Override
    public final void init()
    {
        super.init();
        footerBar = new SpriteWidget(0, 3);
        // Top set to minus its own height, just above the screen edge.
        footerBar.setBounds(footerBar.bounds.getLeft(), -footerBar.bounds.getHeight(), footerBar.bounds.getWidth(), footerBar.bounds.getHeight(), 5);
        headerBar = new SpriteWidget(13, 12);
        headerBar.setBounds(headerBar.bounds.getLeft(), -headerBar.bounds.getHeight(), headerBar.bounds.getWidth(), headerBar.bounds.getHeight(), 5);
        tipPanel2 = new ScrollList(0, 0, 800, 480, 1);
        SpriteWidget bannerSprite;
        bannerSprite = new SpriteWidget(0, 20);
        tipPanel2.addItem(bannerSprite);
        // Shows player stat 14 as decimal text.
        tipPanel2.addItem(new TextLabel(0, 35, BattleScene.comboBarA, Integer.toString(BattleScene.player.stats[14]), 1));
        // The panel's top moves down by the banner's height.
        tipPanel2.setBounds(tipPanel2.bounds.getLeft(), bannerSprite.bounds.getHeight(), tipPanel2.bounds.getWidth(), tipPanel2.bounds.getHeight(), 5);
        backButton = new Button2(0, 22);
        backButton.setIndex(SoundManager.BUTTON);
        // Left edge at 800, the right side of the 800-wide layout.
        backButton.setBounds(800, backButton.bounds.getTop(), backButton.bounds.getWidth(), backButton.bounds.getHeight(), 8);
        listPanel = new ScrollList(0, 0, 800, 480, 1);
        listBox = new SlotMenu(13, 1, 2);
        itemList = new ScrollPanel(13, 18);
        scrollBar = new Slider(13, 17, "scrollbar");
        // Linked to the item list and also added to listPanel, which draws it.
        itemList.setScrollBar(scrollBar);
        listBox.setIndex(SoundManager.BUTTON);
        listPanel.addItem(listBox);
        listPanel.addItem(new SpriteWidget(13, 2));
        listPanel.addItem(itemList);
        listPanel.addItem(scrollBar);
        overlayPanel = new ScrollList(0, 0, 800, 480, 1);
        overlayPanel.addItem(new SpriteWidget(13, 7));
        previewPanel = new RichText(13, 19, 20);
        previewPanel.textColor = 12625026;
        titleLabel = new Rect2(LayoutUtil.getRect(13, 16));
        // Runs last because it writes to itemList and previewPanel, both created above.
        refreshItemList(0, true);
    }

    @Override
    public final void release()
    {
        super.release();
        previewPanel = null;
    }
}
