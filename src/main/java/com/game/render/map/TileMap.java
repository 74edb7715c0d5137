/*
 * Holds the single loaded map, which loadMap reads from the packed file map/map.m: three byte
 * layers of mapWidth by mapHeight cells, optional path and cell data, then the tile and sprite
 * tables MapRenderer uses to turn cell values into sprite-set draws. While reading, loadMap marks
 * each sprite set id those tables name in a bitset of 64-bit words, then loads each marked set
 * from its own map/<id>.mm file into the shared static tileSets array. updateDimensions runs after
 * the layers are read; it may trim the usable width and sets MapRenderer's map size and scaledView
 * statics. reset drops the layers and tables and disposes every loaded sprite set.
 */
package com.game.render.map;

import app.game.ResourceLoader;

import com.game.render.SpriteData;
import com.stream.resource.ResourceStreams;

import android.graphics.Path;
import android.graphics.PathMeasure;

import java.io.DataInputStream;
import java.lang.reflect.Array;

public final class TileMap
{
    public TileCell[][] cells;

    public int layerCount;

    /**
     * Sprite sets indexed by set id and shared statically; loadMap fills only the ids its tables
     * name, so the array must already have at least ResourceLoader.choiceCount slots.
     */
    public static SpriteData[] tileSets;

    private static TileMap instance;

    public short tileSetCount;

    /**
     * Only its length is used here: it sizes the per-load bitset at one bit per sprite set id.
     */
    public static long[] tileFlags;

    public byte[] groundLayer;

    public byte[] decorLayer;

    public byte[] attributeLayer;

    protected byte groupCount;

    protected short[] groupIds;

    protected short[][] groupMembers;

    /**
     * Pairs of (sprite set id, tile within set), indexed by tile index times two.
     */
    protected byte[] tileRefs;

    /**
     * Pairs of (tile index, flip), indexed by ground cell value times two.
     */
    protected byte[] tileLookup;

    protected byte frameCount;

    protected short[] frameIds;

    protected short[][] frameLists;

    /**
     * Pairs of (sprite set id, tile within set) for decoration parts, indexed by part tile type
     * times two.
     */
    protected byte[] spriteRefs;

    /**
     * Per decoration value, groups of four shorts: tile type, flip, x offset and y offset.
     */
    protected short[][] spriteParts;

    /**
     * Tile size in pixels, read with each map and shared statically with MapRenderer.
     */
    static byte tileWidth;

    static byte tileHeight;

    int version;

    /**
     * mapWidth may be trimmed by updateDimensions; stride keeps the stored row width that all
     * layer indexing uses.
     */
    public int mapWidth;
    public int mapHeight;
    public int stride;

    public int pixelWidth;

    public int pixelHeight;

    public short cellRows;

    public short cellCols;

    /**
     * Per path, points sampled at one-pixel spacing along its length, filled by loadMap.
     */
    public short[][] pathXs;

    public short[][] pathYs;

    public Path[] paths;

    /**
     * Per path, segments of six shorts; loadMap uses index 0 as the segment type and indices 1 and
     * 2 as the point.
     */
    public short[][][] pathSegments;

    private TileMap()
    {
        this.layerCount = 3;
        this.version = 0;
    }

    public static TileMap getInstance()
    {
        if (instance == null)
        {
            instance = new TileMap();
        }
        return instance;
    }

    /**
     * When (sceneOffsetLong & 4) is zero, trims mapWidth to one past the rightmost column holding
     * a positive decoration byte and turns scaledView on, while stride keeps the stored width.
     * Example: 50 columns with the last decoration in column 37 and 32-pixel tiles give mapWidth
     * 38, pixelWidth 1216 and mapPixelWidth 1600. With no positive decoration byte, mapWidth
     * becomes 1. Otherwise the width stays and scaledView is off.
     */
    private void updateDimensions()
    {
        if ((ResourceLoader.sceneOffsetLong & 4) == 0)
        {
            // Shrink the visible width to the last column that holds decoration
            int maxDecorRow = 0;
            for (int i = 0; i < this.mapWidth * this.mapHeight; ++i)
            {
                if (this.decorLayer[i] > 0)
                {
                    // The column comes from the untrimmed width, since mapWidth only changes after
                    // the scan.
                    int row = i % this.mapWidth;
                    if (row >= maxDecorRow)
                    {
                        maxDecorRow = row;
                    }
                }
            }
            this.stride = this.mapWidth;
            this.mapWidth = maxDecorRow + 1;
            this.pixelWidth = (short) (this.mapWidth * TileMap.tileWidth);
            MapRenderer.mapPixelWidth = TileMap.tileWidth * this.stride;
            MapRenderer.mapPixelHeight = TileMap.tileHeight * this.mapHeight;
            MapRenderer.scaledView = true;
        } else
        {
            this.stride = this.mapWidth;
            MapRenderer.mapPixelWidth = TileMap.tileWidth * this.mapWidth;
            MapRenderer.mapPixelHeight = TileMap.tileHeight * this.mapHeight;
            MapRenderer.scaledView = false;
        }
    }

    /**
     * Rewrites stored attribute codes in place, 12 to 10 and 13 to 6, and keeps every other value;
     * it runs once per load, before anything reads attributes.
     */
    private void remapAttributes()
    {
        for (int i = 0; i < this.attributeLayer.length; ++i)
        {
            if (this.attributeLayer[i] == 0)
            {
                this.attributeLayer[i] = 0;
            } else if (this.attributeLayer[i] == 12)
            {
                this.attributeLayer[i] = 10;
            } else if (this.attributeLayer[i] == 13)
            {
                this.attributeLayer[i] = 6;
            }
        }
    }

    /**
     * Returns the low seven bits of the cell's attribute, dropping the 0x80 bit; cells outside the
     * trimmed mapWidth or the height return 11, even where stride still holds data.
     */
    public final int getAttribute(int x, int y)
    {
        if ((x < 0 || x >= this.mapWidth) || (y < 0 || y >= this.mapHeight))
        {
            return 11;
        }
        return this.attributeLayer[y * this.stride + x] & 0x7f;
    }

    /**
     * Reads map mapIndex from map/map.m in one forward pass and uses the offset tables only to
     * skip ahead, so every read must stay in file order. Any exception is printed and the load
     * stops, leaving the fields read so far in place.
     */
    public final TileMap loadMap(int mapIndex)
    {
        try
        {
            if (tileFlags == null)
            {
                tileFlags = new long[ResourceLoader.choiceCount / 64 + 1];
            }
            long[] varTileFlagsCopy = new long[tileFlags.length];
            DataInputStream input = ResourceStreams.open("map/map.m");

            // A first byte of 200 flags a wider header: the map count then comes from the next
            // signed byte, and the second table's count is a short instead of an unsigned byte.
            int mapCount = input.readUnsignedByte();
            boolean is200 = false;
            if (mapCount == 200)
            {
                is200 = true;
                mapCount = input.readByte();
            }
            // Both tables hold count + 1 ints, so entry n + 1 marks where record n ends.
            int[] mapOffsets = new int[mapCount + 1];
            for (int iMapOffset = 0; iMapOffset < mapOffsets.length; ++iMapOffset)
            {
                mapOffsets[iMapOffset] = input.readInt();
            }

            int tilesetCount;
            if (is200)
            {
                tilesetCount = input.readShort();
            } else
            {
                tilesetCount = input.readUnsignedByte();
            }

            int[] tilesetOffsets = new int[tilesetCount + 1];
            for (int iTilesSetOffset = 0; iTilesSetOffset < tilesetOffsets.length; ++iTilesSetOffset)
            {
                tilesetOffsets[iTilesSetOffset] = input.readInt();
            }

            // Offsets count from the end of the tables, since skipBytes moves from the current
            // position.
            input.skipBytes(tilesetOffsets[mapIndex]);
            this.mapWidth = input.readShort();
            // A first short of 9999 is a marker; the version follows it and the real width comes
            // next. Without the marker, the first short is the width and version stays at the
            // value left from earlier loads.
            if (this.mapWidth == 9999)
            {
                this.version = input.readShort();
                this.mapWidth = input.readShort();
            }

            this.mapHeight = input.readShort();
            TileMap.tileWidth = (byte) input.readByte();
            TileMap.tileHeight = (byte) input.readByte();
            this.pixelWidth = (short) (this.mapWidth * TileMap.tileWidth);
            this.pixelHeight = (short) (this.mapHeight * TileMap.tileHeight);
            byte tileSetIndex = (byte) input.readByte();
            byte customTileID = (byte) input.readByte();

            // The three layers are stored back to back, each mapWidth times mapHeight bytes, row
            // by row.
            this.groundLayer = new byte[this.mapWidth * this.mapHeight];
            input.readFully(this.groundLayer);
            this.decorLayer = new byte[this.mapWidth * this.mapHeight];
            input.readFully(this.decorLayer);
            this.attributeLayer = new byte[this.mapWidth * this.mapHeight];
            input.readFully(this.attributeLayer);

            // Path and cell data are present only for versions above 200.
            if (this.version > 200)
            {
                int pathCount = input.readShort();
                this.pathSegments = new short[pathCount][][];
                for (int i = 0; i < this.pathSegments.length; ++i)
                {
                    int segmentCount = input.readShort();
                    this.pathSegments[i] = new short[segmentCount][];

                    for (int j = 0; j < this.pathSegments[i].length; ++j)
                    {
                        this.pathSegments[i][j] = new short[6];
                        for (int k = 0; k < 6; ++k)
                        {
                            this.pathSegments[i][j][k] = input.readShort();
                        }
                    }

                }

                float[] pos = new float[2];
                float[] tan = new float[2];
                this.pathXs = new short[this.pathSegments.length][];
                this.pathYs = new short[this.pathSegments.length][];
                this.paths = new Path[this.pathSegments.length];
                for (int i = 0; i < this.pathSegments.length; ++i)
                {
                    Path path = new Path();
                    this.paths[i] = path;
                    for (int j = 0; j < this.pathSegments[i].length; ++j)
                    {
                        // Segment 0 starts the path, type 0 adds a line and type 1 a quadratic
                        // curve; other types are skipped. A type 1 segment consumes the following
                        // one as its end point, so it cannot be the last.
                        if (j == 0)
                        {
                            path.moveTo((float) this.pathSegments[i][j][1], (float) this.pathSegments[i][j][2]);
                            continue;
                        }
                        if (this.pathSegments[i][j][0] == 0)
                        {
                            path.lineTo((float) this.pathSegments[i][j][1], (float) this.pathSegments[i][j][2]);
                            continue;
                        }
                        if (this.pathSegments[i][j][0] != 1)
                        {
                            continue;
                        }
                        // Quadratic segment: this point is the control, the next one the end
                        path.setLastPoint((float) this.pathSegments[i][j - 1][1], (float) this.pathSegments[i][j - 1][2]);
                        path.quadTo((float) this.pathSegments[i][j][1], (float) this.pathSegments[i][j][2], (float) this.pathSegments[i][j + 1][1], (float) this.pathSegments[i][j + 1][2]);
                        ++j;
                    }

                    PathMeasure sPathMeasure = new PathMeasure();
                    sPathMeasure.setPath(path, false);

                    // The path is sampled at every pixel of length: a length of 10.7 gives 10
                    // points at distances 0 to 9, truncated to short coordinates.
                    int pathLen = (int) sPathMeasure.getLength();
                    this.pathXs[i] = new short[pathLen];
                    this.pathYs[i] = new short[pathLen];

                    for (int j = 0; j < pathLen; ++j)
                    {
                        sPathMeasure.getPosTan(j, pos, tan);
                        this.pathXs[i][j] = (short) pos[0];
                        this.pathYs[i][j] = (short) pos[1];
                    }
                }

                this.cellRows = input.readShort();
                this.cellCols = input.readShort();
                // Array.newInstance builds a cellRows by cellCols array; each cell then reads one
                // flag byte in row-major order.
                int[] tiles_size = new int[]{cellRows, cellCols};
                this.cells = (TileCell[][]) Array.newInstance(TileCell.class, tiles_size);
                for (int i = 0; i < this.cellRows; ++i)
                {
                    for (int j = 0; j < this.cellCols; ++j)
                    {
                        this.cells[i][j] = new TileCell(this);
                        this.cells[i][j].flags = input.readByte();
                    }
                }
            }

            // Attributes are remapped and the width trimmed only after all layers are read, since
            // updateDimensions scans decorLayer.
            this.remapAttributes();
            this.updateDimensions();
            // Skip from this record's end (entry mapIndex + 1) to the table's last entry; this
            // lands on the next section only if the record fills exactly the gap between entries
            // mapIndex and mapIndex + 1.
            input.skipBytes(tilesetOffsets[tilesetCount] - tilesetOffsets[mapIndex + 1]);
            int animSetCount = input.readByte() & 0xff;
            int[] animTableOffsets = new int[animSetCount + 1];
            for (int i = 0; i < animTableOffsets.length; ++i)
            {
                animTableOffsets[i] = input.readInt();
            }

            // This section is indexed by the map's tileSetIndex byte, and the same skip pattern as
            // for the map record moves past it afterwards.
            input.skipBytes(animTableOffsets[tileSetIndex]);
            this.groupCount = input.readByte();
            this.groupIds = new short[this.groupCount];
            this.groupMembers = new short[this.groupCount][];

            for (int i = 0; i < this.groupCount; ++i)
            {
                this.groupIds[i] = input.readShort();
                // Marks the sprite set id in the bitset at word id / 64, bit id % 64; for example
                // id 70 sets bit 6 of word 1.
                varTileFlagsCopy[this.groupIds[i] / 64] |= 1L << this.groupIds[i] % 64;
            }

            for (int i = 0; i < this.groupCount; ++i)
            {
                short count = input.readShort();
                this.groupMembers[i] = new short[count];
                for (int j = 0; j < this.groupMembers[i].length; ++j)
                {
                    this.groupMembers[i][j] = input.readShort();
                }
            }

            // The count byte is unsigned and counts pairs, so the array is twice its value.
            this.tileRefs = new byte[(input.readByte() & 0xff) << 1];
            input.readFully(this.tileRefs);
            this.tileLookup = new byte[(input.readByte() & 0xff) << 1];
            input.readFully(this.tileLookup);

            input.skipBytes(animTableOffsets[animSetCount] - animTableOffsets[tileSetIndex + 1]);
            // This table's count byte is read signed and is one less than the number of offsets.
            int animCount = input.readByte() + 1;
            int[] animFrameOffsets = new int[animCount];
            for (int i = 0; i < animFrameOffsets.length; ++i)
            {
                animFrameOffsets[i] = input.readInt();
            }

            // The entry chosen by customTileID starts with two ints that are read and discarded.
            input.skipBytes(animFrameOffsets[customTileID]);
            input.readInt();
            input.readInt();

            this.frameCount = input.readByte();
            this.frameIds = new short[this.frameCount];
            this.frameLists = new short[this.frameCount][];

            for (int i = 0; i < this.frameCount; ++i)
            {
                this.frameIds[i] = input.readShort();
                varTileFlagsCopy[this.frameIds[i] / 64] |= 1L << this.frameIds[i] % 64;
            }

            for (int i = 0; i < this.frameCount; ++i)
            {
                short count = input.readShort();
                this.frameLists[i] = new short[count];
                for (int j = 0; j < this.frameLists[i].length; ++j)
                {
                    this.frameLists[i][j] = input.readShort();
                }
            }

            // Unlike tileRefs, this count byte is read signed.
            this.spriteRefs = new byte[input.readByte() << 1];
            input.readFully(this.spriteRefs);
            byte spriteCount = (byte) input.readByte();
            this.spriteParts = new short[spriteCount][];

            for (int i = 0; i < this.spriteParts.length; ++i)
            {
                spriteCount = (byte) input.readByte();
                // Each sprite has count parts of four shorts each.
                this.spriteParts[i] = new short[spriteCount << 2];

                for (int j = 0; j < this.spriteParts[i].length; ++j)
                {
                    this.spriteParts[i][j] = input.readShort();
                }
            }
            ResourceStreams.close();

            input.close();

            // Load every sprite set referenced by this map
            for (int i = 0; i < ResourceLoader.choiceCount; ++i)
            {
                if ((varTileFlagsCopy[i / 64] & 1L << i % 64) == 0)
                {
                    continue;
                }

                DataInputStream input2 = ResourceStreams.open("map/" + i + ".mm");
                tileSets[i] = SpriteData.read(input2);
                ResourceStreams.close();
            }

            return null;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Drops the layers and the tile and sprite tables, and disposes every loaded sprite set,
     * nulling its slot so the next loadMap reloads it. cells, paths, pathSegments, groupMembers,
     * frameLists and version are left as they are.
     */
    public final void reset()
    {
        this.pathXs = null;
        this.pathYs = null;
        this.mapWidth = 0;
        this.mapHeight = 0;
        this.groundLayer = null;
        this.decorLayer = null;
        this.attributeLayer = null;
        this.groupIds = null;
        this.tileRefs = null;
        this.tileLookup = null;
        this.groupCount = 0;
        this.frameIds = null;
        this.spriteRefs = null;
        this.spriteParts = null;
        this.frameCount = 0;
        for (int i = 0; i < TileMap.tileSets.length; ++i)
        {
            if (TileMap.tileSets[i] != null)
            {
                TileMap.tileSets[i].dispose();
                TileMap.tileSets[i] = null;
            }
        }
    }
}
