/*
 * Axis-aligned rectangle that stores left, top, width and height along with the derived right and
 * bottom. Every setter and constructor recomputes right and bottom so that right = left + width
 * and bottom = top + height hold. intersect, union and anchorPoint write into shared static
 * objects and return them, so a caller must copy the result, for example with copyFrom, before
 * calling the same method again. Hit tests use strict comparisons, so points on an edge and
 * rectangles that only touch do not count.
 */
package com.game.ui;

import app.game.GameUtils;
import app.data.PaletteUtil;
import app.canvas.CanvasPainter;

public final class Rect2
{
	int left;
	int top;
	int right;
	int bottom;
	int width;
	int height;
	/**
	 * Shared output of anchorPoint, overwritten on every call.
	 */
	static int[] coords = new int[2];
	/**
	 * intersect writes into scratchA and union into scratchB, and each returns that shared
	 * instance.
	 */
	public static Rect2 scratchA = new Rect2(0, 0, 0, 0);
	static Rect2 scratchB = new Rect2(0, 0, 0, 0);

	public Rect2(int x, int y, int w, int h) {
		this.left = x;
		this.top = y;
		this.right = x + w;
		this.bottom = y + h;
		this.width = w;
		this.height = h;
	}

	public Rect2(Rect2 r) {
		this.left = r.left;
		this.top = r.top;
		this.right = r.left + r.width;
		this.bottom = r.top + r.height;
		this.width = r.width;
		this.height = r.height;
	}

	/**
	 * seq is {x, y, w, h} and must hold at least four entries.
	 */
	public Rect2(short[] seq) {
		this.left = seq[0];
		this.top = seq[1];
		this.right = seq[0] + seq[2];
		this.bottom = seq[1] + seq[3];
		this.width = seq[2];
		this.height = seq[3];
	}

	public static boolean isOnScreen(int x, int y, int w, int h) {
		// True when the span overlaps the area from 0,0 to 800 by 480, with edges exclusive; a
		// rect ending exactly at x = 0 is off.
		return (x < 800) && (x + w > 0) && (y < 480) && (y + h > 0);
	}

	private void setTop(int y) {
		this.top = y;
		this.bottom = (this.top + this.height);
	}

	public final int getLeft() {
		return this.left;
	}

	public final void setLeft(int x) {
		this.left = x;
		this.right = (this.left + this.width);
	}

	public final void setPosition(int x, int y) {
		setLeft(x);
		setTop(y);
	}

	public final void setBounds(int x, int y, int w, int h) {
		this.left = x;
		this.top = y;
		this.width = w;
		this.height = h;
		this.right = (x + w);
		this.bottom = (y + h);
	}

	public final void copyFrom(Rect2 r) {
		if (r != null) {
			this.left = r.left;
			this.top = r.top;
			this.width = r.width;
			this.height = r.height;
			this.right = r.right;
			this.bottom = r.bottom;
		}
	}

	/**
	 * Fills the rectangle, then draws a colour-0 outline one pixel outside it on every side.
	 */
	public final void draw(CanvasPainter g) {
		GameUtils.drawWithClip(g, this.left, this.top, this.width,
						this.height, -16777216);
		g.setColor(0);
		g.drawRect(this.left - 1, this.top - 1, this.width + 2, this.height + 2);
	}

	public final void setFromArray(short[] seq) {
		this.left = seq[0];
		this.top = seq[1];
		this.right = seq[0] + seq[2];
		this.bottom = seq[1] + seq[3];
		this.width = seq[2];
		this.height = seq[3];
	}

	public final int getTop() {
		return this.top;
	}

	/**
	 * Takes the larger left and top and the smaller right and bottom; disjoint inputs give
	 * negative sizes, e.g. (0,0,10,10) with (20,0,5,5) gives width -10.
	 */
	public final Rect2 intersect(Rect2 other)
	{
		scratchA.setLeft(this.left > other.left ? this.left : other.left);
		scratchA.setTop(this.top > other.top ? this.top : other.top);
		int r = this.right < other.right ? this.right : other.right;
		int t = this.bottom < other.bottom ? this.bottom : other.bottom;
		scratchA.setWidth(r - scratchA.left);
		scratchA.height =
						(t - scratchA.top);
		Rect2 result = scratchA;
		result.bottom = (result.top + scratchA.height);
		return scratchA;
	}

	public final void setWidth(int width) {
		this.width = width;
		this.right = (this.left + this.width);
	}

	/**
	 * Strict on all four edges, so x equal to left or to left + width is outside.
	 */
	public final boolean contains(int x, int y) {
		return (x > this.left) && (x < this.left + this.width) &&
		(y > this.top) && (y < this.top + this.height);
	}

	public final int getWidth() {
		return this.width;
	}

	/**
	 * Touching rectangles do not overlap: with A right 10 and B left 10, this.right > other.left
	 * is false.
	 */
	public final boolean overlaps(Rect2 other) {
		return (this.left < other.right) && (this.right > other.left) &&
		(this.top < other.bottom) && (this.bottom > other.top);
	}

	public final int[] anchorPoint(int anchor)
	{
		// Starts at the top-left corner; the anchor code then adds half or full width and height,
		// and unknown codes return the corner unchanged.
		coords[0] = this.left;
		coords[1] = this.top;
		 switch (anchor) {
			case 65:
				coords[0] += (this.width >> 1);
				// This code also adds PaletteUtil.centerIndex to the vertical centre.
				coords[1] += (this.height >> 1) +
				PaletteUtil.centerIndex;
				break;
			default:
				break;
			case 17:
				coords[0] += (this.width >> 1);
				break;
			case 6:
				coords[1] += (this.height >> 1);
				break;
			case 24:
				coords[0] += this.width;
				break;
			case 10:
				coords[0] += this.width;
				// For (10,20,30,40) this gives 40, 40: the right edge at mid-height.
				coords[1] += (this.height >> 1);
				break;
			case 36:
				coords[1] += this.height;
				break;
			case 33:
				coords[0] += (this.width >> 1);
				coords[1] += this.height;
				break;
			case 40:
				coords[0] += this.width;
				coords[1] += this.height;
				break;
			case 3:
				coords[0] += (this.width >> 1);
				coords[1] += (this.height >> 1);
		}
		return coords;
	}

	public final int getHeight() {
		return this.height;
	}

	/**
	 * Takes the smaller left and top and the larger right and bottom, then derives width and
	 * height from them.
	 */
	public final Rect2 union(Rect2 other) {
		if (this.left < other.left) {
			scratchB.left = this.left;
		} else {
			scratchB.left = other.left;
		}

		if (this.top < other.top) {
			scratchB.top = this.top;
		} else {
			scratchB.top = other.top;
		}

		if (this.bottom > other.bottom) {
			scratchB.bottom = this.bottom;
		} else {
			scratchB.bottom = other.bottom;
		}

		if (this.right > other.right) {
			scratchB.right = this.right;
		} else {
			scratchB.right = other.right;
		}

		scratchB.width = (scratchB.right - scratchB.left);
		scratchB.height = (scratchB.bottom - scratchB.top);

		return scratchB;
	}
}
