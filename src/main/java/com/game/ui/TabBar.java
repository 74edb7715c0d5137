/*
 * Draws a row of tab widgets and switches the selection to whichever tab a touch lands on.
 */
package com.game.ui;

import app.canvas.CanvasPainter;

public final class TabBar extends BaseSprite {

  SpriteWidget[] tabs;
  public int selected;

  @Override
  public void draw(CanvasPainter g) {
    for (int i = 0; tabs != null && i < tabs.length; i++) {
      tabs[i].draw(g);
    }
  }

  @Override
  public boolean handleTouch(int x, int y, byte type) {
    boolean block = false;
    // 如果y坐标在bounds.top与bounds.bottom之间
    if (!(y < bounds.top || y > bounds.bottom)) {
      // 遍历tabs，查找被点中的标签
      for (int i = 0; tabs != null && i < tabs.length; i++) {
        // tabs[i].bounds是否包含x,y坐标，true返回
        if (tabs[i].bounds.contains(x, y)) {
          select(i);
          block = true;
          break;

        }
      }
      return block;

    }
    return false;

  }

  public void select(int index) {

    // Only a valid index that differs from the current one takes effect: every tab drops to layer
    // 0, and then the chosen tab is raised to layer 1.
    if (tabs != null && this.selected != index && index >= 0 &&
        index < tabs.length) {
      for (int i = 0; i < tabs.length; i++) {
        tabs[i].setLayer(0);
      }
      tabs[index].setLayer(1);
      this.selected = index;
    }
  }

}
