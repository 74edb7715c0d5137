/*
 * Draws a ParticleEmitter onto a 100x100 bitmap after every update and reads back which rows hold
 * pixels. This checks the spawn strip, the fall per frame and the lifetime, and that a burst stops
 * and stays locked until lockFlag is cleared. drawnRows clears the bitmap before each draw, so
 * each result shows one frame only.
 */
package com.game.particle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;
import com.game.ui.Rect2;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParticleEmitterTest {
	private final BitmapSprite screen = BitmapSprite.create(100, 100);
	private final CanvasPainter painter = screen.getPainter();

	@Test
	public void particlesSpawnInTheAreaMoveAndDieAndABurstEndsAfterItsRounds() {
		BitmapSprite dot = BitmapSprite.create(1, 1);
		dot.getBitmap().eraseColor(0xFFFF0000);
		// 4 particles a frame, each living 3 frames, falling 10 a frame from the strip x 10..40, y 20.
		ParticleEmitter e = new ParticleEmitter(50, 1, 4, 3);
		e.spec = new SpriteSpec(new BitmapSprite[] { dot });
		// The spawn rect has zero height, so every particle starts at y 20 somewhere between x 10
		// and 40.
		e.spawnArea = new Rect2(10, 20, 30, 0);
		e.driftY = 10;
		e.maxParticles = 2;

		// Each entry is the set of drawn rows after one update: a batch at 30, a second batch at
		// 30 while the first is at 40, only the second batch at 40, then nothing twice.
		String[] rows = { "[30]", "[30, 40]", "[40]", "[]", "[]" };
		for (String expected : rows) {
			e.update();
			assertEquals(expected, drawnRows(e).toString());
		}
		// The two empty frames above show the burst has ended; lockFlag 1 marks that state.
		assertEquals(1, e.lockFlag);

		// Unlocking starts the next burst.
		e.lockFlag = 0;
		e.update();
		assertEquals("[30]", drawnRows(e).toString());
	}

	/** The rows holding particle pixels; every pixel must lie within x 10..40. */
	private Set<Integer> drawnRows(ParticleEmitter e) {
		Bitmap b = screen.getBitmap();
		// eraseColor(0) makes every pixel transparent, so any non-zero pixel afterwards was drawn
		// by the emitter.
		b.eraseColor(0);
		e.draw(painter);
		Set<Integer> rows = new TreeSet<>();
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 100; x++) {
				if (b.getPixel(x, y) != 0) {
					// Every drawn pixel is checked, so a particle outside the spawn strip fails
					// here and the message names its x.
					assertTrue("x " + x, x >= 10 && x <= 40);
					rows.add(y);
				}
			}
		}
		return rows;
	}
}
