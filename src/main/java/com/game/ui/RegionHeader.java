/*
 * Plain data holder for a region rectangle and its coordinate arrays, tied to the SmallMap passed
 * to its constructor.
 */
package com.game.ui;

public final class RegionHeader {
	public short regionLeft;
	public short regionTop;
	public short regionWidth;
	public short regionHeight;
	public short[] xs;
	public short[] ys;
	final SmallMap owner;

	public RegionHeader(SmallMap owner) {
		super();
		this.owner = owner;
	}
}
