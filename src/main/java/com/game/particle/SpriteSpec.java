/*
 * Pairs a particle's frame images with an optional display order; both arrays are stored as given,
 * and the one-argument constructor leaves sequence null.
 */
package com.game.particle;

import app.canvas.BitmapSprite;

/**
 * The look of a particle: its images and the order they are shown in over the particle's life
 * (indexes into frames; null shows the frames in turn).
 */
public final class SpriteSpec {
	final BitmapSprite[] frames;
	final int[] sequence;

	public SpriteSpec(BitmapSprite[] frames) {
		this(frames, null);
	}

	public SpriteSpec(BitmapSprite[] frames, int[] sequence) {
		this.frames = frames;
		this.sequence = sequence;
	}
}
