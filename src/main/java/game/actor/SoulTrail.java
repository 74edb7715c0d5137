/*
 * Soul particles fly from their spawn point to the player and are absorbed. draw both moves and
 * paints every particle, so motion advances once per drawn frame. A particle accelerates toward
 * the player on each axis until its horizontal velocity reverses, then homes straight in. It is
 * removed once inside the player's box 1, which plays a sound and releases the player's control
 * lock.
 */
package game.actor;

import app.game.BattleScene;
import app.game.GameUtils;
import app.res.SoundManager;
import app.screen.Camera;
import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;

import java.util.Enumeration;
import java.util.Vector;

public final class SoulTrail {
	public static short[] viewBounds = new short[4];
	Vector particles = new Vector();
	BitmapSprite soulSprite;

	public SoulTrail() {
		soulSprite = GameUtils.loadImage("soul");
	}

	public final void spawn(int x, int y, int vx, int vy) {
		particles.add(new SoulParticle(this, x, y, vx, vy, soulSprite));
	}

	public final void draw(CanvasPainter painter) {
		if (particles != null) {
			for (Enumeration enumeration = particles.elements(); enumeration.hasMoreElements();) {
				SoulParticle particle = (SoulParticle) enumeration.nextElement();
				Player player = BattleScene.player;
				player.copyBox(1, viewBounds);
				int playerX = player.posX >> 8;
				// The aim point lies half the box height above the player's y; e.g. y 300 with a
				// box 60 high aims at 270.
				int playerY = (player.posY >> 8) - (viewBounds[3] - viewBounds[1] >> 1);
				if (particle.x >= viewBounds[0] && particle.x <= viewBounds[2] && particle.y >= viewBounds[1]
						&& particle.y <= viewBounds[3]) {
					particle.done = true;
					BattleScene.resourceLoader.playSound((int) SoundManager.BLOOD);
					player.clearCtrlLock();
				}
				// Once a particle has reversed its horizontal direction it homes straight in on the player.
				if (particle.bounced) {
					int dist = GameUtils.approxDistance(playerX - particle.x, playerY - particle.y);
					// Raised to 1 so the division below cannot divide by zero.
					if (dist == 0) {
						dist = 1;
					}
					// Steps are about speed long along the line to the aim point; e.g. offset
					// 30,40 at distance 50 with speed 20 gives 12,16.
					int stepX = (playerX - particle.x) * particle.speed / dist;
					int stepY = (playerY - particle.y) * particle.speed / dist;
					particle.vx = stepX;
					particle.vy = stepY;
					particle.x += particle.vx;
					particle.y += particle.vy;
				} else if (player != null) {
					if (particle.x > player.posX >> 8) {
						particle.accelX = -2;
					} else {
						particle.accelX = 2;
					}
					if (particle.y > (player.posY >> 8) - (viewBounds[3] - viewBounds[1] >> 1)) {
						particle.accelY = -2;
					} else {
						particle.accelY = 2;
					}
					particle.vx += particle.accelX;
					particle.vy += particle.accelY;
					particle.x += particle.vx;
					particle.y += particle.vy;
					// A particle whose startVx is 0 never meets this test, so it keeps
					// accelerating.
					if (particle.vx > 0 && particle.startVx < 0 || particle.vx < 0 && particle.startVx > 0) {
						particle.bounced = true;
					}
				}
				int t;
				// Oldest slot first, each stored point is drawn scaled by its alpha and then takes
				// the next newer point, with slot 0 taking the current position. Slots with a zero
				// coordinate count as empty.
				for (t = particle.trailX.length - 1; t >= 0; t--) {
					if (particle.trailX[t] != 0 && particle.trailY[t] != 0) {
						painter.scale(particle.alphas[t], particle.alphas[t], particle.trailX[t] - Camera.cameraX,
								particle.trailY[t] - Camera.cameraY);
						painter.drawBitmap(particle.sprite, particle.trailX[t] - Camera.cameraX, particle.trailY[t]
								- Camera.cameraY, 3);
						painter.resetMatrix();
					}
					if (t == 0) {
						particle.trailX[t] = particle.x;
						particle.trailY[t] = particle.y;
					} else {
						particle.trailX[t] = particle.trailX[t - 1];
						particle.trailY[t] = particle.trailY[t - 1];
					}
				}
				painter.drawBitmap(particle.sprite, particle.x - Camera.cameraX, particle.y - Camera.cameraY, 3);
				if (particle.done) {
					particles.remove(particle);
				}
			}
		}
	}
}
