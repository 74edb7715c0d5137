/*
 * Lays out, draws and pages one dialog line, with all state held in static fields. layoutDialog
 * loads the line and its sign table for lineIndex, may add a speaker label, and places a window
 * slot according to layoutType. renderDialog then draws the portrait, frame and text each frame
 * through drawText, which lets endChar grow and stops after three rows. tickDialog or advanceText,
 * driven by a key press or a frame timer, reveals the rest of a page, turns to the next page, or
 * resets the slot once the whole line is shown. openDialog builds a separate choice panel from the
 * choice tables. layoutDialog must run before rendering or ticking, because panelId, displayText
 * and layoutRect are set there.
 */
package com.game.dialog;

import app.game.BattleScene;
import app.game.ResourceLoader;
import game.actor.Actor;
import app.data.PaletteUtil;
import app.input.InputState;
import app.screen.Camera;
import com.dralafen.items.GameData;
import com.game.render.gl.AnimationData;
import com.game.render.gl.SuitedAnimation;
import com.game.ui.Button2;
import com.game.ui.LayoutUtil;
import com.game.ui.Rect2;
import com.game.ui.ScrollList;
import com.game.ui.SpriteWidget;
import com.game.ui.TextSprite;
import com.game.ui.WindowSlots;
import app.canvas.CanvasPainter;

public final class DialogManager {

   /**
    * Counted up by tickDialog in state 1. The page advances once it passes 15, and it is set back
    * to zero then.
    */
   public static int blinkCounter;
   public static int lineCounter;
   public static SuitedAnimation firstPortrait;
   public static SuitedAnimation secondPortrait;
   /**
    * Length of the speaker prefix added by layoutDialog. drawText adds it to each sign position so
    * that signs still land on their character of the unprefixed line.
    */
   public static short offset = 0;
   /**
    * Scratch rectangle reused by renderDialog for portrait placement, refilled from LayoutUtil on
    * each frame.
    */
   static Rect2 cursorRect = new Rect2(0, 0, 0, 0);
   /**
    * Shared by the bubble and shadow gradient fills, paired index by index with gradientStops.
    */
   static int[] gradientColors = new int[]{2131039506, 2131039506, 333074};
   static float[] gradientStops = new float[]{0.0F, 0.8F, 1.0F};
   public static ScrollList dialogLayer;
   public static SpriteWidget titleLayer;
   public static TextSprite textLabel;
   public static Button2 leftButton;
   public static Button2 rightButton;
   /**
    * Set by setModes from openDialog: mode 3 when there are three or more choice entries and 2
    * otherwise, with the entry count as the limit.
    */
   public static byte displayMode;
   public static byte displayLimit;
   public static byte scrollIndex;
   public static int scrollStep;
   /**
    * True once drawText has stopped at the third row or at the last character. The advance logic
    * then turns the page instead of revealing the rest.
    */
   private static boolean pageFull;
   public static Rect2 bubbleFrame;
   public static Rect2 shadowFrame;
   public static SpriteWidget shadowSprite;
   /**
    * Chooses behaviour. States 0, 1 and 3 draw the full window. tickDialog advances state 0 on a
    * key press and state 1 on a timer. State 2 only draws text.
    */
   public static short dialogState;
   public static short startDelay;
   /**
    * 0 floats the window over the hero, 1 and 2 use the fixed bubble rectangles, and any other
    * value centres the window horizontally.
    */
   public static short layoutType;
   /**
    * Action id for the second portrait; a negative value means no portrait is loaded or drawn.
    */
   public static short selectedIndex;
   public static short lineIndex;
   public static short textWidth;
   public static short lineHeight;
   public static Actor hero;
   public static String[] speakerNames;
   public static String rawText;
   public static byte dialogIndex;
   public static short[] dialogStyles;
   public static int panelId = -1;
   public static String displayText;
   /**
    * startChar is the first character of the current page and endChar the exclusive drawing limit.
    * drawText raises endChar by one per call until the page fills, so text appears one character
    * per frame.
    */
   public static int startChar;
   public static int endChar;
   /**
    * Element 1 is the kind of the first sign and element 2 its argument, read by isSpecialDialog
    * and layoutDialog.
    */
   public static short[] signTable;
   /**
    * Colour a page starts with. On a page turn it takes savedColor, so a colour change carries
    * across pages.
    */
   public static int textColor;
   public static int savedColor;
   /**
    * Laid out as {0, left, top, width, height}; element 0 is never read here.
    */
   public static int[] layoutRect;
   public static int[] layoutRectAlt;
   /**
    * Last sign id handled by playSign, so the same cue is not replayed on the following pages.
    */
   public static int currentSign = -1;
   /**
    * Set once playSign has loaded a portrait, and cleared on every advance, so at most one cue
    * fires per page.
    */
   public static boolean dialogHandled;


   /**
    * Must run before renderDialog or tickDialog, since they index WindowSlots.slots with the
    * panelId allocated here. Paging state and the text colour are reset, the line and signs are
    * fetched for lineIndex, and a second portrait is requested when selectedIndex is set. A
    * textless cue line only fires its sign; every other line gets a slot and layoutRect chosen by
    * layoutType.
    */
   public static void layoutDialog() {
      int width = 0;
      pageFull = false;
      offset = 0;
      displayText = DialogData.lines[lineIndex];
      signTable = DialogData.signTables[lineIndex];
      String suit;
      int height;
      // A non-player hero with ability 4 gets "label:" in front of the text. The offset counts the
      // label plus the colon, so a 3-character label gives 4.
      if(hero != BattleScene.player && hero.hasAbility(4) && hero.spareC >= 0) {
         suit = ResourceLoader.stringTableA[hero.spareC];
         displayText = suit + ":" + displayText;
         offset = (short)(suit.length() + 1);
      }

      // Applied after the first prefix, so this label ends up outermost and offset holds only its
      // length. Skipped when layoutType is 0.
      if(hero != BattleScene.player && hero.hasAbility(1) && hero.dataIndex >= 0 && layoutType != 0) {
         suit = GameData.equipNames[hero.dataIndex][0];
         displayText = suit + ":" + displayText;
         offset = (short)(suit.length() + 1);
      }

      startChar = 0;
      endChar = 0;
      textColor = 16119760;
      if(selectedIndex >= 0) {
         loadPortrait(1);
      }

      // Lines with no text whose first sign is kind 1 create no window; the sign's argument minus
      // one is passed as the cue id.
      if(isSpecialDialog()) {
         playSign(signTable[2] - 1);
      } else if(layoutType == 0) {
         // Positions are fixed point with 8 fractional bits, hence the shift by 8. The top is
         // placed one sprite height plus 8 above the hero, and 240 is used when there is no
         // sprite.
         int left = (hero.posX >> 8) - Camera.cameraX;
         int spriteHeight = hero.sprite == null?240:Math.abs(hero.sprite.frameData[1]);
         int top = (hero.posY >> 8) - spriteHeight - Camera.cameraY - 8;
         if(BattleScene.dataStore != null) {
            // Width is estimated as character count times font size and capped at 266. Any
            // estimate of 266 or more forces a height of 62. For example, 20 characters at size 16
            // give 320, so 266 by 62; 10 characters give 160 by 16.
            width = displayText.length() * BattleScene.dataStore.getFontSize();
            height = BattleScene.dataStore.getFontSize();
         } else {
            height = 0;
         }

         int width2 = width < 266?width:266;
         int height2 = width / 266 > 0?62:height;
         int[] dialogRect = new int[]{0, left, top, width2, height2};
         panelId = WindowSlots.placeSlot(dialogRect[1], dialogRect[2], dialogRect[3], dialogRect[4], 5, WindowSlots.paletteC, true, 2);
         // When slot field 13 is not 2, layoutRect takes the slot's position as placeSlot left it.
         // Otherwise the slot is recentred 10 pixels above the hero's sprite, or on the 400 by 240
         // area without a sprite, and pulled left so its right edge stays within cameraX + 790.
         if(WindowSlots.slots[panelId][13] != 2) {
            int[] slotRect = new int[]{0, WindowSlots.slots[panelId][1], WindowSlots.slots[panelId][2], dialogRect[3], 62};
            layoutRect = slotRect;
         } else {
            int slotTop;
            int slotLeft;
            if(hero.sprite == null) {
               slotTop = (240 - WindowSlots.slots[panelId][4]) / 2 - 10;
               slotLeft = (400 - WindowSlots.slots[panelId][3]) / 2;
            } else {
               slotTop = (hero.posY >> 8) - Math.abs(hero.sprite.frameData[1] - hero.sprite.frameData[3]) - WindowSlots.slots[panelId][4] - 10;
               slotLeft = (hero.posX >> 8) - WindowSlots.slots[panelId][3] / 2;
            }

            WindowSlots.slots[panelId][1] = slotLeft;
            WindowSlots.slots[panelId][2] = slotTop;
            if(WindowSlots.slots[panelId][1] + WindowSlots.slots[panelId][3] > Camera.cameraX + 790) {
               WindowSlots.slots[panelId][1] = 790 - WindowSlots.slots[panelId][3] + Camera.cameraX;
            }

            int[] slotRect = new int[]{0, WindowSlots.slots[panelId][1], WindowSlots.slots[panelId][2], dialogRect[3], 62};
            layoutRect = slotRect;
         }
      } else if(layoutType == 1) {
         if(bubbleFrame != null) {
            bubbleFrame = null;
         }

         // Layouts 1 and 2 build the same frames: the bubble from rect 39, the shadow from rect 38
         // with its sprite, and a slot covering the bubble. They differ only in where renderDialog
         // puts the portrait.
         bubbleFrame = new Rect2(LayoutUtil.getRect(38, 39));
         if(shadowFrame != null) {
            shadowFrame = null;
         }

         if(shadowSprite != null) {
            shadowSprite = null;
         }

         shadowSprite = new SpriteWidget(38, 14);
         shadowFrame = new Rect2(LayoutUtil.getRect(38, 38));
         int rectLeft = bubbleFrame.getLeft();
         int rectTop = bubbleFrame.getTop();
         int rectWidth = bubbleFrame.getWidth();
         int rectHeight = bubbleFrame.getHeight();
         int[] rect = new int[]{0, rectLeft, rectTop, rectWidth, rectHeight};
         panelId = WindowSlots.allocateSlot(0, 0, rect[1], rect[2], rect[3], rect[4], WindowSlots.paletteC, true, 0);
         WindowSlots.setSlotField(panelId, (byte)14, 1);
         layoutRect = rect;
      } else if(layoutType == 2) {
         if(bubbleFrame != null) {
            bubbleFrame = null;
         }

         bubbleFrame = new Rect2(LayoutUtil.getRect(38, 39));
         if(shadowFrame != null) {
            shadowFrame = null;
         }

         shadowFrame = new Rect2(LayoutUtil.getRect(38, 38));
         if(shadowSprite != null) {
            shadowSprite = null;
         }

         shadowSprite = new SpriteWidget(38, 14);
         int rectLeft = bubbleFrame.getLeft();
         int rectTop = bubbleFrame.getTop();
         int rectWidth = bubbleFrame.getWidth();
         int rectHeight = bubbleFrame.getHeight();
         int[] rect = new int[]{0, rectLeft, rectTop, rectWidth, rectHeight};
         panelId = WindowSlots.allocateSlot(0, 0, rect[1], rect[2], rect[3], rect[4], WindowSlots.paletteC, true, 0);
         WindowSlots.setSlotField(panelId, (byte)14, 1);
         layoutRect = rect;
      } else {
         // Same width estimate as layout 0 but capped at 320, centred in an 800-wide area with its
         // bottom edge at 240. For example, 12 characters at size 16 give width 192, left 304 and
         // top 224.
         if(BattleScene.dataStore != null) {
            width = displayText.length() * BattleScene.dataStore.getFontSize();
            height = BattleScene.dataStore.getFontSize();
         } else {
            height = 0;
         }

         int x = width < 320?width:320;
         int y = width / 320 > 0?62:height;
         int[] dialogRect = new int[]{0, (800 - x) / 2, 240 - y, x, y};
         panelId = WindowSlots.allocateSlot(0, 0, dialogRect[1], dialogRect[2], dialogRect[3], dialogRect[4], WindowSlots.paletteC, true, 0);
         layoutRect = dialogRect;
      }

   }

   /**
    * Resets the scroll position whenever the choice mode changes.
    */
   private static void setModes(byte mode, byte limit) {
      displayMode = mode;
      displayLimit = limit;
      scrollStep = 0;
      scrollIndex = 0;
   }

   /**
    * Maps index 0–3 to one of four ResourceLoader versions. A portrait is only built into an empty
    * field: firstPortrait if the version equals versionA, otherwise secondPortrait if it equals
    * versionB. An existing portrait is kept; resetDialog clears only secondPortrait.
    */
   private static void loadPortrait(int index) {
      short portraitVersion = -1;
      switch(index) {
         case 0:
            portraitVersion = ResourceLoader.versionA;
            break;
         case 1:
            portraitVersion = ResourceLoader.versionB;
            break;
         case 2:
            portraitVersion = ResourceLoader.versionC;
            break;
         case 3:
            portraitVersion = ResourceLoader.versionD;
      }

      if(portraitVersion >= 0) {
         AnimationData[] frames = ResourceLoader.imageArrayA;
      }

      if(firstPortrait == null && portraitVersion == ResourceLoader.versionA) {
         firstPortrait = new SuitedAnimation(ResourceLoader.imageArrayA[portraitVersion]);
      } else if(secondPortrait == null && portraitVersion == ResourceLoader.versionB) {
         secondPortrait = new SuitedAnimation(ResourceLoader.imageArrayA[portraitVersion]);
      }

   }

   /**
    * Text is drawn only while slot field 8 is 1. Cue lines draw nothing in states 0, 1 and 3.
    */
   public static void renderDialog(CanvasPainter painter) {
      switch(dialogState) {
         case 0:
         case 1:
         case 3:
            if(!isSpecialDialog()) {
               if(selectedIndex >= 0) {
                  // Layouts 1 and 2 place the portrait at fixed LayoutUtil rects shifted by the
                  // camera, and layout 3 places it 60 pixels up and left of the slot. Layout 0
                  // shows no portrait.
                  if(secondPortrait != null && layoutType != 0) {
                     secondPortrait.setActionId(selectedIndex);
                     if(layoutType == 1) {
                        cursorRect.setFromArray(LayoutUtil.getRect(38, 41));
                        secondPortrait.setOffset(Camera.cameraX + cursorRect.getLeft(), Camera.cameraY + cursorRect.getTop());
                     } else if(layoutType == 2) {
                        cursorRect.setFromArray(LayoutUtil.getRect(38, 40));
                        secondPortrait.setOffset(Camera.cameraX + cursorRect.getLeft(), Camera.cameraY + cursorRect.getTop());
                     } else if(layoutType == 3) {
                        secondPortrait.setOffset(Camera.cameraX + WindowSlots.slots[panelId][1] - 60, WindowSlots.slots[panelId][2] - 60);
                     }

                     if(secondPortrait != null) {
                        secondPortrait.clearFlag(8);
                        BattleScene.drawAndCheck(painter, secondPortrait);
                     }
                  }
               }

               if(WindowSlots.slots[panelId][8] == 1) {
                  // In this slot mode layoutRect is recomputed each frame in screen coordinates to
                  // follow the hero, clamped to 10–790. For example, a hero at x 780, slot width
                  // 100 and camera 0 gives 730, which overflows, so 690. Text is drawn in screen
                  // space first, then the camera is added to move the slot in world space.
                  if(WindowSlots.slots[panelId][13] == 2) {
                     layoutRect[1] = (hero.posX >> 8) - WindowSlots.slots[panelId][3] / 2 - Camera.cameraX;
                     if(layoutRect[1] + WindowSlots.slots[panelId][3] > 790) {
                        layoutRect[1] = 790 - WindowSlots.slots[panelId][3];
                     } else if(layoutRect[1] < 10) {
                        layoutRect[1] = 10;
                     }

                     if(hero.sprite == null) {
                        layoutRect[2] = (480 - WindowSlots.slots[panelId][4]) / 2 - Camera.cameraY - 10;
                     } else {
                        layoutRect[2] = (hero.posY >> 8) - Math.abs(hero.sprite.frameData[1] - hero.sprite.frameData[3]) - WindowSlots.slots[panelId][4] - Camera.cameraY - 10;
                     }

                     drawText(painter, displayText, signTable, startChar, layoutRect);
                     layoutRect[1] += Camera.cameraX;
                     layoutRect[2] += Camera.cameraY;
                     WindowSlots.moveSlot(panelId, layoutRect[1], layoutRect[2]);
                     if(WindowSlots.slots[panelId][1] + WindowSlots.slots[panelId][3] > Camera.cameraX + 790) {
                        WindowSlots.slots[panelId][1] = 790 - WindowSlots.slots[panelId][3] + Camera.cameraX;
                     } else if(WindowSlots.slots[panelId][1] < 10) {
                        WindowSlots.slots[panelId][1] = 10;
                     }
                  } else {
                     // Both bubble frames get a left-to-right gradient across their width. The
                     // shader is cleared after each fill so later drawing uses plain colour.
                     if(layoutType == 1 || layoutType == 2) {
                        int x = bubbleFrame.getLeft();
                        int y = bubbleFrame.getTop();
                        int left = bubbleFrame.getLeft();
                        painter.setLinearGradient(x, y, left + bubbleFrame.getWidth(), bubbleFrame.getTop(), gradientColors, gradientStops);
                        painter.setColor(-16777216);
                        painter.fillRect(bubbleFrame.getLeft(), bubbleFrame.getTop(), bubbleFrame.getWidth(), bubbleFrame.getHeight());
                        painter.clearShader();
                        x = shadowFrame.getLeft();
                        y = shadowFrame.getTop();
                        left = shadowFrame.getLeft();
                        painter.setLinearGradient(x, y, left + shadowFrame.getWidth(), shadowFrame.getTop(), gradientColors, gradientStops);
                        painter.setColor(-16777216);
                        painter.fillRect(shadowFrame.getLeft(), shadowFrame.getTop(), shadowFrame.getWidth(), shadowFrame.getHeight());
                        painter.clearShader();
                        shadowSprite.draw(painter);
                     }

                     drawText(painter, displayText, signTable, startChar, layoutRect);
                  }
               }
            }
            break;
         case 2:
            if(WindowSlots.slots[panelId][8] == 1) {
               drawText(painter, displayText, signTable, startChar, layoutRect);
            }
      }

   }

   /**
    * Draws text from start up to endChar at the rect's top-left, wrapping at the rect width and
    * applying signs at their characters. It stops after three rows. When a font store exists it
    * draws plain glyphs; otherwise each glyph gets a one-pixel outline.
    */
   private static void drawText(CanvasPainter painter, String text, short[] signs, int start, int[] layout) {
      int x = layout[1];
      int y = layout[2];
      painter.setColor(textColor);
      painter.setMetrics(PaletteUtil.FLAG_8);
      int lineCount = 0;

      for(; start < endChar; ++start) {
         int signCount = 0;
         int signPos = 0;
         boolean breakLine;

         // signs holds triples (char position, kind, argument); apply the one at this character
         while(true) {
            if(signCount >= signs.length / 3) {
               breakLine = false;
               break;
            }

            // Sign positions refer to the line before the speaker prefix. With offset 4, a sign at
            // position 0 fires at character 4.
            if(start != signs[signPos + 0] + offset) {
               signPos += 3;
               ++signCount;
               continue;
            }

            // Kind 0 forces a row break, 1 fires a portrait cue, 2 switches to the palette colour
            // and metrics at the argument's index, and 3 returns to palette entry 0. Because of
            // the break below, only the first sign matching a character is applied.
            switch(signs[signPos + 1]) {
            case 0:
               breakLine = true;
               break;
            case 1:
               playSign(signs[signPos + 2] - 1);
               breakLine = false;
               break;
            case 2:
               int colorIndex = signs[signPos + 2];
               painter.setColor(PaletteUtil.colorFor(colorIndex));
               if(BattleScene.dataStore != null) {
                  BattleScene.dataStore.setColor(PaletteUtil.colorFor(colorIndex));
               }

               painter.setMetrics(PaletteUtil.formatFor(colorIndex));
               breakLine = false;
               break;
            case 3:
               painter.setColor(PaletteUtil.colorFor(0));
               painter.setMetrics(PaletteUtil.formatFor(0));
               breakLine = false;
               break;
            default:
               ++signCount;
               System.out.println("matchDialogSign():no match the dialog text sign = " + signs[signCount]);
               breakLine = false;
            }
            break;
         }

         char ch = text.charAt(start);
         // Kept per glyph so the colour in effect at the end of a page can seed the next page.
         savedColor = painter.getColor();
         if(BattleScene.dataStore != null) {
            // A row break comes from a sign or from the next glyph crossing the right edge, and
            // rows are spaced by font size plus 2. The third break ends the page: endChar becomes
            // this character, so the loop exits after continue.
            if(breakLine || BattleScene.dataStore.measureCharAt(text, start) + x > layout[1] + layout[3]) {
               ++lineCount;
               x = layout[1];
               y += BattleScene.dataStore.getFontSize() + 2;
               if(lineCount >= 3) {
                  endChar = start;
                  pageFull = true;
                  continue;
               }
            }

            BattleScene.dataStore.drawTextColored(painter, String.valueOf(ch), x, y, savedColor, 20);
            x = BattleScene.dataStore.measureCharAt(text, start) + x;
         } else {
            // Without a font store, wrapped rows start 4 pixels in and step by
            // PaletteUtil.maxIndex, while the first row has no margin.
            if(breakLine || painter.getMetrics().measureChar(ch) + x > layout[1] + layout[3]) {
               ++lineCount;
               x = layout[1] + 4;
               y += PaletteUtil.maxIndex;
               if(lineCount >= 3) {
                  endChar = start;
                  pageFull = true;
                  continue;
               }
            }

            // outline the glyph before drawing it in the text color
            painter.setColor(5582096);
            painter.drawChar(ch, x + 1, y);
            painter.drawChar(ch, x - 1, y);
            painter.drawChar(ch, x, y + 1);
            painter.drawChar(ch, x, y - 1);
            painter.setColor(savedColor);
            painter.drawChar(ch, x, y);
            x += painter.getMetrics().measureChar(ch);
         }

         // Reaching the last character fixes endChar at the text length, which the advance logic
         // reads as the whole line shown.
         if(start == text.length() - 1) {
            endChar = text.length();
            pageFull = true;
         }
      }

      savedColor = painter.getColor();
      // Revealing one more character per call gives the typing effect until the page is full.
      if(!pageFull) {
         ++endChar;
      }

   }

   /**
    * Clears per-line state before the next layoutDialog. The window slot itself is released by the
    * advance logic.
    */
   public static void resetDialog() {
      panelId = -1;
      displayText = null;
      signTable = null;
      layoutRect = null;
      secondPortrait = null;
      bubbleFrame = null;
      shadowFrame = null;
   }

   /**
    * Fires at most once per page and never twice in a row for the same id. The id only gates
    * repeats, because loadPortrait(0) always picks versionA.
    */
   private static void playSign(int sign) {
      if(!dialogHandled && currentSign != sign) {
         currentSign = sign;
         loadPortrait(0);
         dialogHandled = true;
      }

   }

   /**
    * Requires openDialog to have created dialogLayer.
    */
   public static void drawLayers(CanvasPainter painter) {
      dialogLayer.draw(painter);
   }

   /**
    * Fully shown line: the slot is reset and true is returned. Page still typing: endChar jumps to
    * the length, and drawText will trim it back at the third row. Full page: the next page starts
    * at the old endChar with one character shown and the last colour carried over. For example, a
    * page stopped at 60 gives startChar 60 and endChar 61.
    */
   public static boolean advanceText() {
      boolean finished = false;
      dialogHandled = false;
      if(endChar == displayText.length()) {
         WindowSlots.resetSlot(panelId);
         finished = true;
      } else if(!pageFull) {
         endChar = displayText.length();
      } else {
         startChar = endChar;
         ++endChar;
         pageFull = false;
         textColor = savedColor;
      }

      return finished;
   }

   /**
    * Uses the same three-way step as advanceText. State 0 steps on a key press; state 1 steps when
    * blinkCounter passes 15, which is every 16th call. Returns true only after the last page's
    * slot is reset, or for a cue line once firstPortrait is null; other states return false.
    */
   public static boolean tickDialog() {
      boolean finished = true;
      switch(dialogState) {
         case 0:
            if(isSpecialDialog()) {
               if(firstPortrait != null) {
                  finished = false;
               }

               return finished;
            }

            if(WindowSlots.slots[panelId][8] == 1 && InputState.isPressed(16384)) {
               dialogHandled = false;
               if(endChar == displayText.length()) {
                  WindowSlots.resetSlot(panelId);
                  return finished;
               }

               if(!pageFull) {
                  endChar = displayText.length();
               } else {
                  startChar = endChar;
                  ++endChar;
                  pageFull = false;
                  textColor = savedColor;
               }

               InputState.reset();
            }
            break;
         case 1:
            if(isSpecialDialog()) {
               if(firstPortrait != null) {
                  finished = false;
               }

               return finished;
            }

            ++blinkCounter;
            if(WindowSlots.slots[panelId][8] == 1 && blinkCounter > 15) {
               dialogHandled = false;
               blinkCounter = 0;
               if(endChar == displayText.length()) {
                  WindowSlots.resetSlot(panelId);
                  return finished;
               }

               if(!pageFull) {
                  endChar = displayText.length();
                  break;
               }

               startChar = endChar;
               ++endChar;
               pageFull = false;
               textColor = savedColor;
            }
      }

      return false;
   }

   /**
    * Builds the choice panel from the tables at dialogIndex. The whole title is shown at once,
    * because endChar is its length. Widgets are released and rebuilt on every call, except
    * textLabel, which is reused and only given new colour and text.
    */
   public static void openDialog() {
      rawText = ResourceLoader.choiceTitles[dialogIndex];
      dialogStyles = ResourceLoader.choiceConditions[dialogIndex];
      speakerNames = ResourceLoader.choiceTexts[dialogIndex];
      startChar = 0;
      endChar = rawText.length();
      if(speakerNames.length >= 3) {
         setModes((byte)3, (byte)speakerNames.length);
      } else {
         setModes((byte)2, (byte)speakerNames.length);
      }

      int[] textRect = new int[]{0, 200, 120, 400, 62};
      layoutRect = textRect;
      int[] choiceRect = new int[]{0, 300, 212, 200, 60};
      layoutRectAlt = choiceRect;
      InputState.reset();
      if(dialogLayer != null) {
         dialogLayer.release();
         dialogLayer = null;
      }

      if(dialogLayer == null) {
         dialogLayer = new ScrollList(0, 0, 800, 480, 1);
      }

      if(titleLayer != null) {
         titleLayer.release();
         titleLayer = null;
      }

      if(titleLayer == null) {
         titleLayer = new SpriteWidget(44, 1);
      }

      if(textLabel == null) {
         textLabel = new TextSprite(44, 2);
      }

      textLabel.setColor(3355443);
      textLabel.setText(rawText);
      if(leftButton != null) {
         leftButton.release();
         leftButton = null;
      }

      leftButton = new Button2(44, 3);
      if(rightButton != null) {
         rightButton.release();
         rightButton = null;
      }

      rightButton = new Button2(44, 4);
      dialogLayer.addItem(titleLayer);
      dialogLayer.addItem(textLabel);
      dialogLayer.addItem(leftButton);
      dialogLayer.addItem(rightButton);
      dialogLayer.setRectAnimated((short)0, (short)-480, (short)800, (short)480, 5);
   }

   /**
    * Resets every window slot, not only panelId.
    */
   public static void closeDialog() {
      InputState.reset();
      WindowSlots.resetAllSlots();
   }

   public static boolean isLocked() {
      return false;
   }

   // a dialog line with no text whose first sign is a portrait cue
   private static boolean isSpecialDialog() {
      return signTable != null && signTable.length > 0 && signTable[1] == 1 && displayText.length() <= 0;
   }
}
