/*
 * A touch button that reports press and release codes and draws an up or down bitmap. onTouch
 * remembers which action began the press so a release of the same kind can end it even outside the
 * bounds, and draw reads pressed to pick frames[0] or frames[1].
 */
package com.game.ui;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;
import app.game.BattleScene;

public final class Indicator extends BaseSprite {
   boolean highlight = false;
   public boolean pressed = false;
   public int touchType = -1;
   public int lastTouchType = -1;
   long pressTime = 0L;
   BitmapSprite[] frames;
   public int centerX;
   public int centerY;

   public Indicator(Rect2 bounds, BitmapSprite[] frames) {
      this.enabled = true;
      this.bounds = bounds;
      this.highlight = false;
      this.frames = frames;
      // The centre is fixed here, so later changes to bounds do not move the point the pressed
      // frame is clamped from.
      this.centerX = this.bounds.getLeft() + (this.bounds.getWidth() >> 1);
      this.centerY = this.bounds.getTop() + (this.bounds.getHeight() >> 1);
   }

   /**
    * Returns 0 for a press inside the bounds, 2 for a release inside and 99 otherwise.
    */
   public final byte onTouch(int x, int y, int action) {
      int result = 0;
      // Action 0 records touchType 1 and action 3 touchType 2; a release inside copies it to
      // lastTouchType so callers can tell which kind of touch finished.
      if ((action == 0 || action == 3) && this.bounds.contains(x, y)) {
         if (action == 0) {
            this.touchType = 1;
         } else {
            this.touchType = 2;
         }

         this.lastTouchType = -1;
         this.pressTime = System.currentTimeMillis();
         this.pressed = true;
      } else if ((action == 1 || action == 4) && this.bounds.contains(x, y)) {
         this.pressed = false;
         this.lastTouchType = this.touchType;
         this.touchType = -1;
         result = 2;
      } else if ((action == 1 && this.touchType == 1) || (action == 4 && this.touchType == 2)) {
         this.pressed = false;
         this.touchType = -1;
         result = 99;
      } else {
         result = 99;
      }

      return (byte)result;
   }

   @Override
   public final void draw(CanvasPainter painter) {
      if(this.enabled) {
         if(this.highlight) {
            painter.setColor(16711680);
            if(this.pressed) {
               painter.fillRect(this.bounds.left, this.bounds.top, this.bounds.width, this.bounds.height);
            } else {
               painter.drawRect(this.bounds.left, this.bounds.top, this.bounds.width, this.bounds.height);
            }
         } else if(this.pressed) {
            // When the player's stats entry 37 is positive the pressed frame is centred and pushed
            // back inside the bounds: with bounds 0 to 100 and a 120 px frame, 60 is chosen first,
            // then the right-edge check sets 40, so the later check wins when the frame is wider
            // than the bounds.
            if(BattleScene.player.stats[37] > 0) {
               int drawX = this.centerX;
               int drawY = this.centerY;
               if(this.centerX - (this.frames[1].getWidth() >> 1) < this.bounds.left) {
                  drawX = this.bounds.left + (this.frames[1].getWidth() >> 1);
               }

               if((this.frames[1].getWidth() >> 1) + drawX > this.bounds.right) {
                  drawX = this.bounds.right - (this.frames[1].getWidth() >> 1);
               }

               if(this.centerY - (this.frames[1].getHeight() >> 1) < this.bounds.top) {
                  drawY = this.bounds.top + (this.frames[1].getHeight() >> 1);
               }

               if((this.frames[1].getHeight() >> 1) + drawY > this.bounds.bottom) {
                  drawY = this.bounds.bottom - (this.frames[1].getHeight() >> 1);
               }

               painter.drawBitmap(this.frames[1], drawX, drawY, 3);
            } else {
               painter.drawBitmap(this.frames[1], this.bounds.anchorPoint(3)[0], this.bounds.anchorPoint(3)[1], 3);
            }
         } else {
            painter.drawBitmap(this.frames[0], this.bounds.anchorPoint(3)[0], this.bounds.anchorPoint(3)[1], 3);
         }
      }

   }
}
