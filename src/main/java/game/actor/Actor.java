/*
 * Runs one live map object: loadFromSlot binds it to a slot and reads its stage record, resetState
 * starts its current action, the per-tick methods move and animate it, and destroy or
 * releaseSlotState write its state back. Flags are routed by sign: a negative value addresses
 * stateFlags, which is saved with the record, any other addresses eventFlags, and bits 31 and 30
 * are always masked off. Box tests share static scratch arrays, so one result must be used before
 * the next test. The static half runs the bag: addItem goes through store and place,
 * takeItemFromInv through itemTable, and buyItem and rollDrop build on them.
 */
package game.actor;

import app.canvas.CanvasPainter;
import app.game.BattleScene;
import app.game.GameUtils;
import app.game.ResourceLoader;
import app.screen.Camera;
import com.dralafen.items.ActorCache;
import com.dralafen.items.EffectManager;
import com.dralafen.items.Equipment2;
import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import com.dralafen.items.ItemTable;
import com.dralafen.items.StackTable;
import com.game.dialog.Settings;
import com.game.render.gl.SpriteActor;
import com.game.render.gl.SuitedAnimation;
import com.game.render.map.MapRenderer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of every map object: an object record of the stage (scenes.bin) brought to life in an
 * actor slot. Positions are 24.8 fixed point. A record is read as shorts from its start:
 * [0] type, [1] stat row (dataIndex), [2] flags, [3] action, [4] facing, [7] frame, [8] x,
 * [9] y, [10..13] culling box, and from [14] on the properties read with keys 0x4000 + n.
 * Flags given with bit 31 live in stateFlags (saved to record field 2); flags with bit 30 are
 * per-run event flags.
 */
public class Actor {
	/**
	 * Offset of property 0 within a record: key 0x4000 + n reads short PROPS + n.
	 */
	static final int PROPS = 14;
	/** Record fields saved back when the actor leaves: flags, action, frame, x, y. */
	public static byte[] idleBytes = {2, 3, 7, 8, 9};
	/** Animation per action, one entry per facing: the action id itself. */
	public static byte[][] animFrames = new byte[128][];
	/** Shared scratch boxes (left, top, right, bottom). */
	public static short[] hitBox = new short[4];
	public static short[] targetBox = new short[4];
	/**
	 * Private scratch for canReach and canCollide, overwritten on every call.
	 */
	private static short[] boxA = new short[4];
	private static short[] boxB = new short[4];

	static {
		for (int i = 0; i < animFrames.length; i++) {
			// Action i maps to animation i for all four facings; i stays within 0..127, so the
			// byte cast leaves it unchanged.
			animFrames[i] = new byte[]{(byte) i, (byte) i, (byte) i, (byte) i};
		}
	}

	/**
	 * Fixed point 24.8: pixel 100 is stored as 25600, and the low 8 bits hold the fraction.
	 */
	public int posX;
	public int posY;
	public int velX;
	public int velY;
	/**
	 * Height above the ground, negative while in the air; it is added to the drawn y and the box
	 * y.
	 */
	public float airHeight;
	public float airVelocity;
	public boolean airborne;
	public int facing;
	public int state;
	public int animFrame;
	public int typeId;
	public int netId = -1;
	public short slotIndex = -1;
	public int dataIndex = -1;
	public int spriteId = -1;
	/**
	 * Bit 0x20 marks the record done: loadFromSlot then returns false and updateCombat stops.
	 */
	public int stateFlags;
	/**
	 * Reset to 0x80000 by loadFromSlot; never written to the record.
	 */
	private int eventFlags;
	public int ctrlFlags;
	public int hitFlags;
	/**
	 * Indexes used here: 1 hp (kept within 0..stats[2] by clampStats), 3 kept within 0..stats[4],
	 * 5 attack, 6 defence, 8 accuracy, 9 dodge, 14 gold.
	 */
	public int[] stats = new int[62];
	public int[] flags2 = new int[43];
	public short[][] statBonus;
	/**
	 * Slots used here: 0 hit type, 2 a push of ±4 away from the attacker, 3 the damage of the
	 * pending hit.
	 */
	public int[] attackParams = new int[6];
	public SuitedAnimation sprite;
	public Actor target;
	public Actor linkedActor;
	public Actor pendingTarget;
	public Actor grabbedBy;
	public int stunTimer;
	/**
	 * Set to the current hp by resetState; takeDamage measures the loss from it.
	 */
	public int maxHp;
	public int damageTicks;
	public int hitCounter;
	public int dirIndex;
	public int delayTicks;
	public int pathId = -1;
	public int pathStep;
	public byte attackMode;
	public boolean critical;
	public boolean silenced;
	public boolean fainted;
	public boolean fadeOut;
	public boolean resetOnIdle;
	public boolean pickedUp;
	public boolean active;
	public short nameId = -1;
	public short spareC = -1;
	public short spareShort2;
	public short spareS1;
	public short spareStat;
	public short spareStat2;
	public int templateId;
	public int extraA;
	public int extraB;
	public short[][] spareMatrix;
	public int fallbackCmd;
	public boolean spareFlag;
	/** Thrown up by a hit that juggles; cleared on landing. */
	public boolean attacking;
	/** Index of the homing shot that has claimed this actor as its target, or -1. */
	public int hpCap = -1;
	/** The camera-lock zone now holding the view, or null. */
	public static Actor current;
	public static int pendingCommands;
	public static boolean dropInProgress;
	/** The bag: invBanks pages (up to 6) of invRows x invCols cells. */
	public static int invBanks = 1;
	public static int invRows = 4;
	public static int invCols = 5;
	/**
	 * Indexed [page][row][column] and sized by invBanks, invRows and invCols.
	 */
	public static Equipment[][][] inventory;
	/** The bag page shown last. */
	public static int lastBankIndex;
	public static final int resultOk = 0;
	/** Zoom samples, one a frame, of the bounce the main canvas plays when an option is switched on. */
	public static float[] bounceCurve = {1.08f, 1.14f, 1.1f, 1.03f, 1f, 1.02f, 1f};
	/** A full-screen effect animation the main canvas draws at the centre until it ends, or null. */
	public static SuitedAnimation effectSprite;
	/**
	 * When on, addItem never reports failure and place records new placements in dropLog.
	 */
	private static boolean dropLogging;
	public static Vector dropLog = new Vector();
	private SuitedAnimation highlight;
	private SuitedAnimation overlay;
	private SuitedAnimation hover;
	private SuitedAnimation deadSprite;
	private SuitedAnimation stunMark;
	private SuitedAnimation grabMark;
	/**
	 * Drawn by drawPopup while popupTicks counts down from 20.
	 */
	private int lastDamage;
	private int popupTicks;

	/**
	 * Reads a record field, or property n for key 0x4000 + n; 0 when the record has none. A spawned
	 * actor reads the record it is made after (templateId).
	 */
	public final short readStat(int key) {
		// The record used is the actor's own for a placed actor, else its template; with neither,
		// every key reads 0.
		int id = netId >= 0 ? netId : templateId;
		if (id < 0) {
			return 0;
		}
		// Example: key 0x4003 reads short PROPS + 3 = 17 of the record, and key 8 reads field 8,
		// the x.
		int at = ResourceLoader.sceneKeyOffsets[id] + ((key & 0x4000) != 0 ? PROPS + (key & 0x3FFF) : key);
		// The next record's offset bounds this one, so a property the record is too short to hold
		// reads 0.
		return at < ResourceLoader.sceneKeyOffsets[id + 1] ? ResourceLoader.sceneDataShorts[at] : 0;
	}

	public static void setSlotValue(int netId, int field, int value) {
		// Spawned actors (netId -1) have no record, so their writes are dropped; the value is
		// truncated to a short.
		if (netId >= 0) {
			ResourceLoader.sceneDataShorts[ResourceLoader.sceneKeyOffsets[netId] + field] = (short) value;
		}
	}

	public final void setStatSlot(short field, int value) {
		setSlotValue(netId, field, value);
	}

	/** Copies the culling box of record netId into box. */
	public static void readRect(int netId, short[] box) {
		// Fields 10 to 13 of the record, copied without a bounds check.
		System.arraycopy(ResourceLoader.sceneDataShorts, ResourceLoader.sceneKeyOffsets[netId] + 10, box, 0, 4);
	}

	/** Binds the actor to slot and record netId (-1: a spawned actor) and loads the record; false for a record already done. */
	public boolean loadFromSlot(short slot, int netId, boolean force) {
		this.slotIndex = slot;
		this.netId = netId;
		if (netId >= 0) {
			setType(readStat(0));
			dataIndex = readStat(1);
			stateFlags = readStat(2) & 0xFFFF;
			state = readStat(3);
			facing = readStat(4);
			animFrame = readStat(7);
			// Record positions are whole pixels, shifted here into 24.8 fixed point.
			posX = readStat(8) << 8;
			posY = readStat(9) << 8;
		}
		// eventFlags start over with only 0x80000 each time the actor is bound.
		eventFlags = 0x80000;
		// -2147483616 is bit 31 plus 0x20, so this tests stateFlags bit 0x20, the mark that
		// releaseSlotState stores.
		return !hasFlag(-2147483616);
	}

	/** Sets the object type and the sprite of its animation. */
	final void setType(int type) {
		typeId = type;
		// The type picks an animation section; an existing sprite is reused and switched to it.
		spriteId = ResourceLoader.sectionIds[type];
		if (sprite == null) {
			sprite = new SuitedAnimation(ResourceLoader.imageArrayA[spriteId]);
		} else {
			sprite.setScene(ResourceLoader.imageArrayA[spriteId]);
		}
	}

	/**
	 * Creates an actor of object type type in a free slot; it is placed at x, y (fixed point)
	 * when force is set or a position is given.
	 */
	public static Actor spawnActor(int type, int x, int y, boolean force) {
		BattleScene.indexN = ResourceLoader.sectionFlags[type];
		Actor actor = BattleScene.spawnActor(-1, true);
		if (actor != null) {
			actor.setType(type);
			// made after the stage's first record of the type, if any: its stat row and properties
			actor.templateId = -1;
			// Field 0 of each record is its type; the search stops at the first match and leaves
			// -1 (every stat reads 0) when there is none.
			for (int i = 0; i < ResourceLoader.sceneLength; i++) {
				if (ResourceLoader.sceneDataShorts[ResourceLoader.sceneKeyOffsets[i]] == type) {
					actor.templateId = i;
					break;
				}
			}
			actor.dataIndex = actor.readStat(1);
			// A fresh stateFlags of 8 replaces whatever the slot held, so the done bit 0x20 is
			// clear.
			actor.stateFlags = 8;
			// Without force, 0, 0 means no position was given, and the position the slot came with
			// stays.
			if (force || x != 0 || y != 0) {
				actor.posX = x;
				actor.posY = y;
			}
			// Runs onExpire and the current action for the current facing, so the sprite starts
			// animating.
			actor.resetState();
		}
		return actor;
	}

	/** The slot is given up; a second release is refused. */
	public final boolean releaseSlot() {
		// slotIndex below 0 marks an unbound actor; this keeps a slot from being freed twice.
		if (slotIndex < 0) {
			return false;
		}
		slotIndex = -1;
		return true;
	}

	/** Marks the record done and frees the actor's slot. */
	public final void releaseSlotState() {
		// Sets stateFlags bit 0x20 before the save, so the record reloads as done and loadFromSlot
		// returns false.
		addFlags(-2147483616);
		setSlotValue(netId, 2, stateFlags);
		if (slotIndex >= 0) {
			BattleScene.removeActor(slotIndex);
		}
	}

	/** Called when the actor leaves the view: its state is written back to its record. */
	public void destroy() {
		setSlotValue(netId, 2, stateFlags);
		setSlotValue(netId, 3, state);
		setSlotValue(netId, 7, animFrame);
		// Positions go back to whole pixels, and the 8 fraction bits are lost.
		setSlotValue(netId, 8, posX >> 8);
		setSlotValue(netId, 9, posY >> 8);
	}

	public void resetState() {
		velX = velY = 0;
		resetAirState();
		stunTimer = 0;
		target = null;
		// The current hp becomes the base that takeDamage measures losses from.
		maxHp = stats[1];
		onExpire();
		setFacing(facing);
		// Restarts the current state so the hooks and the animation match it after loading.
		performAction(state, facing);
	}

	public byte[][] getMoveTable() {
		return null;
	}

	public final boolean hasFlag(int flag) {
		// The sign picks the word and the mask drops bits 31 and 30, so 0x40100000 tests
		// eventFlags bit 0x100000.
		return ((flag < 0 ? stateFlags : eventFlags) & flag & 0x3FFFFFFF) != 0;
	}

	public final void addFlags(int flag) {
		if (flag < 0) {
			stateFlags |= flag & 0x3FFFFFFF;
		} else {
			eventFlags |= flag & 0x3FFFFFFF;
		}
	}

	public final void clearFlags(int flag) {
		if (flag < 0) {
			stateFlags &= ~(flag & 0x3FFFFFFF);
		} else {
			eventFlags &= ~(flag & 0x3FFFFFFF);
		}
	}

	public final void setFlags(int flag) {
		if (flag < 0) {
			// Replaces the whole word, clearing every other flag in it.
			stateFlags = flag & 0x3FFFFFFF;
		} else {
			eventFlags = flag & 0x3FFFFFFF;
		}
	}

	public final void clearCtrlFlags() {
		ctrlFlags = 0;
	}

	public final void clearCollisionFlags() {
		hitFlags = 0;
	}

	/** Tests a bit of the object type's flags (bit 0: fights and can be hit). */
	public final boolean hasAbility(int bit) {
		// ResourceLoader.flags is indexed by object type, so all actors of a type agree.
		return (ResourceLoader.flags[typeId] & bit) != 0;
	}

	public final void lockControl() {
		velX = velY = 0;
	}

	public boolean setAction(int action) {
		state = action;
		// State changes go through onStep so that subclasses react before the animation is set.
		onStep();
		return true;
	}

	public final void setFrame(int frame) {
		animFrame = frame;
		if (sprite != null) {
			sprite.startAction(frame);
		}
	}

	public final void setFrameIfDiff(int frame) {
		if (animFrame != frame) {
			setFrame(frame);
		}
	}

	/** Facing 0 up, 1 down, 2 right, 3 left; left draws mirrored. */
	public final void setFacing(int dir) {
		facing = dir;
		// Only the sideways facings change mirroring; 0 and 1 keep the last layer.
		if (sprite != null && dir >= 2) {
			sprite.setLayer(dir == 3 ? -1 : 0);
		}
	}

	public final void setDirAndMove(int action, int dir, byte[][] table) {
		setFacing(dir);
		// dir & 3 keeps the column within the four facings.
		setFrame(table[action][dir & 3]);
	}

	public final void performAction(int action, int dir) {
		setAction(action);
		setDirAndMove(action, dir, animFrames);
	}

	public final void setPosition(int x, int y) {
		posX = x << 8;
		posY = y << 8;
	}

	public final boolean isSpriteDone() {
		return sprite == null || sprite.hasFlag(4);
	}

	/** True on the first tick of a sprite frame, so a frame's hit is dealt once. */
	public final boolean isIdleAnim() {
		return sprite != null && sprite.getFrameTicks() == 0;
	}

	public final void tickSprite() {
		if (sprite != null) {
			sprite.advanceFrame();
		}
	}

	public final void tickStunTimer() {
		if (stunTimer > 0 && --stunTimer == 0) {
			onExpire();
		}
	}

	/** Copies box kind (1 body, 2 attack) of the current frame, in map pixels, into box. */
	public final void copyBox(int kind, short[] box) {
		// frameData holds the body box at 0..3 and the attack box at 4..7, as offsets from the
		// actor's position.
		int at = kind == 2 ? 4 : 0;
		for (int i = 0; i < 4; i++) {
			// Even indexes are x; odd indexes are y lifted by airHeight. Example: body
			// {-10,-40,10,0} with the actor at 100,200 px and airHeight -8 gives {90,152,110,192}.
			box[i] = sprite == null ? 0 : (short) (sprite.frameData[at + i] + ((i & 1) == 0 ? posX >> 8 : (posY >> 8) + (int) airHeight));
		}
	}

	/** This actor's attack box meets other's body box. */
	public final boolean canReach(Actor other) {
		copyBox(2, boxA);
		other.copyBox(1, boxB);
		// A zero-width attack box means the frame has no attack, so it never reaches.
		return boxA[0] != boxA[2] && GameUtils.rectsIntersect(boxA, boxB);
	}

	public final boolean canCollide(Actor other) {
		copyBox(1, boxA);
		other.copyBox(1, boxB);
		return GameUtils.rectsIntersect(boxA, boxB);
	}

	public boolean isNear(Actor other, int range) {
		// Both axis gaps, in whole pixels, must be within range, which tests a square and not a
		// circle.
		return Math.abs(posX - other.posX) >> 8 <= range && Math.abs(posY - other.posY) >> 8 <= range;
	}

	/** The next step would leave the map sideways. */
	public final boolean checkWallAhead() {
		// The x after this tick's velocity, in pixels; 0 and the last column both count as
		// leaving.
		int x = posX + velX >> 8;
		return x <= 0 || x >= MapRenderer.mapPixelWidth - 1;
	}

	public final boolean isAbove(Actor other) {
		return posY < other.posY;
	}

	/** The hit lands unless other's dodge beats this actor's accuracy. */
	public final boolean rollEvade(Actor other) {
		// Example: dodge 30 against accuracy 10 lands only on rolls of 20 or more; when accuracy
		// is at least dodge, the threshold is at most 0.
		return GameUtils.randomRange(0, 99) >= other.stats[9] - stats[8];
	}

	/** Hit type of the current attack frame. */
	public final int getAttackFrame() {
		return sprite.getSlotA(sprite.actionId, sprite.sequenceIndex);
	}

	/** Holds the current frame for the frame's hit-stop ticks. */
	public final void applyFrameValue() {
		sprite.setSubIndex(sprite.getSlotB(sprite.actionId, sprite.sequenceIndex));
	}

	public final void setAttacker(Actor attacker) {
		target = attacker;
	}

	public final void setSpriteAnimFrame(int hitType) {
		attackParams[0] = hitType;
	}

	/** Takes the pending hit of attacker: damage is attack against defence (doubled when marked critical). */
	public final void prepareAttack(Actor attacker) {
		target = attacker;
		// Attack minus defence, raised to at least 1 below; updateCombat applies the hit later.
		int damage = attacker.stats[5] - stats[6];
		critical = false;
		attackParams[3] = damage > 0 ? damage : 1;
		// A push of 4 away from the attacker, rightward when the attacker stands to the left.
		attackParams[2] = attacker.posX < posX ? 4 : -4;
	}

	/** Loses hp; the trailing bar maxHp drains a tenth of the loss per tick. True when it died. */
	public boolean takeDamage(int damage) {
		stats[1] -= damage;
		if (stats[1] < 0) {
			stats[1] = 0;
		}
		// Example: with maxHp 100 and hp falling to 65, (100 - 65) / 10 + 1 = 4.
		damageTicks = (maxHp - stats[1]) / 10 + 1;
		lastDamage = damage;
		popupTicks = 20;
		// 0x40100000 sets eventFlags bit 0x100000 on every hit.
		addFlags(1074790400);
		return stats[1] <= 0;
	}

	public final void clampStats() {
		stats[1] = Math.max(0, Math.min(stats[1], stats[2]));
		stats[3] = Math.max(0, Math.min(stats[3], stats[4]));
	}

	/** Gives target (or its owner) the hit's after-effect: attacked actors turn to their attacker. */
	public final void applyBuffs(Actor source) {
		if (source != null) {
			linkedActor = source;
			// Facing 3 (left) when the source is to the left, else 2.
			setFacing(source.posX < posX ? 3 : 2);
		}
	}

	/** Turns to other and steps toward it, 4 pixels a tick along the grid (DirectionTable), or stands in its cell. */
	public final void pushFrom(Actor other) {
		int dir = DirectionTable.directionTo(this, other.posX, other.posY);
		// A negative direction uses entry 8 of the step tables; the speed is 4 pixels a tick,
		// shifted to fixed point.
		velX = DirectionTable.stepX8[dir < 0 ? 8 : dir] * 4 << 8;
		velY = DirectionTable.stepY8[dir < 0 ? 8 : dir] * 4 << 8;
		// Only a left or right facing is set, so vertical moves keep the sprite sideways.
		setFacing(posX < other.posX ? 2 : 3);
	}

	/** Thrown up with lift (negative: up) and sideways by push pixels a tick. */
	public final void knockback(int lift, int push) {
		airborne = true;
		airVelocity = lift;
		velX = push << 8;
	}

	public final void resetAirState() {
		airborne = false;
		airHeight = 0;
		airVelocity = 0;
	}

	/** The actor dies; a positive id names the object type that takes its place. */
	public final void onRespawn(short id) {
		// Souls go first: releaseSouls does nothing once state is 4, which performAction sets
		// next.
		releaseSouls();
		performAction(4, facing);
		if (id > 0) {
			// force places the replacement here even at 0, 0.
			Actor next = spawnActor(id, posX, posY, true);
			if (next != null) {
				next.setFacing(facing);
			}
		}
	}

	/** Gravity pulls an airborne actor back to the ground. */
	public void updateFalling() {
		if (airborne) {
			// Negative airHeight is up, and the velocity grows by 2 each tick. Example: a lift of
			// -10 peaks at -30 after 5 ticks and lands on tick 11.
			airHeight += airVelocity;
			airVelocity += 2;
			if (airHeight >= 0) {
				resetAirState();
				// Landing ends the juggle and the sideways push from knockback.
				attacking = false;
				velX = 0;
			}
		}
	}

	/** At zero hp the actor plays its dying action. */
	public final void updateSpawnAnim() {
		// State 4 is the dying action, so this fires once; releaseSouls comes before it for the
		// same reason as in onRespawn.
		if (stats[1] <= 0 && state != 4) {
			releaseSouls();
			performAction(4, facing);
		}
	}

	/**
	 * A monster the player struck dies: 25 souls fly from it to him, each a point of his transform
	 * gauge, so the four monsters of stages 1 and 2 fill it.
	 */
	private void releaseSouls() {
		// Runs only when the player made the last hit (applyBuffs sets linkedActor) and the actor
		// is not already dying.
		if (linkedActor != BattleScene.player || state == 4) {
			return;
		}
		// Each soul starts 24 px above the position, with an x speed of 4..12 away from the player
		// and a y speed of 4..12 upward.
		for (int i = 0; i < 25; i++) {
			// thrown up and away from the player, they turn back and home in (SoulTrail.draw)
			BattleScene.effectLayer.spawn(posX >> 8, (posY >> 8) - 24,
					(posX < linkedActor.posX ? -1 : 1) * GameUtils.randomRange(4, 12), -GameUtils.randomRange(4, 12));
		}
	}

	/** Ticks per AI step, matching the animation step. */
	public final int getTeamSide() {
		return SpriteActor.halfRate ? 1 : 3;
	}

	public final void applyMotion() {
		posX += velX;
		posY += velY;
	}

	/** Keeps the actor inside the map. */
	public final void handleMapTick() {
		// Clamps to 0..(width - 1) pixels in fixed point; the shift applies to width - 1.
		posX = Math.max(0, Math.min(posX, MapRenderer.mapPixelWidth - 1 << 8));
		posY = Math.max(0, Math.min(posY, MapRenderer.mapPixelHeight - 1 << 8));
	}

	public final void syncCamera() {
		Camera.viewX = posX >> 8;
		Camera.viewY = posY >> 8;
	}

	/** Runs the mission script steps that are due (Settings.runScript). */
	public final void runScript() {
		Settings.runScript(this);
	}

	/** Sets the origin of the sprite to the actor's position. */
	public final void updateOrigin() {
		if (sprite != null) {
			// airHeight lifts the sprite while its origin stays on the ground position.
			sprite.setOffset(posX >> 8, (posY >> 8) + (int) airHeight);
		}
	}

	public void draw(CanvasPainter painter) {
		if (sprite != null) {
			updateOrigin();
			sprite.drawWithSuit(painter, null);
		}
	}

	/** Effect animations (sheet 72) around the actor: a selection mark, hit flash, hover and death. */
	public final void initHighlight() {
		highlight = null;
	}

	public final void initOverlaySprite() {
		overlay = effect(1);
	}

	public final void initHoverSprite() {
		hover = effect(2);
	}

	public final void spawnDeadSprite() {
		deadSprite = effect(3);
	}

	private static SuitedAnimation effect(int action) {
		SuitedAnimation fx = new SuitedAnimation(ResourceLoader.imageArrayA[72]);
		fx.addFlag(8);
		fx.startAction(action);
		return fx;
	}

	public final void drawHighlight(CanvasPainter painter) {
		// The selection mark exists only for the camera target; it is one-shot, so it is dropped
		// when done and made again on the next draw while the actor is still the target.
		if (this == Camera.getTarget() && highlight == null) {
			highlight = effect(0);
		}
		highlight = drawEffect(painter, highlight);
	}

	public final void drawOverlay(CanvasPainter painter) {
		overlay = drawEffect(painter, overlay);
	}

	public final void drawBubble(CanvasPainter painter) {
		hover = drawEffect(painter, hover);
	}

	/** The last damage taken rises above the actor for 20 ticks. */
	public final void drawPopup(CanvasPainter painter) {
		if (popupTicks > 0) {
			popupTicks--;
			// The screen position is the map position minus the camera; the text starts 60 px
			// above and rises 1 px a tick as popupTicks counts down.
			painter.drawText(String.valueOf(lastDamage), (posX >> 8) - Camera.cameraX, (posY >> 8) - Camera.cameraY - 60 - (20 - popupTicks), 17);
		}
	}

	/** A critical hit flashes its mark over the damage popup. */
	public final void drawPopupSprite(CanvasPainter painter) {
		// popupTicks reads 19 just after drawPopup's first decrement, so drawPopup must be called
		// before this in the same frame; the mark reuses deadSprite.
		if (critical && popupTicks == 19) {
			deadSprite = effect(5);
		}
	}

	/** Stars circle a stunned (silenced) actor. */
	public final void drawStatusEffects(CanvasPainter painter) {
		if (silenced && stunMark == null) {
			stunMark = effect(4);
			// With the one-shot flag cleared, the stars loop until silenced ends; the field is
			// then nulled so the next stun starts fresh.
			stunMark.clearFlag(8);
		}
		stunMark = silenced ? drawEffect(painter, stunMark) : null;
	}

	/** A grabbed actor shows the grab mark. */
	public final void drawSpecialSprite(CanvasPainter painter) {
		// A grabber whose slot was freed no longer counts.
		if (grabbedBy != null && grabbedBy.slotIndex < 0) {
			grabbedBy = null;
		}
		if (grabbedBy != null && grabMark == null) {
			grabMark = effect(6);
			grabMark.clearFlag(8);
		}
		grabMark = grabbedBy != null ? drawEffect(painter, grabMark) : null;
	}

	public final void drawDeadSprite(CanvasPainter painter) {
		deadSprite = drawEffect(painter, deadSprite);
	}

	/** Draws fx at the actor; a finished one-shot effect is dropped. */
	private SuitedAnimation drawEffect(CanvasPainter painter, SuitedAnimation fx) {
		if (fx == null) {
			return null;
		}
		fx.setOffset(posX >> 8, posY >> 8);
		fx.drawWithSuit(painter, null);
		fx.advanceFrame();
		// Flag 4 is tested as done and flag 8 as one-shot; looping effects stay until their owner
		// nulls them.
		return fx.hasFlag(4) && fx.hasFlag(8) ? null : fx;
	}

	/** Per-tick update: a pending hit is taken, then the actor moves by its velocity. False once it is done. */
	public boolean updateCombat() {
		// For a done record (stateFlags 0x20), nothing moves and false is returned.
		if (hasFlag(-2147483616)) {
			return false;
		}
		// 0x40800000 is eventFlags bit 0x800000, a pending hit; it is cleared first so the hit
		// lands once, and the damage is doubled when critical.
		if (hasFlag(1082130432)) {
			clearFlags(1082130432);
			takeDamage(critical ? attackParams[3] << 1 : attackParams[3]);
		}
		applyMotion();
		return true;
	}

	public boolean updateStatus() {
		return !hasFlag(-2147483616);
	}

	public void onStep() {
	}

	public void onExpire() {
	}

	public void applyEffects() {
	}

	public static boolean addItem(Equipment item) {
		return addItem(item, 1);
	}

	/**
	 * Adds count of item to the bag. While dropLogging is on (rewards: quests, achievements,
	 * purchases) units that find no room go one by one to the overflow bag (百纳带, Player.inventory2),
	 * so a reward is never lost; otherwise false when the bag has no room.
	 */
	public static boolean addItem(Equipment item, int count) {
		if (store(item, count)) {
			return true;
		}
		// Units after the first are copies; the loop runs only while dropLogging is on.
		for (int i = 0; dropLogging && i < count; i++) {
			Player.removeFromInventory(i == 0 ? item : item.copy());
		}
		// True whenever logging is on, even when store refused.
		return dropLogging;
	}

	/**
	 * Adds count of item through the stacking table of its kind (as GameSaver reads the bag):
	 * kinds 9 to 11 take a cell per unit, the others join their stack. False when the bag has no room.
	 */
	private static boolean store(Equipment item, int count) {
		int kind = item.getType();
		// Kinds 9 to 11 need one free cell per unit, checked before any unit is placed.
		if (kind >= 9 && kind <= 11) {
			if (countFreeSlots() < count) {
				return false;
			}
			for (int i = 0; i < count; i++) {
				Equipment unit = i == 0 ? item : item.copy();
				// Kind 10 units get a new id through Equipment2; kinds 9 and 11 go through
				// StackTable one unit at a time.
				if (!place(kind == 10 ? Equipment2.assignFreeId(unit) : StackTable.updateStack(unit, 1))) {
					return false;
				}
			}
			return true;
		}
		// Other kinds fail only when there is no free cell and no matching stack to join.
		if (countFreeSlots() == 0 && !hasItemInInv(item)) {
			return false;
		}
		// The kind's table returns the item to hold: an existing stack, which place finds already
		// in the bag, or a new entry that needs a cell.
		switch (kind) {
			case 1:
				return place(EffectManager.stackEffect(item, count));
			case 4:
				return place(ActorCache.addOrStack(item, count));
			case 8:
				return place(ItemTable.addStack(item, count));
			default:
				return place(StackTable.updateStack(item, count));
		}
	}

	/** Puts held in the first free cell unless the bag holds it already; lastBankIndex becomes its page. */
	private static boolean place(Equipment held) {
		int free = -1;
		// Scans from the last cell down, so free ends on the lowest empty cell; a null held skips
		// the loop and fails.
		for (int cell = invBanks * invRows * invCols - 1; held != null && cell >= 0; --cell) {
			// Example with 4 rows of 5: cell 27 is page 1, row 27 / 5 % 4 = 1, column 2.
			Equipment at = inventory[cell / (invRows * invCols)][cell / invCols % invRows][cell % invCols];
			// An identity match means the stack is already in the bag, so nothing is placed or
			// logged.
			if (at == held) {
				lastBankIndex = cell / (invRows * invCols);
				return true;
			}
			free = at == null ? cell : free;
		}
		if (free < 0) {
			return false;
		}
		inventory[free / (invRows * invCols)][free / invCols % invRows][free % invCols] = held;
		lastBankIndex = free / (invRows * invCols);
		// Only new placements reach dropLog.
		if (dropLogging) {
			dropLog.addElement(held);
		}
		return true;
	}

	/** The table holding items whose uid has top byte kind (as GameSaver reads the bag). */
	private static Hashtable itemTable(int kind) {
		// Uses the same kind numbers as store: 1, 4, 8 and 10, and StackTable for the rest.
		switch (kind) {
			case 1:
				return EffectManager.activeEffects;
			case 4:
				return ActorCache.cache;
			case 8:
				return ItemTable.itemsById;
			case 10:
				return Equipment2.itemsById;
			default:
				return StackTable.itemsById;
		}
	}

	/** Clears every bag cell holding item and drops it from its table. */
	public static void takeItemFromInv(Equipment item) {
		for (int bank = 0; bank < invBanks; ++bank) {
			for (int row = 0; row < invRows; ++row) {
				for (int col = 0; col < invCols; ++col) {
					// Matched by uid, so every cell holding that uid is cleared.
					if (inventory[bank][row][col] != null && inventory[bank][row][col].getUid() == item.getUid()) {
						inventory[bank][row][col] = null;
					}
				}
			}
		}
		// The uid's top byte selects the table, which is keyed by the uid as a decimal string.
		itemTable(item.getUid() >> 24).remove(String.valueOf(item.getUid()));
	}

	public static int countFreeSlots() {
		int free = 0;
		for (int bank = 0; bank < invBanks; ++bank) {
			for (int row = 0; row < invRows; ++row) {
				for (int col = 0; col < invCols; ++col) {
					if (inventory[bank][row][col] == null) {
						++free;
					}
				}
			}
		}
		return free;
	}

	/** A bag item of the same type and template is already there to stack onto. */
	public static boolean hasItemInInv(Equipment item) {
		for (int bank = 0; bank < invBanks; ++bank) {
			for (int row = 0; row < invRows; ++row) {
				for (int col = 0; col < invCols; ++col) {
					Equipment held = inventory[bank][row][col];
					// Matches on info[0] and template id; store uses this test to allow joining a
					// stack when no cell is free.
					if (held != null && held.info[0] == item.info[0] && held.getTemplateId() == item.getTemplateId()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** While on, every item added to the bag is also kept in dropLog. */
	public static void setDropLogging(boolean on) {
		dropLogging = on;
	}

	public static void clearDropLog() {
		dropLog.removeAllElements();
	}

	/**
	 * Buys count of item for gold (stats[14], moved together with its two check counters): the
	 * stack goes into the bag. resultOk on success; 1 when the gold is short, 2 when the bag is full.
	 */
	public static int buyItem(Player player, Equipment item, int count) {
		int price = item.getBuyPrice() * count;
		// Gold is checked before the bag and taken only after addItem succeeds, so a failed
		// purchase costs nothing.
		if (player.stats[14] < price) {
			return 1;
		}
		if (!addItem(item.copy(), count)) {
			return 2;
		}
		player.stats[14] -= price;
		BattleScene.countS -= price;
		BattleScene.countT -= price;
		return resultOk;
	}

	/**
	 * Draws one item of pool (a row of GameData's item lists): every entry weighs column 8 of its
	 * row, mobSkillsB for list B (kind 0) and petSkillsA for list C (kind 1), the weights whose
	 * sum GameData keeps in skillPower. Returns {kind, template id}.
	 */
	public static int[] rollDrop(int pool) {
		short[] listB = GameData.itemSkillsB[pool];
		short[] listC = GameData.itemSkillsC[pool];
		// The upper bound is never below 0: a zero sum becomes 1 - 1.
		int roll = GameUtils.randomRange(0, Math.max(GameData.skillPower[pool], 1) - 1);
		for (int i = 0; i < listB.length + listC.length; i++) {
			boolean inB = i < listB.length;
			short id = inB ? listB[i] : listC[i - listB.length];
			// Each entry's weight is subtracted until the roll drops below 0. Example: B weights
			// {30, 50}, C {20}, roll 65 gives 35, then -15, so {0, B's second id}.
			roll -= inB ? GameData.mobSkillsB[id][8] : GameData.petSkillsA[id][8];
			// The last entry is returned even when the roll is still at least 0, so the loop
			// returns whenever any entry exists.
			if (roll < 0 || i == listB.length + listC.length - 1) {
				return new int[]{inB ? 0 : 1, id};
			}
		}
		// Reached only when both lists are empty.
		return null;
	}
}
