/*
 * Records a sprite's place inside a scroll panel as a fixed offset from the panel's top-left
 * corner, and reports where that sprite sits once the panel's offsets are applied.
 */
package com.game.ui;

public final class ScrollItem {

  final ScrollPanel owner;
  ScrollPanel parent;
  public BaseSprite item;
  public Rect2 bounds;
  public int dx;
  public int dy;

  public ScrollItem(ScrollPanel scrollpanel, BaseSprite baseSprite, ScrollPanel scrollpanel2) {
    super();

    owner = scrollpanel;
    parent = scrollpanel2;
    item = baseSprite;
    bounds = new Rect2(item.bounds);
    // The offsets are taken once, at creation: a sprite at (120, 90) in a panel at (100, 50) gets
    // dx 20 and dy 40.
    dx = baseSprite.bounds.getLeft() - scrollpanel2.bounds.getLeft();
    dy = baseSprite.bounds.getTop() - scrollpanel2.bounds.getTop();
  }

  public Rect2 getBounds() {
    ScrollPanel.scratchRect.setBounds(parent.bounds.getLeft() + dx + owner.offsetX,
                                      parent.bounds.getTop() + dy + owner.offsetY +
                                      (int) parent.offsetY2,
                                      bounds.getWidth(), bounds.getHeight());

    // Shared rectangle, overwritten on every call
    return ScrollPanel.scratchRect;
  }

}
