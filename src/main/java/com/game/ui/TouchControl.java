/*
 * A virtual stick that turns touches into direction codes: a press or drag inside the bounds
 * stores the angle from the centre in state and in the static lastState shared by all instances.
 * onTouch returns 12 normally, 13 during a double tap, 2 when a press is released, and 98 or 99
 * when the touch left or did not concern the control. draw shows pad and knob bitmaps from frames,
 * or a red outline when outlined.
 */
package com.game.ui;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;
import app.game.GameUtils;

public final class TouchControl extends BaseSprite {
	public static short lastState = 0;
	public static int[] touchCache = new int[4];
	public int touchX;
	public int touchY;
	public boolean selected = false;
	boolean outlined = false;
	public int targetX = -1;
	public int targetY = -1;
	public boolean highlighted = false;
	public short state = 99;
	public short previousState = -1;
	public int pointerId = -1;
	long lastPressTime = 0L;
	/**
	 * Milliseconds within which a second press counts as a double tap.
	 */
	int doubleTapWindow = 250;
	public boolean doubleTap = false;
	public long releaseTime = 0L;
	BitmapSprite[] frames;

	public TouchControl(Rect2 bounds, BitmapSprite[] frames) {
		this.enabled = true;
		this.outlined = false;
		this.bounds = bounds;
		this.frames = frames;
	}

	/** GameUtils.angleDegrees from the control centre to the touch, cut to a short. */
	private short touchAngle(int x, int y) {
		return (short) GameUtils
				.angleDegrees(this.bounds.left + (this.bounds.width >> 1), this.bounds.top + (this.bounds.height >> 1), x, y);
	}

	public final short onTouch(int x, int y, int action) {
		short result = 12;
		long now;
		// Action 0 is pointer 1 and action 3 pointer 2; pressing at 1000 ms and again at 1200 ms
		// gives 200 < 250, so doubleTap is set and 13 is returned.
		if ((action == 0 || action == 3) && this.bounds.contains(x, y)) {
			now = System.currentTimeMillis();
			if (action == 0) {
				this.pointerId = 1;
			} else {
				this.pointerId = 2;
			}

			this.touchX = x;
			this.touchY = y;
			this.targetX = x;
			this.targetY = y;
			this.highlighted = true;
			this.state = this.touchAngle(x, y);
			lastState = this.state;
			if (now - this.lastPressTime < (long) this.doubleTapWindow) {
				this.doubleTap = true;
			} else {
				this.doubleTap = false;
			}

			this.previousState = this.state;
			this.lastPressTime = now;
			this.releaseTime = System.currentTimeMillis();
			if (this.doubleTap) {
				result = 13;
			}
		} else if ((action == 2 || action == 5) && this.bounds.contains(x, y)) {
			this.targetX = x;
			this.targetY = y;
			now = System.currentTimeMillis();
			// During a drag the double tap ends once 250 ms have passed since the last press, and
			// lastPressTime is reset to now.
			if (now - this.lastPressTime >= (long) this.doubleTapWindow && this.doubleTap) {
				this.doubleTap = false;
				this.lastPressTime = now;
			}

			this.state = this.touchAngle(x, y);
			lastState = this.state;
			// Stamps the last update inside the control for the 300 ms check below.
			this.releaseTime = System.currentTimeMillis();
			if (this.doubleTap) {
				result = 13;
			}
		} else if ((action == 1 || action == 4) && this.bounds.contains(this.touchX, this.touchY)) {
			this.touchX = -1;
			this.touchY = -1;
			this.targetX = -1;
			this.targetY = -1;
			this.highlighted = false;
			this.doubleTap = false;
			this.state = 2;
			result = this.state;
		} else if (action != 2 && action != 5) {
			result = 99;
		} else {
			// a move outside the control only resets it after 300 ms without touch updates
			now = System.currentTimeMillis();
			if (Math.abs(this.releaseTime - now) < 300L) {
				result = 99;
			} else {
				this.touchX = -1;
				this.touchY = -1;
				this.targetX = -1;
				this.targetY = -1;
				this.highlighted = false;
				this.doubleTap = false;
				this.state = 98;
				result = this.state;
			}
		}

		return result;
	}

	@Override
	public final void draw(CanvasPainter painter) {
		if (this.enabled) {
			if (this.outlined) {
				painter.setColor(16711680);
				painter.drawRect(this.bounds.left, this.bounds.top, this.bounds.width, this.bounds.height);
				if (this.highlighted) {
					painter.fillOval(this.targetX - this.bounds.width / 6, this.targetY - this.bounds.height / 6,
							this.bounds.width / 3, this.bounds.height / 3);
				}
			} else if (this.selected) {
				painter.drawBitmap(this.frames[0], this.bounds.anchorPoint(3)[0], this.bounds.anchorPoint(3)[1], 3);
				// The knob follows the finger, or rests at the centre once a release has reset the
				// target to -1.
				if (this.targetX != -1 && this.targetY != -1) {
					painter.drawBitmap(this.frames[1], this.targetX, this.targetY, 3);
				} else {
					painter.drawBitmap(this.frames[1], this.bounds.anchorPoint(3)[0], this.bounds.anchorPoint(3)[1], 3);
				}
			} else if (this.frames != null) {
				if (this.highlighted) {
					// States 3, 4, 5 and 6 map to frames 3, 1, 4 and 2; any other value draws
					// nothing while highlighted.
					switch (this.state) {
					case 3:
						painter.drawBitmap(this.frames[3], this.bounds.anchorPoint(3)[0], this.bounds.anchorPoint(3)[1], 3);
						break;
					case 4:
						painter.drawBitmap(this.frames[1], this.bounds.anchorPoint(3)[0], this.bounds.anchorPoint(3)[1], 3);
						break;
					case 5:
						painter.drawBitmap(this.frames[4], this.bounds.anchorPoint(3)[0], this.bounds.anchorPoint(3)[1], 3);
						break;
					case 6:
						painter.drawBitmap(this.frames[2], this.bounds.anchorPoint(3)[0], this.bounds.anchorPoint(3)[1], 3);
					}
				} else {
					painter.drawBitmap(this.frames[0], this.bounds.anchorPoint(3)[0], this.bounds.anchorPoint(3)[1], 3);
				}
			}
		}

	}
}
