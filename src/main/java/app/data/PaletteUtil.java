/*
 * Shared static settings and rendering lookups: sound, effect and vibration switches, three fonts
 * with metrics taken from the first one, and a 16-entry colour palette. Both lookup methods read a
 * row of ResourceLoader.cssTable, taking a font code from column 1 and a palette index from column
 * 0, so callers style text by row index.
 */
package app.data;

import app.canvas.FontHelper;
import app.game.ResourceLoader;

public final class PaletteUtil {
    public static boolean musicOn = false;
    public static boolean sfxOn = true;
    public static boolean vibrationOn = true;

    public static final FontHelper FLAG_8 = FontHelper.create(8);
    public static final FontHelper FLAG_0 = FontHelper.create(0);
    public static final FontHelper FLAG_16 = FontHelper.create(16);
    /**
     * Derived once at class load from FLAG_8. For example, a font size of 12 gives maxIndex 11,
     * and centerIndex becomes the baseline minus 5 (11 >> 1).
     */
    public static final int maxIndex = FLAG_8.getFontSize() - 1;
    public static final int lookupIndex = FLAG_8.measureText("宽");
    private static final int levelCount = FLAG_8.getBaseline();
    public static final int centerIndex = levelCount - (maxIndex >> 1);
    public static final int[] colorPalette = { 16119760, 0, 255, 16711935, 8421504, 32768,
        65280, 8388608, 128, 8421376, 8388736, 16711680, 12632256, 32896, 16777215, 16776960 };
    /**
     * A symmetric 20-entry table that rises to 3 at indexes 9 and 10 and is zero outside indexes 7
     * to 12.
     */
    public static final int[] weightTable = { 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0 };

    public final static FontHelper formatFor(int index) {
        FontHelper font;
        // Font codes 0, 1 and 2 pick FLAG_8, FLAG_0 and FLAG_16. Any other code falls back to
        // FLAG_8.
        switch (ResourceLoader.cssTable[index][1]) {
            case 0:
                font = FLAG_8;
                break;
            case 1:
                font = FLAG_0;
                break;
            case 2:
                font = FLAG_16;
                break;
            default:
                font = FLAG_8;
        }

        return font;
    }

    public final static int colorFor(int index) {
        short entry = ResourceLoader.cssTable[index][0];
        int color;
        // Entry 0 returns the same value as colorPalette[0]. Any other entry indexes the palette
        // directly, so column 0 must hold 0 to 15 or the lookup throws
        // ArrayIndexOutOfBoundsException.
        switch (entry) {
            case 0:
                color = 16119760;
                break;
            default:
                color = colorPalette[entry];
        }

        return color;
    }

}
