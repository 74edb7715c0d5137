/*
 * A sprite that draws one string in a fixed color with a SymbolRenderer font, using bounds from
 * LayoutUtil.getRect for the given size. draw does nothing while the label is disabled. Otherwise
 * it runs the text rendering between animate and finishAnimate, and centers the text inside the
 * bounds when alignment is 3.
 */
package com.game.ui;

import app.canvas.CanvasPainter;
import com.a.text.SymbolRenderer;

public final class TextLabel extends BaseSprite {
	public SymbolRenderer font4;

	public int color2;

	public String text;

	public TextLabel(int width, int height, final SymbolRenderer font, final String text, int color) {
		this.font4 = font;
		final short[] result = LayoutUtil.getRect(width, height);
		super.bounds = new Rect2(result);
		this.alignment = 3;
		this.enabled = true;
		this.text = text;
		this.color2 = color;
	}

	public TextLabel(int width, int height, final SymbolRenderer font, int color) {
		this.font4 = font;
		final short[] result = LayoutUtil.getRect(width, height);
		super.bounds = new Rect2(result);
		this.alignment = 3;
		this.enabled = true;
		this.color2 = color;
	}

	@Override
	public int getType() {
		return 7;
	}

	@Override
	public void release() {
		super.release();
		this.text = null;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void draw(final CanvasPainter g) {
		if (!enabled) {
			return;
		}
		this.animate(g);
		if ((this.text != null) && (text != "")) {
			int left = bounds.left;
			int top = bounds.top;
			int x = left + offsetX;
			int y = top + offsetY;
			// Culls the text when the box centered on x lies entirely outside 0 to 800
			// horizontally; finishAnimate still runs on this early exit.
			if (((x - (bounds.getWidth() >> 1)) >= 800) || (((bounds.getWidth() >> 1) + x) < 0)) {
				finishAnimate(g);
				return;
			}
			switch (this.alignment) {
				case 3:
					// Center the text inside the bounds
					int textLength = (this.text.length() * font4.getCellWidth());
					// With a bounds width of 100 and 10 characters in 6-pixel cells, the text is
					// 60 wide, so x moves right by 20.
					x += (bounds.width - textLength) >> 1;
					y += (bounds.height - this.font4.getCellHeight()) >> 1;
					break;
				default:
					break;
			}
			this.font4.draw(g, this.text, x, y, this.color2);
		}
		finishAnimate(g);
	}

}
