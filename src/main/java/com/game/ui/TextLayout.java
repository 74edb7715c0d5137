/*
 * Lays out a run of words and inline sprites for a RichText screen. words holds text and "$"
 * markers, and each "$" takes the next SpriteWidget from segments in order. measure finds the
 * one-line width and height. wrap is done only when that width is wider than the screen. It
 * rebuilds tokens with "&" marking line ends and records per-line heights, token starts and
 * offsets. parseSegment fills segments from short comma lists.
 */
package com.game.ui;

public final class TextLayout
{
	public String[] words; // strings and compressed sprite strings
	public String[] tokens; // strings and '&' or '$' - word breaks and sprite characters
	public SpriteWidget[] segments; // sprite info
	public int[] lineStarts; // line offsets
	public int[] lineHeights;
	public int[] lineOffsets; // line text offsets
	public int lineCount;
	public int lastWidth;
	public int totalHeight;
	public int lastLine;
	public RichText screen;

	public TextLayout(RichText textScreen) {
		this.lastLine = -1;
		this.screen = textScreen;
	}

	/**
	 * Expects words to hold at least 40 entries, tokens 45 and segments 20, and then drops all the
	 * arrays except lineHeights.
	 */
	public final void clear() {
		for (int i = 0; i < 40; i++) {
			if (this.words[i] != null) { this.words[i] = null; }
		}
		for (int i = 0; i < 45; i++) {
			if (this.tokens[i] != null) { this.tokens[i] = null; }
		}
		this.words = null;
		this.tokens = null;
		for (int i = 0; i < 20; i++) {
			if (this.segments[i] != null) { this.segments[i] = null; }
		}
		this.segments = null;
		if (this.lineStarts != null) { this.lineStarts = null; }
		this.lineStarts = null;
		this.lineOffsets = null;
	}

	// Reads three comma-separated numbers; the first and last characters are skipped as delimiters
	public final void parseSegment(String str, int segIndex)
	{
		int spriteId = -1;
		int frameX = -1;
		int frameY = -1;
		int fieldIndex = 0;
		int commaStart = 0;
		int i = 0;
		try {
			while (i < str.length()) {
				// A field ends at each comma or at the last character: "[5,12,3]" gives "5" from
				// 1..2, "12" from 3..5 and "3" from 6..7.
				if (str.charAt(i) == ',' || i ==
								str.length() - 1) {
					String val = str.substring(
									commaStart + 1, i);
					switch (fieldIndex) {
						case 0:
							spriteId =
								Integer.parseInt(
												val);
							break;
						case 1:
							frameX =
								Integer.parseInt(
												val);
							break;
						case 2:
							frameY =
								Integer.parseInt(
												val);
							break;
					}
					fieldIndex++;
					commaStart = i;
				}
				i++;
			}
			if (frameX == 26) {
				frameX = 30;
			}
			this.segments[segIndex] = new SpriteWidget(
							spriteId, frameX, frameY);
		}
		catch (Exception ex) {
			// Any parse failure is printed and leaves segments[segIndex] as it was.
			System.out.println(ex.toString());
		}
	}

	public final void wrap()
	{
		int x;
		int wordWidth;
		int lineIndex;
		int charStart;
		int curX;
		int lineOffset;
		// Skips wrapping when measure found no width or the line already fits; the end of wrap
		// sets lastWidth to the screen width, so wrap runs again only after the screen becomes
		// narrower.
		if ((this.lastWidth <= 0) || (this.lastWidth <= this.screen.width)) {
			return;
		}
		// Snapshot of the previous line mapping, used to carry offsets over to the new lines that
		// start at the same word.
		int[] oldLineStarts = new int[30];
		int[] oldLineOffsets = new int[30];
		for (int i = 0; i < 30; i++) {
			oldLineStarts[i] = this.lineStarts[i];
			oldLineOffsets[i] = this.lineOffsets[i];
		}
		this.lineHeights = new int[40];
		int maxHeight = 0;
		x = 0;
		lineIndex = 0;
		int wordIndex = 0;
		charStart = 0;
		int tokenCount = 0;
		for (int segmentIndex = 0; segmentIndex < 41; segmentIndex++) {
			if (this.words[segmentIndex] == null) {
				break;
			}
			// This test compares references, so only the same "$" string object counts as a sprite
			// marker; charStart walks segments in step.
			if (this.words[segmentIndex] == "$") {
				if (maxHeight <
								this.segments[charStart].bounds.getHeight()) {
					maxHeight =
									this.segments[charStart]
									.bounds.getHeight();
				}
				// A sprite that would cross the right edge is still emitted and is then followed
				// by a line break.
				if (x + this
										.segments[charStart]
										.bounds
										.getWidth() >
								this.screen.width) {
					this.tokens[tokenCount++] =
									"$";
					this.tokens[tokenCount++] =
									"&";
					this.lineHeights[lineIndex++] =
									maxHeight;
					x = 0;
				} else {
					this.tokens[tokenCount++] =
									"$";
					x += this.segments[charStart].
									bounds.getWidth();
				}
				maxHeight = 0;
				charStart++;
			} else {
				curX = 0;
				wordWidth = 0;
				for (int charIndex = 0; charIndex <
								this.words[segmentIndex].length();
								++charIndex) {
					int charWidth = RichText.font5.measureCharAt(
									this.words[
									segmentIndex], charIndex);
					// At the character that overflows, the piece before it becomes a token, and a
					// new line starts at that character.
					if (x + wordWidth +
											charWidth > this.screen
											.width) {
						this.tokens[tokenCount++] =
										this.words[segmentIndex]
										.substring(
														curX,
														charIndex);
						this.lineStarts[wordIndex] =
										tokenCount - 1;
						lineOffset = wordIndex++;
						this.lineOffsets[lineOffset] = -1;
						// Every old entry is scanned, so the last one whose start equals this word
						// index wins; -1 is used if none match.
						for (int k = 0; k < oldLineStarts.length; k++) {
							if (oldLineStarts[k] == segmentIndex) {
								this.lineOffsets[lineOffset] = oldLineOffsets[k];
							}
						}
						this.tokens[tokenCount++] =
										"&";
						x = 0;
						curX = charIndex;
						wordWidth = 0;
						if (maxHeight <
										RichText.font5.getFontHeight())	maxHeight =
										RichText.font5.getFontHeight();
						this.lineHeights[lineIndex++] =
										maxHeight;
					}
					wordWidth += charWidth;
					// Only the final character of a word emits its remaining piece, so every text
					// word also ends its line with "&".
					if (charIndex != this.words[
								segmentIndex].
									length() - 1 ||
									curX > charIndex) {
						continue;
					}
					this.tokens[tokenCount++] =
									this.words[segmentIndex]
									.substring(curX,
													charIndex + 1);
					this.lineStarts[wordIndex] =
									tokenCount - 1;
					lineOffset = -1;
					for (int k = 0; k < oldLineStarts.length; k++) {
						if (oldLineStarts[k] != segmentIndex) {
							continue;
						}
						lineOffset = oldLineOffsets[k];
					}
					this.lineOffsets[wordIndex++] =
									lineOffset;
					this.tokens[tokenCount++] =
									"&";
					this.lineHeights[lineIndex++] =
									RichText.font5.getFontHeight();
				}
			}
		}
		curX = 0;
		// Total height is the sum of the recorded line heights.
		for (int i = 0; i < this.lineHeights.length; i++) {
			if (this.lineHeights[i] == 0) {
				continue;
			}
			curX += this.lineHeights[i];
		}
		this.totalHeight = curX;
		this.lastWidth = this.screen.width;
	}

	public final void measure()
	{
		// Single-line pass: widths add up, and the height is the tallest sprite or the font
		// height.
		int maxValue = 0;
		int totalWidth = 0;
		int curX = 0;
		for (int w = 0; w < 40; w++) {
			if (this.words[w] == null) {
				break;
			}
			if (this.words[w] == "$") {
				if (maxValue <
								this.segments[curX]
								.bounds.getHeight()) {
					maxValue =
									this.segments[curX].
									bounds.getHeight();
				}
				totalWidth += this.segments[curX].bounds.
								getWidth();
				curX++;
				continue;
			}
			if (this.words[w].equals("-")) {
				totalWidth += RichText.font5.measureText(this.words[w]);
				// A "-" word sets the height to 2, replacing any larger height found earlier.
				maxValue = 2;
				continue;
			}
			totalWidth += RichText.font5.measureText(this.words[w]);
			if (maxValue < RichText.font5.getFontHeight()) {
				maxValue = RichText.font5.getFontHeight();
			}
		}
		this.lastWidth = totalWidth;
		this.totalHeight = maxValue;
	}
}
