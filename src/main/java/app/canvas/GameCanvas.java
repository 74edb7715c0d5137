/*
 * Base class for canvases drawn through the shared AndroidDisplay. Subclasses implement paint and
 * override the empty input and lifecycle hooks they need. Width and height come from the display's
 * back buffer, so setSize has no effect. pause and resume switch the shown flag and then call
 * their hooks; the class also stores shake settings, an optional mesh and a copied float sample
 * buffer.
 */
package app.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dranevia.mesh.ClothMesh;
import mr.midlet.MonkeyLengendMMNETUpdate.GameBridge;

import java.util.Random;

public abstract class GameCanvas extends Displayable {
	public int viewWidth, viewHeight;
	protected android.graphics.Canvas canvas = new android.graphics.Canvas();
	private boolean shown2;
	
	/** 드로잉 컨텍스트 */
	public CanvasPainter graphicsContext;

	/**
	 * Draws at once by calling the display's onDraw on the display's own canvas; if no display
	 * exists yet, it only prints a message.
	 */
	public static void repaint() {
		AndroidDisplay instance = AndroidDisplay.getInstance();
		if (instance != null)
			instance.onDraw(instance.canvas);
		else
			System.out.println("illegal call of Canvas.repaint(), canvas has no display, call setCurrent()");
	}

	protected void onPointerPressed(int x, int y){};
	protected void onPointerReleased(int x, int y) {};
	protected void onPointerDragged(int x, int y) {};
	protected void onPointerMoved(int x, int y) {};
	// keypressed
	protected void onKeyPressed(int keyCode) {
		System.out.println("keyPressed:"+keyCode);
	};
	protected void onKeyReleased(int keyCode) {};
	protected void onKeyRepeated(int keyCode, int timers) {};
	protected void onPointerEntered(int x, int y) {};
	
	/**pause() 시 호출됨.*/
	protected void onPause() {};
	/**resume() 시 호출됨.*/
	protected void onResume() {};

	protected abstract void paint(CanvasPainter g);

	@Override
	protected final void setSize(int width, int height) {
	}

	@Override
	public final int getHeight() {
		// getOrCreate may build the display from GameBridge.instance when none exists yet.
		return AndroidDisplay.getOrCreate(GameBridge.instance).backBuffer.getHeight();
	}

	@Override
	public final int getWidth() {
		int width = AndroidDisplay.getOrCreate(GameBridge.instance).backBuffer.getWidth();
		System.out.println("AndroidDisplayable.getWidth:"+width);
		return width;
	}
	@Override
	public final boolean isShown() {
		return shown2;
	}
	
	/**
	 * The flag is set before the hook, so isShown already returns false inside onPause, and true
	 * inside onResume.
	 */
	protected final void pause() {
		shown2 = false;
		this.onPause();
	}
	protected final void resume() {
		shown2 = true;
		this.onResume();
	}

	public int offsetX = 0, offsetY = 0;
	public int shakeX = 0, shakeY = 0;
	public int shakeStrength = 0;
	public boolean shaking = false;
	Random random;

	public final void startShake(int amount, int x, int y) {
		// The Random is created on the first shake and reused afterwards; startShake only records
		// the settings.
		if (random == null)
			this.random = new Random();
		this.shaking = true;
		this.shakeX = x;
		this.shakeY = y;
		this.shakeStrength = amount;
	}

	public final void setBitmap(Bitmap bitmap) {
		canvas.setBitmap(bitmap);
	}

	private ClothMesh mesh = null;
	public float[] values;
	public int sampleIndex = 0;

	public final void setMesh(ClothMesh mesh) {
		this.mesh = mesh;
	}

	public final void setValues(float[] temp) {
		// Copies temp, so later writes to the caller's array do not change values; a null temp
		// throws at temp.length.
		this.sampleIndex = 0;
		this.values = null;
		this.values = new float[temp.length];
		System.arraycopy(temp, 0, this.values, 0, this.values.length);
	}

	public final ClothMesh getMesh() {
		return this.mesh;
	}

	/**뷰 크기를 설정한다*/
	public final void setViewSize(int viewWidth,int viewHeight) {
		// Stored apart from getWidth and getHeight, which read the back buffer instead.
		this.viewWidth = viewWidth;
		this.viewHeight =viewHeight;
	}
}
