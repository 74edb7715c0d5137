/*
 * Checks BitmapSprite.createRegion against the eight J2ME transforms. A 2 by 3 region inside a 4
 * by 5 sprite is painted with one letter-coded colour per pixel, cut out under each transform and
 * read back row by row as letters.
 */
package app.canvas;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapSpriteTest {

	/** The region ab/cd/ef (2 wide, 3 tall) cut at (1, 1) under each J2ME transform, rows split by /. */
	private static final String[] EXPECTED = {
			"ab/cd/ef", // 0 none
			"ef/cd/ab", // 1 mirror + 180: upside down
			"ba/dc/fe", // 2 mirror
			"fe/dc/ba", // 3 rotate 180
			"ace/bdf", // 4 mirror + 270: transposed
			"eca/fdb", // 5 rotate 90 clockwise
			"bdf/ace", // 6 rotate 270
			"fdb/eca", // 7 mirror + 90
	};

	@Test
	public void eachTransformPutsThePixelsWhereJ2meDoes() {
		BitmapSprite src = BitmapSprite.create(4, 5);
		String[] rows = "ab/cd/ef".split("/");
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 2; x++) {
				// The region starts at (1, 1), so the sprite's unpainted pixels surround it and a
				// cut taking the wrong area reads as other characters.
				src.getBitmap().setPixel(1 + x, 1 + y, color(rows[y].charAt(x)));
			}
		}
		for (int t = 0; t < 8; t++) {
			// Transforms 4 to 7 swap width and height, so those outputs are 3 wide and 2 tall.
			Bitmap out = BitmapSprite.createRegion(src, 1, 1, 2, 3, t).getBitmap();
			StringBuilder got = new StringBuilder();
			for (int y = 0; y < out.getHeight(); y++) {
				got.append(y > 0 ? "/" : "");
				for (int x = 0; x < out.getWidth(); x++) {
					// The blue byte gives the letter back: blue 3 reads as c.
					got.append((char) ('a' + (out.getPixel(x, y) & 0xFF) - 1));
				}
			}
			assertEquals("transform " + t, EXPECTED[t], got.toString());
		}
	}

	/** Opaque colours whose blue channel numbers the letter (a = 1). */
	private static int color(char c) {
		// Only the low byte is set, so a to f give blue 1 to 6 with red and green zero.
		return 0xFF000000 | (c - 'a' + 1);
	}
}
