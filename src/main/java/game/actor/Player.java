/*
 * Runs the player-controlled fighter. Input keys become pending actions, and each tick a state
 * machine moves the player, plays attack and skill frames, spawns missiles and hits nearby
 * enemies. updateCombat is the per-tick entry point: it counts down buff timers, lets the Actor
 * base advance, handles a pending hit, then calls updateStatus, which consumes the static
 * nextAction set by setCameraMode and dispatches on this.state. Combo casts share the static
 * castMask, castSlot and comboStep, armed by setCameraMode and played by applyNextCast. Static
 * load/save pairs write the shared item tables to data streams in matching field order, and
 * inventory2 goes to a per-save-slot record through RecordStream.
 */
package game.actor;

import app.canvas.CanvasPainter;
import app.game.BattleScene;
import app.game.GameUtils;
import app.game.ResourceLoader;
import app.input.InputState;
import app.res.SoundManager;
import app.screen.Camera;
import app.ui.SaveSlotScreen;
import com.a.anim.SpriteAnimator;
import com.a.anim.SpriteManager;
import com.game.render.map.MapRenderer;
import com.dralafen.items.ActorCache;
import com.dralafen.items.EffectManager;
import com.dralafen.items.Equipment;
import com.dralafen.items.Equipment2;
import com.dralafen.items.GameData;
import com.dralafen.items.ItemCache;
import com.dralafen.items.ItemTable;
import com.dralafen.items.StackTable;
import com.dralafen.items.StatTable;
import com.game.render.SpriteData;
import com.game.render.gl.SuitedAnimation;
import com.game.ui.TouchControl;
import game.save.GameSaver;
import game.save.RecordStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Many fields are static, so they are shared by every instance and are reached elsewhere through
 * BattleScene.player. The stats slots this class relies on are: 1 and 2 current and max hp, 3 and
 * 4 current and max mana, 5 attack, 7 experience held, 15 experience needed, 19 level, 20–24
 * equipped item ids, 34 spendable skill points, and 51 a 0–100 gauge.
 */
public final class Player extends Actor {
	/**
	 * Builds a fresh two-row table on each call: the inherited idleBytes row and an empty row.
	 */
	@Override
	public final byte[][] getMoveTable() {
		return new byte[][]{idleBytes, new byte[0]};
	}

	/**
	 * Drops the stats[51] gauge to 0; updateStatus refills it from the time left in a
	 * transformation.
	 */
	public final void clampToArena() {
		this.stats[51] = 0;
	}

	/**
	 * Raises the stats[51] gauge by one and caps it at 100.
	 */
	public final void clearCtrlLock() {
		this.stats[51]++;
		if (this.stats[51] > 100) {
			this.stats[51] = 100;
		}
	}

	/**
	 * Refills current mana (stats[3]) to the maximum in stats[4].
	 */
	public final void isCtrlLocked() {
		this.stats[3] = this.stats[4];
	}

	/**
	 * Does nothing until resetState has built buffSlots. After that it sets all 17 slot counts to
	 * 1 and resets battle tiles 0–3.
	 */
	@Override
	public final void applyEffects() {
		if (buffSlots != null) {
			for (int slot = 0; slot < 17; ++slot) {
				buffSlots[slot].setCount(1);
			}

			for (int tile = 0; tile < 4; ++tile) {
				BattleScene.resetTileState(tile);
			}
		}
	}

	/**
	 * Every stat is zeroed first, so setLevel(1) sees level 0. It adds 1 - 0 to stats[34], which
	 * leaves exactly one skill point, and it fills hp and mana to the level-1 maxima.
	 */
	public final void resetStats() {
		for (int i = 0; i < this.stats.length; ++i) {
			this.stats[i] = 0;
		}

		this.setLevel(1);
	}

	public final boolean getDeadFlag() {
		return this.isDeadFlag;
	}

	/**
	 * Undoes the transformation look: clears transformed and its timer and puts sprite scene 27
	 * back in place of the 109 scene used while transformed. updateStatus calls it when the
	 * state-31 animation ends.
	 */
	public final void trySpawnBonusItem() {
		BattleScene.setPanelsVisible(true);
		MapRenderer.tintEnabled = false;
		transformed = false;
		ticksLeft = 0;
		spriteId = 27;
		sprite.setScene(ResourceLoader.imageArrayA[27]);
	}

	/**
	 * Each of stats[20..24] holds an item id. Equipment2.itemsById is keyed by the decimal string
	 * of that id, the same key format loadItems uses. Zero, negative and unknown ids are skipped.
	 */
	public final void useQuickSlots() {
		if (this.stats[20] > 0 && Equipment2.itemsById.containsKey(String.valueOf(this.stats[20]))) {
			Equipment2.equipItem(this, (Equipment) Equipment2.itemsById.get(String.valueOf(this.stats[20])));
		}

		if (this.stats[21] > 0 && Equipment2.itemsById.containsKey(String.valueOf(this.stats[21]))) {
			Equipment2.equipItem(this, (Equipment) Equipment2.itemsById.get(String.valueOf(this.stats[21])));
		}

		if (this.stats[22] > 0 && Equipment2.itemsById.containsKey(String.valueOf(this.stats[22]))) {
			Equipment2.equipItem(this, (Equipment) Equipment2.itemsById.get(String.valueOf(this.stats[22])));
		}

		if (this.stats[23] > 0 && Equipment2.itemsById.containsKey(String.valueOf(this.stats[23]))) {
			Equipment2.equipItem(this, (Equipment) Equipment2.itemsById.get(String.valueOf(this.stats[23])));
		}

		if (this.stats[24] > 0 && Equipment2.itemsById.containsKey(String.valueOf(this.stats[24]))) {
			Equipment2.equipItem(this, (Equipment) Equipment2.itemsById.get(String.valueOf(this.stats[24])));
		}

	}

	/**
	 * stats[33] counts up to 10 and stops there. Reaching 10 triggers one viewport reset, only
	 * when no load is pending and BattleScene.audioHandle is null; setting hasPendingLoad keeps
	 * later calls from triggering it again.
	 */
	public final void addProgress() {
		if (this.stats[33] < 10) {
			this.stats[33]++;
		}

		if (!BattleScene.hasPendingLoad) {
			if (this.stats[33] == 10) {
				if (BattleScene.audioHandle == null) {
					BattleScene.hasPendingLoad = true;
					BattleScene.resetViewport();
				}
			}
		}
	}
	/**
	 * Drawn at the player's position by draw and renderAt; setCloak(false) removes it.
	 */
	public SuitedAnimation cloakEffect;
	/**
	 * boostEffect, healEffect and burnEffect are created lazily in draw while boostTicks,
	 * spawnDelay or spareInt is positive.
	 */
	public SuitedAnimation boostEffect;
	public SuitedAnimation healEffect;
	public SuitedAnimation burnEffect;
	public SuitedAnimation unusedEffect;
	public short regenPeriod;
	/**
	 * Counts down ticks between regeneration steps in updateStatus. On reaching 0 it is reset to
	 * 17, so regeneration runs once every 18 ticks.
	 */
	public short regenCounter;
	public short rageLevel;
	public short tierLevel;
	public short levelStep;
	/**
	 * Color cycle advanced by loadHitBox: colorIndex bounces between 1 and 25 by colorStep, and
	 * each return to 1 picks a random colorValue from colorPalette.
	 */
	public static int colorIndex;
	public static int colorStep;
	public static int colorValue;
	public static int[] colorPalette;
	/**
	 * Set when a level-up arrives during action 16, so the level-up effects wait until
	 * updateByState sees the attack finish.
	 */
	public boolean attackQueued = false;
	/**
	 * Ground item the player is aiming to pick up. It is set by findInvSlot, checked against the
	 * player's box in setCameraMode, and turned into a bag item in state 24.
	 */
	public WanderingMonster pickupTarget = null;
	/**
	 * One-shot flag: copyStateFrom skips the position copy once and then clears it.
	 */
	public static boolean skipPositionCopy;
	/**
	 * Transformation countdown in ticks. It starts at maxTicks and only runs while
	 * BattleScene.screenState is 4.
	 */
	public int ticksLeft = 0;
	public int maxTicks = 400;
	public boolean transformed = false;
	public static int defaultSlots;
	/**
	 * One row per combo slot, one InputState key per combo step. setCameraMode drops a competing
	 * combo when the key for the current step is not held.
	 */
	public static final int[][] slotCapacities;
	/**
	 * Animation frames played step by step for each combo slot. The rows have 4, 5 and 6 steps,
	 * and applyNextCast walks them with comboStep.
	 */
	public static int[][] slotFrames;
	/**
	 * Number of combo slots (3), taken from slotCapacities so both tables stay indexed alike.
	 */
	public static final int slotCount;
	/**
	 * castMask keeps one bit per combo slot still in play, with -1 meaning all slots. castSlot is
	 * the slot chosen for the next cast, or -1.
	 */
	static int castMask;
	static int castSlot;
	static byte comboStep;
	/**
	 * Ticks left in the combo window, re-armed to 20 by each cast. When it reaches 0, updateStatus
	 * resets comboStep so the next press restarts the combo.
	 */
	int castCooldown;
	/**
	 * attackRound and maxRounds count replays of frame 50, spinCount and spinLimit replays of
	 * frame 58, and shotCount2 the missiles fired by frame 36.
	 */
	public int attackRound = 0;
	public int maxRounds = 8;
	public int spinCount = 0;
	public int spinLimit = 1;
	public int shotCount2 = 0;
	/**
	 * Last enemy locked on by attackNearbyMonsters; onEnemyDefeated takes its experience and
	 * clears it.
	 */
	public Actor attackTarget = null;
	int spareCounter = 0;
	/**
	 * While positive, movement speed gets +4 and the boost effect is drawn. updateCombat lowers it
	 * by one each tick.
	 */
	public int boostTicks = 0;
	public boolean boostActive = false;
	/**
	 * Percentage added to the attack of missiles fired while transformed. It is rolled by a
	 * type-16 skill in useSkill.
	 */
	public int rechargeBonus = 0;
	/**
	 * Sum of levels of the loaded items whose info[7] is 1. Any non-zero total shows fireEffect
	 * while the player is not transformed.
	 */
	public static int bonusTotal;
	/**
	 * Skill points bought with addBoughtSkillPoints. They are kept apart so resetSkillState can
	 * return them on a respec.
	 */
	public int boughtSkillPoints = 0;
	/**
	 * Record names for inventory2: slot 0 uses saveNameOne, any other slot uses saveNameTwo.
	 */
	public static String saveNameOne;
	public static String saveNameTwo;
	public static Vector inventory2;
	/**
	 * Pending action code written by input handling and read by the updateStatus state switch. 99
	 * sends the player back to action 0.
	 */
	public static int nextAction;
	/**
	 * skillTimer and hitTimer are counted down in draw, so they run per drawn frame, not per
	 * update tick.
	 */
	private static int skillTimer;
	private static int hitTimer;
	public static boolean hitFlash;
	public static boolean skipFlash;
	public static int shieldCharge;
	public static int experience;
	SuitedAnimation animation;
	/**
	 * Column of animFrames used for action 16 by applyFrameAction.
	 */
	public int frameIndex;
	private boolean isDeadFlag;
	static {
		colorIndex = 1;
		colorStep = 1;
		colorValue = 0;
		colorPalette = new int[]{16711680, 65280, 255, 16776960, 65535, 16711935, 16777215};
		skipPositionCopy = false;
		defaultSlots = 5;
		// Three combo rows of 4, 5 and 6 entries, matching the lengths of the slotFrames rows.
		slotCapacities = new int[][]{{16384, 16384, 16384, 16384}, {16384, 16384, 16384, 16384, 16384}, {16384, 16384, 16384, 16384, 16384, 16384}};
		slotFrames = new int[][]{{12, 13, 14, 25}, {12, 13, 14, 25, 27}, {12, 13, 14, 25, 27, 26}};
		slotCount = slotCapacities.length;
		bonusTotal = 0;
		saveNameOne = "ML_VisualRoom1";
		saveNameTwo = "ML_VisualRoom2";
		inventory2 = new Vector();
		skillTimer = 0;
		shieldCharge = 0;
		experience = 0;
	}

	/**
	 * buffSlots is static, so building a Player throws away the shared slots and the next
	 * resetState rebuilds all 17.
	 */
	public Player() {
		if (gearBonus == null) {
			gearBonus = new int[5];
		}

		buffSlots = null;
		if (this.animation == null) {
			this.animation = new SuitedAnimation(ResourceLoader.imageArrayA[90]);
		}

		initInventoryIfNeeded();
	}

	/**
	 * Re-arms the 20-tick combo window and forgets any chosen slot. mask -1 enables every slot;
	 * any other mask is ORed into a mask that was just zeroed, so it replaces the old bits.
	 */
	private void setCastMask(int mask) {
		this.castCooldown = 20;
		castSlot = -1;
		castMask = 0;
		if (mask == -1) {
			castMask = -1;
		} else {
			castMask |= mask;
		}

	}

	/**
	 * A flash only starts while hitTimer is still counting; draw ends it.
	 */
	public static void triggerHitFlash() {
		if (hitTimer > 0) {
			hitFlash = true;
		}

	}

	public static void resetExperience() {
		experience = 0;
	}

	/**
	 * Reads the layout saveItems writes: an int count, then for each item an int array, a short
	 * array, level and sub-level bytes, a byte socket count with that many shorts, then a byte
	 * effect count with shorts. The effect block is read only when GameSaver.sentinelSeen equals
	 * GameSaver.sentinel. Items are keyed by the decimal string of getUid(). The table is cleared
	 * before reading, so an IOException part way leaves only the entries read so far.
	 */
	public static void loadItems(DataInputStream stream) throws IOException {
		int count = stream.readInt();
		Equipment2.itemsById.clear();
		bonusTotal = 0;
		int levelSum = 0;
		for (int i = 0; i < count; ++i) {
			Equipment item = new Equipment();
			item.info = GameUtils.readIntArray(stream);
			item.stats = GameUtils.readShortArray(stream);
			item.setLevel(stream.readByte());
			item.setSubLevel(stream.readByte());
			byte socketCount = stream.readByte();
			// A socket count of 0 gives an empty array, not null, so later loops over sockets need
			// no null check.
			if (socketCount == 0) {
				item.sockets = new short[0];
			} else {
				item.sockets = new short[socketCount];

				for (int socket = 0; socket < item.sockets.length; ++socket) {
					item.sockets[socket] = stream.readShort();
				}
			}

			if (GameSaver.sentinelSeen == GameSaver.sentinel) {
				byte effectCount = stream.readByte();
				// Unlike sockets, a zero effect count leaves suitEffects null; saveItems writes a
				// 0 count for null.
				if (effectCount == 0) {
					item.suitEffects = null;
				} else {
					item.suitEffects = new short[effectCount];

					for (int effect = 0; effect < item.suitEffects.length; ++effect) {
						item.suitEffects[effect] = stream.readShort();
					}
				}
			}

			// When info[8] is not 1, the name joins the first column of three GameData.mobNames
			// rows: the kind code row, the index row and the info[1] row, in that order.
			if (item.info[8] == 1) {
				item.setName(item.loadName());
			} else {
				String kindName = GameData.mobNames[item.getKindCode()][0];
				String indexName = GameData.mobNames[item.getIndex()][0];
				String baseName = GameData.mobNames[item.info[1]][0];
				item.setName(new StringBuilder(String.valueOf(kindName)).append(indexName).append(baseName).toString());
			}

			item.setSubtitle(item.loadSubtitle());
			item.setTag(item.loadTag());
			// Only items flagged by info[7] == 1 add their level. For example, two such items at
			// levels 3 and 5 make bonusTotal 8.
			levelSum = item.info[7] == 1 ? item.getLevel() + levelSum : levelSum;
			Equipment2.itemsById.put(new StringBuilder(String.valueOf(item.getUid())).toString(), item);
		}

		bonusTotal += levelSum;
	}

	/**
	 * Writes fields in the order loadItems reads them. Hashtable enumeration order is not fixed,
	 * so items come out in any order; the loader keys them by uid, so order does not matter.
	 */
	public static void saveItems(DataOutputStream stream) throws IOException {
		Hashtable items = Equipment2.itemsById;
		Enumeration keys = items.keys();
		stream.writeInt(items.size());

		while (keys.hasMoreElements()) {
			Equipment item = (Equipment) items.get(keys.nextElement());
			GameUtils.writeIntArray(item.info, stream);
			GameUtils.writeShortArray(item.stats, stream);
			stream.writeByte(item.getLevel());
			stream.writeByte(item.getSubLevel());
			if (item.sockets != null) {
				stream.writeByte(item.sockets.length);

				for (int socket = 0; socket < item.sockets.length; ++socket) {
					stream.writeShort(item.sockets[socket]);
				}
			} else {
				stream.writeByte(0);
			}

			if (item.suitEffects != null) {
				stream.writeByte(item.suitEffects.length);

				for (int effect = 0; effect < item.suitEffects.length; ++effect) {
					stream.writeShort(item.suitEffects[effect]);
				}
			} else {
				stream.writeByte(0);
			}
		}

	}

	/**
	 * Uses hit box 2 of the current frame. An empty box (equal left and right, or equal top and
	 * bottom) or a non-idle animation means no hit this tick. Candidates come from BattleScene's
	 * actor chain, which starts at pendingCount and follows nextActor until -1.
	 */
	private void attackNearbyMonsters() {
		this.copyBox(2, this.hitBox);
		if (this.hitBox[0] != this.hitBox[2] && this.hitBox[1] != this.hitBox[3] && this.isIdleAnim()) {
			SpriteManager.hitTest(this.hitBox);

			for (int index = BattleScene.pendingCount; index != -1; index = BattleScene.nextActor[index]) {
				Actor other = BattleScene.actors[index];
				// A target must be a hittable type with no stun, carry the -2147483640 flag, not
				// be in state 4 or 124 or any state of 98 and above, not be a ChargingMonster, and
				// be reachable.
				if ((ResourceLoader.flags[other.typeId] & 1) != 0 && other.stunTimer <= 0 && other.hasFlag(-2147483640) && other.state != 4 && other.state != 124 && !(other instanceof ChargingMonster) && this.canReach(other) && other.state < 98) {
					// Meeting a candidate in state 11 ends the whole scan, so actors later in the
					// chain are not hit this tick.
					if (other.state == 11) {
						return;
					}

					// Action 16 always connects; otherwise rollEvade decides. A connecting hit
					// links both actors, sets the target's reaction frame and selects it in the
					// battle UI.
					if (this.state == 16 || this.rollEvade(other)) {
						this.addFlags(1073807360);
						this.applyFrameValue();
						other.setSpriteAnimFrame(this.getAttackFrame());
						this.attackTarget = other;
						BattleScene.showLevelInfo(this.attackTarget);
						other.addFlags(1082130432);
						other.prepareAttack(this);
						other.linkedActor = this;
						BattleScene.setSelectedTower(other);
						int roll = GameUtils.randomRange(0, 1000);
						// A critical hit needs a roll of 0–1000 at or below stats[10], plus
						// BattleScene.critBonus when this is the scene's player. With stats[10] =
						// 50 and a bonus of 20, any roll up to 70 crits.
						boolean critical = this == BattleScene.player ? roll <= this.stats[10] + BattleScene.critBonus : roll <= this.stats[10];
						if (critical) {
							other.critical = true;
						}
					} else {
						other.spawnDeadSprite();
					}
				}
			}

		}
	}

	/**
	 * Returns true as soon as any skill in ItemCache can be learned now. The tests are: cost
	 * stats[0] within the skill points in stats[34]; a positive required level from
	 * monsterStats[template][2] that the player's level reaches; count - 1 below the cap in
	 * stats[3]; and, when stats[11] >= 0, a prerequisite with stack index of at least stats[8].
	 * Template 16 is always skipped here, while getReadySkills only skips it when its stack index
	 * is 0 or less.
	 */
	private boolean hasReadyPotion() {
		Enumeration skills = ItemCache.itemsById.elements();

		while (skills.hasMoreElements()) {
			Equipment skill = (Equipment) skills.nextElement();
			if (skill.getTemplateId() == 16) {
				continue;
			}

			int skillPoints = this.stats[34];
			if (skill.stats[0] > skillPoints || GameData.monsterStats[skill.getTemplateId()][2] <= 0
					|| BattleScene.player.stats[19] < GameData.monsterStats[skill.getTemplateId()][2]
					|| skill.getCount() - 1 >= skill.stats[3]) {
				continue;
			}

			if (skill.stats[11] < 0) {
				return true;
			}

			// key of the prerequisite skill
			int requiredKey = 33554432 | skill.stats[11] << 8;
			// The prerequisite must already be in ItemCache under this key. For stats[11] = 3 the
			// key is 33554432 | 768, looked up as "33555200".
			if (((Equipment) ItemCache.itemsById.get(String.valueOf(requiredKey))).getStackIndex() >= skill.stats[8]) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Per-tick handler for action 16, chosen by animation frame: 36 fires a missile volley, 58
	 * dashes sideways, 59 starts the transformation, and 50 repeats a hitting loop. All the rest
	 * play once and return to idle. Most branches call attackNearbyMonsters each tick so the frame
	 * can land hits.
	 */
	private void updateByState() {
		boolean hit = false;
		// A level-up queued during the attack fires once the sprite ends. On frame 50 it waits
		// until the last round, so it does not interrupt the loop.
		if (this.isSpriteDone() && this.attackQueued && (this.animFrame != 50 || this.attackRound >= this.maxRounds)) {
			this.attackQueued = false;
			if (this.hasReadyPotion()) {
				BattleScene.notifySkillAvailable();
			}

			this.calcStat(25, -1);
			if (this.sprite.sequenceIndex == 0) {
				BattleScene.resourceLoader.playSound((int) SoundManager.LEVEL_UP);
			}
		}

		if (this.animFrame == 36) {
			if (this.isIdleAnim()) {
				// Fires shotCount2 missiles, each delayed 10 ticks more than the last, at a random
				// height within 40 pixels of the player. Positions are fixed point with 8
				// fractional bits: with Camera.cameraX 100, the right-edge spawn is (100 + 780) <<
				// 8 = 225280. The sign of the sprite layer picks the right edge or the left edge.
				for (int shot = 0; shot < this.shotCount2; ++shot) {
					int offsetY = GameUtils.randomRange(0, 80) - 40;
					ChargingMonster missile = (ChargingMonster) this.spawnActor(0, 0, 0, false);
					if (missile == null) {
						break;
					}
					missile.stats[5] = this.stats[5];
					missile.delayTicks = shot * 10;
					if (this.sprite.getLayer() == -1) {
						missile.mode = 3;
						missile.posX = Camera.cameraX + 800 - 20 << 8;
						missile.posY = (offsetY << 8) + this.posY;
						missile.facing = 3;
						missile.setFrame(53);
					} else {
						missile.mode = 3;
						missile.posX = Camera.cameraX << 8;
						missile.posY = (offsetY << 8) + this.posY;
						missile.facing = 2;
						missile.setFrame(53);
					}
				}
			}

			if (this.isSpriteDone()) {
				nextAction = 99;
				this.calcStat(0, -1);
			}
		} else if (this.animFrame == 58) {
			// The sprite layer sets the dash direction. The speed is 30 pixels a tick, shifted
			// into fixed point, and the facing follows the sign of velX.
			int speed = this.sprite.getLayer() * 30;
			this.velY = 0;
			this.velX = speed << 8;
			if (this.velX > 0) {
				this.setFacing(2);
			} else {
				this.setFacing(3);
			}

			BattleScene.enableTutorial();
			// The dash replays until spinCount reaches spinLimit. Resetting the sequence and
			// clearing sprite flag 4 restarts the same animation.
			if (this.isSpriteDone()) {
				++this.spinCount;
				if (this.spinCount >= this.spinLimit) {
					this.spinCount = 0;
					nextAction = 99;
					this.calcStat(0, -1);
				} else {
					this.sprite.setSequenceIndex(0);
					this.sprite.clearFlag(4);
				}
			}

			this.copyBox(1, this.hitBox);
			if (this.hitBox[0] != this.hitBox[2] && this.hitBox[1] != this.hitBox[3]) {
				for (int index = BattleScene.pendingCount; index != -1; index = BattleScene.nextActor[index]) {
					Actor other = BattleScene.actors[index];
					if ((ResourceLoader.flags[other.typeId] & 1) != 0 && other.stunTimer <= 0 && other.hasFlag(-2147483640) && other.state != 4 && other.state != 124) {
						// The target's box is moved by its airHeight, so an actor in the air is
						// tested where it is drawn.
						other.copyBox(1, targetBox);
						short[] box = targetBox;
						box[1] = (short) (box[1] + other.airHeight);
						box = targetBox;
						float top = box[3];
						box[3] = (short) (other.airHeight + top);
						if (GameUtils.rectsIntersect(this.hitBox, targetBox)) {
							hit = true;
							break;
						}
					}
				}
			}

			// Touching any eligible actor during the dash ends it and switches to frame 31.
			if (hit) {
				this.attackType = 31;
				if (this.attackType != -1) {
					this.setFrame(this.attackType);
				}
			}
		} else if (this.animFrame == 59) {
			if (this.isIdleAnim()) {
				// The loop body runs once (shot only takes the value 0). It puts one delayed
				// missile within 150 pixels across and 30 pixels down of the player.
				for (int shot = 0; shot <= 0; ++shot) {
					int offsetX = GameUtils.randomRange(0, 300) - 150;
					int offsetY = GameUtils.randomRange(0, 60) - 30;
					ChargingMonster missile = (ChargingMonster) this.spawnActor(0, 0, 0, false);
					if (missile == null) {
						break;
					}
					missile.stats[5] = this.stats[5];
					missile.delayTicks = 6;
					missile.mode = 4;
					missile.posX = (offsetX << 8) + this.posX;
					missile.posY = this.posY + (offsetY << 8);
					missile.facing = 3;
					missile.sprite.setScene(ResourceLoader.imageArrayA[109]);
					missile.spriteId = 109;
					missile.setFrame(60);
				}
			}

			// When the animation ends the player is transformed for maxTicks ticks and switches to
			// sprite scene 109.
			if (this.isSpriteDone()) {
				this.transformed = true;
				this.ticksLeft = this.maxTicks;
				this.spriteId = 109;
				this.sprite.setScene(ResourceLoader.imageArrayA[109]);
				nextAction = 99;
				this.calcStat(0, -1);
			}

			this.attackNearbyMonsters();
		} else if (this.animFrame == 31) {
			if (this.isSpriteDone()) {
				nextAction = 99;
				this.calcStat(0, -1);
			}

			this.attackNearbyMonsters();
		} else if (this.animFrame == 50) {
			BattleScene.enableTutorial();
			if (this.isSpriteDone()) {
				++this.attackRound;
				if (this.attackRound > this.maxRounds) {
					this.attackRound = 0;
					nextAction = 99;
					this.calcStat(0, -1);
				} else {
					this.sprite.setSequenceIndex(0);
					this.sprite.clearFlag(4);
				}
			}

			this.attackNearbyMonsters();
		} else {
			if (this.isSpriteDone()) {
				nextAction = 99;
				this.calcStat(0, -1);
			}

			this.attackNearbyMonsters();
		}

	}

	/**
	 * Handler for action 3, the combo attack. bonusPct is cleared first, so only the transformed
	 * volley below gets the recharge bonus.
	 */
	private void updateTransformed() {
		this.bonusPct = 0;
		// Sprite flag 4 marks the end of the current combo frame. The next queued step plays if
		// setCameraMode chose one; otherwise the player goes idle.
		if (this.sprite.hasFlag(4)) {
			if (!this.applyNextCast()) {
				this.calcStat(0, -1);
			}

			this.clearFlags(1073807360);
		}

		if (this.transformed && this.isIdleAnim()) {
			this.bonusPct = this.rechargeBonus;
			this.copyBox(2, this.hitBox);
			if (this.hitBox[0] != this.hitBox[2] && this.hitBox[1] != this.hitBox[3]) {
				// Fires four missiles 90, 180, 270 and 360 pixels ahead, in the direction of the
				// layer sign, delayed 6, 12, 18 and 24 ticks. Their attack is stats[5] raised by
				// bonusPct percent: 200 with a 25% bonus gives 250.
				for (int shot = 0; shot < 4; ++shot) {
					int offsetX = this.sprite.getLayer() * ((shot + 1) * 90);
					ChargingMonster missile = (ChargingMonster) this.spawnActor(0, 0, 0, false);
					if (missile == null) {
						break;
					}
					missile.stats[5] = this.stats[5] + this.stats[5] * this.bonusPct / 100;
					missile.delayTicks = (shot + 1) * 6;
					missile.mode = 4;
					missile.posX = (offsetX << 8) + this.posX;
					missile.posY = this.posY + 0;
					missile.facing = 3;
					missile.sprite.setScene(ResourceLoader.imageArrayA[109]);
					missile.spriteId = 109;
					missile.setFrame(60);
				}
			}
		}

		this.attackNearbyMonsters();
	}

	/**
	 * Plays one combo step for castSlot and consumes the selection, so each key press advances the
	 * combo by at most one step.
	 */
	private boolean applyNextCast() {
		boolean cast = false;
		if (castSlot >= 0) {
			// combo finished, restart it
			if (comboStep >= slotFrames[castSlot].length) {
				castMask &= ~(1 << castSlot);
				comboStep = 0;
			}

			this.setFrame(slotFrames[castSlot][comboStep]);
			this.castCooldown = 20;
			++comboStep;
			castSlot = -1;
			cast = true;
		}

		return cast;
	}

	/**
	 * Needs buffSlots built by resetState; slot is a template id from 0 to 16.
	 */
	public static int getItemCount(byte slot) {
		return buffSlots[slot].getStackIndex();
	}

	/**
	 * Appends item to inventory2; loadInventory uses it to refill the list from a record.
	 */
	public static void removeFromInventory(Equipment item) {
		inventory2.add(item);
	}

	/**
	 * Reads the layout saveBank writes: an int count, then an int array and a short array per
	 * item. Names, subtitles and tags are rebuilt from that data rather than stored. Entries are
	 * keyed by the decimal uid string. The table is cleared first, so a failed read leaves only
	 * the entries read so far.
	 */
	public static void loadBank(DataInputStream stream) throws IOException {
		int count = stream.readInt();
		EffectManager.activeEffects.clear();

		for (int i = 0; i < count; ++i) {
			Equipment item = new Equipment();
			item.info = GameUtils.readIntArray(stream);
			item.stats = GameUtils.readShortArray(stream);
			item.setName(item.loadName());
			item.setSubtitle(item.loadSubtitle());
			item.setTag(item.loadTag());
			EffectManager.activeEffects.put(String.valueOf((new StringBuilder())
					.append(item.getUid())), item);
		}

	}

	public static void saveBank(DataOutputStream stream) throws IOException {
		Hashtable items = EffectManager.activeEffects;
		Enumeration keys = items.keys();
		stream.writeInt(items.size());

		while (keys.hasMoreElements()) {
			Equipment item = (Equipment) items.get(keys.nextElement());
			GameUtils.writeIntArray(item.info, stream);
			GameUtils.writeShortArray(item.stats, stream);
		}

	}

	/**
	 * Returns stats[4] of the buff slot for this template id; it needs buffSlots built.
	 */
	public static int getItemRange(byte slot) {
		return buffSlots[slot].stats[4];
	}

	/**
	 * Scans for this exact object and removes it from inventory2.
	 */
	public static void removeInventoryItem(Equipment item) {
		for (int i = 0; i < inventory2.size(); ++i) {
			if (inventory2.get(i) == item) {
				inventory2.remove(item);
			}
		}

	}

	/**
	 * Same layout and keying as loadBank, applied to ActorCache.cache.
	 */
	public static void loadChest(DataInputStream stream) throws IOException {
		int count = stream.readInt();
		ActorCache.cache.clear();

		for (int i = 0; i < count; ++i) {
			Equipment item = new Equipment();
			item.info = GameUtils.readIntArray(stream);
			item.stats = GameUtils.readShortArray(stream);
			item.setName(item.loadName());
			item.setSubtitle(item.loadSubtitle());
			item.setTag(item.loadTag());
			ActorCache.cache.put(String.valueOf((new StringBuilder())
					.append(item.getUid())), item);
		}

	}

	public static void saveChest(DataOutputStream stream) throws IOException {
		Hashtable items = ActorCache.cache;
		Enumeration keys = items.keys();
		stream.writeInt(items.size());

		while (keys.hasMoreElements()) {
			Equipment item = (Equipment) items.get(keys.nextElement());
			GameUtils.writeIntArray(item.info, stream);
			GameUtils.writeShortArray(item.stats, stream);
		}

	}

	/**
	 * Fixed experience award per kind code; kinds outside 0–11 add nothing. For example, kind 8
	 * adds 4000.
	 */
	public static void addExperienceFor(byte kind) {
		switch (kind) {
			case 0:
				experience += 100;
				break;
			case 1:
				experience += 500;
				break;
			case 2:
				experience += 1000;
				break;
			case 3:
				experience += 500;
				break;
			case 4:
				experience += 300;
				break;
			case 5:
				experience += 1000;
				break;
			case 6:
				experience += 9;
				break;
			case 7:
				experience += 2000;
				break;
			case 8:
				experience += 4000;
				break;
			case 9:
				experience += 1000;
				break;
			case 10:
				experience += 3000;
				break;
			case 11:
				experience += 6000;
		}

	}

	/**
	 * Same layout and keying as loadBank, applied to StackTable.itemsById.
	 */
	public static void loadShop(DataInputStream stream) throws IOException {
		int count = stream.readInt();
		StackTable.itemsById.clear();

		for (int i = 0; i < count; ++i) {
			Equipment item = new Equipment();
			item.info = GameUtils.readIntArray(stream);
			item.stats = GameUtils.readShortArray(stream);
			item.setName(item.loadName());
			item.setSubtitle(item.loadSubtitle());
			item.setTag(item.loadTag());
			StackTable.itemsById.put(String.valueOf((new StringBuilder())
					.append(item.getUid())), item);
		}

	}

	public static void saveShop(DataOutputStream stream) throws IOException {
		Hashtable items = StackTable.itemsById;
		Enumeration keys = items.keys();
		stream.writeInt(items.size());

		while (keys.hasMoreElements()) {
			Equipment item = (Equipment) items.get(keys.nextElement());
			GameUtils.writeIntArray(item.info, stream);
			GameUtils.writeShortArray(item.stats, stream);
		}

	}

	/**
	 * Adds a signed amount to experience and floors the result at 0. From 300, an amount of -500
	 * gives -200, which becomes 0.
	 */
	public static void isBadTile(int amount) {
		experience += amount;
		if (experience <= 0) {
			experience = 0;
		}

	}

	/**
	 * Same layout and keying as loadBank, applied to ItemTable.itemsById.
	 */
	public static void loadQuests(DataInputStream stream) throws IOException {
		int count = stream.readInt();
		ItemTable.itemsById.clear();

		for (int i = 0; i < count; ++i) {
			Equipment item = new Equipment();
			item.info = GameUtils.readIntArray(stream);
			item.stats = GameUtils.readShortArray(stream);
			item.setName(item.loadName());
			item.setSubtitle(item.loadSubtitle());
			item.setTag(item.loadTag());
			ItemTable.itemsById.put(String.valueOf((new StringBuilder())
					.append(item.getUid())), item);
		}

	}

	public static void saveQuests(DataOutputStream stream) throws IOException {
		Hashtable items = ItemTable.itemsById;
		Enumeration keys = items.keys();
		stream.writeInt(items.size());

		while (keys.hasMoreElements()) {
			Equipment item = (Equipment) items.get(keys.nextElement());
			GameUtils.writeIntArray(item.info, stream);
			GameUtils.writeShortArray(item.stats, stream);
		}

	}

	/**
	 * Skills go in through ItemCache.addItemCount with a count of 0, not through a direct put like
	 * the other tables.
	 */
	public static void loadSkills(DataInputStream stream) throws IOException {
		ItemCache.itemsById.clear();
		int count = stream.readInt();

		for (int i = 0; i < count; ++i) {
			Equipment skill = new Equipment();
			skill.info = GameUtils.readIntArray(stream);
			skill.stats = GameUtils.readShortArray(stream);
			skill.setName(skill.loadName());
			skill.setSubtitle(skill.loadSubtitle());
			skill.setTag(skill.loadTag());
			ItemCache.addItemCount(skill, 0);
		}

	}

	public static void saveSkills(DataOutputStream stream) throws IOException {
		Hashtable items = ItemCache.itemsById;
		Enumeration keys = items.keys();
		stream.writeInt(items.size());

		while (keys.hasMoreElements()) {
			Equipment skill = (Equipment) items.get(keys.nextElement());
			GameUtils.writeIntArray(skill.info, stream);
			GameUtils.writeShortArray(skill.stats, stream);
		}

	}

	/**
	 * One call moves colorIndex one step. A full trip from 1 up to 25 and back takes 48 calls, and
	 * a new palette color is picked each time the index returns to 1 or lower.
	 */
	public static void loadHitBox() {
		colorIndex += colorStep;
		if (colorIndex >= 25 || colorIndex <= 1) {
			if (colorIndex <= 1) {
				colorValue = colorPalette[GameUtils.randomRange(0, colorPalette.length - 1)];
			}

			colorStep = -colorStep;
		}

	}

	public static void clearBuffSlots() {
		buffSlots = null;
	}

	/**
	 * Empties every item table and the buff slots. The bag and inventory2 are reset only when a
	 * scene player exists.
	 */
	public static void clearAllItems() {
		buffSlots = null;
		EffectManager.activeEffects.clear();
		ActorCache.cache.clear();
		StackTable.itemsById.clear();
		Equipment2.itemsById.clear();
		ItemCache.itemsById.clear();
		ItemTable.itemsById.clear();
		if (BattleScene.player != null) {
			BattleScene.player.initInventory();
			inventory2.clear();
		}

	}

	/**
	 * Both branches end the same way: zero-filled statBonus 7x3, statusEffects 5x2 and
	 * resistBuffer of 5 on BattleScene.player, which must not be null.
	 */
	public static void dropLoot() {
		Player player = BattleScene.player;
		if (player.statBonus == null) {
			int[] dimensions = new int[]{7, 3};
			player.statBonus = (short[][]) Array.newInstance(short.class, dimensions);
		} else {
			player.statBonus = null;
			int[] dimensions = new int[]{7, 3};
			player.statBonus = (short[][]) Array.newInstance(short.class, dimensions);
		}

		if (player.statusEffects == null) {
			int[] dimensions = new int[]{5, 2};
			player.statusEffects = (short[][]) Array.newInstance(short.class, dimensions);
		} else {
			player.statusEffects = null;
			int[] dimensions = new int[]{5, 2};
			player.statusEffects = (short[][]) Array.newInstance(short.class, dimensions);
		}

		if (player.resistBuffer == null) {
			player.resistBuffer = new short[5];
		} else {
			player.resistBuffer = null;
			player.resistBuffer = new short[5];
		}

	}

	/**
	 * Record layout: an int count, then for each item an int array, a short array, level and
	 * sub-level bytes, and an int socket count with that many shorts. The socket count here is an
	 * int, unlike the byte in saveItems. The record is written only when commit runs at the end.
	 */
	public static void persistInventory() {
		String recordName;
		if (SaveSlotScreen.selectedSlot == 0) {
			recordName = saveNameOne;
		} else {
			recordName = saveNameTwo;
		}

		RecordStream record = RecordStream.getInstance();
		record.beginWrite(recordName);
		record.writeInt(inventory2.size());

		for (int i = 0; i < inventory2.size(); ++i) {
			Equipment item = (Equipment) inventory2.get(i);
			record.writeIntArray(item.info);
			record.writeShortArray(item.stats);
			record.writeByte(item.getLevel());
			record.writeByte(item.getSubLevel());
			if (item.sockets != null) {
				record.writeInt(item.sockets.length);

				for (int socket = 0; socket < item.sockets.length; ++socket) {
					record.writeShort(item.sockets[socket]);
				}
			} else {
				record.writeInt(0);
			}
		}

		record.commit();
	}

	/**
	 * The list is cleared before the record check, so a slot with no record ends up with an empty
	 * inventory2.
	 */
	public static void loadInventory() {
		inventory2.clear();
		String recordName;
		if (SaveSlotScreen.selectedSlot == 0) {
			recordName = saveNameOne;
		} else {
			recordName = saveNameTwo;
		}

		RecordStream record = RecordStream.getInstance();
		if (RecordStream.recordExists(recordName)) {
			record.beginRead(recordName);
			int count = record.readInt();

			for (int i = 0; i < count; ++i) {
				Equipment item = new Equipment();
				item.info = null;
				item.info = record.readIntArray();
				item.stats = null;
				item.stats = record.readShortArray();
				item.setLevel(record.readByte());
				item.setSubLevel(record.readByte());
				item.setName(item.loadName());
				item.setSubtitle(item.loadSubtitle());
				item.setTag(item.loadTag());
				// The read order follows persistInventory's write order. Names are rebuilt before
				// the sockets are read, and a count of 0 leaves sockets unassigned.
				int socketCount = record.readInt();
				if (socketCount > 0) {
					item.sockets = new short[socketCount];

					for (int socket = 0; socket < socketCount; ++socket) {
						item.sockets[socket] = record.readShort();
					}
				}

				removeFromInventory(item);
			}

			record.closeReader();
		}
	}

	public static void clearInventory() {
		inventory2.clear();
	}

	/**
	 * Starts action only when it differs from the last one, so holding a direction does not
	 * restart the walk. Action 16 takes its frame from column frameIndex; every other action uses
	 * column 0 for all four facings, and any other facing sets no frame. It always returns true.
	 */
	private boolean changeHp(int action) {
		if (this.prevAction != action) {
			this.setAction(action);
		}

		if (action == 16) {
			this.applyFrameAction(action);
		} else {
			switch (this.facing) {
				case 0:
					this.setFrameIfDiff(animFrames[action][0]);
					break;
				case 1:
					this.setFrameIfDiff(animFrames[action][0]);
					break;
				case 2:
					this.setFrameIfDiff(animFrames[action][0]);
					break;
				case 3:
					this.setFrameIfDiff(animFrames[action][0]);
			}
		}

		this.rememberAction();
		this.setHitFlags();
		return true;
	}

	public static void doNothing() {
	}

	private void applyFrameAction(int action) {
		this.setFrame(animFrames[action][this.frameIndex]);
	}

	public static void doNothingPulse() {
	}

	/**
	 * Moves along the touch angle in TouchControl.lastState, in degrees. At 0° with speed 8, velX
	 * is 8 << 8 = 2048 and the player faces 2. At 90° the cosine truncates to 0, so velX is 0 and
	 * the player faces 3.
	 */
	private void setVelocityFromAngle(int speed) {
		int speedY = (int) (Math.sin(Math.toRadians(TouchControl.lastState)) * speed);
		int speedX = (int) (Math.cos(Math.toRadians(TouchControl.lastState)) * speed);
		this.velY = speedY << 8;
		this.velX = speedX << 8;
		if (this.velX > 0) {
			this.setFacing(2);
		} else {
			this.setFacing(3);
		}

	}

	/**
	 * A positive slot shows its part at the level found from the item template's tables. A slot of
	 * 0 changes no part itself but re-runs the checks for all five slots. Any negative slot resets
	 * its part to level 0, using rows 61, 63, 65, 62 and 64 for slots 20 to 24.
	 */
	public final void refreshEquippedStats() {
		for (int slot = 20; slot <= 24; ++slot) {
			if (this.stats[slot] > 0) {
				int template = Equipment.decodeTemplate(this.stats[slot]);
				short suitLevel = GameData.mobStats[template][4];
				short suitIndex = GameData.mobSkillsB[template][11];
				BattleScene.player.setSuitLevel(GameData.itemStatTable[suitIndex][1], suitLevel);
			} else {
				if (this.stats[20] < 0) {
					BattleScene.player.setSuitLevel(GameData.itemStatTable[61][1], 0);
				}

				if (this.stats[21] < 0) {
					BattleScene.player.setSuitLevel(GameData.itemStatTable[63][1], 0);
				}

				if (this.stats[22] < 0) {
					BattleScene.player.setSuitLevel(GameData.itemStatTable[65][1], 0);
				}

				if (this.stats[23] < 0) {
					BattleScene.player.setSuitLevel(GameData.itemStatTable[62][1], 0);
				}

				if (this.stats[24] < 0) {
					BattleScene.player.setSuitLevel(GameData.itemStatTable[64][1], 0);
				}
			}
		}

	}

	/**
	 * Zeroes stats 36, 37, 39–48 and 50. These include the combo choice (36), the getting-up
	 * permit (48) and the damage-reduction percent (50).
	 */
	public final void clearTempStats() {
		this.stats[36] = 0;
		this.stats[36] = 0;
		this.stats[37] = 0;
		this.stats[42] = 0;
		this.stats[43] = 0;
		this.stats[44] = 0;
		this.stats[45] = 0;
		this.stats[46] = 0;
		this.stats[47] = 0;
		this.stats[48] = 0;
		this.stats[50] = 0;
		this.stats[39] = 0;
		this.stats[40] = 0;
		this.stats[41] = 0;
	}

	/**
	 * statusEffects must be allocated, as dropLoot does.
	 */
	public final void resetGrid() {
		this.statusSprites = null;

		for (int i = 0; i < 5; ++i) {
			this.statusEffects[i][1] = 0;
			this.statusEffects[i][0] = 0;
		}

	}

	/**
	 * Adds three points now and records them, so resetSkillState gives them back.
	 */
	public final void addBoughtSkillPoints() {
		this.stats[34] += 3;
		boughtSkillPoints += 3;
	}

	/**
	 * Refunds all skill points as level plus bought points: level 10 with 6 bought gives 16. Every
	 * learned skill is reset through info[2] and info[9].
	 */
	public final void resetSkillState() {
		this.stats[34] = this.stats[19] + boughtSkillPoints;
		this.clearTempStats();
		Enumeration keys = ItemCache.itemsById.keys();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Equipment skill = (Equipment) ItemCache.itemsById.get(key);
			skill.info[2] = 1;
			skill.info[9] = 0;
		}

		// Shortcut slots holding type-2 units are emptied so no slot keeps a skill that was just
		// reset; useSkill treats type 1 as a potion.
		if (BattleScene.slot1 != null && BattleScene.slot1.getUnit() != null && BattleScene.slot1.getUnit().getType() == 2) {
			BattleScene.slot1.setUnit((Equipment) null);
		}

		if (BattleScene.slot2 != null && BattleScene.slot2.getUnit() != null && BattleScene.slot2.getUnit().getType() == 2) {
			BattleScene.slot2.setUnit((Equipment) null);
		}

		if (BattleScene.slot3 != null && BattleScene.slot3.getUnit() != null && BattleScene.slot3.getUnit().getType() == 2) {
			BattleScene.slot3.setUnit((Equipment) null);
		}

		if (BattleScene.slot4 != null && BattleScene.slot4.getUnit() != null && BattleScene.slot4.getUnit().getType() == 2) {
			BattleScene.slot4.setUnit((Equipment) null);
		}

		if (BattleScene.altSlot1 != null && BattleScene.altSlot1.getUnit() != null && BattleScene.altSlot1.getUnit().getType() == 2) {
			BattleScene.altSlot1.setUnit((Equipment) null);
		}

		if (BattleScene.altSlot2 != null && BattleScene.altSlot2.getUnit() != null && BattleScene.altSlot2.getUnit().getType() == 2) {
			BattleScene.altSlot2.setUnit((Equipment) null);
		}

		if (BattleScene.altSlot3 != null && BattleScene.altSlot3.getUnit() != null && BattleScene.altSlot3.getUnit().getType() == 2) {
			BattleScene.altSlot3.setUnit((Equipment) null);
		}

		if (BattleScene.altSlot4 != null && BattleScene.altSlot4.getUnit() != null && BattleScene.altSlot4.getUnit().getType() == 2) {
			BattleScene.altSlot4.setUnit((Equipment) null);
		}

	}

	/**
	 * Uses the same learnability tests as hasReadyPotion, except that template 16 is kept once its
	 * stack index is positive. It returns null, not an empty array, when nothing qualifies.
	 */
	public final Equipment[] getReadySkills() {
		Vector readySkills = new Vector();
		Enumeration skills = ItemCache.itemsById.elements();

		while (skills.hasMoreElements()) {
			Equipment skill = (Equipment) skills.nextElement();
			if (skill.getTemplateId() == 16 && skill.getStackIndex() <= 0) {
				continue;
			}

			int skillPoints = this.stats[34];
			if (skill.stats[0] <= skillPoints && GameData.monsterStats[skill.getTemplateId()][2] > 0
					&& BattleScene.player.stats[19] >= GameData.monsterStats[skill.getTemplateId()][2]
					&& skill.getCount() - 1 < skill.stats[3]) {
				if (skill.stats[11] >= 0) {
					// key of the prerequisite skill
					int requiredKey = 33554432 | skill.stats[11] << 8;
					if (((Equipment) ItemCache.itemsById.get(String.valueOf(requiredKey))).getStackIndex() >= skill.stats[8]) {
						readySkills.add(skill);
					}
					continue;
				}

				readySkills.add(skill);
			}
		}

		if (readySkills.size() > 0) {
			Equipment[] result = new Equipment[readySkills.size()];

			for (int i = 0; i < readySkills.size(); ++i) {
				result[i] = (Equipment) readySkills.get(i);
			}

			readySkills.clear();
			return result;
		}

		readySkills.clear();
		return null;
	}

	/**
	 * The camera follows this actor from here on. Facing comes from stat 16400, and the player
	 * starts in action 0.
	 */
	@Override
	public final void resetState() {
		super.resetState();
		this.initHighlight();
		this.fallbackCmd = 2060;
		Camera.setTarget(this);
		this.prevFacing = this.facing = this.readStat(16400);
		this.setFacing(this.facing);
		this.lockControl();
		this.calcStat(0, -1);
		// The 17 buff slots are built once and shared. Each one not yet in ItemCache is registered
		// there, so a second reset adds no duplicates.
		if (buffSlots == null) {
			buffSlots = new Equipment[17];

			for (int slot = 0; slot < 17; ++slot) {
				buffSlots[slot] = Equipment.createSocketedItem((byte) 2, (short) slot, (short) 0);
				if (!ItemCache.itemsById.containsKey(String.valueOf(buffSlots[slot].getUid()))) {
					ItemCache.addItem(buffSlots[slot]);
				}
			}
		}

		if (this.suitInfo == null && this.spriteId != -1) {
			this.suitInfo = this.sprite.getScene().getSuitInfo();
		}

		this.onHazard = false;
		this.regenPeriod = 100;
		this.rageLevel = 0;
		this.tierLevel = 1;
		this.regenCounter = 0;
		this.levelStep = 1;
	}

	/**
	 * Turns key code key into actions unless silenced. Branches are chosen by this.state, while
	 * several guards test BattleScene.player.state, which is the same value only when this is the
	 * scene's player.
	 */
	public final void setCameraMode(byte key) {
		if (!this.silenced) {
			switch (this.state) {
				case 0:
				case 1:
					if (key == 5) {
						if (this.pickupTarget != null) {
							this.pickupTarget.copyBox(1, this.hitBox);
							this.copyBox(1, targetBox);
							// Moves the top of the player's box down three quarters of its height,
							// so only the lower quarter must touch the item. A box from 100 to 180
							// tests 160 to 180. If they miss, the pickup target is dropped.
							targetBox[1] += (targetBox[3] - targetBox[1]) * 3 >> 2;
							if (GameUtils.rectsIntersect(this.hitBox, targetBox)) {
								nextAction = 7;
								this.calcStat(24, -1);
							} else {
								this.pickupTarget = null;
							}
						}

						if (this.pickupTarget == null && BattleScene.player.state != 3) {
							BattleScene.player.calcStat(3, 8);
							nextAction = 2;
							// stats[36] values 0, 1 and 2 pick combo slots 0, 1 and 2, given as
							// bits 1, 2 and 4.
							if (this.stats[36] == 0) {
								this.setCastMask(1);
							} else if (this.stats[36] == 1) {
								this.setCastMask(2);
							} else if (this.stats[36] == 2) {
								this.setCastMask(4);
							}

							if (this.castCooldown > 0) {
								int other = 0;
								// Picks the lowest enabled slot as castSlot. Any other enabled
								// combo is dropped when its key for the current step is not held
								// or when it is on its last step. A single-bit mask drops nothing.
								for (int slot = 0; slot < slotCount; ++slot) {
									if ((castMask & 1 << slot) != 0) {
										castSlot = slot;

										// drop other combos whose next key is not held or which are finished
										for (; other < slotCount; ++other) {
											if (slot != other && (castMask & 1 << other) != 0 && (!InputState.isPressed(slotCapacities[other][comboStep]) || comboStep >= slotCapacities[other].length - 1)) {
												castMask &= ~(1 << other);
											}
										}
										break;
									}
								}
							}

							this.applyNextCast();
						}
					} else if (key == 12 && (BattleScene.player.state == 0 || BattleScene.player.state == 1)) {
						nextAction = 0;
						// Angles above 90 up to 270 degrees face 3, all others face 2.
						if (TouchControl.lastState > 90 && TouchControl.lastState <= 270) {
							this.setFacing(3);
						} else {
							this.setFacing(2);
						}

						this.changeHp(1);
					} else if (key == 13 && (BattleScene.player.state == 0 || BattleScene.player.state == 1)) {
						nextAction = 1;
						if (TouchControl.lastState > 90 && TouchControl.lastState <= 270) {
							this.setFacing(3);
						} else {
							this.setFacing(2);
						}

						this.changeHp(2);
					} else if (key == 1 && (BattleScene.player.state == 0 || BattleScene.player.state == 1)) {
						nextAction = 0;
						this.setFacing(3);
						this.changeHp(1);
					} else if (key == 2 && (BattleScene.player.state == 0 || BattleScene.player.state == 1)) {
						nextAction = 0;
						this.setFacing(2);
						this.changeHp(1);
					} else if (key == 3 && (BattleScene.player.state == 0 || BattleScene.player.state == 1)) {
						nextAction = 0;
						this.setFacing(0);
						this.changeHp(1);
					} else if (key == 4 && (BattleScene.player.state == 0 || BattleScene.player.state == 1)) {
						nextAction = 0;
						this.setFacing(1);
						this.changeHp(1);
					} else if (key == 7 && (BattleScene.player.state == 0 || BattleScene.player.state == 1 || BattleScene.player.state == 2)) {
						nextAction = 1;
						this.setFacing(3);
						this.changeHp(2);
					} else if (key == 10 && (BattleScene.player.state == 0 || BattleScene.player.state == 1 || BattleScene.player.state == 2)) {
						nextAction = 1;
						this.setFacing(1);
						this.changeHp(2);
					} else if (key == 8 && (BattleScene.player.state == 0 || BattleScene.player.state == 1 || BattleScene.player.state == 2)) {
						nextAction = 1;
						this.setFacing(2);
						this.changeHp(2);
					} else if (key == 9 && (BattleScene.player.state == 0 || BattleScene.player.state == 1 || BattleScene.player.state == 2)) {
						nextAction = 1;
						this.setFacing(0);
						this.changeHp(2);
					} else if ((key == 0 || key == 20) && BattleScene.player.state == 1) {
						nextAction = 99;
						this.calcStat(0, -1);
					}
					break;
				case 2:
					if (key == 5) {
						if (this.pickupTarget != null) {
							nextAction = 7;
							this.calcStat(24, -1);
						} else {
							nextAction = 4;
							this.changeHp(17);
							// Starting action 17 disables button B.
							BattleScene.buttonB.enabled = false;
						}
					} else if (key == 13 && (BattleScene.player.state == 0 || BattleScene.player.state == 1)) {
						nextAction = 1;
						if (TouchControl.lastState > 90 && TouchControl.lastState <= 270) {
							this.setFacing(3);
						} else {
							this.setFacing(2);
						}

						this.changeHp(2);
					} else if ((key == 7 || key == 1) && (BattleScene.player.state == 0 || BattleScene.player.state == 1 || BattleScene.player.state == 2)) {
						nextAction = 1;
						this.setFacing(3);
						this.changeHp(2);
					} else if ((key == 10 || key == 4) && (BattleScene.player.state == 0 || BattleScene.player.state == 1 || BattleScene.player.state == 2)) {
						nextAction = 1;
						this.setFacing(1);
						this.changeHp(2);
					} else if ((key == 8 || key == 2) && (BattleScene.player.state == 0 || BattleScene.player.state == 1 || BattleScene.player.state == 2)) {
						nextAction = 1;
						this.setFacing(2);
						this.changeHp(2);
					} else if ((key == 9 || key == 3) && (BattleScene.player.state == 0 || BattleScene.player.state == 1 || BattleScene.player.state == 2)) {
						nextAction = 1;
						this.setFacing(0);
						this.changeHp(2);
					} else if (key == 20 && BattleScene.player.state == 2) {
						nextAction = 99;
						this.calcStat(0, -1);
					}
					break;
				case 11:
					if (key == 1) {
						this.setFacing(3);
					} else if (key == 2) {
						this.setFacing(2);
					}

					// Getting up early needs stats[48] above 0.
					if (key == 5 && BattleScene.player.stats[48] > 0) {
						BattleScene.resourceLoader.playSound((int) SoundManager.GET_UP);
						this.calcStat(26, -1);
					}
					break;
				case 16:
					// During the frame-50 loop, key 12 steers along the touch angle at speed 8.
					if (this.animFrame == 50 && key == 12) {
						nextAction = 3;
						this.setVelocityFromAngle(8);
					}
					break;
				case 23:
					// In state 23 with nextAction 6, the sound plays at sequence start and keys
					// 1–4 only turn the player.
					switch (nextAction) {
						case 6:
							if (BattleScene.player.sprite.getSequenceIndex() == 0) {
								BattleScene.resourceLoader.playSound((int) SoundManager.XUANFENG);
							}

							if (key == 1) {
								nextAction = 6;
								this.setFacing(3);
							} else if (key == 2) {
								nextAction = 6;
								this.setFacing(2);
							} else if (key == 3) {
								nextAction = 6;
								this.setFacing(0);
							} else if (key == 4) {
								nextAction = 6;
								this.setFacing(1);
							}
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		}

	}

	public final void findInvSlot(WanderingMonster target) {
		this.pickupTarget = target;
	}

	/**
	 * Copies position unless skipPositionCopy is set, then copies this.stats.length values, so
	 * source.stats must be at least that long. Each ItemCache skill is put in buffSlots by
	 * template id, which needs buffSlots built and ids from 0 to 16.
	 */
	public final void copyStateFrom(Player source) {
		if (source != null) {
			if (!skipPositionCopy) {
				this.posX = source.posX;
				this.posY = source.posY;
			} else {
				skipPositionCopy = false;
			}

			System.arraycopy(source.stats, 0, this.stats, 0, this.stats.length);
			Enumeration keys = ItemCache.itemsById.keys();

			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				Equipment skill = (Equipment) ItemCache.itemsById.get(key);
				buffSlots[skill.getTemplateId()] = skill;
			}
		}

	}

	/**
	 * Draws in layers: highlight, popup, cloak, transform effect, the body sprite with suit parts,
	 * timed buff effects, status icons and overlays. Positions are shifted right by 8 to turn
	 * fixed point into pixels, and the body is raised by airHeight.
	 */
	@Override
	public final void draw(CanvasPainter painter) {
		if (sprite != null) {
			drawHighlight(painter);
			drawPopup(painter);
			if (cloakEffect != null) {
				cloakEffect.setOffset(posX >> 8, posY >> 8);
				cloakEffect.advanceFrame();
				cloakEffect.drawWithSuit(painter, null);
			}

			if (this.transformed) {
				BattleScene.changeEffect.draw(painter);
			}

			sprite.setOffset(posX >> 8, (posY >> 8) + (int) airHeight);
			SpriteData.colorSource = 1;
			int savedColor = painter.getColor();
			// blink while stunned
			if (stunTimer > 0) {
				if (stunTimer % 6 <= 2) {
					painter.setColor(-1627389952);
				} else {
					painter.setColor(1862270976);
				}
			}

			sprite.drawWithSuit(painter, suitInfo);
			if (stunTimer > 0) {
				painter.setColor(savedColor);
			}

			SpriteData.colorSource = 0;
			// In frame 33 skillTimer falls only while hitFlash is set. Reaching 0 clears both
			// timers and both flash flags. In frame 32 a running hitTimer is held; otherwise both
			// timers count down to 0.
			if (skillTimer > 0 && this.animFrame == 33) {
				if (hitFlash && --skillTimer <= 0) {
					hitTimer = 0;
					skillTimer = 0;
					hitFlash = false;
					skipFlash = false;
				}
			} else if (hitTimer <= 0 || this.animFrame != 32) {
				if (hitTimer > 0 && --hitTimer < 0) {
					hitTimer = 0;
				}

				if (skillTimer > 0 && --skillTimer < 0) {
					skillTimer = 0;
				}
			}

			this.updateOrigin();
			// The first tick of a buff creates its effect and starts its action: 8 for boost, 7
			// for burn, 6 for heal. Later ticks re-apply scene 72 and follow the player's layer.
			if (this.boostTicks > 0) {
				if (this.boostEffect == null) {
					this.boostEffect = new SuitedAnimation(ResourceLoader.imageArrayA[72]);
					this.boostEffect.startAction(8);
				} else {
					this.boostEffect.setScene(ResourceLoader.imageArrayA[72]);
				}

				this.boostEffect.setLayer(this.sprite.getLayer());
				this.boostEffect.advanceFrame();
				this.boostEffect.setOffset(posX >> 8, posY >> 8);
				this.boostEffect.drawWithSuit(painter, null);
			}

			if (this.spareInt > 0) {
				if (this.burnEffect == null) {
					this.burnEffect = new SuitedAnimation(ResourceLoader.imageArrayA[72]);
					this.burnEffect.startAction(7);
				} else {
					this.burnEffect.setScene(ResourceLoader.imageArrayA[72]);
				}

				this.burnEffect.setLayer(this.sprite.getLayer());
				this.burnEffect.setOffset(posX >> 8, posY >> 8);
				this.burnEffect.advanceFrame();
				this.burnEffect.drawWithSuit(painter, null);
			}

			if (this.spawnDelay > 0) {
				if (this.healEffect == null) {
					this.healEffect = new SuitedAnimation(ResourceLoader.imageArrayA[72]);
					this.healEffect.startAction(6);
				} else {
					this.healEffect.setScene(ResourceLoader.imageArrayA[72]);
				}

				this.healEffect.setLayer(this.sprite.getLayer());
				this.healEffect.setOffset(posX >> 8, posY >> 8);
				this.healEffect.advanceFrame();
				this.healEffect.drawWithSuit(painter, null);
			}

			drawStatusEffects(painter);
			drawDeadSprite(painter);
			if (bonusTotal != 0 && !this.transformed) {
				BattleScene.fireEffect.draw(painter);
			}

			drawOverlay(painter);
			drawSpecialSprite(painter);
		}

	}

	/**
	 * Draws only the cloak at the given pixel position and advances its frame. Calling both draw
	 * and renderAt in one frame advances it twice.
	 */
	public final void renderAt(CanvasPainter painter, int posX, int posY) {
		if (this.cloakEffect != null) {
			this.cloakEffect.setOffset(posX, posY);
			this.cloakEffect.advanceFrame();
			this.cloakEffect.draw(painter);
		}

	}

	/**
	 * Passing false removes the cloak; passing true leaves it unchanged.
	 */
	public final void setCloak(boolean keep) {
		if (!keep) {
			this.cloakEffect = null;
		}

	}

	/**
	 * Each action change restores fallbackCmd 2060, records the action for changeHp and re-applies
	 * the hittable flag. It always returns true.
	 */
	@Override
	public final boolean setAction(int action) {
		super.setAction(action);
		this.fallbackCmd = 2060;
		this.rememberAction();
		this.setHitFlags();
		return true;
	}

	/**
	 * Starts action at once and always returns true. A spriteFlag of -1 adds no sprite flag.
	 * Action 16 takes its frame from frameIndex; all other actions take it from the facing through
	 * setDirAndMove.
	 */
	public final boolean calcStat(int action, int spriteFlag) {
		this.setAction(action);
		if (spriteFlag != -1) {
			this.sprite.addFlag(spriteFlag);
		}

		if (action == 16) {
			this.applyFrameAction(action);
		} else {
			this.setDirAndMove(action, this.facing, animFrames);
		}

		this.rememberAction();
		this.setHitFlags();
		return true;
	}

	/**
	 * Returns true only when the item was used. For a potion (type 1), isBroken() true means it is
	 * ready; otherwise the screen shakes and a toast is shown. A skill is refused when airborne,
	 * silenced, short of mana or not ready. Otherwise the mana is paid, the cooldown restarted,
	 * and bonusPct rolled.
	 */
	public final boolean useSkill(Equipment item) {
		boolean used = false;
		if (item != null) {
			if (item.getType() == 1) {
				if (!item.isBroken()) {
					BattleScene.instance.startShake(3, 2, 0);
					BattleScene.showToast("#Equip_Common#药品冷却中,请稍后!");
				} else {
					item.clampDurability();
					EffectManager.applyItemEffect(BattleScene.player, item);
					BattleScene.resourceLoader.playSound((int) SoundManager.USE_DRUG);
					BattleScene.buildInfoPanel(SaveSlotScreen.selectedSlot);
				}
			} else {
				short skillKind = (short) item.getAttack();
				if (this.airborne) {
					BattleScene.showToast("#Equip_Common#浮空中无法使用技能");
				} else if (this.silenced) {
					BattleScene.instance.startShake(3, 2, 0);
					BattleScene.showToast("#Equip_Common#眩晕中,无法使用技能!");
				} else {
					int manaCost = item.getPower();
					if (this.stats[3] < manaCost) {
						BattleScene.instance.startShake(3, 2, 0);
						BattleScene.showToast("#Equip_Common#法力不足!");
					} else if (!item.isBroken()) {
						BattleScene.instance.startShake(3, 2, 0);
						BattleScene.showToast("#Equip_Common#技能冷却中,请稍后!");
					} else {
						this.stats[3] -= manaCost;
						item.resetDurability();
						this.bonusPct = 0;
						this.bonusPct = item.rollDrop();
						// Each kind picks the frame that updateByState runs under action 16, plus
						// the counters that frame reads. Any other kind still spends the mana and
						// restarts the cooldown but starts no action.
						switch (skillKind) {
							case 1:
								nextAction = 3;
								this.attackType = 28;
								this.setAction(16);
								if (this.attackType != -1) {
									this.setFrame(this.attackType);
								}

								BattleScene.resourceLoader.playSound((int) SoundManager.AXE3);
								break;
							case 2:
								nextAction = 3;
								this.attackType = 29;
								this.setAction(16);
								if (this.attackType != -1) {
									this.setFrame(this.attackType);
								}
								break;
							case 4:
								nextAction = 3;
								this.attackType = 34;
								this.flags2[2] = 5;
								this.setAction(16);
								if (this.attackType != -1) {
									this.setFrame(this.attackType);
								}

								BattleScene.resourceLoader.playSound((int) SoundManager.LEVEL_UP);
								break;
							case 8:
								nextAction = 3;
								this.attackType = 37;
								// spawnDelay both shows the heal effect and skips the hit-stun
								// action in updateCombat until it runs out.
								this.pendingHits = item.getUpgradeCost();
								this.spawnDelay = this.pendingHits;
								this.setAction(16);
								if (this.attackType != -1) {
									this.setFrame(this.attackType);
								}

								BattleScene.resourceLoader.playSound((int) SoundManager.LEVEL_UP);
								BattleScene.instance.startShake(4, 15, 15);
								break;
							case 9:
								nextAction = 3;
								this.attackType = 37;
								this.boostActive = true;
								this.boostTicks = item.getUpgradeCost();
								this.setAction(16);
								if (this.attackType != -1) {
									this.setFrame(this.attackType);
								}

								BattleScene.resourceLoader.playSound((int) SoundManager.LEVEL_UP);
								break;
							case 10:
								nextAction = 3;
								this.attackType = 37;
								// spareInt ticks give the damage reduction in takeDamage and show
								// the burn effect.
								this.spareInt = item.getUpgradeCost();
								this.setAction(16);
								if (this.attackType != -1) {
									this.setFrame(this.attackType);
								}

								BattleScene.resourceLoader.playSound((int) SoundManager.LEVEL_UP);
								BattleScene.instance.startShake(4, 15, 15);
								break;
							case 11:
								nextAction = 3;
								this.attackType = 33;
								this.setAction(16);
								if (this.attackType != -1) {
									this.setFrame(this.attackType);
								}
								break;
							case 12:
								nextAction = 3;
								this.attackType = 35;
								this.setAction(16);
								if (this.attackType != -1) {
									this.setFrame(this.attackType);
								}
								break;
							case 13:
								nextAction = 3;
								this.attackType = 50;
								this.setAction(16);
								// Rounds are stats[6] + stats[7] × stack − 1. With 2, 1 and a
								// stack of 3 that gives 4, so frame 50 plays 5 times.
								this.maxRounds = item.stats[6] + (item.stats[7] * item.getStackIndex() - 1);
								this.attackRound = 0;
								if (this.attackType != -1) {
									this.setFrame(this.attackType);
								}
								break;
							case 14:
								nextAction = 3;
								this.attackType = 58;
								this.setAction(16);
								this.spinCount = 0;
								if (this.attackType != -1) {
									this.setFrame(this.attackType);
								}
								break;
							case 15:
								nextAction = 3;
								this.attackType = 36;
								this.setAction(16);
								this.shotCount2 = item.stats[6] + (item.stats[7] * item.getStackIndex() - 1);
								if (this.attackType != -1) {
									this.setFrame(this.attackType);
								}
								break;
							case 16:
								// A second roll sets the bonus for the transformed volleys that
								// follow.
								this.rechargeBonus = item.rollDrop();
								nextAction = 3;
								this.attackType = 59;
								this.setAction(16);
								if (this.attackType != -1) {
									this.setFrame(this.attackType);
								}
								break;
							default:
								break;
						}
						used = true;
					}
				}
			}
		}

		return used;
	}

	/**
	 * Does nothing and returns false unless the Actor base update ran.
	 */
	@Override
	public final boolean updateStatus() {
		boolean updated = false;
		if (super.updateStatus()) {
			if (this.regenCounter > 0) {
				--this.regenCounter;
			} else {
				this.regenCounter = 17;
				// Regeneration only applies while hp is above 0: mana gains stats[55] + 3 and hp
				// gains stats[54], and both are then clamped.
				if (this.stats[1] > 0) {
					this.stats[3] += this.stats[55] + 3;
					this.stats[1] += this.stats[54];
				}

				this.clampStats();
			}

			if (this.transformed && BattleScene.screenState == 4) {
				--this.ticksLeft;
				if (this.ticksLeft == 0) {
					this.performAction(31, this.facing);
				}

				// The gauge is the percent of transformation time left: 100 of 400 ticks gives 25.
				if (this.ticksLeft >= 0) {
					this.stats[51] = this.ticksLeft * 100 / this.maxTicks;
				}
			}

			// maxHp trails current hp downward by damageTicks a tick. With maxHp 500, hp 400 and
			// damageTicks 20, it becomes 480; once within one step of hp it snaps to hp.
			if (this.maxHp > this.stats[1] + this.damageTicks) {
				this.maxHp -= this.damageTicks;
			} else {
				this.maxHp = this.stats[1];
			}

			if (this.castCooldown <= 0) {
				comboStep = 0;
				castSlot = -1;
			} else {
				--this.castCooldown;
			}

			// Unless BattleScene.flagAf is set, an idle or walking player is put back in action 0
			// each tick.
			if (!BattleScene.flagAf && (BattleScene.player.state == 1 || BattleScene.player.state == 0)) {
				nextAction = 99;
				this.changeHp(0);
			}

			this.handleMapTick();
			// automatically drink a potion when health runs low
			if (BattleScene.autoUsePotions && this.state != 4) {
				boolean lowHp = this.stats[1] <= this.stats[2] * 30 / 100;
				boolean lowMp = this.stats[3] <= this.stats[4] * 30 / 100;
				if (lowHp || lowMp) {
					Enumeration keys = EffectManager.activeEffects.keys();

					while (keys.hasMoreElements()) {
						String key = (String) keys.nextElement();
						Equipment potion = (Equipment) EffectManager.activeEffects.get(key);
						if (lowHp && (potion.stats[0] > 0 || potion.stats[2] > 0)) {
							EffectManager.applyItemEffect(BattleScene.player, potion);
							BattleScene.showToast("自动使用:" + potion.getFullName());
							break;
						}
					}
				}
			}

			switch (this.state) {
				case 0:
					switch (nextAction) {
						case 0:
							this.calcStat(1, -1);
							break;
						case 1:
							this.calcStat(2, -1);
							break;
						case 3:
							this.setAction(16);
							if (this.attackType != -1) {
								this.setFrame(this.attackType);
							}
							break;
						case 4:
							this.calcStat(17, -1);
							break;
						case 5:
							this.calcStat(23, -1);
							break;
						case 7:
							this.calcStat(24, -1);
							break;
						default:
							break;
					}
					break;
				case 1:
					// Walking speed is stats[57] + 8 and the running case below uses + 20, each
					// with + 4 while boosted: stats[57] = 2 gives 10, or 14 when boosted.
					if (this.boostTicks > 0) {
						this.setVelocityFromAngle(this.stats[57] + 8 + 4);
					} else {
						this.setVelocityFromAngle(this.stats[57] + 8);
					}

					switch (nextAction) {
						case 1:
							this.calcStat(2, -1);
							break;
						case 3:
							this.setAction(16);
							if (this.attackType != -1) {
								this.setFrame(this.attackType);
							}
							break;
						case 5:
							this.calcStat(23, -1);
							break;
						case 7:
							this.calcStat(24, -1);
							break;
						case 99:
							this.calcStat(0, -1);
							break;
						default:
							break;
					}
					break;
				case 2:
					if (this.boostTicks > 0) {
						this.setVelocityFromAngle(this.stats[57] + 20 + 4);
					} else {
						this.setVelocityFromAngle(this.stats[57] + 20);
					}

					switch (nextAction) {
						case 3:
							this.setAction(16);
							if (this.attackType != -1) {
								this.setFrame(this.attackType);
							}
							break;
						case 4:
							if (this.animFrame != 15) {
								this.calcStat(17, -1);
							}
							break;
						default:
							break;
					}

					if (this.state == 2 && this.isSpriteDone()) {
						this.calcStat(0, -1);
					}
					break;
				case 3:
					this.updateTransformed();
					break;
				case 4:
					if (this.isSpriteDone()) {
						BattleScene.setScreen(23);
						InputState.reset();
					}
					break;
				case 5:
					if (this.isSpriteDone()) {
						// Hit-reaction frames 2, 3 and 6 lead to knockdown (action 11); other
						// reactions return to idle, but only once on the ground.
						boolean knockedDown = this.state == 5 && (this.animFrame == 2 || this.animFrame == 6 || this.animFrame == 3);
						if (knockedDown) {
							this.calcStat(11, -1);
							break;
						}

						if (!this.airborne) {
							this.calcStat(0, -1);
						}
					}
					break;
				case 11:
					if (this.isSpriteDone()) {
						this.calcStat(12, -1);
					}
					break;
				case 12:
					if (this.isSpriteDone()) {
						this.performAction(0, this.facing);
					}
					break;
				case 16:
					this.updateByState();
					break;
				case 17:
					if (this.isSpriteDone()) {
						nextAction = 99;
						this.calcStat(0, -1);
					}

					this.attackNearbyMonsters();
					break;
				case 22:
					if (this.stats[31] == -1) {
						SpriteAnimator.advance(this);
					}
					break;
				case 23:
					switch (nextAction) {
						case 6:
							// Once skillTimer reaches stats[43], frame 33 starts and the flash is
							// raised. In frame 33 the player steers along the touch angle and hits
							// nearby enemies.
							if (skillTimer >= this.stats[43] && this.animFrame != 33) {
								this.setFrame(33);
								hitFlash = true;
							}

							if (this.animFrame == 33) {
								this.setVelocityFromAngle(8);
								this.attackNearbyMonsters();
							}
							break;
						default:
							break;
					}

					if (this.animFrame == 33) {
						if (skillTimer <= 0) {
							this.calcStat(0, -1);
						}
						break;
					}

					if (this.animFrame == 9) {
						nextAction = 99;
						this.calcStat(0, -1);
					}
					break;
				case 24:
					// The pickup ends on sprite flag 4. The item is built from the target's kind
					// and index with random flags on, and only a successful addItem removes the
					// ground item; a full bag keeps it.
					if (this.sprite.hasFlag(4)) {
						if (this.pickupTarget != null) {
							Equipment.setRandomFlags(true, true);
							Equipment item = Equipment.createItem((byte) this.pickupTarget.kind, (short) this.pickupTarget.index);
							Equipment.resetFlags();
							Actor.dropInProgress = false;
							if (this.addItem(item)) {
								BattleScene.showToast("获得:" + item.getFullName());
								this.pickupTarget.releaseSlotState();
								this.pickupTarget.releaseSprite();
								this.pickupTarget = null;
								BattleScene.resourceLoader.playSound((int) SoundManager.GET_ITEM);
							} else {
								BattleScene.showToast("包裹已满!");
							}
						}

						this.calcStat(0, -1);
					}
					break;
				case 25:
					if (this.sprite.hasFlag(4)) {
						this.calcStat(0, -1);
					}

					this.attackNearbyMonsters();
					break;
				case 26:
					if (this.isSpriteDone()) {
						this.performAction(0, this.facing);
						break;
					}

					this.attackNearbyMonsters();
					break;
				case 30:
					if (this.isSpriteDone()) {
						this.calcStat(0, -1);
					}
					break;
				case 31:
					if (this.isSpriteDone()) {
						this.trySpawnBonusItem();
						this.performAction(0, this.facing);
						break;
					}

					this.attackNearbyMonsters();
					break;
				default:
					break;
			}

			updated = true;
		}

		return updated;
	}

	/**
	 * Damage is cut in order: by stats[50] percent while spareInt runs, then by the flat
	 * stats[59]. 200 damage with 25% and 30 gives 200 − 50 − 30 = 120. A result of 0 or less
	 * becomes a random 1–4, so a hit still does damage.
	 */
	@Override
	public final boolean takeDamage(int damage) {
		if (this.spareInt > 0) {
			damage -= this.stats[50] * damage / 100;
		}

		if (this.stats[59] > 0) {
			damage -= this.stats[59];
		}

		if (damage <= 0) {
			damage = GameUtils.randomRange(1, 4);
		}

		return super.takeDamage(damage);
	}

	public final WanderingMonster getPickupTarget() {
		return this.pickupTarget;
	}

	/**
	 * Adds a signed amount to hp and clamps it to 0 through max hp.
	 */
	public final void updateFrame(int amount) {
		this.stats[1] += amount;
		this.clampHp();
	}

	/**
	 * The buff counters drop before the base update, so they run down even on ticks when it
	 * returns false. After it runs, pending hits are resolved, updateStatus runs, and at most one
	 * level is gained.
	 */
	@Override
	public final boolean updateCombat() {
		boolean updated = true;
		// The transformed look is enforced every tick by restoring scene 109 if something changed
		// it.
		if (this.transformed && this.spriteId != 109) {
			this.spriteId = 109;
			this.sprite.setScene(ResourceLoader.imageArrayA[109]);
		}

		if (this.transformed) {
			BattleScene.changeEffect.spawnArea.setBounds((posX >> 8) - 35, (posY >> 8) - 70, 70, 70);
			BattleScene.changeEffect.spawnInterval = 3;
			BattleScene.changeEffect.spawnPerFrame = 6;
			BattleScene.changeEffect.update();
		} else if (bonusTotal != 0) {
			BattleScene.fireEffect.update();
		}

		if (this.spawnDelay > 0) {
			--this.spawnDelay;
		}

		if (this.spareInt > 0) {
			--this.spareInt;
		}

		if (this.boostTicks > 0) {
			--this.boostTicks;
		}

		if (super.updateCombat()) {
			this.updateFalling();
			// Reads as (alive and not on a hazard) or already dying. Flag 1074790400 marks a
			// pending hit, which is applied and then cleared.
			if (this.stats[1] > 0 && !this.onHazard || this.state == 4) {
				if (this.hasFlag(1074790400)) {
					this.initOverlaySprite();
					MapRenderer.showGrid = false;
					// While spawnDelay runs, a hit does not switch the player into hit-stun action
					// 5.
					if (this.spawnDelay <= 0) {
						this.setAction(5);
						this.setDirAndMove(5, this.facing, animFrames);
						this.setFrame(this.attackParams[0]);
					}

					BattleScene.clockSecondsB++;
					this.applyBuffs(this.target);
					this.clearFlags(1074790400);
					this.hitByAttack = false;
				}
			} else {
				// Dead or on a hazard: the player starts dying action 4 and any pending hit is
				// dropped.
				MapRenderer.showGrid = false;
				this.performAction(4, this.facing);
				this.sprite.addFlag(8);
				this.clearFlags(1074790400);
				this.hitByAttack = false;
			}

			this.updateStatus();
			if (this.checkLevelUp()) {
				// During action 16 the level-up effects are queued in attackQueued rather than
				// breaking the attack.
				if (this.state != 16) {
					if (this.hasReadyPotion()) {
						BattleScene.notifySkillAvailable();
					}

					this.calcStat(25, -1);
					if (this.sprite.sequenceIndex == 0) {
						BattleScene.resourceLoader.playSound((int) SoundManager.LEVEL_UP);
					}
				} else {
					this.attackQueued = true;
				}
			}
		} else {
			updated = false;
		}

		return updated;
	}

	/**
	 * Adds a signed amount to mana and clamps it.
	 */
	public final void scaleMove(int amount) {
		this.stats[3] += amount;
		this.clampStats();
	}

	/**
	 * Shared buff slots indexed by template id 0–16; null until resetState builds them.
	 */
	public static Equipment[] buffSlots;
	/**
	 * Frame started under action 16, or -1 for none.
	 */
	public int attackType = -1;
	public int bonusPct;
	/**
	 * spareInt and spawnDelay are tick counters lowered once per updateCombat.
	 */
	public int spareInt;
	public int spawnDelay;
	public int pendingHits;
	/**
	 * Last action started; changeHp compares against it to avoid restarting the same action.
	 */
	public int prevAction = -1;
	public int prevFacing;
	public boolean hitByAttack;
	public boolean onHazard;
	public int[] gearBonus;
	public short[] resistBuffer;
	public short[][] statusEffects = new short[5][2];
	public SuitedAnimation[] statusSprites;
	/**
	 * One entry per suit part holding level << 8; null until resetState reads it from the sprite
	 * scene.
	 */
	public short[] suitInfo;

	/** Remembers the action just set, so changeHp can tell a new action from a repeat. */
	private void rememberAction() {
		this.prevAction = this.state;
	}

	/** The player can be hit in every action except dying (4). */
	private void setHitFlags() {
		if (this.state == 4) {
			this.clearFlags(-2147483640);
		} else {
			this.addFlags(-2147483640);
		}
	}

	/** Takes level; its base stats and the experience for the next level come from stat row level. */
	public final void setLevel(int level) {
		// One skill point a level gained (resetSkillState counts level plus bought points).
		this.stats[34] += level - this.stats[19];
		// Every level change refills hp and mana to the new maxima below, including the step to
		// level 1 in resetStats.
		this.stats[19] = level;
		this.stats[2] = StatTable.getHp(level);
		this.stats[5] = StatTable.getAttack(level);
		this.stats[6] = StatTable.getDefense(level);
		this.stats[8] = StatTable.getAccuracy(level);
		this.stats[9] = StatTable.getDodge(level);
		this.stats[10] = StatTable.getCritical(level);
		this.stats[15] = StatTable.getExpDrop(level);
		this.stats[4] = GameData.equipBonusLists[level][3]; // max mana, the level table's column 3
		this.stats[1] = this.stats[2];
		this.stats[3] = this.stats[4];
	}

	/** Spends the experience needed (stats[15]) out of stats[7] for one level. */
	private boolean checkLevelUp() {
		// Gains at most one level per call, keeping the remainder: 1500 experience against a need
		// of 1000 leaves 500, and the next level's need is checked on the following tick. No level
		// is gained once level + 1 would run past the rows of equipBonusLists.
		if (this.stats[15] > 0 && this.stats[7] >= this.stats[15] && this.stats[19] + 1 < GameData.equipBonusLists.length) {
			this.stats[7] -= this.stats[15];
			this.setLevel(this.stats[19] + 1);
			return true;
		}
		return false;
	}

	/**
	 * Keeps hp within 0 and max hp.
	 */
	private void clampHp() {
		this.stats[1] = Math.max(0, Math.min(this.stats[1], this.stats[2]));
	}

	/** 1 facing right, -1 facing left. */
	public final int getFacingSign() {
		return this.facing == 3 ? -1 : 1;
	}

	/** A fresh empty bag of one page; the grid is allocated for the six pages a bag can grow to. */
	public final void initInventory() {
		invBanks = 1;
		inventory = new Equipment[6][invRows][invCols];
	}

	private void initInventoryIfNeeded() {
		if (inventory == null) {
			this.initInventory();
		}
	}

	/** The enemy last hit is done with; its experience goes to the player. */
	public final void onEnemyDefeated() {
		// The enemy's stats[7] is added to the player's experience, which checkLevelUp spends on
		// the next tick.
		if (this.attackTarget != null) {
			this.stats[7] += this.attackTarget.stats[7];
			this.attackTarget = null;
		}
	}

	/** A suit part given free: it goes into the bag and is worn at once. */
	public static void equipPart(Equipment part) {
		// The part is worn only if it fit in the bag.
		if (addItem(part)) {
			Equipment2.equipItem(BattleScene.player, part);
		}
	}

	/** Shows suit part part at level (the same encoding SuitedAnimation.setSuitPart uses). */
	public final void setSuitLevel(short part, int level) {
		// Does nothing until suitInfo is set. Level 3 is stored as 3 << 8 = 768.
		if (this.suitInfo != null) {
			this.suitInfo[part] = (short) (level << 8);
		}
	}


	/** The living enemy nearest to x, y (fixed point) that can be hit, or null. */
	public final Actor findTarget(int x, int y) {
		// Uses Manhattan distance in fixed-point units; on equal distances the actor met first in
		// the chain is kept. It skips itself, actors without ability 1, actors with 0 hp, and
		// actors lacking the -2147483640 flag.
		Actor nearest = null;
		int best = Integer.MAX_VALUE;
		for (int index = BattleScene.pendingCount; index != -1; index = BattleScene.nextActor[index]) {
			Actor other = BattleScene.actors[index];
			int dist = Math.abs(other.posX - x) + Math.abs(other.posY - y);
			if (other != this && other.hasAbility(1) && other.stats[1] > 0 && other.hasFlag(-2147483640) && dist < best) {
				nearest = other;
				best = dist;
			}
		}
		return nearest;
	}
}
