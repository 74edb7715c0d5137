/*
 * Builds a text Paint scaled from the default text size according to a face type, and measures
 * text with it. The constructor sizes the font and then derives the baseline from the paint's
 * descent at that size. getInstance shares one face-0 helper, while create builds a new helper on
 * each call.
 */
package app.canvas;

import android.graphics.Paint;
import android.graphics.Typeface;

public final class FontHelper
{
  private static FontHelper instance;
  private Paint paint;
  private int faceType;
  private int fontSize;
  private int baseline;
  private int flags;
  private int style;
  private Typeface typeface;
  
  private FontHelper()
  {
    flags = 0;
    style = 0;
    typeface = Typeface.DEFAULT;
  }
  

  private FontHelper(int faceType)
  {
    this();
    this.faceType = faceType;
    // Face 0 gets 1.85 times the default size, face 8 gets 1.5 times and any other value 2.35
    // times; if the default were 12, face 0 would give 22.2, truncated to 22.
    double multiplier = faceType == 0 ? 1.85D : faceType == 8 ? 1.5D : 2.35D;
    paint = new Paint();
    fontSize = ((int)(float)(multiplier * paint.getTextSize()));
    // The size must be applied before reading the font metrics, or the descent would belong to the
    // default size.
    applyTo(paint);
    int descent = paint.getFontMetricsInt().descent;
    baseline = (fontSize - descent);
  }
  
  public static FontHelper getInstance()
  {
    if (instance == null) {
      // Exceptions are swallowed, so getInstance can return null, and a later call will try again.
      try {
        instance = new FontHelper(0);
      }
      catch (Exception e) {}
    }
    return instance;
  }
  
  public static FontHelper create(int faceType)
  {
    FontHelper obj = new FontHelper(faceType);
    return obj;
  }
  
  public final int measureChar(char ch) {
    return (int)paint.measureText("" + ch);
  }
  
  public final int measureText(String str) {
    return (int)paint.measureText(str);
  }
  
  /**
   * Style bit 4 turns on underline and bit 2 gives a fake italic with a -0.25 skew; with style 0
   * neither applies.
   */
  public final void applyTo(Paint paint) {
    paint.setTypeface(typeface);
    

    paint.setUnderlineText((style & 0x4) == 4);
    boolean isItalic = (style & 0x2) == 2;
    if (isItalic) {
      paint.setTextSkewX(-0.25F);
    } else
      paint.setTextSkewX(0.0F);
    paint.setTextSize(fontSize);
  }
  
  public final int getFontSize() {
    return fontSize;
  }
  
  public final int getBaseline() {
    return baseline;
  }
}
