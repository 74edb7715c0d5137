/*
 * Draws a gauge whose filled share is value / maxValue, left to right when direction is 0 and
 * bottom to top otherwise. The fill comes from a bitmap, a cycling set of frames or a solid color,
 * taken in that order by which is present, and is shown by clipping the full art to the filled
 * part. An optional overlay drawn beneath the main bitmap trails the value through progress,
 * easing down towards it on each draw. When active, touches inside the bounds set value from the
 * touch position, measured against the bitmap's size.
 */
package com.game.ui;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;

public final class TimedSprite extends BaseSprite {
	/**
	 * Gates handleTouch; an inactive gauge ignores touches.
	 */
	public boolean active = false;
	/**
	 * Drawn at the fill edge, only on the horizontal bitmap path.
	 */
	public BitmapSprite badge = null;
	/**
	 * A frame changes after frameDelay + 1 draws, e.g. every 4 draws with the delay of 3.
	 */
	int frameDelay = 1;
	int frameIndex = 0;
	int frameTick = 0;
	/**
	 * Overlay fill level, eased downward towards value in draw; it rises only through setProgress.
	 */
	public int progress = 0;
	/**
	 * 0 fills horizontally; any other value fills upward.
	 */
	public int direction = 0;
	private int value;
	private int maxValue;
	/**
	 * Passed straight to the painter as the solid fill color; set through setColor.
	 */
	private int colorIndex;
	BitmapSprite image;
	BitmapSprite overlay;
	BitmapSprite[] frames;

	public TimedSprite(int worldIdx, int spriteIdx, int value, int maxValue,
		BitmapSprite img) {
		super();
		final short[] bd = LayoutUtil.getRect(worldIdx, spriteIdx);
		this.bounds = new Rect2(bd);
		this.value = value;
		this.maxValue = maxValue;
		this.colorIndex = 0;
		this.image = img;
	}

	/**
	 * Frame-cycling gauge from layout entry (38, type); value and maxValue start at 1, so it shows
	 * full until setProgress or setValue changes them.
	 */
	public TimedSprite(int type, BitmapSprite[] frameSet) {
		super();
		final short[] bd = LayoutUtil.getRect(38, type);
		this.bounds = new Rect2(bd);
		this.frameDelay = 3;
		this.frames = frameSet;
		this.value = 1;
		this.maxValue = 1;
		this.colorIndex = 0;
	}

	@Override
	public final void release() {
		super.release();
		this.image = null;
	}

	public final void setProgress(int val, int max) {
		this.value = val;
		// Also snaps progress to the new value, so no overlay trail follows; setValue changes
		// value alone and lets the overlay ease down from its old level.
		this.progress = this.value;
		this.maxValue = max;
	}

	@Override
	public final void draw(final CanvasPainter cp) {
		if (!this.enabled) {
			return;
		}
		this.animate(cp);
		final int savedColor = cp.getColor();
		if (this.direction == 0) {
			// Guards the divisions by maxValue below.
			if (this.maxValue <= 0) {
				this.finishAnimate(cp);
				return;
			}
			if (this.image != null) {
				final int drawX = this.bounds.getLeft()
					+ (this.bounds.getWidth() - this.image.getWidth() >> 1) + this.offsetX;
				final int drawY = this.bounds.getTop()
					+ (this.bounds.getHeight() - this.image.getHeight() >> 1) + this.offsetY;
				if (this.overlay != null) {
					// the overlay trails the value and eases down towards it
					if (this.progress != this.value && this.progress > this.value) {
						// Each draw closes one eighth of the gap, e.g. 100 down to 20 goes 90,
						// then 82; gaps under 8 step by 2, so an odd gap ends one below value and
						// stays there.
						if (this.progress - this.value >> 3 <= 0) {
							--this.progress;
							--this.progress;
						} else {
							this.progress -= this.progress - this.value >> 3;
						}
					}
					// Clip width is the filled share of the bitmap, e.g. progress 30 of 120 over a
					// 200-wide image shows 50 pixels.
					cp.setClipRect(drawX, drawY,
						this.progress * this.image.getWidth() / this.maxValue,
						this.image.getHeight());
					cp.drawBitmap(this.overlay, drawX, drawY, 0);
					cp.setClipRect(0, 0, 800, 480);
				}
				// The main bitmap is drawn after the overlay, so the overlay shows only where
				// progress exceeds value.
				cp.setClipRect(drawX, drawY,
					this.value * this.image.getWidth() / this.maxValue,
					this.image.getHeight());
				cp.drawBitmap(this.image, drawX, drawY, 0);
				cp.setClipRect(0, 0, 800, 480);
				// The badge sits at the fill edge, half the image height down.
				if (this.badge != null) {
					cp.drawBitmap(this.badge,
						drawX + this.value * this.image.getWidth() / this.maxValue,
						drawY + (this.image.getHeight() >> 1), 3);
				}
			} else if (this.frames != null) {
				final int drawX = this.bounds.getLeft()
					+ (this.bounds.getWidth() - this.frames[this.frameIndex].getWidth() >> 1) + this.offsetX;
				final int drawY = this.bounds.getTop()
					+ (this.bounds.getHeight() - this.frames[this.frameIndex].getHeight() >> 1) + this.offsetY;
				cp.setClipRect(drawX, drawY,
					this.value * this.frames[this.frameIndex].getWidth() / this.maxValue,
					this.frames[this.frameIndex].getHeight());
				cp.drawBitmap(this.frames[this.frameIndex], drawX, drawY, 0);
				cp.setClipRect(0, 0, 800, 480);
				// Frames advance only while this path draws.
				++this.frameTick;
				if (this.frameTick > this.frameDelay) {
					this.frameTick = 0;
					++this.frameIndex;
					if (this.frameIndex >= this.frames.length) {
						this.frameIndex = 0;
					}
				}
			} else {
				// Without art the bar is a solid rectangle in colorIndex, and the painter's
				// previous color is restored afterwards.
				cp.setColor(this.colorIndex);
				cp.fillRect(this.bounds.left, this.bounds.top,
					this.value * this.bounds.width / this.maxValue, this.bounds.height);
				cp.setColor(savedColor);
			}
		} else if (this.maxValue <= 0) {
			// nothing to fill without a positive maximum
		} else if (this.image != null) {
			final int drawX = this.bounds.getLeft()
				+ (this.bounds.getWidth() - this.image.getWidth() >> 1) + this.offsetX;
			final int drawY = this.bounds.getTop()
				+ (this.bounds.getHeight() - this.image.getHeight() >> 1) + this.offsetY;
			if (this.overlay != null) {
				// Vertical easing has no minimum step, so progress stops up to 7 above value.
				if (this.progress != this.value && this.progress > this.value) {
					this.progress -= this.progress - this.value >> 3;
				}
				// The overlay is clipped and drawn against the bounds rectangle rather than the
				// centred image position.
				cp.setClipRect(this.bounds.left,
					this.bounds.top + (this.bounds.height
						- this.bounds.height * this.progress / this.maxValue),
					this.bounds.width, this.bounds.height);
				cp.drawBitmap(this.overlay, this.bounds.left, this.bounds.top, 0);
				cp.setClipRect(0, 0, 800, 480);
			}
			// The clip starts at the unfilled height below the image top, e.g. height 100 and
			// value 25 of 100 start 75 down, showing the bottom 25 rows.
			cp.setClipRect(drawX,
				this.image.getHeight()
					- this.image.getHeight() * this.value / this.maxValue + drawY,
				this.image.getWidth(), this.image.getHeight());
			cp.drawBitmap(this.image, drawX, drawY, 0);
			cp.setClipRect(0, 0, 800, 480);
		} else if (this.frames != null) {
			final int drawX = this.bounds.getLeft()
				+ (this.bounds.getWidth() - this.frames[this.frameIndex].getWidth() >> 1) + this.offsetX;
			final int drawY = this.bounds.getTop()
				+ (this.bounds.getHeight() - this.frames[this.frameIndex].getHeight() >> 1) + this.offsetY;
			cp.setClipRect(drawX, drawY + (this.frames[this.frameIndex].getHeight()
				- this.frames[this.frameIndex].getHeight() * this.value / this.maxValue),
				this.frames[this.frameIndex].getWidth(), this.frames[this.frameIndex].getHeight());
			cp.drawBitmap(this.frames[this.frameIndex], drawX, drawY, 0);
			cp.setClipRect(0, 0, 800, 480);
			++this.frameTick;
			if (this.frameTick > this.frameDelay) {
				this.frameTick = 0;
				++this.frameIndex;
				if (this.frameIndex >= this.frames.length) {
					this.frameIndex = 0;
				}
			}
		} else {
			cp.setColor(this.colorIndex);
			// The solid bar fills upward the same way, starting below the unfilled height of the
			// bounds.
			cp.fillRect(this.bounds.left,
				this.bounds.top
					+ (this.bounds.height - this.bounds.height * this.value / this.maxValue),
				this.bounds.width, this.bounds.height);
			cp.setColor(savedColor);
		}
		this.finishAnimate(cp);
	}

	public final void setOverlay(BitmapSprite img) {
		this.overlay = img;
	}

	@Override
	public final boolean handleTouch(int touchX, int touchY, byte state) {
		boolean handled = false;
		if (this.active && this.bounds.contains(touchX, touchY)) {
			// States 0 and 2 move the value; other states are consumed with no change. The image
			// must be present, since its size defines the touch range, and progress is left to
			// ease towards the new value.
			if (state == 2 || state == 0) {
				final int imgX = this.bounds.getLeft()
					+ (this.bounds.getWidth() - this.image.getWidth() >> 1);
				final int imgY = this.bounds.getTop()
					+ (this.bounds.getHeight() - this.image.getHeight() >> 1);
				final int imgR = this.image.getWidth() + imgX;
				final int imgB = this.image.getHeight() + imgY;
				if (this.direction == 0) {
					if (touchX <= imgX) {
						this.value = 0;
					} else if (touchX >= imgR) {
						this.value = this.maxValue;
					} else {
						// For example, an image from x 100 that is 200 wide with maxValue 50: a
						// touch at 150 gives 50 * 50 / 200 = 12.
						this.value = (touchX - imgX) * this.maxValue / this.image.getWidth();
					}
				} else if (touchY <= imgY) {
					// Vertically, a touch at or above the image top gives the maximum, and one at
					// or below the bottom gives 0.
					this.value = this.maxValue;
				} else if (touchY >= imgB) {
					this.value = 0;
				} else {
					// Measured from the bottom, so touching higher gives a larger value, matching
					// the upward fill shown in draw().
					this.value = (imgB - touchY) * this.maxValue / this.image.getHeight();
				}
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public final void setColor(int color) {
		this.colorIndex = color;
	}

	@Override
	public final int getType() {
		return 3;
	}

	public final void setValue(int val) {
		this.value = val;
	}

	/**
	 * Returns the gauge to horizontal fill.
	 */
	public final void resetDirection() {
		this.direction = 0;
		if (this.direction > 1) {
			this.direction = 1;
		}
	}
}
