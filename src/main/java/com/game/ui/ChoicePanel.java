/*
 * Two-arrow selector: a header sprite shows the current item as its layer, and the left and right
 * buttons step the choice backward and forward with wraparound. Every selection change goes
 * through selectIndex, so selected and the header layer stay in step. Drawing and touch handling
 * only act while the panel is enabled.
 */
package com.game.ui;

import app.canvas.CanvasPainter;

public final class ChoicePanel extends BaseSprite {

    SpriteWidget header;
    Button2 leftPane;
    Button2 rightPane;

    public int itemCount = 0;
    public int selected  = 0;

    public ChoicePanel(int spriteId, int headerFrame, int leftFrame, int rightFrame) {
        header = new SpriteWidget(spriteId, headerFrame);
        header.setFrame2(1);
        // The number of choices is the length of the header's current animation sequence, read
        // after setFrame2 has run.
        itemCount = header.animator.getSequenceLength(header.frame);

        leftPane = new Button2(spriteId, leftFrame);
        rightPane = new Button2(spriteId, rightFrame);

        selectIndex(selected);

        bounds = new Rect2(0, 0, 0, 0);
        // The panel's bounds are the union of the header and both button rectangles.
        bounds.copyFrom(header.bounds);
        bounds.union(leftPane.bounds);
        bounds.union(rightPane.bounds);
    }

    @Override
    public final void release() {
        super.release();
    }

    @Override
    public final void draw(CanvasPainter g) {
        if (enabled) {
            header.setOffset(offsetX, offsetY);
            header.draw(g);

            leftPane.setOffset(offsetX, offsetY);
            leftPane.draw(g);

            rightPane.setOffset(offsetX, offsetY);
            rightPane.draw(g);
        }
    }

    @Override
    public final boolean handleTouch(int x, int y, byte action) {
        boolean result = true;
        if (enabled) {
            // Each button sees every touch action, but only action 1 changes the choice; with 3
            // items, a left press at 0 wraps to 2 and a right press at 2 wraps to 0.
            if (leftPane.handleTouch(x, y, action) && action == 1) {
                selected--;
                if (selected < 0) {
                    selected = itemCount - 1;
                }
                selectIndex(selected);
                return result;
            }
            if (rightPane.handleTouch(x, y, action) && action == 1) {
                selected++;
                if (selected >= itemCount) {
                    selected = 0;
                }
                selectIndex(selected);
                return result;
            }
        }
        return false;
    }

    public final void selectIndex(int idx) {
        // Negative indices are ignored and indices past the end clamp to the last item; with
        // itemCount 0, any non-negative index leaves selected at -1.
        if (idx >= 0 && idx <= itemCount - 1) {
            selected = idx;
            if (header != null) {
                header.setLayer(selected);
            }
        }
        if (idx > itemCount - 1) {
            selected = itemCount - 1;
            if (header != null) {
                header.setLayer(selected);
            }
        }
    }

    @Override
    public final void setIndex(int idx) {
        if (leftPane != null) {
            leftPane.setIndex(idx);
        }
        if (rightPane != null) {
            rightPane.setIndex(idx);
        }
    }
}
