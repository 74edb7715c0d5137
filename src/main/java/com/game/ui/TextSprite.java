/*
 * Draws a block of text inside its bounds in one of four layouts: stacked lines, a vertically
 * scrolling ticker, a single compact line that swings left and right when wider than the bounds,
 * or pages of lines. setText, or the constructor that takes text, runs wrapText, which fills the
 * lines array and lastLine and, for wrapped text, the column and page sizes. draw reads those
 * fields every frame and advances the scroll state. Each draw pass is bracketed by the inherited
 * animate and finishAnimate, and it sets the font's colors only for its own duration. compact and
 * wrapped are read while wrapping, so they must be set before setText.
 */
package com.game.ui;

import app.game.BattleScene;
import com.a.text.TextRenderer;
import app.canvas.CanvasPainter;

public final class TextSprite extends BaseSprite {

   public String text;
   /**
    * Sign of each scroll step: -1 moves text up or left, +1 the other way; compact mode flips it
    * at the ends of its swing.
    */
   public int scrollDir = -1;
   public int scrollOffset = 0;
   public int textWidth = 0;
   public byte align = -1;
   public int outlineColor = -1;
   /**
    * Frames to hold the vertical scroll still before it resumes; only the scrolling mode counts it
    * down.
    */
   public int pauseFrames = 0;
   public int scrollSpeed = 3;
   public int backgroundImage = -1;
   public int lineSpacing = 0;
   public int pageIndex = 0;
   /**
    * Number of columns the wrapped text needs; it starts at 1 and only grows while wrapping.
    */
   public int columns = 1;
   boolean scrolling = false;
   public TextRenderer font2;
   /**
    * Shared by every instance. The line array is sized from it.
    */
   public static int maxLines;
   private String label;
   public String[] lines;
   boolean wrapped;
   boolean compact;
   /**
    * Count of lines written by wrapText; setText resets it to 0 before wrapping. draw uses it both
    * as a loop limit and to centre the block vertically.
    */
   public int lastLine;
   int pageCount;


   public TextSprite() {
      // The font is the scene's shared renderer, so draw changes its colors only temporarily and
      // restores them before returning.
      this.font2 = BattleScene.dataStore;
      this.label = "";
      this.wrapped = false;
      this.compact = false;
      this.bounds = new Rect2(0, 0, 0, 0);
      this.alignment = 3;
      this.enabled = true;
      this.color = -1;
      this.lastLine = 0;
   }

   /**
    * Sizes bounds with LayoutUtil and leaves text null, so draw shows nothing until setText is
    * called.
    */
   public TextSprite(int width, int height) {
      this.font2 = BattleScene.dataStore;
      this.label = "";
      this.wrapped = false;
      this.compact = false;
      short[] bounds = LayoutUtil.getRect(width, height);
      this.bounds = new Rect2(bounds);
      this.alignment = 3;
      this.enabled = true;
      this.color = -1;
      this.lastLine = 0;
   }

   public TextSprite(int width, int height, String text) {
      this.font2 = BattleScene.dataStore;
      this.label = "";
      this.wrapped = false;
      this.compact = false;
      short[] bounds = LayoutUtil.getRect(width, height);
      this.bounds = new Rect2(bounds);
      this.alignment = 3;
      this.enabled = true;
      this.text = text;
      this.color = -1;
      this.lastLine = 0;
      // Wraps against the bounds just set; compact is still false here, so the text is always
      // split as a normal block.
      this.wrapText(text);
   }

   // Splits the text into lines at '|' or where a line would exceed the bounds width.
   private void wrapText(String wrappedText) {
      // The array is sized by maxLines. Text that produces more lines than that is truncated.
      if(this.lines == null) {
         this.lines = new String[maxLines];
      }

      if(wrappedText != null) {
         int index;
         String line;
         int charWidth;
         int lineIndex;
         int lineStart;
         if(!this.compact) {
            index = 0;
            lineStart = 0;
            int lineWidth = 0;
            lineIndex = 0;
            charWidth = 0;
            int lineEnd = 0;

            while(true) {
               if(index >= wrappedText.length() || lineIndex >= this.lines.length) {
                  if(this.wrapped) {
                     int columnHeight = 0;
                     int linesPerColumn = 0;
                     int columnCount = 1;
                     boolean overflowed = false;

                     // Stops at the first null entry, so only lines produced by this wrap are
                     // counted when the array is new.
                     for(int i = 0; i < this.lines.length && this.lines[i] != null; ++i) {
                        if(this.font2.getFontHeight() + columnHeight > this.bounds.height) {
                           overflowed = true;
                           ++columnCount;
                           this.columns = columnCount;
                           columnHeight = 0;
                        }

                        columnHeight += this.font2.getFontHeight();
                        if(!overflowed) {
                           ++linesPerColumn;
                           // pageCount ends up as the number of lines that fit in the first
                           // column. With a 20 px font and a 50 px height, two lines fit and
                           // pageCount is 2.
                           this.pageCount = linesPerColumn;
                        }

                        if(i != this.lines.length - 1) {
                           ;
                        }
                     }
                  }
                  break;
               }

               // index and lineEnd advance together, so lineEnd equals index until the last
               // character, where it is bumped by one to take that character in. For "ab|cd": at
               // the '|' the line "ab" is stored and lineStart jumps to 3; at the final 'd' the
               // substring from 3 to 5 gives "cd".
               if(wrappedText.charAt(index) == 124 || index == wrappedText.length() - 1) {
                  if(index == wrappedText.length() - 1) {
                     ++lineEnd;
                  }

                  line = wrappedText.substring(lineStart, lineEnd);
                  this.lines[lineIndex] = line;
                  lineStart = lineEnd + 1;
                  ++this.lastLine;
                  ++lineIndex;
                  lineWidth = 0;
               } else {
                  charWidth = this.font2.measureCharAt(wrappedText, index);
                  // A character that would push the line past the bounds width starts the next
                  // line: the text before it is stored and its width seeds the new line. Breaks
                  // fall between any two characters, not only at spaces.
                  if(lineWidth + charWidth > this.bounds.width) {
                     line = wrappedText.substring(lineStart, lineEnd);
                     this.lines[lineIndex] = line;
                     ++this.lastLine;
                     ++lineIndex;
                     lineStart = lineEnd;
                     lineWidth = charWidth;
                  } else {
                     lineWidth += charWidth;
                  }
               }

               ++index;
               ++lineEnd;
            }
         } else {
            // Compact text stays on one line and scrolls horizontally when it is too wide.
            this.lines[0] = wrappedText;
            // lastLine is assigned rather than incremented, so compact text always counts as one
            // line; the measured width tells draw whether the line has to swing.
            this.lastLine = 1;
            this.textWidth = this.font2.measureText(wrappedText);
            this.scrollDir = -1;
            this.scrollOffset = 0;
         }

      }
   }

   @Override
   public final void release() {
      // Clears the line strings as well as the inherited state; draw reads lines, so setText is
      // needed before the sprite can draw again.
      super.release();
      if(this.lines != null) {
         for(int i = 0; i < this.lines.length; ++i) {
            this.lines[i] = null;
         }

         this.lines = null;
      }

   }

   public final void setAlign(byte align) {
      this.align = align;
   }

   public final void setLabel(String label) {
      this.label = label;
   }

   @Override
   public final void draw(CanvasPainter painter) {
      // Nothing is drawn, not even the animation step, while the sprite is disabled or has no
      // text.
      if(this.enabled && this.text != null && this.text != "") {
         int savedBackColor;
         // The back color is swapped only when an outline color is set, and the same test restores
         // it at the end of the method.
         if(this.outlineColor != -1) {
            savedBackColor = this.font2.getBackColor();
            this.font2.setBackColor(this.outlineColor);
         } else {
            savedBackColor = 0;
         }

         // animate runs before the visibility test and finishAnimate runs after it, so the slide
         // advances and bounds are restored even while the sprite lies outside the drawing area.
         this.animate(painter);
         // Skips drawing when the bounds, shifted by offsetX and widened by their own width on
         // each side, fall wholly outside the horizontal range 0 to 800 that the clip reset below
         // uses.
         if(this.bounds.getLeft() + this.offsetX - this.bounds.getWidth() < 800 && this.bounds.getLeft() + this.offsetX + this.bounds.getWidth() >= 0) {
            if(this.backgroundImage != -1 && this.text != " ") {
               painter.setColor(this.backgroundImage);
               painter.fillRect(this.bounds.left + this.offsetX, this.bounds.top + this.offsetY, this.bounds.width, this.bounds.height);
            }

            // An unset color is replaced by a fixed default that is stored in the sprite itself,
            // so from then on the font color is always saved and restored.
            if(this.color == -1) {
               this.setColor(16770143);
            }

            int savedColor = 0;
            if(this.color != -1) {
               savedColor = this.font2.getColor();
               this.font2.setColor(this.color);
            }

            int startY;
            int x;
            int index;
            int lineWidth;
            int lineHeight;
            int lineTop;
            // Scrolling mode clips to the bounds and shifts every line's y position by
            // scrollOffset.
            if(this.scrolling) {
               painter.setClipRect(this.bounds.left + this.offsetX, this.bounds.top + this.offsetY, this.bounds.width, this.bounds.height);

               for(index = 0; index < this.lines.length && this.lines[index] != null && index <= this.lastLine; ++index) {
                  if(this.alignment == 3) {
                     lineWidth = this.font2.measureText(this.lines[index]);
                     // With alignment 3, x is placed half the spare width in: a 120 px line in 200
                     // px bounds starts 40 px right of left plus offsetX.
                     x = this.bounds.left + (this.bounds.width - lineWidth) / 2 + this.offsetX;
                     lineHeight = this.font2.getFontHeight() + this.lineSpacing;
                     startY = this.bounds.top + (this.bounds.height - lineHeight) / 2;
                     // A single line is centred vertically; several lines start at the top of the
                     // bounds.
                     if(this.lastLine == 1) {
                        lineTop = startY + this.offsetY;
                        if(this.align == -1) {
                           this.font2.drawText(painter, this.lines[index], x, lineTop + this.font2.getFontHeight() * index + this.scrollOffset);
                        } else {
                           this.font2.drawTextWithFlags(painter, this.lines[index], x, lineTop + this.font2.getFontHeight() * index + this.scrollOffset, 0, this.align);
                        }
                     } else if(this.align == -1) {
                        this.font2.drawText(painter, this.lines[index], x, this.bounds.top + this.offsetY + (this.font2.getFontHeight() + this.lineSpacing) * index + this.scrollOffset);
                     } else {
                        this.font2.drawTextWithFlags(painter, this.lines[index], x, this.bounds.top + this.offsetY + (this.font2.getFontHeight() + this.lineSpacing) * index + this.scrollOffset, 0, this.align);
                     }
                  } else if(this.align == -1) {
                     // Without centring, lines start at bounds.left and ignore offsetX.
                     this.font2.drawText(painter, this.lines[index], this.bounds.left, this.bounds.top + this.offsetY + this.font2.getFontHeight() * index + this.scrollOffset);
                  } else {
                     this.font2.drawTextWithFlags(painter, this.lines[index], this.bounds.left, this.bounds.top + this.offsetY + this.font2.getFontHeight() * index + this.scrollOffset, 0, this.align);
                  }
               }

               // Each frame either uses up one pause frame or moves the text by scrollSpeed in the
               // direction of scrollDir.
               if(this.pauseFrames > 0) {
                  --this.pauseFrames;
               } else {
                  this.scrollOffset += this.scrollSpeed * this.scrollDir;
               }

               // Once the text has scrolled past its own height plus 5 px, it re-enters from
               // below: with 3 lines in a 20 px font, the offset jumps to the bounds height when
               // it reaches -65.
               if(this.scrollOffset <= -(this.lastLine * this.font2.getFontHeight() + 5)) {
                  this.scrollOffset = this.bounds.getHeight();
               }

               painter.setClipRect(0, 0, 800, 480);
            } else {
               // In the plain block, with centring, the whole block is centred vertically: with a
               // 100 px height and 3 lines of 20 px, startY is top plus 20.
               if(!this.wrapped && !this.compact) {
                  for(index = 0; index < this.lines.length && this.lines[index] != null && index <= this.lastLine; ++index) {
                     if(this.alignment == 3) {
                        lineWidth = this.font2.measureText(this.lines[index]);
                        x = this.bounds.left + (this.bounds.width - lineWidth) / 2 + this.offsetX;
                        lineHeight = this.font2.getFontHeight() + this.lineSpacing;
                        startY = this.bounds.top + (this.bounds.height - this.lastLine * lineHeight) / 2;
                        if(this.lastLine == 1) {
                           lineTop = this.bounds.top + (this.bounds.height - lineHeight) / 2 + this.offsetY;
                           if(this.align == -1) {
                              this.font2.drawText(painter, this.lines[index], x, lineTop + this.font2.getFontHeight() * index);
                           } else {
                              this.font2.drawTextWithFlags(painter, this.lines[index], x, lineTop + this.font2.getFontHeight() * index, 0, this.align);
                           }
                        } else if(this.align == -1) {
                           this.font2.drawText(painter, this.lines[index], x, startY + this.offsetY + (this.font2.getFontHeight() + this.lineSpacing) * index);
                        } else {
                           this.font2.drawTextWithFlags(painter, this.lines[index], x, startY + this.offsetY + (this.font2.getFontHeight() + this.lineSpacing) * index, 0, this.align);
                        }
                     } else if(this.align == -1) {
                        this.font2.drawText(painter, this.lines[index], this.bounds.left, this.bounds.top + this.offsetY + this.font2.getFontHeight() * index);
                     } else {
                        this.font2.drawTextWithFlags(painter, this.lines[index], this.bounds.left, this.bounds.top + this.offsetY + this.font2.getFontHeight() * index, 0, this.align);
                     }
                  }
               } else if(!this.wrapped && this.compact) {
                  int centerOffset = 0;
                  // Centring gives a negative start for a line wider than the bounds, for example
                  // -30 for a 260 px line in 200 px bounds.
                  if(this.alignment == 3) {
                     lineWidth = this.font2.measureText(this.lines[0]);
                     centerOffset = (this.bounds.width - lineWidth) / 2;
                  }

                  lineHeight = this.font2.getFontHeight();
                  startY = this.bounds.top + (this.bounds.height - lineHeight * this.lastLine) / 2;
                  if(this.align == -1) {
                     this.font2.drawText(painter, this.lines[0], centerOffset + (this.bounds.left + this.offsetX) + this.scrollOffset, startY + this.offsetY);
                  } else {
                     this.font2.drawTextWithFlags(painter, this.lines[0], centerOffset + (this.bounds.left + this.offsetX) + this.scrollOffset, startY + this.offsetY, 0, this.align);
                  }

                  // The line swings only when it is wider than the bounds, and the test reduces to
                  // scrollOffset leaving the range -overflow to +overflow. For a 260 px text in
                  // 200 px bounds, overflow is 60, so at speed 3 the offset runs out to -63,
                  // reverses, and swings across to +63.
                  if(this.textWidth > this.bounds.width) {
                     int overflow = this.textWidth - this.bounds.width;
                     if(this.bounds.left + this.scrollOffset < this.bounds.left - overflow || this.bounds.right + this.scrollOffset > overflow + this.bounds.right) {
                        this.scrollDir = -this.scrollDir;
                     }

                     this.scrollOffset += this.scrollSpeed * this.scrollDir;
                  }
               } else {
                  // Paged mode shows the slice of lines for pageIndex, each page holding pageCount
                  // lines. Line indexes past the array length are not drawn.
                  for(index = this.pageIndex * this.pageCount; index < this.pageIndex * this.pageCount + this.pageCount && index < this.lines.length; ++index) {
                     if(this.lines[index] != null && index <= this.lastLine) {
                        if(this.align == -1) {
                           // The y position is measured from the page's first line, so each page
                           // starts at the top of the bounds.
                           this.font2.drawText(painter, this.lines[index], this.bounds.left + this.offsetX, this.bounds.top + this.offsetY + this.font2.getFontHeight() * (index - this.pageIndex * this.pageCount));
                        } else {
                           this.font2.drawTextWithFlags(painter, this.lines[index], this.offsetX + this.bounds.left, this.bounds.top + this.offsetY + this.font2.getFontHeight() * (index - this.pageIndex * this.pageCount), 0, this.align);
                        }
                     }
                  }
               }
            }

            // color was forced away from -1 above, so this restore always runs.
            if(this.color != -1) {
               this.font2.setColor(savedColor);
            }

            // Resets the clip to the full 800 by 480 area, whichever layout branch ran.
            painter.setClipRect(0, 0, 800, 480);
         }

         this.finishAnimate(painter);
         if(this.outlineColor != -1) {
            this.font2.setBackColor(savedBackColor);
         }
      }
   }

   @Override
   public final int getType() {
      // Because the type is not 0, the inherited dispose does not call release, so release must be
      // called directly to clear the lines.
      return 6;
   }

   public final void setOutlineColor(int outlineColor) {
      this.outlineColor = outlineColor;
   }

   /**
    * Resets the line count and allocates a new array sized by maxLines before wrapping, so no
    * lines from earlier text remain. The result depends on bounds, compact and wrapped as they
    * stand at this call.
    */
   public final void setText(String text) {
      this.lastLine = 0;
      this.text = text;
      this.lines = null;
      if(this.lines == null) {
         this.lines = new String[maxLines];
      }

      this.wrapText(this.text);
   }

   /**
    * Sets one pixel per frame instead of the default three; both the vertical scroll and the
    * compact swing use this speed.
    */
   public final void setSlowScroll() {
      this.scrollSpeed = 1;
   }

   public final void pauseScroll() {
      // Holds the vertical scroll for 20 frames; the compact swing does not read this counter.
      this.pauseFrames = 20;
   }

   public final void showBackground() {
      // The value 0 is passed to painter.setColor when filling the background, and any value other
      // than -1 turns the fill on.
      this.backgroundImage = 0;
   }

   /**
    * Takes effect only at the next setText, because only wrapping reads this flag.
    */
   public final void setCompact() {
      this.compact = true;
   }

   static {
      // Read whenever a lines array is allocated, so a new value reaches a sprite at its next
      // setText.
      maxLines = 20;
   }

   public final String getText() {
      return this.text;
   }

   public final void enableScroll() {
      // In draw, scrolling takes priority over the compact and paged layouts.
      this.scrolling = true;
   }
}
