/*
 * Renders text with a bitmap font loaded from a resource: the constructor calls loadFont, which
 * fills a map from character code to glyph number, the packed 1-bit glyph bitmaps and, for
 * proportional fonts, per-glyph advances. drawTextFull measures the string, shifts the position by
 * the anchor bits, rasterises each glyph into the shared pixelBuffer in one of four styles and
 * blits it with one drawColors call. The other draw methods only choose the colours, anchor and
 * style they pass on.
 */
package com.a.text;

import com.stream.resource.ResourceStreams;
import app.game.Debug;
import app.canvas.CanvasPainter;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class TextRenderer
{

    /**
     * Style 2 colours each pixel by its glyph row, so it covers fonts of at most 12 rows.
     */
    private static final int GRADIENT_COLORS[] = {
        -4456704, -5570799, -6684894, -7798989, -8913084, -10027179, -11141274, -12255369, -13369464, -14483559, 
        -15597654, -16711749
    };
    private byte glyphBits[];
    /**
     * Maps a character code, boxed as Short, to the glyph's position in glyphBits and
     * glyphAdvances.
     */
    Hashtable glyphIndexMap;
    /**
     * Set when the font file's first byte is outside 9 to 200; widths then come from glyphAdvances
     * instead of the half or full fontSize rule.
     */
    boolean proportional;
    public byte glyphStride;
    public byte fontSize;
    private short glyphAdvances[];
    /**
     * Shared by all instances and replaced by every draw, so its pixels last only until the next
     * draw.
     */
    private static int pixelBuffer[] = null;
    private int styleFlags;
    private byte alignment;
    private int color;
    private int backColor;
    private boolean opaque;
    private int textLength;
    /**
     * Static, so it holds the width of the last string drawn by any instance.
     */
    private static int textWidth;

    public TextRenderer(String fileName)
    {
        proportional = false;
        fontSize = 12;
        glyphAdvances = null;
        // The map is always null here, so every construction reads the font; fontSize 12 stays
        // only if the read fails before the size is read.
        if(glyphIndexMap == null)
            loadFont(fileName);
        styleFlags = 0;
        alignment = 0;
        color = 0xff0000;
        backColor = 0xffffff;
    }

    /**
     * Callers narrow a char to short the same way readShort stored the codes, so codes above
     * 0x7FFF still match; unknown characters give -1.
     */
    private final int glyphIndex(short wordID)
    {
        if(glyphIndexMap.containsKey(new Short(wordID)))
            return ((Integer)glyphIndexMap.get(new Short(wordID))).intValue();
        else
            return -1;
    }

    private final void allocateBuffer(int amount, int fontColor, int bgColor)
    {
        // A fresh array is all zeros, and zero marks pixels no glyph touched, which the outline in
        // style 1 tests for.
        pixelBuffer = null;
        pixelBuffer = new int[amount];
        // The colour fields are replaced here after any value the caller stored, so the drawn
        // colour is the opacity-adjusted argument.
        color = opaqueColor(fontColor);
        backColor = opaqueColor(bgColor);
    }


    private static final void blitPixels(CanvasPainter g, int apix[], int pitch, int x, int y, int width, int height)
    {
        try
        {
            // Exceptions from drawing are printed and swallowed, so a failed blit leaves the
            // caller running.
            g.drawColors(apix, pitch, x, y, width, height);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void loadFont(String fileName)
    {
        DataInputStream dataInputStream = null;
        try
        {
            dataInputStream = ResourceStreams.open(fileName);
            // A first byte of 9 to 200 is a fixed-width font's size; any other value, negative
            // bytes included, marks a proportional font whose size is the next byte.
            int sign = dataInputStream.readByte();
            if(glyphIndexMap == null)
                glyphIndexMap = new Hashtable();
            glyphIndexMap.clear();
            if(sign <= 200 && sign >= 9)
            {
                fontSize = (byte)sign;
                // A 12-pixel font gives ((12 - 1) >> 3) + 1 = 2 bytes per row and 24 bytes per
                // glyph.
                glyphStride = (byte)((fontSize - 1 >> 3) + 1);
                short glyphCount = dataInputStream.readShort();
                for(int i = 0; i < glyphCount; i++)
                {
                    short utfCode = dataInputStream.readShort();
                    glyphIndexMap.put(new Short(utfCode), new Integer(i));
                }

                // Fixed-width layout: all glyph bitmaps follow the code list as one block.
                glyphBits = new byte[fontSize * ((fontSize - 1 >> 3) + 1) * glyphCount];
                dataInputStream.readFully(glyphBits);

            } else
            {
                proportional = true;
                fontSize = dataInputStream.readByte();
                glyphStride = (byte)((fontSize - 1 >> 3) + 1);
                short glyphCount = dataInputStream.readShort();
                glyphAdvances = new short[glyphCount];
                for(int i = 0; i < glyphCount; i++)
                {
                    short utfCode = dataInputStream.readShort();
                    glyphIndexMap.put(new Short(utfCode), new Integer(i));
                }

                int glyphBufferSize = fontSize * ((fontSize - 1 >> 3) + 1);
                glyphBits = new byte[glyphCount * glyphBufferSize];
                // Proportional layout: each glyph is a short advance followed by its bitmap bytes;
                // l and k step together, so advance k pairs with bitmap k.
                for(int i = 0,k = 0,l = 0; k < glyphCount; k++)
                {
                    glyphAdvances[l++] = dataInputStream.readShort();
                    for(int j = 0; j < glyphBufferSize; j++)
                        glyphBits[i++] = dataInputStream.readByte();

                }

            }
        }
        catch(Exception e)
        {
            // Any failure, a short file included, is only traced; the map may then hold codes
            // whose bitmaps were not read.
            Debug.trace("\u5B57\u5E93\u521D\u59CB\u5316\u5931\u8D25\uFF01");
        }
        finally {
        	try {
				ResourceStreams.close();
				if (dataInputStream != null)
					dataInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }

    private int opaqueColor(int fontColor)
    {
        // With opaque false the top byte is forced to 0xff (0x123456 becomes 0xff123456); with
        // opaque true the value passes unchanged.
        return !opaque ? 0xff000000 | fontColor & 0xffffff : fontColor;
    }

    /**
     * In fixed mode a character below 0x7f takes fontSize / 2 + 1 and any other fontSize, so with
     * fontSize 12 "A" plus a CJK character gives 7 + 12 = 19; in proportional mode unknown
     * characters add nothing.
     */
    private short measureWidth(String text)
    {
        short i = 0;
        for(int j = text.length() - 1; j >= 0; j--)
            if(!proportional)
            {
                if(text.charAt(j) < '\177')
                    i = (short)(i + (short)(fontSize >> 1) + 1);
                else
                    i += fontSize;
            } else
            if(glyphIndex((short)text.charAt(j)) >= 0)
                i += glyphAdvances[glyphIndex((short)text.charAt(j))];

        return i;
    }

    public final int getColor()
    {
        return color;
    }

    public final int getFontHeight()
    {
        return fontSize;
    }

    public final int measureText(String text)
    {
        return measureWidth(text);
    }

    public final int measureCharAt(String text, int index)
    {
        // An index outside the string throws from substring.
        return measureWidth(text.substring(index, index + 1));
    }

    public final void setColor(int fontColor)
    {
        color = fontColor;
    }

    public final void drawTextAligned(CanvasPainter g, int textMode, String text, 
    		int x, int y, int textColor, int bgColor, int anchor)
    {
        // In every drawn style allocateBuffer overwrites these fields again from the arguments.
        color = textColor;
        backColor = bgColor;
        drawTextFull(g, text, x, y, anchor, color, backColor, (byte)textMode);
    }

    public final void drawText(CanvasPainter g, String text, int x, int y)
    {
        drawTextFull(g, text, x, y, 0, color, backColor, (byte)0);
    }

    public final void drawTextWithFlags(CanvasPainter g, String text, int x, int y, int anchor, byte textMode)
    {
        drawTextFull(g, text, x, y, anchor, color, backColor, textMode);
    }

    public final void drawTextColored(CanvasPainter g, String text, int x, int y, 
    		int color, int anchor)
    {
        this.color = color;
        // Style 1 is the outline style, and this fixed back colour becomes the outline.
        backColor = 0x62272F;
        drawTextFull(g, text, x, y, anchor, this.color, backColor, (byte)1);
    }

    public final void drawTextFull(CanvasPainter g, String text, int xPos, int yPos, 
    		int anchor, int foreColor, int backColor, byte style)
    {
        try
        {
            textLength = text.length();
            // An empty string returns before a zero-size buffer is built.
            if(textLength == 0)
                return;
            textWidth = measureWidth(text);
            int drawX = textWidth;
            // Anchor bit 1 subtracts half the width and bit 8 all of it, otherwise the text starts
            // at xPos: width 38 with bit 1 at xPos 400 starts at 381.
            if((anchor & 1) != 0)
                drawX >>= 1;
            else
            if((anchor & 8) != 0);
            else
                drawX = 0;
            drawX = xPos - drawX;
            int drawY = fontSize;
            // Bits 2 and 0x40 subtract half of fontSize and 0x20 all of it; with none the top of
            // the text sits at yPos.
            if((anchor & 2) != 0)
                drawY >>= 1;
            else
            if((anchor & 0x20) != 0);
            else
            if((anchor & 0x40) != 0)
                drawY >>= 1;
            else
                drawY = 0;
            drawY = yPos - drawY;
            // Style 0 draws ink only, 1 ink with a one-pixel outline, 2 ink in the row gradient, 3
            // ink on a filled box; any other value draws nothing.
            switch(style)
            {
            default:
                break;

            case 0: 
                allocateBuffer(textWidth * fontSize, foreColor, -1);
                if(pixelBuffer == null)
                    break;
                try
                {
                    int k = 0;
                    for(int j1 = 0; j1 < textLength; j1++)
                    {
                        char ch = text.charAt(j1);
                        int glyphCode = glyphIndex((short)ch);
                        // Fixed-width ASCII glyphs use only their left fontSize / 2 + 1 columns,
                        // matching measureWidth; k is the running x offset of the current glyph.
                        int glyphWidth;
                        if(proportional)
                            glyphWidth = glyphCode >= 0 ? glyphAdvances[glyphCode] : 0;
                        else
                        if(ch < '\177')
                            glyphWidth = (fontSize >> 1) + 1;
                        else
                            glyphWidth = fontSize;                        
                        // Unknown glyphs skip the loops but still move k by their width, leaving a
                        // gap, which is 0 in proportional mode.
                        for(int y = fontSize - 1; y >= 0 && glyphCode >= 0; y--)
                        {
                            for(int x = glyphWidth - 1; x >= 0; x--)
                            {
                                // Rows are glyphStride bytes with the leftmost pixel in the top
                                // bit: fontSize 12, glyph 3, row 5, column 9 gives byte 72 + 10 +
                                // 1 = 83 and mask 0x80 >> 1 = 0x40.
                                int bitIndex = fontSize * glyphStride * glyphCode +
                                		glyphStride * y + (x >> 3);
                                int _flag1 = 0x80 >> (x & 7);
                                if((glyphBits[bitIndex] & _flag1) != 0)
                                {
                                	// The buffer is one strip textWidth wide, so a pixel lands at
                                	// y times textWidth plus its column within the string.
                                	int pixel = textWidth * y + x + k;
                                    pixelBuffer[pixel] = color;
                                }
                            }

                        }

                        k += glyphWidth;
                    }
                    blitPixels(g, pixelBuffer, textWidth, drawX, drawY, textWidth, fontSize);
                }
                catch(Exception _ex)
                {
                	_ex.printStackTrace();
                }
                break;
                
            case 2: 
                // Both colours are -1 because style 2 takes its colours from GRADIENT_COLORS.
                allocateBuffer(textWidth * fontSize, -1, -1);
                if(pixelBuffer == null)
                    break;
                try
                {                	
                    int k = 0;
                    for(int j1 = 0; j1 < textLength; j1++)
                    {
                        char ch = text.charAt(j1);
                        int glyphCode = glyphIndex((short)ch);
                        int glyphWidth;
                        if(proportional)
                            glyphWidth = glyphCode >= 0 ? glyphAdvances[glyphCode] : 0;
                        else
                        if(ch < '\177')
                            glyphWidth = (fontSize >> 1) + 1;
                        else
                            glyphWidth = fontSize;                        
                        for(int y = fontSize - 1; y >= 0 && glyphCode >= 0; y--)
                        {
                            for(int x = glyphWidth - 1; x >= 0; x--)
                            {
                                int byteIndex = fontSize * glyphStride * glyphCode +
                                		glyphStride * y + (x >> 3);
                                int _flag1 = 0x80 >> (x & 7);
                                if((glyphBits[byteIndex] & _flag1) != 0)
                                    pixelBuffer[textWidth * y + x + k] = GRADIENT_COLORS[y];
                            }

                        }

                        k += glyphWidth;
                    }
                    blitPixels(g, pixelBuffer, textWidth, drawX, drawY, textWidth, fontSize);
                }
                catch(Exception _ex)
                {
                	_ex.printStackTrace();
                }
                break;

            case 3: 
                allocateBuffer(textWidth * fontSize, foreColor, backColor);
                if(pixelBuffer == null)
                    break;
                try
                {                    
                    int k = 0;
                    for(int j1 = 0; j1 < textLength; j1++)
                    {
                        char ch = text.charAt(j1);
                        int glyphCode = glyphIndex((short)ch);
                        int glyphWidth;
                        if(proportional)
                            glyphWidth = glyphCode >= 0 ? glyphAdvances[glyphCode] : 0;
                        else
                        if(ch < '\177')
                            glyphWidth = (fontSize >> 1) + 1;
                        else
                            glyphWidth = fontSize;
                        for(int y = fontSize - 1; y >= 0 && glyphCode >= 0; y--)
                        {                            
                            for(int x = glyphWidth - 1; x >= 0; x--)
                            {
                                int byteIndex = fontSize * glyphStride * glyphCode +
                                		glyphStride * y + (x >> 3);
                                int _flag1 = 0x80 >> (x & 7);
                                // Every pixel of a known glyph's cell is written, giving a solid
                                // box of backColor behind the ink.
                                if((glyphBits[byteIndex] & _flag1) != 0)
                                	pixelBuffer[textWidth * y + x + k] = color;
                                else
                                	pixelBuffer[textWidth * y + x + k] = this.backColor;
                            }

                        }

                        k += glyphWidth;
                    }
                    blitPixels(g, pixelBuffer, textWidth, drawX, drawY, textWidth, fontSize);
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                }
                break;

           case 1:
            	// Two extra rows leave room for the outline above and below; rowOffset starts at
            	// textWidth, so glyphs are drawn one row down.
            	allocateBuffer(textWidth * (fontSize + 2), foreColor, backColor);
                if(pixelBuffer == null)
                    break;
                try
                {                	
                    int rowOffset = textWidth;
                    for(int j1 = 0; j1 < textLength; j1++)
                    {
                        char ch = text.charAt(j1);
                        int glyphCode = glyphIndex((short)ch);
                        int glyphWidth;
                        if(proportional)
                        {
                            if(glyphCode >= 0)
                                glyphWidth = glyphAdvances[glyphCode];
                            else
                                glyphWidth = 0;
                        } else
                        if(ch < '\177')
                            glyphWidth = (fontSize >> 1) + 1;
                        else
                            glyphWidth = fontSize;
                        for(int y = fontSize - 1; y >= 0 && glyphCode >= 0; y--)
                        {
                            for(int x = glyphWidth - 1; x >= 0; x--)
                            {
                                int byteIndex = fontSize * glyphStride * glyphCode +
                                		glyphStride * y + (x >> 3);
                                int _flag1 = 0x80 >> (x & 7);
                                if((glyphBits[byteIndex] & _flag1) != 0)
                                {
                                    // outline: fill empty neighbours with the back color
                                    int pixelIndex = textWidth * y + x + rowOffset;
                                    pixelBuffer[pixelIndex] = color;
                                    // Only zero neighbours take the outline colour while ink is
                                    // written regardless, so ink always wins; left and right stay
                                    // inside the glyph's cell, and up and down fit because of the
                                    // extra rows.
                                    if(x > 0 && pixelBuffer[pixelIndex - 1] == 0)
                                        pixelBuffer[pixelIndex - 1] = this.backColor;
                                    if(x < glyphWidth - 1 && pixelBuffer[pixelIndex + 1] == 0)
                                        pixelBuffer[pixelIndex + 1] = this.backColor;
                                    if(pixelBuffer[pixelIndex - textWidth] == 0)
                                        pixelBuffer[pixelIndex - textWidth] = this.backColor;
                                    if(pixelBuffer[pixelIndex + textWidth] == 0)
                                        pixelBuffer[pixelIndex + textWidth] = this.backColor;
                                }
                            }

                        }

                        rowOffset += glyphWidth;
                    }

                    blitPixels(g, pixelBuffer, textWidth, drawX, drawY, textWidth, fontSize + 2);
                }
                catch(Exception _ex)
                {
                	_ex.printStackTrace();
                }
                break;
            }
            return;
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }

    /**
     * opaqueColor reads this when a draw allocates its buffer, so it affects the next draw.
     */
    public final void setOpaque(boolean isOpaque)
    {
        opaque = isOpaque;
    }

    public final int getBackColor() {
		return backColor;
	}

	public final void setBackColor(int backColor) {
		this.backColor = backColor;
	}

	public final boolean isOpaque()
    {
        return opaque;
    }


	public final int getFontSize() {
		return fontSize;
	}

}
