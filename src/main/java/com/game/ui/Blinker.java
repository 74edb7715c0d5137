/*
 * Runs a two-stage motion of a sprite. reset snaps the sprite to its base frame, starts a move to
 * the first frame over onTicks and enables it. update is called once per tick: after that move
 * finishes it counts period ticks, jumps to the second frame and moves back to the base frame over
 * offTicks. When the return move finishes, the sprite is disabled and left at its base frame.
 */
package com.game.ui;

public final class Blinker {
	public boolean started;

	public int ticks;

	BaseSprite owner = null;

	public int onTicks = 5;

	public int offTicks = 5;

	public Rect2 firstFrame;

	public Rect2 baseFrame;

	public Rect2 secondFrame;

	public int period;

    public Blinker(final BaseSprite sprite, final int newPeriod, final int firstFrameX, final int firstFrameY, final int secondFrameX, final int secondFrameY) {
        this.owner = sprite;
        if (this.firstFrame == null) {
            this.firstFrame = new Rect2(firstFrameX, firstFrameY, this.owner.bounds.getWidth(), this.owner.bounds.getHeight());
        }
        if (this.baseFrame == null) {
            this.baseFrame = new Rect2(this.owner.bounds);
        }
        if (this.secondFrame == null) {
            this.secondFrame = new Rect2(secondFrameX, secondFrameY, this.owner.bounds.getWidth(), this.owner.bounds.getHeight());
        }
        this.period = newPeriod;
        if (this.owner != null) {
            // The sprite stays hidden until reset enables it.
            this.owner.setEnabled(false);
        }
    }

	public void reset() {
		if (owner != null) {
			ticks = 0;
			started = false;
			owner.bounds.copyFrom(baseFrame);
			owner.moveTo(firstFrame, (short) (onTicks));
			owner.setEnabled(true);

		}
	}

	public boolean update() {
		if (owner != null && owner.isEnabled()) {
			if (owner.isFinished() && !started)
				started = true;
			// With period 3, the three updates after the first move finishes raise ticks to 3 and
			// trigger the jump.
			if (started && (ticks != period)) {
				ticks++;
				if (ticks == period) {
					owner.bounds.copyFrom(secondFrame);
					owner.moveTo(baseFrame, (short) (offTicks));
				}
			}
			if (ticks == period && owner.isFinished()) {
				owner.setEnabled(false);
				owner.bounds.copyFrom(baseFrame);
				return false;
			}
		}
		return false;
	}
}
