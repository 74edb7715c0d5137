/*
 * Loads a bitmap font from the asset font.bin into static tables: a width byte, a glyph count,
 * that many character codes, then the packed glyph bitmaps. ensureLoaded starts the read, and
 * loadFont gets its stream from GameConfig.openAsset; each instance holds only its own drawing
 * defaults.
 */
package android.pay.font;

import java.io.DataInputStream;
import java.io.IOException;

public final class FontTable {
	private static byte[] glyphBits; // 所有字符字形点阵数据
	private static short[] glyphCodes; // 所有字形对应的字符编码key表
	public static byte glyphWidth; // 字形宽度
	public static byte glyphStride; // 字形点阵数据单row字节个数
	private static int[] pixelBuffer = null; // 临时像素缓冲区
	private static final int[] GRADIENT_COLORS = { -4456704, -5570799, -6684894, -7798989, -8913084, -10027179,
			-11141274, -12255369, -13369464, -14483559, -15597654, -16711749 }; // 一组梯度颜色

	private int scrollOffset = 0;
	private int foreColor;
	private int backColor;
	private byte mode;

	public FontTable() {
		mode = 0;
		scrollOffset = 0;
		foreColor = 0xff0000;
		backColor = 0xffffff;
	}

	/**
	 * Calls loadFont only while pixelBuffer is null and returns its result; otherwise returns
	 * false without reading.
	 */
	public static boolean ensureLoaded() {
		if (pixelBuffer == null)
			return loadFont();
		return false;
	}

	private static boolean loadFont() {
		DataInputStream in = null;
		try {
			in = GameConfig.openAsset("font.bin");
			glyphWidth = in.readByte();
			// Bytes per bitmap row, rounded up to whole bytes: a width of 12 gives ((12 - 1) >> 3)
			// + 1 = 2.
			glyphStride = (byte) (((int) glyphWidth - 1 >> 3) + 1);
			short n = in.readShort();
			glyphCodes = new short[n];
			for (int i = 0; i < n; i++) {
				glyphCodes[i] = in.readShort();
			}
			// Each glyph takes glyphWidth rows of glyphStride bytes; a negative count or a file
			// shorter than this throws into the catch, which returns false.
			glyphBits = new byte[(int) glyphWidth * (((int) glyphWidth - 1 >> 3) + 1) * n];
			in.readFully(glyphBits);
			return true;
		} catch (Exception e) {
			System.out.println("字库初始化失败！");
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
