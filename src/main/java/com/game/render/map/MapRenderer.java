/*
 * Draws a tile map to an 800 by 480 screen through a wrapping off-screen buffer of 832 by 544
 * pixels, which holds 26 by 17 tiles of 32 pixels. updateViewport keeps that buffer in step with
 * the view by redrawing only the columns and rows that entered it since the last call. render then
 * copies the buffer to the screen in up to four pieces, optionally through a tint matrix, and
 * draws decoration sprites straight onto the painter over it. init must run before any drawing,
 * since it creates the buffer and its painter, and the buffer and last-window fields are static,
 * so all instances share them. Under Debug.debugFlagJ both paths are replaced by a plain attribute
 * view.
 */
package com.game.render.map;

import app.game.BattleScene;
import app.game.Debug;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;

import com.game.render.SpriteData;

public final class MapRenderer
{
    /**
     * Ping-pong counter for the tint: render moves it by animDelta each frame and flips the
     * direction when it reaches 1 or animPeriod.
     */
    public int animPhase;
    public int animPeriod;
    public int animDelta;
    /**
     * While set, drawFlashBorder draws a border every other frame until flashFrame reaches
     * flashFrames, then clears this flag.
     */
    public static boolean flashing;
    public static int flashFrame;
    public static int flashFrames = 30;
    /**
     * Negated pixel remainder of the view inside its first tile; render adds it to every
     * decoration position so sprites scroll by single pixels.
     */
    private static int offsetX;
    private static int offsetY;
    /**
     * First visible tile row and column, set by render; after render returns they hold the values
     * widened by 8 tiles for the decoration scan.
     */
    public static int viewRow;
    public static int viewCol;
    private static int viewRowEnd;
    private static int viewColEnd;
    /**
     * When false, render copies nothing from the buffer and only decoration sprites are drawn.
     */
    public static boolean fillEdges = true;
    private static short entryCount;
    /**
     * 4x5 matrix handed to the painter while tintEnabled; render resets it to identity each frame
     * before setting its diagonal.
     */
    public static float[] colorMatrix = new float[]{
            1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
    };
    public static boolean tintEnabled = false;
    public TileMap tileMap;
    /**
     * Decoration draw list of three shorts per entry (encoded value, x, y), so it has room for 250
     * entries; entryCount counts shorts, not entries.
     */
    private static short[] drawQueue = new short[750];
    public static BitmapSprite buffer;
    static CanvasPainter bufferGraphics;
    public static int bufferWidth;
    public static int bufferHeight;
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    /**
     * Set by TileMap when a trimmed map width is in use; updateViewport and render then both
     * rescale the view position the same way.
     */
    public static boolean scaledView = false;
    /**
     * Decoration values above this are queued by render; at -1 every non-negative byte is drawn.
     */
    byte cellThreshold;
    /**
     * Layer numbers that drawTileRange matches against the ground, decoration and attribute
     * arrays.
     */
    public static byte baseLayerIndex = 0;
    public static byte overlayLayerIndex = 1;
    public static byte attributeLayerIndex = 2;
    public static boolean showGrid;
    int pendingCount;

    public MapRenderer(TileMap tileMap)
    {
        this.animPhase = 1;
        this.animPeriod = 30;
        this.animDelta = 1;
        this.cellThreshold = -1;
        this.tileMap = tileMap;
    }

    /**
     * Must run once before drawTileRange or render: 832 by 544 is the 26 by 17 tiles that
     * updateViewport keeps drawn for a screen 25 by 15 tiles wide and high.
     */
    public static void init()
    {
        bufferWidth = 832;
        bufferHeight = 544;
        buffer = BitmapSprite.create(bufferWidth, bufferHeight);
        bufferGraphics = buffer.getPainter();
    }

    /**
     * Paints the inclusive tile rectangle from (fromX, fromY) to (toX, toY) into the buffer,
     * clamped to the map. A tile at column x lands at buffer x (x * 32) mod bufferWidth, so a
     * newly visible column overwrites the slot of the one that left the view. Only layer 0 draws
     * tiles; layer 2 draws attribute cells only under a debug flag.
     */
    private void drawTileRange(int fromX, int fromY, int toX, int toY)
    {
        int tileValue = 0;
        if (fromX < 0)
        {
            fromX = 0;
        }
        if (fromY < 0)
        {
            fromY = 0;
        }
        if (toX >= this.tileMap.stride)
        {
            toX = this.tileMap.stride - 1;
        }
        if (toY >= this.tileMap.mapHeight)
        {
            toY = this.tileMap.mapHeight - 1;
        }
        // The buffer wraps around in both directions
        int drawY = (fromY * 32) % bufferHeight;
        for (int y = fromY; y <= toY; ++y)
        {
            // Example: fromX = 30 starts at 960 mod 832 = 128; stepping by 32 and subtracting
            // bufferWidth on overflow keeps later columns in the same wrap.
            int drawX = (fromX * 32) % bufferWidth;
            for (int x = fromX; x <= toX; ++x)
            {
                for (int layer = 0; layer < this.tileMap.layerCount; ++layer)
                {
                    // Cells are indexed with stride, the full stored row width, which can exceed
                    // the trimmed mapWidth.
                    int i = this.tileMap.stride * y + x;

                    if (layer == MapRenderer.baseLayerIndex)
                    {
                        tileValue = this.tileMap.groundLayer[i];
                        // Bytes are signed: -128..-2 are read back as 128..254 (for example -56
                        // becomes 200), while -1 stays negative and marks an empty cell that is
                        // skipped below.
                        if (tileValue < -1)
                            tileValue = tileValue & 0xff;
                    } else if (layer == MapRenderer.overlayLayerIndex)
                    {
                        if (this.tileMap.decorLayer == null)
                            continue;
                        tileValue = this.tileMap.decorLayer[i];
                        if (tileValue < -1)
                            tileValue = tileValue & 0xff;
                    } else if (layer == MapRenderer.attributeLayerIndex)
                        tileValue = this.tileMap.getAttribute(x, y);

                    if (tileValue < 0)
                        continue;

                    if (layer == 0)
                    {
                        try
                        {
                            // Two lookups: tileLookup holds (tile index, flip) pairs per cell
                            // value and tileRefs holds (sprite set, tile in set) pairs per tile
                            // index; for example value 3 reads tileLookup[6] and tileLookup[7].
                            int tileIndex = this.tileMap.tileLookup[tileValue << 1] & 0xff;
                            int flip = this.tileMap.tileLookup[(tileValue << 1) + 1];
                            int groupSet = this.tileMap.tileRefs[tileIndex << 1];
                            int tileIdx = this.tileMap.tileRefs[(tileIndex << 1) + 1] & 0xff;
                            SpriteData.skipCulling = true;
                            this.tileMap.tileSets[groupSet].draw(bufferGraphics, tileIdx, drawX, drawY, flip);
                            SpriteData.skipCulling = false;
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    if (layer == 1)
                    {
                        continue;
                    }

                    if (layer == 2)
                    {
                        // Attribute cells are painted only while Debug.debugFlagI is set, as
                        // 31-pixel squares, with the column number added for values 10 and 3;
                        // other values draw nothing.
                        if (Debug.debugFlagI)
                        {
                            bufferGraphics.setClipRect(0, 0, bufferWidth, bufferHeight);
                            switch (tileValue)
                            {
                                case 5:
                                    bufferGraphics.setColor(255);
                                    bufferGraphics.fillRect(drawX, drawY, 31, 31);
                                    break;
                                case 10:
                                    bufferGraphics.setColor(65280);
                                    bufferGraphics.fillRect(drawX, drawY, 31, 31);
                                    bufferGraphics.setColor(0);
                                    bufferGraphics.drawText(String.valueOf(x), drawX, drawY, 20);
                                    break;
                                case 1:
                                    bufferGraphics.setColor(1193046);
                                    bufferGraphics.fillRect(drawX, drawY, 31, 31);
                                    break;
                                case 3:
                                    bufferGraphics.setColor(255);
                                    bufferGraphics.fillRect(drawX, drawY, 31, 31);
                                    bufferGraphics.setColor(0);
                                    bufferGraphics.drawText(String.valueOf(x), drawX, drawY, 20);
                                    break;
                            }

                        }

                    }
                }

                // Advance one tile and wrap at the buffer edge, matching the modulo used for the
                // first column.
                drawX += 32;
                if (drawX >= bufferWidth)
                {
                    drawX -= bufferWidth;
                }
            }

            drawY += 32;
            if (drawY >= bufferHeight)
            {
                drawY -= bufferHeight;
            }
        }
    }

    /**
     * Called once per frame: flashFrame is post-incremented, so the three nested one-pixel
     * rectangles appear on even counts only, and after flashFrames (30) calls the counter resets
     * and flashing stops.
     */
    public static void drawFlashBorder(CanvasPainter g)
    {
        if (flashing)
        {
            if (flashFrame++ % 2 == 0)
            {
                g.setColor(8782081);
                g.drawRect(0, 0, 800, 480);
                g.setColor(12517890);
                g.drawRect(1, 1, 798, 478);
                g.setColor(16711680);
                g.drawRect(2, 2, 796, 476);
            }

            if (flashFrame >= flashFrames)
            {
                flashFrame = 0;
                flashing = false;
            }
        }
    }

    /**
     * Copies a bufWidth by bufHeight region starting at buffer point (bufX, bufY) to screen point
     * (clipX, clipY): the clip limits output to the target rectangle and the whole buffer is drawn
     * shifted so the two points meet.
     */
    private static void drawBufferPart(CanvasPainter g, int bufX, int bufY, int bufWidth, int bufHeight, int clipX, int clipY)
    {
        g.setClipRect(clipX, clipY, bufWidth, bufHeight);
        g.drawBitmap(buffer, clipX - bufX, clipY - bufY, 20);
    }

    /**
     * Brings the buffer up to date for a view whose top-left pixel is (viewX, viewY). The window
     * is columns viewX/32 to +25 and rows viewY/32 to +16 inclusive, exactly the 26 by 17 tiles
     * the buffer holds; for example (100, 50) gives columns 3 to 28 and rows 1 to 17. forceRedraw
     * paints the whole window and records it, so the checks below then find nothing to do; it is
     * needed whenever the buffer does not already hold the recorded window, such as on the first
     * call.
     */
    public final void updateViewport(int viewX, int viewY, boolean forceRedraw)
    {
        if (!Debug.debugFlagJ)
        {
            int spanX;
            int spanY;
            if (MapRenderer.scaledView)
            {
                // The position is mapped from the trimmed width onto the full stored width: with
                // stride 60, mapWidth 40 and 32-pixel tiles, spanX = 1280 - 800 = 480 and viewX
                // 240 becomes (1920 - 800) * 240 / 480 = 560. A span of zero is replaced by the
                // screen size so the division is never by zero.
                spanX = this.tileMap.pixelWidth - 800 == 0 ? 800 : this.tileMap.pixelWidth - 800;
                spanY = this.tileMap.pixelHeight - 480 == 0 ? 480 : this.tileMap.pixelHeight - 480;
                viewX = (MapRenderer.mapPixelWidth - 800) * viewX / spanX;
                viewY = (MapRenderer.mapPixelHeight - 480) * viewY / spanY;
            }

            int tileViewColStart = viewX / 32;
            int tileViewColEnd = tileViewColStart + 25;
            int tileViewRowStart = viewY / 32;
            int tileViewRowEnd = tileViewRowStart + 15 + 1;

            if (forceRedraw)
            {
                this.drawTileRange(tileViewColStart, tileViewRowStart, tileViewColEnd, tileViewRowEnd);
                MapRenderer.lastColStart = tileViewColStart;
                MapRenderer.lastRowStart = tileViewRowStart;
                MapRenderer.lastColEnd = tileViewColEnd;
                MapRenderer.lastRowEnd = tileViewRowEnd;
            }

            // Only redraw the columns and rows that scrolled into view
            if (MapRenderer.lastColStart != tileViewColStart || MapRenderer.lastColEnd != tileViewColEnd)
            {
                int toCol;
                int fromCol;
                // Scrolling right redraws from the old last column + 1 to the new last; scrolling
                // left redraws from the new first to the old first - 1. For example start 3 to 4
                // with lastColEnd 28 draws only column 29, into the buffer slot column 3 used.
                if (MapRenderer.lastColStart < tileViewColStart)
                {
                    fromCol = MapRenderer.lastColEnd + 1;
                    toCol = tileViewColEnd;
                } else
                {
                    toCol = MapRenderer.lastColStart - 1;
                    fromCol = tileViewColStart;
                }
                // New columns are drawn over the new row range; the row step below then fills new
                // rows across the new column range.
                this.drawTileRange(fromCol, tileViewRowStart, toCol, tileViewRowEnd);
                MapRenderer.lastColStart = tileViewColStart;
                MapRenderer.lastColEnd = tileViewColEnd;
            }

            if (MapRenderer.lastRowStart != tileViewRowStart || MapRenderer.lastRowEnd != tileViewRowEnd)
            {
                // spanY and spanX are reused here as the first and last row to redraw, chosen by
                // the same rule as the columns.
                if (MapRenderer.lastRowStart < tileViewRowStart)
                {
                    spanY = MapRenderer.lastRowEnd + 1;
                    spanX = tileViewRowEnd;
                } else
                {
                    spanX = MapRenderer.lastRowStart - 1;
                    spanY = tileViewRowStart;
                }
                this.drawTileRange(tileViewColStart, spanY, tileViewColEnd, spanX);
                MapRenderer.lastRowStart = tileViewRowStart;
                MapRenderer.lastRowEnd = tileViewRowEnd;
            }
        }
    }

    /**
     * Tile window the buffer currently holds, inclusive; shared by all instances and written only
     * by updateViewport.
     */
    static int lastColStart;
    static int lastRowStart;
    static int lastColEnd;
    static int lastRowEnd;

    /**
     * Draws one frame for view (viewX, viewY): first the buffer, which updateViewport should have
     * refreshed for the same position, then the decoration sprites directly on the painter. Under
     * Debug.debugFlagJ it instead fills the screen and draws attribute values 5 and 10 as squares,
     * without using the buffer.
     */
    public final void render(CanvasPainter g, int viewX, int viewY)
    {
        if (Debug.debugFlagJ)
        {
            g.setClipRect(0, 0, 800, 480);
            g.setColor(0x9f9f9f);
            g.fillRect(0, 0, 800, 480);
            int colStart = viewX / 32;
            int colEnd = (viewX + 800) / 32;
            int rowStart = viewY / 32;
            int rowEnd = (viewY + 480) / 32;
            for (int dy = rowStart; dy <= rowEnd; ++dy)
            {
                for (int dx = colStart; dx <= colEnd; ++dx)
                {
                    int mapX = dx * 32;
                    int mapY = dy * 32;
                    g.setClipRect(0, 0, MapRenderer.bufferWidth, MapRenderer.bufferHeight);
                    switch (this.tileMap.getAttribute(dx, dy))
                    {
                        case 5:
                            g.setColor(0x00feee);
                            g.fillRect(mapX - viewX, mapY - viewY, 31, 31);
                            break;
                        case 10:
                            // The colour for value 10 comes from the attribute at the same cell in
                            // BattleScene.clock's tileMap, testing its 0x40 bit.
                            if ((BattleScene.clock.tileMap.getAttribute(dx, dy) & 0x40) == 64)
                            {
                                g.setColor(0xAA00AA);
                            } else
                            {
                                g.setColor(0xAA0000);
                            }
                            g.fillRect(mapX - viewX, mapY - viewY, 31, 31);
                            g.setColor(0);
                            g.drawText(String.valueOf(dx), mapX - viewX, mapY - viewY, 20);
                            break;
                    }
                }
            }
            return;
        }

        // Tile origin and sub-tile offsets for the decoration pass, taken before any scaling; for
        // example viewX 100 with 32-pixel tiles gives viewCol 3 and offsetX -4.
        MapRenderer.viewRow = viewY / TileMap.tileHeight;
        MapRenderer.viewCol = viewX / TileMap.tileWidth;
        MapRenderer.viewRowEnd = MapRenderer.viewRow + 480 / TileMap.tileHeight + 1;
        MapRenderer.viewColEnd = MapRenderer.viewCol + 800 / TileMap.tileWidth + 1;
        MapRenderer.offsetY = -(viewY % TileMap.tileHeight);
        MapRenderer.offsetX = -(viewX % TileMap.tileWidth);
        int offX_bufColStart = 0;
        int offY_bufRowStart = 0;
        int offX_bufColEnd = 0;
        int offY_bufRowEnd = 0;
        int spanX;
        int spanY;
        if (MapRenderer.scaledView)
        {
            spanX = this.tileMap.pixelWidth - 800 == 0 ? 800 : this.tileMap.pixelWidth - 800;
            spanY = this.tileMap.pixelHeight - 480 == 0 ? 480 : this.tileMap.pixelHeight - 480;
            viewX = (MapRenderer.mapPixelWidth - 800) * viewX / spanX;
            viewY = (MapRenderer.mapPixelHeight - 480) * viewY / spanY;
        }

        // Buffer-space start and end of the view; when the end is not greater than the start, the
        // view crosses the buffer's right or bottom edge.
        offX_bufColStart = viewX % MapRenderer.bufferWidth;
        offX_bufColEnd = (viewX + 800) % MapRenderer.bufferWidth;
        if (MapRenderer.scaledView)
        {
            // At or past the bottom scroll limit, the start and end rows are taken at that limit.
            if (viewY >= MapRenderer.mapPixelHeight - 480)
            {
                offY_bufRowStart = (MapRenderer.mapPixelHeight - 480) % MapRenderer.bufferHeight;
                offY_bufRowEnd = MapRenderer.mapPixelHeight % MapRenderer.bufferHeight;
            } else
            {
                offY_bufRowStart = viewY % MapRenderer.bufferHeight;
                offY_bufRowEnd = (viewY + 480) % MapRenderer.bufferHeight;
            }
        } else
        {
            offY_bufRowStart = viewY % MapRenderer.bufferHeight;
            offY_bufRowEnd = (viewY + 480) % MapRenderer.bufferHeight;
        }

        if (MapRenderer.tintEnabled)
        {
            // animPhase walks 1 to 30 and back by steps of one, reversing when it reaches either
            // bound.
            this.animPhase += this.animDelta;
            if (this.animPhase <= 1 || this.animPhase >= this.animPeriod)
            {
                this.animDelta = -this.animDelta;
            }

            // Reset to identity: indices 0, 6, 12 and 18 are the diagonal of the 4x5 matrix (each
            // XOR test is the same as i == n).
            for (int i = 0; i < MapRenderer.colorMatrix.length; ++i)
            {
                if ((i ^ 0x0) == 0 || (i ^ 0x6) == 0 || (i ^ 0xC) == 0 || (i ^ 0x12) == 0)
                {
                    MapRenderer.colorMatrix[i] = 1.0f;
                } else
                {
                    MapRenderer.colorMatrix[i] = 0.0f;
                }
            }
            // The first diagonal gain follows animPhase, 1.7 at phase 30 and about 0.057 at phase
            // 1; the next two diagonals are fixed at 0.3 and the fourth stays 1.
            MapRenderer.colorMatrix[0] = this.animPhase * 1.7f / 30.0f;
            MapRenderer.colorMatrix[6] = 0.3f;
            MapRenderer.colorMatrix[12] = 0.3f;
            g.setColorMatrix(MapRenderer.colorMatrix);
        }


        // Copy the wrapped buffer to the screen in up to four parts
        if (MapRenderer.fillEdges)
        {
            // Horizontal wrap example: viewX 100 gives start 100 and end 900 mod 832 = 68, so the
            // left piece is 800 - 68 = 732 wide from buffer x 100 and the right piece 68 wide from
            // buffer x 0, placed at screen x 732.
            if (offX_bufColEnd > offX_bufColStart)
            {
                if (offY_bufRowEnd > offY_bufRowStart)
                {
                    // No wrap in either direction: one copy covers the whole screen.
                    MapRenderer.drawBufferPart(g,
                            offX_bufColStart, offY_bufRowStart,
                            800, 480,
                            0, 0);
                } else
                {
                    // Vertical wrap only: the top piece runs from the view start to the buffer
                    // bottom, the bottom piece starts at buffer row 0.
                    MapRenderer.drawBufferPart(g,
                            offX_bufColStart, offY_bufRowStart,
                            800, 480 - offY_bufRowEnd,
                            0, 0);

                    MapRenderer.drawBufferPart(g,
                            offX_bufColStart, 0,
                            800, offY_bufRowEnd,
                            0, 480 - offY_bufRowEnd);
                }
            } else
            {
                if (offY_bufRowEnd > offY_bufRowStart)
                {
                    MapRenderer.drawBufferPart(g,
                            offX_bufColStart, offY_bufRowStart,
                            800 - offX_bufColEnd, 480,
                            0, 0);

                    MapRenderer.drawBufferPart(g,
                            0, offY_bufRowStart,
                            offX_bufColEnd, 480,
                            800 - offX_bufColEnd, 0);
                } else
                {
                    // Wrap in both directions: the four pieces are the buffer's corners, each
                    // placed at the matching screen corner.
                    MapRenderer.drawBufferPart(g,
                            offX_bufColStart, offY_bufRowStart,
                            800 - offX_bufColEnd, 480 - offY_bufRowEnd,
                            0, 0);

                    MapRenderer.drawBufferPart(g,
                            offX_bufColStart, 0,
                            800 - offX_bufColEnd, offY_bufRowEnd,
                            0, 480 - offY_bufRowEnd);

                    MapRenderer.drawBufferPart(g,
                            0, offY_bufRowStart,
                            offX_bufColEnd, 480 - offY_bufRowEnd,
                            800 - offX_bufColEnd, 0);

                    MapRenderer.drawBufferPart(g,
                            0, 0,
                            offX_bufColEnd, offY_bufRowEnd,
                            800 - offX_bufColEnd, 480 - offY_bufRowEnd);
                }
            }
        }

        if (MapRenderer.tintEnabled)
        {
            // Removes the tint so the decoration sprites below draw without the colour matrix.
            g.clearColorFilter();
        }

        MapRenderer.entryCount = 0;
        this.pendingCount = 0;
        // vc and vd keep the unwidened origin so sprite positions stay relative to the screen
        // after the scan window grows.
        int vc = MapRenderer.viewRow;
        int vd = MapRenderer.viewCol;
        // Widen the scan by 8 tiles on every side so cells outside the view whose parts, offset by
        // relX and relY, reach into it are still queued.
        viewRow -= 8;
        MapRenderer.viewRowEnd += 8;
        MapRenderer.viewCol -= 8;
        MapRenderer.viewColEnd += 8;
        // Queue decoration cells as (-(value + 1), x, y) triples
        for (int mapY = MapRenderer.viewRow; mapY < MapRenderer.viewRowEnd; ++mapY)
        {
            if (mapY < 0)
            {
                continue;
            }

            if (mapY >= this.tileMap.mapHeight || this.tileMap.decorLayer == null)
            {
                break;
            }

            int bufY = mapY * this.tileMap.stride;
            for (int mapX = MapRenderer.viewCol; mapX < MapRenderer.viewColEnd; ++mapX)
            {
                if (mapX < 0)
                {
                    continue;
                }

                if (mapX >= this.tileMap.stride)
                {
                    break;
                }

                int cellVal = this.tileMap.decorLayer[bufY + mapX];
                // The byte is signed, so stored values of 128 and above are negative and never
                // queued here.
                if (cellVal > this.cellThreshold)
                {
                    // Example: cell (5, 4) with vd 3, vc 1, offsets (-4, -18) and 32-pixel tiles
                    // lands at (60, 78).
                    int drawX = (mapX - vd) * TileMap.tileWidth + MapRenderer.offsetX;
                    int drawY = (mapY - vc) * TileMap.tileHeight + MapRenderer.offsetY;
                    // Stored as -(value + 1) so every queued value is negative, value 0 included
                    // (stored as -1); the draw loop below decodes it back.
                    MapRenderer.drawQueue[MapRenderer.entryCount++] = (short) (-(cellVal + 1));
                    MapRenderer.drawQueue[MapRenderer.entryCount++] = (short) drawX;
                    MapRenderer.drawQueue[MapRenderer.entryCount++] = (short) drawY;
                }
            }
        }

        int entryIdx = 0;
        while (entryIdx < MapRenderer.entryCount)
        {
            // Only entries whose first short is negative are decoration entries; each step skips a
            // whole three-short entry.
            if (MapRenderer.drawQueue[entryIdx] < 0)
            {
                short drawX = MapRenderer.drawQueue[entryIdx + 1];
                short drawY = MapRenderer.drawQueue[entryIdx + 2];
                int idx = -(MapRenderer.drawQueue[entryIdx] + 1);
                // Each sprite is a list of four-short parts (tile type, flip, x and y relative to
                // the cell); the tile type indexes spriteRefs pairs of (sprite set, tile in set).
                int partCount = this.tileMap.spriteParts[idx].length >> 2;
                for (int k = 0; k < partCount; ++k)
                {
                    int base = k << 2;
                    short tileType = this.tileMap.spriteParts[idx][base++];
                    short flipInfo = this.tileMap.spriteParts[idx][base++];
                    short relX = this.tileMap.spriteParts[idx][base++];
                    short relY = this.tileMap.spriteParts[idx][base++];
                    int spriteBase = tileType << 1;
                    int setIdx = this.tileMap.spriteRefs[spriteBase++];
                    int localTileIdx = this.tileMap.spriteRefs[spriteBase++];
                    TileMap.tileSets[setIdx].draw(g, localTileIdx, drawX + relX, relY + drawY, flipInfo);
                }
            }

            entryIdx += 3;
        }
    }
}
