/*
 * ChargingMonster is an actor driven once per tick by updateCombat. While delayTicks is positive
 * it only counts down, and draw hides it. After that, mode picks one of four behaviours. Modes 2
 * and 3 run the airborne physics in updateFalling, which calls setHpBar at each ground impact.
 * Modes 3 and 4 use clampToArena to catch other actors. Mode 2 and the default mode use loadHitBox
 * against the player. Every mode ends by calling releaseSlotState. Mode 2 ends once the frame has
 * moved off prevFrame and the sprite is done, mode 3 when it leaves the map horizontally, and
 * modes 4 and default when the sprite finishes.
 */
package game.actor;

import app.game.BattleScene;
import app.game.GameUtils;
import app.game.ResourceLoader;
import app.screen.Camera;
import app.canvas.CanvasPainter;

public final class ChargingMonster extends Actor {
    /** Selects the behaviour run by updateCombat. */
    public int mode;
    /**
     * Set only when a fall ends with a speed under the bounce threshold; mode 2 treats it like
     * touching the player and advances the frame.
     */
    public boolean landed = false;

    /**
     * Runs only on the idle animation. If the player is in reach, it flags the player, copies this
     * actor's attack frame onto the player's sprite and calls prepareAttack with this actor as the
     * source.
     */
    private void loadHitBox() {
        Actor gridActor;
        if (isIdleAnim()) {
            gridActor = BattleScene.player;
            if (canReach(gridActor)) {
                gridActor.addFlags(1082130432);
                applyFrameValue();
                gridActor.setSpriteAnimFrame(getAttackFrame());
                gridActor.prepareAttack(this);
            }
        }
    }

    /**
     * Copies box 2 into hitBox, then walks the linked actor list from BattleScene.pendingCount
     * through nextActor until -1. Every eligible target found in one tick is caught, so several
     * actors can be grabbed at once, and each of them gets grabbedBy set to this actor.
     */
    private void clampToArena() {
        copyBox(2, this.hitBox);
        // A box with zero width or zero height catches nothing.
        if (this.hitBox[0] != this.hitBox[2] && this.hitBox[1] != this.hitBox[3] && isIdleAnim()) {
            for (int i = BattleScene.pendingCount; i != -1; i = BattleScene.nextActor[i]) {
                Actor target = BattleScene.actors[i];
                if ((ResourceLoader.flags[target.typeId] & 1) != 0 && target.stunTimer <= 0 && target.hasFlag(-2147483640)
                        && target.state != 4 && target.state != 124 && canReach(target)) {
                    // A target in state 11 ends the whole scan at once; targets caught earlier in
                    // this loop keep their grab.
                    if (target.state == 11) {
                        return;
                    }
                    BattleScene.advanceCombo();
                    addFlags(1073807360);
                    applyFrameValue();
                    target.setSpriteAnimFrame(getAttackFrame());
                    target.addFlags(1082130432);
                    target.prepareAttack(this);
                    target.grabbedBy = this;
                }
            }
        }
    }

    @Override
    public final void resetState() {
        super.resetState();
        // Records the starting frame so mode 2 can tell whether its one frame advance has already
        // happened.
        this.prevFrame = this.animFrame;
    }

    @Override
    public final void draw(CanvasPainter painter) {
        // Stays invisible for as long as the start delay runs.
        if (this.delayTicks <= 0) {
            super.draw(painter);
        }
    }

    @Override
    public final void updateFalling() {
        int altFacing = 2;
        if (this.airborne) {
            // Once airHeight goes positive it is pinned to 1.0 below, so on the next tick this
            // branch treats the actor as having hit the ground.
            if (this.airHeight > 0.0f) {
                // At 15 or more in either direction it bounces: for example, an airVelocity of 24
                // becomes -3 and the horizontal speed drops to a third; anything slower lands and
                // stops.
                if (this.airVelocity <= -15.0f || this.airVelocity >= 15.0f) {
                    this.airHeight = 0.0f;
                    this.airVelocity = (-this.airVelocity) / 8.0f;
                    this.gravityAccum = 0.0f;
                    this.bounceSpeed /= 3.0f;
                    setHpBar(this.posX >> 8, this.posY >> 8);
                } else {
                    this.airborne = false;
                    this.airVelocity = 0.0f;
                    this.airHeight = 0.0f;
                    this.gravityAccum = 0.0f;
                    this.bounceSpeed = 0.0f;
                    setHpBar(this.posX >> 8, this.posY >> 8);
                    this.landed = true;
                }
            }
            if (!this.sprite.inBounds) {
                this.airHeight += this.airVelocity;
                if (this.airHeight >= 1.0f) {
                    this.airHeight = 1.0f;
                }
                // Acceleration grows each tick: from rest, velocity rises by 0.8, then 1.6, then
                // 2.4, because gravityAccum itself grows by 0.8 each time.
                this.airVelocity += this.gravityAccum + 0.8f;
                this.gravityAccum += 0.8f;
                // bounceSpeed is cut to whole pixels and shifted into the 8-bit fixed point of
                // posX. A step that would cross the camera's left edge or the edge 800 pixels to
                // its right flips the facing and the speed, and pins posX to that edge.
                if (this.posX + (((int) this.bounceSpeed) << 8) <= Camera.cameraX << 8) {
                    setFacing(this.facing != 3 ? 3 : altFacing);
                    this.bounceSpeed = -this.bounceSpeed;
                    this.posX = Camera.cameraX << 8;
                } else if (this.posX + (((int) this.bounceSpeed) << 8) >= (Camera.cameraX + 800) << 8) {
                    this.bounceSpeed = -this.bounceSpeed;
                    setFacing(this.facing != 3 ? 3 : altFacing);
                    this.posX = (Camera.cameraX + 800) << 8;
                } else {
                    this.posX += ((int) this.bounceSpeed) << 8;
                }
            }
            if (this.airVelocity < 0.0f) {
                this.sprite.clearFlag(4);
            } else {
                this.sprite.clearFlag(4);
            }
        }
    }

    @Override
    public final boolean updateCombat() {
        if (this.delayTicks > 0) {
            this.delayTicks--;
        } else {
            switch (this.mode) {
                case 2:
                    if (super.updateStatus()) {
                        updateFalling();
                        // Landing or touching the player advances the frame one step; the
                        // prevFrame check stops it from stepping again on later ticks.
                        if (this.landed || canCollide(BattleScene.player)) {
                            if (this.animFrame == this.prevFrame) {
                                setFrame(this.animFrame + 1);
                            }
                        }
                        if (this.animFrame != this.prevFrame && isSpriteDone()) {
                            releaseSlotState();
                            return true;
                        }
                        loadHitBox();
                    }
                    return true;
                case 3:
                    if (super.updateStatus()) {
                        updateFalling();
                        if (this.facing == 3) {
                            this.velX = -5120;
                            setFacing(3);
                        } else {
                            this.velX = 5120;
                            setFacing(2);
                        }
                        clampToArena();
                        applyMotion();
                        // The charge keeps going while posX lies within the tile map's pixel
                        // width; once it leaves on either side, the switch falls through to
                        // releaseSlotState.
                        if (this.posX >= 0) {
                            if (this.posX <= BattleScene.clock.tileMap.pixelWidth << 8) {
                                return true;
                            }
                            break;
                        }
                        break;
                    }
                    return true;
                case 4:
                    if (super.updateStatus()) {
                        clampToArena();
                        if (!isSpriteDone()) {
                            return true;
                        }
                        break;
                    }
                    return true;
                default:
                    if (super.updateStatus()) {
                        loadHitBox();
                        if (!isSpriteDone()) {
                            return true;
                        }
                        break;
                    }
                    return true;
            }
            releaseSlotState();
        }
        return true;
    }

    public float bounceSpeed;
    public float gravityAccum;
    public int prevFrame;

    /** Where the missile lands at x, y it hits the player standing there. */
    private void setHpBar(int x, int y) {
        Player player = BattleScene.player;
        player.copyBox(1, this.targetBox);
        // A stunned player, or an impact point outside the player's box 1, takes no hit.
        if (player.stunTimer <= 0 && GameUtils.rectContains(this.targetBox, x, y)) {
            player.addFlags(1082130432);
            player.prepareAttack(this);
        }
    }
}
