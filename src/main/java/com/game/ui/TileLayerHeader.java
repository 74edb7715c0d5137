/*
 * Plain data holder for a named layer's tile, collision and trigger grids, tied to its owning
 * SmallMap.
 */
package com.game.ui;

public final class TileLayerHeader {
	public String name;
	public short[][] tiles;
	public short[][] collisions;
	public short[][] triggers;
	final SmallMap owner;

	public TileLayerHeader(SmallMap owner) {
		super();
		this.owner = owner;
	}
}
