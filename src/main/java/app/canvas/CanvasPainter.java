/*
 * Draws shapes, text, bitmaps and pixel arrays onto an Android Canvas using one Paint, with
 * integer coordinates shifted by a per-instance offset that translate accumulates. Each fill
 * method switches the paint to FILL for a single draw and then sets it back to STROKE, so STROKE
 * is the paint's resting style between calls. Rotations and scales go straight to the canvas and
 * are copied into a static matrix, which setClipRect reapplies after its restore and save. A
 * static global clip, switched on by setGlobalClip and off by resetPaint, limits the bitmap and
 * pixel-array draws; without it those draws are culled against a fixed 800x480 area. Scratch
 * rectangles, paths and matrices are static, so every instance shares and overwrites them.
 */
package app.canvas;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

public final class CanvasPainter {
	/**
	 * Font measurements that drawText uses for vertical alignment; if it is null, it is refilled
	 * from FontHelper.getInstance() before use.
	 */
	private FontHelper metrics;
	private Paint paint;
	Canvas canvas = null;
	/**
	 * offsetX and offsetY accumulate through translate and are added to the coordinates of the
	 * rect, oval, triangle, line, text, bitmap and pixel-array draws, but not to fillPath,
	 * drawBitmapTransformed or drawBitmapMatrix.
	 */
	private int offsetX;
	private int offsetY;
	
	// Pre-allocated arrays/helpers
	static public short[] boundsShorts = new short[4];
	static public Matrix sharedMatrix;
	/**
	 * Holds the last clip set by setClipRect, in canvas coordinates with the offset already added;
	 * packClipBounds reads it.
	 */
	static public Rect clipRect = new Rect();
	static RectF scratchRectF = new RectF();
	static private Rect tempRect1 = new Rect();
	static private Rect tempRect2 = new Rect();
	static private Matrix spareMatrix1 = new Matrix();
	static private Matrix spareMatrix2 = new Matrix();
	static private Matrix spareMatrix3 = new Matrix();
	
	static Matrix tmpMatrix = new Matrix();
	/**
	 * Copy of the canvas matrix taken after each rotate or scale; because it is static, all
	 * painters share it, and setClipRect puts it back after its restore.
	 */
	private static Matrix currentMatrix = new Matrix();

	LinearGradient gradient;
	ColorMatrixColorFilter colorFilter;
	BlurMaskFilter blurFilter;

	/**
	 * Stored as left, top, right and bottom in canvas coordinates; it is consulted only while
	 * clipEnabled is true.
	 */
	public static Rect globalClip = new Rect(0, 0, 0, 0);
	public static boolean clipEnabled = false;
	public static Rect tmpRect = new Rect(0, 0, 0, 0);
	static RectF arcRect = new RectF();
	static Path trianglePath = new Path();
	public static int unusedCountA = 0;
	public static int unusedCountB = 0;
	public static float unitScale = 1.0F;
	public static int unusedCountC = 0;
	public static Path sparePath = new Path();

	public CanvasPainter() {
		this(new Canvas());
	}

	/**
	 * The paint starts as a non-antialiased stroke with subpixel text; the metrics are fetched
	 * here, but their font settings reach the paint only through setMetrics.
	 */
	public CanvasPainter(Canvas canvas) {
		this.canvas = canvas;
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setPathEffect(null);
		paint.setAntiAlias(false);
		paint.setSubpixelText(true);
		metrics = FontHelper.getInstance();
	}

	/**
	 * Converts clipRect to x, y, width and height, cutting each to a short, so values outside
	 * -32768..32767 wrap; for example, a clip of (10,20)-(110,70) gives {10,20,100,50}. The same
	 * static array is returned every time, so a later call overwrites what an earlier caller
	 * holds.
	 */
	public static short[] packClipBounds() {
		boundsShorts[0] = (short) clipRect.left;
		boundsShorts[1] = (short) clipRect.top;
		boundsShorts[2] = (short) (clipRect.right - clipRect.left);
		boundsShorts[3] = (short) (clipRect.bottom - clipRect.top);
		return boundsShorts;
	}

	/**
	 * Turns width and height into right and bottom edges; the clip stays on for all painters until
	 * resetPaint runs.
	 */
	public static void setGlobalClip(int x, int y, int w, int h) {
		clipEnabled = true;
		globalClip.set(x, y, x + w, y + h);
	}

	public final int getColor() {
		return this.paint.getColor();
	}

	public final void drawChar(char ch, int x, int y) {
		// Anchor 20 gives 20&0xD = 4, which is neither 1 nor 8, so the text is left-aligned; it
		// also gives 20&0x72 = 16, so y is moved down by the baseline.
		drawText(new String(new char[] { ch }), x, y, 20);
	}

	public final void scale(float sx, float sy, int cx, int cy) {
		this.canvas.scale(sx, sy, cx, cy);
		currentMatrix.set(this.canvas.getMatrix());
	}

	public final void setColor(int color) {
		int finalColor = color;
		// The arithmetic shift gives 0 only when the top byte is 0, so 0x00FF0000 becomes
		// 0xFFFF0000, while any color whose alpha is nonzero is kept as given; a fully transparent
		// color therefore cannot be set through this method.
		if ((color >> 24) == 0) {
			finalColor = color | 0xFF000000;
		}
		this.paint.setColor(finalColor);
	}

	/**
	 * Only the stored offset changes, not the canvas matrix, and repeated calls add up, so
	 * translate(5,0) twice shifts later draws by 10.
	 */
	public final void translate(int dx, int dy) {
		this.offsetX += dx;
		this.offsetY += dy;
	}

	public final void rotate(int angle, int cx, int cy) {
		this.canvas.rotate(angle, cx, cy);
		currentMatrix.set(this.canvas.getMatrix());
	}

	/**
	 * The restore pops the save made by the previous setClipRect, so the new clip replaces the old
	 * one rather than intersecting with it; on the first call there is nothing to pop and the
	 * IllegalStateException is swallowed. The restore also reverts the canvas matrix, which is why
	 * currentMatrix is set again after the clip.
	 */
	public final void setClipRect(int x, int y, int w, int h) {
		try {
			this.canvas.restore();
		} catch (IllegalStateException localIllegalStateException) {
		}
		int left = this.offsetX + x;
		int top = this.offsetY + y;
		int right = left + w;
		int bottom = top + h;
		clipRect.set(left, top, right, bottom);

		this.canvas.save();
		this.canvas.clipRect(clipRect);
		if (!currentMatrix.isIdentity())
			this.canvas.setMatrix(currentMatrix);
	}

	public final void fillRectWithColor(int x, int y, int w, int h, int color) {
		// The previous color is put back through setColor, so a saved color whose top byte is 0
		// comes back opaque.
		int originalColor = this.paint.getColor();
		setColor(color);
		fillRect(x, y, w, h);
		setColor(originalColor);
	}

	public final void fillRoundRect(int x, int y, int w, int h, int arcW,
			int arcH) {
		int left = this.offsetX + x;
		int top = this.offsetY + y;
		int right = left + w;
		int bottom = top + h;

		this.paint.setStyle(Paint.Style.FILL);
		arcRect.set(left, top, right, bottom);
		this.canvas.drawRoundRect(arcRect, arcW, arcH, this.paint);
		this.paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * The gradient is built in canvas coordinates without the painter offset, and REPEAT tiles it
	 * beyond the two end points; it stays on the paint for every later draw until clearShader.
	 */
	public final void setLinearGradient(int x0, int y0, int x1, int y1,
			int[] colors, float[] positions) {
		if (this.gradient != null)
			this.gradient = null;
		this.gradient = new LinearGradient(x0, y0, x1, y1, colors, positions,
				Shader.TileMode.REPEAT);
		this.paint.setShader(this.gradient);
	}

	/**
	 * The path is drawn exactly as given, without the painter offset.
	 */
	public final void fillPath(Path path) {
		this.paint.setStyle(Paint.Style.FILL);
		this.canvas.drawPath(path, this.paint);
		this.paint.setStyle(Paint.Style.STROKE);
	}

	public final void drawText(String text, int x, int y, int align) {
		x += this.offsetX;
		y += this.offsetY;

		// Only bits under 0xD decide horizontal alignment: 1 centers the text and 8 right-aligns
		// it; any other value leaves LEFT, which the last line restores after every call.
		if ((align & 0xD) == 1)
			this.paint.setTextAlign(Paint.Align.CENTER);
		else if ((align & 0xD) == 8)
			this.paint.setTextAlign(Paint.Align.RIGHT);

		if (this.metrics == null)
			this.metrics = FontHelper.getInstance();

		// Only bits under 0x72 decide vertical alignment, and the shift binds after the
		// subtraction. With font size 20 and baseline 16, flag 2 moves y up by 2, flag 16 moves it
		// down by 16, and flag 32 moves it up by 4; any other value leaves y as given.
		if ((align & 0x72) == 2)
			y -= this.metrics.getFontSize() - this.metrics.getBaseline() >> 1;
		else if ((align & 0x72) == 16)
			y += this.metrics.getBaseline();
		else if ((align & 0x72) == 32)
			y -= this.metrics.getFontSize() - this.metrics.getBaseline();
		this.canvas.drawText(text, x, y, this.paint);
		this.paint.setTextAlign(Paint.Align.LEFT);
	}

	/**
	 * A null argument falls back to the shared FontHelper instance, which is passed the paint to
	 * apply its font settings.
	 */
	public final void setMetrics(FontHelper metrics) {
		if (metrics == null)
			metrics = FontHelper.getInstance();
		metrics.applyTo(this.paint);
		this.metrics = metrics;
	}

	public final void drawBitmap(BitmapSprite bitmap, int x, int y, int anchor) {
		android.graphics.Bitmap srcBitmap = bitmap.getBitmap();
		int bw = srcBitmap.getWidth();
		int bh = srcBitmap.getHeight();

		// Bit 8 shifts x left by the full width and takes precedence over bit 1, which shifts it
		// by half; with bw 64 and anchor 1, x drops by 32.
		if ((anchor & 8) == 8)
			x -= bw;
		else if ((anchor & 1) == 1)
			x -= (bw >> 1);

		// In the same way, bit 0x20 shifts y up by the full height and takes precedence over bit
		// 2, which shifts it by half.
		if ((anchor & 0x20) == 32)
			y -= bh;
		else if ((anchor & 2) == 2)
			y -= (bh >> 1);

		// The painter offset is added before the clip test, so the test and the draw use the same
		// coordinates. The canvas.clipRect here is inside a save, so it ends with this draw.
		x += this.offsetX;
		y += this.offsetY;
		if (clipEnabled) {
			// intersect shrinks tmpRect to its overlap with globalClip and returns false when they
			// do not overlap, in which case nothing is drawn.
			tmpRect.set(x, y, x + bitmap.getWidth(), y + bitmap.getHeight());
			if (!tmpRect.intersect(globalClip))
				return;

			int clipLeft = (tmpRect.left > globalClip.left) ? tmpRect.left : globalClip.left;
			int clipTop = (tmpRect.top > globalClip.top) ? tmpRect.top : globalClip.top;
			int clipRight = (tmpRect.right < globalClip.right) ? tmpRect.right : globalClip.right;
			int clipBottom = (tmpRect.bottom < globalClip.bottom) ? tmpRect.bottom : globalClip.bottom;

			tmpRect.set(clipLeft, clipTop, clipRight, clipBottom);
			this.canvas.save();
			this.canvas.clipRect(tmpRect);
			// The bitmap is still placed at its unclipped origin, so the clip cuts away only the
			// part that lies outside the overlap.
			this.canvas.drawBitmap(srcBitmap, x, y,
					this.paint);
			this.canvas.restore();
		} else {
			// With no global clip, the bitmap is culled against a fixed 800x480 area, also tested
			// after the offset is added. An empty width also skips the draw.
			if ((x == x + bw) || (x > 800) || (x + bw < 0) || (y > 480) || (y + bh < 0))
				return;
			this.canvas.drawBitmap(srcBitmap, x, y,
					this.paint);
		}
	}

	public final void drawBitmapTransformed(BitmapSprite bitmap, int pivotX,
			int pivotY, int drawW, int drawH, int transform, int centerX,
			int centerY, int anchor) {
		// This save is matched by the restore at the end and by the restore before the early
		// return, so the rotation, mirror and clip never leak into later draws.
		this.canvas.save();
		int rotW = 0;
		int rotH = 0;
		// Transform codes: 0 draws unchanged; 5, 3 and 6 rotate by 90, 180 and 270; 2 mirrors
		// horizontally; 7, 1 and 4 mirror and then rotate by 270, 180 and 90. Every turn is about
		// the unshifted center. rotW and rotH record which draw sizes are later subtracted from
		// the center, and any other code leaves the canvas untransformed and both at 0.
		switch (transform) {
		case 0:
			break;
		case 5:
			this.canvas.rotate(90.0F, centerX, centerY);
			rotH = drawH;
			break;
		case 3:
			this.canvas.rotate(180.0F, centerX, centerY);
			rotW = drawW;
			rotH = drawH;
			break;
		case 6:
			this.canvas.rotate(270.0F, centerX, centerY);
			rotW = drawW;
			break;
		case 2:
			this.canvas.scale(-1.0F, 1.0F, centerX, centerY);
			rotW = drawW;
			break;
		case 7:
			this.canvas.scale(-1.0F, 1.0F, centerX, centerY);
			this.canvas.rotate(270.0F, centerX, centerY);
			rotW = drawW;
			rotH = drawH;
			break;
		case 1:
			this.canvas.scale(-1.0F, 1.0F, centerX, centerY);
			this.canvas.rotate(180.0F, centerX, centerY);
			rotH = drawH;
			break;
		case 4:
			this.canvas.scale(-1.0F, 1.0F, centerX, centerY);
			this.canvas.rotate(90.0F, centerX, centerY);
		}

		// Horizontal shift for the anchor, depending on the transform
		int dx = 0;
		// The horizontal shift depends on both anchor and transform; unlisted anchors, and listed
		// anchors whose inner branches do not match the transform, leave dx at 0. For example,
		// anchor 3 with transform 3 and drawW 50 gives dx = 25.
		switch (anchor) {
		case 0:
		case 20:
			dx = 0;
			break;
		case 2:
			// Here the negation happens before the shift, so drawW 51 gives -26, while -(drawW >>
			// 1) in the other branches gives -25.
			dx = -drawW >> 1;
			break;
		case 3:
			if ((transform == 0) || (transform == 5)) {
				dx = -(drawW >> 1);
			} else if ((transform == 3) || (transform == 6)) {
				dx = drawW >> 1;
			} else if ((transform == 2) || (transform == 7)) {
				dx = drawW >> 1;
			} else if ((transform == 1) || (transform == 4)) {
				dx = -(drawW >> 1);
			}
			break;
		case 6:
			if ((transform == 5) || (transform == 4)) {
				dx = -(drawW >> 1);
			} else if ((transform == 6) || (transform == 7)) {
				dx = drawW >> 1;
			} else if ((transform < 0) || (transform > 7)) {
				dx = -drawW >> 1;
			}
			break;
		case 10:
			if (transform == 0) {
				dx = -drawW;
			} else if (transform == 5) {
				dx = -(drawW >> 1);
			} else if (transform == 3) {
				dx = drawW;
			} else if (transform == 6) {
				dx = drawW >> 1;
			} else if (transform == 2) {
				dx = drawW;
			} else if (transform == 7) {
				dx = drawW >> 1;
			} else if (transform == 1) {
				dx = -drawW;
			} else if (transform == 4) {
				dx = -(drawW >> 1);
			}
			break;
		case 17:
			if (transform == 0) {
				dx = -(drawW >> 1);
			} else if (transform == 5) {
				dx = 0;
			} else if (transform == 3) {
				dx = drawW >> 1;
			} else if (transform == 6) {
				dx = 0;
			} else if (transform == 2) {
				dx = drawW >> 1;
			} else if (transform == 7) {
				dx = 0;
			} else if (transform == 1) {
				dx = -(drawW >> 1);
			} else if (transform == 4) {
				dx = 0;
			}
			break;
		case 24:
			if (transform == 0) {
				dx = -drawW;
			} else if (transform == 3) {
				dx = drawW;
			} else if (transform == 2) {
				dx = drawW;
			} else if (transform == 1) {
				dx = -drawW;
			}
			break;
		case 33:
			if (transform == 0) {
				dx = -(drawW >> 1);
			} else if (transform == 5) {
				dx = -drawW;
			} else if (transform == 3) {
				dx = drawW >> 1;
			} else if (transform == 6) {
				dx = drawW;
			} else if (transform == 2) {
				dx = drawW >> 1;
			} else if (transform == 7) {
				dx = drawW;
			} else if (transform == 1) {
				dx = -(drawW >> 1);
			} else if (transform == 4) {
				dx = -drawW;
			}
			break;
		case 36:
			if (transform == 5) {
				dx = -drawW;
			} else if (transform == 6) {
				dx = drawW;
			} else if (transform == 7) {
				dx = drawW;
			} else if (transform == 4) {
				dx = -drawW;
			} else if ((transform < 0) || (transform > 7)) {
				dx = -drawW >> 1;
			}
			break;
		case 40:
			if (transform == 0) {
				dx = -drawW;
			} else if (transform == 5) {
				dx = -drawW;
			} else if (transform == 3) {
				dx = drawW;
			} else if (transform == 6) {
				dx = drawW;
			} else if (transform == 2) {
				dx = drawW;
			} else if (transform == 7) {
				dx = drawW;
			} else if (transform == 1) {
				dx = -drawW;
			} else if (transform == 4) {
				dx = -drawW;
			}
			break;
		default:
			dx = 0;
		}

		// Vertical shift for the anchor, depending on the transform
		int dy = 0;
		// Anchor 2 has no case here, so it shifts only horizontally.
		switch (anchor) {
		case 0:
		case 20:
			dy = 0;
			break;
		case 3:
			if (transform == 0) {
				dy = -(drawH >> 1);
			} else if (transform == 5) {
				dy = drawH >> 1;
			} else if (transform == 3) {
				dy = drawH >> 1;
			} else if (transform == 6) {
				dy = -(drawH >> 1);
			} else if (transform == 2) {
				dy = -(drawH >> 1);
			} else if (transform == 7) {
				dy = drawH >> 1;
			} else if (transform == 1) {
				dy = drawH >> 1;
			} else if (transform == 4) {
				dy = -(drawH >> 1);
			}
			break;
		case 6:
			if (transform == 0) {
				dy = -(drawH >> 1);
			} else if (transform == 3) {
				dy = drawH >> 1;
			} else if (transform == 2) {
				dy = -(drawH >> 1);
			} else if (transform == 1) {
				dy = drawH >> 1;
			}
			break;
		case 10:
			if (transform == 0) {
				dy = -(drawH >> 1);
			} else if (transform == 5) {
				dy = drawH;
			} else if (transform == 3) {
				dy = drawH >> 1;
			} else if (transform == 6) {
				dy = -drawH;
			} else if (transform == 2) {
				dy = -drawH >> 1;
			} else if (transform == 7) {
				dy = drawH;
			} else if (transform == 1) {
				dy = drawH >> 1;
			} else if (transform == 4) {
				dy = -drawH;
			}
			break;
		case 17:
			if (transform == 5) {
				dy = drawH >> 1;
			} else if (transform == 6) {
				dy = -(drawH >> 1);
			} else if (transform == 7) {
				dy = drawH >> 1;
			} else if (transform == 4) {
				dy = -(drawH >> 1);
			}
			break;
		case 24:
			if (transform == 5) {
				dy = drawH;
			} else if (transform == 6) {
				dy = -drawH;
			} else if (transform == 7) {
				dy = drawH;
			} else if (transform == 4) {
				dy = -drawH;
			}
			break;
		case 33:
			if (transform == 0) {
				dy = -drawH;
			} else if (transform == 5) {
				dy = drawH >> 1;
			} else if (transform == 3) {
				dy = drawH;
			} else if (transform == 6) {
				dy = -(drawH >> 1);
			} else if (transform == 2) {
				dy = -drawH;
			} else if (transform == 7) {
				dy = drawH >> 1;
			} else if (transform == 1) {
				dy = drawH;
			} else if (transform == 4) {
				dy = -(drawH >> 1);
			}
			break;
		case 36:
			if (transform == 0) {
				dy = -drawH;
			} else if (transform == 3) {
				dy = drawH;
			} else if (transform == 2) {
				dy = -drawH;
			} else if (transform == 1) {
				dy = drawH;
			}
			break;
		case 40:
			if (transform == 0) {
				dy = -drawH;
			} else if (transform == 5) {
				dy = drawH;
			} else if (transform == 3) {
				dy = drawH;
			} else if (transform == 6) {
				dy = -drawH;
			} else if (transform == 2) {
				dy = -drawH;
			} else if (transform == 7) {
				dy = drawH;
			} else if (transform == 1) {
				dy = drawH;
			} else if (transform == 4) {
				dy = -drawH;
			}
			break;
		default:
			dy = 0;
		}
		// The canvas transform was set around the unshifted center, so the shifted coordinates
		// below pass through that rotation or mirror.
		centerX += dx;
		centerY += dy;

		android.graphics.Bitmap srcBitmap = bitmap.getBitmap();
		// srcX and srcY are the top-left corner of a drawW by drawH window. The bitmap is drawn at
		// that corner minus the pivot, so the pivot chooses which region of the bitmap shows
		// through; for example, pivotX 32 puts bitmap column 32 at srcX.
		int srcX = centerX - rotW;
		int srcY = centerY - rotH;

		tmpRect.set(srcX, srcY, srcX + drawW, srcY + drawH);
		
		if (clipEnabled == true) {
			if (!this.tmpRect.intersect(globalClip)) {
				this.canvas.restore();
				return;
			}

			int clipLeft = this.globalClip.left;
			if (this.tmpRect.left > clipLeft) {
				clipLeft = this.tmpRect.left;
			}
			int clipTop = this.globalClip.top;
			if (this.tmpRect.top > clipTop) {
				clipTop = this.tmpRect.top;
			}
			int clipRight = this.globalClip.right;
			if (this.tmpRect.right < clipRight) {
				clipRight = this.tmpRect.right;
			}
			int clipBottom = this.globalClip.bottom;
			if (this.tmpRect.bottom < clipBottom) {
				clipBottom = this.tmpRect.bottom;
			}

			this.tmpRect.set(clipLeft, clipTop, clipRight, clipBottom);
			// The window is neither offset nor culled against the 800x480 area, and this clip
			// lasts only until the restore at the end of the method.
			this.canvas.clipRect(this.tmpRect);
			this.canvas.drawBitmap(srcBitmap, srcX - pivotX, srcY - pivotY,
					this.paint);
		} else {
			// Without the global clip, the window alone bounds what is drawn.
			this.canvas.clipRect(this.tmpRect);
			this.canvas.drawBitmap(srcBitmap, srcX - pivotX, srcY - pivotY,
					this.paint);
		}
		this.canvas.restore();
	}

	public final void drawBitmapMatrix(BitmapSprite bitmap, Matrix matrix) {
		android.graphics.Bitmap srcBitmap = bitmap.getBitmap();
		// The matrix is used as given, with no offset or culling; the canvas's own transform and
		// any clip left by setClipRect still apply.
		this.canvas.drawBitmap(srcBitmap, matrix, this.paint);
	}

	public final void setColorMatrix(float[] matrix) {
		if (this.colorFilter != null)
			this.colorFilter = null;
		// ColorMatrixColorFilter takes a 4x5 row-major array; the filter stays on the paint for
		// all later draws until clearColorFilter.
		this.colorFilter = new ColorMatrixColorFilter(matrix);
		this.paint.setColorFilter(this.colorFilter);
	}

	public final void setGradientColors(int[] colors) {
		if (this.gradient != null) {
			this.gradient = null;
		}
		// The gradient runs vertically from y 0 to 480 in canvas coordinates, with the colors
		// spaced evenly because positions is null, and it repeats beyond that range.
		this.gradient = new LinearGradient(0.0F, 0.0F, 0.0F, 480.0F, colors,
				null, Shader.TileMode.REPEAT);
		this.paint.setShader(this.gradient);
	}

	public final void drawColors(int[] colors, int stride, int x, int y,
			int w, int h) {
		x += this.offsetX;
		y += this.offsetY;
		// A stride of 0 means the rows are packed tightly, so with w 100, row n starts at index
		// n*100.
		if (stride == 0) {
			stride = w;
		}

		if (clipEnabled) {
			this.tmpRect.set(x, y, x + w, y + h);
			if (!this.tmpRect.intersect(globalClip)) {
				return;
			}

			int clipLeft = (this.tmpRect.left > this.globalClip.left) ? this.tmpRect.left : this.globalClip.left;
			int clipTop = (this.tmpRect.top > this.globalClip.top) ? this.tmpRect.top : this.globalClip.top;
			int clipRight = (this.tmpRect.right < this.globalClip.right) ? this.tmpRect.right : this.globalClip.right;
			int clipBottom = (this.tmpRect.bottom < this.globalClip.bottom) ? this.tmpRect.bottom : this.globalClip.bottom;

			this.tmpRect.set(clipLeft, clipTop, clipRight, clipBottom);
			this.canvas.save();
			this.canvas.clipRect(this.tmpRect);
			// Draws at the offset coordinates after the intersect has modified tmpRect. The
			// clipRect is undone by the restore right after the draw.
			this.canvas.drawBitmap(colors, 0, stride, x, y, w, h, true,
					this.paint);
			this.canvas.restore();
		} else {
			// Unlike drawBitmap, this test is strict at the edges, so a block that starts exactly
			// at x 800 or ends exactly at x 0 is skipped.
			if ((x == x + w) || (x >= 800) || (x + w <= 0) || (y >= 480)
					|| (y + h <= 0))
				return;
			this.canvas.drawBitmap(colors, 0, stride, x, y, w, h, true,
					this.paint);
		}
	}

	public final void resetColor() {
		// Sets the paint to opaque white, with shaders and filters left as they are.
		this.paint.setARGB(255, 255, 255, 255);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		x1 += this.offsetX;
		y1 += this.offsetY;
		x2 += this.offsetX;
		y2 += this.offsetY;
		
		// The width is forced to 2 only for this line and then restored, so other strokes keep
		// their own width.
		float defaultStrokeWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(2.0f);
		canvas.drawLine(x1, y1, x2, y2, paint);
		paint.setStrokeWidth(defaultStrokeWidth);
	}

	public final void fillTriangle(int x1, int y1, int x2, int y2, int x3,
			int y3) {
		int ax = this.offsetX + x1;
		int ay = this.offsetY + y1;
		int bx = this.offsetX + x2;
		int by = this.offsetY + y2;
		int cx = this.offsetX + x3;
		int cy = this.offsetY + y3;
		this.paint.setStyle(Paint.Style.FILL);
		// The static path is cleared on each call and closed back to the first vertex, so only the
		// current triangle is filled.
		trianglePath.reset();
		trianglePath.moveTo(ax, ay);
		trianglePath.lineTo(bx, by);
		trianglePath.lineTo(cx, cy);
		trianglePath.lineTo(ax, ay);
		this.canvas.drawPath(trianglePath, this.paint);
		this.paint.setStyle(Paint.Style.STROKE);
	}

	public final FontHelper getMetrics() {
		return this.metrics;
	}

	public final void fillRect(int x, int y, int w, int h) {
		int left = x + this.offsetX;
		int top = y + this.offsetY;
		this.paint.setStyle(Paint.Style.FILL);
		this.canvas.drawRect(left, top, left + w, top + h, this.paint);
		this.paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Drawn with whatever style the paint has at the time, normally STROKE, so this gives an
	 * outline.
	 */
	public final void drawRect(int x, int y, int w, int h) {
		int left = x + this.offsetX;
		int top = y + this.offsetY;
		Paint.Style style = this.paint.getStyle();
		this.canvas.drawRect(left, top, left + w, top + h, this.paint);
		this.paint.setStyle(style);
	}

	/**
	 * After this, currentMatrix is the identity, so setClipRect stops reapplying any rotation or
	 * scale.
	 */
	public final void resetMatrix() {
		currentMatrix.reset();
		this.canvas.setMatrix(currentMatrix);
	}

	/**
	 * Paint.reset also clears the STROKE style, anti-alias and subpixel settings, color, font
	 * settings, shader and filters set earlier; clearing clipEnabled turns the global clip off for
	 * every painter.
	 */
	public final void resetPaint() {
		clipEnabled = false;
		this.paint.reset();
	}

	public final void fillOval(int x, int y, int w, int h) {
		int left = this.offsetX + x;
		int top = this.offsetY + y;
		this.paint.setStyle(Paint.Style.FILL);
		arcRect.set(left, top, left + w, top + h);
		// A full 360-degree sweep with useCenter true fills the whole ellipse inside the
		// rectangle.
		this.canvas.drawArc(arcRect, 0.0F, 360.0F, true, this.paint);
		this.paint.setStyle(Paint.Style.STROKE);
	}

	public final void enableBlur() {
		if (this.blurFilter != null)
			this.blurFilter = null;
		// SOLID keeps the shape's inside opaque and blurs only outward, with radius 20; the filter
		// stays on the paint until clearMaskFilter.
		this.blurFilter = new BlurMaskFilter(20.0F, BlurMaskFilter.Blur.SOLID);
		this.paint.setMaskFilter(this.blurFilter);
	}

	public final void clearMaskFilter() {
		this.paint.setMaskFilter(null);
	}

	public final void clearShader() {
		this.paint.setShader(null);
	}

	public final void clearColorFilter() {
		this.paint.setColorFilter(null);
	}
}
