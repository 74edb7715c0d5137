/*
 * Shows four item cards in a 2x2 grid beside an animated figure, a slow-scrolling paused bio text
 * and a description line. init reads each card's item id from itemStatTable rows 21 to 24, copies
 * five indices per item from mobSkillsB into gridIndices and loads the animation data if it is not
 * yet present. When one of key bits 1, 2, 4 or 8 is pressed, update maps the cursor to a card,
 * refreshes the description and calls refreshIcons, which pushes that card's five stat-derived
 * suit parts into animFrame's animator. drawStages loops the figure through the actions in
 * frameIds, and key bits 8192 and 16384 switch to screens 16 and 3.
 */
package app.ui;

import app.game.BattleScene;
import app.game.ResourceLoader;
import app.input.InputState;

import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import com.game.render.gl.AnimationData;
import com.game.ui.SpriteWidget;
import com.game.ui.TextSprite;
import com.game.ui.UnitGrid;
import com.game.ui.UnitSprite;

import java.lang.reflect.Array;

import app.canvas.CanvasPainter;

public final class WeaponScene extends Widget {
   public String[] labels;
   public UnitSprite[] cardSlots;
   /**
    * Four rows of five indices, one row per card, filled from mobSkillsB in init and read by
    * refreshIcons.
    */
   public short[][] gridIndices;
   public SpriteWidget animFrame;
   public TextSprite descriptionText;
   public int frameIndex = 0;
   /**
    * Index matches both cardSlots and the rows of gridIndices.
    */
   public Equipment[] icons = new Equipment[4];
   /**
    * Actions the figure plays in turn; frameIndex points into this array.
    */
   public int[] frameIds = new int[]{12, 13, 14};

   public WeaponScene() {
      this.init();
   }

   /**
    * Needs animFrame to exist, so init calls it only after creating the sprite. For each index k
    * in the slot's row it sets suit part itemStatTable[mobSkillsB[k][11]][1] to the value
    * mobStats[k][4].
    */
   private void refreshIcons(int slot) {
      int index = 0;

      while(true) {
         if (index >= this.gridIndices[slot].length) {
            return;
         }

         short statValue = GameData.mobStats[this.gridIndices[slot][index]][4];
         short statRow = GameData.mobSkillsB[this.gridIndices[slot][index]][11];
         this.animFrame.animator.setSuitPart(GameData.itemStatTable[statRow][1], statValue);
         ++index;
      }
   }

   @Override
   public final void update() {
      int slot = 3;
      // Key bit 8192 is checked before super.update, so that press leaves the screen without the
      // base update running this frame.
      if (InputState.isPressed(8192)) {
         this.closePanels();
         BattleScene.setScreen(16);
      } else {
         super.update();
         if (InputState.isPressed(16384)) {
            BattleScene.setScreen(3);
         } else {
            // The slot is found by identity against the four cards; any other target falls back to
            // slot 0, and the initial 3 is always overwritten on this path.
            if (cursorTarget == this.cardSlots[0]) {
               slot = 0;
            } else if (cursorTarget == this.cardSlots[1]) {
               slot = 1;
            } else if (cursorTarget == this.cardSlots[2]) {
               slot = 2;
            } else if (cursorTarget == this.cardSlots[3]) {
               slot = 3;
            } else {
               slot = 0;
            }

            // The text and suit parts change only on a frame where one of key bits 1, 2, 4 or 8 is
            // pressed.
            if (!InputState.isPressed(1) && !InputState.isPressed(2) && !InputState.isPressed(4) && !InputState.isPressed(8)) {
               return;
            }

            this.descriptionText.setText(((UnitSprite)cursorTarget).getUnit().getSubtitle());
            this.refreshIcons(slot);
         }

      }
   }

   @Override
   public final void drawStages(CanvasPainter canvas) {
      super.drawStages(canvas);
      this.animFrame.draw(canvas);
      // cycle through the frame list each time the current animation finishes
      if (this.animFrame.animator.hasFlag(4)) {
         this.animFrame.animator.clearFlag(15);
         this.animFrame.animator.addFlag(8);
         this.animFrame.animator.setSequenceIndex(0);
         ++this.frameIndex;
         if (this.frameIndex >= this.frameIds.length) {
            this.frameIndex = 0;
         }

         this.animFrame.animator.startAction(this.frameIds[this.frameIndex]);
      }

      drawPanels(canvas);
   }

   @Override
   public final void init() {
      // The animation file is loaded only while image slot 30 is empty, so later inits reuse what
      // is loaded; levelCounts is replaced by a one-entry array holding 30.
      if (ResourceLoader.imageArrayA[30] == null) {
         BattleScene.levelCounts = null;
         BattleScene.levelCounts = new int[1];
         BattleScene.levelCounts[0] = 30;
         AnimationData.loadAnimations("animation.bin", BattleScene.levelCounts, ResourceLoader.imageArrayA, ResourceLoader.imageArrayB);
      }

      int[] dimensions = new int[]{4, 5};
      // Same as new short[4][5]: four cards, five indices each.
      this.gridIndices = (short[][])Array.newInstance(Short.TYPE, dimensions);
      this.labels = new String[4];

      for(int i = 0; i < this.gridIndices.length; ++i) {
         short itemId = GameData.itemStatTable[i + 21][1];
         this.icons[i] = Equipment.createItem((byte)0, itemId);
         // The label joins the item's two mobNames entries with "|-|".
         this.labels[i] = new StringBuilder(String.valueOf(GameData.mobNames[itemId][0])).append("|-|").append(GameData.mobNames[itemId][1]).toString();

         for(int j = 0; j < this.gridIndices[i].length; ++j) {
            this.gridIndices[i][j] = GameData.mobSkillsB[itemId][j];
         }
      }

      super.init();
      this.cardSlots = new UnitSprite[4];
      this.stages = new UnitGrid[1];
      this.stages[0] = new UnitGrid(0, 2, 2, 10);
      this.stages[0].addExtra(new SpriteWidget(21, 1));
      TextSprite bioText = (TextSprite)this.stages[0].addExtra(new TextSprite(21, 4, "拥有巨大的体型和惊人的力量,|可以使用大剑,锤子和斧子等普通战士难以挥动的重型武器.|怒气是野蛮人的力量来源,受到伤害越多怒气增长的越快,|不断的攻击也可迅速提高怒气."));
      bioText.enableScroll();
      bioText.setSlowScroll();
      bioText.pauseScroll();
      this.descriptionText = (TextSprite)this.stages[0].addExtra(new TextSprite(21, 6));
      this.cardSlots[0] = (UnitSprite)this.stages[0].setCell(new UnitSprite(21, 5, this.icons[0]), 0, 0);
      this.cardSlots[1] = (UnitSprite)this.stages[0].setCell(new UnitSprite(21, 5, this.icons[1]), 0, 1);
      // Cards 1 to 3 are placed from card 0's bounds, 22 px to the right and 21 px down; for
      // example card 0 at left 100 with width 60 puts card 1 at left 182.
      this.cardSlots[1].bounds.setBounds(this.cardSlots[0].bounds.getLeft() + this.cardSlots[0].bounds.getWidth() + 22, this.cardSlots[0].bounds.getTop(), this.cardSlots[0].bounds.getWidth(), this.cardSlots[0].bounds.getHeight());
      this.cardSlots[2] = (UnitSprite)this.stages[0].setCell(new UnitSprite(21, 5, this.icons[2]), 1, 0);
      this.cardSlots[2].bounds.setBounds(this.cardSlots[0].bounds.getLeft(), this.cardSlots[0].bounds.getTop() + this.cardSlots[0].bounds.getHeight() + 21, this.cardSlots[0].bounds.getWidth(), this.cardSlots[0].bounds.getHeight());
      this.cardSlots[3] = (UnitSprite)this.stages[0].setCell(new UnitSprite(21, 5, this.icons[3]), 1, 1);
      this.cardSlots[3].bounds.setBounds(this.cardSlots[0].bounds.getLeft() + this.cardSlots[0].bounds.getWidth() + 22, this.cardSlots[0].bounds.getTop() + this.cardSlots[0].bounds.getHeight() + 21, this.cardSlots[0].bounds.getWidth(), this.cardSlots[0].bounds.getHeight());
      this.cardSlots[0].freeze();
      this.cardSlots[1].freeze();
      this.cardSlots[2].freeze();
      this.cardSlots[3].freeze();
      this.animFrame = new SpriteWidget(0, 3, 27, 8);
      this.animFrame.alignment = 33;
      this.animFrame.setFrame2(8);
      this.animFrame.animator.startAction(this.frameIds[this.frameIndex]);
      this.stages[0].layoutCells();
      // The cursor starts on the top-left cell, and the suit parts and description are filled for
      // slot 0 so the first card is shown before any key press.
      cursorTarget = this.stages[0].cells[0][0];
      this.closePanels();
      this.refreshIcons(0);
      this.descriptionText.setText(((UnitSprite)cursorTarget).getUnit().getSubtitle());
   }

   @Override
   public final void release() {
      this.closePanels();
      super.release();
      // animFrame is released after super.release and then cleared; the next init builds a new
      // one.
      this.animFrame.release();
      this.animFrame = null;
      this.labels = null;
      this.gridIndices = null;
   }
}
