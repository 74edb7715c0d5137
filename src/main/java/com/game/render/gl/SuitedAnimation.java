/*
 * A sprite actor drawn at a stored offset, with an optional per-entry suit array passed into the
 * inherited drawActor to vary what is drawn. Drawing is mirrored when getLayer() returns -1.
 */
package com.game.render.gl;

import app.game.Debug;
import app.screen.Camera;
import com.game.render.SpriteData;

import app.canvas.CanvasPainter;

public final class SuitedAnimation extends SpriteActor {
	private short[] suitData;
	private int offsetX;
	private int offsetY;

	public SuitedAnimation() {
	}

	public SuitedAnimation(AnimationData data) {
		super(data);
	}

	public SuitedAnimation(AnimationData data, int x, int y) {
		super(data);
		this.offsetX = x;
		this.offsetY = y;
	}

	public SuitedAnimation(AnimationData data, int x, int y, int action) {
		super(data);
		this.offsetX = x;
		this.offsetY = y;
		this.startAction(action);
	}

	@Override
	public final void releaseFrameData() {
		super.releaseFrameData();
		if (this.suitData != null) {
			this.suitData = null;
		}

	}

	public final void setOffset(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
	}

	/**
	 * Clears SpriteData.skipCulling before drawing, so culling applies to this draw.
	 */
	public final void draw(CanvasPainter painter) {
		boolean flip = this.getLayer() == -1;
		SpriteData.skipCulling = false;
		this.drawActor(painter, this.actionId, this.sequenceIndex, this.offsetX, this.offsetY, flip, null);
	}

	public final void drawFrame(CanvasPainter painter, int frame) {
		boolean flip = this.getLayer() == -1;
		SpriteData.skipCulling = false;
		this.drawParts(painter, frame, this.offsetX, this.offsetY, flip);
	}

	/**
	 * Subtracts the camera position, giving coordinates relative to the camera. It resets
	 * skipCulling after drawing rather than before.
	 */
	public final void drawWithSuit(CanvasPainter painter, short[] suit) {
		boolean flip = this.getLayer() == -1;

		this.drawActor(painter, this.actionId, this.sequenceIndex, this.offsetX - Camera.cameraX, this.offsetY - Camera.cameraY, flip, suit);
		SpriteData.skipCulling = false;
	}

	public final void setSuitData(short[] data) {
		this.suitData = data;
	}

	public final int buildFrame() {
		return this.offsetX;
	}

	/**
	 * Fetches the suit array on first use through scene.getSuitInfo(), but only when spare is not
	 * -1. The value goes into the high byte; for example, 3 is stored as 768. Values of 999 or
	 * more are ignored.
	 */
	public final void setSuitPart(int part, int value) {
		if (this.suitData == null && this.spare != -1) {
			this.suitData = this.scene.getSuitInfo();
		}

		if (this.suitData == null) {
			if (Debug.traceEnabled) {
				System.out.println("setSuit() -> suitInfo = null!!");
			}
		} else if (value < 999) {
			this.suitData[part] = (short) (value << 8 | 0);
		}

	}

	public final void drawSuited(CanvasPainter painter, short[] suit) {
		boolean flip = this.getLayer() == -1;
		SpriteData.skipCulling = false;
		this.drawActor(painter, this.actionId, this.sequenceIndex, this.offsetX, this.offsetY, flip, suit);
	}

	public final short[] stepSize() {
		return this.suitData;
	}
}
