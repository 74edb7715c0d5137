/*
 * Drives one scripted enemy actor through load, trigger, decision and animation states.
 * updateCombat counts down delayTicks. On the first tick that carries the load flag, it fills
 * stats and AI parameters from StatTable and readStat, then scales them by
 * BattleScene.selectedTower. It then calls updateStatus every tick. updateStatus handles an
 * incoming hit, resolves linkedActor, and holds the actor dormant until its aiState trigger fires.
 * It then runs one of two per-state machines, chosen by BattleScene.panelsEnabled. The small roll
 * helpers choose the next action. The static lastTarget is shared by every instance.
 */
package game.actor;

import app.canvas.CanvasPainter;
import app.game.BattleScene;
import app.game.Debug;
import app.game.GameUtils;
import app.game.ResourceLoader;
import app.res.SoundManager;
import app.screen.Camera;
import com.a.anim.AnimTables;
import com.a.anim.SpriteAnimator;
import com.a.anim.SpriteManager;
import com.dralafen.items.GameData;
import com.dralafen.items.StatTable;
import com.game.dialog.Settings;
import com.game.render.gl.SuitedAnimation;

/**
 * Per-tick behaviour depends on ResourceLoader.sectionFlags[typeId]: sections 20, 23 and 27 get
 * the full trigger and AI logic, section 24 only loops an attack, and any other section does
 * nothing beyond the superclass update.
 */
public final class TowerObject extends Actor {
	/**
	 * Static, so all instances read and overwrite one value; aiState 0 and 3 set it from slot
	 * spareShort2 and compare it with current.
	 */
	public static Actor lastTarget;
	private short idleChance;
	private short skillChance;
	private short chanceGuard;
	private short attackSpeed;
	private short summonChance;
	private short attackWindup;
	private short chaseRange;
	private short sightRange;
	private short leftAttackChance;
	private short middleAttackChance;
	private short rightAttackChance;
	private short aggroRange;
	/**
	 * An int because it can be the product of two stat values; aiState 5 compares it with the
	 * watched actor's current HP.
	 */
	private int leashRange;
	/**
	 * Used as an actor slot index, not a count: aiState 5 looks up the watched actor through
	 * BattleScene.actorSlotMap[summonCount].
	 */
	private short summonCount;
	private short initialRound;
	private short guardChance;
	/**
	 * When not -1, updateStatus re-resolves linkedActor through this slot on every tick, falling
	 * back to BattleScene.player.
	 */
	private short ownerSlot;
	private short savedRound;
	/**
	 * Trigger mode read from stat 16402: 7, 0, 3, 1, 2 and 5 each wait for their own condition,
	 * and any other value makes the actor act at once.
	 */
	private short aiState;
	/**
	 * Countdown for aiState 3, which fires once the value drops below zero, so a value of N waits
	 * N+1 ticks.
	 */
	private short stateTimer;
	/**
	 * Once true, the trigger checks are skipped and the AI state machine runs every tick; being
	 * hit also sets it.
	 */
	private boolean actionDone;
	/**
	 * Move targets are in the same 8-bit fixed point as posX and posY.
	 */
	private int moveTargetX;
	private int moveTargetY;
	private int moveSpeed;
	/**
	 * Only read in the panelsEnabled machine: state 1 steers toward it, and touching it collects
	 * this actor.
	 */
	Actor parentActor;
	public SuitedAnimation attackEffect;
	/**
	 * Steering speed in whole units, taken from the velocity that pushFrom leaves behind.
	 */
	private int chargeDistance;
	/**
	 * Copied from useLeft, useMiddle or useRight when an attack is chosen; when true, the attack
	 * states call rangedAttack instead of tryAttack.
	 */
	private boolean useSpecial;
	private short chanceLeft;
	private boolean useLeft;
	private short chanceMiddle;
	private boolean useMiddle;
	private short chanceRight;
	private boolean useRight;
	private short chanceCharge;
	private short chanceChaseRange;
	private short chanceRetreat;
	private short chanceSpecialMove;
	private short chanceSummon;
	private short unusedStat;
	private short unusedStat2;
	/**
	 * Number of extra windup loops in state 27, set to 4, 2 or 0 by the selected tower.
	 */
	public short defaultStance = 4;
	/**
	 * State 27 replays its sequence while this is at least zero, so a start value of N gives N+2
	 * passes before the attack; with 4, the sequence plays six times.
	 */
	public short guardTicks = 0;
	public byte moveMode = -1;
	/**
	 * Post-decremented in clearCtrlLock, so rewards drop only on the first looping tick, when the
	 * value is still 20.
	 */
	int summonTimer = 20;
	/**
	 * 0 after a normal attack pick, or 1 to 3 after a bonus pick; when nonzero, state 3 spawns an
	 * extra actor.
	 */
	public byte attackMode2 = 0;
	/**
	 * The four bonus fields come from stats 16444 to 16447 and stay -1 (disabled) until loaded.
	 * Left selects the bonus slot (1 to 3), middle is that slot's percent chance, right is the
	 * spawn mode (0 to 2) and special is the spawn id.
	 */
	public short bonusLeftChance = -1;
	public short bonusMiddleChance = -1;
	public short bonusRightChance = -1;
	public short bonusSpecialChance = -1;
	/**
	 * Lets aiState 7 set the start frame and sprite flags only once, on the first dormant tick.
	 */
	boolean firstTurn = true;

	/**
	 * Handler for state 5, the hit stagger. When the animation ends, a grounded actor on frame 3
	 * or 6 moves to action 11 and any other grounded actor goes idle. An airborne actor stays in
	 * state 5 until it lands.
	 */
	private void loadHitBox() {
		if (isSpriteDone()) {
			boolean mvDelay = state == 5 && !airborne && (animFrame == 3 || animFrame == 6);
			if (mvDelay) {
				this.performAction(11, facing);
			} else if (!airborne) {
				this.performAction(0, facing);
			}
		}

	}

	// x position 40 pixels beside the actor, on this actor's side
	private int sideTargetX(Actor actor) {
		int targetX = actor.posX;
		// Equal X counts as this actor being to the right, so the result is actor.posX + 10240.
		if (actor.posX > this.posX) {
			targetX = actor.posX - 10240;
		} else if (actor.posX <= this.posX) {
			targetX = actor.posX + 10240;
		}

		return targetX;
	}

	/**
	 * Handler for state 28, which only returns to idle once its animation finishes.
	 */
	private void clampToArena() {
		if (this.isSpriteDone()) {
			this.performAction(0, facing);
		}

	}

	/**
	 * Lands a hit only when the target is below state 98, not in state 4 and not stunned, and this
	 * actor passes isIdleAnim and canReach. Each call is one attempt, and the attack states call
	 * it on every tick.
	 */
	private void tryAttack(Actor actor) {
		if (actor.state < 98 && actor.state != 4 && actor.stunTimer <= 0 && this.isIdleAnim() && this.canReach(actor)) {
			// When rollEvade returns false, no flags or frames reach the target; only the player's
			// dead sprite is spawned.
			boolean canHit = this.rollEvade(actor);
			if (canHit) {
				actor.addFlags(1082130432);
				applyFrameValue();
				actor.setSpriteAnimFrame(this.getAttackFrame());
				actor.prepareAttack(this);
			} else {
				BattleScene.player.spawnDeadSprite();
			}
		}

	}

	/**
	 * Handler for state 4, the removal sequence. animStep counts ticks, and nothing finishes
	 * before 30. A looping sprite waits for summonTimer to run out, while any other sprite waits
	 * for its animation to end. fadeOut makes the defeat step run once; a later tick then releases
	 * the slot.
	 */
	private void clearCtrlLock() {
		// A nonzero attackMode also marks the current stage's block as revealed on every tick of
		// this state.
		if (attackMode != 0) {
			BattleScene.autoMode.markBlockRevealed(BattleScene.currentStage);
		}

		animStep++;
		if (sprite != null && sprite.looping) {
			// The timer starts at 20, so it reaches 0 on the 20th tick; both that and animStep at
			// 30 are needed to fade.
			if (this.summonTimer-- == 20) {
				sprite.startPending = true;
				this.dropRewards();
			}

			sprite.clearFlag(15);
			sprite.addFlag(1);
			if (this.summonTimer <= 0 && !fadeOut && animStep >= 30) {
				this.addFlags(1075838976);
				fadeOut = true;
				this.clearFlags(-2147483640);
				BattleScene.player.onEnemyDefeated();
			} else if (animStep >= 30) {
				this.releaseSlotState();
				attackEffect = null;
			}
		} else if (!fadeOut) {
			if (isSpriteDone() && animStep >= 30) {
				this.addFlags(1075838976);
				fadeOut = true;
				this.dropRewards();
				this.clearFlags(-2147483640);
				BattleScene.player.onEnemyDefeated();
			}
		} else if (animStep >= 30) {
			this.releaseSlotState();
			attackEffect = null;
		}

	}

	/**
	 * Spawns from step table entry guardChance at the corner of box 2, facing the same way. Damage
	 * is stats[5] only when the vertical gap to linkedActor is within 6144 (24 whole units);
	 * otherwise 0.
	 */
	private void rangedAttack(Actor actor) {
		if (isIdleAnim()) {
			this.copyBox(2, hitBox);
			Actor linked = this.linkedActor;
			// The gap is measured against linkedActor, not against the actor argument.
			boolean shouldHit = Math.abs(posY - linked.posY) <= 6144;
			int damage = shouldHit ? stats[5] : 0;
			SpriteManager.spawnActors(AnimTables.stepData[this.guardChance], hitBox[0], hitBox[1], facing, (short) damage,
					this);
			actor.prepareAttack(this);
		}

	}

	/**
	 * Handler for state 11. When the animation ends, a dead actor goes through onRespawn with
	 * spareShort2 and a living one moves to action 12.
	 */
	private void isCtrlLocked() {
		if (this.isSpriteDone()) {
			if (stats[1] <= 0) {
				onRespawn(spareShort2);
			} else {
				this.performAction(12, facing);
			}
		}

	}

	/**
	 * Handler for state 12. It re-marks the actor as picked up and stunned on every tick, attempts
	 * a hit on every tick, and goes idle when the animation ends.
	 */
	private void grabAttack() {
		pickedUp = true;
		stunTimer = 2;
		if (this.isSpriteDone()) {
			this.performAction(0, facing);
		}

		this.tryAttack(linkedActor);
	}

	// picks one of the three attacks by range and chance; a set bonus slot uses the bonus chance instead
	private boolean tryChooseAttack() {
		boolean result = true;
		// The default -1 values fail this test, so no bonus applies until stats 16444 to 16446 are
		// loaded with usable values.
		boolean bonus = this.bonusLeftChance > 0 && bonusMiddleChance > 0 && bonusRightChance >= 0;
		// Each slot rolls afresh and is tried in order. With all three in range and chances of 50,
		// left wins 50%, middle 25%, right 12.5%, and 12.5% pick nothing.
		int randomValue = GameUtils.randomRange(0, 100);
		// In the bonus slot, the regular chance is never rolled; if range or the bonus roll fails,
		// control moves on to the next slot.
		if (bonus && this.bonusLeftChance == 1) {
			if (isNear(linkedActor, leftAttackChance) && randomValue < bonusMiddleChance) {
				dirIndex = 0;
				useSpecial = useLeft;
				attackMode2 = 1;
				return result;
			}
		} else if (isNear(linkedActor, leftAttackChance) && randomValue < chanceLeft) {
			dirIndex = 0;
			useSpecial = useLeft;
			attackMode2 = 0;
			return result;
		}

		randomValue = GameUtils.randomRange(0, 100);
		if (bonus && this.bonusLeftChance == 2) {
			if (isNear(linkedActor, middleAttackChance) && randomValue < bonusMiddleChance) {
				dirIndex = 1;
				useSpecial = useMiddle;
				attackMode2 = 2;
				return result;
			}
		} else if (isNear(linkedActor, middleAttackChance) && randomValue < chanceMiddle) {
			dirIndex = 1;
			useSpecial = useMiddle;
			attackMode2 = 0;
			return result;
		}

		randomValue = GameUtils.randomRange(0, 100);
		if (bonus && this.bonusLeftChance == 3) {
			if (isNear(linkedActor, rightAttackChance) && randomValue < bonusMiddleChance) {
				dirIndex = 2;
				useSpecial = useRight;
				attackMode2 = 3;
				return result;
			}
		} else if (isNear(linkedActor, rightAttackChance) && randomValue < chanceRight) {
			dirIndex = 2;
			useSpecial = useRight;
			attackMode2 = 0;
			return result;
		}

		result = false;
		return result;
	}

	/**
	 * Rolls chanceCharge first. On a pass it always returns true, even when it only turned or no
	 * move target was set; on a fail it returns false.
	 */
	private boolean tryMove() {
		boolean result = false;
		if (GameUtils.randomRange(0, 100) < this.chanceCharge) {
			Actor linked = this.linkedActor;
			short sightRange = this.sightRange;
			boolean above = isAbove(linked);
			// The X gap is in whole units. The reach is halved when the target is not above, so a
			// sightRange of 100 becomes 50.
			int xDist = Math.abs(this.posX - linked.posX) >> 8;
			boolean inRange;
			if (above) {
				inRange = xDist <= sightRange;
			} else {
				inRange = xDist <= sightRange / 2;
			}

			// In range, it either charges beside the target with chanceChaseRange or, with
			// chanceRetreat, moves to a point 80 to 120 units from it on this actor's side.
			if (inRange) {
				if (GameUtils.randomRange(0, 100) < this.chanceChaseRange) {
					setFrame(9);
					pushFrom(this.linkedActor);
					moveTargetX = this.sideTargetX(this.linkedActor);
					moveTargetY = this.linkedActor.posY;
					// The speed comes from velX when that is nonzero, otherwise from velY;
					// resetOnIdle tells state 1 to steer instead of wandering.
					chargeDistance = velX != 0 ? Math.abs(velX) >> 8 : Math.abs(velY) >> 8;
					resetOnIdle = true;
				} else {
					if (GameUtils.randomRange(0, 100) < this.chanceRetreat) {
						result = true;
					}

					if (result) {
						setFrame(9);
						pushFrom(this.linkedActor);
						Actor target = this.linkedActor;
						int targetX = target.posX;
						int offset = GameUtils.randomRange(80, 120);
						if (target.posX > this.posX) {
							targetX = target.posX - (offset << 8);
						} else if (target.posX <= this.posX) {
							targetX = target.posX + (offset << 8);
						}

						moveTargetX = targetX;
						moveTargetY = this.linkedActor.posY;
						chargeDistance = velX != 0 ? Math.abs(velX) >> 8 : Math.abs(velY) >> 8;
						resetOnIdle = true;
					}
				}
			} else {
				// Out of range, it only picks a random facing from randomRange(0, 4).
				setFacing(GameUtils.randomRange(0, 4));
			}

			result = true;
		}

		return result;
	}

	/**
	 * True when linkedActor is within aggroRange horizontally, within the isNear vertical band,
	 * and a roll beats chanceSpecialMove; this starts state 15.
	 */
	private boolean trySpecialMove() {
		int randomValue = GameUtils.randomRange(0, 100);
		return isNear(linkedActor, aggroRange)
				&& randomValue < chanceSpecialMove;
	}

	/**
	 * Succeeds only when a skillChance roll passes and the approximate distance to linkedActor is
	 * at least 200 whole units. It then aims the dash of state 21 at the point beside the target.
	 */
	private boolean trySpawnBonusItem() {
		boolean introEnergyTower = false;
		int randomValue = GameUtils.randomRange(0, 100);
		if (randomValue < skillChance) {
			// Both offsets are shifted to whole units before approxDistance.
			boolean xDist = GameUtils.approxDistance(linkedActor.posX - this.posX >> 8,
					linkedActor.posY - posY >> 8) >= 200;
			if (xDist) {
				moveTargetX = this.sideTargetX(linkedActor);
				moveTargetY = linkedActor.posY;
				introEnergyTower = true;
			}
		}

		return introEnergyTower;
	}

	/**
	 * A plain roll against idleChance, the last resort in the decision chain; it only restarts
	 * idle.
	 */
	private boolean dropLoot() {
		int randomValue = GameUtils.randomRange(0, 100);
		boolean result = randomValue < idleChance;
		return result;
	}

	/**
	 * Actors with ability 8 have their control and collision flags cleared before one control bit
	 * and one hit bit are set again.
	 */
	@Override
	public final void resetState() {
		super.resetState();
		this.initHighlight();
		boolean develop = this.hasAbility(8);
		if (develop) {
			this.clearCtrlFlags();
			this.clearCollisionFlags();
			ctrlFlags |= 2;
			hitFlags |= 65536;
		}

	}

	/**
	 * Draws only once a sprite exists and delayTicks has run out.
	 */
	@Override
	public final void draw(CanvasPainter painter) {
		// The same delay gates updateCombat, so a delayed actor is neither drawn nor updated.
		if (sprite != null && delayTicks <= 0) {
			if (state == 22 && Settings.simpleMode && !sprite.hasFlag(8)) {
				sprite.addFlag(8);
			}

			// In simple mode, a dead airborne actor is released instead of drawn.
			if (Settings.simpleMode && airborne && stats[1] <= 0) {
				this.releaseSlotState();
			} else {
				short section = ResourceLoader.sectionFlags[this.typeId];
				this.drawHighlight(painter);
				// With ability 1, attackMode 1 or 2 adds an overlay from image 72 at the actor's
				// position. The overlay is created on first use and advanced one frame for each
				// draw.
				if (this.hasAbility(1) && attackMode == 1) {
					if (this.attackSprite == null) {
						this.attackSprite = new SuitedAnimation(ResourceLoader.imageArrayA[72]);
						this.attackSprite.startAction(16);
					} else {
						this.attackSprite.setScene(ResourceLoader.imageArrayA[72]);
					}

					this.attackSprite.setOffset(posX >> 8, posY >> 8);
					this.attackSprite.advanceFrame();
					this.attackSprite.drawWithSuit(painter, null);
				}

				if (this.hasAbility(1) && attackMode == 2) {
					if (this.attackSprite == null) {
						this.attackSprite = new SuitedAnimation(ResourceLoader.imageArrayA[72]);
						this.attackSprite.startAction(23);
					} else {
						this.attackSprite.setScene(ResourceLoader.imageArrayA[72]);
					}

					this.attackSprite.setOffset(posX >> 8, posY >> 8);
					this.attackSprite.advanceFrame();
					this.attackSprite.drawWithSuit(painter, null);
				}

				// Positions are 8-bit fixed point, so the shift gives whole units; airHeight lifts
				// the sprite off the ground position.
				sprite.setOffset(posX >> 8, (posY >> 8) + (int) airHeight);
				sprite.drawWithSuit(painter, null);
				this.drawName(painter, nameId);
				this.drawPopup(painter);
				updateOrigin();
				// Section 23 actors skip status-effect icons.
				if (section != 23) {
					this.drawStatusEffects(painter);
				}

				this.drawPopupSprite(painter);
				this.copyBox(1, targetBox);
				byte mode = attackMode;
				this.drawOverlay(painter);
				this.drawSpecialSprite(painter);
				this.drawDeadSprite(painter);
				this.drawBubble(painter);
			}
		}

	}

	/**
	 * Horizontal reach only: the X gap is shifted to whole units, while the Y gap stays in fixed
	 * point and must be within 6144, which is 24 whole units. A posX gap of 25600 is 100 units, so
	 * it passes with a range of 100.
	 */
	@Override
	public final boolean isNear(Actor actor, int range) {
		int xDiff = Math.abs(posX - actor.posX);
		int yDiff = Math.abs(posY - actor.posY);
		xDiff >>= 8;
		return (xDiff <= range && yDiff <= 6144);
	}

	/**
	 * Returns false without doing anything when the superclass update fails. Otherwise it runs the
	 * section logic and returns true.
	 */
	@Override
	public final boolean updateStatus() {
		if (super.updateStatus()) {
			if (!this.fadeOut && (ResourceLoader.sectionFlags[this.typeId] == 20 || ResourceLoader.sectionFlags[this.typeId] == 27)) {
				this.handleMapTick();
			}

			// statCount moves by one per tick, so after a hit it drains toward current HP instead
			// of jumping.
			if (this.statCount != this.stats[1]) {
				this.statCount--;
			}

			// maxHp trails HP by damageTicks per tick and snaps once it is close. From 100, with
			// HP 70 and damageTicks 8, it steps to 92, 84 and 76, then to 70.
			if (this.maxHp > this.stats[1] + this.damageTicks) {
				this.maxHp -= this.damageTicks;
			} else {
				this.maxHp = this.stats[1];
			}

			// The actual AI runs only for sections 20, 23 and 27; section 24 just loops an attack
			// on the player.
			switch (ResourceLoader.sectionFlags[this.typeId]) {
				case 20:
				case 23:
				case 27:
					this.updateFalling();
					if (this.stats[1] <= 0) {
						this.updateSpawnAnim();
					}

					// The labelled block lets the fainted branch skip the remaining hit handling,
					// including the reset of critical and blocked.
					hitCheck: {
						if (state != 4 && state < 100) {
							// The hit flag is consumed here, so each hit is handled once; it also
							// sets actionDone, which wakes a dormant actor.
							if (hasFlag(1074790400)) {
								this.actionDone = true;
								this.clearFlags(1074790400);
								// In states 27 and 3, the attack windup and attack, a hit never
								// knocks the actor down; elsewhere a fainted actor plays a hit
								// sound and goes to action 13.
								if (state != 27 && state != 3) {
									if (fainted) {
										switch (ResourceLoader.sectionFlags[typeId]) {
											case 20:
												BattleScene.resourceLoader.playSound((int) SoundManager.BE_HIT);
												break;
											case 21:
											case 27:
												BattleScene.resourceLoader.playSound((int) SoundManager.BE_HIT);
												break;
											default:
												break;
										}
									}

									if (fainted) {
										this.actionDone = true;
										if (target != null) {
											this.pushFrom(linkedActor);
										} else {
											this.pushFrom(BattleScene.player);
										}

										this.stunTimer = 2;
										this.performAction(13, facing);
										break hitCheck;
									}
								}

								// Buffs go to the recorded attacker, or to its pendingTarget when
								// that is set.
								if (target != null) {
									if (target.pendingTarget == null) {
										this.applyBuffs(target);
									} else {
										this.applyBuffs(target.pendingTarget);
									}
								}

								this.initOverlaySprite();
								// Only a hit by the player advances the combo.
								if (target == BattleScene.player) {
									BattleScene.advanceCombo();
								}

								// A dead actor goes through onRespawn when grounded or when its
								// sprite loops. A living one is pushed away from linkedActor, or
								// from the player when no attacker is recorded.
								if (stats[1] <= 0 && (!airborne || sprite.looping)) {
									this.onRespawn(spareShort2);
								} else {
									if (target != null) {
										this.pushFrom(linkedActor);
									} else {
										this.pushFrom(BattleScene.player);
									}

									// An attack in progress keeps its state and only has its air
									// state reset; any other state staggers with action 5.
									if (state == 27 || state == 3) {
										this.resetAirState();
									} else {
										this.performAction(5, facing);
									}
								}
							}

							critical = false;
							blocked = false;
						}
					}

					// linkedActor is resolved again on every tick, so a freed slot or a null entry
					// falls back to BattleScene.player.
					if (ownerSlot != -1) {
						if (BattleScene.actorSlotMap[ownerSlot] >= 0) {
							linkedActor = BattleScene.actors[BattleScene.actorSlotMap[ownerSlot]];
							if (linkedActor == null) {
								linkedActor = BattleScene.player;
							}
						} else {
							linkedActor = BattleScene.player;
						}
					} else if (linkedActor == null) {
						linkedActor = BattleScene.player;
					}

					// 1 while the actor still waits for its trigger condition, 0 once it acts
					int waiting;
					if (this.actionDone) {
						waiting = 0;
					} else if (aiState == 7) {
						this.addFlags(-2147483640);
						this.clearFlags(-2147483616);
						if (this.firstTurn) {
							this.firstTurn = false;
							sprite.clearFlag(15);
							this.setFrame(this.readStatByte(1, this.templateId));
							this.readStatByte(14, this.templateId);
							sprite.addFlag(8);
						}

						// stats[28] and stats[32] keep the round and the state at the moment of
						// triggering; every trigger branch writes them the same way.
						if (sprite.hasFlag(4)) {
							this.stats[28] = savedRound;
							this.stats[32] = state;
							this.performAction(0, facing);
							this.actionDone = true;
						}

						waiting = 1;
					} else if (aiState == 0) {
						if (spareShort2 > 0 && BattleScene.actorSlotMap[spareShort2] != -1) {
							lastTarget = BattleScene.actors[BattleScene.actorSlotMap[spareShort2]];
						}

						if (current != null && current == lastTarget) {
							this.actionDone = true;
							this.addFlags(-2147483640);
							this.clearFlags(-2147483616);
							// A non-negative stats[27] names a scripted animation: state 22 then
							// advances it while stats[31] is -1, instead of going idle.
							if (this.stats[27] >= 0) {
								this.stats[28] = this.savedRound;
								this.stats[32] = state;
								SpriteAnimator.start(this, this.stats[27]);
								this.setAction(22);
							}

							waiting = 0;
						} else {
							waiting = 1;
						}
					} else if (aiState == 3) {
						if (spareShort2 > 0 && BattleScene.actorSlotMap[spareShort2] != -1) {
							lastTarget = BattleScene.actors[BattleScene.actorSlotMap[spareShort2]];
						}

						if (current != null && current == lastTarget) {
							--this.stateTimer;
							if (this.stateTimer < 0) {
								this.actionDone = true;
								this.addFlags(-2147483640);
								this.clearFlags(-2147483616);
								if (this.stats[27] >= 0) {
									this.stats[28] = savedRound;
									this.stats[32] = state;
									SpriteAnimator.start(this, this.stats[27]);
									this.setAction(22);
								} else {
									this.performAction(0, facing);
								}

								waiting = 0;
							} else {
								waiting = 1;
							}
						} else {
							--this.stateTimer;
							if (this.stateTimer < 0) {
								this.actionDone = true;
								this.addFlags(-2147483640);
								this.clearFlags(-2147483616);
								if (this.stats[27] >= 0) {
									this.stats[28] = savedRound;
									this.stats[32] = state;
									SpriteAnimator.start(this, this.stats[27]);
									this.setAction(22);
								} else {
									this.performAction(0, facing);
								}

								waiting = 0;
							} else {
								waiting = 1;
							}
						}
					} else if (aiState == 1) {
						this.readRect(this.netId, hitBox);
						BattleScene.player.copyBox(1, targetBox);
						if (GameUtils.rectsIntersect(hitBox, targetBox)) {
							this.actionDone = true;
							this.addFlags(-2147483640);
							this.clearFlags(-2147483616);
							if (this.stats[27] >= 0) {
								this.stats[28] = this.savedRound;
								this.stats[32] = state;
								SpriteAnimator.start(this, this.stats[27]);
								this.setAction(22);
							} else {
								this.performAction(0, facing);
							}

							waiting = 0;
						} else {
							waiting = 1;
						}
					} else if (aiState == 2) {
						this.readRect(this.netId, hitBox);
						if (GameUtils.rectsIntersect(hitBox, Camera.clipRect)) {
							this.actionDone = true;
							this.addFlags(-2147483640);
							this.clearFlags(-2147483616);
							sprite.addFlag(8);
							// Only the branch without a script starts the AI on the same tick; the
							// scripted branch reports waiting, like aiState 7.
							if (this.stats[27] < 0) {
								this.performAction(0, facing);
								waiting = 0;
							} else {
								this.stats[28] = this.savedRound;
								this.stats[32] = state;
								SpriteAnimator.start(this, this.stats[27]);
								this.setAction(22);
								waiting = 1;
							}
						} else {
							waiting = 1;
						}
					} else if (aiState != 5) {
						this.actionDone = true;
						this.performAction(0, facing);
						waiting = 0;
					} else {
						Actor watched = null;
						if (summonCount > 0 && BattleScene.actorSlotMap[summonCount] != -1) {
							watched = BattleScene.actors[BattleScene.actorSlotMap[summonCount]];
						}

						// The trigger needs a watched actor with ability 1 and without the load
						// flag, whose HP is at most leashRange, or with leashRange 0 and the other
						// flag set. With leashRange 50, it fires once the watched actor's HP is 50
						// or less.
						if ((watched == null || !watched.hasFlag(1074266112)) && watched != null && watched.hasAbility(1)
								&& (watched.stats[1] <= leashRange || leashRange == 0 && watched.hasFlag(-2147483136))) {
							this.actionDone = true;
							this.addFlags(-2147483640);
							this.clearFlags(-2147483616);
							if (this.stats[27] >= 0) {
								this.stats[28] = this.savedRound;
								this.stats[32] = state;
								SpriteAnimator.start(this, this.stats[27]);
								this.setAction(22);
							} else {
								this.performAction(0, facing);
							}

							waiting = 0;
						} else {
							waiting = 1;
						}
					}

					// Two state machines exist: panelsEnabled 0 runs combat, and any other value
					// runs the collect machine below it.
					if (waiting == 0) {
						if (BattleScene.panelsEnabled == 0) {
							// Active buttons cancel an attack in progress back to idle.
							if (state == 3 && BattleScene.buttonsActive) {
								this.performAction(0, facing);
							}

							switch (state) {
								case 0:
									// hitCounter grows by getTeamSide() on each idle tick and is
									// compared with attackWindup scaled by the same factor. With
									// side 1 and attackWindup 20, a decision comes at 20.
									hitCounter += this.getTeamSide();
									// Decision order: silence means idle, then dash (21), special
									// (15), attack windup (27), move (1), and finally the idle
									// roll. The first helper that returns true wins, and later
									// helpers are not rolled.
									if (this.isSpriteDone() && hitCounter >= this.attackWindup * getTeamSide()) {
										if (silenced) {
											performAction(0, facing);
										} else if (trySpawnBonusItem()) {
											performAction(21, facing);
											pushFrom(linkedActor);
											velY = 0;
											velX = 0;
										} else if (trySpecialMove()) {
											pushFrom(linkedActor);
											performAction(15, facing);
										} else if (tryChooseAttack()) {
											guardTicks = defaultStance;
											moveMode = 3;
											performAction(27, facing);
											pushFrom(linkedActor);
										} else if (tryMove()) {
											performAction(1, facing);
										} else if (dropLoot()) {
											performAction(0, facing);
										}
									}
									break;
								case 1:
									if (silenced) {
										performAction(0, facing);
										break;
									}

									hitCounter += getTeamSide();
									if (checkWallAhead()) {
										performAction(0, facing);
										break;
									}

									// A steered move from tryMove runs until attackSpeed ticks
									// have passed and the animation has ended, then clears the
									// flag and goes idle.
									if (resetOnIdle) {
										GameUtils.steerTowards(this, moveTargetX, moveTargetY, chargeDistance);
										if (!isAbove(linkedActor)) {
											pushFrom(linkedActor);
										}

										if (hitCounter >= attackSpeed * getTeamSide() && isSpriteDone()) {
											performAction(0, facing);
											resetOnIdle = false;
										}
										break;
									}

									// Without a steer target, the actor repeats the decision chain
									// every attackSpeed ticks, resetting the counter first.
									if (isSpriteDone() && hitCounter >= this.attackSpeed * getTeamSide()) {
										hitCounter = 0;
										if (this.trySpawnBonusItem()) {
											this.performAction(21, facing);
											this.pushFrom(linkedActor);
											this.velY = 0;
											this.velX = 0;
										} else if (this.trySpecialMove()) {
											this.pushFrom(linkedActor);
											this.performAction(15, facing);
										} else if (this.tryChooseAttack()) {
											this.guardTicks = this.defaultStance;
											this.moveMode = 3;
											this.performAction(27, facing);
											this.pushFrom(linkedActor);
										} else if (this.tryMove()) {
											this.performAction(1, facing);
										} else if (this.dropLoot()) {
											this.performAction(0, facing);
										}
									}
									break;
								case 3:
									// After a bonus pick, each tick that passes isIdleAnim spawns
									// actor bonusSpecialChance. Modes 0 to 2 cast it to
									// ChargingMonster: mode 0 places it at the bottom centre of
									// box 2, mode 1 on the player, and mode 2 at box centre and
									// this actor's Y.
									if (this.attackMode2 != 0 && this.isIdleAnim()) {
										Actor spawned = this.spawnActor(this.bonusSpecialChance, 0, 0, false);
										if (spawned != null) {
											switch (this.bonusRightChance) {
												case 0:
													this.copyBox(2, this.hitBox);
													// Addition binds before the shifts, so the X is the
													// average of hitBox[0] and hitBox[2], converted to
													// fixed point.
													spawned.posX = this.hitBox[0] + this.hitBox[2] >> 1 << 8;
													spawned.posY = this.hitBox[3] << 8;
													((ChargingMonster) spawned).mode = bonusRightChance;
													spawned.stats[5] = this.stats[5];
													break;
												case 1:
													((ChargingMonster) spawned).mode = bonusRightChance;
													BattleScene.player.copyBox(2, this.hitBox);
													spawned.posX = BattleScene.player.posX;
													spawned.posY = BattleScene.player.posY;
													spawned.stats[5] = stats[5];
													break;
												case 2:
													((ChargingMonster) spawned).mode = bonusRightChance;
													this.copyBox(2, this.hitBox);
													spawned.posX = this.hitBox[0] + this.hitBox[2] >> 1 << 8;
													spawned.posY = this.posY;
													spawned.stats[5] = this.stats[5];
													// A gap of 60 whole units gives knockback(-25, -20)
													// when facing is 3, or (-25, 20) otherwise.
													int dist = GameUtils.abs(spawned.posX - posX) >> 8;
													if (this.facing == 3) {
														spawned.knockback(-25, -dist / 3);
														break;
													}
													spawned.knockback(-25, dist / 3);
													break;
												default:
													break;
											}

											if (this.statBonus != null && spawned.statBonus != null) {
												for (int row = 0; row < this.statBonus.length; row++) {
													for (int col = 0; col < this.statBonus[row].length; col++) {
														spawned.statBonus[row][col] = this.statBonus[row][col];
													}
												}
											}
										}
									}

									// The attack ends when the animation finishes; until then,
									// every tick is a hit attempt, ranged or melee by useSpecial.
									if (this.isSpriteDone()) {
										dirIndex = 0;
										this.performAction(0, facing);
									} else if (this.useSpecial) {
										this.rangedAttack(linkedActor);
									} else {
										this.tryAttack(linkedActor);
									}
									break;
								case 4:
									this.clearCtrlLock();
									break;
								case 5:
									this.loadHitBox();
									break;
								case 11:
									this.isCtrlLocked();
									break;
								case 12:
									this.grabAttack();
									break;
								case 13:
									// spareS1 is the knockdown delay restored by onExpire. The
									// last frame is held until it reaches zero, then a
									// chanceSummon roll picks the counter action 14 or idle, and
									// fainted is cleared.
									if (spareS1 > 0) {
										--this.spareS1;
									}

									this.resetAirState();
									if (this.isSpriteDone()) {
										sprite.addFlag(1);
										// Pinning the index to the final frame keeps the actor
										// lying down while the delay runs.
										sprite.setSequenceIndex(sprite.getSequenceLength(sprite.getActionId()) - 1);
										if (this.spareS1 <= 0) {
											if (GameUtils.randomRange(0, 100) < this.chanceSummon) {
												this.performAction(14, facing);
												this.pushFrom(linkedActor);
											} else {
												this.performAction(0, facing);
											}

											fainted = false;
										}
									}
									break;
								case 14:
									this.tryAttack(linkedActor);
									if (this.isSpriteDone()) {
										this.performAction(0, facing);
									}
									break;
								case 15:
									// The special move runs in three phases: frame 24 as intro,
									// frame 23 held until hitCounter reaches summonChance, and
									// frame 25 as finish, then idle.
									if (animFrame == 24) {
										if (this.isSpriteDone()) {
											this.setFrame(23);
										}
										break;
									}

									if (animFrame == 23) {
										this.hitCounter += this.getTeamSide();
										if (this.isSpriteDone() && this.hitCounter >= this.summonChance * this.getTeamSide()) {
											this.setFrame(25);
										}
										break;
									}

									if (animFrame == 25 && this.isSpriteDone()) {
										this.performAction(0, facing);
									}
									break;
								case 18:
									// Lands when the next Y would reach spareD, snapping to it and
									// clearing all vertical motion before action 11.
									if (posY + velY + accelY + moveDY >= spareD) {
										this.setAction(11);
										this.setDirAndMove(11, facing, this.animFrames);
										posY = spareD;
										moveDY = 0;
										accelY = 0;
										velY = 0;
									}
									break;
								case 21:
									if (animFrame == 12) {
										if (this.isSpriteDone()) {
											this.performAction(0, facing);
										}

										if (this.useSpecial) {
											this.rangedAttack(linkedActor);
											break;
										}
										this.tryAttack(linkedActor);
										break;
									}

									this.hitCounter += this.getTeamSide();
									// The dash keeps steering while steerTowards returns false and
									// the counter is within chaseRange. Then a skillChance roll
									// picks the strike frame 12, or the actor goes idle.
									if (!GameUtils.steerTowards(this, moveTargetX, moveTargetY, moveSpeed)
											&& this.hitCounter <= this.chaseRange * this.getTeamSide()) {
										break;
									}

									// Frame 12 attempts a hit on every tick and goes idle when its
									// animation ends.
									if (GameUtils.randomRange(0, 100) < skillChance) {
										this.setFrame(12);
										break;
									}

									this.performAction(0, facing);
									break;
								case 22:
									if (stats[31] == -1) {
										SpriteAnimator.advance(this);
									}
									break;
								case 27:
									if (linkedActor != null) {
										this.pushFrom(linkedActor);
									}

									if (this.isSpriteDone()) {
										// See guardTicks: each finished pass replays the sequence
										// until the count goes negative, then the attack state 3
										// starts.
										if (this.guardTicks >= 0) {
											--this.guardTicks;
											sprite.setSequenceIndex(0);
											sprite.clearFlag(4);
										} else {
											this.performAction(3, facing);
										}
									}
									break;
								case 28:
									this.clampToArena();
									break;
								default:
									break;
							}
							break;
						}

						if (BattleScene.buttonsActive) {
							this.performAction(0, facing);
						}

						// The collect machine: idle immediately turns into walking, and state 1
						// walks toward parentActor.
						switch (state) {
							case 0:
								if (this.isSpriteDone()) {
									this.performAction(1, facing);
								}
								break;
							case 1:
								// Facing is corrected every tick, so the sprite flips as soon as
								// the actor passes parentActor's X.
								if (parentActor != null) {
									GameUtils.steerTowards(this, parentActor.posX, parentActor.posY, moveSpeed);

									// Facing follows parentActor only while one is assigned.
									if (posX > parentActor.posX) {
										if (this.facing != 3) {
											this.mirrorHorizontally();
										}
									} else if (this.facing != 2) {
										this.mirrorHorizontally();
									}
								}

								// Touching parentActor plays one of two sounds, about half each,
								// decrements BattleScene.countL, shows the new count and hides the
								// banner at 0. The actor then enters state 4 to be removed.
								if (parentActor != null && this.canCollide(parentActor)) {
									if (GameUtils.randomRange(0, 99) < 50) {
										SoundManager.getInstance().playSound((int) SoundManager.TS1);
									} else {
										SoundManager.getInstance().playSound((int) SoundManager.TS2);
									}

									// countL is decremented before showRound, so the shown value
									// is the remaining count.
									BattleScene.showRound(--BattleScene.countL);
									if (BattleScene.countL == 0) {
										BattleScene.hideBanner();
									}

									this.collected = true;
									this.performAction(4, facing);
									break;
								}

								if (this.isSpriteDone()) {
									this.performAction(1, facing);
								}
								break;
							case 4:
								this.clearCtrlLock();
								break;
							case 5:
								this.loadHitBox();
								break;
							case 11:
								this.isCtrlLocked();
								break;
							case 12:
								this.grabAttack();
								break;
							case 22:
								if (stats[31] == -1) {
									SpriteAnimator.advance(this);
								}
								break;
							case 28:
								this.clampToArena();
								break;
							default:
								break;
						}
					}
					break;
				// Section 24 attacks the player on every tick and restarts action 3 each time the
				// animation ends, so it attacks in a loop.
				case 24:
					if (this.isSpriteDone()) {
						dirIndex = 0;
						this.performAction(3, facing);
						break;
					}

					this.tryAttack(BattleScene.player);
					break;
				default:
					break;
			}

			// Cleared after each handled tick, whatever the section.
			this.active = false;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean updateCombat() {
		// While delayTicks is positive, a tick only counts it down; no load and no AI run.
		if (this.delayTicks > 0) {
			--this.delayTicks;
		} else if (super.updateCombat()) {
			// The load flag is cleared right after use, so the stat load below runs once for each
			// time the flag is raised.
			if (hasFlag(1074266112)) {
				this.initHoverSprite();
				if (ResourceLoader.sectionFlags[this.typeId] == 24) {
					this.statsLoaded = true;
				}

				this.clearFlags(1074266112);
				// A dataIndex of -1 skips the stat table and only logs a trace with netId, so the
				// previous stats remain.
				if (this.dataIndex != -1) {
					this.stats[1] = this.stats[2] = this.statCount = StatTable.getHp(this.dataIndex);
					this.stats[5] = StatTable.getAttack(this.dataIndex);
					this.stats[6] = StatTable.getDefense(this.dataIndex);
					this.stats[8] = StatTable.getAccuracy(this.dataIndex);
					this.stats[9] = StatTable.getDodge(this.dataIndex);
					this.stats[10] = StatTable.getCritical(this.dataIndex);
					this.stats[7] = StatTable.getExpDrop(this.dataIndex);
				} else {
					Debug.trace("对应怪物DATAID=-1, m_actorID=" + this.netId);
				}

				// The readStat keys are fixed per field; reordering these reads is harmless, but
				// the tower scaling below must follow them.
				this.stats[27] = this.readStat(16400);
				this.chanceLeft = this.readStat(16410);
				this.useLeft = this.readStat(16408) == 1;
				this.chanceMiddle = this.readStat(16412);
				this.useMiddle = this.readStat(16411) == 1;
				this.chanceRight = this.readStat(16416);
				this.useRight = this.readStat(16414) == 1;
				this.chanceCharge = this.readStat(16418);
				this.chanceChaseRange = this.readStat(16419);
				this.chanceRetreat = this.readStat(16420);
				this.chanceSpecialMove = this.readStat(16417);
				this.stats[11] = this.readStat(16421);
				this.chanceSummon = this.readStat(16422);
				this.unusedStat = this.readStat(16423);
				this.unusedStat2 = this.readStat(16426);
				this.idleChance = this.readStat(16425);
				this.chanceGuard = this.readStat(16424);
				this.attackSpeed = this.readStat(16428);
				this.summonChance = this.readStat(16429);
				this.attackWindup = this.readStat(16430);
				this.sightRange = this.readStat(16406);
				this.leftAttackChance = this.readStat(16409);
				this.middleAttackChance = this.readStat(16413);
				this.rightAttackChance = this.readStat(16415);
				this.aggroRange = this.readStat(16407);
				// A positive multiplier stat scales the HP threshold; 10 times 5 gives a
				// leashRange of 50.
				if (this.readStat(16448) > 0) {
					leashRange = this.readStat(16405) * this.readStat(16448);
				} else {
					this.leashRange = this.readStat(16405);
				}

				this.summonCount = this.readStat(16404);
				this.initialRound = this.readStat(16401);
				this.guardChance = this.readStat(16427);
				this.bonusLeftChance = this.readStat(16444);
				this.bonusMiddleChance = this.readStat(16445);
				this.bonusRightChance = this.readStat(16446);
				this.bonusSpecialChance = this.readStat(16447);
				this.skillChance = this.readStat(16432);
				this.chaseRange = this.readStat(16433);
				this.spareShort2 = this.readStat(16399);
				this.aiState = this.readStat(16402);
				this.stateTimer = this.readStat(16403);
				this.savedRound = this.readStat(16401);
				this.moveSpeed = this.readStat(16431);
				this.stats[38] = this.readStat(16436);
				// A stats[38] value of 1001 also sets the scene-wide BattleScene.specialFlag.
				if (this.stats[38] == 1001) {
					BattleScene.specialFlag = true;
				}

				attackMode = (byte) this.readStat(16435);
				this.maxHp = this.stats[1];
				if (hasFlag(-2147483647)) {
					facing = 3;
				} else {
					facing = 2;
				}

				// Section 24 starts in attack action 3, section 23 starts idle, and every other
				// section starts idle with control locked.
				if (ResourceLoader.sectionFlags[this.typeId] == 24) {
					this.performAction(3, facing);
				} else if (ResourceLoader.sectionFlags[this.typeId] == 23) {
					this.performAction(0, facing);
				} else {
					this.performAction(0, facing);
					this.lockControl();
				}

				this.flags2[21] = this.readStat(16437);
				this.flags2[22] = this.readStat(16439);
				this.flags2[23] = this.readStat(16438);
				this.spareStat = this.readStat(16440);
				this.spareStat2 = this.readStat(16441);
				this.spareStat3 = this.readStat(16442);
				// Tower 1 scales by column 3 of GameData.itemStatTable and tower 2 by column 1;
				// other values leave stats unscaled, and any tower other than 0 to 2 keeps the
				// current defaultStance.
				switch (BattleScene.selectedTower) {
					case 0:
						this.defaultStance = 4;
						break;
					case 1:
						this.defaultStance = 2;
						// Each bonus adds stat times percent divided by 100, with integer
						// division; chanceLeft 40 at 25 percent becomes 50.
						this.chanceLeft += this.chanceLeft * GameData.itemStatTable[27][3] / 100;
						this.chanceMiddle += this.chanceMiddle * GameData.itemStatTable[28][3] / 100;
						this.chanceRight += this.chanceRight * GameData.itemStatTable[29][3] / 100;
						this.stats[11] += this.stats[11] * GameData.itemStatTable[30][3] / 100;
						this.chanceSummon += this.chanceSummon * GameData.itemStatTable[31][3] / 100;
						this.stats[5] += this.stats[5] * GameData.itemStatTable[32][3] / 100;
						this.stats[6] += this.stats[6] * GameData.itemStatTable[33][3] / 100;
						if (this.dataIndex != -1) {
							byte bonusIndex = (byte) GameData.equipAttributes[this.dataIndex][4];
							if (bonusIndex != -1) {
								short[] bonus = statBonus[bonusIndex];
								short base = bonus[0];
								bonus[0] = (short) (statBonus[bonusIndex][0] * GameData.itemStatTable[34][3] / 100 + base);
							}
						}

						// Scaled HP is written to stats[1], stats[2] and statCount together, so
						// statCount does not drain after the load.
						this.stats[1] = this.stats[2] = this.statCount = this.stats[1] + this.stats[1] * GameData.itemStatTable[35][3] / 100;
						this.stats[8] += this.stats[8] * GameData.itemStatTable[36][3] / 100;
						this.stats[9] += this.stats[9] * GameData.itemStatTable[37][3] / 100;
						this.stats[10] += this.stats[10] * GameData.itemStatTable[38][3] / 100;
						this.stats[7] += this.stats[7] * GameData.itemStatTable[39][3] / 100;
						break;
					case 2:
						this.defaultStance = 0;
						this.chanceLeft += this.chanceLeft * GameData.itemStatTable[27][1] / 100;
						this.chanceMiddle += this.chanceMiddle * GameData.itemStatTable[28][1] / 100;
						this.chanceRight += this.chanceRight * GameData.itemStatTable[29][1] / 100;
						this.stats[11] += this.stats[11] * GameData.itemStatTable[30][1] / 100;
						this.chanceSummon += this.chanceSummon * GameData.itemStatTable[31][1] / 100;
						this.stats[5] += this.stats[5] * GameData.itemStatTable[32][1] / 100;
						this.stats[6] += this.stats[6] * GameData.itemStatTable[33][1] / 100;
						if (this.dataIndex != -1) {
							byte bonusIndex = (byte) GameData.equipAttributes[this.dataIndex][4];
							if (bonusIndex != -1) {
								short[] bonus = statBonus[bonusIndex];
								short base = bonus[0];
								bonus[0] = (short) (statBonus[bonusIndex][0] * GameData.itemStatTable[34][1] / 100 + base);
							}
						}

						this.stats[1] = this.stats[2] = this.statCount = this.stats[1] + this.stats[1] * GameData.itemStatTable[35][1] / 100;
						this.stats[8] += this.stats[8] * GameData.itemStatTable[36][1] / 100;
						this.stats[9] += this.stats[9] * GameData.itemStatTable[37][1] / 100;
						this.stats[10] += this.stats[10] * GameData.itemStatTable[38][1] / 100;
						this.stats[7] += this.stats[7] * GameData.itemStatTable[39][1] / 100;
						break;
					default:
						break;
				}
			}

			// The status update runs in the same tick as the load, so the trigger check starts at
			// once.
			this.updateStatus();
			return true;
		}

		return false;
	}

	@Override
	public final void onStep() {
		// Restores the third spare counter from its loaded value.
		this.spareS3 = this.spareStat3;
	}

	@Override
	public final void onExpire() {
		// Refills the spare counters from their loaded values; spareS1 becomes the knockdown delay
		// used in state 13.
		this.spareS1 = this.spareStat;
		this.spareS2 = this.spareStat2;
		this.spareS3 = this.spareStat3;
	}

	@Override
	public final byte[][] getMoveTable() {
		// Builds a new array on each call, with idleBytes first and an empty second row.
		return new byte[][]{idleBytes, new byte[0]};
	}

	/**
	 * Created lazily by draw for the ability 1 overlay.
	 */
	public SuitedAnimation attackSprite;
	/**
	 * Counts ticks in state 4; the removal steps wait until it reaches 30.
	 */
	public int animStep;
	public int statCount;
	public int accelY;
	public int moveDY;
	/**
	 * Ground Y for the state 18 landing, in fixed point.
	 */
	public int spareD;
	public short spareS2;
	public short spareS3;
	public short spareStat3;
	public boolean statsLoaded;
	public boolean collected;
	public boolean blocked;

	/** Draws name nameId of string table A above the actor. */
	private void drawName(CanvasPainter painter, short nameId) {
		// Negative ids draw nothing; the text sits at the actor's X and 20 units above the top of
		// box 1, offset by the camera.
		if (nameId >= 0) {
			this.copyBox(1, hitBox);
			painter.drawText(ResourceLoader.stringTableA[nameId], (posX >> 8) - Camera.cameraX, hitBox[1] - Camera.cameraY - 20, 17);
		}
	}

	private void mirrorHorizontally() {
		// Facing 3 becomes 2, and any other facing becomes 3.
		this.setFacing(facing == 3 ? 2 : 3);
	}

	/** Field field of object record template, as a byte. */
	private byte readStatByte(int field, int template) {
		return (byte) ResourceLoader.sceneDataShorts[ResourceLoader.sceneKeyOffsets[template] + field];
	}

	/** The defeated actor's experience goes to the player. */
	private void dropRewards() {
		// clearCtrlLock calls this once on each removal path, so each defeat adds the actor's
		// stats[7] exactly once.
		BattleScene.player.stats[7] += this.stats[7];
	}
}
