/*
 * Builds and draws a text box from a small markup: '|' splits lines, a leading '@' makes a line
 * selectable, and '#name#' tags insert an equipment value, recolour a word, or become an embedded
 * segment. Callers set the text with setText, setTextAt or setItemText. Each of these clears the
 * previous layout, parses the markup into TextLayout lines, measures them, then places the box
 * through a WindowSlots slot or inside its own bounds, depending on mode. draw paints the slot,
 * the optional background and every line, and handleInput moves the selection between '@' lines
 * and closes the box. The font is a static TextRenderer shared by all instances, so colour changes
 * made while drawing are undone afterwards.
 */
package com.game.ui;

import app.game.BattleScene;
import game.actor.Player;
import app.input.InputState;
import app.ui.Widget;
import com.dralafen.items.Equipment;
import com.dralafen.items.Equipment2;
import com.game.render.SpriteData;
import com.a.text.TextRenderer;
import app.canvas.CanvasPainter;

/**
 * The fields enabled, bounds, offsetX and offsetY, and the methods animate and finishAnimate, are
 * inherited rather than declared here. enabled stays false until one of the set-text methods has
 * laid out content.
 */
public final class RichText extends BaseSprite {
    /**
     * Index into anchors of the current selection. handleInput moves it and wraps it at both ends.
     * Placing text with a mode other than 0, 2 or 3 puts it back to 0.
     */
    public int selectedAnchor;
    public int offsetX3;
    /**
     * Parsed lines, packed from index 0. Every loop over this array stops at the first null, so at
     * most 40 lines fit.
     */
    TextLayout[] lines;
    /**
     * Placement mode. Modes 0 and 2 use a window slot with a 3 px inset, mode 3 uses bounds, and
     * any other value uses a slot without the inset. draw highlights the selected line only in
     * mode 1.
     */
    public byte mode;
    public int hoverColor;
    /**
     * Fill colour painted behind the selected line in mode 1.
     */
    public int selectedColor;
    /**
     * Line index of each '@' line in text order, with -1 marking an unused entry. It is allocated
     * on first use with 25 entries and kept across texts, because reset only refills it with -1.
     */
    public int[] anchors;
    /**
     * Number of lines parsed. measure multiplies the vertical padding by this count.
     */
    public int lineCount;
    /**
     * Line painted with selectedColor in mode 1. After parsing it is anchors[0], so it is -1
     * (nothing highlighted) when the array exists but the new text has no '@'.
     */
    private int selectedLine;
    public boolean hasBackground;
    /**
     * Passed unchanged as the last argument of every drawTextWithFlags call.
     */
    private byte alignment2;
    /**
     * Count of '@' lines in the current text. handleInput's 16384 key closes the box only while
     * the selection is on the last of them.
     */
    public int anchorCount;
    /**
     * Added twice to the widest line width in measure. It is also the x inset of '-' separator
     * lines.
     */
    public int paddingX;
    /**
     * Added twice per line, both in measure's height and in draw's line advance, so the two stay
     * consistent.
     */
    public int paddingY;
    /**
     * Slot handed out by WindowSlots, or -1 when there is none. draw and close skip all slot work
     * at -1.
     */
    public int windowId;
    /**
     * Widest line plus padding, written by measure and used for centring and slot sizes.
     */
    public int contentWidth;
    /**
     * Sum of line heights plus padding, written by measure.
     */
    public int contentHeight;
    /**
     * Colour used for '-' separator lines, restored on the canvas right after each one.
     */
    public int textColor;
    public int shadowColor;
    public int highlightColor;
    /**
     * Source for value tags such as '#atk#'. When null, parsing reads the unit of
     * Widget.cursorTarget instead.
     */
    public Equipment item;
    /**
     * Set from the font height in the first constructor and from the bounds width in the second.
     */
    public int width;
    /**
     * 3 centres each line horizontally. In mode 3 it also centres the block vertically inside
     * bounds.
     */
    public int align;
    public int anchorX;
    public int anchorY;
    public int x;
    public int y;
    public boolean highlightRare;
    /**
     * One renderer shared by every instance. Colour changes made on it affect all boxes until they
     * are restored.
     */
    public static TextRenderer font5;
    /**
     * Passed to placeSlot in mode 0 by setTextAt and setItemText.
     */
    public static int lineWidth;
    /**
     * With hasBackground set, a non-null array switches the background from bounds.draw to a
     * horizontal linear gradient, with gradientStops as its positions.
     */
    public int[] gradientColors;
    public float[] gradientStops;

    /**
     * Creates a box with no bounds of its own. Mode 3 reads bounds, and only the second
     * constructor assigns bounds here.
     */
    public RichText(final byte mode, final int align) {
        this.alignment2 = 0;
        this.width = 780;
        this.paddingX = 2;
        this.paddingY = 1;
        this.windowId = -1;
        this.highlightColor = -1;
        this.lines = new TextLayout[40];
        this.textColor = 11182214;
        this.shadowColor = 0;
        this.item = null;
        this.highlightRare = false;
        // Whichever constructor runs first loads the shared font. Later instances reuse it.
        if (RichText.font5 == null) {
            RichText.font5 = new TextRenderer("font.bin");
        }
        // Because font5 is static, this resets the colour seen by every existing RichText, not
        // only the new one.
        RichText.font5.setColor(12625026);
        // Sizes width as 11 font heights; a 16 px font gives 176.
        this.width = 11 * RichText.font5.getFontHeight();
        this.offsetX3 = 0;
        this.hoverColor = 2139062143;
        this.selectedColor = 16777215;
        // The box stays hidden until a set-text method lays out content and re-enables it.
        this.enabled = false;
        this.mode = mode;
        this.align = align;
    }

    /**
     * Creates a box with its own bounds rectangle, fixed to mode 3. Text is then drawn inside that
     * rectangle instead of a window slot.
     */
    public RichText(final int rectWidth, final int rectHeight, final int align) {
        this.alignment2 = 0;
        this.paddingX = 2;
        this.paddingY = 1;
        this.windowId = -1;
        this.highlightColor = -1;
        this.textColor = 11182214;
        this.shadowColor = 0;
        this.item = null;
        this.highlightRare = false;
        this.bounds = new Rect2(LayoutUtil.getRect(rectWidth, rectHeight));
        this.lines = new TextLayout[40];
        if (RichText.font5 == null) {
            RichText.font5 = new TextRenderer("font.bin");
        }
        RichText.font5.setColor(12625026);
        // width follows the rectangle, so later centring in draw uses the bounds width.
        this.width = this.bounds.getWidth();
        this.offsetX3 = 0;
        this.hoverColor = 2139062143;
        this.selectedColor = 16777215;
        this.enabled = false;
        this.mode = 3;
        this.align = align;
    }

    /**
     * Splits the text into TextLayout lines and fills each line's words, colour records and
     * segments. It finishes with each layout's measure and wrap, then records lineCount,
     * anchorCount and the initial selectedLine. Value tags read this.item, so the caller must set
     * item before calling this.
     */
    private void parseMarkup(final String text) {
        int anchorCount = 0;
        int start = 0;
        int lineIndex = 0;
        // A line ends at each '|' and at the last character. start and end bracket the current
        // line's characters, and lineIndex counts the lines.
        for (int pos = 0; pos < text.length(); ++pos) {
            if (text.charAt(pos) == '@') {
                start = lineIndex == 0 ? pos + 1 : pos;
                // The array is created once. Later texts reuse it after reset has filled it with
                // -1.
                if (this.anchors == null) {
                    this.anchors = new int[25];
                    for (int l = 0; l < 25; ++l) {
                        this.anchors[l] = -1;
                    }
                }
                // Records which line is selectable. More than 25 '@' marks overflow the array.
                this.anchors[anchorCount++] = lineIndex;
            }
            if (text.charAt(pos) == '|' || pos == text.length() - 1) {
                // For every line after the first, start sits on the previous '|', so this steps
                // past it.
                if (lineIndex > 0) {
                    ++start;
                }
                int end = pos;
                // At the last character the substring must include it. For "A|B" the second line
                // is substring(2, 3), which is "B".
                if (pos == text.length() - 1) {
                    ++end;
                }
                final String lineText = text.substring(start, end);
                this.lines[lineIndex] = new TextLayout(this);
                final TextLayout layout = this.lines[lineIndex];
                // Fixed capacities: 20 segments, 40 words, 45 tokens and 30 colour records per
                // line.
                layout.segments = new SpriteWidget[20];
                layout.words = new String[40];
                layout.tokens = new String[45];
                layout.lastLine = lineIndex;
                layout.lineStarts = new int[30];
                layout.lineOffsets = new int[30];
                // A -1 slot is free. draw applies a colour only where lineOffsets is 0 or more and
                // lineStarts matches the word or token index.
                for (int num = 0; num < 30; ++num) {
                    layout.lineStarts[num] = -1;
                    layout.lineOffsets[num] = -1;
                }
                layout.lineCount = 0;
                // tokenEnd advances in step with k, so at the start of each pass it equals k.
                // tokenStart marks where the pending text or tag began.
                int segmentIndex = 0;
                int wordCount = 0;
                boolean inTag = false;
                int tokenStart = 0;
                int tokenEnd = 0;
                int k = 0;
                while (k < lineText.length()) {
                    if (lineText.charAt(k) == '#') {
                        if (!inTag) {
                            // No pending text, so only a "$" placeholder is pushed. Its later
                            // meaning depends on which tag closes it.
                            if (tokenStart == tokenEnd) {
                                layout.words[wordCount++] = "$";
                                inTag = true;
                                tokenStart = tokenEnd;
                                // an opening '#' never ends the trailing word
                                ++tokenEnd;
                                ++k;
                                continue;
                            }
                            // Pending plain text is flushed as one word before the placeholder.
                            // Text between tags is never split here.
                            layout.words[wordCount++] = lineText.substring(tokenStart, tokenEnd);
                            inTag = true;
                            layout.words[wordCount++] = "$";
                            tokenStart = tokenEnd;
                        }
                        else {
                            // A closing '#': tag spans both '#' characters, for example "#atk#",
                            // and tagName is the part between them, "atk".
                            final String tag = lineText.substring(tokenStart, tokenEnd + 1);
                            final String tagName = tag.substring(1, tag.length() - 1);
                            int clearIndex;
                            if (tagName.equals("lv")) {
                                // The value comes from the box's item when one is set. Otherwise
                                // Widget.cursorTarget is cast to UnitSprite, which must hold at
                                // the time of parsing.
                                final Equipment equipment = (layout.screen.item == null) ? ((UnitSprite) Widget.cursorTarget).unit : layout.screen.item;
                                // The equipment's rarity is compared with the player's stats[19].
                                // The value word is coloured green when the stat reaches it, red
                                // otherwise.
                                final int speed = Equipment2.getRarity(equipment);
                                final int val1 = BattleScene.player.stats[19];
                                layout.words[wordCount - 1] = Integer.toString(speed);
                                // The colour record points at the placeholder index, which now
                                // holds the value text. So it colours that word.
                                layout.lineStarts[layout.lineCount] = wordCount - 1;
                                if (val1 >= speed) {
                                    //green
                                    layout.lineOffsets[layout.lineCount++] = 65280;
                                }
                                else {
                                    //red
                                    layout.lineOffsets[layout.lineCount++] = 16711680;
                                }
                                // clearIndex equals wordCount for value tags: the placeholder
                                // keeps its replaced text and only the next slot is nulled.
                                clearIndex = wordCount;
                            }
                            else if (tagName.equals("def")) {
                                final Equipment equipment = (layout.screen.item == null) ? ((UnitSprite)
                                        Widget.cursorTarget).unit : layout.screen.item;
                                String value;
                                // An equipment whose stats[9] is 1000 shows "???" instead of the
                                // computed value. Each value tag applies the same test.
                                if (equipment.stats[9] == 1000) {
                                    value = "???";
                                }
                                else {
                                    value = Integer.toString(Equipment2.getSpeed(equipment));
                                }
                                layout.words[wordCount - 1] = value;
                                clearIndex = wordCount;
                            }
                            else if (tagName.equals("atk")) {
                                final Equipment equipment = (layout.screen.item == null) ? ((UnitSprite)
                                        Widget.cursorTarget).unit : layout.screen.item;
                                String value;
                                if (equipment.stats[9] == 1000) {
                                    value = "???";
                                }
                                else {
                                    value = Integer.toString(Equipment2.getPower(equipment));
                                }
                                layout.words[wordCount - 1] = value;
                                clearIndex = wordCount;
                            }
                            else if (tagName.equals("hit")) {
                                final Equipment equipment = (layout.screen.item == null) ? ((UnitSprite)
                                        Widget.cursorTarget).unit : layout.screen.item;
                                String value;
                                if (equipment.stats[9] == 1000) {
                                    value = "???";
                                }
                                else {
                                    value = Integer.toString(Equipment2.getDisplayCheck(equipment));
                                }
                                layout.words[wordCount - 1] = value;
                                clearIndex = wordCount;
                            }
                            else if (tagName.equals("cri")) {
                                final Equipment equipment = (layout.screen.item == null) ? ((UnitSprite)
                                        Widget.cursorTarget).unit : layout.screen.item;
                                String value;
                                if (equipment.stats[9] == 1000) {
                                    value = "???";
                                }
                                else {
                                    // The weight is shown with one decimal place: 125 becomes
                                    // "12.5%", and a single digit such as 7 becomes "0.7%".
                                    final String digits = Integer.toString(Equipment2.getWeight(equipment));
                                    if (digits.length() <= 1) {
                                        value = "0." + digits + "%";
                                    }
                                    else {
                                        value = String.valueOf(digits.substring(0, digits.length() - 1)) + "." + digits.substring(digits.length() - 1, digits.length()) + "%";
                                    }
                                }
                                layout.words[wordCount - 1] = value;
                                clearIndex = wordCount;
                            }
                            else if (tagName.equals("hp")) {
                                final Equipment equipment = (layout.screen.item == null) ? ((UnitSprite)
                                        Widget.cursorTarget).unit : layout.screen.item;
                                if (equipment.stats[9] == 1000) {
                                    layout.words[wordCount - 1] = "???";
                                }
                                else {
                                    layout.words[wordCount - 1] = Integer.toString(Equipment2.getMinDamage(equipment));
                                }
                                clearIndex = wordCount;
                            }
                            else if (tagName.equals("mp")) {
                                final Equipment equipment = (layout.screen.item == null) ? ((UnitSprite)
                                        Widget.cursorTarget).unit : layout.screen.item;
                                if (equipment.stats[9] == 1000) {
                                    layout.words[wordCount - 1] = "???";
                                }
                                else {
                                    layout.words[wordCount - 1] = Integer.toString(Equipment2.getMaxDamage(equipment));
                                }
                                clearIndex = wordCount;
                            }
                            else if (tagName.equals("dge")) {
                                final Equipment equipment = (layout.screen.item == null) ? ((UnitSprite)
                                        Widget.cursorTarget).unit : layout.screen.item;
                                if (equipment.stats[9] == 1000) {
                                    layout.words[wordCount - 1] = "???";
                                }
                                else {
                                    layout.words[wordCount - 1] = Integer.toString(Equipment2.getMagic(equipment));
                                }
                                clearIndex = wordCount;
                            }
                            else if (tagName.equals("Equip_1")) {
                                // Colour tags record the placeholder index, then drop the
                                // placeholder (clearIndex = wordCount - 1). The next word pushed
                                // lands on that index and gets the colour.
                                layout.lineStarts[layout.lineCount] = wordCount - 1;
                                layout.lineOffsets[layout.lineCount++] = 14540253;
                                clearIndex = wordCount - 1;
                            }
                            else if (tagName.equals("Equip_2")) {
                                layout.lineStarts[layout.lineCount] = wordCount - 1;
                                layout.lineOffsets[layout.lineCount++] = 1172968;
                                clearIndex = wordCount - 1;
                            }
                            else if (tagName.equals("Equip_3")) {
                                layout.lineStarts[layout.lineCount] = wordCount - 1;
                                layout.lineOffsets[layout.lineCount++] = 12660479;
                                clearIndex = wordCount - 1;
                            }
                            else if (tagName.equals("Equip_4")) {
                                layout.lineStarts[layout.lineCount] = wordCount - 1;
                                layout.lineOffsets[layout.lineCount++] = 15770712;
                                clearIndex = wordCount - 1;
                            }
                            else if (tagName.equals("Equip_5")) {
                                layout.lineStarts[layout.lineCount] = wordCount - 1;
                                //yellow
                                layout.lineOffsets[layout.lineCount++] = 16770560;
                                clearIndex = wordCount - 1;
                            }
                            else if (tagName.equals("Equip_Damnation")) {
                                layout.lineStarts[layout.lineCount] = wordCount - 1;
                                //yellow
                                layout.lineOffsets[layout.lineCount++] = 16770560;
                                clearIndex = wordCount - 1;
                            }
                            else if (tagName.equals("Equip_Suit")) {
                                layout.lineStarts[layout.lineCount] = wordCount - 1;
                                layout.lineOffsets[layout.lineCount++] = 840716;
                                clearIndex = wordCount - 1;
                            }
                            else if (tagName.equals("Equip_Common")) {
                                layout.lineStarts[layout.lineCount] = wordCount - 1;
                                layout.lineOffsets[layout.lineCount++] = 16028459;
                                clearIndex = wordCount - 1;
                            }
                            else if (tagName.equals("Equip_Red")) {
                                layout.lineStarts[layout.lineCount] = wordCount - 1;
                                //red
                                layout.lineOffsets[layout.lineCount++] = 16711680;
                                clearIndex = wordCount - 1;
                            }
                            else if (tagName.equals("Equip_Green")) {
                                layout.lineStarts[layout.lineCount] = wordCount - 1;
                                //green
                                layout.lineOffsets[layout.lineCount++] = 65280;
                                clearIndex = wordCount - 1;
                            }
                            else if (tagName.equals("INFO")) {
                                layout.lineStarts[layout.lineCount] = wordCount - 1;
                                layout.lineOffsets[layout.lineCount++] = 16737677;
                                clearIndex = wordCount - 1;
                            }
                            else if (tagName.equals("BLACK")) {
                                layout.lineStarts[layout.lineCount] = wordCount - 1;
                                //black
                                layout.lineOffsets[layout.lineCount++] = 0;
                                clearIndex = wordCount - 1;
                            }
                            else if (tagName.equals("BROWN")) {
                                layout.lineStarts[layout.lineCount] = wordCount - 1;
                                layout.lineOffsets[layout.lineCount++] = 4473924;
                                clearIndex = wordCount - 1;
                            }
                            else {
                                // Any other tag name is treated as an embedded segment rather than
                                // text.
                                clearIndex = -1;
                            }
                            if (clearIndex != -1) {
                                layout.words[clearIndex] = null;
                                wordCount = clearIndex;
                            }
                            else {
                                // The "$" placeholder stays in words. draw consumes segments in
                                // the same order as it meets "$" entries, so the two must stay
                                // paired.
                                layout.parseSegment(tag, segmentIndex);
                                segmentIndex++;
                            }
                            // Text after the tag starts at the character following the closing
                            // '#'.
                            tokenStart = tokenEnd + 1;
                            inTag = false;
                        }
                    }
                    // Flushes trailing text at the end of the line. After a closing '#' as the
                    // last character, tokenStart is tokenEnd + 1, so nothing is pushed. "Atk:
                    // #atk# pts" gives "Atk: ", the value, and " pts".
                    if (k == lineText.length() - 1 && tokenStart <= tokenEnd) {
                        layout.words[wordCount] = lineText.substring(tokenStart, tokenEnd + 1);
                        ++wordCount;
                    }
                    ++tokenEnd;
                    ++k;
                }
                // The layout's own measure and wrap run once its words are complete. draw later
                // reads lastWidth, totalHeight, lineHeights and tokens from the layout.
                layout.measure();
                layout.wrap();
                ++lineIndex;
                // The next line's start is this line's end, which the ++start above then moves
                // past the '|'.
                start = end;
            }
        }
        this.lineCount = lineIndex;
        this.anchorCount = anchorCount;
        if (this.anchors != null) {
            // The first '@' line starts out selected. With no '@' ever seen, anchors stays null
            // and selectedLine keeps its reset value of 0.
            this.selectedLine = this.anchors[0];
        }
    }

    /**
     * Clears the previous text before parsing new text. Lines are cleared and dropped up to the
     * first null. The counters are zeroed, and anchors is emptied but kept allocated.
     */
    private void reset() {
        BattleScene.drawHud();
        for (int i = 0; i < 40 && this.lines[i] != null; ++i) {
            this.lines[i].clear();
            this.lines[i] = null;
        }
        this.lineCount = 0;
        this.anchorCount = 0;
        this.selectedLine = 0;
        if (this.anchors != null) {
            for (int j = 0; j < this.anchors.length; ++j) {
                this.anchors[j] = -1;
            }
        }
    }

    /**
     * Get text dimensions
     */
    private void measure() {
        //Max width is 0
        int tWidth = 0;
        //Total height is 0
        int tHeight = 0;
        //i=0
        int x = 0;
        /*
        For all textLayout lines,
        Get the largest text width of all lines
        Get the total distance between all line heights/pixelheights
        The result is the resulting text window width and Height
         */
        while (x < 40 && lines[x] != null) {
            if (tWidth < lines[x].lastWidth)
                tWidth = lines[x].lastWidth;
            tHeight += lines[x].totalHeight;
            x++;
        }
        contentWidth = tWidth;
        contentHeight = tHeight;
        //text dimensions with margin
        contentWidth += paddingX << 1;
        // With the default paddings 2 and 1, two lines of width 100 and 80 and height 20 give
        // contentWidth 100 + 4 = 104 and contentHeight 40 + 2 * 2 = 44.
        contentHeight += lineCount * (paddingY << 1);
    }

    @Override
    public final void release() {
        for (int i = 0; i < 40; ++i) {
            if (this.lines[i] != null) {
                this.lines[i].clear();
                this.lines[i] = null;
            }
        }
        this.lines = null;
    }

    /**
     * Stored only to be passed to the font's drawTextWithFlags for every word and token.
     */
    public final void setAlignment(final byte alignment2) {
        this.alignment2 = alignment2;
    }

    /**
     * Moves an already placed box. Modes 0 and 2 write the slot's fields 1 and 2 and read the
     * origin back from WindowSlots.slots, adding a 3 px inset. Mode 3 moves bounds. Any other mode
     * also moves the slot, but without the inset, and resets selectedAnchor.
     */
    public final void setPosition2(final int x, final int y) {
        if (this.mode == 0) {
            WindowSlots.setSlotField(this.windowId, (byte) 1, x);
            WindowSlots.setSlotField(this.windowId, (byte) 2, y);
            this.x = 3 + WindowSlots.slots[this.windowId][1];
            this.y = 3 + WindowSlots.slots[this.windowId][2];
        } else if (this.mode == 3) {
            // For mode 3 the bounds decide the position, so x and y are copied back from its
            // top-left corner.
            this.bounds.setPosition(x, y);
            this.y = this.bounds.getTop();
            this.x = this.bounds.getLeft();
        } else if (this.mode == 2) {
            WindowSlots.setSlotField(this.windowId, (byte) 1, x);
            WindowSlots.setSlotField(this.windowId, (byte) 2, y);
            this.x = 3 + WindowSlots.slots[this.windowId][1];
            this.y = 3 + WindowSlots.slots[this.windowId][2];
            //no frame offset, selection is reset
        } else {
            WindowSlots.setSlotField(this.windowId, (byte) 1, x);
            WindowSlots.setSlotField(this.windowId, (byte) 2, y);
            this.selectedAnchor = 0;
            this.x = WindowSlots.slots[this.windowId][1];
            this.y = WindowSlots.slots[this.windowId][2];
        }
    }

    /**
     * Lays out new text centred on the point (400, 240). item is cleared first, so value tags in
     * this text read Widget.cursorTarget. The order reset, parseMarkup, measure is needed because
     * the centring uses contentWidth and contentHeight.
     */
    public final void setText(final String s) {
        this.highlightRare = false;
        this.item = null;
        this.reset();
        this.lineCount = 0;
        this.parseMarkup(s);
        this.measure();
        // With contentHeight 44 and contentWidth 104 this gives y = 218 and x = 348.
        this.y = 240 - (this.contentHeight >> 1);
        this.x = 400 - (this.contentWidth >> 1);
        this.enabled = true;
        // A new slot is allocated 3 px above and left of the text and 1 px larger than the
        // content, and its id replaces windowId.
        if (this.mode == 0) {
            this.windowId = WindowSlots.allocateSlot(
                    this.x - 3, this.y - 3,
                    this.x - 3, this.y - 3,
                    this.contentWidth + 1, this.contentHeight + 1,
                    WindowSlots.paletteC, true, 1);
        } else {
            // Mode 3 ignores the centred position and uses the bounds corner. No slot is
            // allocated.
            if (this.mode == 3) {
                this.y = this.bounds.getTop();
                this.x = this.bounds.getLeft();
            } else if (this.mode == 2) {
                this.windowId = WindowSlots.allocateSlot(
                        this.x - 3, this.y - 3,
                        this.x - 3, this.y - 3,
                        this.contentWidth + 1, this.contentHeight + 1,
                        WindowSlots.paletteC, true, 1);
            } else {
                this.windowId = WindowSlots.allocateSlot(
                        this.x - 3, this.y - 3,
                        this.x - 3, this.y - 3,
                        this.contentWidth + 1, this.contentHeight + 1,
                        WindowSlots.paletteC, true, 1);
                // Only this branch restarts the selection at the first anchor.
                this.selectedAnchor = 0;
            }
        }
    }

    /**
     * Sets the text and position of the RichText
     */
    public final void setTextAt(final String textContent, final int x, final int y) {
        // Lays out new text with its top at y and its horizontal centre at x. Mode 0 and the
        // fallback mode let WindowSlots.placeSlot choose the final box and then read its origin
        // back.
        this.item = null;
        this.highlightRare = false;
        this.reset();
        this.lineCount = 0;
        this.parseMarkup(textContent);
        // anchorX and anchorY keep the requested point for placeSlot after the content size is
        // known.
        this.anchorX = x;
        this.anchorY = y;
        this.measure();
        this.y = this.anchorY;
        // With contentWidth 104 and x = 200 the text starts at x = 148.
        this.x = this.anchorX - (this.contentWidth >> 1);
        this.enabled = true;
        if (this.mode == 0) {
            // Mode 0 passes lineWidth (20) to placeSlot, and the text is then inset 3 px from the
            // slot origin.
            this.windowId = WindowSlots.placeSlot(
                    this.anchorX, this.anchorY,
                    this.contentWidth, this.contentHeight,
                    RichText.lineWidth,
                    WindowSlots.paletteC, false, 1);
            this.x = 3 + WindowSlots.slots[this.windowId][1];
            this.y = 3 + WindowSlots.slots[this.windowId][2];
        } else {
            //mode is 3, set this.x and this.y to the bounds
            if (this.mode == 3) {
                this.y = this.bounds.getTop();
                this.x = this.bounds.getLeft();
                //mode is 2, the slot is allocated at x - 3 and y - 3
            } else if (this.mode == 2) {
                // Mode 2 does not use placeSlot. It allocates around the computed centred
                // position, the same way setText does.
                this.windowId = WindowSlots.allocateSlot(
                        this.x - 3, this.y - 3,
                        this.x - 3, this.y - 3,
                        this.contentWidth + 1, this.contentHeight + 1,
                        WindowSlots.paletteC, true, 1);
            } else {
                //place the dialogue window at (x,y)
                this.windowId = WindowSlots.placeSlot(
                        this.anchorX, this.anchorY,
                        this.contentWidth, this.contentHeight,
                        5, WindowSlots.paletteC,
                        false, 1);
                // The fallback mode passes 5 instead of lineWidth, adds no inset, and resets the
                // selection.
                this.selectedAnchor = 0;
                this.x = WindowSlots.slots[this.windowId][1];
                this.y = WindowSlots.slots[this.windowId][2];
            }
        }
    }

    /**
     * Same placement as setTextAt, but the item is stored before parsing, so value tags such as
     * '#atk#' read this item instead of the cursor target. It also chooses the first-line colour
     * from the item's uid.
     */
    public final void setItemText(final String textContent, final int x, final int y, final Equipment item) {
        this.highlightRare = false;
        this.item = null;
        // A null item leaves item null and highlightRare false. Parsing then falls back to
        // Widget.cursorTarget.
        if (item != null) {
            this.item = item;
            // info[11] equal to 1 turns on the tint that draw applies to the first two lines.
            if (this.item.info[11] == 1) {
                this.highlightRare = true;
            }
        }
        this.reset();
        this.lineCount = 0;
        this.parseMarkup(textContent);
        this.anchorX = x;
        this.anchorY = y;
        this.measure();
        this.y = this.anchorY;
        this.x = this.anchorX - (this.contentWidth >> 1);
        this.enabled = true;
        if (this.mode == 0) {
            this.windowId = WindowSlots.placeSlot(
                    this.anchorX, this.anchorY,
                    this.contentWidth, this.contentHeight,
                    RichText.lineWidth,
                    WindowSlots.paletteC, 
                    false, 1);
            this.x = 3 + WindowSlots.slots[this.windowId][1];
            this.y = 3 + WindowSlots.slots[this.windowId][2];
        } else {
            //mode is 3, set this.x and this.y to the bounds
            if (this.mode == 3) {
                this.y = this.bounds.getTop();
                this.x = this.bounds.getLeft();
                //mode is 2, the slot is allocated at x - 3 and y - 3
            } else if (this.mode == 2) {
                this.windowId = WindowSlots.allocateSlot(this.x - 3, this.y - 3,
                        this.x - 3, this.y - 3,
                        this.contentWidth + 1, this.contentHeight + 1, WindowSlots.paletteC, true, 1);
            } else {
                //place the dialogue at that place
                this.windowId = WindowSlots.placeSlot(
                        this.anchorX, this.anchorY, this.contentWidth,
                        this.contentHeight, 5,
                        WindowSlots.paletteC, false, 1);
                this.selectedAnchor = 0;
                this.x = WindowSlots.slots[this.windowId][1];
                this.y = WindowSlots.slots[this.windowId][2];
            }
        }
        // Bits 12 to 15 of the uid pick one of the five colours also used by the Equip_1 to
        // Equip_5 tags. For example, uid 0x2ABC gives (0x2000 >> 12) = 2 and the third colour.
        // Values 5 to 15, and items of other types, leave highlightColor unchanged.
        if (item != null && item.getType() == 10) {
            switch ((item.getUid() & 0xF000) >> 12) {
                case 0: {
                    this.highlightColor = 14540253;
                    break;
                }
                case 1: {
                    this.highlightColor = 1172968;
                    break;
                }
                case 2: {
                    this.highlightColor = 12660479;
                    break;
                }
                case 3: {
                    this.highlightColor = 15770712;
                    break;
                }
                case 4: {
                    this.highlightColor = 16770560;
                    break;
                }
            }
        }
    }

    /**
     * Draw the component
     */
    @Override
    public final void draw(final CanvasPainter canvasPainter) {
        // Paints the box each frame: the slot frame, the background, then every line top to
        // bottom. Each line is drawn either from the wrapped tokens or from the raw words. Nothing
        // is drawn while disabled.
        int baseY2 = 0;
        if (!this.enabled) {
            return;
        }
        // animate here is paired with finishAnimate at the end, so both run for every frame that
        // is drawn.
        this.animate(canvasPainter);
        // The slot is marked current and its field 15 is set to 1 before it is painted, on every
        // frame.
        if (this.windowId != -1) {
            WindowSlots.currentSlot = this.windowId;
            WindowSlots.setSlotField(this.windowId, (byte) 15, 1);
            WindowSlots.paintSlot(canvasPainter, this.windowId);
        }
        // In mode 3 the position follows bounds each frame, so moving bounds elsewhere moves the
        // text too.
        if (this.mode == 3) {
            this.y = this.bounds.getTop();
            this.x = this.bounds.getLeft();
        }
        if (this.hasBackground) {
            if (this.gradientColors == null) {
                bounds.draw(canvasPainter);
            } else {
                int left = this.bounds.getLeft();
                int top = this.bounds.getTop();
                int left2 = this.bounds.getLeft();
                // The gradient runs horizontally, from the left edge to the right edge at the same
                // top. It is active only for the fillRect below and is removed with clearShader.
                canvasPainter.setLinearGradient(left, top, this.bounds.getWidth() + left2, this.bounds.getTop(), this.gradientColors, this.gradientStops);
                canvasPainter.setColor(-16777216);
                canvasPainter.fillRect(this.bounds.getLeft(), this.bounds.getTop(), this.bounds.getWidth(), this.bounds.getHeight());
                canvasPainter.clearShader();
            }
        }
        //horizontal offset (from edge/border)
        int baseY = this.x + this.offsetX;
        //vertical offset + padding-y + vertical start
        int baseX = this.y + this.paddingY + 1 + this.offsetY;
        // baseY holds the horizontal start and baseX the vertical one, the reverse of their names.
        // With align 3 in mode 3 the block is centred vertically: bounds height 100 and
        // contentHeight 44 add (100 - 44) >> 1 = 28.
        if (this.align == 3 && this.mode == 3) {
            baseX += this.bounds.height - this.contentHeight >> 1;
        }
        //for every line with content
        for (int i = 0; i < 40 && this.lines[i] != null; i++) {
             //horizontal center aligned
             if (this.align == 3) {
                 //if mode is 3 = align to bounds
                 if (this.mode == 3) {
                     // Centres the line in the available width. A contentWidth of 104 and a line
                     // width of 80 add (104 - 80) >> 1 = 12 to the start x.
                     baseY2 = this.bounds.width - this.lines[i].lastWidth >> 1;
                 } else {
                     baseY2 = this.contentWidth - this.lines[i].lastWidth >> 1;
                 }
                 baseY2 += baseY;
            } else {
                 baseY2 = baseY;
            }
            //highlight the selected line in mode 1
            if (this.selectedLine == i && this.mode == 1) {
                // The highlight spans only the line's own width and height and is painted before
                // the text, so the text is drawn over it.
                canvasPainter.setColor(this.selectedColor);
                canvasPainter.fillRect(baseY2, baseX, this.lines[i].lastWidth, this.lines[i].totalHeight);
            }
            //defaults
            int color = 0;
            if (this.highlightColor != -1 && i == 0) {
                color = RichText.font5.getColor();
                RichText.font5.setColor(this.highlightColor);
            }
            //tint the first two lines with the player's colour
            if (this.highlightRare && i <= 1 && Player.colorValue > 0) {
                // Resets the shared matrix to identity. Indices 0, 6, 12 and 18 are the diagonal
                // of a row-major 4-by-5 colour matrix.
                for (int j = 0; j < SpriteData.colorMatrix.length; ++j) {
                    if (j != 0 && j != 6 && j != 12 && j != 18) {
                        SpriteData.colorMatrix[j] = 0.0f;
                    } else {
                        SpriteData.colorMatrix[j] = 1.0f;
                    }
                }
                //RGB values/channels
                final float red = ((Player.colorValue & 0xFF0000) >> 16) * 3.0f / 255.0f * Player.colorIndex / 25.0f + 1.0f;
                final float green = ((Player.colorValue & 0xFF00) >> 8) * 3.0f / 255.0f * Player.colorIndex / 25.0f + 1.0f;
                final float blue = (Player.colorValue & 0xFF) * 3.0f / 255.0f * Player.colorIndex / 25.0f + 1.0f;
                //Override RGB-values
                SpriteData.colorMatrix[0] = red;
                SpriteData.colorMatrix[6] = green;
                SpriteData.colorMatrix[12] = blue;
                //Set color filter to this text element
                canvasPainter.setColorMatrix(SpriteData.colorMatrix);
            }
            // A layout with lineHeights is drawn from its wrapped tokens in rows. Otherwise its
            // words are drawn on a single row.
            final TextLayout textLayout = this.lines[i];
            int width = 0;
            if (textLayout.lineHeights != null) {
                int k = 0;
                int z = 0;
                int l = 0;
                int m = baseY2;
                int lineY = baseX;
                // m is the running x within the current row, lineY the row's top, k the row index
                // into lineHeights, and z the next segment to draw.
                while (l < 40 && textLayout.tokens[l] != null) {
                    //"-" draws a separator line
                    if (textLayout.tokens[l].equals("-")) {
                        // The separator spans the box's content width less 9, starting paddingX in
                        // from the box's x. It then pushes the following content down 3 px.
                        final int color3 = canvasPainter.getColor();
                        canvasPainter.setColor(textLayout.screen.textColor);
                        canvasPainter.drawLine(textLayout.screen.x + textLayout.screen.paddingX, lineY, textLayout.screen.x + textLayout.screen.paddingX + textLayout.screen.contentWidth - 9, lineY);
                        //restore color
                        canvasPainter.setColor(color3);
                        lineY += 3;
                    //"&" starts a new wrapped row
                    } else if (textLayout.tokens[l] == "&") {
                        // Ends a wrapped row: lineY moves down by that row's height and m returns
                        // to the line's start x.
                        lineY += textLayout.lineHeights[k++];
                        m = baseY2;
                    //"$" = segment marker
                    } else if (textLayout.tokens[l] == "$") {
                        // The segment is placed both through its bounds and through setPosition
                        // before drawing. m then advances by the segment's width.
                        textLayout.segments[z].bounds.left = (short) m;
                        textLayout.segments[z].bounds.top = (short) lineY;
                        textLayout.segments[z].setPosition(m, lineY);
                        textLayout.segments[z].draw(canvasPainter);
                        m += textLayout.segments[z++].bounds.width;
                    } else {
                        boolean b2 = false;
                        int slot = 0;
                        while (slot < 30) {
                            // A colour record applies when its stored index equals this token's
                            // index l. Only the first matching record among the 30 is used.
                            if (textLayout.lineStarts[slot] == l && textLayout.lineOffsets[slot] >= 0) {
                                // width holds the saved font colour here, not a width, so that it
                                // can be restored after the token.
                                width = RichText.font5.getColor();
                                RichText.font5.setColor(textLayout.lineOffsets[slot]);
                                b2 = true;
                                break;
                            }
                            ++slot;
                        }
                        // Vertically centres the text in its row: a row height of 24 and a font
                        // height of 16 give an offset of 4.
                        RichText.font5.drawTextWithFlags(canvasPainter, textLayout.tokens[l], m, lineY + (textLayout.lineHeights[k] - RichText.font5.getFontHeight() >> 1), 20, textLayout.screen.alignment2);
                        if (textLayout.tokens != null && textLayout.tokens[l] != null) {
                            m += RichText.font5.measureText(textLayout.tokens[l]);
                        }
                        if (b2) {
                            RichText.font5.setColor(width);
                        }
                    }
                    ++l;
                }
            } else {
                int segment = 0;
                int wordIndex = 0;
                // The unwrapped path walks words up to the first null, with the running x kept in
                // baseY2.
                while (wordIndex < 40 && this.lines[i].words[wordIndex] != null) {
                    //if we have the divider
                    if (this.lines[i].words[wordIndex].equals("-")) {
                        //save the old color
                        final int color4 = canvasPainter.getColor();
                        //set the current text color
                        canvasPainter.setColor(this.lines[i].screen.textColor);
                        //Draw the dash based on mode
                        if (this.lines[i].screen.mode == 3) {
                            // In mode 3 the separator spans the bounds width less 9 instead of the
                            // content width. baseX is not advanced here.
                            canvasPainter.drawLine(this.lines[i].screen.x + this.lines[i].screen.paddingX, baseX,
                                    this.lines[i].screen.x + this.lines[i].screen.paddingX + this.lines[i].screen.bounds.width - 9, baseX);
                        } else {
                            canvasPainter.drawLine(this.lines[i].screen.x + this.lines[i].screen.paddingX, baseX,
                                    this.lines[i].screen.x + this.lines[i].screen.paddingX + this.lines[i].screen.contentWidth - 9, baseX);
                        }
                        //restore the color
                        canvasPainter.setColor(color4);
                    //plain text (not a segment marker)
                    } else if (this.lines[i].words[wordIndex] != "$") {
                        // The colour lookup matches records against the word index, mirroring the
                        // token case.
                        int colorChanged = 0;
                        int slot = 0;
                        while (slot < 30) {
                            //if there is a change of color
                            if (this.lines[i].lineStarts[slot] == wordIndex && this.lines[i].lineOffsets[slot] >= 0) {
                                width = RichText.font5.getColor();
                                //set the text color
                                RichText.font5.setColor(this.lines[i].lineOffsets[slot]);
                                colorChanged = 1;
                                break;
                            }
                            ++slot;
                        }
                        // The font's back colour is set to 0 before each word.
                        RichText.font5.setBackColor(0);
                        // Centred in the line's totalHeight, the same way tokens are centred in
                        // their row height.
                        RichText.font5.drawTextWithFlags(canvasPainter, this.lines[i].words[wordIndex], baseY2, baseX + (this.lines[i].totalHeight - RichText.font5.getFontHeight() >> 1), 20, this.lines[i].screen.alignment2);
                        baseY2 += RichText.font5.measureText(this.lines[i].words[wordIndex]);
                        if (colorChanged != 0) {
                            RichText.font5.setColor(width);
                        }
                    } else {
                        // Segments here are positioned only through their bounds fields. Unlike
                        // the wrapped path, setPosition is not called.
                        this.lines[i].segments[segment].bounds.left = (short) baseY2;
                        this.lines[i].segments[segment].bounds.top = (short) baseX;
                        this.lines[i].segments[segment].draw(canvasPainter);
                        baseY2 += this.lines[i].segments[segment++].bounds.width;
                    }
                    ++wordIndex;
                }
            }

            //reset color change on the filter
            if (this.highlightRare && i <= 1) {
                canvasPainter.clearColorFilter();
            }
            BattleScene.drawHud();
            if (this.highlightColor != -1 && i == 0) {
                //restore the text color
                RichText.font5.setColor(color);
            }
            //advance to the next line (including padding)
            baseX += this.lines[i].totalHeight + (this.paddingY << 1);
        }
        // Closes the animation that animate opened at the start of this frame.
        this.finishAnimate(canvasPainter);
    }

    /**
     * Updates the visibility of the dialogue window
     */
    @Override
    public final void setEnabled(final boolean enabled) {
        //If enabled = false -> reset slot
        super.setEnabled(enabled);
        // Disabling also returns the slot to WindowSlots. Enabling leaves slots alone, since the
        // set-text methods are what allocate them.
        if (!enabled) {
            WindowSlots.resetSlot(this.windowId);
        }
    }

    /**
     * Close the component
     */
    public final void close() {
        // Hides the box and frees its slot while keeping the parsed lines. windowId keeps its old
        // value, and a later set-text call replaces it.
        this.highlightRare = false;
        this.enabled = false;
        if (this.windowId != -1) {
            WindowSlots.resetSlot(this.windowId);
        }
    }

    /**
     * Returns true when the input was used by this box. With no anchors, keys 1 and 2 are used up
     * without changing anything. Otherwise they move the selection backwards and forwards with
     * wrap-around. Key 8192 always closes the box, and 16384 closes it only on the last anchor.
     */
    public final boolean handleInput() {
        boolean b = false;
        if (this.enabled) {
            // The null check comes first, so the anchor branches below only run when anchors
            // exists.
            if (this.anchors == null && (InputState.isPressed(1) || InputState.isPressed(2))) {
                b = true;
            } else if (InputState.isPressed(1)) {
                // Steps back. The selectedAnchor >= 0 test comes first, so index -1 is never read.
                --this.selectedAnchor;
                if (this.selectedAnchor >= 0 && this.anchors[this.selectedAnchor] != -1) {
                    this.selectedLine = this.anchors[this.selectedAnchor];
                } else {
                    int selectedAnchor;
                    for (selectedAnchor = 24; this.anchors[selectedAnchor] == -1 && --selectedAnchor != 0; ) {
                    }
                    this.selectedAnchor = selectedAnchor;
                    this.selectedLine = this.anchors[this.selectedAnchor];
                }
                b = true;
            } else if (InputState.isPressed(2)) {
                // Steps forward. An unused entry (-1) wraps the selection to entry 0, so with
                // three anchors, moving past entry 2 returns to line anchors[0].
                ++this.selectedAnchor;
                if (this.anchors[this.selectedAnchor] != -1) {
                    this.selectedLine = this.anchors[this.selectedAnchor];
                } else {
                    this.selectedAnchor = 0;
                    this.selectedLine = this.anchors[this.selectedAnchor];
                }
                b = true;
            } else if (InputState.isPressed(4)) {
                // Keys 4 and 8 are reported as used without any effect on the box.
                b = true;
            } else if (InputState.isPressed(8)) {
                b = true;
            } else if (InputState.isPressed(8192)) {
                // Closes the box like close does, but leaves highlightRare as it is.
                this.enabled = false;
                WindowSlots.resetSlot(this.windowId);
                b = true;
            } else if (InputState.isPressed(16384) && this.anchorCount - 1 == this.selectedAnchor) {
                this.enabled = false;
                WindowSlots.resetSlot(this.windowId);
                b = true;
            }
        }
        return b;
    }

    static {
        // placeSlot receives 20 for mode 0 placement unless other code changes this static value.
        RichText.lineWidth = 20;
    }
}
