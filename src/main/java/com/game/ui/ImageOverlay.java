/*
 * Draws one bitmap at the centre of its bounds and claims touches that land inside those bounds
 * while it is enabled. Unless disableClip has been called, each draw narrows the clip to the
 * overlap of the current clip and the bounds. The image is therefore cut off at the overlay's
 * edges, and afterwards the clip is reset to the full 800 by 480 area.
 */
package com.game.ui;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;

public final class ImageOverlay
    extends BaseSprite {

  public BitmapSprite image;

  public boolean clipDisabled;
  public int index2;

  public ImageOverlay(BitmapSprite image) {

    this.clipDisabled = false;
    this.index2 = 0;
    // Bounds come from LayoutUtil rectangle (29, 17); the second constructor instead spans an 800
    // by 480 area shifted right by xPos.
    short[] args = LayoutUtil.getRect(29, 17);
    this.bounds = new Rect2(args);
    this.alignment = 3;
    this.enabled = true;
    this.color = -1;

    if (this.image != null) {
      this.image = null;
    }
    if (image != null) {
      this.image = image;
    }

  }

  public ImageOverlay(BitmapSprite image, int xPos) {
    this.clipDisabled = false;
    this.index2 = 0;
    this.bounds = new Rect2(xPos, 0, 800, 480);
    this.alignment = 3;
    this.enabled = true;
    this.color = -1;

    if (this.image != null) {
      this.image = null;
    }
    if (image != null) {
      this.image = image;
    }
  }

  @Override
  public void draw(CanvasPainter g) {

    if (image != null && enabled) {
      animate(g);
      if (clipDisabled) {
        // With clipping off, the image is placed at the centre of bounds plus the animation
        // offsets and may spill past the bounds.
        g.drawBitmap(image, this.bounds.left + this.bounds.width / 2 + offsetX, this.bounds.top + this.bounds.height / 2 + offsetY, 3);
      } else {
        short[] clip = CanvasPainter.packClipBounds();

        // baseRect is rebuilt from the current clip on every draw, so any clip already in force
        // still limits the image.
        if (baseRect == null) {
          baseRect = new Rect2(clip);
        } else {
          baseRect = null;
          baseRect = new Rect2(clip);
        }

        Rect2 intersectRect = baseRect.intersect(this.bounds);
        g.setClipRect(intersectRect.getLeft(), intersectRect.getTop(),
                      intersectRect.getWidth(),
                      intersectRect.getHeight());
        g.drawBitmap(image,
                     this.bounds.left + this.bounds.width / 2 + offsetX,
                     this.bounds.top + this.bounds.height / 2 + offsetY, 3);
        // The clip is reset to the whole area, not to the clip read above, so later drawing in the
        // same frame is unclipped.
        g.setClipRect(0, 0, 800, 480);
      }

      finishAnimate(g);
    }
  }

  @Override
  public boolean handleTouch(int x, int y, byte type) {
    boolean result = true;

    // Touches outside the bounds or while disabled are not handled
    if (!this.bounds.contains(x, y) || !this.enabled) {
      result = false;
    }

    return result;
  }

  public void disableClip() {
    this.clipDisabled = true;
  }

}
