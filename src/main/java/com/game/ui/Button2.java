/*
 * A touchable button that draws either as a rounded text label or as a sprite animation loaded
 * from the LayoutUtil tables, and can hand its place to a linked SpriteWidget. The four-argument
 * constructor makes a label and the others call loadSprite. handleTouch updates pressed and the
 * linked widget's enabled flag and plays sounds, and draw reads pressed, state and frame2 to
 * choose the sequence and label colour. While drawing a sprite it swaps the global AnimationData
 * table for LayoutUtil.animationCache and restores it afterwards.
 */
package com.game.ui;

import app.canvas.CanvasPainter;
import app.game.GameUtils;
import app.res.SoundManager;
import com.game.render.SpriteData;
import com.game.render.gl.AnimationData;
import com.game.render.gl.SuitedAnimation;

public final class Button2 extends BaseSprite {
   public SpriteWidget linked = null;
   /**
    * Drawing mode for sprite buttons: negative draws the button's own sequence and text, 1 draws
    * the linked widget under the button animation, 0 lets an enabled linked widget replace the
    * button. Only the one-argument constructor sets 0.
    */
   byte state = -1;
   public int pressed = 0;
   /**
    * When not -1 this replaces pressed as the sequence index in the negative-state mode.
    */
   public int frame2 = -1;
   public String text = null;
   public int activeColor = '\uffff';
   public int inactiveColor = 0;
   boolean labelOnly = false;
   int textColor;
   int shadowColor;

   public Button2(int spriteId) {
      this.loadSprite(38, spriteId);
      this.state = 0;
   }

   public Button2(int group, int spriteId) {
      this.loadSprite(group, spriteId);
   }

   public Button2(int x, int y, int width, String text) {
      this.bounds = new Rect2(x, y, width, 50);
      this.text = text;
      this.textColor = 3355443;
      this.shadowColor = 10066329;
      this.labelOnly = true;
      this.color = 255;
      this.alignment = 3;
   }

   /**
    * A negative frameMin means there is no animation entry, so no animator is built and the sprite
    * branch of draw is skipped, but the bounds still come from the layout rectangle.
    */
   private void loadSprite(int group, int spriteId) {
      this.frameMin = LayoutUtil.getFrameMin(group, spriteId);
      if(this.frameMin >= 0) {
         this.frame = LayoutUtil.getFrame(group, spriteId);
         this.frameMax = LayoutUtil.getFrameMax(group, spriteId);
         this.animSpeed = LayoutUtil.getAnimSpeed(group, spriteId);
         this.animStep = spriteId;
         this.animator = new SuitedAnimation(LayoutUtil.animations[this.frameMin]);
      }

      short[] rect = LayoutUtil.getRect(group, spriteId);
      this.bounds = new Rect2(rect);
      this.alignment = 3;
      if(this.frameMin >= 0 && this.frame >= 0) {
         this.animator.setActionId(this.frame);
         this.animator.getScene();
      }

      this.enabled = true;
      this.pressed = 0;
      if(this.animator != null) {
         this.animator.addFlag(1);
         this.animator.setSequenceIndex(this.pressed);
      }

   }

   @Override
   public final void release() {
      // Releasing the button also releases its linked widget, so a widget linked here is owned by
      // this button.
      super.release();
      if(this.linked != null) {
         this.linked.release();
      }

      this.linked = null;
      this.text = null;
   }

   public final void setText(String text) {
      this.text = text;
   }

   @Override
   public final void draw(CanvasPainter painter) {
      if(this.enabled) {
         if(this.labelOnly) {
            int[] anchor = this.bounds.anchorPoint(this.alignment);
            anchor[0] += this.offsetX;
            anchor[1] += this.offsetY;
            int oldColor = painter.getColor();
            // The fill is textColor at rest and shadowColor while pressed, and the text is always
            // drawn in color.
            if(this.pressed == 0) {
               painter.setColor(this.textColor);
            } else {
               painter.setColor(this.shadowColor);
            }

            painter.fillRoundRect(anchor[0] - (this.bounds.width >> 1), anchor[1] - (this.bounds.height >> 1), this.bounds.width, this.bounds.height, 5, 5);
            painter.setColor(this.color);
            painter.drawText(this.text, anchor[0], anchor[1], 3);
            painter.setColor(oldColor);
         } else if(this.frameMin >= 0) {
            this.animate(painter);
            int maxFrame = this.frameMax;
            int step = this.animStep;
            int align = this.alignment;
            int[] anchor = this.bounds.anchorPoint(this.alignment);
            anchor[0] += this.offsetX;
            anchor[1] += this.offsetY;
            // Horizontal culling against an 800 px wide screen: with anchor x 900 and width 100
            // the left edge 850 is off screen, so only finishAnimate runs.
            if(anchor[0] - (this.bounds.getWidth() >> 1) < 800 && anchor[0] + (this.bounds.getWidth() >> 1) >= 0) {
               if(this.animator != null) {
                  this.animator.setOffset(anchor[0], anchor[1]);
               }

               // AnimationData holds one global table; the layout cache is swapped in for this
               // draw and the saved table is put back at the end of the branch.
               SpriteData[] savedAnimations = AnimationData.getAnimations();
               AnimationData.setAnimations(LayoutUtil.animationCache);
               int labelColor;
               if(this.frame >= 0) {
                  if(this.state < 0) {
                     // frame2 wins over pressed, so after setHighlighted the button stays on
                     // sequence 1 whether or not it is pressed.
                     if(this.frame2 != -1) {
                        this.animator.setSequenceIndex(this.frame2);
                     } else {
                        this.animator.setSequenceIndex(this.pressed);
                     }

                     if(this.pressed == 1) {
                        labelColor = this.activeColor;
                     } else {
                        labelColor = this.inactiveColor;
                     }

                     this.animator.draw(painter);
                     if(this.text != null) {
                        // The text is centred in the bounds, not at the offset anchor, in
                        // activeColor while pressed and inactiveColor otherwise.
                        GameUtils.drawStyledText(painter, this.font, 0, this.text, this.bounds.getLeft() + (this.bounds.getWidth() >> 1), this.bounds.getTop() + (this.bounds.getHeight() >> 1), 3, labelColor, 0);
                     }
                  } else if(this.state == 1) {
                     if(this.linked != null) {
                        // The linked widget is drawn in the button's bounds; once its animator
                        // raises flag 4 it is disabled, put on layer 0 and the flag cleared, so
                        // this runs once per raise.
                        this.linked.bounds.copyFrom(this.bounds);
                        this.linked.draw(painter);
                        if(this.linked.enabled && this.linked.animator.hasFlag(4)) {
                           this.linked.setEnabled(false);
                           this.linked.setLayer(0);
                           this.linked.animator.clearFlag(4);
                        }
                     }

                     this.animator.draw(painter);
                  } else if(this.state == 0) {
                     if(this.linked != null && this.linked.enabled) {
                        this.linked.bounds.copyFrom(this.bounds);
                        this.linked.draw(painter);
                     } else {
                        // Unless flag 0 is set, flag 15 is cleared before the frame advances; only
                        // this branch steps the animation itself.
                        if(!this.animator.hasFlag(0)) {
                           this.animator.clearFlag(15);
                        }

                        this.animator.advanceFrame();
                        this.animator.draw(painter);
                     }
                  }
               } else if(maxFrame >= 0) {
                  this.animator.drawFrame(painter, maxFrame);
               }

               this.animator.getScene();
               AnimationData.setAnimations(savedAnimations);
            }

            this.finishAnimate(painter);
         }
      }

   }

   @Override
   public final boolean handleTouch(int x, int y, byte action) {
      boolean hit = true;
      if(this.bounds.contains(x, y) && this.enabled) {
         // Action 1 plays the sound id in index and clears pressed; actions 0 and 2 play
         // startFrame and endFrame, and every action other than 1 enables the linked widget and
         // sets pressed.
         if(action == 1) {
            if(action == 1 && this.index != -1) {
               SoundManager.getInstance().playSound(this.index);
            }

            this.pressed = 0;
         } else {
            if(action == 0 && this.startFrame != -1) {
               SoundManager.getInstance().playSound(this.startFrame);
            }

            if(action == 2 && this.endFrame != -1) {
               SoundManager.getInstance().playSound(this.endFrame);
            }

            if(this.linked != null) {
               this.linked.setEnabled(true);
            }

            this.pressed = 1;
         }
      } else {
         // A miss clears pressed and returns false; in state 0 it also disables the linked widget
         // so the button itself shows again.
         if(this.linked != null && this.state == 0) {
            this.linked.setEnabled(false);
         }

         this.pressed = 0;
         hit = false;
      }

      return hit;
   }

   @Override
   public final int getType() {
      return 2;
   }

   public final String getText() {
      return this.text;
   }

   public final void setHighlighted() {
      this.frame2 = 1;
   }
}
