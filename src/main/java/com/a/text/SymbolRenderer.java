/*
 * Draws digits and a few symbols from a sheet of 17 equal cells across and symbolWidth rows. For
 * each character it clips to one cell at its place and draws the whole sheet shifted left by the
 * cell index and up by anchor rows, so only that cell shows.
 */
package com.a.text;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;

public final class SymbolRenderer
{   
    public BitmapSprite sheet;
    int symbolWidth;
    int cellWidth;
    int cellHeight;
	
    public SymbolRenderer(BitmapSprite bmp, int rule)
    {
        // sheet is always null in a new instance, so bmp is always taken.
        if (sheet == null)
            sheet = bmp;
        symbolWidth = rule;
        cellWidth = sheet.getWidth() / 17;
        cellHeight = sheet.getHeight() / symbolWidth ;
    }

	public final int getCellWidth() {
		return cellWidth;
	}

	public final void draw(CanvasPainter g, String text, int x, int y, int anchor) {
		int index;
		// With cellWidth 10, x 100 and '3' (cell 2) at position 2, the clip starts at 120 and the
		// sheet at 100, so cell 2 fills the clip.
		for (int j = 0; j < text.length(); j++) {
			switch (text.charAt(j)) {
			// 获取对应的下标
			case '/': {
				index = 12;
			}
				break;
			case '+':
				index = 10;
				break;
			case '?':
				index = 14;
				break;
			case '.':
				index = 15;
				break;
			case '-':
				index = 11;
				break;
			case '0':
				index = 9;
				break;
			case ':':
				index = 16;
				break;
			case '%':
				index = 13;
				break;

			default:
				// '1' is 49, so digits 1 to 9 take cells 0 to 8.
				index = text.charAt(j) - 49;
				break;

			}
			// 控制被裁剪的范围
			g.setClipRect(j * cellWidth + x, y, cellWidth, cellHeight);
			// 将图像对应的位置画出来
			g.drawBitmap(sheet, j * cellWidth + x - index * cellWidth, y - cellHeight * anchor, 0);
		}
		// 还原裁剪的范围
		g.setClipRect(0, 0, 800, 480);
	}

	public final int getCellHeight() {
		return cellHeight;
	}
}
