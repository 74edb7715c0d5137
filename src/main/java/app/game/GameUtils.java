/*
 * Static helpers for a 2D game that measures angles in 256 units per turn and uses fixed-point
 * tables scaled by 4096: vectorToAngle, scaleByCos and scaleBySin convert between vectors and
 * angles, and approxDistance and an integer square root feed isTargetInView and steerTowards.
 * Rectangles travel as short arrays of x1, y1, x2, y2. Each write method has a read method that
 * mirrors it, and the length headers between them are signed shorts. Text helpers split on '|',
 * wrap at width 160 and draw outlined text, preferring BattleScene.dataStore when it is set.
 * noOpA, noOpC and noOpB share cursor, bufferText and lastText to reveal a story line one
 * character per frame, so noOpA must run before the other two.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import app.canvas.AndroidDisplay;
import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;
import app.canvas.FontHelper;
import app.data.PaletteUtil;
import app.scene.StoryScreen;
import com.a.text.TextRenderer;
import game.actor.Actor;

public final class GameUtils {

	public static int fontSizeSmall = 12;
	public static int fontSizeTiny = 10;
	public static int fontSizeNormal = 13;
	public static int fontSizeLarge = 14;
	/**
	 * Number of story-line characters noOpC has revealed; noOpA resets it to 0.
	 */
	private static int cursor = 0;
	/**
	 * The full story line set by noOpA, whose growing prefix noOpC copies into lastText.
	 */
	private static String bufferText = "";
	public static String lastText;
	public static int spacing;
	static Random random = new Random();
	/**
	 * noOpA sets this to a text colour and a border colour, in the order noOpB reads colors[0] and
	 * colors[1].
	 */
	public static int[] intTable;
	/**
	 * Set true by noOpC once the current story line has been shown and held.
	 */
	public static boolean enabled = false;
	/**
	 * Index into StoryScreen.storyLines, read by noOpA and raised by noOpC.
	 */
	public static int tickCount = 0;

	public GameUtils() {
	}

	/**
	 * Returns degrees from point 1 to point 2, turning clockwise on the screen, where y grows
	 * downward, so the sine of the result has the sign of the screen y step; results lie in
	 * 0..360, except straight down or up, which give 90 or -90.
	 */
	public static float angleDegrees(int x1, int y1, int x2, int y2) {
		// The y difference is taken as y1 - y2, so a step up the screen counts as positive.
		float x = (float) x2 - x1;
		float y = (float) y1 - y2;
		double angle = 0.0;

		// Example: from (0,0) to (10,10), down and right on screen, x is 10 and y is -10, so the
		// second branch gives atan(1) and the result is 45. To (10,-10) it gives 2π minus π/4, so
		// 315.
		if (x != 0) {
			float temp = Math.abs(y / x);
			if (x > 0) {
				if (y >= 0) {
					angle = 2 * Math.PI - Math.atan(temp);
				} else {
					angle = Math.atan(temp);
				}
			} else {
				if (y >= 0) {
					angle = Math.PI + Math.atan(temp);
				} else {
					angle = Math.PI - Math.atan(temp);
				}
			}
		} else {
			// A zero x step is handled apart so that temp never divides by zero.
			if (y < 0) {
				angle = Math.PI / 2;
			} else {
				angle = -Math.PI / 2;
			}
		}
		return (float) (angle * 180 / Math.PI);
	}

	/**
	 * Maps a signed byte to 0..255, so -1 becomes 255 and table entries above 127 read as large
	 * values.
	 */
	private static int unsignedByte(byte byte0) {
		return byte0 >= 0 ? byte0 : byte0 + 256;
	}

	public static int abs(int n) {
		return n < 0 ? -n : n;
	}

	/**
	 * Reseeds from the clock plus the previous draw on every call, then folds the draw into
	 * min..max inclusive. With min 3 and max 5 the modulus is 3, giving 3, 4 or 5. max must not be
	 * below min.
	 */
	public static int randomRange(int min, int max) {
		long rd = System.currentTimeMillis() + random.nextInt();
		random.setSeed(rd);
		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}

	/**
	 * Assembles length bytes big-endian and masks each one to its own 8 bits, so the sign bits of
	 * a negative byte don't spread into higher positions.
	 */
	public static final int bytesToInt(byte byteData[], int offset, int length) {
		int value = 0;
		for (int k = length - 1; k >= 0; k--) {
			value |= (byteData[offset + k] << (8 * (length - k - 1))) & (255 << (8 * (length - k - 1)));
		}
		// For length 2 the short cast sign-extends, so bytes 0xFF and 0xFE give -2. For length 1
		// the masked 0..255 value passes through unchanged, and longer lengths return the raw
		// bits.
		switch (length) {
			case 1:
				value = (short) value;
				break;
			case 2:
				value = (short) value;
				break;
		}
		return value;
	}

	/**
	 * Appends ".png". When creation throws, it prints the stack trace and returns null, so callers
	 * must handle a null sprite.
	 */
	public static final BitmapSprite loadImage(String file) {
		BitmapSprite img = null;
		try {
			img = BitmapSprite.create(file + ".png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return img;
	}

	/**
	 * byte1 is the high byte. Masking byte0 stops its sign extension, so (0x01, 0xFF) gives 511
	 * rather than -1.
	 */
	public static short bytesToShort(byte byte1, byte byte0) {
		return (short) (byte1 << 8 | (byte0 & 255));
	}

	public static final void noOp() {
	}

	/**
	 * Fills the whole 800 by 480 area with colour 0. The clip is reset first so that a clip left
	 * over from earlier drawing can't shrink the fill.
	 */
	public static void drawBackground(CanvasPainter g) {
		g.setClipRect(0, 0, 800, 480);
		g.setColor(0);
		g.fillRect(0, 0, 800, 480);
		g.setClipRect(0, 0, 800, 480);
	}

	/**
	 * Fills x, y, w, h with color through fillRectWithColor.
	 */
	public static final void drawWithClip(CanvasPainter g, int x, int y, int w, int h, int color) {
		g.getColor();
		g.fillRectWithColor(x, y, w, h, color);
	}

	/**
	 * Sets the renderer colour only for this call and restores it afterwards, so other code
	 * sharing the renderer keeps its colour. A null renderer draws nothing.
	 */
	public static void drawStyledText(CanvasPainter g, TextRenderer renderer, int mode, String text, int x, int y, int flags, int textColor, int borderColor) {
		if (renderer != null) {
			int savedColor = renderer.getColor();
			renderer.setColor(textColor);
			renderer.drawTextAligned(g, mode, text, x, y, textColor, borderColor, flags);
			renderer.setColor(savedColor);
		}
	}

	/**
	 * When BattleScene.dataStore exists, draws through it in mode 1 and restores its colour, as
	 * drawStyledText does. Otherwise it draws on g with the PaletteUtil.FLAG_8 metrics.
	 */
	public static void drawOutlinedText(CanvasPainter g, String text, int x, int y, int flags, int textColor, int borderColor) {
		if (BattleScene.dataStore != null) {
			int savedColor = BattleScene.dataStore.getColor();
			BattleScene.dataStore.setColor(textColor);
			BattleScene.dataStore.drawTextAligned(g, 1,
				text, x, y, textColor, borderColor, flags);
			BattleScene.dataStore.setColor(savedColor);
		} else {
			// Only the fallback path centres text: an x of -1 becomes (800 - text width) / 2, so a
			// string 200 wide starts at 300.
			if (x == -1) {
				x = (800 - PaletteUtil.FLAG_8.measureText(text)) / 2;
			}
			g.setMetrics(PaletteUtil.FLAG_8);
			// A negative borderColor skips the outline. Otherwise the text is stamped one pixel
			// left, right, down and up in the border colour, and the main colour is drawn last so
			// it sits on top.
			if (borderColor >= 0) {
				g.setColor(borderColor);
				g.drawText(text, x + 1, y, flags);
				g.drawText(text, x - 1, y, flags);
				g.drawText(text, x, y + 1, flags);
				g.drawText(text, x, y - 1, flags);
			}
			g.setColor(textColor);
			g.drawText(text, x, y, flags);
		}
	}

	/**
	 * '-' draws nothing. Any other char is parsed as a decimal digit and used to index src, so src
	 * needs ten entries, as loadNumberFonts builds. A non-digit char throws NumberFormatException.
	 */
	public static void drawDigit(CanvasPainter g, BitmapSprite src[], char c, int x, int y, int anchor) {
		if (c != '-') {
			g.drawBitmap(src[Integer.parseInt(new StringBuilder(String.valueOf(c)).toString())], x, y, anchor);
		}
	}

	/**
	 * Draws each line on BattleScene.currentGraphics with fixed text and border colours, moving
	 * down by PaletteUtil.maxIndex per line.
	 */
	public static void drawLines(String lines[], int x, int y) {
		for (int i = 0; i < lines.length; i++) {
			drawOutlinedText(BattleScene.currentGraphics, lines[i], x, y + PaletteUtil.maxIndex * i, 17, 0xF5F7D0, 0x62272F);
		}
	}

	/**
	 * Writes the length as a short header followed by each int. readIntArray reads it back, so the
	 * length must fit in a signed short.
	 */
	public static final void writeIntArray(int arr[], DataOutputStream dataos) throws IOException {
		int i = arr.length;
		dataos.writeShort(i);
		for (int j = 0; j < i; j++) {
			dataos.writeInt(arr[j]);
		}
	}

	/**
	 * Same layout as writeIntArray but with short elements; readShortArray reads it back.
	 */
	public static final void writeShortArray(short arr[], DataOutputStream dataos) throws IOException {
		int i = arr.length;
		dataos.writeShort(i);
		for (int j = 0; j < i; j++) {
			dataos.writeShort(arr[j]);
		}
	}

	/**
	 * Moves the rectangle in place: indexes 0 and 2 are its x edges, and 1 and 3 its y edges.
	 */
	public static final void offsetBounds(short bounds[], int offsetX, int offsetY) {
		bounds[0] += offsetX;
		bounds[2] += offsetX;
		bounds[1] += offsetY;
		bounds[3] += offsetY;
	}

	/**
	 * The header holds the row count and the first row's length, and each row is then written at
	 * its own length. readByteMatrix reads the header length for every row, so the matrix needs at
	 * least one row and rows of equal length to read back.
	 */
	public static final void writeByteMatrix(byte arr[][], DataOutputStream dataos) throws IOException {
		int len1 = arr.length;
		int len2 = arr[0].length;
		dataos.writeShort(len1);
		dataos.writeShort(len2);
		for (int i = 0; i < len1; i++) {
			for (int j = 0; j < arr[i].length; j++) {
				dataos.writeByte(arr[i][j]);
			}
		}
	}

	/**
	 * Same layout as writeByteMatrix but with int cells; readIntMatrix reads it back.
	 */
	public static final void writeIntMatrix(int arr[][], DataOutputStream dataos) throws IOException {
		int len1 = arr.length;
		int len2 = arr[0].length;
		dataos.writeShort(len1);
		dataos.writeShort(len2);
		for (int i = 0; i < len1; i++) {
			for (int j = 0; j < arr[i].length; j++) {
				dataos.writeInt(arr[i][j]);
			}
		}
	}

	/**
	 * True when (x2, y2) lies no more than 60 units from (x1, y1) and within 30 of the 256 angle
	 * units, about 42 degrees, of facing. The squared distance passes through an integer square
	 * root: the table path when sqrtEnabled is set, a plain Newton loop otherwise.
	 */
	public static final boolean isTargetInView(int facing, int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;

		int distance = Math.abs(dx * dx) + Math.abs(dy * dy);
		int key;
		compute: {
			// A square large enough to overflow int turns negative; key 65535 then fails the range
			// test below.
			if (distance < 0) {
				key = 65535;
			} else if (sqrtEnabled) {
				// The table is built on the first call that needs it and kept in the shared static
				// field for every later call.
				if (sqrtTable == null) {
					byte sqrt4[] = new byte[256];
					sqrt4[1] = 16;
					sqrt4[2] = 22;
					sqrt4[3] = 27;
					sqrt4[4] = 32;
					sqrt4[5] = 35;
					sqrt4[6] = 39;
					sqrt4[7] = 42;
					sqrt4[8] = 45;
					sqrt4[9] = 48;
					sqrt4[10] = 50;
					sqrt4[11] = 53;
					sqrt4[12] = 55;
					sqrt4[13] = 57;
					sqrt4[14] = 59;
					sqrt4[15] = 61;
					sqrt4[16] = 64;
					sqrt4[17] = 65;
					sqrt4[18] = 67;
					sqrt4[19] = 69;
					sqrt4[20] = 71;
					sqrt4[21] = 73;
					sqrt4[22] = 75;
					sqrt4[23] = 76;
					sqrt4[24] = 78;
					sqrt4[25] = 80;
					sqrt4[26] = 81;
					sqrt4[27] = 83;
					sqrt4[28] = 84;
					sqrt4[29] = 86;
					sqrt4[30] = 87;
					sqrt4[31] = 89;
					sqrt4[32] = 90;
					sqrt4[33] = 91;
					sqrt4[34] = 93;
					sqrt4[35] = 94;
					sqrt4[36] = 96;
					sqrt4[37] = 97;
					sqrt4[38] = 98;
					sqrt4[39] = 99;
					sqrt4[40] = 101;
					sqrt4[41] = 102;
					sqrt4[42] = 103;
					sqrt4[43] = 104;
					sqrt4[44] = 106;
					sqrt4[45] = 107;
					sqrt4[46] = 108;
					sqrt4[47] = 109;
					sqrt4[48] = 110;
					sqrt4[49] = 112;
					sqrt4[50] = 113;
					sqrt4[51] = 114;
					sqrt4[52] = 115;
					sqrt4[53] = 116;
					sqrt4[54] = 117;
					sqrt4[55] = 118;
					sqrt4[56] = 119;
					sqrt4[57] = 120;
					sqrt4[58] = 121;
					sqrt4[59] = 122;
					sqrt4[60] = 123;
					sqrt4[61] = 124;
					sqrt4[62] = 125;
					sqrt4[63] = 126;
					sqrt4[64] = -128;
					sqrt4[65] = -128;
					sqrt4[66] = -127;
					sqrt4[67] = -126;
					sqrt4[68] = -125;
					sqrt4[69] = -124;
					sqrt4[70] = -123;
					sqrt4[71] = -122;
					sqrt4[72] = -121;
					sqrt4[73] = -120;
					sqrt4[74] = -119;
					sqrt4[75] = -118;
					sqrt4[76] = -117;
					sqrt4[77] = -116;
					sqrt4[78] = -115;
					sqrt4[79] = -114;
					sqrt4[80] = -113;
					sqrt4[81] = -112;
					sqrt4[82] = -112;
					sqrt4[83] = -111;
					sqrt4[84] = -110;
					sqrt4[85] = -109;
					sqrt4[86] = -108;
					sqrt4[87] = -107;
					sqrt4[88] = -106;
					sqrt4[89] = -106;
					sqrt4[90] = -105;
					sqrt4[91] = -104;
					sqrt4[92] = -103;
					sqrt4[93] = -102;
					sqrt4[94] = -101;
					sqrt4[95] = -101;
					sqrt4[96] = -100;
					sqrt4[97] = -99;
					sqrt4[98] = -98;
					sqrt4[99] = -97;
					sqrt4[100] = -96;
					sqrt4[101] = -96;
					sqrt4[102] = -95;
					sqrt4[103] = -94;
					sqrt4[104] = -93;
					sqrt4[105] = -93;
					sqrt4[106] = -92;
					sqrt4[107] = -91;
					sqrt4[108] = -90;
					sqrt4[109] = -89;
					sqrt4[110] = -89;
					sqrt4[111] = -88;
					sqrt4[112] = -87;
					sqrt4[113] = -86;
					sqrt4[114] = -86;
					sqrt4[115] = -85;
					sqrt4[116] = -84;
					sqrt4[117] = -83;
					sqrt4[118] = -83;
					sqrt4[119] = -82;
					sqrt4[120] = -81;
					sqrt4[121] = -80;
					sqrt4[122] = -80;
					sqrt4[123] = -79;
					sqrt4[124] = -78;
					sqrt4[125] = -78;
					sqrt4[126] = -77;
					sqrt4[127] = -76;
					sqrt4[128] = -75;
					sqrt4[129] = -75;
					sqrt4[130] = -74;
					sqrt4[131] = -73;
					sqrt4[132] = -73;
					sqrt4[133] = -72;
					sqrt4[134] = -71;
					sqrt4[135] = -71;
					sqrt4[136] = -70;
					sqrt4[137] = -69;
					sqrt4[138] = -69;
					sqrt4[139] = -68;
					sqrt4[140] = -67;
					sqrt4[141] = -67;
					sqrt4[142] = -66;
					sqrt4[143] = -65;
					sqrt4[144] = -64;
					sqrt4[145] = -64;
					sqrt4[146] = -63;
					sqrt4[147] = -63;
					sqrt4[148] = -62;
					sqrt4[149] = -61;
					sqrt4[150] = -61;
					sqrt4[151] = -60;
					sqrt4[152] = -59;
					sqrt4[153] = -59;
					sqrt4[154] = -58;
					sqrt4[155] = -57;
					sqrt4[156] = -57;
					sqrt4[157] = -56;
					sqrt4[158] = -55;
					sqrt4[159] = -55;
					sqrt4[160] = -54;
					sqrt4[161] = -53;
					sqrt4[162] = -53;
					sqrt4[163] = -52;
					sqrt4[164] = -52;
					sqrt4[165] = -51;
					sqrt4[166] = -50;
					sqrt4[167] = -50;
					sqrt4[168] = -49;
					sqrt4[169] = -48;
					sqrt4[170] = -48;
					sqrt4[171] = -47;
					sqrt4[172] = -47;
					sqrt4[173] = -46;
					sqrt4[174] = -45;
					sqrt4[175] = -45;
					sqrt4[176] = -44;
					sqrt4[177] = -44;
					sqrt4[178] = -43;
					sqrt4[179] = -42;
					sqrt4[180] = -42;
					sqrt4[181] = -41;
					sqrt4[182] = -41;
					sqrt4[183] = -40;
					sqrt4[184] = -39;
					sqrt4[185] = -39;
					sqrt4[186] = -38;
					sqrt4[187] = -38;
					sqrt4[188] = -37;
					sqrt4[189] = -37;
					sqrt4[190] = -36;
					sqrt4[191] = -35;
					sqrt4[192] = -35;
					sqrt4[193] = -34;
					sqrt4[194] = -34;
					sqrt4[195] = -33;
					sqrt4[196] = -32;
					sqrt4[197] = -32;
					sqrt4[198] = -31;
					sqrt4[199] = -31;
					sqrt4[200] = -30;
					sqrt4[201] = -30;
					sqrt4[202] = -29;
					sqrt4[203] = -29;
					sqrt4[204] = -28;
					sqrt4[205] = -27;
					sqrt4[206] = -27;
					sqrt4[207] = -26;
					sqrt4[208] = -26;
					sqrt4[209] = -25;
					sqrt4[210] = -25;
					sqrt4[211] = -24;
					sqrt4[212] = -24;
					sqrt4[213] = -23;
					sqrt4[214] = -22;
					sqrt4[215] = -22;
					sqrt4[216] = -21;
					sqrt4[217] = -21;
					sqrt4[218] = -20;
					sqrt4[219] = -20;
					sqrt4[220] = -19;
					sqrt4[221] = -19;
					sqrt4[222] = -18;
					sqrt4[223] = -18;
					sqrt4[224] = -17;
					sqrt4[225] = -16;
					sqrt4[226] = -16;
					sqrt4[227] = -15;
					sqrt4[228] = -15;
					sqrt4[229] = -14;
					sqrt4[230] = -14;
					sqrt4[231] = -13;
					sqrt4[232] = -13;
					sqrt4[233] = -12;
					sqrt4[234] = -12;
					sqrt4[235] = -11;
					sqrt4[236] = -11;
					sqrt4[237] = -10;
					sqrt4[238] = -10;
					sqrt4[239] = -9;
					sqrt4[240] = -9;
					sqrt4[241] = -8;
					sqrt4[242] = -8;
					sqrt4[243] = -7;
					sqrt4[244] = -7;
					sqrt4[245] = -6;
					sqrt4[246] = -6;
					sqrt4[247] = -5;
					sqrt4[248] = -5;
					sqrt4[249] = -4;
					sqrt4[250] = -4;
					sqrt4[251] = -3;
					sqrt4[252] = -3;
					sqrt4[253] = -2;
					sqrt4[254] = -2;
					sqrt4[255] = -1;
					sqrtTable = sqrt4;
				}
				// Table lookup gives a first estimate; large values are refined with Newton steps
				boolean skipRefine;
				boolean singleStep;
				// Each range shifts distance down into an 8-bit table index and scales the
				// unsigned entry by a matching shift. Ranges from 65536 up then get Newton
				// refinement: two steps from 16777216 up, one step below that.
				if (distance >= 65536) {
					if (distance >= 16777216) {
						if (distance >= 268435456) {
							if (distance >= 1073741824) {
								key = unsignedByte(sqrtTable[distance >> 24]) << 8;
							} else {
								key = unsignedByte(sqrtTable[distance >> 22]) << 7;
							}
						} else if (distance >= 67108864) {
							key = unsignedByte(sqrtTable[distance >> 20]) << 6;
						} else {
							key = unsignedByte(sqrtTable[distance >> 18]) << 5;
						}
						skipRefine = false;
						singleStep = false;
					} else {
						if (distance >= 1048576) {
							if (distance >= 4194304) {
								key = unsignedByte(sqrtTable[distance >> 16]) << 4;
							} else {
								key = unsignedByte(sqrtTable[distance >> 14]) << 3;
							}
						} else if (distance >= 262144) {
							key = unsignedByte(sqrtTable[distance >> 12]) << 2;
						} else {
							key = unsignedByte(sqrtTable[distance >> 10]) << 1;
						}
						skipRefine = false;
						singleStep = true;
					}
				} else {
					// Below 256 the entry is used directly, and break compute leaves the block
					// before the final correction.
					if (distance < 256) {
						key = unsignedByte(sqrtTable[distance]) >> 4;
						break compute;
					}
					// From 256 to 65535 the estimate gets +1 and no Newton step; the check below
					// can lower it by one.
					if (distance >= 4096) {
						if (distance >= 16384) {
							key = (unsignedByte(sqrtTable[distance >> 8]) >> 0) + 1;
						} else {
							key = (unsignedByte(sqrtTable[distance >> 6]) >> 1) + 1;
						}
					} else if (distance >= 1024) {
						key = (unsignedByte(sqrtTable[distance >> 4]) >> 2) + 1;
					} else {
						key = (unsignedByte(sqrtTable[distance >> 2]) >> 3) + 1;
					}
					skipRefine = true;
					singleStep = false;
				}
				if (!skipRefine) {
					if (singleStep) {
						// One Newton step: since + binds tighter than >>, this is (distance / key
						// + key + 1) >> 1, the average of key and distance / key rounded up.
						key = distance / key + (key + 1) >> 1;
					} else {
						int j2 = distance / key + (key + 1) >> 1;
						key = distance / j2 + (j2 + 1) >> 1;
					}
				}
				// Removes an overshoot of one, so key * key does not exceed distance after the
				// refinement.
				if (key * key > distance) {
					key--;
				}
			} else if (distance != 0) {
				// Without the table, Newton's method runs on 4 * distance until the estimate stops
				// falling, and the result is then halved. For distance 25, n is 100, the estimates
				// go 100, 50, 26, 14, 10, 10, and key becomes 5.
				int n = distance << 2;
				int n2 = n;
				int j2;
				while ((j2 = ((n / n2 + n2) / 2)) < n2) {
					n2 = j2;
				}
				key = (j2 >>> 1);
			} else {
				key = 0;
			}
		}

		boolean flag;
		// Anything farther than 60 is out of view. Otherwise the angle difference is folded into
		// 0..128: facing 250 and target angle 10 differ by 240, which folds to 16, within 30.
		if (key > 60) {
			flag = false;
		} else {
			int angle = facing - vectorToAngle(dx, dy);
			if (angle < 0) {
				angle = -angle;
			}
			if (angle > 128) {
				angle = 256 - angle;
			}
			flag = angle <= 30;
		}
		return flag;
	}

	/**
	 * Points engObj's velocity at the target and returns false while the actor still has to move.
	 * It returns true, leaving velocity untouched, when approxDistance is not above speed << 8,
	 * when speed or distance is 0, or when checkWallAhead reports a wall.
	 */
	public static final boolean steerTowards(Actor engObj, int targetX, int targetY, int speed) {
		boolean reached = true;
		int currentX = engObj.posX;
		int currentY = engObj.posY;

		int distance = approxDistance(targetX - currentX, targetY - currentY);

		if (distance != 0 && speed << 8 < distance && speed != 0) {
			if (!engObj.checkWallAhead()) {
				// Scales the step to length speed along the direction, then shifts it by 8 into
				// velocity. A target 2560 to the right with speed 4 gives velX 4 << 8 = 1024.
				int newVelX = (targetX - currentX) * speed / distance;
				int newVelY = (targetY - currentY) * speed / distance;

				engObj.velX = newVelX << 8;
				engObj.velY = newVelY << 8;
				reached = false;
			}
		}

		return reached;
	}

	/**
	 * Rectangles are x1, y1, x2, y2. A rectangle whose two x edges are equal never intersects
	 * anything, and edges that only touch don't count because every test is strict.
	 */
	public static boolean rectsIntersect(short[] boundsA, short[] boundsB) {
		return boundsA[0] != boundsA[2] &&
			boundsB[0] != boundsB[2] &&
			boundsA[0] < boundsB[2] &&
			boundsA[2] > boundsB[0] &&
			boundsA[1] < boundsB[3] &&
			boundsA[3] > boundsB[1];
	}

	/**
	 * Counts the pieces first, then fills an array of that size in a second pass. Both passes step
	 * one character past each match, which fits the one-character "|" that noOpB passes. "a|b"
	 * gives {"a", "b"}, "|a" gives {"", "a"}, "a|" gives {"a"}, and text with no separator comes
	 * back as a one-element array.
	 */
	public static String[] splitString(String text, String sep) {
		String remaining = text;
		int index = remaining.indexOf(sep);
		int count = 0;
		while (index != -1 &&
			index < remaining.length() - 1) {
			count++;
			remaining = remaining.substring(
				index + 1, remaining.length());
			index = remaining.indexOf(sep);
			if (index == -1) {
				count++;
				break;
			}
		}
		// the piece before a trailing separator
		if (index != -1 && index == remaining.length() - 1) {
			count++;
		}
		String result[];
		if (count == 0) {
			result = (new String[]{text});
		} else {
			result = new String[count];
			if (count > 0) {
				int i = 0;
				index = text.indexOf(sep);
				do {
					if (index == -1) {
						break;
					}
					result[i++] = text.substring(
						0, index);
					if (index >= text.length() - 1) {
						break;
					}
					index++;
					text = text.substring(index,
						text.length());
					index = text.indexOf(sep);
					// Once no separator remains, the rest of the text is the last piece, and the
					// next round stops on index -1.
					if (index == -1) {
						result[i] = text;
					}
				} while (true);
			}
		}
		return result;
	}

	/**
	 * Breaks at each '|' and before any character that would push the line width past 160. It
	 * measures with BattleScene.dataStore when set, counting every character as its font size, and
	 * with f otherwise. "ab|cd" gives {"ab", "cd"}, and empty text gives null rather than an empty
	 * array.
	 */
	public static String[] wrapText(String text, FontHelper f) {
		Vector vLines = new Vector(10, 5);
		StringBuffer currentLine = new StringBuffer();
		int textLen = text.length();
		int i;
		for (i = 0; i < textLen; i++) {
			char c = text.charAt(i);
			if (c == '|') {
				vLines.addElement(currentLine.toString());
				currentLine.delete(0, currentLine.length());
			} else {
				int currentLineWidth;
				int charWidth;
				if (BattleScene.dataStore == null) {
					currentLineWidth = f.measureText(currentLine.toString());
					charWidth = f.measureChar(c);
				} else {
					currentLineWidth = BattleScene.dataStore
						.measureText(currentLine.toString());
					charWidth = BattleScene.dataStore.getFontSize();
				}
				if (charWidth + currentLineWidth > 160) {
					vLines.addElement(currentLine.toString());
					currentLine.delete(0, currentLine.length());
				}
				currentLine.append(c);
			}
		}

		// The last line is added only if it holds text, so a trailing '|' adds no empty line.
		if (i == textLen) {
			if (currentLine.length() > 0) {
				vLines.addElement(currentLine.toString());
			}
		}

		int numLines = vLines.size();
		if (numLines > 0) {
			String lines[] = new String[numLines];
			for (int i1 = 0; i1 < numLines; i1++) {
				lines[i1] = ((String) vLines.elementAt(i1));
			}

			return lines;
		} else {
			return null;
		}
	}

	/**
	 * Reads the short count written by writeShortArray; a negative count makes the array
	 * allocation throw NegativeArraySizeException.
	 */
	public static final short[] readShortArray(DataInputStream dataStream)
			throws IOException {
		short count = dataStream.readShort();
		short value[] = new short[count];
		for (int l = 0; l < count; l++) {
			value[l] = dataStream.readShort();
		}
		return value;
	}

	// Binary search in the tangent table for the closest entry
	private static int atanLookup(int k) {
		// Halving search over the 33-entry table. stride starts at 16 and halves each round, so
		// after five comparisons low and high bracket k, and the closer of the two is returned.
		// For k 0 the search ends at low 0 and high 1 and returns 0; for k 4096 it returns 32.
		int low = 0;
		int stride = 16;
		int high = 32;
		int cur = 16;
		do {
			if (stride <= 0) {
				break;
			}

			stride >>= 1;
			if (atanTable[cur] > k) {
				high = cur;
				cur -= stride;
			} else {
				low = cur;
				cur += stride;
			}
		} while (true);

		return (atanTable[high] - k >= k - atanTable[low]) ? low : high;
	}

	// Angle of a vector, 256 units per full turn
	public static int vectorToAngle(int x, int y) {
		int angle = 0;

		// A zero vector returns 0.
		if (x != 0 || y != 0) {
			int xp = (x >= 0) ? x : -x;
			int yp = (y >= 0) ? y : -y;

			// Dividing the smaller component by the larger, scaled by 4096, keeps the ratio within
			// 0..4096, so atanLookup gives 0..32, up to an eighth of a turn. Steeper vectors use
			// 64 minus the lookup. For (10, 10) the ratio is 4096, the lookup gives 32, and the
			// result is 32.
			if (xp >= yp) {
				angle = ((atanLookup((yp << 12) / xp) << 0) + (0 << 0));
			} else {
				angle = ((0 - atanLookup((xp << 12) / yp)) + 64);
			}

			// Mirrors the first-quadrant angle into the others: negative y gives 256 - angle,
			// negative x gives 128 - angle, and both negative gives angle + 128. For (0, -5) the
			// steep branch gives 64, which becomes 192.
			if (x >= 0) {
				if (y < 0) {
					angle = 256 - angle;
				}
			} else if (y >= 0) {
				angle = 128 - angle;
			} else {
				angle = angle + 128;
			}
		}

		return angle;
	}

	/**
	 * Works as loadImage does, but creates the sprite through BitmapSprite.createAlt.
	 */
	public static final BitmapSprite loadImageAlt(String file) {
		BitmapSprite img = null;
		try {
			img = BitmapSprite.createAlt(file + ".png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return img;
	}

	public static boolean alwaysTrue() {
		return true;
	}

	/**
	 * Unlike rectsIntersect, edges count here: a point on any edge is inside.
	 */
	public static boolean rectContains(short bounds[], int x, int y) {
		return bounds[0] <= x && bounds[2] >= x && bounds[1] <= y
				&& bounds[3] >= y;
	}

	/**
	 * Reads the two short dimensions, then len2 ints for each row, matching writeIntMatrix when
	 * its rows share one length.
	 */
	public static final int[][] readIntMatrix(DataInputStream dataStream)
			throws IOException {
		short len1 = dataStream.readShort();
		short len2 = dataStream.readShort();
		int arr[][] = new int[len1][len2];
		for (int i = 0; i < len1; i++) {
			for (int j = 0; j < len2; j++) {
				arr[i][j] = dataStream.readInt();
			}
		}
		return arr;
	}

	/**
	 * Expects angle in 0..256. It folds the angle into 0..64 to index the 65-entry table and
	 * negates the result strictly between 64 and 192. value 100 at angle 32 gives 2896 * 100 >> 12
	 * = 70; at angle 96 the index folds to 32 and the result is -70.
	 */
	public static int scaleByCos(int value, int angle) {
		int absAngle = (angle < 128) ? angle : (256 - angle);
		int clampedAngle = (absAngle > 64) ? (128 - absAngle) : absAngle;

		int result = (cosTable[clampedAngle] * value) >> 12;

		return (angle > 64 && angle < 192) ? -result : result;
	}

	/**
	 * Opens the file through the Android AssetManager of AndroidDisplay.resources; the caller must
	 * close the stream.
	 */
	public static DataInputStream openAsset(String file) throws IOException {
		return new DataInputStream(
			AndroidDisplay.resources.getAssets().open(file));
	}

	/** Starts the story line that tickCount points at; noOpC reveals it and noOpB draws it. */
	public static void noOpA() {
		cursor = 0;
		// tickCount must be a valid index into StoryScreen.storyLines.
		bufferText = StoryScreen.storyLines[tickCount];
		lastText = "";
		// Sets the row step and the text and border colours for callers to pass on to noOpB.
		spacing = 48;
		intTable = new int[] { 0xFFFFFF, 0x444444 };
	}

	/**
	 * Mirrors writeIntArray: a short count, then that many ints.
	 */
	public static final int[] readIntArray(DataInputStream dataos)
			throws IOException {
		short i = dataos.readShort();
		int j[] = new int[i];
		for (int k = 0; k < i; k++) {
			j[k] = dataos.readInt();
		}
		return j;
	}

	/**
	 * Folds the angle the same way as scaleByCos but negates only above 128, the second half turn.
	 * value 100 at angle 160 folds to index 32 and gives -70.
	 */
	public static int scaleBySin(int value, int angle) {
		int absAngle = (angle < 128) ? angle : (256 - angle);
		int clampedAngle = (absAngle > 64) ? (128 - absAngle) : absAngle;

		int result = (sinTable[clampedAngle] * value) >> 12;

		return (angle > 128) ? -result : result;
	}

	/** Draws the shown part of the story line, a row per '|', centred between the pictures. */
	public static void noOpB(CanvasPainter g, String text, int spacing, int[] colors) {
		// Each '|' row is centred on x 400, starting at y 150 and spacing apart, with colors[0] as
		// the text colour and colors[1] as the border.
		String[] rows = splitString(text, "|");
		for (int i = 0; i < rows.length; i++) {
			drawOutlinedText(g, rows[i], 400, 150 + i * spacing, 33, colors[0], colors[1]);
		}
	}

	public static final byte[][] readByteMatrix(DataInputStream datais)
			throws IOException {
		// Mirrors writeByteMatrix: two short dimensions, then the bytes row by row.
		short i = datais.readShort();
		short j = datais.readShort();
		byte arr[][] = new byte[i][j];
		for (int k = 0; k < i; k++) {
			for (int l = 0; l < j; l++) {
				arr[k][l] = datais.readByte();
			}
		}
		return arr;
	}

	// Octagonal approximation of the vector length
	public static int approxDistance(int dx, int dy) {
		// Computes |dx| + |dy|, less 3/4 of the smaller, plus 1/8 of the smaller. (10, 10) gives 1
		// + 20 - 5 - 2 = 14 against a true 14.1, and (3, 4) gives 6 against 5.
		if (dx < 0) {
			dx = -dx;
		}
		if (dy < 0) {
			dy = -dy;
		}
		int min;
		if (dx > dy) {
			min = dy;
		} else {
			min = dx;
		}
		return (min >> 3) + (dy + dx - (min >> 1) - (min >> 2));
	}

	/**
	 * Shows one more character of the story line each frame; once the whole line has held for 45
	 * frames, raises tickCount and sets enabled so the story screen moves on.
	 */
	public static void noOpC() {
		// Math.min holds lastText at the whole line once cursor passes its end. For a 20-character
		// line the text is complete at call 20, and the equality holds only at call 65, so
		// tickCount rises once.
		cursor++;
		lastText = bufferText.substring(0, Math.min(cursor, bufferText.length()));
		if (cursor == bufferText.length() + 45) {
			enabled = true;
			tickCount++;
		}
	}

	/**
	 * Squares base power - 1 times, so base 2 with power 3 gives 16, and power 0 or 1 returns base
	 * unchanged.
	 */
	public static int power(int base, int power) {
		for (int i = 0; i < power - 1; i++)
			base *= base;
		return base;
	}

	public static final void loadNumberFonts() {
		// Each sheet loads only while its array is null, so repeated calls cost nothing. A sheet
		// is cut into ten equal-width slices, with digit i starting at x = i * width. If a sheet
		// is missing, loadImage returns null and the getWidth call throws.
		if (num0Digits == null) {
			num0Digits = new BitmapSprite[10];
			BitmapSprite sheet = loadImage("num/num0");
			int digitWidth = sheet.getWidth() / 10;
			// num0 sets digitWidth and digitHeight, and num1 overwrites them when both load, so
			// they hold the size of whichever of the two loaded last.
			GameUtils.digitWidth = digitWidth;
			int digitHeight = GameUtils.digitHeight = sheet.getHeight();
			for (int i = 0; i < 10; i++) {
				num0Digits[i] = BitmapSprite.createRegion(sheet, i * digitWidth, 0,
					digitWidth, digitHeight, 0);
			}
		}
		if (num1Digits == null) {
			num1Digits = new BitmapSprite[10];
			BitmapSprite sheet = loadImage("num/num1");
			int digitWidth = sheet.getWidth() / 10;
			GameUtils.digitWidth = digitWidth;
			int digitHeight = GameUtils.digitHeight = sheet.getHeight();
			for (int i = 0; i < 10; i++) {
				num1Digits[i] = BitmapSprite.createRegion(sheet, i * digitWidth, 0,
					digitWidth, digitHeight, 0);
			}
		}
		if (comboDigits == null) {
			comboDigits = new BitmapSprite[10];
			BitmapSprite sheet = loadImage("num/combo_num");
			int digitWidth = sheet.getWidth() / 10;
			// The combo sheet keeps its own size fields; num3 records no size.
			comboDigitWidth = digitWidth;
			int digitHeight = comboDigitHeight = sheet.getHeight();
			for (int i = 0; i < 10; i++) {
				comboDigits[i] = BitmapSprite.createRegion(sheet, i * digitWidth, 0,
					digitWidth, digitHeight, 0);
			}
		}
		if (num3Digits == null) {
			num3Digits = new BitmapSprite[10];
			BitmapSprite sheet = loadImage("num/num3");
			int digitWidth = sheet.getWidth() / 10;
			int digitHeight = sheet.getHeight();
			for (int i = 0; i < 10; i++) {
				num3Digits[i] = BitmapSprite.createRegion(sheet, i * digitWidth, 0,
					digitWidth, digitHeight, 0);
			}
		}
	}

	public static BitmapSprite num0Digits[];
	public static BitmapSprite num1Digits[];
	public static BitmapSprite comboDigits[];
	public static BitmapSprite num3Digits[];
	public static int digitWidth;
	public static int digitHeight;
	public static int comboDigitWidth;
	public static int comboDigitHeight;
	// Square root seed table, built on first use
	public static byte sqrtTable[];
	/**
	 * Setting this to false makes isTargetInView use the Newton loop without the table.
	 */
	public static boolean sqrtEnabled = true;

	// Fixed-point tables scaled by 4096
	public static short atanTable[] = new short[] { 0, 100, 201, 302, 403, 505, 607,
			710, 814, 919, 1025, 1133, 1242, 1353, 1465, 1580, 1696, 1815, 1937,
			2061, 2189, 2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361, 3533,
			3712, 3899, 4095 };
	/**
	 * 65 entries cover 0..64 units, a quarter turn, read by scaleByCos after folding.
	 */
	public static short cosTable[] = new short[] { 4096, 4094, 4091, 4084,
			4076, 4065, 4051, 4035, 4017, 3996, 3973, 3947, 3919, 3889, 3856,
			3821, 3784, 3744, 3702, 3658, 3612, 3563, 3513, 3460, 3405, 3348,
			3289, 3229, 3166, 3101, 3034, 2966, 2896, 2824, 2750, 2675, 2598,
			2519, 2439, 2358, 2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659,
			1567, 1474, 1379, 1284, 1189, 1092, 995, 897, 799, 700, 601, 501,
			401, 301, 200, 100, 0 };
	/**
	 * The same quarter turn for scaleBySin; its entries are cosTable's in reverse order.
	 */
	public static short sinTable[] = new short[] { 0, 100, 200, 301, 401, 501,
			601, 700, 799, 897, 995, 1092, 1189, 1284, 1379, 1474, 1567, 1659,
			1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358, 2439, 2519, 2598,
			2675, 2750, 2824, 2896, 2966, 3034, 3101, 3166, 3229, 3289, 3348,
			3405, 3460, 3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821, 3856,
			3889, 3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065, 4076, 4084,
			4091, 4094, 4096 };
	public static Vector eventQueue = new Vector(1);
}
