/*
 * Holds a rows-by-columns grid of sprites plus an optional strip of extra sprites, and fills the
 * grid from a table of equipment. Cells are placed with addCell or setCell. layoutCells then
 * snapshots each cell's rectangle once and grows bounds to cover them all. setUnits needs those
 * snapshots: it builds one UnitSprite per equipment, sorts them by uid and drops them into the
 * snapshot rectangles, putting blank sprites in any slots left over.
 */
package com.game.ui;

import com.dralafen.items.Equipment;

import java.util.Enumeration;
import java.util.Hashtable;

public final class UnitGrid {

  public Rect2 bounds; //边框
  public boolean enabled; //可用状态
  public boolean visible; //可显示状态
  public short id;
  public int rows; //行数
  public int columns; //列数
  public int offsetX;
  public int offsetY;

  public BaseSprite[][] cells;
  public BaseSprite[] sortedCells;
  public BaseSprite[] extras;

  public Hashtable units; // Hash表，装unit
  public Rect2[] cellRects;
  public boolean needsLayout;

  public boolean pressed;
  public int page;

  public Slider scrollBar;

  /**
   * k is the number of extra slots; the extras array is created only when k is positive.
   */
  public UnitGrid(int i, int columnCount, int rowCount, int k) {
    offsetX = 0;
    offsetY = 0;
    needsLayout = true;
    visible = true;
    id = (short) i;
    columns = columnCount;
    rows = rowCount;

    this.cells = new BaseSprite[rows][columns];
    if (k > 0) {
      this.extras = new BaseSprite[k];
    }

    this.pressed = false;
    this.page = 0;
    this.enabled = true;

  }

  public BaseSprite addCell(BaseSprite sprite) {
    // 遍历cells.length && cells[i].length;
    // 如果当前cells[i][j]为null, cells[i][j] = sprite, 返回

    for (int i = 0; i < cells.length; i++) {
      for (int j = 0; j < cells[i].length; j++) {
        if (cells[i][j] == null) {
          cells[i][j] = sprite;
          // setFlags receives the grid id, then the column, then the row.
          cells[i][j].setFlags(id, j, i);
          return sprite;
        }
      }
    }

    // When the grid is full, null is returned and the sprite is left unplaced.
    sprite = null;
    return sprite;
  }

  public BaseSprite setCell(BaseSprite sprite, int i, int j) {
    // 获取列数
    int k = columns;
    this.cells[i][j] = sprite;
    this.cells[i][j].setFlags(id, j, i);

    return sprite;

  }

  public void layoutCells() {
    if (cellRects == null) {
      // Slot j is row j / columns and column j % columns, so with 3 columns slot 4 is row 1,
      // column 1. An empty cell leaves a null rectangle, and the snapshot is taken only on the
      // first call.
      cellRects = new Rect2[rows * columns];
      int j;
      for (j = 0; j < cellRects.length; j++) {
        if (cells[j / columns][j % columns] != null) {
          cellRects[j] = new Rect2(cells[j / columns][j % columns].bounds);
        }
      }

    }

    if (cells != null) {
      for (int i = 0; i < cells.length; i++) { //首先遍历cells

        for (int j = 0; j < cells[i].length; j++) {
          if (cells[i][j] != null && bounds == null) {
            bounds = new Rect2(cells[i][j].bounds);
          } else if (cells[i][j] != null && bounds != null) {
            // bounds grows to the union of every non-null cell and never shrinks.
            bounds.copyFrom(bounds.union(cells[i][j].bounds));
          }
        }
      }

    }
  }

  public void setUnits(Hashtable hashtable) {
    int k = 0;
    Hashtable hashtable2 = units;
    page = 0;

    if (hashtable != null) {
      units = hashtable;
      sortedCells = null;

      BaseSprite[] baseSprite2 = new BaseSprite[units.size()];
      sortedCells = new BaseSprite[units.size()];

      int j2 = 0;

      for (Enumeration k1 = units.keys(); k1.hasMoreElements(); ) {
        String abc = (String) k1.nextElement();

        Equipment equipment = (Equipment) units.get(abc);
        // Each sprite hides its count label, and its showHp flag follows the grid's visible flag.
        baseSprite2[j2] = new UnitSprite(1, 8, equipment);

        ( (UnitSprite) baseSprite2[j2]).showHp = visible;

        ( (UnitSprite) baseSprite2[j2]).setShowName(false);
        j2++;
      }

      j2 = 0;
      k = 0;
      while (j2 < baseSprite2.length) {

        // This is a selection sort by uid. Each pass picks the lowest uid among sprites whose
        // visible flag is still false, then sets that flag so the sprite is placed only once; uids
        // 7, 3, 5 come out as 3, 5, 7.
        int l2 = 0x0fffffff;
        int k3 = 0;
        for (int k2 = 0; k2 < baseSprite2.length; k2++) {
          // 找出尚未选中且uid最小的
          if (!baseSprite2[k2].visible &&
              ( (UnitSprite) baseSprite2[k2]).unit.getUid() < l2) {
            l2 = ( (UnitSprite) baseSprite2[k2]).unit.getUid();
            k3 = k2;
          }
        }

        sortedCells[k] = baseSprite2[k3];
        sortedCells[k].visible = true;
        j2++;
        k++;
      }

      j2 = page * columns;
      int k1 = 0;

      // Filling stops at the first null cell, so cells must already be placed and cellRects filled
      // by layoutCells. With 2 by 2 cells and three units, slots 0 to 2 get units and slot 3 gets
      // a blank BaseSprite.
      while (j2 < page * columns + columns * rows && cells[k1 / columns][k1 %
             columns] != null) {
        if (page * columns + k1 >= sortedCells.length) {
          cells[k1 / columns][k1 % columns] = null;
          cells[k1 / columns][k1 % columns] = new BaseSprite();
          cells[k1 / columns][k1 % columns].bounds.copyFrom(cellRects[k1]);

        } else {
          cells[k1 / columns][k1 % columns] = null;
          cells[k1 / columns][k1 % columns] = sortedCells[j2];
          cells[k1 / columns][k1 % columns].bounds.copyFrom(cellRects[k1]);
          cells[k1 / columns][k1 % columns].setColor(sortedCells[j2].getColor());
        }
        k1++;
        j2++;
      }
    } else {
      // A null table blanks every filled slot in the same way, keeping each slot's rectangle.
      units = null;
      int l1 = page * columns;
      int i2 = 0;
      while (l1 < page * columns + columns * rows && cells[i2 / columns][i2 %
             columns] != null) {
        cells[i2 / columns][i2 % columns] = null;
        cells[i2 / columns][i2 % columns] = new BaseSprite();
        cells[i2 / columns][i2 % columns].bounds.copyFrom(cellRects[i2]);

        i2++;
        l1++;
      }
    }

  }

  public BaseSprite addExtra(BaseSprite sprite) {
    // 遍历extras，找到空位后将sprite直接赋值

    for (int i = 0; i < extras.length; i++) {
      // Extras are flagged with their index and row 0; the sprite is returned whether or not a
      // free slot was found.
      if (extras[i] == null) {
        extras[i] = sprite;
        extras[i].setFlags(id, i, 0);
        break;
      }
    }

    return sprite;
  }

}
