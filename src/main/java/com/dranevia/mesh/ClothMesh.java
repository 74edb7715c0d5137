package com.dranevia.mesh;

import android.graphics.Matrix;

/**
 * ScreenMesh type 표현을 위한 클래스
 * Displayable 에 세팅하여 사용한다. 
 */
public class ClothMesh {
    public int columns, rows;	    // [r] mesh columns and rows
    public int width, height;		// [r] width and height of mesh in pixels

    int pointCount;

    public float[] originalPositions;	// [r] original positions of the mesh points
    public float[] positions;			// [r] current positions of the mesh points

    public int[] heights;
    public int[] velocities;
    public boolean changed = false;

    protected Matrix transform = new Matrix();
    protected Matrix inverseTransform = new Matrix();

    /**
     * A zero width or height returns before any array is allocated, so the arrays stay null and
     * columns and rows stay 0.
     */
    public ClothMesh(int columns, int rows, int width, int height) {
        if (width == 0 || height == 0) return;

        this.columns = columns; // number of columns in the mesh
        this.rows = rows;       // number of rows in the mesh
        this.width = width;     // width of mesh in pixels
        this.height = height;   // height of mesh in pixels

        // The grid has one more point than cells on each axis, e.g. 4x3 cells give 5*4 = 20
        // points.
        pointCount = (this.columns + 1) * (this.rows + 1);

        // Each point takes two floats, x then y, so the array length is pointCount * 2.
        originalPositions = new float[pointCount << 1];
        positions = new float[pointCount << 1];
        // Fill position and original arrays with points, setting
        // original points to scaled points
        for (int i = 0, y = 0; y <= this.rows; y++) {
            // Integer arithmetic runs before the float conversion, so the row offset is truncated,
            // e.g. 480*1/7 gives 68, not 68.57.
            float targetHeight = this.height * y / this.rows;
            for (int x = 0; x <= this.columns; x++) {
                float targetWidth = this.width * x / this.columns;
                setPoint(originalPositions, i, targetWidth, targetHeight);
                setPoint(positions, i++, targetWidth, targetHeight);
            }
        }
        
        heights = new int[pointCount];
        velocities = new int[pointCount];
        
        transform.setTranslate(10,10);
        // The inverse must be recomputed whenever transform changes, or the two matrices drift
        // apart.
        transform.invert(inverseTransform);
    }

    /**
     * Point index n occupies slots 2n and 2n+1 of the array.
     */
    public static void setPoint(float[] array, int index, float x, float y) {
        array[(index << 1) + 0] = x;
        array[(index << 1) + 1] = y;
    }
    
    /**
     * Returns true only when a step ran; changed is set back to true only if some sampled height
     * or velocity was nonzero.
     */
    public boolean update() {
    	boolean result = false;
    	if (changed){
            changed = false;
            // Index of the current mesh point
            int i = 0;              
            for (int y = 0; y < rows+1; y ++) {
                for (int x = 0; x <= columns; x++) {
                	// Height and velocity cells use a row stride of columns + 1, matching positions
                	// through i.
                	if (velocities[(y * (columns + 1)) + x] !=0 || velocities[(y * (columns + 1)) + x] !=0 || heights[(y * (columns + 1)) + x]!=0 ||heights[(y * (columns + 1)) + x]!=0 )
                	{
                		changed = true;
                	}
                    // Don't attempt to update velocities for border rows
                    if (y == 0 || y == rows)
                    {
                        // The first and last rows are pinned to their original positions and their
                        // velocity is cleared.
                        velocities[(y * (columns + 1)) + x] = 0;
                        setPoint(
                        		positions, 
                                i,
                                originalPositions[(i << 1) + 0],
                                originalPositions[(i << 1) + 1]);
                        i++;
                    } else {
                        // Sum the heights of the surrounding nodes
                        velocities[(y * (columns + 1)) + x]
                                = (short) ((
                                    (heights[(y * (columns + 1)) + x - 1]
                                            + heights[(y * (columns + 1)) + x + 1]
                                            + heights[((y - 1) * (columns + 1)) + x]
                                            + heights[((y + 1) * (columns + 1)) + x]) >> 1)
                                        - velocities[(y * (columns + 1)) + x]);
                        // Attenuation
                        velocities[(y * (columns + 1)) + x] -= (velocities[(y * (columns + 1)) + x] >> 5);
                        // Offset texture positions to simulate distortion by differences
                        // in height using the surrounding 4 points as the difference
                        // Left/right
                        int textureX = heights[(y * (columns + 1)) + x - 1] - heights[(y * (columns + 1)) + x + 1];
                        // Up/down
                        int textureY = heights[((y - 1) * (columns + 1)) + x] - heights[((y + 1) * (columns + 1)) + x];
                        setPoint(
                        		positions, 
                                i, 
                                (textureX + originalPositions[(i << 1) + 0]),
                                (textureY + originalPositions[(i << 1) + 1]));
                        i++;
                    }
                }
            }
            // Swapping makes this step's result the heights for the next step; the old heights are
            // reused as velocity storage.
            int[] temp = heights;
            heights = velocities;
            velocities = temp;
            result = true;
    	}
        return result;
    }
}
