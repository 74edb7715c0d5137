/*
 * Holds one map cell's flag byte, read by TileMap.loadMap, and its owning map.
 */
package com.game.render.map;

public final class TileCell
{
    public byte flags;
    final TileMap owner;

    public TileCell(TileMap tileMap)
    {
        this.owner = tileMap;
    }
}
