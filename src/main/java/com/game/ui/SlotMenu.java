/*
 * Draws a horizontal row of selectable slots and tracks which one is chosen. When LayoutUtil has
 * an animation for the layout entry, the constructors build a SuitedAnimation plus a startRect
 * marking the selected slot, and draw renders that animation. Otherwise draw paints outlined slot
 * rectangles with text from the labels array. handleTouch turns a touch x into a slot index and
 * hands it to setSelected, which keeps the animator's sequence index and the startRect position in
 * step with the selection.
 */
package com.game.ui;

import app.canvas.CanvasPainter;
import app.res.SoundManager;
import com.game.render.SpriteData;
import com.game.render.gl.AnimationData;
import com.game.render.gl.SuitedAnimation;

public final class SlotMenu extends BaseSprite {
	/**
	 * One label per slot, read only by the rectangle path of draw; its fixed length of 10 caps
	 * slotCount on that path.
	 */
	public String[] labels = new String[10];
	/**
	 * Index of the chosen slot, also pushed to the animator as its sequence index.
	 */
	private int selected = 0;
	/**
	 * Width in pixels of one slot's marker rectangle; slotStep is the distance between the left
	 * edges of neighbouring slots.
	 */
	public int slotHeight;
	public int slotStep;
	public int slotCount;
	/**
	 * These four colors are used only by the rectangle path of draw.
	 */
	public int background;
	public int normalColor;
	public int highlightColor;
	public int borderColor;
	public int lastSlot;

	/**
	 * Builds the fixed four-slot menu from layout entry (45, 2), falling back to rectangle drawing
	 * when that entry has no animation.
	 */
	public SlotMenu() {
		super();
		this.frameMin = LayoutUtil.getFrameMin(45, 2);
		if (this.frameMin >= 0) {
			this.frame = LayoutUtil.getFrame(45, 2);
			this.frameMax = LayoutUtil.getFrameMax(45, 2);
			this.animSpeed = LayoutUtil.getAnimSpeed(45, 2);
			this.animStep = 2;
			this.animator = new SuitedAnimation(
				LayoutUtil.animations[this.frameMin]);
			final short[] bd = LayoutUtil.getRect(45, 2);
			this.bounds = new Rect2(bd);
			this.alignment = 3;
			this.startRect = new Rect2(this.bounds);
			this.slotHeight = 63;
			// Spreads four 63-wide slots across the layout width: with width 252 the step is (252
			// - 63) / 3 = 63, so slot 3 starts at left + 189 and ends at the right edge.
			this.slotStep = (this.bounds.width - 63) / 3;
			// The start rectangle begins over slot 0 and is one slot wide.
			this.startRect.setLeft(this.bounds.left + this.slotStep * 0);
			this.startRect.setWidth(this.slotHeight);
			if (this.frame >= 0) {
				this.animator.startAction(this.frame);
			}
			// Leaves the layout animation table as the global AnimationData table after
			// construction.
			AnimationData.setAnimations(LayoutUtil.animationCache);
			this.selected = 0;
			this.slotCount = 4;
			this.animator.addFlag(1);
			this.animator.setLayer(0);
		} else {
			// No animation: the menu becomes a zero-size rectangle menu with no slots, so draw
			// paints nothing until bounds and slotCount are set from outside.
			this.bounds.setBounds(0, 0, 0, 0);
			this.background = 5592405;
			this.normalColor = 16777215;
			this.highlightColor = 16711680;
			this.borderColor = 255;
			this.slotCount = 0;
			this.selected = 0;
			this.lastSlot = 0;
		}
		this.enabled = true;
	}

	/**
	 * Builds a menu with the given slot count from layout entry (worldIdx, spriteIdx); when both
	 * indices are zero or less, or the entry has no animation, it becomes an empty rectangle menu
	 * instead.
	 */
	public SlotMenu(int worldIdx, int spriteIdx, int slots) {
		super();
		if (worldIdx <= 0 && spriteIdx <= 0) {
			this.bounds = new Rect2(0, 0, 0, 0);
			this.bounds.setBounds(0, 0, 0, 0);
			this.background = 5592405;
			this.normalColor = 16777215;
			this.highlightColor = 16711680;
			this.borderColor = 255;
			this.slotCount = 0;
			this.selected = 0;
			this.lastSlot = 0;
			// A frameMin of -1 sends draw to the rectangle path.
			this.frameMin = -1;
		} else {
			this.frameMin = LayoutUtil.getFrameMin(worldIdx, spriteIdx);
			if (this.frameMin >= 0) {
				this.frame = LayoutUtil.getFrame(worldIdx, spriteIdx);
				this.frameMax = LayoutUtil.getFrameMax(worldIdx, spriteIdx);
				this.animSpeed = LayoutUtil.getAnimSpeed(worldIdx, spriteIdx);
				this.animStep = spriteIdx;
				this.animator = new SuitedAnimation(
					LayoutUtil.animations[this.frameMin]);
				final short[] bd = LayoutUtil.getRect(worldIdx, spriteIdx);
				this.bounds = new Rect2(bd);
				this.startRect = new Rect2(this.bounds);
				this.alignment = 3;
				// Slots divide the width evenly with no gap, e.g. width 300 and 4 slots give 75
				// each; any remainder pixels lie past the last slot.
				this.slotHeight = this.bounds.width / slots;
				this.slotStep = this.slotHeight;
				this.startRect.setLeft(this.bounds.left + this.slotStep * 0);
				this.startRect.setWidth(this.slotHeight);
				if (this.frame >= 0) {
					this.animator.startAction(this.frame);
				}
				AnimationData.setAnimations(LayoutUtil.animationCache);
				this.selected = 0;
				this.slotCount = slots;
				this.animator.addFlag(1);
				this.animator.setLayer(0);
			} else {
				this.bounds.setBounds(0, 0, 0, 0);
				this.background = 5592405;
				this.normalColor = 16777215;
				this.highlightColor = 16711680;
				this.borderColor = 255;
				this.slotCount = 0;
				this.selected = 0;
				this.lastSlot = 0;
			}
		}
		this.enabled = true;
	}

	@Override
	public final void release() {
		// Clears every label and drops the array, so the rectangle path of draw must not run
		// afterwards.
		super.release();
		if (this.labels != null) {
			for (int slot = 0; slot < this.labels.length; ++slot) {
				this.labels[slot] = null;
			}
			this.labels = null;
		}
	}

	@Override
	public final void draw(final CanvasPainter cp) {
		if (!this.enabled) {
			return;
		}
		this.animate(cp);
		if (this.frameMin >= 0) {
			// The animation is placed at the bounds anchor chosen by alignment, shifted by the
			// sprite's offsets.
			final int anchor[] = this.bounds.anchorPoint(this.alignment);
			anchor[0] += this.offsetX;
			anchor[1] += this.offsetY;
			this.animator.setOffset(anchor[0], anchor[1]);
			// The global animation table is swapped for the layout cache only while drawing and
			// then put back, so other widgets keep their own table.
			final SpriteData[] savedAnims = AnimationData.getAnimations();
			AnimationData.setAnimations(LayoutUtil.animationCache);
			// A non-negative frame means a running action that advances on each draw; otherwise a
			// non-negative frameMax selects one still frame.
			if (this.frame >= 0) {
				this.animator.advanceFrame();
				this.animator.draw(cp);
			} else if (this.frameMax >= 0) {
				this.animator.drawFrame(cp, this.frameMax);
			}
			AnimationData.setAnimations(savedAnims);
		} else if (this.bounds.width > 0) {
			cp.setColor(this.background);
			cp.fillRect(this.bounds.left, this.bounds.top, this.bounds.width,
				this.bounds.height);
			// Each slot gets width / slotCount pixels, e.g. 300 / 4 = 75; slotCount must be
			// positive here and no larger than the labels length.
			final int slotW = this.bounds.width / this.slotCount;
			for (int slot = 0; slot < this.slotCount; ++slot) {
				// The selected slot differs only in its outline color; each label is placed at its
				// slot's horizontal midpoint, one pixel below the top.
				if (slot == this.selected) {
					cp.setColor(this.highlightColor);
					cp.drawRect(this.bounds.left + slotW * slot, this.bounds.top, slotW - 1,
						this.bounds.height - 2);
					cp.setColor(this.borderColor);
					cp.drawText(this.labels[slot],
						this.bounds.left + slotW * slot + (slotW >> 1),
						this.bounds.top + 1, 17);
				} else {
					cp.setColor(this.normalColor);
					cp.drawRect(this.bounds.left + slotW * slot, this.bounds.top, slotW - 1,
						this.bounds.height - 2);
					cp.setColor(this.borderColor);
					cp.drawText(this.labels[slot],
						this.bounds.left + slotW * slot + (slotW >> 1),
						this.bounds.top + 1, 17);
				}
			}
		}
		// Pairs with animate at the start; it is skipped only when the menu is disabled.
		this.finishAnimate(cp);
	}

	@Override
	public final boolean handleTouch(int touchX, int touchY, byte state) {
		boolean handled = false;
		// Any touch inside the bounds is consumed whatever its state, but only state 1 changes the
		// selection.
		if (this.bounds.contains(touchX, touchY)) {
			// Maps x to a slot by the even slot width, e.g. left 10, width 300 and 4 slots: x 250
			// gives 240 / 75 = 3.
			final int slot = (touchX - this.bounds.left) / (this.bounds.width / this.slotCount);
			if (state == 1) {
				// Plays startFrame as a sound id unless it is -1.
				if (this.startFrame != -1) {
					SoundManager.getInstance().playSound(this.startFrame);
				}
				// Clamps indexes past the last slot, which arise on the remainder pixels: width
				// 302 with 4 slots gives 75-wide slots, and x at left + 301 yields 4, reduced to
				// 3.
				this.setSelected((slot < this.slotCount - 1) ? slot : (this.slotCount - 1));
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public final int getType() {
		return 5;
	}

	/**
	 * Keeps the animator's sequence index and the marker rectangle on the chosen slot, e.g. slot 2
	 * with step 75 puts the marker at left + 150; callers pass an index already in range, as
	 * handleTouch does.
	 */
	public final void setSelected(int slot) {
		this.selected = slot;
		if (this.animator != null) {
			this.animator.sequenceIndex = this.selected;
		}
		if (this.startRect != null) {
			this.startRect.setLeft(this.bounds.left + this.selected * this.slotStep);
		}
	}

	public final int getSelected() {
		return this.selected;
	}
}
