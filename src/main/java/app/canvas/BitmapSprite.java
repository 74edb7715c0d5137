/*
 * Wraps an Android Bitmap as the game's image type. The static factories load an asset through
 * AndroidDisplay.resources, decode PNG bytes, allocate a blank ARGB buffer, or cut a transformed
 * region out of another sprite. Factories that decode pass their result through of(), so a failed
 * decode yields a null sprite rather than an empty one. getPainter lets callers draw into a
 * buffer, and release recycles the pixels so the sprite can no longer be used.
 */
package app.canvas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import java.io.IOException;
import java.io.InputStream;

/**
 * The game's image (the J2ME Image of the port) over an android.graphics.Bitmap: loaded from an
 * asset PNG, decoded from PNG bytes inside data files, a blank mutable buffer, or a transformed
 * region of another image.
 */
public final class BitmapSprite {
	private Bitmap bitmap;

	private BitmapSprite(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	private static BitmapSprite of(Bitmap bitmap) {
		// BitmapFactory returns null when it cannot decode, and that null is passed straight to
		// the caller.
		return bitmap == null ? null : new BitmapSprite(bitmap);
	}

	/** Loads an asset image, e.g. "num/num0.png"; null when it can't be decoded. */
	public static BitmapSprite create(String path) throws IOException {
		return load(path, null);
	}

	/** The same asset decoded as RGB_565 (no alpha), half the memory of the ARGB default. */
	public static BitmapSprite createAlt(String path) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return load(path, opts);
	}

	private static BitmapSprite load(String path, BitmapFactory.Options opts) throws IOException {
		InputStream in = AndroidDisplay.resources.getAssets().open(path);
		try {
			// The finally block closes the asset stream even when decoding throws.
			return of(BitmapFactory.decodeStream(in, null, opts));
		} finally {
			in.close();
		}
	}

	/** A blank mutable image to draw into through getPainter(). */
	public static BitmapSprite create(int width, int height) {
		return new BitmapSprite(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	/** Decodes the first len bytes of PNG data. */
	public static BitmapSprite fromBytes(byte[] data, int len) {
		return of(BitmapFactory.decodeByteArray(data, 0, len));
	}

	/**
	 * Cuts w x h at (x, y) out of src and applies a J2ME transform: 0 none, 1 mirror+180, 2 mirror,
	 * 3 rotate 180, 4 mirror+270, 5 rotate 90, 6 rotate 270, 7 mirror+90 (mirror first, then a
	 * clockwise rotation).
	 */
	public static BitmapSprite createRegion(BitmapSprite src, int x, int y, int w, int h, int transform) {
		Matrix m = new Matrix();
		// The mirror is added to the matrix before the rotation, so it is applied first. For
		// example, transform 7 flips horizontally and then turns 90 degrees.
		if (transform == 1 || transform == 2 || transform == 4 || transform == 7)
			m.postScale(-1.0F, 1.0F);
		m.postRotate(new int[] { 0, 180, 0, 180, 270, 90, 270, 90 }[transform]);
		// Passing false turns off filtering, so rotated and mirrored pixels are copied without
		// smoothing.
		return new BitmapSprite(Bitmap.createBitmap(src.bitmap, x, y, w, h, m, false));
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/** A painter drawing into this image (for buffers made by create(w, h)). */
	public CanvasPainter getPainter() {
		// A new Canvas is built on every call. Android's Canvas needs a mutable bitmap, which is
		// why this suits buffers from create(w, h).
		return new CanvasPainter(new Canvas(bitmap));
	}

	/** Frees the pixels; the image must not be drawn afterwards. */
	public void release() {
		bitmap.recycle();
	}
}
