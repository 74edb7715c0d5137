/*
 * Rebuilds the game's bitmap font file in place. main loads every glyph already in font.bin into
 * the sorted glyphs map, gathers candidate characters into one StringBuilder through utfStrings
 * (binary assets) and literals (Java sources), draws each character still missing with draw, and
 * writes the whole map back. Old glyphs are never redrawn, so a rerun only adds characters. The
 * map is keyed by char, so the code table and the bitmaps come out in the same ascending order and
 * glyph k always belongs to code k.
 */
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * Writes src/main/assets/font.bin, the fixed-width 12 px bitmap font that TextRenderer.loadFont
 * reads, with a glyph for every character the game draws from its data and its Java string
 * literals. Run from the repo root after any text changes:
 *
 *     java -Djava.awt.headless=true tools/FontGen.java
 *
 * The characters come from the UTF strings of string.bin, gameData.bin, choice.bin, dialog.bin and
 * scenes.bin, the GBK .txt files in the assets, the string and char literals of src/main/java, and
 * printable ASCII. The glyphs already in font.bin stay as they are (same codes, same bitmaps); new
 * characters are drawn from WenQuanYi Zen Hei. Layout: s8 size 12, s16 count, s16 code[count],
 * then count glyphs of 12 rows of 2 bytes (leftmost pixel in bit 7), and nothing after them.
 */
public class FontGen {
	/**
	 * Each glyph is 24 bytes: 12 rows of 2 bytes, 16 bits per row, of which only the 12 leftmost
	 * carry pixels.
	 */
	static final int SIZE = 12, STRIDE = 2, GLYPH = SIZE * STRIDE;
	static final String ASSETS = "src/main/assets/";
	/**
	 * TreeMap keeps chars in ascending code order, which fixes the order of the written table; a
	 * put on an existing key would replace a bitmap, so new glyphs are added only after a
	 * containsKey check.
	 */
	static final Map<Character, byte[]> glyphs = new TreeMap<>();

	public static void main(String[] args) throws Exception {
		byte[] old = Files.readAllBytes(Paths.get(ASSETS + "font.bin"));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(old));
		// Any other leading size stops the run before anything is overwritten, since font.bin is
		// written only at the end.
		if (in.readByte() != SIZE) {
			throw new IllegalStateException("font.bin is not a fixed 12 px font");
		}
		// The count is read as a signed short, so the table must stay at most 32767 glyphs for the
		// writeShort at the end to read back.
		char[] codes = new char[in.readShort()];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = in.readChar();
		}
		// All codes come before all bitmaps in the file, so the bitmaps are read in a second pass
		// in the same order.
		for (char c : codes) {
			byte[] bits = new byte[GLYPH];
			in.readFully(bits);
			glyphs.put(c, bits);
		}

		StringBuilder text = new StringBuilder();
		for (char c = ' '; c < 0x7F; c++) {
			text.append(c);
		}
		for (String name : new String[] {"string.bin", "gameData.bin", "choice.bin", "dialog.bin", "scenes.bin"}) {
			utfStrings(Files.readAllBytes(Paths.get(ASSETS + name)), text);
		}
		// Only files directly in the assets folder whose names end in .txt are read, and they are
		// decoded as GBK rather than UTF-8.
		for (File f : new File(ASSETS).listFiles((dir, name) -> name.endsWith(".txt"))) {
			text.append(new String(Files.readAllBytes(f.toPath()), Charset.forName("GBK")));
		}
		try (Stream<Path> sources = Files.walk(Paths.get("src/main/java"))) {
			// The cast turns the stream's iterator into an Iterable so a plain loop can let
			// checked exceptions from readAllBytes leave main; the try closes the directory walk.
			for (Path p : (Iterable<Path>) sources.filter(p -> p.toString().endsWith(".java"))::iterator) {
				literals(new String(Files.readAllBytes(p), "UTF-8"), text);
			}
		}

		// Size 11 matches the height of the existing glyphs; the font path is fixed, so the run
		// fails where that file is missing.
		Font font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc")).deriveFont(11f);
		int added = 0;
		for (char c : text.toString().toCharArray()) {
			// Characters below space and lone surrogate halves are skipped, since a 16-bit code
			// cannot hold a supplementary character; repeats hit containsKey after the first, and
			// characters the font cannot draw are dropped without a message.
			if (c >= ' ' && !Character.isSurrogate(c) && !glyphs.containsKey(c) && font.canDisplay(c)) {
				glyphs.put(c, draw(font, c));
				added++;
			}
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(SIZE);
		out.writeShort(glyphs.size());
		for (char c : glyphs.keySet()) {
			out.writeChar(c);
		}
		for (byte[] bits : glyphs.values()) {
			out.write(bits);
		}
		// Writing over the same file works because its bytes were all read at the start.
		Files.write(Paths.get(ASSETS + "font.bin"), bytes.toByteArray());
		System.out.println(glyphs.size() + " glyphs, " + added + " new");
	}

	/** Every run of bytes that DataInputStream.readUTF reads as a string of printable characters. */
	static void utfStrings(byte[] data, StringBuilder text) {
		// Tries every offset as the 2-byte big-endian length prefix that readUTF expects. Example:
		// bytes 00 03 61 62 63 at p give length 3, all 5 bytes fit, readUTF returns "abc", and p
		// grows by 4 so the loop's p++ lands just past the string.
		for (int p = 0; p + 2 < data.length; p++) {
			int length = (data[p] & 0xFF) << 8 | data[p + 1] & 0xFF;
			// Zero lengths add nothing and lengths running past the end cannot be read, so both
			// move on by one byte.
			if (length == 0 || p + 2 + length > data.length) {
				continue;
			}
			try {
				// The stream is limited to this prefix and its payload; malformed modified UTF-8
				// makes readUTF throw, which is caught below.
				String s = new DataInputStream(new ByteArrayInputStream(data, p, length + 2)).readUTF();
				// Any byte run that happens to decode into printable characters is taken too, so
				// stray characters can gain glyphs; a decoded string with a control character is
				// rejected and scanning resumes at the next byte, inside it.
				if (s.chars().allMatch(c -> c >= ' ')) {
					text.append(s);
					p += 1 + length;
				}
			} catch (java.io.IOException notAString) {
				// not a string here: try the next byte
			}
		}
	}

	/** The contents of the string and char literals of a Java source, escapes resolved. */
	static void literals(String src, StringBuilder text) {
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			if (c == '/' && i + 1 < src.length() && src.charAt(i + 1) == '/') {
				// i lands on the newline itself; with no newline the rest of the file is a comment
				// and nothing is left to scan.
				i = src.indexOf('\n', i);
				if (i < 0) {
					return;
				}
			} else if (c == '/' && i + 1 < src.length() && src.charAt(i + 1) == '*') {
				// indexOf points at the '*' of the closing pair, so +1 leaves i on its '/'.
				i = src.indexOf("*/", i + 2) + 1;
			} else if (c == '"' || c == '\'') {
				// The opening quote is the only delimiter, so a double quote inside a char
				// literal, or a single quote inside a string, counts as content.
				for (i++; src.charAt(i) != c; i++) {
					char k = src.charAt(i);
					if (k == '\\') {
						k = src.charAt(++i);
						if (k == 'u') {
							while (src.charAt(i) == 'u') {
								i++;
							}
							k = (char) Integer.parseInt(src.substring(i, i + 4), 16);
							i += 3;
						}
					}
					text.append(k);
				}
			}
		}
	}

	/**
	 * One glyph in the 12 px cell, drawn 11 px high (the size of the glyphs already there) on the
	 * baseline at row 10, smoothed and then cut at a mid grey, which keeps thin strokes whole.
	 */
	static byte[] draw(Font font, char c) {
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// A fresh Graphics2D on a BufferedImage paints white, so this clears the whole cell to
		// white before the black text.
		g.fillRect(0, 0, SIZE, SIZE);
		g.setColor(java.awt.Color.BLACK);
		g.setFont(font);
		// Drawn from x 0 on a baseline at row 10, leaving row 11 for descenders; anything past
		// column 11 or above row 0 is cut off.
		g.drawString(String.valueOf(c), 0, 10);
		g.dispose();
		byte[] bits = new byte[GLYPH];
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				// Black text on white gives equal grey channels, so the blue byte alone measures
				// darkness; below 144 of 255 counts as ink.
				if ((image.getRGB(x, y) & 0xFF) < 144) {
					// Row y uses bytes 2y and 2y+1 with column 0 in bit 7 of the first; for x 9
					// the mask 0x40 goes into the second byte.
					bits[y * STRIDE + (x >> 3)] |= 0x80 >> (x & 7);
				}
			}
		}
		return bits;
	}
}
