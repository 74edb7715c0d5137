/*
 * Holds a screen rectangle and drawing state for one on-screen element, and plays a short slide,
 * with optional zoom, that ends on that rectangle. setRectAnimated or moveTo records a start
 * rectangle in targetRect and a frame count in duration and remaining. A subclass's draw then
 * calls animate, which moves bounds part of the way between that start and the resting bounds and
 * may scale the canvas, draws, and calls finishAnimate, which puts bounds back from the shared
 * static zeroRect and undoes the scale. When remaining reaches 0, finishAnimate sets it to -1,
 * which is what isFinished reports. Subclasses override draw, handleTouch and getType, and getType
 * decides whether dispose calls release.
 */
package com.game.ui;

import com.a.text.TextRenderer;
import app.canvas.CanvasPainter;

public class BaseSprite {
   public com.game.render.gl.SuitedAnimation animator;
   /**
    * Scratch rectangle shared by every sprite: animate saves the resting bounds here and
    * finishAnimate copies them back, so nothing may change it between those two calls on one
    * sprite.
    */
   public static Rect2 zeroRect;
   public Rect2 baseRect;
   public Rect2 startRect;
   public int frameMin;
   public int frame;
   public int frameMax;
   public int animStep;
   public int frameTick;
   public Rect2 targetRect;
   public Rect2 currentRect;
   public int rotation = 0;
   public int pivotX = 0;
   public int pivotY = 0;
   int group = 0;
   public int color = -1;
   public int offsetX = 0;
   public int offsetY = 0;
   public boolean visible = false;
   public short flagA = 0;
   public short flagB = 0;
   public short flagC = 0;
   public int originX;
   public int originY;
   short duration = 0;
   /**
    * Frames left in the current slide; 0 means the last frame has been shown, and -1, set by
    * finishAnimate, means the animation is over.
    */
   public short remaining = 0;
   public boolean scaled = false;
   public float scale = 1.0F;
   public boolean dirty = true;
   public int extraA = 0;
   public int extraB = 0;
   public int extraC = 0;
   public int extraD = 0;
   public Rect2 cachedRect;
   TextRenderer font;
   public Rect2 bounds;
   public int startIndex;
   public int index;
   public int animSpeed;
   public boolean enabled;
   public int alignment;
   public int startFrame;
   public int endFrame;


   /**
    * The index and frame fields start at -1 as unset, and bounds starts as an empty rectangle at
    * the origin so that setPosition and animate have something to read.
    */
   public BaseSprite() {
      this.startIndex = -1;
      this.animSpeed = 1;
      this.index = -1;
      this.startFrame = -1;
      this.endFrame = -1;
      this.bounds = new Rect2(0, 0, 0, 0);
      this.enabled = true;
      this.alignment = 3;
   }

   /**
    * Lets the animator free its frame data before dropping it, then clears the rectangles. Because
    * bounds is null afterward, setPosition and an active animation must not run on a released
    * sprite.
    */
   public void release() {
      if(this.animator != null) {
         this.animator.releaseFrameData();
         this.animator = null;
      }

      if(this.bounds != null) {
         this.bounds = null;
      }

      if(this.startRect != null) {
         this.startRect = null;
      }

      if(this.cachedRect != null) {
         this.cachedRect = null;
      }

   }

   /**
    * Starts a 10-frame slide with scale 2, so animate also zooms: the factor is remaining times 2
    * over 10, plus 1, running from 2.8 on the first frame down to 1.0 on the last.
    */
   public final void setBoundsScaled(int x, int y, int width, int height) {
      this.setRectAnimated((short)x, (short)y, (short)width, (short)height, 10);
      this.scale = 2.0F;
   }

   public final void setBounds(int x, int y, int width, int height, int animationFrames) {
      this.setRectAnimated((short)x, (short)y, (short)width, (short)height, animationFrames);
   }

   public final void setFont(TextRenderer font) {
      this.font = font;
   }

   /**
    * Records target as the start rectangle and restarts the countdown; bounds is left untouched
    * and is where the sprite comes to rest.
    */
   public final void moveTo(Rect2 target, int animationFrames) {
      if(this.currentRect == null) {
         this.currentRect = new Rect2(0, 0, 0, 0);
      }

      if(this.targetRect == null) {
         this.targetRect = new Rect2(target);
      } else {
         this.targetRect.copyFrom(target);
      }

      this.currentRect.copyFrom(this.targetRect);
      this.duration = (short)animationFrames;
      this.remaining = this.duration;
   }

   public void draw(CanvasPainter painter) {}

   /**
    * Same as moveTo, but the rectangle is given as four values that callers cast to short, so
    * values outside the short range wrap around.
    */
   public final void setRectAnimated(short x, short y, short width, short height, int animationFrames) {
      if(this.currentRect == null) {
         this.currentRect = new Rect2(0, 0, 0, 0);
      }

      if(this.targetRect == null) {
         this.targetRect = new Rect2(x, y, width, height);
      } else {
         this.targetRect.setBounds(x, y, width, height);
      }

      this.currentRect.copyFrom(this.targetRect);
      this.duration = (short)animationFrames;
      this.remaining = this.duration;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public boolean handleTouch(int mouseX, int mouseY, byte event) {
      return false;
   }

   public void setColor(int color) {
      this.color = color;
   }

   public int getType() {
      return 0;
   }

   public final void setOffset(int offX, int offY) {
      this.offsetX = offX;
      this.offsetY = offY;
   }

   public final void setFlags(int a, int b, int c) {
      this.flagA = (short)a;
      this.flagB = (short)b;
      this.flagC = (short)c;
   }

   public void setIndex(int index) {
      this.index = index;
   }

   /**
    * Rotates only when rotation is not a multiple of 360 (90 or -270, but not 0 or 720).
    * restoreRotation applies the same test, so the two calls must bracket the drawing with
    * rotation unchanged in between.
    */
   public final void applyRotation(CanvasPainter painter) {
      if(this.rotation % 360 != 0) {
         painter.rotate(this.rotation, this.pivotX, this.pivotY);
      }

   }

   public final void restoreRotation(CanvasPainter painter) {
      if(this.rotation % 360 != 0) {
         painter.resetMatrix();
      }

   }

   public final void setPosition(int x, int y) {
      this.bounds.setBounds(x, y, this.bounds.width, this.bounds.height);
   }

   public final void animate(CanvasPainter painter) {
      // Each frame, the sprite is drawn at its bounds plus the remaining fraction of the offset to
      // the target. With a 100 px gap and 10 frames, the first step is drawn 90 px from the
      // bounds, so the sprite slides in from the target and lands on its bounds when remaining
      // reaches 0. A zero duration with remaining above 0 would divide by zero.
      if(this.remaining > 0) {
         zeroRect.copyFrom(this.bounds);
         int dx = this.targetRect.getLeft() - zeroRect.getLeft();
         int dy = this.targetRect.getTop() - zeroRect.getTop();
         --this.remaining;
         int anchorX;
         if(dx != 0 && dy == 0) {
            if(dx > 0) {
               // dx * remaining / duration uses integer division, which rounds toward zero: with
               // dx -7, remaining 3 and duration 10, the shift is -2.
               this.bounds.setBounds(zeroRect.getLeft() + dx * this.remaining / this.duration, this.targetRect.getTop(), this.targetRect.getWidth(), this.targetRect.getHeight());
               this.currentRect.copyFrom(this.bounds);
            } else {
               this.bounds.setBounds(zeroRect.getLeft() + dx * this.remaining / this.duration, this.targetRect.getTop(), this.targetRect.getWidth(), this.targetRect.getHeight());
               this.currentRect.copyFrom(this.bounds);
            }
         } else if(dx == 0 && dy != 0) {
            this.bounds.setBounds(this.targetRect.getLeft(), zeroRect.getTop() + dy * this.remaining / this.duration, this.targetRect.getWidth(), this.targetRect.getHeight());
            this.currentRect.copyFrom(this.bounds);
         } else {
            // Also reached when both offsets are 0; the position then stays put and only the width
            // and height come from targetRect.
            this.bounds.setBounds(zeroRect.getLeft() + dx * this.remaining / this.duration, zeroRect.getTop() + dy * this.remaining / this.duration, this.targetRect.getWidth(), this.targetRect.getHeight());
            this.currentRect.copyFrom(this.bounds);
         }

         if(this.scale > 1.0F) {
            anchorX = this.bounds.anchorPoint(3)[0];
            int anchorY = this.bounds.anchorPoint(3)[1];
            // Adding 1 keeps the factor at 1 or above and makes it exactly 1.0 once remaining is
            // 0. The zoom is applied about the point that bounds.anchorPoint(3) returns.
            float factor = (float)this.remaining * this.scale / (float)this.duration;
            ++factor;
            painter.scale(factor, factor, anchorX, anchorY);
            this.scaled = true;
         }

      }
   }

   /**
    * Closes what animate opened. It runs once more after remaining reaches 0 and turns it into -1;
    * after that the remaining >= 0 test makes it do nothing.
    */
   public final void finishAnimate(CanvasPainter painter) {
      if(this.remaining >= 0 && this.targetRect != null) {
         if(this.remaining == 0) {
            this.remaining = -1;
         }

         if(this.scaled && this.scale > 1.0F) {
            painter.resetMatrix();
         }

         if(this.duration > 0) {
            // Skipped for a zero duration, because animate never saved into zeroRect when
            // remaining started at 0.
            this.bounds.copyFrom(zeroRect);
         }
      }

   }

   public final void setGroup(int group) {
      this.group = group;
   }

   /**
    * Does nothing until an animator is attached. frame and frameMin default to 0, so the guard
    * blocks only once either one is set negative.
    */
   public final void setFrame(int i) {
      if(this.animator != null && this.frameMin >= 0 && this.frame >= 0) {
         this.frame = i;
         this.animator.startAction(this.frame);
         this.animator.buildFrame();
      }

   }

   public final void setSpeed(int speed) {
      if(this.animator != null && this.frameMin >= 0 && this.frame >= 0) {
         this.animator.setLayer(speed);
      }

   }

   public final void setStartIndex(int index) {
      this.startFrame = index;
   }

   public final int getGroup() {
      return this.group;
   }

   public final int getColor() {
      return this.color;
   }

   /**
    * Only type 0, which this class returns, reaches release; a subclass with another getType
    * value, such as TextSprite's 6, keeps its animator and rectangles.
    */
   public final void dispose() {
      switch(this.getType()) {
      case 0:
         this.release();
      default:
      }
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   /**
    * True only after finishAnimate has seen remaining reach 0; a sprite that was never animated
    * keeps remaining at 0 and reads as not finished.
    */
   public final boolean isFinished() {
      return this.remaining == -1;
   }

   static {
      zeroRect = new Rect2(0, 0, 0, 0);
   }

}
