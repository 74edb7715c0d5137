/*
 * Draws one animated sprite through a SuitedAnimation, placed at its bounds' anchor point plus
 * offsets. Each constructor decides where bounds and frames come from and sets mode. draw switches
 * on mode to decide which table is made the global AnimationData table while the animator draws.
 * Later calls such as setVariant, setLayer and setPalette adjust the animator in place; all of
 * them except setPalette do nothing when no animator was built.
 */
package com.game.ui;

import app.canvas.CanvasPainter;
import app.game.ResourceLoader;
import com.game.render.SpriteData;
import com.game.render.gl.AnimationData;
import com.game.render.gl.SuitedAnimation;

/**
 * Sprite widget drawn through a SuitedAnimation; mode picks the draw path: 0 and 3 use the shared
 * LayoutUtil animation table, 1 and 2 use ResourceLoader.imageArrayB.
 */
public final class SpriteWidget extends BaseSprite {
	/**
	 * Values other than 0 to 3 draw nothing but still run animate and finishAnimate.
	 */
	public int mode;

	/**
	 * Without a layout animation (frameMin below 0) no animator is built, so draw returns at once,
	 * yet bounds still come from the layout entry.
	 */
	public SpriteWidget(int worldIdx, int spriteIdx) {
		super();
		this.frameMin = LayoutUtil.getFrameMin(worldIdx, spriteIdx);
		if (this.frameMin >= 0) {
			this.frame = LayoutUtil.getFrame(worldIdx, spriteIdx);
			this.frameMax = LayoutUtil.getFrameMax(worldIdx, spriteIdx);
			this.animSpeed = LayoutUtil.getAnimSpeed(worldIdx, spriteIdx);
			this.animStep = spriteIdx;
			this.animator = new SuitedAnimation(
				LayoutUtil.animations[this.frameMin]);
		}
		short bd[] = LayoutUtil.getRect(worldIdx, spriteIdx);
		this.bounds = new Rect2(bd);
		this.alignment = 3;
		if (this.frameMin >= 0 && this.frame >= 0) {
			this.animator.startAction(this.frame);
			this.animator.buildFrame();
			// Leaves LayoutUtil.animationCache as the global animation table after construction.
			AnimationData.setAnimations(LayoutUtil.animationCache);
		}
		this.mode = 0;
		this.enabled = true;
	}

	/**
	 * Type 2 takes frames from ResourceLoader.imageArrayA, type 3 from LayoutUtil.animations;
	 * any other type gets bounds only and no animator, so it never draws.
	 */
	public SpriteWidget(int type, int idx, int layer) {
		super();
		if (type == 2) {
			this.animator = new SuitedAnimation(ResourceLoader.imageArrayA[idx]);
			this.animator.startAction(layer);
			// Bounds take the size of the started action's frame box, placed at the origin, e.g.
			// frameData starting -10, -20, 30, 40 gives 40 by 60.
			this.bounds = new Rect2(0, 0,
				this.animator.frameData[2] - this.animator.frameData[0],
				this.animator.frameData[3] - this.animator.frameData[1]);
		} else if (type == 3) {
			this.animator = new SuitedAnimation(LayoutUtil.animations[idx]);
			this.animator.startAction(layer);
			this.bounds = new Rect2(0, 0,
				this.animator.frameData[2] - this.animator.frameData[0],
				this.animator.frameData[3] - this.animator.frameData[1]);
		} else {
			short[] bd = LayoutUtil.getRect(idx, layer);
			this.bounds = new Rect2(bd);
		}
		this.alignment = 3;
		// The type becomes the draw mode, so type 2 draws with imageArrayB as the global table
		// even though its frames were loaded from imageArrayA.
		this.mode = type;
		this.enabled = true;
	}

	/**
	 * Uses layout bounds from LayoutUtil but frames from ResourceLoader.imageArrayA, and draws
	 * in mode 1.
	 */
	public SpriteWidget(int worldIdx, int spriteIdx, int idx, int layer) {
		super();
		this.animator = new SuitedAnimation(ResourceLoader.imageArrayA[idx]);
		this.animator.startAction(layer);
		short bd[] = LayoutUtil.getRect(worldIdx, spriteIdx);
		this.bounds = new Rect2(bd);
		this.alignment = 3;
		this.mode = 1;
		this.enabled = true;
	}

	@Override
	public final void release() {
		super.release();
	}

	/**
	 * Passes the value to addFlag, not to the frame or the sequence; a missing animator is
	 * ignored.
	 */
	public final void setFrame2(int layer) {
		if (this.animator != null) {
			this.animator.addFlag(layer);
		}
	}

	@Override
	public final void draw(final CanvasPainter cp) {
		// A widget with no animator, such as one built with an unsupported type, draws nothing and
		// skips animate.
		if (this.animator == null || !this.enabled) {
			return;
		}
		this.animate(cp);
		this.applyRotation(cp);
		switch (this.mode) {
			case 0:
			case 3: {
				int pt[] = this.bounds.anchorPoint(this.alignment);
				pt[0] += this.offsetX;
				pt[1] += this.offsetY;
				// Culls on x only: drawing happens when the half-width span around the anchor
				// overlaps 0 to 799, e.g. anchor x 850 with width 200 gives 750 < 800, so it is
				// drawn.
				if (pt[0] - (this.bounds.getWidth() >> 1)
					< 800
					&& pt[0] + (this.bounds.getWidth() >> 1) >= 0) {
					if (this.animator != null) {
						this.animator.setOffset(pt[0], pt[1]);
					}
					final SpriteData[] _t1 = AnimationData.getAnimations();
					AnimationData.setAnimations(LayoutUtil.animationCache);
					if (this.animator.frameData != null) {
						// A running action advances each draw; otherwise frameMax picks one still
						// frame.
						if (this.frame >= 0) {
							this.animator.advanceFrame();
							this.animator.draw(cp);
						} else if (this.frameMax >= 0) {
							this.animator.drawFrame(cp, this.frameMax);
						}
						this.animator.buildFrame();
						AnimationData.setAnimations(_t1);
						// Clipping is reset to 0, 0, 800, 480 after each draw.
						cp.setClipRect(0, 0, 800, 480);
					}
				}
				break;
			}
			case 1:
			case 2: {
				if (this.animator != null) {
					int tmpPt[] = this.bounds.anchorPoint(this.alignment);
					tmpPt[0] += this.offsetX;
					tmpPt[1] += this.offsetY;
					if (tmpPt[0] - (this.bounds.getWidth() >> 1)
						< 800
						&& tmpPt[0] + (this.bounds.getWidth() >> 1) >= 0) {
						this.animator.buildFrame();
						final SpriteData tmpAnims[] = AnimationData.getAnimations();
						this.animator.buildFrame();
						AnimationData.setAnimations(ResourceLoader.imageArrayB);
						this.animator.setOffset(tmpPt[0], tmpPt[1]);
						if (this.frame >= 0) {
							this.animator.advanceFrame();
							// Suited drawing uses the animator's own step size; the still-frame
							// branch does not.
							this.animator.drawSuited(cp, this.animator.stepSize());
						} else if (this.frameMax >= 0) {
							this.animator.drawFrame(cp, this.frameMax);
						}
						this.animator.buildFrame();
						AnimationData.setAnimations(tmpAnims);
						cp.setClipRect(0, 0, 800, 480);
					}
				}
				break;
			}
		}
		this.finishAnimate(cp);
		this.restoreRotation(cp);
	}

	/**
	 * Requires an animator; unlike the other setters it does not check for one.
	 */
	public final void setPalette(final short[] suitData) {
		this.animator.setSuitData(suitData);
	}

	@Override
	public final boolean handleTouch(int touchX, int touchY, byte state) {
		// Reports a hit for any touch state without changing the widget, and only while enabled.
		return this.bounds.contains(touchX, touchY) && this.enabled;
	}

	@Override
	public final int getType() {
		return 1;
	}

	/** Shows sequence frame layer of the current action (a choice's item, a chapter cell). */
	public final void setLayer(int layer) {
		if (this.animator != null) {
			this.animator.setSequenceIndex(layer);
		}
	}

	/**
	 * Restarts the animator on action idx and stores it as frame, so a non-negative idx also moves
	 * draw to the advancing path; without an animator nothing changes.
	 */
	public final void setVariant(int idx) {
		if (this.animator != null) {
			this.frame = idx;
			if (this.animator != null) {
				this.animator.startAction(idx);
			}
		}
	}
}
