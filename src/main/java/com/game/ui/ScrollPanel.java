/*
 * A clipped, touch-scrollable list of sprites that moves along one axis, chosen by vertical.
 * addItem wraps each sprite in a ScrollItem and recomputes the content size. handleTouch turns
 * drags into a scroll offset plus a fling velocity, and turns taps into a hit list. draw applies
 * and decays the fling, eases an overscrolled offset back inside its limits, syncs the optional
 * Slider and draws every repositioned item inside the panel's clip. Dragging the Slider sets the
 * offset, and each draw writes the offset back into it.
 */
package com.game.ui;

import app.game.GameUtils;
import app.canvas.CanvasPainter;

import java.util.Enumeration;
import java.util.Vector;

public final class ScrollPanel extends BaseSprite {

  public Vector items;
  /**
   * Filled by hitTest with the items under the last tap; it is cleared when a release is not a tap
   * or when the scroll bar takes the touch.
   */
  public Vector hitItems;
  public boolean vertical;
  /**
   * The offsets start at zero and go negative as content moves up or left; draw eases them back
   * into the range from minus (content size minus panel size) to 0.
   */
  public float offsetY2;
  public float offsetX2;
  public int contentHeight;
  public int contentWidth;

  boolean dragging;
  /**
   * The velocity is added to the offset on each draw and then cut by a fifth: a start of 20 steps
   * to 16, 12.8, 10.24 and so on, and it is zeroed once it falls within plus or minus 2.
   */
  float flingVelocity;
  public Slider scrollBar;

  public static Rect2 scratchRect = new Rect2(0, 0, 0, 0);

  /**
   * Holds the last drag coordinate on the scrolling axis, or -1 when no drag is in progress, so
   * the first move event only records a position.
   */
  public int lastX;
  public int lastY;

  public ScrollPanel(int i, int j) {
    dragging = false;
    flingVelocity = 0.00F;
    hitItems = new Vector();
    vertical = true;
    offsetY2 = 0.00F;
    offsetX2 = 0.00F;
    lastX = -1;
    lastY = -1;
    contentHeight = 0;
    contentWidth = 0;

    short abc[] = LayoutUtil.getRect(i, j);
    bounds = new Rect2(abc);
    alignment = 3;
    enabled = true;
    items = new Vector();
  }

  private void hitTest(int x, int y) {
    // hitTest uses its own rectangle rather than scratchRect and adds both axis offsets, because
    // only the offset on the scrolling axis is ever changed by touches.
    Rect2 scratchRect1 = new Rect2(0, 0, 0, 0);

    hitItems.clear();
    for (Enumeration enumeration = items.elements(); enumeration.hasMoreElements(); ) {
      ScrollItem scrollItem = (ScrollItem) enumeration.nextElement();
      scratchRect1.setBounds(bounds.getLeft() + scrollItem.dx + offsetX + (int)
                             offsetX2,
                             bounds.getTop() + scrollItem.dy + offsetY +
                             (int) offsetY2,
                             scrollItem.item.bounds.getWidth(),
                             scrollItem.item.bounds.getHeight());

      if (scratchRect1.contains(x, y)) {
        hitItems.add(scrollItem);
      }
    }
  }

  @Override
  public void release() {
    super.release();
  }

  public void addItem(BaseSprite baseSprite) {
    ScrollItem scrollItem = new ScrollItem(this, baseSprite, this);

    items.add(scrollItem);
    Rect2 rect2 = ( (ScrollItem) items.get(0)).item.bounds;
    // The content size comes from the newest item alone, measured from the first item's top. A
    // margin of twice the first item's inset from the panel's left edge is added. With the first
    // item at top 100 and left 20, the panel at left 10, and a new item at top 300 with height 50,
    // contentHeight is 350 - 100 + 20 = 270. Items therefore need to be added in order of
    // position.
    contentHeight = (baseSprite.bounds.getTop() +
                     baseSprite.bounds.getHeight() - rect2.getTop() + 2 * (rect2.
        getLeft() - bounds.getLeft()));
    int j = baseSprite.bounds.getLeft() + baseSprite.bounds.getWidth() -
        rect2.getLeft();
    contentWidth = j + 2 * (rect2.getLeft() - bounds.getLeft());
    if (scrollBar != null) {
      // The bar is set back to 0 each time an item is added.
      scrollBar.setValue(0, contentHeight);
    }

  }

  public void setScrollBar(Slider slider) {
    if (slider != null) {
      scrollBar = slider;
    }
  }

  @Override
  public void draw(CanvasPainter g) {
    ScrollItem scrollItem;
    if (enabled) {
      if (flingVelocity != 0.00F) {
        flingVelocity -= flingVelocity / 5.00F;

        if (vertical) {
          offsetY2 += (int) flingVelocity;
        } else {
          offsetX2 += (int) flingVelocity;
        }
        if (flingVelocity >= -2.00F && flingVelocity <= 2.00F) {
          flingVelocity = 0.00F;
        }
      }
      if (vertical) {

        // Ease the content back inside its limits
        if (offsetY2 > 0.00F) {
          // Above zero the offset loses a fifth per frame, so 50 becomes 40 and then 32.
          offsetY2 -= offsetY2 / 5F;
        } else {
          if (offsetY2 < - (contentHeight - bounds.getHeight())) {
            // Below the limit the gap closes by a fifth per frame: with contentHeight 600 and a
            // panel 400 high the limit is -200, so -250 moves to -240.
            offsetY2 += ( -offsetY2 - contentHeight + bounds.getHeight()) / 5F;
          }
        }
        if (scrollBar != null) {
          // Maps the offset onto the bar: an offset of -100 against a limit of -200 gives the bar
          // half of maxValue.
          scrollBar.setValue( (int) (scrollBar.maxValue * offsetY2 /
                                     - (contentHeight - bounds.getHeight())),
                             scrollBar.maxValue);
        }
        animate(g);
        CanvasPainter.setGlobalClip(bounds.getLeft(), bounds.getTop(), bounds.getWidth(),
                        bounds.getHeight());
        for (Enumeration enumeration = items.elements(); enumeration.hasMoreElements();
             ) {
          scrollItem = (ScrollItem) enumeration.nextElement();
          if (scrollItem.item.bounds.getLeft() !=
              bounds.getLeft() + scrollItem.dx + offsetX ||
              scrollItem.item.bounds.getTop() !=
              bounds.getTop() + scrollItem.dy + offsetY + (int) offsetY2) {
            // Items are moved only when their position differs, to the panel's top-left corner
            // plus their stored offset and the scroll offset.
            scrollItem.item.bounds.setPosition(bounds.getLeft() + scrollItem.dx +
                                               offsetX,
                                               bounds.getTop() + scrollItem.dy +
                                               offsetY + (int) offsetY2);
          }
          scrollItem.item.draw(g);
        }
        g.resetPaint();
        finishAnimate(g);
      } else {
        if (offsetX2 > 0.00F) {
          offsetX2 -= offsetX2 / 5F;
        } else {
          if (offsetX2 < - (contentWidth - bounds.getWidth())) {
            offsetX2 += ( -offsetX2 - contentWidth + bounds.getWidth()) / 5F;
          }
        }
        if (scrollBar != null) {
          scrollBar.setValue( (int) (scrollBar.maxValue * offsetX2 /
                                     - (contentWidth - bounds.getWidth())),
                             scrollBar.maxValue);
        }
        animate(g);
        CanvasPainter.setGlobalClip(bounds.getLeft(), bounds.getTop(), bounds.getWidth(),
                        bounds.getHeight());
        for (Enumeration enumeration = items.elements(); enumeration.hasMoreElements();
             ) {
          scrollItem = (ScrollItem) enumeration.nextElement();
          if (scrollItem.item.bounds.getLeft() !=
              bounds.getLeft() + scrollItem.dx + offsetX + (int) offsetX2 ||
              scrollItem.item.bounds.getTop() !=
              bounds.getTop() + scrollItem.dy + offsetY) {
            scrollItem.item.bounds.setPosition(bounds.getLeft() + scrollItem.dx +
                                               offsetX + (int) offsetX2,
                                               bounds.getTop() + scrollItem.dy +
                                               offsetY);
          }
          scrollItem.item.draw(g);
        }
        g.resetPaint();
        finishAnimate(g);
      }

    }
  }

  @Override
  public boolean handleTouch(int x, int y, byte type) {
    boolean block = true;
    if (vertical) {
      if (scrollBar != null && scrollBar.handleTouch(x, y, type)) {
        // This reverses the mapping in draw, using integer arithmetic: a bar value of half
        // maxValue puts the offset at half of minus (contentHeight minus panel height).
        offsetY2 = (scrollBar.value * -(contentHeight - bounds.getHeight())) /
            scrollBar.maxValue;
        hitItems.clear();
      } else if (bounds.contains(x, y)) {
        if (type == 0) {
          originX = x;
          originY = y;
        }
        if (type == 1) {
          // A release close to the press point counts as a tap
          if (GameUtils.abs(originX - x) < 10 && GameUtils.abs(originY - y) < 10) {
            dragging = true;
            hitTest(x, y);
          } else {
            dragging = false;
            hitItems.clear();
          }
        }
        if (type == 2) {
          if (lastY != -1) {
            // Each move adds a quarter of its step, by integer division, to the fling velocity
            // while moving the content by the full step; a 12 pixel move adds 3.
            flingVelocity += (y - lastY) / 4;
            offsetY2 += y - lastY;
          }
          lastY = y;
        } else {
          lastY = -1;
        }
      } else {
        lastY = -1;
        // Touches outside both the panel and its bar are left for other widgets.
        block = false;
      }
    } else {

      if (scrollBar != null && scrollBar.handleTouch(x, y, type)) {
        offsetX2 = (scrollBar.value * -(contentWidth - bounds.getWidth())) /
            scrollBar.maxValue;
        hitItems.clear();
      } else if (bounds.contains(x, y)) {
        if (type == 0) {
          originX = x;
          originY = y;
        }
        if (type == 1) {
          if (GameUtils.abs(originX - x) < 10 && GameUtils.abs(originY - y) < 10) {
            hitTest(x, y);
          } else {
            hitItems.clear();
          }
        }
        if (type == 2) {
          if (lastX != -1) {
            flingVelocity += (x - lastX) / 4;
            offsetX2 += x - lastX;
          }
          lastX = x;
        } else {
          lastX = -1;
        }
      } else {
        lastX = -1;
        block = false;
      }
    }
    return block;
  }

  public void clearItems() {
    items.clear();
  }

}
