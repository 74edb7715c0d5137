/*
 * Holds one soul particle for SoulTrail: its position, its velocity and the starting vx used to
 * detect a reversal, plus four past positions drawn with fading alphas, newest first.
 */
package game.actor;

import app.canvas.BitmapSprite;

final class SoulParticle {
	final SoulTrail owner;
	int x;
	int y;
	int vx;
	int vy;
	int[] trailX;
	int[] trailY;
	BitmapSprite sprite;
	boolean done;
	int accelX;
	int accelY;
	int startVx;
	boolean bounced;
	int speed;
	public float[] alphas;

	public SoulParticle(SoulTrail trail, int x, int y, int vx, int vy, BitmapSprite sprite) {
		this.owner = trail;
		this.done = false;
		this.bounced = false;
		this.speed = 20;
		this.alphas = new float[] { 0.8f, 0.6f, 0.4f, 0.2f };
		this.x = x;
		this.y = y;
		this.vx = vx;
		this.startVx = this.vx;
		this.vy = vy;
		this.sprite = sprite;
		this.trailX = new int[4];
		this.trailY = new int[4];
	}
}
