/*
 * Plain data holder for one frame's bounds, origin, vertex coordinate arrays, color table, depth
 * and flip flag, tied to the SmallMap passed to its constructor.
 */
package com.game.ui;

public final class FrameHeader {
	public int frameIndex;
	public short left;
	public short top;
	public short right;
	public short bottom;
	public short originX;
	public short originY;
	public short[] vertexX;
	public short[] vertexY;
	public int paletteSize;
	public int[] colorTable;
	public byte depth;
	public boolean flipped;
	final SmallMap owner;

	public FrameHeader(SmallMap owner) {
		super();
		this.owner = owner;
	}
}
