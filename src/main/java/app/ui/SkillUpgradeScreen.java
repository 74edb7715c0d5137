/*
 * Runs a skill-upgrade screen. init builds seventeen skill slots, their count labels and highlight
 * frames into a scrolling group, fills each slot from ItemCache.itemsById and selects a starting
 * slot. onInput routes each touch by state: equip mode binds the selected skill to one of four
 * quick slots on the active tab, a visible tooltip runs the chosen option, and otherwise the
 * screen buttons or a slot tap are handled. selectActor keeps cursorTarget, pendingButton, the
 * side panel and the main panel variant in step, so a second tap on the same slot opens the option
 * tooltip. The slot arrays and pointsLabel are static, so every instance shares them until release
 * clears them.
 */
package app.ui;

import app.game.AchievementManager;
import app.game.BattleScene;
import app.game.GameUtils;
import app.input.InputState;
import game.actor.Player;
import game.save.GameSaver;
import app.scene.EffectScene;
import app.res.SoundManager;

import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import com.dralafen.items.ItemCache;
import com.game.ui.BaseSprite;
import com.game.ui.Button2;
import com.game.ui.ButtonGroup;
import com.game.ui.DialogHelper;
import com.game.ui.LayoutUtil;
import com.game.ui.Rect2;
import com.game.ui.RichText;
import com.game.ui.ScrollList;
import com.game.ui.SpriteWidget;
import com.game.ui.TextLabel;
import com.game.ui.TextSprite;
import com.game.ui.UnitGrid;
import com.game.ui.UnitSprite;

import java.util.Enumeration;
import java.util.Hashtable;

import app.canvas.CanvasPainter;

public final class SkillUpgradeScreen extends Widget {
   static SpriteWidget infoPanel = null;
   /**
    * Seventeen skill slots, parallel to slotLabels and slotHighlights: index i in each array
    * belongs to the same slot.
    */
   static UnitSprite[] skillSlots = new UnitSprite[17];
   static TextLabel[] slotLabels = new TextLabel[17];
   /**
    * Frame shown over a slot whose skill is one of the player's ready skills; refreshHighlights
    * switches these on and off.
    */
   static SpriteWidget[] slotHighlights = new SpriteWidget[17];
   static UnitSprite[] quickSlots = new UnitSprite[4];
   static UnitSprite selectedSlot = null;
   static boolean dirty = false;
   /**
    * When set before init, the slot holding this same object (compared by reference) is selected
    * at start; release resets it to null.
    */
   public static Equipment initialSkill = null;
   Button2 helpButton;
   Button2 closeButton;
   Button2 backButton;
   Button2 rankButton;
   Button2 sortButton;
   Button2 filterButton;
   Button2 cancelButton;
   Rect2 areaRect;
   SpriteWidget mainPanel;
   ButtonGroup tooltip;
   RichText statsHeader;
   ScrollList slotGroup;
   ScrollList overlayGroup;
   SpriteWidget sidePanel;
   Button2 learnButton;
   SpriteWidget learnPanel;
   boolean initialized;
   /**
    * True while the quick-slot binding overlay is up; onInput and drawStages both branch on it.
    * The equip option or EquipConfirmListener sets it, and cancelButton clears it.
    */
   boolean equipMode;
   public static TextLabel pointsLabel;
   /**
    * Holds BattleScene.flagR from before it is inverted, in both init and drawStages.
    */
   boolean savedBd;
   public boolean panelOpen;
   TextSprite skillNameLabel;
   /**
    * Four colours matched one-to-one with the four gradientStops, used for the horizontal bars
    * behind the skill name and the stats text; the first and last share a value, as do the middle
    * two.
    */
   public static int[] gradientColors = new int[]{333074, -553315054, -553315054, 333074};
   /**
    * With these offsets the middle colour covers 0.2 to 0.8 of the bar's width, and each edge
    * blends over the outer fifth.
    */
   public static float[] gradientStops = new float[]{0.0F, 0.2F, 0.8F, 1.0F};

   /**
    * The flags are reset before init, because init calls selectActor, which reads and sets
    * panelOpen; dirty is cleared only after init finishes.
    */
   public SkillUpgradeScreen() {
      this.initialized = false;
      this.equipMode = false;
      this.panelOpen = false;
      this.init();
      dirty = false;
   }

   /**
    * A null skill clears the name label; selectActor relies on this when the selection is dropped.
    */
   private void showSkillInfo(Equipment skill) {
      if (skill == null) {
         this.skillNameLabel.setText("");
      } else {
         this.skillNameLabel.setText(skill.getDisplayName());
      }

   }

   /**
    * Moves the cursor to a sprite and updates the panels. A null sprite clears everything and
    * resets the main panel to variant 8. A type-4 slot holding a skill is, on its first tap,
    * stored in pendingButton, and its requirement text, name and per-id panel variant are shown. A
    * tap on the slot already in pendingButton opens the option tooltip instead. Any other sprite
    * hides the side panel and the menu.
    */
   private void selectActor(BaseSprite sprite) {
      cursorTarget = sprite;
      if (sprite == null) {
         this.panelOpen = false;
         this.closePanels();
         this.tooltip.setVisible(false);
         pendingButton = null;
         this.showSkillInfo((Equipment)null);
         this.statsHeader.setEnabled(false);
         this.mainPanel.setVariant(8);
         this.mainPanel.animator.clearFlag(15);
         this.sidePanel.setEnabled(false);
      } else {
         // Non-slot sprites and empty slots hide the side panel and the tooltip before the checks
         // below.
         if (sprite.getType() != 4 || sprite.getType() == 4 && ((UnitSprite)sprite).getUnit() == null) {
            this.sidePanel.setEnabled(false);
            this.hideMenu();
         }

         if (sprite.getType() == 4) {
            ((UnitSprite)sprite).getUnit();
         }

         this.panelOpen = true;
         // A sprite other than the remembered one gets its details shown rather than the menu.
         if (cursorTarget != pendingButton) {
            if (cursorTarget != null && cursorTarget.getType() == 4 && ((UnitSprite)cursorTarget).getUnit() != null) {
               this.sidePanel.setEnabled(true);
               // The side panel takes the slot's bounds so that it frames the selected slot.
               this.sidePanel.bounds.copyFrom(cursorTarget.bounds);
               // Remembering the slot is what sends the next tap on it to the menu branch below.
               pendingButton = cursorTarget;
               this.closePanels();
               this.statsHeader.setText(((UnitSprite)cursorTarget).getUnit().getRequirementText());
               Equipment skill = ((UnitSprite)cursorTarget).getUnit();
               this.showSkillInfo(skill);
               // Maps the skill id to a main panel variant, e.g. id 3 gives 26. Ids 10–12 share
               // 37, and 13–15 reuse the default 8. An id outside 0–16 leaves the previous variant
               // in place. Each case clears animator flag 15, as the null path does.
               switch(skill.getId()) {
               case 0:
                  this.mainPanel.setVariant(28);
                  this.mainPanel.animator.clearFlag(15);
                  return;
               case 1:
                  this.mainPanel.setVariant(29);
                  this.mainPanel.animator.clearFlag(15);
                  return;
               case 2:
                  this.mainPanel.setVariant(27);
                  this.mainPanel.animator.clearFlag(15);
                  return;
               case 3:
                  this.mainPanel.setVariant(26);
                  this.mainPanel.animator.clearFlag(15);
                  return;
               case 4:
                  this.mainPanel.setVariant(27);
                  this.mainPanel.animator.clearFlag(15);
                  return;
               case 5:
                  this.mainPanel.setVariant(33);
                  this.mainPanel.animator.clearFlag(15);
                  return;
               case 6:
                  this.mainPanel.setVariant(35);
                  this.mainPanel.animator.clearFlag(15);
                  return;
               case 7:
                  this.mainPanel.setVariant(50);
                  this.mainPanel.animator.clearFlag(15);
                  return;
               case 8:
                  this.mainPanel.setVariant(36);
                  this.mainPanel.animator.clearFlag(15);
                  return;
               case 9:
                  this.mainPanel.setVariant(31);
                  this.mainPanel.animator.clearFlag(15);
                  return;
               case 10:
               case 11:
               case 12:
                  this.mainPanel.setVariant(37);
                  this.mainPanel.animator.clearFlag(15);
                  return;
               case 13:
               case 14:
               case 15:
                  this.mainPanel.setVariant(8);
                  this.mainPanel.animator.clearFlag(15);
                  return;
               case 16:
                  this.mainPanel.setVariant(59);
                  this.mainPanel.animator.clearFlag(15);
                  return;
               default:
                  return;
               }
            }

            // Reached only when the newly targeted sprite is not a slot holding a skill.
            this.sidePanel.setEnabled(false);
         } else if (cursorTarget != null) {
            this.sidePanel.setEnabled(true);
            this.sidePanel.bounds.copyFrom(cursorTarget.bounds);
            this.closePanels();
            if (cursorTarget.getType() == 4 && ((UnitSprite)cursorTarget).getUnit() != null) {
               this.tooltip.setVisible(true);
               this.closePanels();
               cursorTarget.bounds.anchorPoint(3);
               Equipment skill = ((UnitSprite)cursorTarget).getUnit();
               // The options depend on the level requirement. For 0 or 1, upgrade, equip and
               // cancel are offered when getStackIndex is above 0, otherwise only upgrade and
               // cancel; id 16 falls through to the case-2 list. Any other requirement leaves the
               // options unchanged. Example: requirement 1, id 5 and stack index 2 give
               // "升级|装备|取消".
               switch(skill.getLevelRequirement()) {
               case 0:
               case 1:
                  if (skill.getId() != 16) {
                     if (skill.getStackIndex() > 0) {
                        this.tooltip.setOptions("升级|装备|取消", cursorTarget);
                     } else {
                        this.tooltip.setOptions("升级|取消", cursorTarget);
                     }
                     break;
                  }
               case 2:
                  this.tooltip.setOptions("升级|取消", cursorTarget);
               default:
               }
            }
         }
      }
   }

   /**
    * Turns every highlight off, then on for each slot whose skill uid matches a ready skill; a
    * null ready list leaves all of them off. It makes up to ready count × 17 comparisons and needs
    * every slot filled, since getUnit().getUid() is called on each one.
    */
   public static void refreshHighlights() {
      for(int index = 0; index < slotHighlights.length; ++index) {
         slotHighlights[index].setEnabled(false);
      }

      Equipment[] readySkills = BattleScene.player.getReadySkills();

      for(int skillIndex = 0; readySkills != null && skillIndex < readySkills.length; ++skillIndex) {
         for(int slotIndex = 0; slotIndex < skillSlots.length; ++slotIndex) {
            if (skillSlots[slotIndex].getUnit().getUid() == readySkills[skillIndex].getUid()) {
               slotHighlights[slotIndex].setEnabled(true);
            }
         }
      }

   }

   /**
    * Each label shows getCount() − 1 over stats[3]; for example, count 3 with stats[3] of 5 gives
    * "2/5". onInput uses the same count − 1 against stats[3] test to decide whether all skills are
    * maxed.
    */
   private static void updateCounts() {
      for(int index = 0; index < skillSlots.length; ++index) {
         if (skillSlots[index] != null) {
            Equipment skill = skillSlots[index].getUnit();
            slotLabels[index].setText((new StringBuilder(String.valueOf(skill.getCount() - 1))).append("/").append(skill.stats[3]).toString());
         }
      }

      // The points label is static and created in init, so init must run before this line.
      pointsLabel.setText(Integer.toString(BattleScene.player.stats[34]));
   }

   /**
    * Rebinds each slot to the Equipment currently stored in ItemCache.itemsById, so the slots pick
    * up replaced objects after a reset. A slot whose key is missing keeps its current unit.
    */
   private static void reloadSlots() {
      Hashtable items = ItemCache.itemsById;

      for(int index = 0; index < skillSlots.length; ++index) {
         // Each slot's skill is stored under a key derived from its frame data.
         int packed = LayoutUtil.packKey(skillSlots[index].frameMax, skillSlots[index].animStep);
         // The packed value is shifted left 8 bits and bit 25 is set, then looked up as a decimal
         // string; e.g. packed 5 gives 0x2000500, looked up as "33555712".
         int key = packed << 8 | 0x2000000;
         if (items.containsKey(String.valueOf(key))) {
            Equipment skill = (Equipment)items.get(String.valueOf(key));
            skillSlots[index].setUnit(skill);
         }
      }

   }

   private void hideMenu() {
      this.tooltip.setVisible(false);
   }

   /**
    * Clears animator flags 8 and 15 once flags 4 and 8 are both set. hudPanel gets input first;
    * when it handles it, super.update is skipped for that frame.
    */
   @Override
   public final void update() {
      if (this.mainPanel.animator.hasFlag(4) && this.mainPanel.animator.hasFlag(8)) {
         this.mainPanel.animator.clearFlag(8);
         this.mainPanel.animator.clearFlag(15);
      }

      boolean blocked;
      if (hudPanel.handleInput()) {
         blocked = true;
      } else {
         if (hudPanel.enabled && InputState.isPressed(20480)) {
            ((UnitSprite)cursorTarget).getUnit();
         }
         blocked = false;
      }

      if (!blocked) {
         super.update();
      }

   }

   /**
    * Routes a touch in priority order: equip overlay, visible tooltip, learn button, learn panel,
    * screen buttons, and finally a slot tap. Only the first matching branch runs. Most actions
    * fire only when action is 1, though handleTouch is still called for every action because it
    * comes first in each condition.
    */
   @Override
   public final void onInput(int touchX, int touchY, byte action) {
      // In equip mode, a compC tap replays the slot animation. Otherwise compD–compG bind the
      // selected skill to quick slots 1–4 of the active tab, and cancel leaves equip mode and
      // rebuilds the info panel.
      if (this.equipMode) {
         if (BattleScene.compC.handleTouch(touchX, touchY, action) && action == 1) {
            BattleScene.animateSlots();
         } else {
            if (BattleScene.compD.handleTouch(touchX, touchY, action) && action == 1) {
               // Tab 0 binds to slot1–slot4, and any other tab binds to altSlot1–altSlot4.
               if (BattleScene.activeTab == 0) {
                  BattleScene.bindSlotButton(BattleScene.slot1, ((UnitSprite)cursorTarget).getUnit());
               } else {
                  BattleScene.bindSlotButton(BattleScene.altSlot1, ((UnitSprite)cursorTarget).getUnit());
               }
            }

            if (BattleScene.compE.handleTouch(touchX, touchY, action) && action == 1) {
               if (BattleScene.activeTab == 0) {
                  BattleScene.bindSlotButton(BattleScene.slot2, ((UnitSprite)cursorTarget).getUnit());
               } else {
                  BattleScene.bindSlotButton(BattleScene.altSlot2, ((UnitSprite)cursorTarget).getUnit());
               }
            }

            if (BattleScene.compF.handleTouch(touchX, touchY, action) && action == 1) {
               if (BattleScene.activeTab == 0) {
                  BattleScene.bindSlotButton(BattleScene.slot3, ((UnitSprite)cursorTarget).getUnit());
               } else {
                  BattleScene.bindSlotButton(BattleScene.altSlot3, ((UnitSprite)cursorTarget).getUnit());
               }
            }

            if (BattleScene.compG.handleTouch(touchX, touchY, action) && action == 1) {
               if (BattleScene.activeTab == 0) {
                  BattleScene.bindSlotButton(BattleScene.slot4, ((UnitSprite)cursorTarget).getUnit());
               } else {
                  BattleScene.bindSlotButton(BattleScene.altSlot4, ((UnitSprite)cursorTarget).getUnit());
               }
            }

            if (this.cancelButton.handleTouch(touchX, touchY, action) && action == 1) {
               this.equipMode = false;
               BattleScene.buildInfoPanel(SaveSlotScreen.selectedSlot);
            }
         }
      } else if (this.tooltip.isVisible()) {
         // findHit gives the tapped button's index, or a negative value; a release outside every
         // button closes the tooltip.
         int hit = this.tooltip.findHit(touchX, touchY, action);
         if (action == 1) {
            if (hit >= 0) {
               String label = this.tooltip.buttons[hit].getText();
               if (label == null) {
                  this.tooltip.setVisible(false);
               } else if (label.equals("装备")) {
                  this.equipMode = true;
                  this.tooltip.setVisible(false);
               } else {
                  if (label.equals("升级")) {
                     Equipment skill = ((UnitSprite)cursorTarget).getUnit();
                     // Skill id 16 with stack index 0 is locked: the message is shown and the
                     // method returns before levelling up or saving.
                     if (skill.getId() == 16 && skill.getStackIndex() == 0) {
                        this.hideMenu();
                        BattleScene.showMessage("技能未解锁,请等待剧情激活后升级!");
                        return;
                     }

                     // levelUpSkill's result code picks the feedback. Codes 0, 2, 4 and 5 each
                     // show a message. Code 1 sends a billing request when flagK is set. Code 3
                     // refreshes highlights and counts, checks the all-maxed achievement and may
                     // offer to bind the skill.
                     switch(Equipment.levelUpSkill(BattleScene.player, skill)) {
                     case 0:
                        BattleScene.showMessage("低级bug,检查");
                        break;
                     case 1:
                        // With flagK set, result 1 sets flagAj and sends request 7; the learn
                        // panel sends the same request with flagAj cleared.
                        if (BattleScene.flagK) {
                           BattleScene.flagAj = true;
                           BattleScene.billing.a((byte)7);
                        }
                        break;
                     case 2:
                        BattleScene.showMessage("技能升级失败,技能已达最大等级!");
                        break;
                     case 3:
                        refreshHighlights();
                        updateCounts();
                        Hashtable items = ItemCache.itemsById;
                        Enumeration keys = items.keys();
                        boolean allMaxed = true;

                        // Stops at the first cached skill still below its cap, so the achievement
                        // is marked only after a full pass finds none below. An empty cache counts
                        // as all maxed.
                        while(keys.hasMoreElements()) {
                           Equipment item = (Equipment)items.get((String)keys.nextElement());
                           if (item.getCount() - 1 < item.stats[3]) {
                              allMaxed = false;
                              break;
                           }
                        }

                        if (allMaxed && BattleScene.animTimer != null) {
                           BattleScene.animTimer.markReady(AchievementManager.allSkillsMaxed);
                        }

                        // For any skill except id 16, and only while buttonsActive is false, this
                        // checks whether the skill already sits in a quick slot.
                        if (skill.getId() != 16 && !BattleScene.buttonsActive) {
                           Equipment selected = null;
                           if (cursorTarget != null && cursorTarget.getType() == 4) {
                              selected = ((UnitSprite)cursorTarget).getUnit();
                           }

                           // Every requirement except 2 runs the binding check in default; case 2
                           // is empty.
                           switch(selected.getLevelRequirement()) {
                           default:
                              // Offer to bind the skill if no quick slot holds it yet.
                              boolean bound = false;

                              // Indices 0–3 are the main tab's slots and 4–7 the alternate tab's,
                              // so a match in either tab counts as bound.
                              for(int slotIndex = 0; slotIndex < 8; ++slotIndex) {
                                 UnitSprite slot = null;
                                 switch(slotIndex) {
                                 case 0:
                                    slot = BattleScene.slot1;
                                    break;
                                 case 1:
                                    slot = BattleScene.slot2;
                                    break;
                                 case 2:
                                    slot = BattleScene.slot3;
                                    break;
                                 case 3:
                                    slot = BattleScene.slot4;
                                    break;
                                 case 4:
                                    slot = BattleScene.altSlot1;
                                    break;
                                 case 5:
                                    slot = BattleScene.altSlot2;
                                    break;
                                 case 6:
                                    slot = BattleScene.altSlot3;
                                    break;
                                 case 7:
                                    slot = BattleScene.altSlot4;
                                    break;
                                 default:
                                    break;
                                 }

                                 if (slot.getUnit() != null && slot.getUnit().getUid() == selected.getUid()) {
                                    bound = true;
                                    break;
                                 }
                              }

                              // The skill is in no quick slot, so the player is asked to equip it:
                              // confirm turns on equipMode through EquipConfirmListener, and
                              // cancel does nothing.
                              if (!bound) {
                                 DialogHelper dialog = new DialogHelper();
                                 dialog.setTitle("技能(" + selected.getDisplayName() + ")尚未装备至快捷键,是否装备?");
                                 dialog.setButton("确定", 0, new EquipConfirmListener(this));
                                 dialog.setButton("取消", 2, new CancelListener(this));
                                 dialog.show();
                              }
                           case 2:
                           }
                        }
                        break;
                     case 4:
                        BattleScene.showMessage("技能升级失败,所需英雄等级不足!");
                        break;
                     case 5:
                        BattleScene.showMessage("技能升级失败,所需前置技能等级不足!");
                        break;
                     default:
                        break;
                     }

                     // Saves after every level-up attempt that reaches the switch, whatever the
                     // result; the locked id-16 case has already returned without saving.
                     GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
                  }

                  // The menu closes for every non-null label, including cancel and after an
                  // upgrade attempt.
                  this.hideMenu();
               }
            } else {
               this.tooltip.setVisible(false);
            }
         }
      } else if (this.learnButton.isEnabled() && this.learnButton.handleTouch(touchX, touchY, action)) {
         // The skill state is reset only on action 1, but slots, counts and the info panel are
         // reloaded on every touch the button handles.
         if (action == 1) {
            BattleScene.player.resetSkillState();
         }

         Player player = BattleScene.player;
         reloadSlots();
         updateCounts();
         BattleScene.buildInfoPanel(SaveSlotScreen.selectedSlot);
      } else if (this.learnPanel.isEnabled() && this.learnPanel.handleTouch(touchX, touchY, action)) {
         // With flagK set, a release here clears flagAj and sends request 7; slots and counts are
         // then reloaded.
         if (action == 1 && BattleScene.flagK) {
            BattleScene.flagAj = false;
            BattleScene.billing.a((byte)7);
         }

         Player player = BattleScene.player;
         reloadSlots();
         updateCounts();
      } else if (this.closeButton.handleTouch(touchX, touchY, action) && action == 1) {
         EffectScene.effects.switchScene(0);
      } else if (this.helpButton.handleTouch(touchX, touchY, action) && action == 1) {
         EffectScene.effects.switchScene(1);
      } else {
         // backButton receives the touch, but this method takes no action for it; the remaining
         // buttons are tried in order.
         this.backButton.handleTouch(touchX, touchY, action);
         if (this.rankButton.handleTouch(touchX, touchY, action) && action == 1) {
            EffectScene.effects.switchScene(4);
         } else if (this.sortButton.handleTouch(touchX, touchY, action) && action == 1) {
            EffectScene.effects.switchScene(32);
         } else if (this.filterButton.handleTouch(touchX, touchY, action) && action == 1) {
            EffectScene.effects.switchScene(3);
         } else if (this.cancelButton.handleTouch(touchX, touchY, action) && action == 1) {
            BattleScene.setScreen(101);
         } else if (this.slotGroup.bounds.contains(touchX, touchY) && action == 1) {
            for(int index = 0; index < this.slotGroup.items.size(); ++index) {
               BaseSprite item = (BaseSprite)this.slotGroup.items.get(index);
               if (item.getType() == 4 && item.bounds.contains(touchX, touchY)) {
                  this.selectActor(item);
                  return;
               }
            }
         }
      }

   }

   /**
    * Paints from bottom to top: battle frame, a full 800×480 drawWithClip layer, slot group,
    * overlay, the bar under the skill name, the stages, side panel, the bar under the stats text,
    * stats text, main panel, tooltip, panels and the equip overlay. Later draws cover earlier
    * ones, so reordering the calls changes what shows on top.
    */
   @Override
   public final void drawStages(CanvasPainter painter) {
      BattleScene.flagG = false;
      BattleScene.drawFrame(painter);
      GameUtils.drawWithClip(painter, 0, 0, 800, 480, -1442840576);
      this.slotGroup.draw(painter);
      this.overlayGroup.draw(painter);
      // Both gradient endpoints use the label's top, so the gradient runs horizontally across its
      // width. clearShader must follow the fill, or later draws would still use the gradient.
      painter.setLinearGradient(this.skillNameLabel.bounds.getLeft(), this.skillNameLabel.bounds.getTop(), this.skillNameLabel.bounds.getLeft() + this.skillNameLabel.bounds.getWidth(), this.skillNameLabel.bounds.getTop(), gradientColors, gradientStops);
      painter.setColor(-16777216);
      painter.fillRect(this.skillNameLabel.bounds.getLeft(), this.skillNameLabel.bounds.getTop(), this.skillNameLabel.bounds.getWidth(), this.skillNameLabel.bounds.getHeight());
      painter.clearShader();
      super.drawStages(painter);
      this.sidePanel.draw(painter);
      painter.setLinearGradient(this.areaRect.getLeft(), this.areaRect.getTop(), this.areaRect.getLeft() + this.areaRect.getWidth(), this.areaRect.getTop(), gradientColors, gradientStops);
      painter.setColor(-16777216);
      painter.fillRect(this.areaRect.getLeft(), this.areaRect.getTop(), this.areaRect.getWidth(), this.areaRect.getHeight());
      painter.clearShader();
      this.statsHeader.draw(painter);
      // The main panel is drawn with the shared flag inverted, then the flag is restored.
      this.savedBd = BattleScene.flagR;
      BattleScene.flagR = !BattleScene.flagR;
      this.mainPanel.draw(painter);
      BattleScene.flagR = this.savedBd;
      // An extra full-screen layer is drawn under the tooltip only while it is visible.
      if (this.tooltip.isVisible()) {
         GameUtils.drawWithClip(painter, 0, 0, 800, 480, -2063597568);
      }

      this.tooltip.draw(painter);
      this.drawPanels(painter);
      // The equip overlay draws last, so the quick slots, their buttons and cancel sit above
      // everything, matching the input priority in onInput.
      if (this.equipMode) {
         GameUtils.drawWithClip(painter, 0, 0, 800, 480, -1526726656);
         if (BattleScene.activeTab == 0) {
            BattleScene.slot1.draw(painter);
            BattleScene.slot2.draw(painter);
            BattleScene.slot3.draw(painter);
            BattleScene.slot4.draw(painter);
         } else {
            BattleScene.altSlot1.draw(painter);
            BattleScene.altSlot2.draw(painter);
            BattleScene.altSlot3.draw(painter);
            BattleScene.altSlot4.draw(painter);
         }

         BattleScene.compD.draw(painter);
         BattleScene.compE.draw(painter);
         BattleScene.compF.draw(painter);
         BattleScene.compG.draw(painter);
         BattleScene.compC.draw(painter);
         this.cancelButton.draw(painter);
      }

   }

   /**
    * Builds the whole screen, and the order of steps matters. Slots exist before layoutCells and
    * reloadSlots. pointsLabel is created before updateCounts writes to it. tooltip, statsHeader,
    * mainPanel and sidePanel are all created before selectActor uses them. refreshHighlights runs
    * last, once the slots hold skills.
    */
   @Override
   public final void init() {
      // flagR is inverted here and not restored within init; savedBd keeps the earlier value.
      this.savedBd = BattleScene.flagR;
      BattleScene.flagR = !BattleScene.flagR;
      this.mainPanel = new SpriteWidget(5, 42, 27, 8);
      this.mainPanel.alignment = 33;
      // Scans every inventory entry; each one with info[7] equal to 1 gives the main panel the
      // player's suit palette.
      Equipment[][][] table = Player.inventory;

      for(int tier = 0; tier < table.length; ++tier) {
         for(int row = 0; row < table[tier].length; ++row) {
            for(int column = 0; column < table[tier][row].length; ++column) {
               if (table[tier][row][column] != null) {
                  Equipment skill = table[tier][row][column];
                  if (skill.info[7] == 1) {
                     short[][] stats = GameData.mobStats;
                     skill.getTemplateId();
                     short[][] skills = GameData.mobSkillsB;
                     skill.getTemplateId();
                     this.mainPanel.setPalette(BattleScene.player.suitInfo);
                  }
               }
            }
         }
      }

      this.mainPanel.setVariant(8);
      super.init();
      this.stages = new UnitGrid[1];
      this.stages[0] = new UnitGrid(0, 7, 1, 24);
      SpriteWidget header = (SpriteWidget)this.stages[0].addExtra(new SpriteWidget(0, 3));
      // Moves the header to minus its own height, placing it just above the top edge; the buttons
      // below are placed the same way.
      header.setBounds(header.bounds.getLeft(), -header.bounds.getHeight(), header.bounds.getWidth(), header.bounds.getHeight(), 5);
      this.skillNameLabel = (TextSprite)this.stages[0].addExtra(new TextSprite(5, 40));
      pointsLabel = (TextLabel)this.stages[0].addExtra(new TextLabel(5, 20, BattleScene.comboBarA, Integer.toString(BattleScene.player.stats[34]), 2));
      this.closeButton = (Button2)this.stages[0].addCell(new Button2(0, 5));
      this.helpButton = (Button2)this.stages[0].addCell(new Button2(0, 6));
      this.backButton = (Button2)this.stages[0].addCell(new Button2(0, 7));
      this.backButton.setHighlighted();
      this.rankButton = (Button2)this.stages[0].addCell(new Button2(0, 12));
      this.sortButton = (Button2)this.stages[0].addCell(new Button2(0, 13));
      this.filterButton = (Button2)this.stages[0].addCell(new Button2(0, 14));
      this.cancelButton = (Button2)this.stages[0].addCell(new Button2(0, 22));
      this.cancelButton.setIndex(SoundManager.BUTTON);
      this.closeButton.setBounds(this.closeButton.bounds.getLeft(), -this.closeButton.bounds.getHeight(), this.closeButton.bounds.getWidth(), this.closeButton.bounds.getHeight(), 8);
      this.helpButton.setBounds(this.helpButton.bounds.getLeft(), -this.helpButton.bounds.getHeight(), this.helpButton.bounds.getWidth(), this.helpButton.bounds.getHeight(), 8);
      this.backButton.setBounds(this.backButton.bounds.getLeft(), -this.backButton.bounds.getHeight(), this.backButton.bounds.getWidth(), this.backButton.bounds.getHeight(), 5);
      this.rankButton.setBounds(this.rankButton.bounds.getLeft(), -this.rankButton.bounds.getHeight(), this.rankButton.bounds.getWidth(), this.rankButton.bounds.getHeight(), 8);
      this.sortButton.setBounds(this.sortButton.bounds.getLeft(), -this.sortButton.bounds.getHeight(), this.sortButton.bounds.getWidth(), this.sortButton.bounds.getHeight(), 8);
      this.filterButton.setBounds(this.filterButton.bounds.getLeft(), -this.filterButton.bounds.getHeight(), this.filterButton.bounds.getWidth(), this.filterButton.bounds.getHeight(), 8);
      // cancelButton starts at x 800, the right edge of the 800-wide screen.
      this.cancelButton.setBounds(800, this.cancelButton.bounds.getTop(), this.cancelButton.bounds.getWidth(), this.cancelButton.bounds.getHeight(), 8);
      // Each label is built with the same second argument as the slot at the same index (index 0
      // uses 8, index 3 uses 19), which pairs them; the values are not in index order.
      slotLabels[0] = new TextLabel(5, 8, BattleScene.comboBarA, 2);
      slotLabels[1] = new TextLabel(5, 15, BattleScene.comboBarA, 2);
      slotLabels[2] = new TextLabel(5, 4, BattleScene.comboBarA, 2);
      slotLabels[3] = new TextLabel(5, 19, BattleScene.comboBarA, 2);
      slotLabels[4] = new TextLabel(5, 13, BattleScene.comboBarA, 2);
      slotLabels[5] = new TextLabel(5, 14, BattleScene.comboBarA, 2);
      slotLabels[6] = new TextLabel(5, 5, BattleScene.comboBarA, 2);
      slotLabels[7] = new TextLabel(5, 9, BattleScene.comboBarA, 2);
      slotLabels[8] = new TextLabel(5, 3, BattleScene.comboBarA, 2);
      slotLabels[9] = new TextLabel(5, 17, BattleScene.comboBarA, 2);
      slotLabels[10] = new TextLabel(5, 12, BattleScene.comboBarA, 2);
      slotLabels[11] = new TextLabel(5, 18, BattleScene.comboBarA, 2);
      slotLabels[12] = new TextLabel(5, 16, BattleScene.comboBarA, 2);
      slotLabels[13] = new TextLabel(5, 11, BattleScene.comboBarA, 2);
      slotLabels[14] = new TextLabel(5, 10, BattleScene.comboBarA, 2);
      slotLabels[15] = new TextLabel(5, 6, BattleScene.comboBarA, 2);
      slotLabels[16] = new TextLabel(5, 7, BattleScene.comboBarA, 2);
      // Slots start with no unit, and reloadSlots fills them after layout.
      skillSlots[0] = new UnitSprite(5, 8, null);
      skillSlots[1] = new UnitSprite(5, 15, null);
      skillSlots[2] = new UnitSprite(5, 4, null);
      skillSlots[3] = new UnitSprite(5, 19, null);
      skillSlots[4] = new UnitSprite(5, 13, null);
      skillSlots[5] = new UnitSprite(5, 14, null);
      skillSlots[6] = new UnitSprite(5, 5, null);
      skillSlots[7] = new UnitSprite(5, 9, null);
      skillSlots[8] = new UnitSprite(5, 3, null);
      skillSlots[9] = new UnitSprite(5, 17, null);
      skillSlots[10] = new UnitSprite(5, 12, null);
      skillSlots[11] = new UnitSprite(5, 18, null);
      skillSlots[12] = new UnitSprite(5, 16, null);
      skillSlots[13] = new UnitSprite(5, 11, null);
      skillSlots[14] = new UnitSprite(5, 10, null);
      skillSlots[15] = new UnitSprite(5, 6, null);
      skillSlots[16] = new UnitSprite(5, 7, null);

      int index;
      for(index = 0; index < slotHighlights.length; ++index) {
         slotHighlights[index] = new SpriteWidget(5, 47);
         slotHighlights[index].setEnabled(false);
      }

      // Items are added per slot as sprite, label, then highlight, after a background, so each
      // highlight draws over its slot and label.
      this.slotGroup = new ScrollList(0, 0, 800, 480, 1);
      this.slotGroup.addItem(new SpriteWidget(5, 2));

      for(index = 0; index < skillSlots.length; ++index) {
         this.slotGroup.addItem(skillSlots[index]);
         // Each highlight takes its slot's bounds so that it lies exactly over the slot.
         slotHighlights[index].bounds.copyFrom(skillSlots[index].bounds);
         this.slotGroup.addItem(slotLabels[index]);
         this.slotGroup.addItem(slotHighlights[index]);
      }

      // Place each count label in the lower part of its slot.
      for(index = 0; index < skillSlots.length; ++index) {
         int left = skillSlots[index].bounds.getLeft();
         int top = skillSlots[index].bounds.getTop();
         int width = skillSlots[index].bounds.getWidth();
         int height = skillSlots[index].bounds.getHeight();
         // The label sits 10 px in from the slot's left, 8 px above its bottom, at half its width
         // and a quarter of its height. For example, a 64×48 slot at (100, 200) gives a 32×12
         // label at (110, 240).
         slotLabels[index].bounds.setBounds(left + 10, top + height - 8, width >> 1, height >> 2);
      }

      // The whole slot group is shifted left by its own width, ending just off the left edge.
      this.slotGroup.setBounds(-this.slotGroup.bounds.getWidth(), this.slotGroup.bounds.getTop(), this.slotGroup.bounds.getWidth(), this.slotGroup.bounds.getHeight(), 5);
      this.stages[0].layoutCells();
      Player player = BattleScene.player;
      reloadSlots();
      updateCounts();
      // The cursor starts on the first stage cell until selectActor moves it below.
      cursorTarget = this.stages[0].cells[0][0];
      this.tooltip = new ButtonGroup(BattleScene.dataStore);
      this.tooltip.setVisible(false);
      this.statsHeader = new RichText(5, 36, 3);
      this.statsHeader.textColor = 12625026;
      this.statsHeader.setEnabled(false);
      // Uses the same (5, 36) pair as statsHeader, so drawStages fills its gradient bar under the
      // stats text.
      this.areaRect = new Rect2(LayoutUtil.getRect(5, 36));
      this.mainPanel.setPalette(BattleScene.player.suitInfo);
      this.sidePanel = new SpriteWidget(3, 21, 33);
      this.sidePanel.setEnabled(false);
      this.learnButton = new Button2(5, 24);
      this.learnButton.setIndex(SoundManager.BUTTON);
      this.learnPanel = new SpriteWidget(5, 48);
      this.learnPanel.setIndex(SoundManager.BUTTON);
      // Adding the learn panel to slotGroup makes it draw and move with the slots; it is enabled
      // only when flagK and payFlagA are both set.
      this.slotGroup.addItem(this.learnPanel);
      if (BattleScene.flagK && BattleScene.payFlagA) {
         this.learnPanel.setEnabled(true);
      } else {
         this.learnPanel.setEnabled(false);
      }

      // The learn button starts disabled, so its onInput branch is skipped until something enables
      // it.
      this.learnButton.setEnabled(false);
      this.overlayGroup = new ScrollList(0, 0, 800, 480, 1);
      SpriteWidget overlayBackground = new SpriteWidget(0, 20);
      this.overlayGroup.addItem(overlayBackground);
      this.overlayGroup.addItem(new TextLabel(0, 35, BattleScene.comboBarA, Integer.toString(BattleScene.player.stats[14]), 1));
      // The overlay is moved down by its background's height.
      this.overlayGroup.setBounds(this.overlayGroup.bounds.getLeft(), overlayBackground.bounds.getHeight(), this.overlayGroup.bounds.getWidth(), this.overlayGroup.bounds.getHeight(), 5);
      // Selecting slot 0 first stores it in pendingButton, and the second call selects the slot
      // whose skill is initialSkill. When that match is slot 0 itself, the second call finds it
      // already pending and opens the tooltip.
      if (initialSkill != null) {
         this.selectActor(skillSlots[0]);

         for(int slotIndex = 0; slotIndex < skillSlots.length; ++slotIndex) {
            if (initialSkill == skillSlots[slotIndex].getUnit()) {
               this.selectActor(skillSlots[slotIndex]);
               break;
            }
         }
      } else {
         this.selectActor(skillSlots[0]);
      }

      refreshHighlights();
   }

   @Override
   public final void release() {
      super.release();
      pointsLabel = null;

      int index;
      for(index = 0; index < skillSlots.length; ++index) {
         skillSlots[index] = null;
      }

      for(index = 0; index < slotLabels.length; ++index) {
         slotLabels[index] = null;
      }

      for(index = 0; index < quickSlots.length; ++index) {
         quickSlots[index] = null;
      }

      for(index = 0; index < slotHighlights.length; ++index) {
         slotHighlights[index] = null;
      }

      infoPanel = null;
      selectedSlot = null;
      initialSkill = null;
   }
}
