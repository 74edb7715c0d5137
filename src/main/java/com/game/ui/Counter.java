/*
 * Draws a fixed-width, zero-padded decimal counter from a digit sprite sheet, centred in its
 * bounds. The counter rolls its digits from the shown value to a new target over ten draw calls.
 * setTarget stores the target, clamped to the largest value the digit count can show, and restarts
 * the roll only when the target changes. Each draw while rolling moves every digit's source row
 * part of the way toward its target row. After the last step, currentValue is set to targetValue
 * and the exact digits are drawn.
 */
package com.game.ui;

import app.game.SpriteRenderer;
import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;

public final class Counter extends BaseSprite
{
	public int digitWidth = 0;
	public int digitHeight = 0;
	public int maxValue = 0;
	public int digitCount = 0;
	public int currentValue;
	public int targetValue;
	/**
	 * Source Y offset for each digit while rolling, indexed by the digit's position in the
	 * target's decimal string; setDigitCount reallocates it.
	 */
	public int[] digitOffsets;
	/**
	 * Set to 10 by setTarget and lowered by one on each draw while current and target differ.
	 */
	public int animSteps;
	BitmapSprite sheet;

	public Counter(BitmapSprite counterDigits) {
		short[] bounds = LayoutUtil.getRect(29, 18);
		this.bounds = new Rect2(bounds);
		this.alignment = 3;
		this.enabled = true;
		this.currentValue = 0;
		this.targetValue = 0;
		this.digitWidth = counterDigits.getWidth();
		// The sheet is one column of ten stacked glyphs, so each glyph is a tenth of its height
		// and digit d starts at d * digitHeight.
		this.digitHeight = (counterDigits.getHeight() / 10);
		this.sheet = counterDigits;
		setDigitCount(6);
	}

	@Override
	public final void draw(CanvasPainter g) {
		if (this.enabled) {
			// The shift binds looser than the minus, so the whole leftover width is halved: bounds
			// 120 wide with six 15-pixel digits gives nX = left + 15.
			final int nX = this.bounds.getLeft() + (
							this.bounds.getWidth() -
							this.digitCount * this.digitWidth >> 1);
			final int nY = this.bounds.getTop() + (
							this.bounds.getHeight() - this.digitHeight >> 1);
			if (this.currentValue == this.targetValue) {
				final String target3 =
								Integer.toString(this.targetValue);
				for (int i = this.digitCount - 1; i >= 0; --i) {
					// Maps column i to a string index counted from the right: six columns and "42"
					// give pos 1 for i=5, pos 0 for i=4 and -1 for i=3, which draws the zero glyph
					// as padding.
					final int pos =
									target3.length() - 1 - (this.digitCount -
										1 - i);
					if (pos >= 0) {
						// Subtracting 48 turns an ASCII digit character into its value, which
						// selects the glyph row.
						SpriteRenderer.drawClipped(g, this.sheet,
										0, this.digitHeight *
										(target3.charAt(pos) -
											48),
										this.digitWidth, this.digitHeight,
										nX + this.digitWidth * i, nY, 0, 0);
					} else {
						SpriteRenderer.drawClipped(g, this.sheet,
										0, this.digitHeight * 0,
										this.digitWidth, this.digitHeight,
										nX + this.digitWidth * i, nY, 0, 0);
					}
				}
			} else {
				final String target4 =
								Integer.toString(this.targetValue);
				final String str =
								Integer.toString(this.currentValue);
				for (int i = this.digitCount - 1; i >= 0; --i) {
					final int pos2 =
									target4.length() - 1 - (this.digitCount -
										1 - i);
					final int pos3 =
									str.length() - 1 - (this.digitCount - 1 - i);
					if (pos2 >= 0 && pos3 >= 0) {
						final int nDigit =
										target4.charAt(pos2) - 48;
						final int cDigit =
										str.charAt(pos3) - 48;
						// Linear step from the current row to the target row: with digitHeight 20,
						// current 3 and target 7, animSteps 10 gives 60, 5 gives 100 and 1 gives
						// 132.
						this.digitOffsets[pos2] =
										this.digitHeight * cDigit + ((nDigit *
											this.digitHeight - cDigit *
											this.digitHeight) *
										(10 - this.animSteps)) / 10;
						SpriteRenderer.drawClipped(g,
										this.sheet, 0,
										this.digitOffsets[pos2],
										this.digitWidth,
										this.digitHeight,
										nX + this.digitWidth * i, nY, 0, 0);
					} else if (pos2 >= 0 && pos3 < 0) {
						// The current value has no digit in this column, so the roll starts from
						// the zero glyph.
						final int nDigit =
										target4.charAt(pos2) - 48;
						this.digitOffsets[pos2] =
										this.digitHeight * 0 + ((nDigit *
											this.digitHeight - this.digitHeight *
											0) * (10 - this.animSteps)) / 10;
						SpriteRenderer.drawClipped(g,
										this.sheet,
										0, this.digitOffsets[pos2],
										this.digitWidth, this.digitHeight,
										nX + this.digitWidth * i, nY,
										0, 0);
					} else {
						SpriteRenderer.drawClipped(g,
										this.sheet, 0,
										this.digitHeight * 0,
										this.digitWidth,
										this.digitHeight,
										nX + this.digitWidth * i, nY,
										0, 0);
					}
				}
				// Counted once per draw, after all columns, so a roll lasts ten frames and then
				// snaps to the exact target.
				--this.animSteps;
				if (this.animSteps <= 0) {
					this.currentValue = this.targetValue;
				}
			}
		}
	}

	public final void setTarget(int value) {
		// Only the upper bound is clamped; 1234567 with six digits becomes 999999.
		if (value >= this.maxValue) {
			value = this.maxValue;
		}
		// Setting the same target again does not restart a roll that is already running.
		if (value != this.targetValue) {
			this.animSteps = 10;
		}
		this.targetValue = value;
	}

	public final void setDigitCount(int digits) {
		int maxVal = 10;
		// Builds 10 to the power of digits, so 6 gives maxValue 999999; ten or more digits
		// overflow int.
		for (int i = 0; i < digits - 1; ++i) {
			maxVal *= 10;
		}
		this.digitCount = digits;
		this.maxValue = maxVal - 1;
		this.digitOffsets = new int[digits];
	}
}
