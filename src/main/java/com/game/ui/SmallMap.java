/*
 * Reads a map of blocks and regions from a binary resource, then draws one region at a time inside
 * a clipped viewport, with four scroll arrows. The region is drawn as a grid of block cells joined
 * by route tiles. loadMapInfo fills the blocks, the regions, the block-to-region table and, for
 * newer formats, tile image sizes and named groups. setViewport and setCurrentId then pick the
 * region that holds a block, load that region's tile images, measure it in pixels and choose
 * offsetX/offsetY so the block sits near the viewport centre. draw, scrollWithKeys and handleDrag
 * all read and change the same offsetX/offsetY, and the static ready flag gates drawing for every
 * instance.
 */
package com.game.ui;

import app.game.BattleScene;
import app.game.GameUtils;
import app.game.SpriteRenderer;
import app.input.InputState;
import com.stream.resource.ResourceStreams;
import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;

import java.io.DataInputStream;
import java.util.Hashtable;

public final class SmallMap {
    /**
     * All regions read by loadMapInfo, indexed by the region number stored in regionByBlockId.
     */
    public RegionHeader[] regions;
    /**
     * Blocks indexed by block id; setCurrentId and draw index this array directly with ids taken
     * from region lists and vertexX.
     */
    public FrameHeader[] blocks;
    /**
     * Screen position of the current region's top-left pixel; every cell and route position in
     * draw is added to these.
     */
    public int offsetX, offsetY;
    /**
     * Pixel size of the current region, computed in setCurrentId and used to centre the region,
     * clamp scrolling and decide arrow states.
     */
    public int regionPixelWidth, regionPixelHeight;
    
    /**
     * Maps String.valueOf(blockId) to String.valueOf(regionIndex); a block listed in several
     * regions maps to the last region read.
     */
    public Hashtable regionByBlockId;
    /**
     * Named tile, collision and trigger tables, keyed by group name, read only for format 103 and
     * above.
     */
    public Hashtable groupsByName;
    
    public int formatVersion;
    /**
     * Size of one block cell in pixels, taken from mapImage and replaced by nonzero values from a
     * format 101+ header.
     */
    public int cellWidth, cellHeight;
    /**
     * Width of the gap column between cells, half the routeTile width; the layout code also uses
     * stepX for vertical gaps.
     */
    public int stepX, stepY;
    /**
     * True on an axis where the region is wider or taller than the viewport, which enables key
     * scrolling and arrows on that axis.
     */
    public boolean scrollableX, scrollableY;
    public int fadeColor;
    /**
     * Owned copy of the area the map is drawn and clipped to; setViewport keeps the same instance
     * after the first call.
     */
    public Rect2 viewport;
    public boolean visible;
    
    /**
     * Arrow widgets created lazily by the first setCurrentId that finds its block, and enabled or
     * disabled every frame in draw.
     */
    public SpriteWidget arrowLeft, arrowRight;
    public SpriteWidget arrowUp, arrowDown;
    public SpriteWidget placeholderArrow;
    
    /**
     * Index into regions for currentId, or -1 until a known block is selected.
     */
    public int currentRegion;
    /**
     * Block currently shown; -1 after loadMapInfo so that the next setCurrentId call always
     * recomputes the layout.
     */
    public short currentId;
    public int regionCols, regionRows;
    /**
     * Shared by every instance: set false when setCurrentId gets an id that no region lists, which
     * makes draw return at once.
     */
    public static boolean ready;
    /**
     * Up to 32 ids whose presence in a block's vertexY sets a bit in that block's frameIndex; -1
     * marks the end of the used slots.
     */
    public short[] activeIds;
    public int activeCount;
    /**
     * When true, routes are painted in a separate pass under all blocks; when false, each block's
     * routes are painted just after that block.
     */
    public boolean drawRoutes;
    /**
     * Counts drawn frames and drives the hero icon blink.
     */
    public int frameCounter;
    
    BitmapSprite mapImage, routeTile, heroIcon, lockIcon, specialIcon;
    /**
     * Tile images indexed by a block's paletteSize; only the tiles listed in the current region's
     * ys are kept loaded.
     */
    public BitmapSprite[] tileImages;
    /**
     * Byte lengths of the tile images, shifted by one: tileSizes[0] is 0 and tile i occupies
     * tileSizes[i + 1] bytes.
     */
    int[] tileSizes;
    public static String mapInfoFileName;
    public int loadedVersion;

    static {
        // Starts true at class load, so drawing is allowed before any setCurrentId has run.
        ready = true;
        mapInfoFileName = "SmallMapInfo.bin";
    }

    /**
     * Sets defaults, loads the five fixed images by name and derives the cell and step sizes from
     * them, so those images must exist.
     */
    public SmallMap() {
        fadeColor = 0;
        visible = false;
        scrollableX = false;
        scrollableY = false;
        loadedVersion = -1;
        formatVersion = 0;
        placeholderArrow = null;
        currentRegion = -1;
        regionCols = -1;
        regionRows = -1;
        drawRoutes = false;
        frameCounter = 0;
        
        if (mapImage == null) {
            mapImage = GameUtils.loadImage("xiaoditu");
            routeTile = GameUtils.loadImage("jt");
            heroIcon = GameUtils.loadImage("H");
            specialIcon = GameUtils.loadImage("B");
            lockIcon = GameUtils.loadImage("S");
        }
        
        // Example: a 40x40 mapImage and a 20-pixel-wide routeTile give cellWidth 40 and stepX 10.
        cellWidth = mapImage.getWidth();
        cellHeight = mapImage.getHeight();
        stepX = routeTile.getWidth() / 2;
        stepY = routeTile.getHeight() / 2;
        
        // Fills all 32 slots with -1 so that the frameIndex scan in loadMapInfo stops at the first
        // slot not added by addActiveSlot.
        activeIds = new short[32];
        for (int i = 0; i < activeIds.length; i++) {
            activeIds[i] = -1;
        }
    }

    /**
     * Does nothing when the id is unchanged. It needs loadMapInfo and setViewport to have run
     * first, because it reads regionByBlockId, regions, blocks and viewport. It chooses the
     * region, reloads its tile images for format 101+, then sets the pixel size and the offsets on
     * each axis. On an axis that fits in the viewport, the region is centred; otherwise the block
     * is centred and the result is clamped so that no empty space shows at a region edge.
     */
    public final void setCurrentId(int blockId) {
        if (currentId != blockId) {
            currentId = (short) blockId;
            
            // An id that no region lists still becomes currentId, but it turns drawing off for
            // every instance until a listed id is set.
            if (!regionByBlockId.containsKey(String.valueOf(blockId))) {
                ready = false;
                return;
            }
            
            ready = true;
            if (arrowLeft == null) arrowLeft = new SpriteWidget(39, 3);
            if (arrowRight == null) arrowRight = new SpriteWidget(39, 4);
            if (arrowUp == null) arrowUp = new SpriteWidget(39, 2);
            if (arrowDown == null) arrowDown = new SpriteWidget(39, 5);
            
            // The table stores region indexes as strings, so the value is parsed back to an int
            // here.
            currentRegion = Integer.parseInt((String) regionByBlockId.get(String.valueOf(currentId)));
            RegionHeader region = regions[currentRegion];
            regionCols = region.regionWidth;
            regionRows = region.regionHeight;
            
            // Drops every tile image not listed in this region's ys, then reads the listed ones
            // from the resource, so only the current region's tiles stay in memory.
            if (formatVersion >= 101 && region.ys != null) {
                short[] yList = region.ys;
                
                for (int i = 0; i < tileImages.length; i++) {
                    boolean shouldClear = true;
                    for (int j = 0; j < yList.length; j++) {
                        if (i == yList[j]) {
                            shouldClear = false;
                        }
                    }
                    if (shouldClear) {
                        tileImages[i] = null;
                    }
                }
                
                try {
                    DataInputStream dis = ResourceStreams.open(mapInfoFileName);
                    // skip the header and size table to reach the tile image data
                    dis.readShort();
                    // Skips the version short already read above, then the two cell-size ints; the
                    // next int is taken as the byte length of the block and region records, and
                    // that many bytes are skipped.
                    dis.skipBytes(8);
                    int skipSize = dis.readInt();
                    dis.skipBytes(skipSize);
                    // Skips the tile count int plus one size int per tile: (count + 1) * 4 bytes,
                    // for example 24 bytes for 5 tiles.
                    dis.skipBytes((tileImages.length + 1) << 2);
                    
                    // yIdx walks ys in step with i, so the ys values must be in ascending order; a
                    // listed tile that comes before an earlier match is never loaded.
                    int yIdx = 0;
                    for (int i = 0; i < tileImages.length; i++) {
                        if (yIdx < yList.length) {
                            if (yList[yIdx] == i) {
                                byte[] tileData = new byte[tileSizes[i + 1]];
                                dis.readFully(tileData);
                                tileImages[i] = BitmapSprite.fromBytes(tileData, tileData.length);
                                yIdx++;
                            } else {
                                // Tiles not listed are skipped by their stored length so that the
                                // stream stays aligned on the next tile's bytes.
                                dis.skipBytes(tileSizes[i + 1]);
                            }
                        }
                    }
                    
                    // Any read failure ends up in the empty catch, which leaves the failed tiles
                    // null; draw then falls back to mapImage for those blocks.
                    ResourceStreams.close();
                    dis.close();
                } catch (Exception ex) {
                    // Ignore
                }
            }
            
            // Columns alternate, cell then gap, and regionCols is the last column index (kept even
            // by loadMapInfo). Example: regionCols 6, cellWidth 40, stepX 10 gives 4 cells and 3
            // gaps, 160 + 30 = 190 pixels.
            regionPixelWidth = cellWidth * ((regionCols + 2) / 2) + stepX * (regionCols / 2 + region.regionWidth % 2);
            regionPixelHeight = cellHeight * ((regionRows + 2) / 2) + stepX * (regionRows / 2 + region.regionHeight % 2);
            
            int centerOffset;
            // Subtraction binds tighter than >>, so the region is centred: a viewport 300 wide
            // showing a 190-pixel region gives offsetX = left + 55.
            if (viewport.getWidth() > regionPixelWidth) {
                offsetX = viewport.getLeft() + (viewport.getWidth() - regionPixelWidth >> 1);
                scrollableX = false;
            } else {
                short regionLeft = region.regionLeft;
                int blockOffsetX = blocks[currentId].originX - regionLeft;
                int cellOffsetX = (blockOffsetX + 1) / 2 * cellWidth;
                int stepOffsetX = blockOffsetX / 2 * stepX + blockOffsetX % 2 * stepX;
                // Pixel centre of the block inside the region. Example: column 2 with cellWidth 40
                // and stepX 10 gives 40 + 10 + 20 = 70, the middle of the cell that spans 50 to
                // 90.
                centerOffset = cellOffsetX + stepOffsetX + (cellWidth >> 1);
                
                // Puts the block centre at the viewport centre before clamping.
                offsetX = viewport.getLeft() + (viewport.getWidth() >> 1) - centerOffset;
                // leftClamp is the block's left edge inside the region, and rightClamp is the
                // region width to the right of the block; both are 50 and 100 in the column-2
                // example.
                int leftClamp = centerOffset - (cellWidth >> 1);
                int rightClamp = regionPixelWidth - (centerOffset - (cellWidth >> 1) + cellWidth);
                
                // If less than half a viewport of region lies left of the block, the region's left
                // edge is aligned with the viewport's left edge. Example: viewport width 160 gives
                // 80 - 20 - 50 = 10 > 0, so offsetX becomes exactly viewport.getLeft().
                if (viewport.getWidth() / 2 - (cellWidth >> 1) - leftClamp > 0) {
                    offsetX = offsetX - viewport.getWidth() / 2 + leftClamp + (cellWidth >> 1);
                } else if (viewport.getWidth() / 2 - (cellWidth >> 1) - rightClamp > 0) {
                    // The mirror case aligns the region's right edge with the viewport's right
                    // edge: offsetX becomes left + width - regionPixelWidth.
                    offsetX += viewport.getWidth() / 2 - rightClamp - (cellWidth >> 1);
                }
                
                scrollableX = true;
            }
            
            // The vertical axis follows the same centring and clamping rules as the horizontal
            // one, using cellHeight and rows.
            if (viewport.getHeight() > regionPixelHeight) {
                offsetY = viewport.getTop() + (viewport.getHeight() - regionPixelHeight >> 1);
                scrollableY = false;
                return;
            } else {
                short regionTop = region.regionTop;
                int blockOffsetY = blocks[currentId].originY - regionTop;
                int cellOffsetY = (blockOffsetY + 1) / 2 * cellHeight;
                int stepOffsetY = blockOffsetY / 2 * stepX + blockOffsetY % 2 * stepX;
                centerOffset = cellOffsetY + stepOffsetY + (cellHeight >> 1);
                
                offsetY = viewport.getTop() + (viewport.getHeight() >> 1) - centerOffset;
                int topClamp = centerOffset - (cellHeight >> 1);
                int bottomClamp = regionPixelHeight - (centerOffset - (cellHeight >> 1) + cellHeight);
                
                if (viewport.getHeight() / 2 - (cellHeight >> 1) - topClamp > 0) {
                    offsetY = (offsetY - viewport.getHeight() / 2) + topClamp + (cellHeight >> 1);
                }
                
                // This is a separate if, not else-if, so when both conditions hold both shifts are
                // applied to offsetY.
                if (viewport.getHeight() / 2 - (cellHeight >> 1) - bottomClamp > 0) {
                    offsetY += viewport.getHeight() / 2 - bottomClamp - (cellHeight >> 1);
                }
                
                scrollableY = true;
            }
        }
    }

    /**
     * Copies the rectangle rather than keeping the caller's object, so later changes to r do not
     * move the map until this is called again.
     */
    public final void setViewport(Rect2 r) {
        if (viewport == null) {
            viewport = new Rect2(r);
            return;
        }
        viewport.copyFrom(r);
    }

    /**
     * Does nothing unless ready and visible. It clips to the viewport and paints routes and block
     * cells with their overlay icons. It then drops the clip and updates and draws the four
     * arrows. It relies on a successful setCurrentId, which sets currentRegion and creates the
     * arrows.
     */
    public final void draw(CanvasPainter g) {
        if (!ready || !visible) {
            return;
        }
        
        // Counts only the frames that are actually drawn, so the hero blink pauses while the map
        // is hidden.
        frameCounter++;
        RegionHeader region = regions[currentRegion];
        short regionLeft = region.regionLeft;
        short regionTop = region.regionTop;
        
        // Everything up to the clip reset is limited to the viewport, so cells scrolled outside it
        // are cut off.
        g.setClipRect(viewport.getLeft(), viewport.getTop(), viewport.getWidth(), viewport.getHeight());
        
        if (drawRoutes) {
            int startC, startR, endC, endR, colDiff, rowDiff;
            
            // For each block in the region and each neighbour listed in its vertexX, route tiles
            // are drawn on the columns or rows strictly between the two blocks. The endpoints
            // themselves are left for the block cells.
            for (int blockIdx = 0; blockIdx < region.xs.length; blockIdx++) {
                startC = blocks[region.xs[blockIdx]].originX - regionLeft;
                startR = blocks[region.xs[blockIdx]].originY - regionTop;
                
                for (int vertexIdx = 0; vertexIdx < blocks[region.xs[blockIdx]].vertexX.length; vertexIdx++) {
                    endC = blocks[blocks[region.xs[blockIdx]].vertexX[vertexIdx]].originX - regionLeft;
                    endR = blocks[blocks[region.xs[blockIdx]].vertexX[vertexIdx]].originY - regionTop;
                    
                    colDiff = endC - startC;
                    rowDiff = endR - startR;
                    
                    int targetTileX, targetGridX, targetPixelCenterX, targetTileY, targetGridY, targetPixelCenterY;
                    
                    // Diagonal pairs fill the rectangle between the two blocks on a grid whose
                    // pitch is the routeTile size, unlike the straight cases below, which use the
                    // cell and gap layout.
                    if (colDiff > 0) {
                        if (rowDiff > 0) {
                            for (int ty = startR + 1; ty < endR; ty++) {
                                for (int tx = startC + 1; tx < endC; tx++) {
                                    g.drawBitmap(routeTile, offsetX + routeTile.getWidth() * tx + (routeTile.getWidth() >> 1), 
                                                 offsetY + routeTile.getHeight() * ty + (routeTile.getHeight() >> 1), 0);
                                }
                            }
                        } else if (rowDiff < 0) {
                            for (int ty = endR + 1; ty < startR; ty++) {
                                for (int tx = startC + 1; tx < endC; tx++) {
                                    g.drawBitmap(routeTile, offsetX + routeTile.getWidth() * tx, 
                                                 offsetY + routeTile.getHeight() * ty, 0);
                                }
                            }
                        } else {
                            // Same-row pair going right: one tile per column between the blocks,
                            // centred in that column. Even columns are cells and odd ones are
                            // gaps; with cellWidth 40 and stepX 10, column 1 is centred at 40 + 0
                            // + 5 = 45.
                            for (int tx = startC + 1; tx < endC; tx++) {
                                BitmapSprite bitmap = routeTile;
                                int bw = bitmap.getWidth();
                                int bh = bitmap.getHeight();
                                
                                targetTileX = offsetX + (tx + 1) / 2 * cellWidth;
                                targetGridX = tx / 2 * stepX;
                                targetPixelCenterX = targetTileX + targetGridX + (tx % 2 == 0 ? (cellWidth >> 1) : (stepX >> 1));
                                
                                // The row position uses the same even/odd rule on startR, so the
                                // tile lies on the source block's row.
                                targetTileY = offsetY + (startR + 1) / 2 * cellHeight;
                                targetGridY = startR / 2 * stepX;
                                targetPixelCenterY = targetTileY + targetGridY + (startR % 2 == 0 ? (cellHeight >> 1) : (stepX >> 1));
                                
                                // Horizontal segments going right use transform 3; the leftward
                                // case below uses transform 1.
                                SpriteRenderer.drawTransformed(g, bitmap, bw, bh, targetPixelCenterX, targetPixelCenterY, 3);
                            }
                        }
                    } else if (colDiff < 0) {
                        if (rowDiff > 0) {
                            for (int ty = startR + 1; ty < endR; ty++) {
                                for (int tx = endC + 1; tx < startC; tx++) {
                                    g.drawBitmap(routeTile, offsetX + routeTile.getWidth() * tx, 
                                                 offsetY + routeTile.getHeight() * ty, 0);
                                }
                            }
                        } else if (rowDiff < 0) {
                            for (int ty = endR + 1; ty < startR; ty++) {
                                for (int tx = endC + 1; tx < startC; tx++) {
                                    g.drawBitmap(routeTile, offsetX + routeTile.getWidth() * tx, 
                                                 offsetY + routeTile.getHeight() * ty, 0);
                                }
                            }
                        } else {
                            for (int tx = endC + 1; tx < startC; tx++) {
                                BitmapSprite bitmap = routeTile;
                                int bw = bitmap.getWidth();
                                int bh = bitmap.getHeight();
                                
                                targetTileX = offsetX + (tx + 1) / 2 * cellWidth;
                                targetGridX = tx / 2 * stepX;
                                targetPixelCenterX = targetTileX + targetGridX + (tx % 2 == 0 ? (cellWidth >> 1) : (stepX >> 1));
                                
                                targetTileY = offsetY + (startR + 1) / 2 * cellHeight;
                                targetGridY = startR / 2 * stepX;
                                targetPixelCenterY = targetTileY + targetGridY + (startR % 2 == 0 ? (cellHeight >> 1) : (stepX >> 1));
                                
                                SpriteRenderer.drawTransformed(g, bitmap, bw, bh, targetPixelCenterX, targetPixelCenterY, 1);
                            }
                        }
                    } else if (rowDiff > 0) {
                        // Same-column pair going down: one tile per row between the blocks, placed
                        // at the end block's column, which equals the start column here.
                        for (int ty = startR + 1; ty < endR; ty++) {
                            BitmapSprite bitmap = routeTile;
                            int bw = bitmap.getWidth();
                            int bh = bitmap.getHeight();
                            
                            targetTileX = offsetX + (endC + 1) / 2 * cellWidth;
                            targetGridX = endC / 2 * stepX;
                            targetPixelCenterX = targetTileX + targetGridX + (endC % 2 == 0 ? (cellWidth >> 1) : (stepX >> 1));
                            
                            targetTileY = offsetY + (ty + 1) / 2 * cellHeight;
                            targetGridY = ty / 2 * stepX;
                            targetPixelCenterY = targetTileY + targetGridY + (ty % 2 == 0 ? (cellHeight >> 1) : (stepX >> 1));
                            
                            SpriteRenderer.drawTransformed(g, bitmap, bw, bh, targetPixelCenterX, targetPixelCenterY, 2);
                        }
                    } else if (rowDiff < 0) {
                        for (int ty = endR + 1; ty < startR; ty++) {
                            BitmapSprite bitmap = routeTile;
                            
                            targetTileX = offsetX + (endC + 1) / 2 * cellWidth;
                            targetGridX = endC / 2 * stepX;
                            targetPixelCenterX = targetTileX + targetGridX + (endC % 2 == 0 ? (cellWidth >> 1) : (stepX >> 1));
                            
                            targetTileY = offsetY + (ty + 1) / 2 * cellHeight;
                            targetGridY = ty / 2 * stepX;
                            targetPixelCenterY = targetTileY + targetGridY + (ty % 2 == 0 ? (cellHeight >> 1) : (stepX >> 1));
                            
                            // Upward vertical segments are drawn with plain drawBitmap and
                            // argument 3 rather than through SpriteRenderer.
                            g.drawBitmap(bitmap, targetPixelCenterX, targetPixelCenterY, 3);
                        }
                    }
                }
            }
        }
        
        int tileX, tileY, pixelX, pixelY;
        
        // Second pass over the region's blocks: the cell image, the overlay icons, the hero blink
        // and, when drawRoutes is false, the routes.
        for (int blockIdx = 0; blockIdx < region.xs.length; blockIdx++) {
            int col = blocks[region.xs[blockIdx]].originX - regionLeft;
            int row = blocks[region.xs[blockIdx]].originY - regionTop;
            
            // Same cell and gap formula as in setCurrentId, giving the block's centre on screen;
            // the images are drawn with argument 3 at this point.
            pixelX = offsetX + ((col + 1) / 2 * cellWidth) + (col / 2 + col % 2) * stepX + (cellWidth >> 1);
            pixelY = offsetY + ((row + 1) / 2 * cellHeight) + (row / 2 + row % 2) * stepX + (cellHeight >> 1);
            
            // For format 101+, a block with a non-negative paletteSize whose tile image is loaded
            // draws that tile; other blocks draw the shared mapImage.
            if (formatVersion >= 101 && blocks[region.xs[blockIdx]].paletteSize >= 0
                    && tileImages[blocks[region.xs[blockIdx]].paletteSize] != null) {
                tileX = blocks[region.xs[blockIdx]].paletteSize;
                g.drawBitmap(tileImages[tileX], pixelX, pixelY, 3);
            } else {
                g.drawBitmap(mapImage, pixelX, pixelY, 3);
            }
            
            // depth 2 shows lockIcon until markBlockRevealed sets flipped; depth 3 always shows
            // specialIcon.
            if (blocks[region.xs[blockIdx]].depth == 2 && !blocks[region.xs[blockIdx]].flipped) {
                g.drawBitmap(lockIcon, pixelX, pixelY, 3);
            }
            
            if (blocks[region.xs[blockIdx]].depth == 3) {
                g.drawBitmap(specialIcon, pixelX, pixelY, 3);
            }
            
            int frameIdx = blocks[region.xs[blockIdx]].frameIndex;
            // The hero icon shows for 5 frames out of every 10 on the current block only, which
            // makes it blink.
            if (region.xs[blockIdx] == currentId && frameCounter % 10 < 5) {
                g.drawBitmap(heroIcon, pixelX, pixelY, 3);
            }
            
            // The same route rules as the first pass, painted here only when drawRoutes is false,
            // so blocks later in the list are drawn over these routes.
            if (!drawRoutes) {
                for (int vertexIdx = 0; vertexIdx < blocks[region.xs[blockIdx]].vertexX.length; vertexIdx++) {
                    int nextCol = blocks[blocks[region.xs[blockIdx]].vertexX[vertexIdx]].originX - regionLeft;
                    int nextRow = blocks[blocks[region.xs[blockIdx]].vertexX[vertexIdx]].originY - regionTop;
                    
                    int colDelta = nextCol - col;
                    int rowDelta = nextRow - row;
                    
                    if (colDelta > 0) {
                        if (rowDelta > 0) {
                            for (int ty = row + 1; ty < nextRow; ty++) {
                                for (int tx = col + 1; tx < nextCol; tx++) {
                                    g.drawBitmap(routeTile, offsetX + routeTile.getWidth() * tx + (routeTile.getWidth() >> 1), 
                                                 offsetY + routeTile.getHeight() * ty + (routeTile.getHeight() >> 1), 0);
                                }
                            }
                        } else if (rowDelta < 0) {
                            for (int ty = nextRow + 1; ty < row; ty++) {
                                for (int tx = col + 1; tx < nextCol; tx++) {
                                    g.drawBitmap(routeTile, offsetX + routeTile.getWidth() * tx, 
                                                 offsetY + routeTile.getHeight() * ty, 0);
                                }
                            }
                        } else {
                            for (int tx = col + 1; tx < nextCol; tx++) {
                                BitmapSprite bitmap = routeTile;
                                int bw = bitmap.getWidth();
                                int bh = bitmap.getHeight();
                                
                                tileX = offsetX + (tx + 1) / 2 * cellWidth;
                                tileY = tx / 2 * stepX;
                                pixelX = tileX + tileY + (tx % 2 == 0 ? (cellWidth >> 1) : (stepX >> 1));
                                
                                tileY = offsetY + (row + 1) / 2 * cellHeight;
                                int tileYCopy = row / 2 * stepX;
                                pixelY = tileY + tileYCopy + (row % 2 == 0 ? (cellHeight >> 1) : (stepX >> 1));
                                
                                SpriteRenderer.drawTransformed(g, bitmap, bw, bh, pixelX, pixelY, 3);
                            }
                        }
                    } else if (colDelta < 0) {
                        if (rowDelta > 0) {
                            for (int ty = row + 1; ty < nextRow; ty++) {
                                for (int tx = nextCol + 1; tx < col; tx++) {
                                    g.drawBitmap(routeTile, offsetX + routeTile.getWidth() * tx, 
                                                 offsetY + routeTile.getHeight() * ty, 0);
                                }
                            }
                        } else if (rowDelta < 0) {
                            for (int ty = nextRow + 1; ty < row; ty++) {
                                for (int tx = nextCol + 1; tx < col; tx++) {
                                    g.drawBitmap(routeTile, offsetX + routeTile.getWidth() * tx, 
                                                 offsetY + routeTile.getHeight() * ty, 0);
                                }
                            }
                        } else {
                            for (int tx = nextCol + 1; tx < col; tx++) {
                                BitmapSprite bitmap = routeTile;
                                int bw = bitmap.getWidth();
                                int bh = bitmap.getHeight();
                                
                                tileX = offsetX + (tx + 1) / 2 * cellWidth;
                                tileY = tx / 2 * stepX;
                                pixelX = tileX + tileY + (tx % 2 == 0 ? (cellWidth >> 1) : (stepX >> 1));
                                
                                tileY = offsetY + (row + 1) / 2 * cellHeight;
                                int tileYCopy = row / 2 * stepX;
                                pixelY = tileY + tileYCopy + (row % 2 == 0 ? (cellHeight >> 1) : (stepX >> 1));
                                
                                SpriteRenderer.drawTransformed(g, bitmap, bw, bh, pixelX, pixelY, 1);
                            }
                        }
                    } else if (rowDelta > 0) {
                        for (int ty = row + 1; ty < nextRow; ty++) {
                            BitmapSprite bitmap = routeTile;
                            int bw = bitmap.getWidth();
                            int bh = bitmap.getHeight();
                            
                            tileX = offsetX + (nextCol + 1) / 2 * cellWidth;
                            tileY = nextCol / 2 * stepX;
                            pixelX = tileX + tileY + (nextCol % 2 == 0 ? (cellWidth >> 1) : (stepX >> 1));
                            
                            tileY = offsetY + (ty + 1) / 2 * cellHeight;
                            int tileYCopy = ty / 2 * stepX;
                            pixelY = tileY + tileYCopy + (ty % 2 == 0 ? (cellHeight >> 1) : (stepX >> 1));
                            
                            SpriteRenderer.drawTransformed(g, bitmap, bw, bh, pixelX, pixelY, 2);
                        }
                    } else if (rowDelta < 0) {
                        for (int ty = nextRow + 1; ty < row; ty++) {
                            tileX = offsetX + (nextCol + 1) / 2 * cellWidth;
                            tileY = nextCol / 2 * stepX;
                            pixelX = tileX + tileY + (nextCol % 2 == 0 ? (cellWidth >> 1) : (stepX >> 1));
                            
                            tileY = offsetY + (ty + 1) / 2 * cellHeight;
                            int tileYCopy = ty / 2 * stepX;
                            pixelY = tileY + tileYCopy + (ty % 2 == 0 ? (cellHeight >> 1) : (stepX >> 1));
                            
                            g.drawBitmap(routeTile, pixelX, pixelY, 3);
                        }
                    }
                }
            }
        }
        
        // Resets the clip to a fixed 800 by 480 area so that the arrow widgets are not limited to
        // the viewport.
        g.setClipRect(0, 0, 800, 480);
        
        // All four arrows are disabled first, so an axis that does not scroll keeps its arrows
        // disabled.
        if (arrowUp != null) {
            arrowUp.setEnabled(false);
            arrowDown.setEnabled(false);
            arrowLeft.setEnabled(false);
            arrowRight.setEnabled(false);
        }
        
        // The scroll range on X runs from left + width - regionPixelWidth up to left. Each arrow
        // is disabled only when offsetX equals its bound exactly, which the snapping in
        // scrollWithKeys and the clamping in setCurrentId can produce.
        if (scrollableX) {
            arrowLeft.setEnabled(true);
            arrowRight.setEnabled(true);
            if (offsetX == viewport.getWidth() - regionPixelWidth + viewport.getLeft()) {
                arrowRight.setEnabled(false);
            }
            if (offsetX == viewport.getLeft()) {
                arrowLeft.setEnabled(false);
            }
        }
        
        if (scrollableY) {
            arrowUp.setEnabled(true);
            arrowDown.setEnabled(true);
            if (offsetY == viewport.getHeight() - regionPixelHeight + viewport.getTop()) {
                arrowDown.setEnabled(false);
            }
            if (offsetY == viewport.getTop()) {
                arrowUp.setEnabled(false);
            }
        }
        
        // Arrows are drawn after every state change above, so each frame shows the current scroll
        // limits.
        arrowUp.draw(g);
        arrowDown.draw(g);
        arrowLeft.draw(g);
        arrowRight.draw(g);
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Reports only visibility; it does not check ready.
     */
    public final boolean isActive() {
        return visible;
    }

    /**
     * Acts only for a point inside the viewport with state 2. It moves the offsets by the
     * difference between the point and BattleScene.cursorOverlay's offsets, then clamps them so
     * that the region always reaches the viewport's centre lines. It always returns false.
     */
    public final boolean handleDrag(int x, int y, byte state) {
        if (viewport.contains(x, y) && state == 2) {
            offsetX = x - BattleScene.cursorOverlay.offsetX + offsetX;
            offsetY = y - BattleScene.cursorOverlay.offsetY + offsetY;
            
            // The left edge may not move right of the viewport centre, and the right edge may not
            // move left of it. Example: centre 200 and width 190 keep offsetX within 10..200.
            if (offsetX >= viewport.getLeft() + (viewport.getWidth() >> 1)) {
                offsetX = viewport.getLeft() + (viewport.getWidth() >> 1);
            }
            
            if (offsetX + regionPixelWidth <= viewport.getLeft() + (viewport.getWidth() >> 1)) {
                offsetX = viewport.getLeft() + (viewport.getWidth() >> 1) - regionPixelWidth;
            }
            
            if (offsetY >= viewport.getTop() + (viewport.getHeight() >> 1)) {
                offsetY = viewport.getTop() + (viewport.getHeight() >> 1);
            }
            
            if (offsetY + regionPixelHeight <= viewport.getTop() + (viewport.getHeight() >> 1)) {
                offsetY = viewport.getTop() + (viewport.getHeight() >> 1) - regionPixelHeight;
            }
        }
        // The result does not depend on the input, so callers always see false.
        return false;
    }

    public final void setFadeColor() {
        int colorHigh = 85;
        int colorMid1 = 85;
        int colorMid2 = 85;
        // Packs 85 into each of three bytes: (85 << 16) | (85 << 8) | 85 = 0x555555.
        fadeColor = (colorHigh << 16) | (colorMid1 << 8) | colorMid2;
    }

    /**
     * Sets flipped, which hides lockIcon on a depth-2 block; ids past the end of blocks, and a
     * null blocks array, are ignored.
     */
    public final void markBlockRevealed(int blockId) {
        if (blocks != null && blockId <= blocks.length - 1 && blocks[blockId] != null) {
            blocks[blockId].flipped = true;
        }
    }

    /**
     * Moves the map 5 pixels per call while input 8, 4, 2 or 1 is pressed or held, on scrollable
     * axes only. When a limit is reached, the offset snaps exactly to the bound, so the arrow
     * check in draw can match it.
     */
    public final void scrollWithKeys() {
        if (scrollableX) {
            if (InputState.isPressed(8) || InputState.isHeld(8)) {
                // Input 8 moves the content left while part of the region still lies past the
                // viewport's right edge; otherwise offsetX is set to its minimum.
                if (viewport.getLeft() - offsetX + viewport.getWidth() < regionPixelWidth) {
                    offsetX -= 5;
                } else {
                    offsetX = viewport.getWidth() - regionPixelWidth + viewport.getLeft();
                }
            }
            
            if (InputState.isPressed(4) || InputState.isHeld(4)) {
                // Input 4 moves the content right while the region's left edge is still left of
                // the viewport; otherwise offsetX is set to viewport.getLeft().
                if (viewport.getLeft() - offsetX > 0) {
                    offsetX += 5;
                } else {
                    offsetX = viewport.getLeft();
                }
            }
        }
        
        if (scrollableY) {
            // Inputs 2 and 1 do the same on Y: 2 moves the content up and 1 moves it down, within
            // the same kind of bounds.
            if (InputState.isPressed(2) || InputState.isHeld(2)) {
                if (viewport.getTop() - offsetY + viewport.getHeight() < regionPixelHeight) {
                    offsetY -= 5;
                } else {
                    offsetY = viewport.getHeight() - regionPixelHeight + viewport.getTop();
                }
            }
            
            if (InputState.isPressed(1) || InputState.isHeld(1)) {
                if (viewport.getTop() - offsetY > 0) {
                    offsetY += 5;
                } else {
                    offsetY = viewport.getTop();
                }
            }
        }
    }

    /**
     * Each call fills the next slot with 0, so loadMapInfo must run after these calls for the
     * frameIndex bits to include them; a 33rd call throws ArrayIndexOutOfBoundsException.
     */
    public final void addActiveSlot() {
        activeIds[activeCount++] = 0;
    }

    /**
     * Reads the whole resource in one pass. Every failure is swallowed, which can leave the arrays
     * partly filled. The layout depends on the leading version: 100 has blocks and regions only;
     * 101 adds cell sizes, palette indexes, region tile lists and tile images; 102 adds colour
     * tables; 103 adds named groups. A version below 100 reads nothing past the version.
     */
    public final void loadMapInfo() {
        // Resetting to -1 makes the next setCurrentId call recompute even if it passes the id
        // shown before the reload.
        currentId = -1;
        
        try {
            // A new table on each load, so ids from an earlier file do not survive.
            regionByBlockId = new Hashtable();
            DataInputStream dis = ResourceStreams.open(mapInfoFileName);
            formatVersion = dis.readShort();
            
            int count, dataCount;
            
            // Format 100 records: six ints per block narrowed to short, then two length-prefixed
            // int lists, then regions. It has no palette or tile data, so draw always uses
            // mapImage.
            if (formatVersion == 100) {
                count = dis.readInt();
                blocks = new FrameHeader[count];
                
                for (int i = 0; i < count; i++) {
                    blocks[i] = new FrameHeader(this);
                    blocks[i].left = (short) dis.readInt();
                    blocks[i].top = (short) dis.readInt();
                    blocks[i].right = (short) dis.readInt();
                    blocks[i].bottom = (short) dis.readInt();
                    blocks[i].originX = (short) dis.readInt();
                    blocks[i].originY = (short) dis.readInt();
                    
                    dataCount = dis.readInt();
                    blocks[i].vertexX = new short[dataCount];
                    for (int j = 0; j < dataCount; j++) {
                        blocks[i].vertexX[j] = (short) dis.readInt();
                    }
                    
                    dataCount = dis.readInt();
                    blocks[i].vertexY = new short[dataCount];
                    for (int j = 0; j < dataCount; j++) {
                        blocks[i].vertexY[j] = (short) dis.readInt();
                        
                        // Sets bit k of frameIndex for each vertexY entry equal to activeIds[k];
                        // the scan stops at the first -1 slot, so gaps are never checked.
                        for (int k = 0; k < activeIds.length && activeIds[k] != -1; k++) {
                            if (blocks[i].vertexY[j] == activeIds[k]) {
                                blocks[i].frameIndex |= (1 << k);
                            }
                        }
                    }
                }
                
                count = dis.readInt();
                regions = new RegionHeader[count];
                for (int i = 0; i < count; i++) {
                    regions[i] = new RegionHeader(this);
                    regions[i].regionLeft = (short) dis.readInt();
                    regions[i].regionTop = (short) dis.readInt();
                    regions[i].regionWidth = (short) dis.readInt();
                    regions[i].regionHeight = (short) dis.readInt();
                    
                    // Odd sizes are rounded down to even, so the last column or row index is
                    // always a cell and never a gap (7 becomes 6).
                    if (regions[i].regionWidth % 2 != 0) {
                        regions[i].regionWidth--;
                    }
                    
                    if (regions[i].regionHeight % 2 != 0) {
                        regions[i].regionHeight--;
                    }
                    
                    dataCount = dis.readInt();
                    regions[i].xs = new short[dataCount];
                    for (int j = 0; j < dataCount; j++) {
                        regions[i].xs[j] = (short) dis.readInt();
                        // Registers each listed block under this region for setCurrentId.
                        regionByBlockId.put(String.valueOf(regions[i].xs[j]), String.valueOf(i));
                    }
                }
            } else if (formatVersion >= 101) {
                // Zero in either header field keeps the size derived from mapImage.
                int newCellWidth = dis.readInt();
                int newCellHeight = dis.readInt();
                
                if (newCellWidth != 0) {
                    cellWidth = newCellWidth;
                }
                if (newCellHeight != 0) {
                    cellHeight = newCellHeight;
                }
                
                // This int is ignored here; setCurrentId reads it as the byte length of the block
                // and region records so that it can jump past them.
                dis.readInt();
                count = dis.readInt();
                blocks = new FrameHeader[count];
                
                for (int i = 0; i < count; i++) {
                    blocks[i] = new FrameHeader(this);
                    blocks[i].left = (short) dis.readInt();
                    blocks[i].top = (short) dis.readInt();
                    blocks[i].right = (short) dis.readInt();
                    blocks[i].bottom = (short) dis.readInt();
                    blocks[i].originX = (short) dis.readInt();
                    blocks[i].originY = (short) dis.readInt();
                    // Newer formats clear flipped explicitly, so reloading shows the lock icons
                    // again.
                    blocks[i].flipped = false;
                    
                    dataCount = dis.readInt();
                    blocks[i].vertexX = new short[dataCount];
                    for (int j = 0; j < dataCount; j++) {
                        blocks[i].vertexX[j] = (short) dis.readInt();
                    }
                    
                    dataCount = dis.readInt();
                    blocks[i].vertexY = new short[dataCount];
                    for (int j = 0; j < dataCount; j++) {
                        blocks[i].vertexY[j] = (short) dis.readInt();
                        
                        for (int k = 0; k < activeIds.length && activeIds[k] != -1; k++) {
                            if (blocks[i].vertexY[j] == activeIds[k]) {
                                blocks[i].frameIndex |= (1 << k);
                            }
                        }
                    }
                    
                    // A flag chooses whether the block has a tile image index; -1 makes draw use
                    // mapImage.
                    if (dis.readBoolean()) {
                        blocks[i].paletteSize = dis.readInt();
                    } else {
                        blocks[i].paletteSize = -1;
                    }
                    
                    if (formatVersion >= 102) {
                        dataCount = dis.readInt();
                        // A count of -1 means no colour table. Otherwise depth becomes the largest
                        // value seen, kept as a byte, which draw uses to choose overlay icons.
                        if (dataCount != -1) {
                            blocks[i].colorTable = new int[dataCount];
                            for (int j = 0; j < dataCount; j++) {
                                blocks[i].colorTable[j] = dis.readInt();
                                if (blocks[i].colorTable[j] > blocks[i].depth) {
                                    blocks[i].depth = (byte) blocks[i].colorTable[j];
                                }
                            }
                        }
                    }
                }
                
                count = dis.readInt();
                regions = new RegionHeader[count];
                for (int i = 0; i < count; i++) {
                    regions[i] = new RegionHeader(this);
                    regions[i].regionLeft = (short) dis.readInt();
                    regions[i].regionTop = (short) dis.readInt();
                    regions[i].regionWidth = (short) dis.readInt();
                    regions[i].regionHeight = (short) dis.readInt();
                    
                    if (regions[i].regionWidth % 2 != 0) {
                        regions[i].regionWidth--;
                    }
                    
                    if (regions[i].regionHeight % 2 != 0) {
                        regions[i].regionHeight--;
                    }
                    
                    dataCount = dis.readInt();
                    regions[i].xs = new short[dataCount];
                    for (int j = 0; j < dataCount; j++) {
                        regions[i].xs[j] = (short) dis.readInt();
                        regionByBlockId.put(String.valueOf(regions[i].xs[j]), String.valueOf(i));
                    }
                    
                    // ys lists the tile image indexes this region needs; setCurrentId loads these
                    // and drops the rest.
                    dataCount = dis.readInt();
                    regions[i].ys = new short[dataCount];
                    for (int j = 0; j < dataCount; j++) {
                        regions[i].ys[j] = (short) dis.readInt();
                    }
                }
                
                count = dis.readInt();
                tileImages = new BitmapSprite[count];
                // One extra slot so that tile i's length is tileSizes[i + 1], the layout
                // setCurrentId's reader relies on.
                tileSizes = new int[count + 1];
                tileSizes[0] = 0;
                
                for (int i = 1; i < tileSizes.length; i++) {
                    tileSizes[i] = dis.readInt();
                }
                
                // Tile bytes are skipped here and loaded later for each region, so the stream ends
                // up at the group section.
                for (int i = 0; i < tileSizes.length; i++) {
                    dis.skipBytes(tileSizes[i]);
                }
                
                // Groups are read only once per instance; later loads keep the first table and
                // leave this data unread.
                if (formatVersion >= 103 && groupsByName == null) {
                    groupsByName = new Hashtable();
                    count = dis.readInt();
                    
                    for (int i = 0; i < count; i++) {
                        String groupName = dis.readUTF();
                        // The count is boxed and read back with shortValue; a negative count makes
                        // the array allocation throw, and the catch swallows it.
                        Short blockCount = dis.readShort();
                        TileLayerHeader buffer = new TileLayerHeader(this);
                        buffer.name = groupName;
                        buffer.tiles = new short[blockCount.shortValue()][];
                        buffer.collisions = new short[blockCount.shortValue()][];
                        buffer.triggers = new short[blockCount.shortValue()][];
                        
                        // Tiles, collisions and triggers come as three separate runs of blockCount
                        // length-prefixed short arrays, in that order.
                        for (int j = 0; j < blockCount.shortValue(); j++) {
                            dataCount = dis.readShort();
                            buffer.tiles[j] = new short[dataCount];
                            
                            for (int k = 0; k < buffer.tiles[j].length; k++) {
                                buffer.tiles[j][k] = dis.readShort();
                            }
                        }
                        
                        for (int j = 0; j < blockCount.shortValue(); j++) {
                            dataCount = dis.readShort();
                            buffer.collisions[j] = new short[dataCount];
                            
                            for (int k = 0; k < buffer.collisions[j].length; k++) {
                                buffer.collisions[j][k] = dis.readShort();
                            }
                        }
                        
                        for (int j = 0; j < blockCount.shortValue(); j++) {
                            dataCount = dis.readShort();
                            buffer.triggers[j] = new short[dataCount];
                            
                            for (int k = 0; k < buffer.triggers[j].length; k++) {
                                buffer.triggers[j][k] = dis.readShort();
                            }
                        }
                        
                        // A duplicate group name replaces the earlier entry.
                        groupsByName.put(buffer.name, buffer);
                    }
                }
            }
            
            // Reached only when all reads succeed; on an exception neither close call runs.
            ResourceStreams.close();
            dis.close();
        } catch (Exception ex) {
            // Ignore
        }
    }

    /**
     * Clears flipped on every block, so lock icons show again on depth-2 blocks; does nothing
     * before any load.
     */
    public final void resetBlockRevealed() {
        if (blocks != null) {
            for (int i = 0; i < blocks.length; i++) {
                blocks[i].flipped = false;
            }
        }
    }
}
