package com.dranevia.mesh;

/**
 * 800x480 화면 좌표에 맞춘 메시
 */
public final class ScreenMesh extends ClothMesh {
    public ScreenMesh(int columns, int rows) {
        // Passing zeros makes the parent constructor return early, so every field is set here
        // instead.
        super(0, 0, 0, 0);

        this.columns = columns; // number of columns in the mesh
        this.rows = rows;       // number of rows in the mesh
        this.width = 800;     // width of mesh in pixels
        this.height = 480;   // height of mesh in pixels

        pointCount = (this.columns + 1) * (this.rows + 1);

        // Only positions is allocated; originalPositions, heights and velocities stay null.
        positions = new float[pointCount << 1];
        // Fill position array with scaled points
        for (int i = 0, y = 0; y <= this.rows; y++) {
            float targetHeight = this.height * y / this.rows;
            for (int x = 0; x <= this.columns; x++) {
                float targetWidth = this.width * x / this.columns;
                setPoint(positions, i++, targetWidth, targetHeight);
            }
        }

        // Setting changed has no effect through update, which is overridden below to return true
        // without stepping.
        changed = true;
    }

    public final float getX(int col, int row) {
        // The row stride is columns + 1, the number of points per row.
        return positions[2 * (row * (columns + 1) + col) + 0];
    }

    public final float getY(int col, int row) {
        return positions[2 * (row * (columns + 1) + col) + 1];
    }

    public final void setPointAt(int col, int row, float value1, float value2) {
        setPoint(positions, col + (row * (columns + 1)), value1, value2);
    }

    /**
     * Always reports a change without touching positions, so callers redraw every time.
     */
    @Override
    public final boolean update() {
        return true;
    }
}
