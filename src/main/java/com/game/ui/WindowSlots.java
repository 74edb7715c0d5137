/*
 * Keeps a fixed pool of ten popup boxes in a static table and paints them as framed rectangles.
 * placeSlot fits a box beside an anchor point inside an 800 by 480 area and passes it to
 * allocateSlot, which claims the first free row. paintSlots walks the rows on each call and draws
 * each one through paintSlot, paintFrame and paintBorder. Opening and closing types change the
 * drawn inset a few steps per call, then turn static or free the row. The style chooses between
 * image-cornered frames in screen or camera space and a filled box with an optional pointer.
 */
package com.game.ui;

import app.game.BattleScene;
import app.game.Debug;
import app.game.GameUtils;
import app.screen.Camera;
import app.canvas.CanvasPainter;

public final class WindowSlots {
    /**
     * Column indices into a row of slots; SLOT_X2 and SLOT_Y2 hold the box width and height, not a
     * second corner, and a row is free while SLOT_TYPE is 0.
     */
    public static final byte SLOT_TYPE    = 0;
    public static final byte SLOT_X1      = 1;
    public static final byte SLOT_Y1      = 2;
    public static final byte SLOT_X2      = 3;
    public static final byte SLOT_Y2      = 4;
    public static final byte SLOT_PARAM   = 5;
    public static final byte SLOT_STEP_X  = 6;
    public static final byte SLOT_STEP_Y  = 7;
    public static final byte SLOT_DRAWN   = 8;
    public static final byte SLOT_SAVED   = 9;
    public static final byte SLOT_ANCHOR0 = 10;
    public static final byte SLOT_ANCHOR1 = 11;
    public static final byte SLOT_FLAG    = 12;
    public static final byte SLOT_STYLE   = 13;
    public static final byte SLOT_ALPHA   = 14;
    public static final byte SLOT_BLOCK   = 15;

    /**
     * Style 2 draws in world space, offset by the camera, and it is the only style that moveSlot
     * will reposition.
     */
    public static final int STYLE_SOLID   = 2;

    /**
     * Values stored in SLOT_TYPE: 1 paints at full size, 2, 5 and 6 animate open, and 3, 7 and 8
     * animate closed.
     */
    public static final int TYPE_STATIC   = 1;
    public static final int TYPE_GROW     = 2;
    public static final int TYPE_SHRINK   = 3;
    public static final int TYPE_EXPAND_X = 5;
    public static final int TYPE_EXPAND_Y = 6;
    public static final int TYPE_COLLAPSE_X = 7;
    public static final int TYPE_COLLAPSE_Y = 8;

    /**
     * Row that paintSlots is currently painting; the pointer code in paintBorder reads the anchor
     * and the box from this row, not from its idx argument.
     */
    public static int currentSlot;

    public static int outlineColor     = 0x6A7AD;
    public static int highlightColor   = 0x232220;
    public static int paletteA         = 0x3F77AAFF;
    public static int paletteB         = 0x3F7700FF;
    public static int paletteC         = 0x7F3D4959;
    public static int noneValue        = -1;

    /**
     * Number of animation steps advanced per paintSlot call; only the last of them is painted.
     */
    public static int stepCount = 2;
    public static int scaleA    = 16 >> 3;
    public static int scaleB    = 16 >> 3;
    public static int unusedA   = -1;
    public static int unusedB   = -1;
    public static int unusedC   = -1;
    public static int unusedD   = -1;
    public static int unusedE   = -1;

    public static int[] slotBuffer = new int[10];

    /**
     * Ten rows of sixteen fields, indexed by the SLOT_ constants.
     */
    public static int[][] slots = new int[10][16];

    /**
     * Frame thickness; boxes in styles 0 and 2 are grown outward by this much on each side before
     * they are drawn.
     */
    public static int borderX  = 6;
    public static int borderY  = 6;

    /**
     * Scratch coordinates for the pointer triangle, as x,y pairs: the apex, then the two base
     * corners.
     */
    public static int[] lineCoords = new int[6];
    /**
     * Base width of the pointer triangle in pixels.
     */
    public static short arrowSize  = 10;

    public static int getSlotField(int idx, byte field) {
        return slots[idx][field];
    }

    // Claims the first free slot and returns its index, or -1 when all slots are taken.
    public static int allocateSlot(int anchor0, int anchor1, int x, int y,
            int w, int h, int param, boolean noShrink, int style) {
        int result = -1;
        // First-fit search: setting i to 10 ends the loop once a row is claimed, and a full table
        // leaves result at -1.
        for (int i = 0; i < 10; i++) {
            if (slots[i][SLOT_TYPE] == 0) {
                slots[i][SLOT_TYPE] = TYPE_STATIC;
                slots[i][SLOT_X1] = x;
                slots[i][SLOT_Y1] = y;
                slots[i][SLOT_ANCHOR0] = anchor0;
                slots[i][SLOT_ANCHOR1] = anchor1;
                slots[i][SLOT_X2] = w;
                // The stored height is four more than requested, and the frame and pointer code
                // use that taller value.
                slots[i][SLOT_Y2] = 4 + h;
                slots[i][SLOT_PARAM] = param;
                // A false noShrink sets the flag that lets style 1 boxes draw a pointer back to
                // the anchor.
                if (noShrink) {
                    slots[i][SLOT_FLAG] = 0;
                } else {
                    slots[i][SLOT_FLAG] = 1;
                }
                if (slots[i][SLOT_TYPE] == 4) {
                    slots[i][SLOT_STEP_X] = w / 4 - 1;
                    slots[i][SLOT_STEP_Y] = h / 4 - 1;
                } else if (slots[i][SLOT_TYPE] == TYPE_GROW) {
                    slots[i][SLOT_STEP_X] = w / 2 / 6 - 1;
                    slots[i][SLOT_STEP_Y] = h / 2 / 6 - 1;
                } else if (slots[i][SLOT_TYPE] == TYPE_EXPAND_Y) {
                    slots[i][SLOT_STEP_Y] = h / 2 / 4 - 1;
                } else if (slots[i][SLOT_TYPE] == TYPE_EXPAND_X) {
                    slots[i][SLOT_STEP_X] = w / 2 / 4 - 1;
                }
                // SLOT_SAVED starts at -1 and receives the animated type when an opening animation
                // finishes.
                slots[i][SLOT_SAVED] = -1;
                slots[i][SLOT_STYLE] = style;
                result = i;
                i = 10;
            }
        }
        return result;
    }

    // Places a box of the given size next to the anchor point, kept inside the screen, and allocates a slot for it.
    public static int placeSlot(int px, int py, int w, int h,
            int margin, int param, boolean noShrink, int style) {

        // Width is capped at 790 and height at 470; the side facing the anchor then also gives up
        // the margin.
        if (w >= 790) {
            w = 790;
        }
        if (h >= 470) {
            h = 470;
        }

        int x;
        int y;

        // A wide box takes the margin from its height, and a tall or square box takes it from its
        // width.
        if (w > h) {
            if (w >= 790) {
                w = 790;
            }
            if (h >= 470 - margin) {
                h = 470 - margin;
            }
        } else {
            if (w >= 790 - margin) {
                w = 790 - margin;
            }
        }

        x = px + margin;

        // Tall or square boxes sit beside the anchor, to its right in the left half and to its
        // left in the right half, and are centred on it vertically.
        if (w <= h) {
            if (px <= 400) {
                if (w >= 790 - x) {
                    w = 790 - px;
                }
            } else {
                // The box ends margin pixels left of the anchor; if there is no room, it starts at
                // x 10 and shrinks to fit, e.g. px 450, margin 20, w 500 gives tmp 430, so x is 10
                // and w is 430.
                int tmp = px - margin;
                if (tmp <= w) {
                    x = 10;
                    w = tmp;
                } else {
                    x = tmp - w;
                }
            }

            // Vertical centring on py is pulled back to y 10 or 5 at the top and to 470 minus h at
            // the bottom; e.g. py 400 and h 200 give 100 >= 70, so y is 270.
            if (py <= 240) {
                if (h / 2 - 240 >= 0) {
                    y = 10;
                } else {
                    y = py - h / 2;
                    if (y < 0) {
                        y = 5;
                    }
                }
            } else {
                if (h / 2 >= py) {
                    y = 10;
                } else {
                    if (h >= 470) {
                        y = 10;
                        h = 470;
                    } else {
                        y = h / 2 >= 470 - py ? 470 - h : py - h / 2;
                    }
                }
            }
        } else {
            // Wide boxes go below the anchor in the top half unless noShrink is set, otherwise
            // above it, and are centred on px but kept away from the side edges.
            if (py <= 240 && !noShrink) {
                y = py + margin;
            } else {
                y = py - margin - h;
            }

            if (px <= 400) {
                if (px <= w / 2) {
                    x = 10;
                } else {
                    x = px - w / 2 + 10;
                }
            } else if (790 - px < w / 2) {
                x = px - (w - (790 - px)) - 10;
            } else {
                x = px - w / 2;
            }
        }

        // The anchor passes through as anchor0 and anchor1 so the pointer can aim at it.
        return allocateSlot(px, py, x, y, w, h, param, noShrink, style);
    }

    /**
     * Frees every row and clears its drawn, alpha and block fields; the other fields keep their
     * old values until they are overwritten.
     */
    public static void resetAllSlots() {
        if (slots != null) {
            for (int i = 0; i < 10; i++) {
                slots[i][SLOT_TYPE] = 0;
                slots[i][SLOT_DRAWN] = 0;
                slots[i][SLOT_ALPHA] = 0;
                slots[i][SLOT_BLOCK] = 0;
            }
        }
    }

    /**
     * Applies the same clearing to one row; a negative index is ignored.
     */
    public static void resetSlot(int idx) {
        if (slots != null && idx >= 0) {
            slots[idx][SLOT_TYPE] = 0;
            slots[idx][SLOT_DRAWN] = 0;
            slots[idx][SLOT_ALPHA] = 0;
            slots[idx][SLOT_BLOCK] = 0;
        }
    }

    /**
     * Direct write with no validation, so any type or step value can be stored here.
     */
    public static void setSlotField(int idx, byte field, int value) {
        slots[idx][field] = value;
    }

    /**
     * Only style 2 rows move; calls for rows of other styles change nothing.
     */
    public static void moveSlot(int idx, int x, int y) {
        if (slots[idx][SLOT_STYLE] == 2) {
            slots[idx][SLOT_X1] = x;
            slots[idx][SLOT_Y1] = y;
        }
    }

    public static void paintSlots(CanvasPainter g) {
        // The clip is reset to the full 800 by 480 area before any box is drawn.
        g.setClipRect(0, 0, 800, 480);
        if (slots != null) {
            for (int i = 0; i < 10; i++) {
                // currentSlot must be set before paintSlot runs, because the pointer code reads
                // the row through it.
                currentSlot = i;
                // Rows with a positive SLOT_BLOCK are skipped on this call.
                if (slots[i][SLOT_BLOCK] <= 0) {
                    paintSlot(g, i);
                }
            }
        }
    }

    public static void paintSlot(CanvasPainter g, int idx) {
        // A negative index calls Debug.reset and paints nothing; a free row matches no case and is
        // also skipped.
        if (idx < 0) {
            Debug.reset();
            return;
        }

        int maxX;
        int maxY;

        switch (slots[idx][SLOT_TYPE]) {

            // Full-size box; SLOT_DRAWN becomes 1 here, while the animated cases set it back to 0.
            case TYPE_STATIC: {
                int x = slots[idx][SLOT_X1];
                int y = slots[idx][SLOT_Y1];
                int w = slots[idx][SLOT_X2];
                int h = slots[idx][SLOT_Y2];
                int[][] slotTable = slots;
                paintFrame(g, idx, x, y, w, h);
                slots[idx][SLOT_DRAWN] = 1;
                break;
            }

            // Opening animation: the inset steps count down until the frame reaches full size.
            case TYPE_GROW:
            case TYPE_EXPAND_X:
            case TYPE_EXPAND_Y: {
                slots[idx][SLOT_DRAWN] = 0;
                // allocateSlot only creates static rows, so this type and its starting steps are
                // set afterwards. Each step is an inset of 6 pixels for type 2 and 4 otherwise.
                // For example, type 2 with steps 9 and 4 on a 120 by 64 box is drawn at 24 by 28
                // on the first call.
                for (int i = 0; i < stepCount; i++) {
                    int dx;
                    int dy;
                    if (slots[idx][SLOT_TYPE] == TYPE_GROW) {
                        dx = slots[idx][SLOT_STEP_X] * 6;
                        dy = slots[idx][SLOT_STEP_Y] * 6;
                    } else {
                        dx = slots[idx][SLOT_STEP_X] * 4;
                        dy = slots[idx][SLOT_STEP_Y] * 4;
                    }
                    if (i == stepCount - 1) {
                        int x = slots[idx][SLOT_X1] + dx;
                        int y = slots[idx][SLOT_Y1] + dy;
                        int w = slots[idx][SLOT_X2] - dx * 2;
                        int h = slots[idx][SLOT_Y2] - dy * 2;
                        int[][] slotTable = slots;
                        paintFrame(g, idx, x, y, w, h);
                    }
                    if (slots[idx][SLOT_TYPE] == TYPE_GROW) {
                        if (slots[idx][SLOT_STEP_X] > 0) {
                            slots[idx][SLOT_STEP_X]--;
                        }
                        if (slots[idx][SLOT_STEP_Y] > 0) {
                            slots[idx][SLOT_STEP_Y]--;
                        }
                    } else if (slots[idx][SLOT_TYPE] == TYPE_EXPAND_X) {
                        if (slots[idx][SLOT_STEP_X] > 0) {
                            slots[idx][SLOT_STEP_X]--;
                        }
                    } else if (slots[idx][SLOT_TYPE] == TYPE_EXPAND_Y) {
                        if (slots[idx][SLOT_STEP_Y] > 0) {
                            slots[idx][SLOT_STEP_Y]--;
                        }
                    }
                    // Opening ends when both steps reach zero: the type becomes static and
                    // SLOT_SAVED keeps the animated type. Types 5 and 6 count down one axis only,
                    // so the other step must already be zero.
                    if (slots[idx][SLOT_STEP_X] == 0
                            && slots[idx][SLOT_STEP_Y] == 0) {
                        slots[idx][SLOT_SAVED] = slots[idx][SLOT_TYPE];
                        slots[idx][SLOT_TYPE] = 1;
                    }
                }
                break;
            }

            // Closing animation: the inset steps count up and the slot is freed once they reach the limit.
            case TYPE_SHRINK:
            case TYPE_COLLAPSE_X:
            case TYPE_COLLAPSE_Y: {
                slots[idx][SLOT_DRAWN] = 0;
                // In this case the inset is 4 pixels per step, and the limit is the size divided
                // by 8, minus 1; e.g. a 120 by 64 type 3 box stops at steps 14 and 7, which is an
                // 8 by 8 frame.
                for (int i = 0; i < stepCount; i++) {
                    int dx;
                    int dy;
                    if (slots[idx][SLOT_TYPE] == TYPE_GROW) {
                        dx = slots[idx][SLOT_STEP_X] * 6;
                        dy = slots[idx][SLOT_STEP_Y] * 6;
                        maxX = slots[idx][SLOT_X2] / 2 / 6 - 1;
                        maxY = slots[idx][SLOT_Y2] / 2 / 6 - 1;
                    } else {
                        dx = slots[idx][SLOT_STEP_X] * 4;
                        dy = slots[idx][SLOT_STEP_Y] * 4;
                        maxX = slots[idx][SLOT_X2] / 2 / 4 - 1;
                        maxY = slots[idx][SLOT_Y2] / 2 / 4 - 1;
                    }
                    if (i == stepCount - 1) {
                        int x = slots[idx][SLOT_X1] + dx;
                        int y = slots[idx][SLOT_Y1] + dy;
                        int w = slots[idx][SLOT_X2] - dx * 2;
                        int h = slots[idx][SLOT_Y2] - dy * 2;
                        int[][] slotTable = slots;
                        paintFrame(g, idx, x, y, w, h);
                    }
                    if (slots[idx][SLOT_TYPE] == TYPE_SHRINK) {
                        if (slots[idx][SLOT_STEP_X] < maxX) {
                            slots[idx][SLOT_STEP_X]++;
                        }
                        if (slots[idx][SLOT_STEP_Y] < maxY) {
                            slots[idx][SLOT_STEP_Y]++;
                        }
                    } else if (slots[idx][SLOT_TYPE] == 7) {
                        if (slots[idx][SLOT_STEP_X] < maxX) {
                            slots[idx][SLOT_STEP_X]++;
                        }
                    } else if (slots[idx][SLOT_TYPE] == 8) {
                        if (slots[idx][SLOT_STEP_Y] < maxY) {
                            slots[idx][SLOT_STEP_Y]++;
                        }
                    }
                    // Reaching the limit sets the type to 0, which frees the row for allocateSlot;
                    // types 7 and 8 test only their own axis.
                    if (slots[idx][SLOT_TYPE] == TYPE_SHRINK) {
                        if (slots[idx][SLOT_STEP_X] == maxX
                                && slots[idx][SLOT_STEP_Y] == maxY) {
                            slots[idx][SLOT_TYPE] = 0;
                        }
                    } else if (slots[idx][SLOT_TYPE] == 7) {
                        if (slots[idx][SLOT_STEP_X] == maxX) {
                            slots[idx][SLOT_TYPE] = 0;
                        }
                    } else if (slots[idx][SLOT_TYPE] == 8) {
                        if (slots[idx][SLOT_STEP_Y] == maxY) {
                            slots[idx][SLOT_TYPE] = 0;
                        }
                    }
                }
                break;
            }
        }
    }

    private static void paintFrame(CanvasPainter g, int idx, int x, int y, int w, int h) {
        // A nonzero SLOT_ALPHA suppresses all drawing for the row.
        if (slots[idx][SLOT_ALPHA] == 0) {
            if (slots[idx][SLOT_STYLE] == 0) {
                if (BattleScene.borderImages[0] != null) {
                    // Style 0 grows the rectangle outward by the border and fills it. It then
                    // draws the border lines around the original rectangle and places the four
                    // corner images; nothing is drawn while the first corner image is missing.
                    x -= borderX;
                    y -= borderY;
                    w += borderX << 1;
                    h += borderY << 1;
                    BattleScene.borderImages[0].getWidth();
                    BattleScene.borderImages[0].getHeight();
                    GameUtils.drawWithClip(g, x, y, w, h, -14474720);
                    paintBorder(g, idx, x + borderX, y + borderY, w - (borderX << 1), h - (borderY << 1));
                    g.drawBitmap(BattleScene.borderImages[0], x, y, 20);
                    g.drawBitmap(BattleScene.borderImages[1], x, y + h, 36);
                    g.drawBitmap(BattleScene.borderImages[2], x + w, y, 24);
                    g.drawBitmap(BattleScene.borderImages[3], x + w, y + h, 40);
                }
            } else if (slots[idx][SLOT_STYLE] == STYLE_SOLID) {
                if (BattleScene.borderImages[0] != null) {
                    // Style 2 follows the same steps in world coordinates, subtracting the camera
                    // position from the fill and every image position.
                    x -= borderX;
                    y -= borderY;
                    w += borderX << 1;
                    h += borderY << 1;
                    BattleScene.borderImages[0].getWidth();
                    BattleScene.borderImages[0].getHeight();
                    GameUtils.drawWithClip(g, x - Camera.cameraX, y - Camera.cameraY, w, h, -817670805);
                    paintBorder(g, idx, x + borderX, y + borderY, w - (borderX << 1), h - (borderY << 1));
                    g.drawBitmap(BattleScene.borderImages[0], x - Camera.cameraX, y - Camera.cameraY, 20);
                    g.drawBitmap(BattleScene.borderImages[1], x - Camera.cameraX, y + h - Camera.cameraY, 36);
                    g.drawBitmap(BattleScene.borderImages[2], x + w - Camera.cameraX, y - Camera.cameraY, 24);
                    g.drawBitmap(BattleScene.borderImages[3], x + w - Camera.cameraX, y + h - Camera.cameraY, 40);
                }
            } else {
                // Any other style gets only the border from paintBorder, with no outward growth.
                paintBorder(g, idx, x, y, w, h);
            }
        }
    }

    private static void paintBorder(CanvasPainter g, int idx, int x, int y, int w, int h) {
        // For styles 2 and 0, the outline is three nested rectangles at the grown edge: one
        // coloured line, then two black lines stepping inward one pixel each. Style 2 also
        // subtracts the camera offset.
        if (slots[idx][SLOT_STYLE] == STYLE_SOLID) {
            g.setColor(11182214);
            g.drawLine(x - borderX - Camera.cameraX, y - borderY - Camera.cameraY, x + w + borderX - Camera.cameraX, y - borderY - Camera.cameraY);
            g.drawLine(x - borderX - Camera.cameraX, y + h + borderY - Camera.cameraY, x + w + borderX - Camera.cameraX, y + h + borderY - Camera.cameraY);
            g.drawLine(x - borderX - Camera.cameraX, y - borderY - Camera.cameraY, x - borderX - Camera.cameraX, y + h - Camera.cameraY + borderY);
            g.drawLine(x + w + borderX - Camera.cameraX, y - Camera.cameraY - borderY, x + w + borderX - Camera.cameraX, y + h + borderY - Camera.cameraY);

            g.setColor(0);
            g.drawLine(x - borderX - Camera.cameraX + 1, y - borderY + 1 - Camera.cameraY, x + w + borderX - 1 - Camera.cameraX, y - borderY + 1 - Camera.cameraY);
            g.drawLine(x - borderX + 1 - Camera.cameraX, y + h + borderY - 1 - Camera.cameraY, x + w + borderX - Camera.cameraX - 1, y + h + borderY - Camera.cameraY - 1);
            g.drawLine(x - borderX + 1 - Camera.cameraX, y - borderY - Camera.cameraY + 1, x - borderX + 1 - Camera.cameraX, y + h - Camera.cameraY + borderY - 1);
            g.drawLine(x + w + borderX - Camera.cameraX - 1, y - Camera.cameraY - borderY + 1, x + w + borderX - Camera.cameraX - 1, y + h + borderY - Camera.cameraY - 1);

            g.setColor(0);
            g.drawLine(x - borderX - Camera.cameraX + 2, y - borderY + 2 - Camera.cameraY, x + w + borderX - 2 - Camera.cameraX, y - borderY + 2 - Camera.cameraY);
            g.drawLine(x - borderX + 2 - Camera.cameraX, y + h + borderY - 2 - Camera.cameraY, x + w + borderX - Camera.cameraX - 2, y + h + borderY - Camera.cameraY - 2);
            g.drawLine(x - borderX + 2 - Camera.cameraX, y - borderY - Camera.cameraY + 2, x - borderX + 2 - Camera.cameraX, y + h - Camera.cameraY + borderY - 2);
            g.drawLine(x + w + borderX - Camera.cameraX - 2, y - Camera.cameraY - borderY + 2, x + w + borderX - Camera.cameraX - 2, y + h + borderY - Camera.cameraY - 2);
        } else if (slots[idx][SLOT_STYLE] == 0) {
            g.setColor(11182214);
            g.drawLine(x - borderX, y - borderY, x + w + borderX, y - borderY);
            g.drawLine(x - borderX, y + h + borderY, x + w + borderX, y + h + borderY);
            g.drawLine(x - borderX, y - borderY, x - borderX, y + h + borderY);
            g.drawLine(x + w + borderX, y - borderY, x + w + borderX, y + h + borderY);

            g.setColor(0);
            g.drawLine(x - borderX + 1, y - borderY + 1, x + w + borderX - 1, y - borderY + 1);
            g.drawLine(x - borderX + 1, y + h + borderY - 1, x + w + borderX - 1, y + h + borderY - 1);
            g.drawLine(x - borderX + 1, y - borderY + 1, x - borderX + 1, y + h + borderY - 1);
            g.drawLine(x + w + borderX - 1, y - borderY + 1, x + w + borderX - 1, y + h + borderY - 1);

            g.setColor(0);
            g.drawLine(x - borderX + 2, y - borderY + 2, x + w + borderX - 2, y - borderY + 2);
            g.drawLine(x - borderX + 2, y + h + borderY - 2, x + w + borderX - 2, y + h + borderY - 2);
            g.drawLine(x - borderX + 2, y - borderY + 2, x - borderX + 2, y + h + borderY - 2);
            g.drawLine(x + w + borderX - 2, y - borderY + 2, x + w + borderX - 2, y + h + borderY - 2);
        } else if (slots[idx][SLOT_STYLE] == 1) {
            // Style 1 fills the box with highlightColor whose top byte is set to 0xdf, then
            // outlines it in highlightColor, black and outlineColor.
            g.setColor(highlightColor);
            GameUtils.drawWithClip(g, x, y, w + 0, h + 0, 0xdf000000 | highlightColor);
            g.drawLine(x, y, x + w + 0, y);
            g.drawLine(x, y + h + 0, x + w + 0, y + h + 0);
            g.drawLine(x, y, x, y + h + 0);
            g.drawLine(x + w + 0, y, x + w + 0, y + h + 0);

            g.setColor(0);
            g.drawLine(x, y - 1, x + w + 0, y - 1);
            g.drawLine(x, y + h + 0 + 1, x + w + 0, y + h + 0 + 1);
            g.drawLine(x - 1, y, x - 1, y + h + 0);
            g.drawLine(x + w + 0 + 1, y, x + w + 0 + 1, y + h + 0);

            g.setColor(0);
            g.drawLine(x, y - 1, x + w + 0, y - 1);
            g.drawLine(x, y + h + 0 + 1, x + w + 0, y + h + 0 + 1);
            g.drawLine(x - 1, y, x - 1, y + h + 0);
            g.drawLine(x + w + 0 + 1, y, x + w + 0 + 1, y + h + 0);

            g.setColor(outlineColor);
            g.drawRect(x, y, w + 0, h + 0);
            g.drawRect(x - 1, y - 1, w + 0 + 2, h + 0 + 2);

            // Pointer triangle from the anchor point to the nearest edge of the box.
            if (slots[idx][SLOT_FLAG] == 1) {
                g.setColor(highlightColor);
                // The anchor and the box come from currentSlot, so this relies on paintSlots
                // having set it to the row being drawn.
                int ax = slots[currentSlot][10];
                int ay = slots[currentSlot][11];
                lineCoords[0] = ax;
                lineCoords[1] = ay;

                // When the anchor lies within the box's x range, the base sits on the top or
                // bottom edge, centred. E.g. x 450, width 300 and arrowSize 10 give (300 - 10) >>
                // 1 = 145, a base from 595 to 605, since minus binds tighter than the shift.
                if (ax > slots[currentSlot][1] && ax < slots[currentSlot][1] + slots[currentSlot][3]) {
                    if (ay < slots[currentSlot][2]) {
                        lineCoords[2] = slots[currentSlot][1] + (slots[currentSlot][3] - arrowSize >> 1);
                        lineCoords[4] = lineCoords[2] + arrowSize;
                        lineCoords[3] = slots[currentSlot][2];
                        lineCoords[5] = lineCoords[3];
                        g.setColor(highlightColor);
                        // The base corners are moved 2 pixels toward the inside of the box.
                        g.fillTriangle(lineCoords[0], lineCoords[1], lineCoords[2], lineCoords[3] + 2, lineCoords[4], lineCoords[5] + 2);
                    } else {
                        lineCoords[2] = slots[currentSlot][1] + (slots[currentSlot][3] - arrowSize >> 1);
                        lineCoords[4] = lineCoords[2] + arrowSize;
                        lineCoords[3] = slots[currentSlot][2] + slots[currentSlot][4];
                        lineCoords[5] = lineCoords[3];
                        g.setColor(highlightColor);
                        g.fillTriangle(lineCoords[0], lineCoords[1], lineCoords[2], lineCoords[3] - 2, lineCoords[4], lineCoords[5] - 2);
                    }
                } else if (ax < slots[currentSlot][1]) {
                    lineCoords[2] = slots[currentSlot][1];
                    lineCoords[4] = lineCoords[2];
                    lineCoords[3] = slots[currentSlot][2] + (slots[currentSlot][4] - arrowSize >> 1);
                    lineCoords[5] = lineCoords[3] + arrowSize;
                    g.setColor(highlightColor);
                    g.fillTriangle(lineCoords[0], lineCoords[1], lineCoords[2] + 2, lineCoords[3], lineCoords[4] + 2, lineCoords[5]);
                } else {
                    lineCoords[2] = slots[currentSlot][1] + slots[currentSlot][3];
                    lineCoords[4] = lineCoords[2];
                    lineCoords[3] = slots[currentSlot][2] + (slots[currentSlot][4] - arrowSize >> 1);
                    lineCoords[5] = lineCoords[3] + arrowSize;
                    g.setColor(highlightColor);
                    g.fillTriangle(lineCoords[0], lineCoords[1], lineCoords[2] - 2, lineCoords[3], lineCoords[4] - 2, lineCoords[5]);
                }
                // The colour goes back to outlineColor once the pointer is drawn.
                g.setColor(outlineColor);
            }
        }
    }
}
