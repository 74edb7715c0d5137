/*
 * Vertical position indicator that also sets its value from touches. setValue stores a value
 * clamped to 0..max. draw places a glyph or dot at the matching height inside the bounds.
 * handleTouch maps a touch's vertical position to a band index and stores it as the value. The bar
 * image is one static bitmap, loaded by the first Slider built and reused by all later ones.
 */
package com.game.ui;

import app.game.GameUtils;
import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;

public final class Slider extends BaseSprite
{
	int value;
	int maxValue;
	int color3 = 16711680;
	int thickness = 3;
	public int index3 = 0;
	short glyphWidth;
	short glyphHeight;
	/**
	 * Shared by every Slider; once loaded, the imagePath given to later constructors is not used.
	 */
	public static BitmapSprite barImage;

	public Slider(int x, int y, String imagePath) {
		short[] coords = LayoutUtil.getRect(x, y);
		this.bounds = new Rect2(coords);
		if (Slider.barImage == null) {
			Slider.barImage = GameUtils.loadImage(imagePath);
		}
		this.glyphWidth = (short)barImage.getWidth();
		this.glyphHeight = (short)barImage.getHeight();
		this.enabled = true;
	}

	@Override
	public final void release() {
		super.release();
	}

	public final void setValue(int currentValue, int maxVal) {
		this.value = currentValue;
		this.maxValue = maxVal;
		// Clamps into 0..maxVal, so -3 becomes 0 and 12 with max 10 becomes 10.
		if (this.value <= 0) {
			this.value = 0;
		}
		if (this.value > maxVal) {
			this.value = this.maxValue;
		}
	}

	@Override
	public final void draw(CanvasPainter g) {
		if (this.enabled) {
			if (Slider.barImage == null) {
				// With no image, a small filled circle of the set colour is drawn at the
				// horizontal centre, at top + value * height / max.
				final int[] coords = this.bounds
								.anchorPoint(17);
				g.setColor(this.color3);
				if (this.maxValue > 0) {
					g.fillOval(coords[0] -
									(this.thickness >> 1),
									((this.value * this.
										bounds.height) /
									this.maxValue) +
									this.bounds.top -
									(this.thickness >>
										1),
									this.thickness,
									this.thickness);
				}
			} else if (this.maxValue > 1 &&
							this.bounds.height >
							this.glyphHeight) {
				// Guarded by maxValue > 1 and a bar taller than the glyph; value max-1 puts the
				// glyph at the bottom: height 100, glyph 20, max 5, value 4 gives top + 80.
				g.drawBitmap(Slider.barImage,
								this.bounds.left +
								(this.bounds.width >> 1) -
								(this.glyphWidth >> 1),
								this.bounds.top +
								((this.bounds.height -
									this.glyphHeight) * this.value) /
								(this.maxValue - 1),
								0);
			}
		}
	}

	@Override
	public final boolean handleTouch(int x, int y, byte direction)
	{
		boolean consumed = false;
		if (this.bounds.contains(x, y) && this.maxValue >= 0) {
			// Divides the bounds into maxValue equal bands: height 100 and max 5 make 20-pixel
			// bands, so a touch 45 pixels down picks 2.
			this.index3 =
							(int) ((y - this.bounds.top) / ((float) this.bounds.height / this.maxValue));
			// Keeps the index below maxValue, matching the range the image branch of draw uses.
			if (this.index3 >= this.maxValue) {
				this.index3 = (this.maxValue - 1);
			}
			this.value = this.index3;
			consumed = true;
		}
		return consumed;
	}
}
