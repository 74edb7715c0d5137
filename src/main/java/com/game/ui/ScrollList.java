/*
 * A horizontally paged strip whose bounds span pageCount pages and whose left edge moves to show
 * the selected page. handleTouch drags the strip and changes selectedIndex, updateScroll eases the
 * left edge toward that page on each call and keeps the optional TabBar in step, and draw paints
 * the items shifted by the strip's position.
 */
package com.game.ui;

import app.canvas.CanvasPainter;
import app.game.BattleScene;
import app.game.GameUtils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 水平滚动列表
 */
public final class ScrollList extends BaseSprite {
   public TabBar tabBar;
   int scrollStart = 0;
   int scrollAnchor = 0;
   public Vector items = new Vector();
   public int pageCount = 0;
   public int selectedIndex = 0;
   public int lastIndex = 0;
   public int inertia = 0;
   public boolean settled = true;

   public ScrollList(int x, int y, int itemWidth, int itemHeight, int pageCount) {
      // startRect keeps the resting position; draw compares against it and updateScroll uses its
      // width.
      super.bounds.setBounds(x, y, itemWidth * pageCount, itemHeight);
      if (super.startRect == null) {
         super.startRect = new Rect2(super.bounds);
      }

      this.pageCount = pageCount;
      this.selectedIndex = 0;
      super.enabled = true;
   }

   @Override
   public final void release() {
      super.release();
      // Items are disposed and the vector set to null, so addItem and draw cannot be used after
      // release.
      if (this.items != null) {
         for(int index = 0; index < this.items.size(); ++index) {
            ((BaseSprite)this.items.get(index)).dispose();
         }

         this.items.clear();
         this.items = null;
      }

   }

   public final void addItem(BaseSprite item) {
      this.items.addElement(item);
   }

   @Override
   public final void draw(CanvasPainter painter) {
      if (super.enabled) {
         this.animate(painter);
         Enumeration elements = this.items.elements();

         while(elements.hasMoreElements()) {
            BaseSprite item = (BaseSprite)elements.nextElement();
            if (item != null) {
               int offsetX;
               // Items are offset by the strip's left and top only when these differ from the
               // resting position, and items fully off screen are skipped.
               if (super.bounds.getLeft() != super.startRect.getLeft()) {
                  offsetX = super.bounds.getLeft();
               } else {
                  offsetX = 0;
               }

               int offsetY;
               if (super.bounds.getTop() != super.startRect.getTop()) {
                  offsetY = super.bounds.getTop();
               } else {
                  offsetY = 0;
               }

               item.setOffset(offsetX, offsetY);
               if (Rect2.isOnScreen(offsetX + item.bounds.left, offsetY + item.bounds.top, item.bounds.width, item.bounds.height)) {
                  item.draw(painter);
               }
            }
         }

         if (this.tabBar != null) {
            this.tabBar.draw(painter);
         }

         this.finishAnimate(painter);
      }

   }

   @Override
   public final boolean handleTouch(int x, int y, byte action) {
      boolean handled = false;
      // The tab bar gets the touch first and its selection becomes the page; only otherwise can a
      // drag (action 2) inside the strip move it.
      if (this.tabBar != null && this.tabBar.handleTouch(x, y, action)) {
         handled = true;
         this.selectedIndex = this.tabBar.selected;
      } else if (super.bounds.contains(x, y) && action == 2) {
         // The drag is measured from BattleScene.cursorOverlay.offsetX: beyond 10 px the strip
         // follows the finger, beyond 50 px the page changes by one, toward the next page when the
         // finger is left of that point, clamped to 0..pageCount-1.
         if (GameUtils.abs(BattleScene.cursorOverlay.offsetX - x) > 10) {
            super.bounds.setLeft(super.bounds.getLeft() + (x - BattleScene.cursorOverlay.offsetX));
         }

         if (GameUtils.abs(BattleScene.cursorOverlay.offsetX - x) > 50) {
            if (BattleScene.cursorOverlay.offsetX - x > 0) {
               ++this.selectedIndex;
               if (this.selectedIndex >= this.pageCount - 1) {
                  this.selectedIndex = this.pageCount - 1;
               }
            } else {
               --this.selectedIndex;
               if (this.selectedIndex < 0) {
                  this.selectedIndex = 0;
               }
            }
         }
      }

      // True only when the tab bar took the touch; drags report false.
      return handled;
   }

   public final void clearItems() {
      this.items.clear();
   }

   public final void startInertia() {
      this.inertia = 40;
   }

   public final void updateScroll() {
      // With no pages nothing moves, which also keeps the divisions below from dividing by zero.
      if (this.pageCount != 0) {
         if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
         }

         if (this.selectedIndex >= this.pageCount - 1) {
            this.selectedIndex = this.pageCount - 1;
         }

         if (this.tabBar != null) {
            this.tabBar.select(this.selectedIndex);
         }

         if (super.bounds.getLeft() > 0) {
            this.settled = false;
            super.bounds.setLeft(super.bounds.getLeft() - super.bounds.getLeft() / 6);
         }

         // minLeft is the left edge of the last page: width 960 over 3 pages gives -640, and each
         // correction closes a sixth of the gap per call.
         int minLeft = -(super.bounds.getWidth() * (this.pageCount - 1)) / this.pageCount;
         if (super.bounds.getLeft() < minLeft) {
            this.settled = false;
            Rect2 rect = super.bounds;
            int left = super.bounds.getLeft();
            rect.setLeft((minLeft - super.bounds.getLeft()) / 6 + left);
         }

         if (this.lastIndex != this.selectedIndex || super.bounds.getLeft() % super.startRect.getWidth() != 0) {
            this.settled = false;
            // Easing to page 1 of 960 over 3 pages from 0: target -320, first step -53, and so on
            // until the gap is at most 6 px, where it snaps, sets settled and records lastIndex;
            // the snap matters because integer division makes the step 0 once the gap drops under
            // 6.
            super.bounds.setLeft(super.bounds.getLeft() + (-(this.selectedIndex * super.bounds.getWidth() / this.pageCount) - super.bounds.getLeft()) / 6);
            if (GameUtils.abs(-(this.selectedIndex * super.bounds.getWidth() / this.pageCount) - super.bounds.getLeft()) <= 6) {
               this.settled = true;
               this.lastIndex = this.selectedIndex;
               super.bounds.setLeft(-(this.selectedIndex * super.bounds.getWidth() / this.pageCount));
            }
         }
      }

   }
}
