/*
 * Simulates a fixed-capacity pool of sprite particles held in parallel arrays, with live particles
 * packed at indices 0..count-1. update spawns particles on a tick schedule that lockFlag and
 * maxParticles can stop. It then moves every particle and removes dead ones by swapping the last
 * live particle into their slot. draw picks each particle's frame from its age as a fraction of
 * its life. Callers set spec before the first draw, and adjust the ranges between resetConfig and
 * update.
 */
package com.game.particle;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;
import com.game.ui.Rect2;
import java.util.Random;

/**
 * A pool of sprite particles (fire, change, star, flower and sparkle burst effects). Every
 * spawnInterval frames update() starts spawnPerFrame particles at random points of spawnArea; each
 * starts with the drift plus a random speed, speeds up by a random acceleration, lives baseDelay
 * frames plus a random delay, and shows its spec's frames in order over its life.
 */
public final class ParticleEmitter {
	public SpriteSpec spec;
	public Rect2 spawnArea = new Rect2(0, 0, 0, 0);
	/** Speed shared by all particles, pixels per frame. */
	public int driftX;
	public int driftY;
	public int spawnInterval;
	public int spawnPerFrame;
	/** Spawn rounds after each unlock, then the emitter locks itself; 0 spawns without end. */
	public int maxParticles;
	/** 1 holds spawning; setting 0 starts it (a burst when maxParticles is set). */
	public int lockFlag;
	/** Particle life in frames. */
	public int baseDelay;

	/**
	 * Values from the constructor, restored by resetConfig.
	 */
	private final int initInterval, initPerFrame, initLife;
	private int delayMin, delayMax, velMinX, velMaxX, velMinY, velMaxY, accMinX, accMaxX, accMinY, accMaxY;
	private float scaleStep;
	private final int[] x, y, vx, vy, ax, ay, age, life;
	private final float[] scale;
	/**
	 * tick counts unlocked frames toward spawnInterval; rounds counts spawn rounds toward
	 * maxParticles.
	 */
	private int count, tick, rounds;
	private final Random random = new Random();

	/** capacity particles at most, spawnPerFrame of them every spawnInterval frames, each living life frames. */
	public ParticleEmitter(int capacity, int spawnInterval, int spawnPerFrame, int life) {
		x = new int[capacity];
		y = new int[capacity];
		vx = new int[capacity];
		vy = new int[capacity];
		ax = new int[capacity];
		ay = new int[capacity];
		age = new int[capacity];
		this.life = new int[capacity];
		scale = new float[capacity];
		initInterval = spawnInterval;
		initPerFrame = spawnPerFrame;
		initLife = life;
		resetConfig();
	}

	/** Back to the constructor's spawn rate and life, unlocked, with no drift, ranges or scaling. */
	public void resetConfig() {
		spawnInterval = initInterval;
		spawnPerFrame = initPerFrame;
		baseDelay = initLife;
		driftX = driftY = maxParticles = lockFlag = rounds = 0;
		delayMin = delayMax = velMinX = velMaxX = velMinY = velMaxY = 0;
		accMinX = accMaxX = accMinY = accMaxY = 0;
		scaleStep = 0;
	}

	/** Removes every live particle. */
	public void resetParticles() {
		count = 0;
		// Restarting tick makes the next spawn wait a full interval.
		tick = 0;
	}

	/** Removes the particles and the settings. */
	public void clear() {
		resetParticles();
		resetConfig();
	}

	/** Each particle starts with the drift plus a speed in minX..maxX, minY..maxY (either order). */
	public void setVelocity(int minX, int maxX, int minY, int maxY) {
		velMinX = minX;
		velMaxX = maxX;
		velMinY = minY;
		velMaxY = maxY;
	}

	/** Each particle's speed grows every frame by an amount in minX..maxX, minY..maxY. */
	public void setAccelerationRange(int minX, int maxX, int minY, int maxY) {
		accMinX = minX;
		accMaxX = maxX;
		accMinY = minY;
		accMaxY = maxY;
	}

	/** Each particle lives baseDelay plus a random min..max frames. */
	public void setDelayRange(int min, int max) {
		delayMin = min;
		delayMax = max;
	}

	/** Each particle is drawn at a random size between 1 - step and 1 + step. */
	public void setScaleStep(float step) {
		scaleStep = step;
	}

	private int rand(int a, int b) {
		// Both ends are inclusive, in either order; for example, rand(3, 1) returns 1, 2 or 3.
		return Math.min(a, b) + random.nextInt(Math.abs(b - a) + 1);
	}

	public void update() {
		// With spawnInterval 2, spawning happens on ticks 2, 4, 6 and so on. An interval of 0 or
		// less never spawns.
		if (lockFlag == 0 && spawnInterval > 0 && ++tick % spawnInterval == 0) {
			// The round that reaches maxParticles still spawns. For example, with maxParticles 3,
			// three rounds spawn and then the emitter locks.
			if (maxParticles > 0 && ++rounds >= maxParticles) {
				lockFlag = 1;
				rounds = 0;
			}
			// When the pool is full, the remaining spawns of the round are dropped.
			for (int n = 0; n < spawnPerFrame && count < x.length; n++, count++) {
				// The offset covers the full width inclusive; a negative width is clamped to 0, so
				// every particle spawns at the left edge.
				x[count] = spawnArea.getLeft() + random.nextInt(Math.max(spawnArea.getWidth(), 0) + 1);
				y[count] = spawnArea.getTop() + random.nextInt(Math.max(spawnArea.getHeight(), 0) + 1);
				vx[count] = driftX + rand(velMinX, velMaxX);
				vy[count] = driftY + rand(velMinY, velMaxY);
				ax[count] = rand(accMinX, accMaxX);
				ay[count] = rand(accMinY, accMaxY);
				age[count] = 0;
				// Life is kept at least 1, which keeps the division in draw defined.
				life[count] = Math.max(1, baseDelay + rand(delayMin, delayMax));
				// For example, a scaleStep of 0.2 gives sizes from 0.8 to 1.2.
				scale[count] = 1 - scaleStep + 2 * scaleStep * random.nextFloat();
			}
		}
		for (int i = 0; i < count; i++) {
			// A particle moves by its current speed before acceleration is added, so its first
			// step uses the starting speed.
			x[i] += vx[i];
			y[i] += vy[i];
			vx[i] += ax[i];
			vy[i] += ay[i];
			if (++age[i] >= life[i]) {
				// The last live particle takes the dead one's slot.
				count--;
				x[i] = x[count]; y[i] = y[count]; vx[i] = vx[count]; vy[i] = vy[count];
				ax[i] = ax[count]; ay[i] = ay[count]; age[i] = age[count]; life[i] = life[count]; scale[i] = scale[count];
				// Revisits slot i, because the particle moved into it has not yet been updated
				// this frame.
				i--;
			}
		}
	}

	public void draw(CanvasPainter painter) {
		for (int i = 0; i < count; i++) {
			int step = spec.sequence == null ? spec.frames.length : spec.sequence.length;
			// Live particles always have age below life, so the index stays in range. For example,
			// with 5 frames, age 23 and life 50, the index is 23 * 5 / 50 = 2.
			step = age[i] * step / life[i];
			BitmapSprite img = spec.frames[spec.sequence == null ? step : spec.sequence[step]];
			// Scales about the particle's own point, and afterwards undoes it with the reciprocal
			// so later draws are not affected.
			if (scale[i] != 1) painter.scale(scale[i], scale[i], x[i], y[i]);
			painter.drawBitmap(img, x[i], y[i], 3);
			if (scale[i] != 1) painter.scale(1 / scale[i], 1 / scale[i], x[i], y[i]);
		}
	}
}
