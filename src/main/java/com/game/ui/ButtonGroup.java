/*
 * A vertical pop-up list of Button2 items built from one "|"-separated string and placed beside an
 * anchor sprite. setOptions releases the old buttons and rebuilds the array, findHit passes a
 * touch to the buttons in order, and draw paints them while visible.
 */
package com.game.ui;

import app.canvas.CanvasPainter;
import app.game.GameUtils;
import app.res.SoundManager;
import com.a.text.TextRenderer;

public final class ButtonGroup {
   /**
    * Shared by every group; setOptions only stages each button's bounds in it before copying them.
    */
   static Rect2 scratchRect = new Rect2(0, 0, 0, 0);
   public Button2[] buttons;
   public boolean visible = true;
   public int buttonWidth = 2;
   public int buttonHeight = 58;
   public int focusWidth = 2;
   public int focusHeight = 58;
   TextRenderer font;

   public ButtonGroup(TextRenderer font) {
      this.font = font;
   }

   /**
    * Buttons are asked in array order and the loop stops at the first hit, so later buttons never
    * see that touch; -1 means no hit or no buttons.
    */
   public final int findHit(int x, int y, byte action) {
      int hit = -1;
      if(this.buttons != null) {
         for(int index = 0; index < this.buttons.length; ++index) {
            if(this.buttons[index].handleTouch(x, y, action)) {
               hit = index;
               break;
            }
         }
      }

      return hit;
   }

   public final String getTextAt(int index) {
      String text = "";
      if(this.buttons != null) {
         // An index past the end yields "" instead of throwing.
         if(index <= this.buttons.length - 1) {
            text = this.buttons[index].getText();
         }
      } else {
         text = "";
      }

      return text;
   }

   public final void setOptions(String options, BaseSprite anchor) {
      if(this.buttons != null) {
         for(int index = 0; index < this.buttons.length; ++index) {
            this.buttons[index].release();
            this.buttons[index] = null;
         }

         this.buttons = null;
      }

      String[] parts = GameUtils.splitString(options, "|");
      this.buttons = new Button2[parts.length];

      for(int index = 0; index < parts.length; ++index) {
         // buttonWidth and buttonHeight go in as the two arguments of the sprite constructor, so
         // the real size comes from that sprite's layout rectangle.
         this.buttons[index] = new Button2(this.buttonWidth, this.buttonHeight);
         Rect2 buttonBounds = this.buttons[index].bounds;
         Button2 button = this.buttons[index];
         int count = parts.length;
         int width = button.bounds.getWidth();
         int height = button.bounds.getHeight();
         int x = anchor.bounds.anchorPoint(3)[0];
         int y = anchor.bounds.anchorPoint(3)[1];
         // open to the left when the list would leave the 800 px wide screen
         boolean fitsRight = x + width <= 800;
         int totalHeight = count * height;
         // If the column would pass the 480 px bottom it opens upward: three 50 px buttons under
         // an anchor at y 400 need 150, 550 > 480, so y becomes 250 and they sit at 250, 300 and
         // 350.
         if(totalHeight + y > 480) {
            y -= totalHeight;
         }

         if(!fitsRight) {
            x -= width;
         }

         scratchRect.setBounds(x, y + index * height, width, height);
         buttonBounds.copyFrom(scratchRect);
         this.buttons[index].setText(parts[index]);
         this.buttons[index].setFont(this.font);
         // Each button plays this sound when a touch ends on it, through Button2.handleTouch
         // action 1.
         this.buttons[index].setIndex(SoundManager.BUTTON);
         // The button keeps the computed layout as its bounds and slides into it from the
         // anchor's top-left over 5 frames.
         this.buttons[index].setBounds(anchor.bounds.left, anchor.bounds.top, this.buttons[index].bounds.width, this.buttons[index].bounds.height, 5);
      }

   }

   public final void draw(CanvasPainter painter) {
      if(this.buttons != null && this.visible) {
         for(int index = 0; index < this.buttons.length; ++index) {
            if(this.buttons[index] != null) {
               this.buttons[index].draw(painter);
            }
         }
      }

   }

   public final void setVisible(boolean visible) {
      this.visible = visible;
   }

   public final boolean isVisible() {
      return this.visible;
   }
}
