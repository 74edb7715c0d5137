/*
 * Runs a fixed pool of 50 sprite slots, each a row of 30 shorts in actors, that move, collide and
 * animate on their own. spawnActors copies setup rows into free slots and derives their starting
 * velocity. updateAll then advances each live slot by its motion type, sweeps it against solid
 * tiles, calls stepActor to test hits against enemies or the player, and culls slots that leave
 * the map horizontally; render counts down start delays, draws live slots and advances their
 * frames. release either switches a slot to its follow-up action or frees it, and hitTest releases
 * slots overlapping a rectangle. Angles are whole degrees with 90 pointing up the screen (y grows
 * downward), and the bounds arrays and spriteAnim are shared scratch state, so these calls must
 * not interleave.
 */
package com.a.anim;

import game.actor.Actor;
import game.actor.Player;
import app.canvas.CanvasPainter;
import app.game.BattleScene;
import app.game.Debug;
import app.game.GameUtils;
import app.game.ResourceLoader;
import app.screen.Camera;
import com.game.render.gl.AnimationData;
import com.game.render.gl.SuitedAnimation;

public final class SpriteManager {
	/**
	 * Shared animation helper; each user calls setScene with the slot's image before reading
	 * frames, since it keeps whatever scene the last slot set.
	 */
	private static SuitedAnimation spriteAnim = new SuitedAnimation();

	private static SuitedAnimation spareSpriteAnim = new SuitedAnimation();

	/**
	 * Box of the sprite being moved or tested, written by computeBounds in updateAll's tile sweep
	 * and in stepActor.
	 */
	private static short[] spriteBounds = new short[4];

	/**
	 * Second box, for the other party (an enemy or the player) and for hitTest and isInBounds.
	 */
	private static short[] scratchBounds = new short[4];

	/**
	 * Caster recorded per slot at spawn; when the slot hits the player it is passed to
	 * setAttacker, and it is cleared once that hit releases the slot.
	 */
	public static Actor[] targets = new Actor[50];

	/**
	 * Slot rows, by how the code uses them: 0 motion type (-1 after release into a follow-up), 1
	 * image index, 2 action, 3 hit value (zero means it can no longer hit), 4 angle, 5 speed, 6
	 * follow-up action or -1, 7 and 8 acceleration, 9 and 10 spawn offset, 11 loop flag, 12 tile
	 * collision flag, 13 delay in renders, 14 and 15 position, 16 and 17 velocity, 18 and 19 box
	 * offsets y and x, 20 frame, 21 tick, 22 mirrored, 23 live flag, 24 side (0 hits the player, 1
	 * hits enemies), 25 per-type counter, 26 base action, 27 homing warm-up count.
	 */
	public static short actors[][] = new short[50][30];

	private static short[][] scratchTable = new short[20][13];

	/**
	 * Output of spawnActors: the slot used for each setup row in order, then -1; the same array is
	 * returned and overwritten on every call.
	 */
	static short spawnedIndices[] = new short[50];

	/**
	 * Five groups of three entries; the index divided by 3 gives the direction group (0 up, 1
	 * diagonal up, 2 horizontal, 3 diagonal down, 4 down) that a homing slot adds to its base
	 * action, with left and right told apart by mirroring.
	 */
	private static short directionAngles[] = { 90, 90, 90, 45, 135, 135, 0, 180, 360, 225,
			315, 315, 270, 270, 270 };

	// sine of 0..90 degrees, 20-bit fixed point
	private static final int[] sinTable = { 0, 18300, 36594, 54878, 73144,
			91389, 109606, 127789, 145933, 164033, 182083, 200077, 218011,
			235878, 253673, 271391, 289026, 306573, 324027, 341382, 358634,
			375776, 392803, 409711, 426494, 443147, 459665, 476043, 492276,
			508359, 524287, 540056, 555660, 571095, 586356, 601438, 616337,
			631048, 645567, 659890, 674011, 687927, 701634, 715127, 728402,
			741455, 754282, 766879, 779243, 791370, 803255, 814896, 826289,
			837430, 848315, 858943, 869308, 879409, 889242, 898805, 908093,
			917105, 925837, 934288, 942453, 950332, 957921, 965219, 972222,
			978930, 985339, 991448, 997255, 1002758, 1007955, 1012846,
			1017428, 1021701, 1025662, 1029310, 1032645, 1035666, 1038371,
			1040760, 1042831, 1044585, 1046021, 1047138, 1047937, 1048416,
			1048576 };

	// tangent of 0..90 degrees, 20-bit fixed point
	private static final int[] tanTable = new int[] { 0, 18302, 36617,
			54953, 73323, 91738, 110209, 128748, 147367, 166078, 184892,
			203822, 222881, 242082, 261439, 280965, 300674, 320581, 340702,
			361053, 381650, 402510, 423652, 445094, 466856, 488959, 511424,
			534276, 557537, 581235, 605395, 630048, 655223, 680953, 707273,
			734220, 761835, 790158, 819237, 849120, 879859, 911513, 944142,
			977812, 1012598, 1048575, 1085832, 1124460, 1164561, 1206248,
			1249644, 1294883, 1342116, 1391507, 1443241, 1497521, 1554577,
			1614665, 1678072, 1745123, 1816186, 1891681, 1972084, 2057946,
			2149899, 2248678, 2355140, 2470290, 2595316, 2731633, 2880938,
			3045285, 3227185, 3429737, 3656819, 3913338, 4205608, 4541881,
			4933162, 5394455, 5946770, 6620448, 7461005, 8539966, 9976534,
			11985278, 14995335, 20008021, 30027287, 60072878,
			Integer.MAX_VALUE };

	/**
	 * Cosine by complement, cos(d) = sin(90 - d), read from the 91-entry sine table, so degrees
	 * must be 0..90; e.g. 30 reads sinTable[60] = 908093, about 0.866 of 1 << 20.
	 */
	private static final int cosine(int degrees) {
		int sine = sinTable[sinTable.length - 1 - degrees];
		return sine;
	}

	/**
	 * The absolute slope |y / x| in 20-bit fixed point goes through tanIndex to an angle 0..90,
	 * which is then placed in its quadrant. Example: (10, -10) gives ratio 1048576, index 45, and
	 * with x > 0 and y < 0 it stays 45 (up-right); (-10, 10) gives 180 + 45 = 225. A zero vector
	 * yields 90.
	 */
	private static int angleOf(int x, int y) {
		int angle = 0;

		if (x != 0 && y != 0) {
			angle = tanIndex(Math.abs((y << 20) / x));

			if (x < 0 && y < 0) {
				angle = 180 - angle;
			} else if (x < 0 && y > 0) {
				angle = 180 + angle;
			} else if (x > 0 && y > 0) {
				angle = 360 - angle;
			}
		} else if (x == 0) {
			if (y > 0) {
				angle = 270;
			} else {
				angle = 90;
			}
		} else if (y == 0 && x <= 0) {
			angle = 180;
		}

		return angle;
	}

	/**
	 * Same quadrant logic as angleOf, applied to the offset from (sx, sy) to (dx, dy), so it gives
	 * the direction to aim from source to destination.
	 */
	private static int angleBetween(int sx, int sy, int dx, int dy) {
		int angle = 0;
		int y = dy - sy;
		int x = dx - sx;

		if (x != 0 && y != 0) {
			angle = tanIndex(Math.abs((y << 20) / x));

			if (x < 0 && y < 0) {
				angle = 180 - angle;
			} else if (x < 0 && y > 0) {
				angle = 180 + angle;
			} else if (x > 0 && y > 0) {
				angle = 360 - angle;
			}
		} else if (x == 0) {
			if (y > 0) {
				angle = 270;
			} else {
				angle = 90;
			}
		} else if (y == 0 && x <= 0) {
			angle = 180;
		}

		return angle;
	}

	/**
	 * A slot is processed only when live and its delay (13) has run down, which render counts; the
	 * motion block is skipped for released slots (type -1), but stepActor and the horizontal cull
	 * still run for every processed slot.
	 */
	public static final void updateAll() {
		for (int index = 0; index < actors.length; index++) {
			if ((actors[index][23] != 0) && (actors[index][13] <= 0)) {
				short a0[] = actors[index];
				Player player = BattleScene.player;

				movement: if ((a0[23] != 0) && (a0[0] != -1)) {
					// The tile sweep runs only for slots with tile collision (12) on and the live
					// flag exactly 1.
					if ((a0[23] == 1) && (a0[12] == 1)) {
						int collisionType = 0;

						if (a0[12] != 0) {
							short nextOffsetX = a0[16];
							short nextOffsetY = a0[17];
							short nextLeft = a0[14];
							short nextTop = a0[15];
							boolean flipped = a0[22] == 1;
							computeBounds(a0, spriteBounds);

							// sweep the movement in tile-sized steps against solid tiles
							if ((spriteBounds[0] != spriteBounds[2]) || (spriteBounds[1] != spriteBounds[3])) {
								// The velocity is split into enough sub-steps that none exceeds a
								// 32-pixel tile on either axis; e.g. velocity (70, 10) gives
								// max(70/32 + 1, 10/32 + 1) = 3 steps of (23, 3).
								int steps = (Math.abs(a0[16]) / 32) + 1;
								int b = (Math.abs(a0[17]) / 32) + 1;
								steps = steps < b ? b : steps;
								short cx = nextOffsetX;
								short cy = nextOffsetY;

								if (steps > 1) {
									cx = (short) (a0[16] / steps);
									cy = (short) (a0[17] / steps);
								}

								// Each pass probes the leading edge at offset cx, cy, which starts
								// at one step and grows by one step per pass, so the last pass
								// reaches about the full velocity.
								for (int step = 0; step < steps; step++) {
									if (nextOffsetX != 0) {
										if (nextOffsetX > 0) {
											// Moving right probes the right box edge and moving
											// left the left edge; mirrored sprites swap the two.
											nextLeft = (short) (cx + (flipped ? spriteBounds[0]
													: spriteBounds[2]));
										} else if (nextOffsetX < 0) {
											nextLeft = (short) (cx + (flipped ? spriteBounds[2]
													: spriteBounds[0]));
										}

										b = spriteBounds[1];
										int cellX = nextLeft / 32;
										int cellY = b / 32;

										// Tile attributes of 10 or more count as solid, checked at
										// the probe column on both the top and bottom rows of the
										// box. On a hit x snaps to the tile's near face: its left
										// edge when moving right, its right edge, (cellX + 1) *
										// 32, when moving left.
										if (BattleScene.clock.tileMap.getAttribute(cellX,
												cellY) >= 10) {
											if (nextOffsetX > 0) {
												a0[14] = (short) (cellX * 32);
											} else if (nextOffsetX < 0) {
												a0[14] = (short) ((cellX + 1) * 32);
											}

											collisionType = 1;
											break;
										} else {
											b = spriteBounds[3];
											cellY = b / 32;

											if (BattleScene.clock.tileMap.getAttribute(cellX,
													cellY) >= 10) {
												if (nextOffsetX > 0) {
													a0[14] = (short) (cellX * 32);
												} else if (nextOffsetX < 0) {
													a0[14] = (short) ((cellX + 1) * 32);
												}

												collisionType = 1;
												break;
											}
										}
									}

									// The vertical probe works the same way with the bottom edge
									// when moving down and the top edge when moving up, checking
									// the box's left and right columns and snapping y.
									if (nextOffsetY != 0) {
										if (nextOffsetY > 0) {
											nextTop = (short) (cy + spriteBounds[3]);
										} else if (nextOffsetY < 0) {
											nextTop = (short) (cy + spriteBounds[1]);
										}

										b = spriteBounds[0];
										int cellX = b / 32;
										int cellY = nextTop / 32;

										if (BattleScene.clock.tileMap.getAttribute(cellX,
												cellY) >= 10) {
											if (nextOffsetY > 0) {
												a0[15] = (short) (cellY * 32);
											} else if (nextOffsetY < 0) {
												a0[15] = (short) ((cellY + 1) * 32);
											}

											collisionType = 1;
											break;
										} else {
											b = spriteBounds[2];
											cellX = b / 32;

											if (BattleScene.clock.tileMap.getAttribute(cellX,
													cellY) >= 10) {
												if (nextOffsetY > 0) {
													a0[15] = (short) (cellY * 32);
												} else if (nextOffsetY < 0) {
													a0[15] = (short) ((cellY + 1) * 32);
												}

												collisionType = 1;
												break;
											}
										}
									}

									cx += a0[16] / steps;
									cy += a0[17] / steps;
								}
							}
						}

						// A tile hit releases the slot and skips this update's motion, so it stays
						// where it was snapped.
						if (collisionType != 0) {
							release(a0, true);
							break movement;
						}
					}

					// Types 0, 1, 7, 8 and 9 are ballistic: position moves by velocity, then
					// velocity changes by acceleration (7, 8).
					switch (a0[0]) {
					case 7:
					case 1:
					case 0:
					case 9:
					case 8: {
						a0[14] += a0[16];
						a0[15] += a0[17];
						a0[16] += a0[7];
						a0[17] += a0[8];
						break;
					}
					// Bounces off the camera clip rectangle, reversing one axis per update and
					// stepping back inside; slot 25 counts bounces and the fourth frees the slot.
					case 3: {
						a0[14] += a0[16];
						a0[15] += a0[17];
						a0[16] += a0[7];
						a0[17] += a0[8];

						if (((a0[16] < 0) && (a0[14] <= Camera.clipRect[0]))
								|| ((a0[16] > 0) && (a0[14] >= Camera.clipRect[2]))) {
							a0[16] = (short) -a0[16];
							a0[14] += a0[16];
							a0[25] += 1;
						} else if (((a0[17] < 0) && (a0[15] <= Camera.clipRect[1]))
								|| ((a0[17] > 0) && (a0[15] >= Camera.clipRect[3]))) {
							a0[17] = (short) -a0[17];
							a0[15] += a0[17];
							a0[25] += 1;
						}

						if (a0[25] >= 4) {
							release(a0, false);
						}
						break;
					}
					// Slot 25 holds the spawn vertical speed; once vertical speed has the
					// acceleration's sign and reaches that magnitude, the acceleration flips, so
					// vertical speed swings between about plus and minus its start value.
					case 4: {
						a0[14] += a0[16];
						a0[15] += a0[17];
						a0[16] += a0[7];
						a0[17] += a0[8];

						if (((a0[17] ^ a0[8]) > 0)
								&& (Math.abs(a0[17]) >= Math.abs(a0[25]))) {
							a0[8] = (short) -a0[8];
							a0[17] += a0[8];
						}

						break;
					}
					// Once the sign bit of vertical speed differs from the spawn value kept in 25,
					// the slot levels off: horizontal speed becomes speed (5) in its current
					// direction, and vertical speed and acceleration drop to zero.
					case 5: {
						a0[14] += a0[16];
						a0[15] += a0[17];

						a0[16] += a0[7];
						a0[17] += a0[8];

						if (((a0[17] ^ a0[25]) < 0)) {
							a0[16] = (short) ((a0[16] > 0) ? a0[5] : -a0[5]);
							a0[17] = a0[8] = 0;
						}
						break;
					}
					// Every update the velocity is rebuilt at speed (5) toward the player (posX
					// and posY shifted right by 8), and the action becomes the base action (26)
					// plus an octant number.
					case 2: {
						int target_angle = angleBetween(a0[14], a0[15],
								BattleScene.player.posX >> 8,
								BattleScene.player.posY >> 8);
						int sample = a0[26];

						// Octants are 45 degrees wide, numbered clockwise from up: 68..113 is 0,
						// right (0..23 and 338..360) is 2, down (248..293) is 4, left (158..203)
						// is 6; e.g. angle 300 gives 3.
						switch (target_angle >= 0 && target_angle < 23 ? 2
								: (target_angle >= 23 && target_angle <= 68 ? 1
										: (target_angle > 68 && target_angle <= 113 ? 0
												: (target_angle > 113 && target_angle <= 158 ? 7
														: (target_angle > 158 && target_angle <= 203 ? 6
																: (target_angle > 203 && target_angle <= 248 ? 5
																		: (target_angle > 248 && target_angle <= 293 ? 4
																				: (target_angle > 293 && target_angle <= 338 ? 3
																						: (target_angle > 338 && target_angle <= 360 ? 2
																								: -1))))))))) {
						case 0: {
							sample += 0;
							break;
						}
						case 1: {
							sample += 1;
							break;
						}
						case 2: {
							sample += 2;
							break;
						}
						case 3: {
							sample += 3;
							break;
						}
						case 4: {
							sample += 4;
							break;
						}
						case 5: {
							sample += 5;
							break;
						}
						case 6: {
							sample += 6;
							break;
						}
						case 7: {
							sample += 7;
							break;
						}
						}

						a0[2] = (short) sample;

						int aux[] = vectorFromAngle(a0[5], target_angle);
						a0[16] = (short) aux[0];
						a0[17] = (short) aux[1];

						a0[14] += a0[16];
						a0[15] += a0[17];

						// Slot 25 counts chase updates; on the 16th the type becomes 0 and the
						// slot flies on with its last velocity.
						if (a0[25]++ >= 15) {
							a0[0] = (short) 0;
						}

						break;
					}
					// Homing: for the first six updates (counted in 27) the slot only speeds up
					// along its heading by acceleration (7); after that it steers toward a target.
					case 6: {
						if (a0[27] < 6) {
							a0[27]++;
							int target_angle = angleOf(a0[16], a0[17]);
							int V[] = vectorFromAngle(a0[7], target_angle);
							a0[16] += (short) V[0];
							a0[17] += (short) V[1];
						} else {
							Actor target = null;

							// A target is sought when none is held or the held actor's hpCap no
							// longer names this slot; the chosen actor's hpCap gets this slot's
							// index, so if another slot claims it later this one looks again. The
							// position is shifted left by 8 to match the player's posX scale.
							if ((a0[25] < 0)
									|| (BattleScene.actors[a0[25]].hpCap != index)) {
								target = player.findTarget(a0[14] << 8, a0[15] << 8);

								if (target != null) {
									a0[25] = (short) target.slotIndex;
									target.hpCap = index;
								} else {
									a0[25] = -1;
								}
							} else {
								target = BattleScene.actors[a0[25]];
							}

							// Steers toward the centre of the live target's box (copyBox 1).
							if ((target != null) && (target.stats[1] > 0)) {
								target.copyBox(1, Actor.hitBox);
								int target_angle = angleBetween(
										a0[14],
										a0[15],
										(Actor.hitBox[0] + Actor.hitBox[2]) >> 1,
										(Actor.hitBox[1] + Actor.hitBox[3]) >> 1);
								int angle = angleOf(a0[16], a0[17]);

								// turn at most 45 degrees towards the target per update
								if ((Math.abs(target_angle - angle) > 45)
										&& (Math.abs(target_angle - angle) < 315)) {
									// Example: heading 10 and target 200 differ by 190, over 180,
									// so the turn goes the short way through 0: target > heading
									// gives -45, angle -35, then wrapped below to 325.
									if (Math.abs(target_angle - angle) <= 180) {
										target_angle = ((target_angle > angle) ? 45
												: -45)
												+ angle;
									} else {
										target_angle = ((target_angle > angle) ? -45
												: 45)
												+ angle;
									}
								}

								if (target_angle < 0) {
									target_angle += 360;
								} else if (target_angle > 360) {
									target_angle -= 360;
								}

								int aux[] = vectorFromAngle(a0[5], target_angle);
								a0[16] = (short) aux[0];
								a0[17] = (short) aux[1];

								// Speed grows by acceleration on each steered update, after this
								// update's velocity was built.
								a0[5] += a0[7];

								int sample = 0;
								// The first direction within 23 degrees of the heading wins; e.g.
								// 200 matches 180 at index 7, group 2.
								for (int a = 0; a < directionAngles.length; a++) {
									if (Math.abs(target_angle - directionAngles[a]) <= 23) {
										sample = a / 3;
										break;
									}
								}

								a0[2] = (short) (sample + a0[26]);

								if (a0[16] < 0) {
									a0[22] = 1;
								} else {
									a0[22] = 0;
								}
							}
						}

						a0[14] += a0[16];
						a0[15] += a0[17];
						break;
					}
					}
				}

				// Hit test against the opposing side; may release the slot.
				stepActor(actors[index], index);

				// Only a horizontal exit from the map frees the slot, since isInBounds ignores y.
				if ((actors[index][23] == 1)
						&& (!isInBounds(actors[index]))) {
					release(actors[index], false);
				}
			}
		}
	}

	/**
	 * Slots are drawn at world position minus camera, clipped to 800 by 480. A delayed slot (13)
	 * is not drawn; its delay drops by one per render, and updateAll waits for zero.
	 */
	public static final void render(CanvasPainter ca) {
		short orientation = 0;
		int tX = 0;
		int tY = 0;
		ca.setClipRect(0, 0, 800, 480);

		for (int index = 0; index < actors.length; index++) {
			if (actors[index][23] != 0) {
				if (actors[index][13] > 0) {
					actors[index][13]--;
					continue;
				}

				short a[] = actors[index];
				short spriteIndex = a[1];
				AnimationData animImg = ResourceLoader.imageArrayA[spriteIndex];
				spriteAnim.setScene(animImg);
				Debug.reset();
				tY = a[15] - Camera.cameraY;
				tX = a[14] - Camera.cameraX;
				orientation = (short) ((a[22] == 1) ? 2 : 0);

				spriteAnim.drawActor(ca, a[2], a[20], tX, tY,
						orientation == 2, null);

				if (animImg != null) {
					a[21]++;

					// Frame duration is bits 10..14 of the frame's entry at labelOffsets[action] +
					// 2 * frame in partBounds; e.g. an entry of 0x0C00 gives 3, so the frame shows
					// for 3 renders.
					int b = animImg.labelOffsets[a[2]];
					b += (a[20] << 1);
					int c = (animImg.partBounds[b] >> 10) & 0x1f;

					if (a[21] >= c) {
						a[21] = 0;
						a[20]++;

						// At the end of the action's frame count (labelValues), types -1 and 7 are
						// freed; others hold the last frame when the loop flag (11) is zero, or
						// restart at frame 0.
						if (a[20] >= animImg.labelValues[a[2]]) {
							if ((a[0] == -1)
									|| (a[0] == 7)) {
								release(a, false);
							} else {
								if (a[11] == 0) {
									a[20]--;
								} else {
									a[20] = (short) 0;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Releases each processed slot touching rect (left, top, right, bottom): slots with box
	 * offsets use a box overlap, others a point test on their position.
	 */
	public static void hitTest(short[] rect) {

		for (int index = 0; index < actors.length; index++) {
			if ((actors[index][23] != 0)
					&& (actors[index][13] <= 0)) {

				boolean hit = false;

				if ((actors[index][19] != 0)
						|| (actors[index][18] != 0)) {
					computeBounds(actors[index], scratchBounds);

					if (GameUtils.rectsIntersect(rect, scratchBounds)) {
						hit = true;
					}
				} else {
					if ((actors[index][14] >= rect[0])
							&& (actors[index][14] <= rect[2])
							&& (actors[index][15] >= rect[1])
							&& (actors[index][15] <= rect[3])) {
						hit = true;
					}
				}

				if (hit) {
					release(actors[index], true);
				}
			}
		}
	}

	/**
	 * Handles hits only for live, unreleased slots with a nonzero hit value (3): side 1 hits the
	 * first eligible enemy on the chain, side 0 hits the player when not stunned. updateAll calls
	 * it every update and spawnActors right after placing a slot.
	 */
	private static void stepActor(short[] spec, int index) {
		if ((spec[23] != 0)
				&& (spec[0] != -1)) {
			if ((spec[24] == 1) && (spec[3] != 0)) {
				// Walks the chain in BattleScene.nextActor starting at pendingCount, ending at -1.
				// Only the first actor hit is handled per update.
				for (int g = BattleScene.pendingCount; g != -1; g = BattleScene.nextActor[g]) {
					Actor b = BattleScene.actors[g];

					if ((b.hasAbility(1))
							&& (b.stats[1] > 0) && (b.stunTimer <= 0)
							&& (b.state != 5) && (b.state != 11)
							&& (b.state != 4)) {
						computeBounds(spec, spriteBounds);
						b.copyBox(1, scratchBounds);

						// Damage is the player's stats[5], not a slot value; the slot's hit value
						// is zeroed or reduced by the enemy's stats[1].
						if (GameUtils.rectsIntersect(spriteBounds, scratchBounds)) {
							int damage = BattleScene.player.stats[5];
							if (b.stunTimer <= 0) {
								spec[3] = 0;
							} else {
								spec[3] -= b.stats[1];
							}

							b.attackParams[0] = GameUtils.randomRange(0, 2);
							b.takeDamage(damage);
							BattleScene.setSelectedTower(b);

							// Once the hit value is used up, a killed enemy frees the slot
							// outright while a surviving one lets it play its follow-up action.
							if (spec[3] <= 0) {
								if (b.stats[1] <= 0) {
									release(spec, false);
								} else {
									release(spec, true);
								}
							}

							return;
						}
					}
				}
			} else if ((spec[24] == 0) && (spec[3] != 0)
					&& (BattleScene.player.stunTimer <= 0)) {
				computeBounds(spec, spriteBounds);
				BattleScene.player.copyBox(1, scratchBounds);
				// shrink the player's box vertically by a quarter on each side
				int b0 = (int) (((scratchBounds[3] - scratchBounds[1]) * 1) >> 2);
				// Example: a 40-pixel-tall box loses 10 at top and at bottom, leaving the middle
				// 20.
				scratchBounds[1] += b0;
				scratchBounds[3] -= b0;

				if (GameUtils.rectsIntersect(spriteBounds, scratchBounds)) {
					if (targets[index] != null) {
						BattleScene.player.setAttacker(targets[index]);
					}

					short spriteIndex = spec[1];
					AnimationData animation = ResourceLoader.imageArrayA[spriteIndex];
					// spriteAnim is pointed at this slot's image, action and frame so the getSlot
					// reads describe the frame that hit.
					spriteAnim.setScene(animation);
					spriteAnim.actionId = spec[2];
					spriteAnim.sequenceIndex = spec[20];
					int f0 = spriteAnim.getSlotA(spec[2],
							spec[20]);

					// A negative value leaves the player's state alone; otherwise the hit value
					// goes to attackParams[3] and the frame's value to attackParams[0], or 5 when
					// attacking is already set.
					if (f0 >= 0) {
						BattleScene.player.addFlags(1082130432);
						BattleScene.player.attackParams[3] = spec[3];

						if (BattleScene.player.attacking) {
							BattleScene.player.attackParams[0] = 5;
						} else {
							BattleScene.player.attackParams[0] = spriteAnim
									.getSlotA(spec[2],
											spec[20]);
						}

						// Frame value 3, or attacking already set, also sets airborne and
						// attacking and copies two more frame values; attackParams[2] is positive
						// when the player stands left of the slot and negated otherwise.
						if ((f0 == 3) || (BattleScene.player.attacking)) {
							BattleScene.player.airborne = true;
							BattleScene.player.attacking = true;

							BattleScene.player.attackParams[5] = spriteAnim
									.getSlotC(
											spec[2],
											spec[20]);

							if ((BattleScene.player.posX >> 8) < spec[14]) {
								BattleScene.player.attackParams[2] = spriteAnim
										.getSlotD(spec[2],
												spec[20]);
							} else {
								BattleScene.player.attackParams[2] = -spriteAnim
										.getSlotD(
												spec[2],
												spec[20]);
							}
						}
					}

					// Type 8 stays live after hitting the player and can hit again on later
					// updates; other types are released and lose their caster.
					if (spec[0] != 8) {
						release(spec, true);
						targets[index] = null;
					}
				}
			}
		}

	}

	/**
	 * With active true and a follow-up action (6 >= 0) the slot becomes a non-moving, non-hitting
	 * animation: action switched, frame and tick restarted, hit value zeroed, type -1, tile sweep
	 * off, and 6 cleared so a second release frees it; render frees it when that animation ends.
	 * In any other case the live flag is cleared.
	 */
	private static void release(short[] b, boolean active) {
		if (active) {
			if (b[6] >= 0) {
				b[2] = b[6];
				b[20] = 0;
				b[21] = 0;
				b[3] = 0;
				b[6] = -1;
				b[0] = -1;
				b[12] = 0;
			} else {
				b[23] = 0;
			} 
		} else {
			b[23] = 0;
		}
	}

	/**
	 * Left and top add the signed offset, right and bottom its absolute value; an x offset of -8
	 * at x 100 spans 92..108, while a zero or positive offset collapses that axis to a single
	 * line.
	 */
	private final static void computeBounds(short[] ea, short[] bounds) {
		bounds[0] = (short) (ea[19] + ea[14]);
		bounds[1] = (short) (ea[18] + ea[15]);
		bounds[2] = (short) (Math.abs(ea[19]) + ea[14]);
		bounds[3] = (short) (Math.abs(ea[18]) + ea[15]);
	}

	/**
	 * Fills free slots in index order, one setup row each, until rows or slots run out; rows
	 * beyond the last free slot are dropped. d == 3 mirrors each row and d == 2 forces it
	 * unmirrored.
	 */
	public static final short[] spawnActors(short[][] setup, int x, int y, int d,
			short cost, Actor caster) {
		boolean available = false;
		short index_cnta = -1;
		Debug.reset();

		for (int z = 0; z < spawnedIndices.length; z++) {
			spawnedIndices[z] = -1;
		}

		int e = 0;
		for (index_cnta = 0; (index_cnta < actors.length)
				&& (e < setup.length); index_cnta++) {
			available = actors[index_cnta][23] == 0;

			if (available) {
				short[] b = setup[e];
				short[] g = actors[index_cnta];
				Player player = BattleScene.player;

				// Only the first 14 values come from the setup row; later values are set below or
				// kept from the slot's earlier use.
				System.arraycopy(b, 0, g, 0, 14);

				// Mirroring reflects the angle across the vertical (180 - angle) and negates
				// horizontal acceleration and spawn offset.
				if (d == 3) {
					g[4] = (short) (180 - g[4]);
					g[7] = (short) -g[7];
					g[9] = (short) -g[9];
					g[22] = 1;
				} else if (d == 2) {
					g[22] = 0;
				}

				g[14] = (short) (x + g[9]);
				g[15] = (short) (y + g[10]);
				g[3] = cost;

				// Velocity comes from angle (4) and speed (5); types 1 and 2 aim at the player
				// instead and keep their spawn action as the base in 26, and type 6 starts with no
				// target (25 = -1) and mirrors by its horizontal velocity.
				if ((g[0] == 0) || (g[0] == 3) || (g[0] == 4)
						|| (g[0] == 5) || (g[0] == 7) || (g[0] == 8)
						|| (g[0] == 9)) {
					short angle = g[4];
					int aux[] = vectorFromAngle(g[5], angle);
					g[16] = (short) aux[0];
					g[17] = (short) aux[1];
				} else if ((g[0] == 1) || (g[0] == 2)) {
					int target_angle = angleBetween(g[14], g[15],
							player.posX >> 8, player.posY >> 8);
					int aux[] = vectorFromAngle(g[5], target_angle);
					g[16] = (short) aux[0];
					g[17] = (short) aux[1];
					g[26] = g[2];
				} else if (g[0] == 6) {
					short angle = g[4];
					g[25] = (short) -1;
					int aux[] = vectorFromAngle(g[5], angle);
					g[16] = (short) aux[0];
					g[17] = (short) aux[1];
					g[22] = (short) ((g[16] < 0) ? 1 : 0);
					g[27] = 0;
				}

				// Types 4 and 5 keep their spawn vertical speed in 25 as the reference their
				// motion compares against; type 6 keeps its -1.
				if ((g[0] == 4) || (g[0] == 5)) {
					g[25] = g[17];
				} else if (g[0] != 6) {
					g[25] = 0;
				}

				g[20] = (short) 0;
				g[21] = (short) 0;
				g[23] = 1;
				g[24] = 0;

				short spriteIndex = g[1];

				AnimationData animImg = ResourceLoader.imageArrayA[spriteIndex];
				spriteAnim.setScene(animImg);
				Debug.reset();
				// Box offsets come from frame 0 of the spawn action.
				short[] bnds = spriteAnim.getOffsets((byte) 1, g[2], g[20]);
				g[19] = bnds[0];
				g[18] = bnds[1];

				// A slot spawned off the map is freed at once, but its index is still written to
				// the result.
				if (!isInBounds(g)) {
					release(g, false);
				}

				// Immediate hit check, so a sprite spawned overlapping its victim hits without
				// waiting for the next update.
				stepActor(g, index_cnta);
				targets[index_cnta] = caster;
				spawnedIndices[e] = index_cnta;
				e++;
			}
		}

		return spawnedIndices;
	}

	/**
	 * Returns the largest index a whose bracket tanTable[a]..tanTable[a + 1] holds ratio, i.e. the
	 * whole degree at or below the angle. The last entry is Integer.MAX_VALUE, so any nonnegative
	 * ratio finds a bracket; 90 comes back only when none does.
	 */
	private static final int tanIndex(int ratio) {
		int index = 90;
		for (int a = tanTable.length-2; a >= 0; a--) {
			if ((tanTable[a] <= ratio) && (ratio <= tanTable[a + 1])) {
				index = a;
				break;
			}
		}

		return index;
	}

	/**
	 * Only the live flag is cleared; other values stay until a spawn overwrites them.
	 */
	public static final void deactivateAll() {
		for (int a = 0; a < actors.length; a++) {
			actors[a][23] = 0;
		}
	}

	/**
	 * A slot is out once its box lies wholly left of 0 or starts right of the map's pixel width;
	 * without box offsets its position is tested instead.
	 */
	private static final boolean isInBounds(short[] ia) {
		boolean inBounds = true;
		if ((ia[19] != 0)
				|| (ia[18] != 0)) {
			computeBounds(ia, scratchBounds);
			if (scratchBounds[2] < 0) {
				inBounds = false;
			} else if (scratchBounds[0] > BattleScene.clock.tileMap.pixelWidth) {
				inBounds = false;
			}
		} else {
			if (ia[14] < 0) {
				inBounds = false;
			} else if (ia[14] > BattleScene.clock.tileMap.pixelWidth) {
				inBounds = false;
			}
		}

		return inBounds;
	}

	/**
	 * The angle is reduced to a reference angle 0..90 for the table lookups and the signs are
	 * restored per quadrant; a negative angle is wrapped only once, so inputs are expected in
	 * -360..360. Example: magnitude 8 at 135 uses reference 45, both components (741455 * 8) >> 20
	 * = 5, giving (-5, -5), up and left.
	 */
	private static int[] vectorFromAngle(int magnitude, int angle) {
		if (angle < 0)
			angle = 360 + angle;

		int sine, cose;

		// cose first holds the reference angle as a table index, then is replaced by its cosine;
		// axis angles use reference 0 or 90 directly.
		if (angle == 180 || angle == 0) {
			sine = sinTable[cose = 0];
			cose = cosine(cose);
		} else if (angle == 270 || angle == 90) {
			sine = sinTable[cose = 90];
			cose = cosine(cose);
		} else if (angle > 0 && angle < 90) {
			sine = sinTable[cose = angle];
			cose = cosine(cose);
		} else if (angle > 90 && angle < 180) {
			sine = sinTable[cose = 180 - angle];
			cose = cosine(cose);
		} else if (angle > 180 && angle < 270) {
			sine = sinTable[cose = angle - 180];
			cose = cosine(cose);
		} else {
			sine = sinTable[cose = 360 - angle];
			cose = cosine(cose);
		}

		int vx = (cose * magnitude) >> 20;
		int vy = (sine * magnitude) >> 20;
		// x is negative on the left half (between 90 and 270) and y negative on the upper half
		// (between 0 and 180), because screen y grows downward.
		vx = ((angle > 90)) && (angle < 270) ? -vx : vx;
		vy = ((angle > 0) && (angle < 180)) ? -vy : vy;

		return new int[] { vx, vy };
	}
}
