/*
 * Draws one equipment slot. In order it draws an optional shadow, a quality frame behind type 10
 * items, the animated icon and an equipped mark. For types 1 and 2 it adds a lock, power or
 * cooldown overlay, and finally a count label and a badge. All of this except the shadow depends
 * on animator, so a sprite without one draws only its shadow. Touching an enabled sprite sets the
 * unit's info[10] to 1, which stops the badge from being drawn. The icon is drawn with imageArrayB
 * swapped into AnimationData, and the earlier set is restored afterwards.
 */
package com.game.ui;

import app.game.BattleScene;
import app.game.ResourceLoader;
import app.game.SpriteRenderer;
import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import com.dralafen.items.ItemCache;
import com.game.render.SpriteData;
import com.game.render.gl.AnimationData;
import com.game.render.gl.SuitedAnimation;
import com.a.text.SymbolRenderer;
import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;

public final class UnitSprite extends BaseSprite {

  /**
   * Shared by every instance; it is taken from BattleScene.audioPlayer by the first constructor
   * that finds it null.
   */
  public static SymbolRenderer font3;
  public SpriteWidget badge;
  public boolean showHp;
  /**
   * Set by freeze; a frozen sprite skips its quality frame.
   */
  boolean frozen;
  Equipment unit;
  SpriteWidget shadow;

  private boolean showName;

  public UnitSprite() {
    showName = true;
    showHp = true;
    frozen = false;
    unit = null;
  }

  public UnitSprite(int i) {
    showName = true;
    showHp = true;
    frozen = false;
    if (font3 == null) {
      font3 = BattleScene.audioPlayer;
    }
    // Uses LayoutUtil rectangle (47, i) and adds a shadow widget built from the same pair; draw
    // copies bounds into the shadow on every frame.
    short[] args = LayoutUtil.getRect(47, i);
    bounds = new Rect2(args);
    alignment = 3;
    unit = null;
    enabled = true;
    frameMax = 47;
    animStep = i;
    shadow = new SpriteWidget(47, i);
  }

  public UnitSprite(int id, byte type) {
    this.showName = true;
    this.showHp = true;
    this.frozen = false;
    if (font3 == null) {
      font3 = BattleScene.audioPlayer;
    }
    // Runs a fixed action 109 on image set 30 with no unit, so no quality frame, overlays, count
    // or badge are drawn.
    this.frame = 109;
    this.animator = new SuitedAnimation(ResourceLoader.imageArrayA[30]);
    this.animator.startAction(this.frame);
    short b[] = LayoutUtil.getRect(29, id);
    this.bounds = new Rect2(b);
    this.alignment = 3;
    this.unit = null;
    this.enabled = true;
    this.frameMax = 29;
    this.animStep = id;
  }

  public UnitSprite(int iconType, int templateId, Equipment equipment) {
    showName = true;
    showHp = true;
    frozen = false;
    if (font3 == null) {
      font3 = BattleScene.audioPlayer;
    }
    // Without equipment no animator is created, so draw skips all icon content.
    if (equipment != null) {
      frame = equipment.getIconId();
      animator = new SuitedAnimation(ResourceLoader.imageArrayA[30]);
      animator.startAction(frame);
    }
    short[] args = LayoutUtil.getRect(iconType, templateId);
    bounds = new Rect2(args);
    alignment = 3;
    unit = equipment;
    enabled = true;
    frameMax = iconType;
    animStep = templateId;
  }

  @Override
  public void release() {
    super.release();
    unit = null;
  }

  public void setUnit(Equipment equipment) {
    unit = equipment;
    // A null unit also drops the animator; otherwise the sprite is re-enabled and restarted at the
    // unit's icon frame.
    if (unit == null) {
      animator = null;
    } else {
      enabled = true;
      animator = null;
      animator = new SuitedAnimation(ResourceLoader.imageArrayA[30]);
      frame = unit.getIconId();
      animator.startAction(frame);
    }
  }

  @Override
  public void draw(CanvasPainter g) {
    int color = 0;
    BitmapSprite bg = null;

    if (enabled) {
      animate(g);
      applyRotation(g);
      if (shadow != null) {
        shadow.bounds.copyFrom(bounds);
        shadow.draw(g);
      }
      if (animator != null) {
        // Background frame for goods, picked by their quality
        if (unit != null && !frozen && unit.getType() == 10) {
          // stats[9] decides before getDefense does: values 1 to 999 pick frame 5, 1000 or 1001
          // pick frame 3, and only other values fall through to the defense switch.
          if (unit.stats[9] > 0 && unit.stats[9] < 1000) {
            color = 0x0cd40c;
            bg = BattleScene.goodsBackFrames[5];
          } else {
            if (unit.stats[9] == 1000) {
              color = 0xffe600;
              bg = BattleScene.goodsBackFrames[3];
            } else {
              if (unit.stats[9] == 1001) {
                color = 0xffe600;
                bg = BattleScene.goodsBackFrames[3];
              } else {
                switch (unit.getDefense()) {
                  case 0: {
                    color = 0xdddddd;
                    bg = BattleScene.goodsBackFrames[0];
                    break;
                  }
                  case 1: {
                    color = 0x11e5e8;
                    bg = BattleScene.goodsBackFrames[1];
                    break;
                  }
                  case 2: {
                    color = 0xc12eff;
                    bg = BattleScene.goodsBackFrames[2];
                    break;
                  }
                  case 3: {
                    color = 0xf0a458;
                    bg = BattleScene.goodsBackFrames[4];
                    break;
                  }
                  case 4: {
                    color = 0xffe600;
                    bg = BattleScene.goodsBackFrames[3];
                    break;
                  }
                  // A defense value outside 0 to 4 leaves bg null, so no frame is drawn.
                  default: {
                    color = 0xffe600;
                  }
                }
              }
            }
          }
          if (color != -1) {
            int[] pt = bounds.anchorPoint(3);
            pt[0] += offsetX;
            pt[1] += offsetY;
            if (bg != null) {
              g.drawBitmap(bg, pt[0], pt[1], 3);
            }
          }
        }
        animator.buildFrame();
        // The current animation set is saved, replaced with imageArrayB for this icon and restored
        // after drawing, which leaves the global set as it was.
        SpriteData[] animFrames = AnimationData.getAnimations();
        animator.buildFrame();
        AnimationData.setAnimations(ResourceLoader.imageArrayB);
        int[] pt = bounds.anchorPoint(alignment);
        pt[0] += offsetX;
        pt[1] += offsetY;
        animator.setOffset(pt[0], pt[1]);
        animator.scene = ResourceLoader.imageArrayA[30];
        // A non-negative frame plays the running action; otherwise frameMax, when it is
        // non-negative, is drawn as a still frame.
        if (frame >= 0) {
          animator.advanceFrame();
          animator.draw(g);
        } else {
          if (frameMax >= 0) {
            animator.drawFrame(g, frameMax);
          }
        }
        animator.buildFrame();
        AnimationData.setAnimations(animFrames);
        // An info[7] value of 1 adds the equipped mark 10 pixels in from the top-left corner.
        if (unit != null && unit.info[7] == 1) {
          g.drawBitmap(BattleScene.equippedIcon, pt[0] - (bounds.getWidth() >> 1) + 10, pt[1] - (bounds.getHeight() >> 1) + 10, 0);
        }
        if (unit != null && (unit.getType() == 2 || unit.getType() == 1)) {
          boolean skillRestrain = false;
          String id;
          // Locked when the template has a level requirement at index 2 and the player's value at
          // stats[19] (level) is lower.
          if (GameData.monsterStats[unit.getTemplateId()][2] > 0 && BattleScene.player.stats[0x13] < GameData.monsterStats[unit.getTemplateId()][2]) {
            skillRestrain = true;
          }

          // The linked item's key is 0x2000000 combined with stats[11] shifted left 8 bits, so
          // stats[11] = 3 gives 0x2000300, which is 33555200. The sprite is locked when that
          // item's stack index is below stats[8].
          if (unit.stats[11] >= 0 && (id = String.valueOf(0x2000000 | unit.stats[11] << 8)) != null) {
            if (((Equipment) ItemCache.itemsById.get(id)).getStackIndex() < unit.stats[8]) {
              skillRestrain = true;
            }
          }

          if (unit.getType() == 1) {
            // Type 1 is never shown as locked, whatever the checks above found.
            skillRestrain = false;
          }

          if (skillRestrain) {
            g.drawBitmap(BattleScene.nullSprite, pt[0], pt[1], 3);
          } else {
            // Only unlocked type 2 items whose power exceeds the player's stats[3] get the
            // Equipment.player overlay, and only while flagG is set.
            if (unit.getType() == 2 && unit.getPower() > BattleScene.player.stats[3] && BattleScene.flagG) {
              g.drawBitmap(Equipment.player, pt[0], pt[1], 3);
            }
            if (unit.info[9] > 0 && BattleScene.flagG) {
              // Cooldown overlay, its height follows the remaining time
              int width;
              if (unit.getType() == 2) {
                // The overlay is cut from the bottom of the image: with height 80, info[9] 32 and
                // durability 64 it is 40 pixels high, and the label reads 32 / 16 + 1 = 3s.
                width = unit.info[9] * bounds.height / unit.getDurability();
              } else {
                width = unit.info[9] * bounds.height / unit.getBaseDurability();
              }
              SpriteRenderer.drawClipped(g, Equipment.player, 0,
                  bounds.height - width, bounds.width, width, pt[0], pt[1]
                                             + (bounds.height >> 1), 33, 0);
              BattleScene.dataStore.drawTextFull(g, (unit.info[9] / 16) + 1 + "s",
                  pt[0], pt[1], 3, 0, 0xffffff, (byte) 1);
              BattleScene.drawHud();
            }
          }
        }
        // The count label appears for every type except 10 and 2; UnitGrid turns it off through
        // setShowName.
        if (showName && unit != null &&
            unit.getType() != 10 && unit.getType() != 2) {
          font3.draw(g, String.valueOf(unit.getCount()), pt[0] - (bounds.getWidth() >> 1)
                            + 20, pt[1] + (bounds.getHeight() >> 1) - 20, 0);
        }
        if (showHp && unit != null && unit.getType() != 2 && unit.info[10] == 0) {
          // The badge is created the first time it is needed and repositioned on every draw, 10
          // pixels in from the top-left corner.
          if (badge == null) {
            badge = new SpriteWidget(12, 1, 30, 128);
            badge.alignment = 20;
            badge.bounds.setBounds(pt[0] - (bounds.getWidth() >> 1) + 10, pt[1] - (bounds.getHeight() >> 1) + 10, bounds.width, bounds.height);
          } else {
            badge.animator.setScene(ResourceLoader.imageArrayA[30]);
            badge.bounds.setBounds(pt[0] - (bounds.getWidth() >> 1) + 10, pt[1] - (bounds.getHeight() >> 1) + 10, bounds.width, bounds.height);
          }
          badge.draw(g);
        }
      }
      restoreRotation(g);
      finishAnimate(g);
    }
  }

  @Override
  public boolean handleTouch(int x, int y, byte type) {
    boolean block = true;
    // A touch inside an enabled sprite is consumed and marks the unit, which hides its badge while
    // info[10] stays 1.
    if (bounds.contains(x, y) && enabled) {
      if (unit != null) {
        unit.info[10] = 1;
      }
    } else {
      block = false;
    }
    return block;
  }

  public void setShowName(boolean b) {
    showName = b;
  }

  @Override
  public int getType() {
    return 4;
  }

  public Equipment getUnit() {
    return unit;
  }

  public void freeze() {
    frozen = true;
  }

}
