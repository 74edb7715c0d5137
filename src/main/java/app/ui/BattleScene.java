/*
 * Runs a two-phase entrance for an 800x480 area. The first update after init enables the panels,
 * slide sprites, tabs and tiles and fires an emitter burst. drawStages then shrinks and turns the
 * warning banner a step per frame, and once its zoom is at most 1 the next update enables the
 * confirm, back, close and item-list controls with a second burst. onInput offers a touch to the
 * buttons, then to the horizontal item list built from GameData rows, then to the six card
 * buttons, and closes panels when none of them takes it.
 */
package app.ui;

import app.canvas.GameCanvas;
import app.game.GameUtils;
import app.res.SoundManager;

import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import com.game.ui.Button2;
import com.game.ui.LayoutUtil;
import com.game.ui.Rect2;
import com.game.ui.ScrollItem;
import com.game.ui.ScrollPanel;
import com.game.ui.SpriteWidget;
import com.game.ui.UnitSprite;

import app.canvas.CanvasPainter;

/**
 * Intro scene: panels slide in, a warning banner spins and shrinks, then the confirm, back and
 * reward controls appear. It drives the star emitter that is static and shared with the other
 * Widget screens.
 */
public final class BattleScene extends Widget {
   /**
    * Banner scale factor; it starts at 2.5, drops by 0.2 per animated frame in drawStages and
    * gates the second phase in update once it is at most 1.
    */
   float zoom;
   SpriteWidget backdrop;
   SpriteWidget frontOverlay;
   /**
    * Five sprites, each placed with its left edge at x = 800 in init; index 4 is where the first
    * emitter burst is aimed.
    */
   SpriteWidget[] slideSprites;
   SpriteWidget leftPanel;
   SpriteWidget rightPanel;
   SpriteWidget warningBanner;
   SpriteWidget hudFrame;
   /**
    * Six tabs; every loop over them uses the literal 6, so the array size and those loops must
    * change together.
    */
   SpriteWidget[] tabSprites;
   /**
    * Seventeen tiles; as with the tabs, each loop over them uses the literal 17.
    */
   SpriteWidget[] tileSprites;
   String statusText = "";
   Button2 confirmButton;
   Button2 backButton;
   /**
    * Rotation passed to canvas.rotate for the banner; it grows by 30 on each animated frame.
    */
   int scrollOffset = 0;
   ScrollPanel itemList;
   SpriteWidget closeButton;
   /**
    * Six item cards built once in init; they use the same layout entries (group 54, ids 25, 33,
    * 26, 27, 29, 30) as tabSprites in the same order, and are drawn after the tabs.
    */
   UnitSprite[] cardButtons;

   public BattleScene() {
      // Set here rather than in init, so a later init call does not restart the banner animation:
      // zoom keeps the value it ended at.
      this.zoom = 2.5F;
      this.init();
   }

   /**
    * Moves the star emitter to the given rectangle and unlocks it, so each phase change gives one
    * burst of speed sparkles there.
    */
   private static void applyTarget(Rect2 target, int speed) {
      starEmitter.spawnArea.copyFrom(target);
      starEmitter.spawnPerFrame = speed;
      starEmitter.lockFlag = 0;
   }

   @Override
   public final void update() {
      // The emitter steps every frame before any retarget below, so a burst set here spawns on
      // the next frame.
      starEmitter.update();
      int i;
      // Runs once per init: this block enables leftPanel itself, so on later frames the test fails
      // and it is skipped.
      if (!this.leftPanel.isEnabled()) {
         applyTarget(this.slideSprites[4].bounds, 30);
         this.leftPanel.setEnabled(true);
         this.rightPanel.setEnabled(true);
         this.warningBanner.setEnabled(true);
         this.hudFrame.setEnabled(true);

         for(i = 0; i < this.slideSprites.length; ++i) {
            this.slideSprites[i].setEnabled(true);
         }

         for(i = 0; i < 6; ++i) {
            this.tabSprites[i].setEnabled(true);
         }

         for(i = 0; i < 17; ++i) {
            this.tileSprites[i].setEnabled(true);
         }
      }

      // zoom only drops in drawStages, and once confirmButton is enabled this block stops firing
      // on later frames; the stronger burst of 50 is aimed at the banner.
      if (this.zoom <= 1.0F && !this.confirmButton.isEnabled()) {
         applyTarget(this.warningBanner.bounds, 50);
         this.confirmButton.setEnabled(true);
         this.itemList.setEnabled(true);
         this.closeButton.setEnabled(true);
         this.backButton.setEnabled(true);
      }

   }

   @Override
   public final void onInput(int x, int y, byte action) {
      // Touches are offered in a fixed order (confirm, back, item list, cards); the first widget
      // whose handleTouch returns true takes the touch and later ones never see it.
      if (this.confirmButton.handleTouch(x, y, action)) {
         if (action == 1) {
            this.closePanels();
            // Fully qualified because that class shares this class's simple name.
            app.game.BattleScene.billing.a((byte) 16);
         }

      } else if (this.backButton.handleTouch(x, y, action)) {
         if (action == 1) {
            this.closePanels();
            app.game.BattleScene.setScreen(23);
         }

      } else {
         if (this.itemList != null && this.itemList.isEnabled() && this.itemList.handleTouch(x, y, action)) {
            // Action 2 closes panels without returning here; the action-1 check still follows, and
            // the method returns after this block either way.
            if (action == 2) {
               this.closePanels();
            }

            if (action == 1) {
               int i;
               // Each listed card has a background widget with the same bounds added just before
               // it, so the type-4 check, not the hit order, picks the entry that is cast to
               // UnitSprite; only the first such entry is used.
               for(i = 0; i < this.itemList.hitItems.size(); ++i) {
                  ScrollItem scrollItem = (ScrollItem)this.itemList.hitItems.get(i);
                  if (scrollItem.item.getType() == 4) {
                     UnitSprite unitSprite = (UnitSprite)scrollItem.item;
                     unitSprite.handleTouch(x, y, action);
                     // The text is placed at the card's anchor point 3, the same anchor drawStages
                     // uses as the banner's pivot.
                     pausePanel.setItemText(unitSprite.getUnit().getSaleText(), unitSprite.bounds.anchorPoint(3)[0], unitSprite.bounds.anchorPoint(3)[1], unitSprite.getUnit());
                     return;
                  }
               }

               // An action-1 touch on the list that hit no entries closes panels.
               if (this.itemList.hitItems.size() <= 0) {
                  this.closePanels();
               }
            }

            return;
         }

         int i;
         for(i = 0; i < 6; ++i) {
            // A card hit with any action other than 1 does not return, so the loop goes on and the
            // method ends in closePanels.
            if (this.cardButtons[i] != null && this.cardButtons[i].handleTouch(x, y, action) && action == 1) {
               UnitSprite unitSprite = this.cardButtons[i];
               pausePanel.setItemText(unitSprite.getUnit().getSaleText(), unitSprite.bounds.anchorPoint(3)[0], unitSprite.bounds.anchorPoint(3)[1], unitSprite.getUnit());
               return;
            }
         }

         // Reached when no widget above took the touch, or when a card was touched without action
         // 1.
         this.closePanels();
      }
   }

   @Override
   public final void drawStages(CanvasPainter canvas) {
      app.game.BattleScene.drawFrame(canvas);
      // Called over the full 800x480 area before any sprite of this scene, so whatever it paints
      // lies beneath them.
      GameUtils.drawWithClip(canvas, 0, 0, 800, 480, -1442840576);
      this.backdrop.draw(canvas);
      this.frontOverlay.draw(canvas);
      // The emitter is drawn above the backdrop and overlay but below every sprite drawn after it.
      starEmitter.draw(canvas);

      int i;
      for(i = 0; i < this.slideSprites.length; ++i) {
         this.slideSprites[i].draw(canvas);
      }

      for(i = 0; i < 6; ++i) {
         this.tabSprites[i].draw(canvas);
      }

      for(i = 0; i < 17; ++i) {
         this.tileSprites[i].draw(canvas);
      }

      this.leftPanel.draw(canvas);
      this.rightPanel.draw(canvas);
      // the banner spins and shrinks around its anchor until it reaches normal size
      if (this.warningBanner.isEnabled() && this.zoom > 1.0F) {
         int pivotX = this.warningBanner.bounds.anchorPoint(3)[0];
         int pivotY = this.warningBanner.bounds.anchorPoint(3)[1];
         // Rotate and scale share one pivot; both change the whole canvas, so every draw until
         // resetMatrix is transformed.
         canvas.rotate(this.scrollOffset, pivotX, pivotY);
         canvas.scale(this.zoom, this.zoom, pivotX, pivotY);
      }

      this.warningBanner.draw(canvas);
      // The same test is made again before zoom changes, so the matrix is reset on exactly the
      // frames it was transformed; testing after the decrement would leave the last transformed
      // frame unreset.
      if (this.warningBanner.isEnabled() && this.zoom > 1.0F) {
         this.scrollOffset += 30;
         // From 2.5 the banner is drawn at 2.5, 2.3, ..., 1.1 (eight frames, angles 0 to 210); the
         // eighth decrement leaves about 0.9, the sound plays once, and later frames draw the
         // banner untransformed.
         this.zoom -= 0.2F;
         if (this.zoom <= 1.0F) {
            SoundManager.getInstance().playSound((int)SoundManager.TITLE);
         }

         canvas.resetMatrix();
      }

      this.hudFrame.draw(canvas);
      this.closeButton.draw(canvas);
      this.itemList.draw(canvas);
      if (this.cardButtons != null) {
         for(i = 0; i < 6; ++i) {
            this.cardButtons[i].draw(canvas);
         }
      }

      this.confirmButton.draw(canvas);
      this.backButton.draw(canvas);
      // Drawn last, so whatever drawPanels paints sits above every control.
      drawPanels(canvas);
   }

   @Override
   public final void init() {
      LayoutUtil.loadGroups(25);
      LayoutUtil.loadGroups(26);
      super.init();
      this.backdrop = new SpriteWidget(54, 1);
      // The backdrop starts just above the area (top = -height); frontOverlay starts at top 480,
      // the bottom edge.
      this.backdrop.setBounds(this.backdrop.bounds.getLeft(), -this.backdrop.bounds.getHeight(), this.backdrop.bounds.getWidth(), this.backdrop.bounds.getHeight(), 6);
      this.frontOverlay = new SpriteWidget(54, 2);
      this.frontOverlay.setBounds(this.frontOverlay.bounds.getLeft(), 480, this.frontOverlay.bounds.getWidth(), this.frontOverlay.bounds.getHeight(), 6);
      this.slideSprites = new SpriteWidget[5];
      this.slideSprites[0] = new SpriteWidget(54, 19);
      this.slideSprites[1] = new SpriteWidget(54, 23);
      this.slideSprites[2] = new SpriteWidget(54, 21);
      this.slideSprites[3] = new SpriteWidget(54, 20);
      this.slideSprites[4] = new SpriteWidget(54, 22);

      int i;
      for(i = 0; i < this.slideSprites.length; ++i) {
         // Each slide sprite keeps its layout top and size but starts at x = 800, the right edge
         // of the 800-wide area.
         this.slideSprites[i].setBounds(800, this.slideSprites[i].bounds.getTop(), this.slideSprites[i].bounds.getWidth(), this.slideSprites[i].bounds.getHeight(), 4);
         this.slideSprites[i].setEnabled(false);
      }

      this.tabSprites = new SpriteWidget[6];
      this.tabSprites[0] = new SpriteWidget(54, 25);
      this.tabSprites[1] = new SpriteWidget(54, 33);
      this.tabSprites[2] = new SpriteWidget(54, 26);
      this.tabSprites[3] = new SpriteWidget(54, 27);
      this.tabSprites[4] = new SpriteWidget(54, 29);
      this.tabSprites[5] = new SpriteWidget(54, 30);

      for(i = 0; i < 6; ++i) {
         this.tabSprites[i].setEnabled(false);
      }

      // Built only on the first init; later init calls keep the existing units, while the tab and
      // tile arrays are rebuilt each time.
      if (this.cardButtons == null) {
         this.cardButtons = new UnitSprite[6];
         this.cardButtons[0] = new UnitSprite(54, 25, null);
         Equipment unit = Equipment.createItem((byte)0, (short)168);
         this.cardButtons[0].setUnit(unit);
         this.cardButtons[1] = new UnitSprite(54, 33, null);
         unit = Equipment.createItem((byte)0, (short)179);
         this.cardButtons[1].setUnit(unit);
         this.cardButtons[2] = new UnitSprite(54, 26, null);
         unit = Equipment.createItem((byte)0, (short)180);
         this.cardButtons[2].setUnit(unit);
         this.cardButtons[3] = new UnitSprite(54, 27, null);
         unit = Equipment.createItem((byte)0, (short)181);
         this.cardButtons[3].setUnit(unit);
         this.cardButtons[4] = new UnitSprite(54, 29, null);
         unit = Equipment.createItem((byte)0, (short)182);
         this.cardButtons[4].setUnit(unit);
         this.cardButtons[5] = new UnitSprite(54, 30, null);
         unit = Equipment.createItem((byte)0, (short)183);
         this.cardButtons[5].setUnit(unit);
      }

      this.tileSprites = new SpriteWidget[17];
      this.tileSprites[0] = new SpriteWidget(54, 8);
      this.tileSprites[1] = new SpriteWidget(54, 13);
      this.tileSprites[2] = new SpriteWidget(54, 5);
      this.tileSprites[3] = new SpriteWidget(54, 14);
      this.tileSprites[4] = new SpriteWidget(54, 9);
      this.tileSprites[5] = new SpriteWidget(54, 15);
      this.tileSprites[6] = new SpriteWidget(54, 10);
      this.tileSprites[7] = new SpriteWidget(54, 16);
      this.tileSprites[8] = new SpriteWidget(54, 11);
      this.tileSprites[9] = new SpriteWidget(54, 17);
      this.tileSprites[10] = new SpriteWidget(54, 12);
      this.tileSprites[11] = new SpriteWidget(54, 35);
      this.tileSprites[12] = new SpriteWidget(54, 6);
      this.tileSprites[13] = new SpriteWidget(54, 36);
      this.tileSprites[14] = new SpriteWidget(54, 7);
      this.tileSprites[15] = new SpriteWidget(54, 37);
      this.tileSprites[16] = new SpriteWidget(54, 38);

      for(i = 0; i < 17; ++i) {
         this.tileSprites[i].setEnabled(false);
      }

      this.leftPanel = new SpriteWidget(54, 3);
      // leftPanel starts wholly left of x = 0 and rightPanel at x = 800, so both begin outside the
      // area.
      this.leftPanel.setBounds(-this.leftPanel.bounds.getWidth(), this.leftPanel.bounds.getTop(), this.leftPanel.bounds.getWidth(), this.leftPanel.bounds.getHeight(), 6);
      this.rightPanel = new SpriteWidget(54, 4);
      this.rightPanel.setBounds(800, this.rightPanel.bounds.getTop(), this.rightPanel.bounds.getWidth(), this.rightPanel.bounds.getHeight(), 6);
      this.leftPanel.setEnabled(false);
      this.rightPanel.setEnabled(false);
      this.warningBanner = new SpriteWidget(54, 28);
      this.warningBanner.setEnabled(false);
      this.hudFrame = new SpriteWidget(54, 31);
      this.hudFrame.setEnabled(false);
      this.confirmButton = new Button2(54, 18);
      this.confirmButton.setEnabled(false);
      // The confirm and back buttons start with top 480, below the area, and stay disabled until
      // the second phase.
      this.confirmButton.setBounds(this.confirmButton.bounds.getLeft(), 480, this.confirmButton.bounds.getWidth(), this.confirmButton.bounds.getHeight(), 8);
      this.confirmButton.setIndex(SoundManager.BUTTON);
      this.backButton = new Button2(0, 22);
      this.backButton.setIndex(SoundManager.BUTTON);
      this.backButton.setBounds(this.backButton.bounds.getLeft(), 480, this.backButton.bounds.getWidth(), this.backButton.bounds.getHeight(), 8);
      this.backButton.setEnabled(false);
      this.itemList = new ScrollPanel(54, 34);
      this.itemList.clearItems();
      // Items are laid out along x, one after another.
      this.itemList.vertical = false;
      this.itemList.setEnabled(false);
      short[] rect = LayoutUtil.getRect(54, 25);
      short left = rect[0];
      short top = rect[1];
      short width = rect[2];
      short height = rect[3];
      // gap is the space between layout cells 25 and 26: for example left 100, width 80 and a next
      // left of 200 give gap 20, so the n-th listed item starts at x = 100 + 100·n.
      int gap = LayoutUtil.getRect(54, 26)[0] - left - width;
      int count = 0;

      // rows 595-597 hold (type, id, amount) triples for the listed items
      for(int row = 0; row < 3; ++row) {
         int dataRow = row + 595;

         for(int slot = 0; slot < 4; ++slot) {
            short type = GameData.mobSkillsB[dataRow][slot * 3];
            short itemId = GameData.mobSkillsB[dataRow][slot * 3 + 1];
            short amount = GameData.mobSkillsB[dataRow][slot * 3 + 2];
            // Entries with a negative id or no amount are skipped, and count only grows for kept
            // ones, so skipped slots leave no hole in the row; at most 3 × 4 = 12 items are
            // listed.
            if (itemId >= 0 && amount > 0) {
               Equipment packItem = Equipment.createFromTemplate((byte)type, itemId, (short)4);
               // Each listed item adds two widgets with identical bounds: this background first,
               // then the item sprite drawn above it.
               SpriteWidget slotBackground = new SpriteWidget(54, 25);
               slotBackground.bounds.setBounds((width + gap) * count + left, top, width, height);
               this.itemList.addItem(slotBackground);
               UnitSprite itemSprite = new UnitSprite(54, 25, packItem);
               itemSprite.bounds.setBounds((width + gap) * count + left, top, width, height);
               // Only stacks of two or more get their count set and the name flag on; a single
               // item keeps the count it was created with.
               if (amount > 1) {
                  packItem.setCount(amount);
                  itemSprite.setShowName(true);
               } else {
                  itemSprite.setShowName(false);
               }

               this.itemList.addItem(itemSprite);
               ++count;
            }
         }
      }

      // The emitter starts locked over a 10x10 area at the origin; update later retargets and
      // unlocks it.
      starEmitter.resetParticles();
      starEmitter.resetConfig();
      starEmitter.spawnInterval = 1;
      starEmitter.spawnPerFrame = 30;
      starEmitter.setVelocity(-15, 15, -15, 15);
      starEmitter.setAccelerationRange(0, 0, 1, 4);
      starEmitter.setDelayRange(-5, 5);
      starEmitter.spawnArea.setBounds(0, 0, 10, 10);
      starEmitter.maxParticles = 1;
      starEmitter.baseDelay = 25;
      starEmitter.lockFlag = 1;
      this.closeButton = new SpriteWidget(54, 24);
      // The close button starts just above the area, disabled until the second phase.
      this.closeButton.setBounds(this.closeButton.bounds.getLeft(), -this.closeButton.bounds.getHeight(), this.closeButton.bounds.getWidth(), this.closeButton.bounds.getHeight(), 8);
      this.closeButton.setEnabled(false);
   }

   @Override
   public final void release() {
   }
}
