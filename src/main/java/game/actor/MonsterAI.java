/*
 * Runs enemy behaviour each tick for two kinds of actor, split by ResourceLoader.sectionFlags of
 * the type. Types 21, 25 and 29 are fighting monsters, and type 22 is a short-lived hazard that
 * those monsters spawn. For a monster, updateCombat loads stats and behaviour weights through
 * readStat when its setup flag is raised, scales them by BattleScene.selectedTower, sums them into
 * totalWeight and then calls updateStatus. updateStatus handles incoming hits and then steps a
 * state machine keyed on state; its idle state rolls against totalWeight to choose dash, combo,
 * leap, burst, summon or move. Hazards take their spawnMode from the spawning monster and use it
 * to place and time themselves. The static spawnPattern is shared by every instance: the burst
 * state writes it at frame 25 and reads it at frame 34.
 */
package game.actor;

import com.a.anim.AnimTables;
import com.a.anim.SpriteManager;
import com.game.dialog.Settings;
import com.dralafen.items.GameData;
import com.dralafen.items.StatTable;
import app.game.BattleScene;
import app.game.GameUtils;
import app.game.ResourceLoader;
import app.res.SoundManager;
import app.screen.Camera;
import app.canvas.CanvasPainter;

/**
 * Overrides resetState, draw, updateStatus, updateCombat, onStep and onExpire from Actor; the rest
 * is per-instance tuning fields, two statics shared across all instances, and private helpers for
 * hit boxes, stopping, striking and fading.
 */
public final class MonsterAI extends Actor {

    /**
     * For type 22 hazards, the number of calls left before updateStatus runs their state logic. It
     * drops by one per call until it reaches 0 and then stays there, and draw hides the hazard
     * until then.
     */
    public int cooldown = 0;
    /**
     * Placement chosen by the spawning monster at burst frame 34. Modes 0 and 1 re-centre on the
     * player's x, on a floor row or above the player. Modes 2 and 3 keep the position the spawner
     * wrote and only choose frame 5 or 6.
     */
    public byte spawnMode = 0;
    public static Actor lastSpawned;
    /**
     * Static, so all instances share one value: the last pattern (0, 1 or 2) picked at burst frame
     * 25, read at frame 34 by whichever monster gets there.
     */
    static int spawnPattern = 0;
    /**
     * Sum of the nine behaviour weights, computed at the end of setup in updateCombat. Every slice
     * of the idle roll divides by it, so it must be nonzero before the idle state first rolls.
     */
    public int totalWeight = 0;
    /**
     * Scratch array reused by every instance in summon state 103. Slot i holds 1 when summon type
     * flags2[13 + i] is above 0, and -1 otherwise.
     */
    public static short[] sizeTable = new short[3];
    /**
     * Gate for the burst choice in the idle roll: burst is taken only while this is at least
     * flags2[10], and taking it resets this to 0.
     */
    public int summonCounter = 0;
    /**
     * Gate for the summon choice, compared with flags2[41] and reset to 0 when summon is taken.
     */
    public int callCounter = 0;
    /**
     * Returns an x position 20480 units (80 pixels at 256 units per pixel) from the target, on
     * this actor's side of it. Example: with this.posX 10000 and target.posX 50000 it returns
     * 29520. When the target is at or left of this actor, it returns target.posX + 20480.
     */
    private int wrapTowards(Actor target) {
        int facingDir;
        if (target.posX > this.posX) {
            facingDir = target.posX - 20480;
        } else {
            facingDir = 20480 + target.posX;
        }
        if (target.posX <= this.posX)
            facingDir = target.posX + 20480;
        return facingDir;
    }
    /**
     * Copy of facing, taken at the start of each updateCombat call.
     */
    public int lastTick = 0;
    /**
     * After the base reset, highlight state is set up. Actors with ability 8 then have their
     * control and collision flags cleared, followed by control bit 2 and hit bit 65536 being set.
     */
    @Override
    public final void resetState() {
        super.resetState();
        this.initHighlight();
        if (this.hasAbility(8)) {
            this.clearCtrlFlags();
            this.clearCollisionFlags();
            this.ctrlFlags |= 2;
            this.hitFlags |= 65536;
        }
    }

    /**
     * When the cheatKill setting is on, an airborne monster at zero or less hp is released instead
     * of drawn. Type 22 hazards draw only their base sprite, and only once cooldown has run out
     * and they are in striking state 1. Other types draw in layers: the highlight goes before the
     * base sprite, and the overlay, special, dead and bubble sprites go after it, each drawn over
     * the ones before.
     */
    @Override
    public final void draw(CanvasPainter painter) {
        if (Settings.cheatKill && this.airborne && this.stats[1] <= 0) {
            this.releaseSlotState();
            return;
        }
        switch (ResourceLoader.sectionFlags[this.typeId]) {
            case 22:
                if (this.cooldown <= 0 && this.state == 1) {
                    super.draw(painter);
                    return;
                }
                return;
            default:
                short[] flags = ResourceLoader.sectionFlags;
                int type = this.typeId;
                this.drawHighlight(painter);
                super.draw(painter);
                this.drawOverlay(painter);
                this.drawSpecialSprite(painter);
                this.drawDeadSprite(painter);
                this.drawBubble(painter);
                return;
        }
    }
    /**
     * Number of waves burst frame 34 plays past the first before the monster returns to idle. Both
     * burst branches set it to 10.
     */
    public int maxSpawns = 6;
    public int spawnCount = 0;
    /**
     * The current idle roll, kept in a field so that every slice test in the idle state compares
     * the same number.
     */
    private int roll = 0;
    /**
     * Running start of the next slice in the idle roll. Each slice reads it as its own start and
     * then advances it by its width.
     */
    private int rollOffset = 0;
    /**
     * Set to 3 when the idle roll starts a combo.
     */
    public byte phase = -1;
    /**
     * Extra replays of the combo wind-up in state 27. updateCombat sets it by tower to 4, 2 or 0.
     */
    public short repeatLimit = (short)4;
    /**
     * Countdown of those replays. It starts at repeatLimit, and state 27 ends once it has gone
     * below 0.
     */
    public short repeatCount = (short)0;
    /**
     * Percent gate for chaining the next combo step in states 3 and 14: a 0..100 roll above it
     * sends the monster to idle instead.
     */
    private short idleChance;
    /**
     * Percent chance that burst frame 25 goes to the stream at frame 30 rather than the pattern
     * spawns at frame 34.
     */
    private short burstChance;
    /**
     * Weights of spawn patterns 0, 1 and 2 in the pick at burst frame 25.
     */
    private short weightA;
    private short weightB;
    private short weightC;
    /**
     * Percent chance that state 11 goes on to action 29 rather than action 12.
     */
    private short skillChance;
    /**
     * Returns false without doing anything more when the base update fails. Otherwise it runs the
     * hit check and the state machine for this type and returns true. updateCombat calls it after
     * setup, which is what gives totalWeight its value before the first idle roll.
     */
    @Override
    public final boolean updateStatus() {
        if (!super.updateStatus())
            return false;
        // A live monster runs handleMapTick each tick. Once fadeOut is set, action 4 is set again
        // on every tick instead.
        if (!this.fadeOut) {
            this.handleMapTick();
        } else {
            this.setAction(4);
        }
        // maxHp trails the current hp in stats[1]. It drops by damageTicks per call and snaps to
        // stats[1] once it is within one step. Example: maxHp 100, hp 60 and damageTicks 5 give
        // 95, while maxHp 63 becomes 60.
        if (this.maxHp > this.stats[1] + this.damageTicks) {
            this.maxHp -= this.damageTicks;
        } else {
            this.maxHp = this.stats[1];
        }
        // Fighting types 21, 25 and 29 share one branch and type 22 hazards take the other. Any
        // other value runs only the steps above.
        switch (ResourceLoader.sectionFlags[this.typeId]) {
            case 21:
            case 25:
            case 29:
                // Falling is updated on every tick, and updateSpawnAnim is added once hp is 0 or
                // less.
                this.updateFalling();
                if (this.stats[1] <= 0) {
                    this.updateSpawnAnim();
                }
                // Hits are handled outside death state 4 and outside states 100 and above. The hit
                // flags are cleared as soon as they are seen, so each hit is handled once.
                hitCheck: {
                    if (this.state != 4 && this.state < 100) {
                        if (this.hasFlag(1074790400)) {
                            this.clearFlags(1074790400);
                            // Outside combo states 27 and 3, a hit on a fainted monster plays the
                            // hit sound, calls pushFrom, sets healTimer to 2 and restarts
                            // knockdown state 13. It then leaves the block, which also skips the
                            // buffs, the hit reaction and the critical and noLoot reset below.
                            if (this.state != 27 && this.state != 3) {
                                if (this.fainted) {
                                    short sectionFlag = ResourceLoader.sectionFlags[this.typeId];
                                    switch (sectionFlag) {
                                        case 20:
                                        case 21:
                                        case 25:
                                        case 29:
                                            BattleScene.resourceLoader.playSound((int) SoundManager.BE_HIT);
                                            break;
                                        case 27:
                                            BattleScene.resourceLoader.playSound((int) SoundManager.BE_HIT);
                                            break;
                                    }
                                }
                                if (this.fainted) {
                                    // pushFrom is given linkedActor when a target is recorded, and
                                    // the player otherwise.
                                    if (this.target != null) {
                                        this.pushFrom(this.linkedActor);
                                    } else {
                                        this.pushFrom(BattleScene.player);
                                    }
                                    this.healTimer = 2;
                                    this.performAction(13, this.facing);
                                    break hitCheck;
                                }
                            }
                            // Buffs go to the hitter, or to its pendingTarget when it has one.
                            // Hazards spawned at burst frame 34 record their spawning monster in
                            // pendingTarget, so buffs from their hits go to that monster.
                            if (this.target != null) {
                                if(this.target.pendingTarget == null)this.applyBuffs(this.target);
                                else this.applyBuffs(this.target.pendingTarget);

                            }
                            this.initOverlaySprite();
                            // A hit from the player advances the combo count kept in BattleScene.
                            if (this.target == BattleScene.player) {
                                BattleScene.advanceCombo();
                            }
                            // With no hp left, the monster dies through onRespawn(spareShort2) if
                            // it is grounded or its sprite carries flag 4. An airborne monster
                            // without that flag takes the normal hit path below, even at zero hp.
                            if (this.stats[1] <= 0 && (!this.airborne || this.sprite.hasFlag(4))) {
                                this.onRespawn(this.spareShort2);
                            } else {
                                if (this.target != null) {
                                    this.pushFrom(this.linkedActor);
                                } else {
                                    this.pushFrom(BattleScene.player);
                                }
                                // A hit does not interrupt wind-up 27 or combo step 3:
                                // resetAirState runs instead of hit reaction 5.
                                if (this.state != 27 && this.state != 3) {
                                    this.performAction(5, this.facing);
                                } else {
                                    this.resetAirState();
                                }

                            }
                        }
                        // These flags are cleared on every tick spent in a state below 100 other
                        // than 4, hit or not, unless the fainted branch left the block early.
                        this.critical = false;
                        this.noLoot = false;
                    }
                }
                switch (this.state) {
                    case 3: {
                        // Combo step. dirIndex 0, 1, 2 and 4 each enable projectile spawning
                        // through their own flags2 entry (27, 28, 37 and 38); any other dirIndex
                        // spawns nothing.
                        boolean shouldContinue = false;
                        switch (this.dirIndex) {
                            case 0:
                                shouldContinue = this.flags2[27] > 0;
                                break;
                            case 1:
                                shouldContinue = this.flags2[28] > 0;
                                break;
                            case 2:
                                shouldContinue = this.flags2[37] > 0;
                                break;
                            case 4:
                                shouldContinue = this.flags2[38] > 0;
                        }
                        // On an attack-box tick, actors from AnimTables.stepData[flags2[17]] are
                        // spawned at hitBox[0], hitBox[1] with attack stats[5]. hasSkillReady has
                        // just refilled hitBox, and copyBox fills it again here.
                        if (shouldContinue && this.hasSkillReady()) {
                            this.copyBox(2, this.hitBox);
                            SpriteManager.spawnActors(AnimTables.stepData[this.flags2[17]], this.hitBox[0], this.hitBox[1], this.facing, (short)this.stats[5], this);
                        }
                        // When a step's animation ends, the chain runs 0 to 1 to 4 to 2. Each link
                        // is taken when a 0..100 roll is not above idleChance, and step 2 ends the
                        // chain. Example: with idleChance 40, a roll of 25 moves step 0 to step 1,
                        // while a roll of 70 returns the monster to idle.
                        if (this.isSpriteDone()) {
                            if (this.dirIndex == 0) {
                                if (GameUtils.randomRange(0, 100) > this.idleChance) {
                                    this.performAction(0, this.facing);
                                } else {
                                    this.dirIndex = (byte)1;
                                    this.performAction(3, this.facing);
                                    this.pushFrom(BattleScene.player);
                                }
                            } else if (this.dirIndex == 1) {
                                if (GameUtils.randomRange(0, 100) > this.idleChance) {
                                    this.performAction(0, this.facing);
                                } else {
                                    this.dirIndex = (byte)4;
                                    this.performAction(3, this.facing);
                                    this.pushFrom(BattleScene.player);
                                }
                            } else if (this.dirIndex == 4) {
                                if (GameUtils.randomRange(0, 100) > this.idleChance) {
                                    this.performAction(0, this.facing);
                                } else {
                                    this.dirIndex = (byte)2;
                                    this.performAction(3, this.facing);
                                    this.pushFrom(BattleScene.player);
                                }
                            } else if (this.dirIndex == 2) {
                                this.performAction(0, this.facing);
                            }
                        }
                        // Each tick of a combo step zeroes velocity and hitCounter, so the monster
                        // holds still while attacking.
                        this.resetAirState2();
                        break;
                    }

                    // State 2 does nothing here.
                    case 2:
                        break;

                    case 4:
                        // The death fade has two waits. When the death animation is done and
                        // fadeTimer has reached 30, the monster is marked as fading, beginFade
                        // restarts fadeTimer, and the player's onEnemyDefeated runs; fadeOut stops
                        // that block from repeating. After 30 more ticks the slot is released.
                        // Example: an animation that ends at tick 12 still waits until tick 30.
                        this.fadeTimer++;
                        if (!this.fadeOut) {
                            if (this.isSpriteDone() && this.fadeTimer >= 30) {
                                this.setFlags(1075838976);
                                this.fadeOut = true;
                                this.beginFade();
                                this.clearFlags(-2147483640);
                                BattleScene.player.onEnemyDefeated();
                            }
                            break;
                        }
                        if (this.fadeTimer >= 30) {
                            this.releaseSlotState();
                        }
                        break;

                    case 102: {
                        // Burst runs on animFrame: 24 teleports, 25 chooses, then 30 streams
                        // actors or 34 spawns pattern waves.
                        Player actor = BattleScene.player;
                        if (this.animFrame == 24) {
                            if (this.isSpriteDone()) {
                                // When frame 24 is done, the wrapTowards point and the current y
                                // are stored in flags2[42] and flags2[11]. The monster then moves
                                // 60 pixels inside the left or right edge of Camera.clipRect, at
                                // the player's height.
                                this.flags2[42] = this.wrapTowards(actor);
                                this.flags2[11] = this.posY;
                                if (GameUtils.randomRange(0, 100) < 0) {
                                    this.posX = Camera.clipRect[0] + 60 << 8;
                                } else {
                                    this.posX = Camera.clipRect[2] - 60 << 8;
                                }
                                this.posY = actor.posY;
                                this.setFrame(25);
                                this.pushFrom(actor);
                            }
                        } else if (this.animFrame == 25) {
                            if (this.isSpriteDone()) {
                                this.pushFrom(actor);
                                // Both outcomes reset spawnCount to 0 and set maxSpawns to 10.
                                if (GameUtils.randomRange(0, 100) < this.burstChance) {
                                    this.maxSpawns = 10;
                                    this.spawnCount = 0;
                                    this.setFrame(30);
                                } else {
                                    this.maxSpawns = 10;
                                    this.spawnCount = 0;
                                    this.setFrame(34);


                                    // pick falls in 0..weightA+weightB+weightC. Pattern 1 takes
                                    // picks above weightA up to weightA+weightB. For example, with
                                    // weights 30/30/40 picks 31..60 select pattern 1.
                                    int pick = GameUtils.randomRange(0, this.weightA + this.weightB + this.weightC);

                                    if (pick <= this.weightA) {
                                        spawnPattern = 0;
                                    } else if (pick > this.weightA && pick <= this.weightA + this.weightB) {
                                        spawnPattern = 1;
                                    } else if (pick > this.weightA + this.weightB) {
                                        spawnPattern = 2;
                                    }
                                    // Keeps spawnPattern within 0..2 for the switch at frame 34.
                                    if (spawnPattern >= 3) {
                                        spawnPattern = 0;
                                    }
                                }
                            }
                        } else if (this.animFrame == 30) {
                            // Frame 30 streams actors from AnimTables.stepData[flags2[17]] on each
                            // attack-box tick, at hitBox[3] moved up to 100 units either way at
                            // random. Type 25 spawns at Camera.cameraX when facing is 2 and 798
                            // units right of it otherwise, and skips pushFrom. Other types spawn
                            // from the middle of the box: for a box from 100 to 140, that is 100 +
                            // (40 >> 1) = 120.
                            short sectionFlag = ResourceLoader.sectionFlags[this.typeId];
                            if (sectionFlag != 25) {
                                this.pushFrom(actor);
                            }
                            if (this.hasSkillReady()) {
                                this.copyBox(2, this.hitBox);
                                int spawnX = this.facing == 2 ? Camera.cameraX : Camera.cameraX + 800 - 2;
                                if (sectionFlag == 25) {

                                    SpriteManager.spawnActors(AnimTables.stepData[this.flags2[17]], spawnX, this.hitBox[3] + GameUtils.randomRange(0, 200) - 100, this.facing, (short)this.stats[5], this);

                                } else {
                                    this.pushFrom(actor);
                                    SpriteManager.spawnActors(AnimTables.stepData[this.flags2[17]], this.hitBox[0] + (this.hitBox[2] - this.hitBox[0] >> 1), this.hitBox[3] + GameUtils.randomRange(0, 200) - 100, this.facing, (short)this.stats[5], this);
                                }
                            }
                            if (this.isSpriteDone()) {
                                this.performAction(0, this.facing);
                            }
                        } else if (this.animFrame == 34) {
                            // Frame 34 places one wave per attack-box tick by spawnPattern, as
                            // long as flags2[20] is 0 or more. Each hazard records this monster as
                            // pendingTarget.
                            this.pushFrom(actor);
                            if (this.hasSkillReady() && this.flags2[20] >= 0) {
                                int playerX = BattleScene.player.posX;
                                int offsetY = BattleScene.player.posY - 2*256;
                                GameUtils.randomRange(11, 20);
                                GameUtils.randomRange(0, 2);
                                Actor spawnedActor;
                                switch (spawnPattern) {
                                    case 0:
                                        // Pattern 0 spawns one hazard per wave with spawnMode
                                        // spawnCount % 2, so waves alternate between mode 0 and
                                        // mode 1 placement.
                                        spawnedActor = this.spawnActor(this.flags2[20], 0, 0, false);
                                        // The spawned actor must be a MonsterAI, or the cast below
                                        // throws ClassCastException.
                                        if (spawnedActor != null) {
                                            ((MonsterAI)spawnedActor).spawnMode = (byte)(this.spawnCount % 2);
                                            spawnedActor.pendingTarget = this;
                                        }
                                        break;
                                    case 1:
                                        // Pattern 1 spawns a mode 3 pair at the player's x. They
                                        // sit either side of offsetY (2 pixels less than the
                                        // player's y), at (spawnCount / 2 + 1) * 15 pixels.
                                        // Integer division gives two waves the same spread.
                                        // Example: spawnCount 4 gives 3 * 15 = 45 pixels each way.
                                        spawnedActor = this.spawnActor(this.flags2[20], 0, 0, false);
                                        if (spawnedActor != null) {
                                            ((MonsterAI)spawnedActor).spawnMode = (byte)3;
                                            spawnedActor.posX = playerX;
                                            spawnedActor.posY = offsetY + ((this.spawnCount / 2 + 1) * 15 << 8);
                                            spawnedActor.pendingTarget = this;
                                        }
                                        spawnedActor = this.spawnActor(this.flags2[20], 0, 0, false);
                                        if (spawnedActor != null) {
                                            ((MonsterAI)spawnedActor).spawnMode = (byte)3;
                                            spawnedActor.posX = playerX;
                                            spawnedActor.posY = offsetY + ((this.spawnCount / 2 + 1) * -15 << 8);
                                            spawnedActor.pendingTarget = this;
                                        }
                                        break;
                                    case 2:
                                        // On its first wave, pattern 2 adds one hazard at the
                                        // player's x on the row 5 pixels inside the tile map's
                                        // pixel height, with spawnMode left at its default. Every
                                        // wave then adds a mode 2 pair on that row, at (spawnCount
                                        // / 2 + 1) * 40 pixels either side of the player. Example:
                                        // spawnCount 2 gives 80 pixels.
                                        if (this.spawnCount == 0) {
                                            spawnedActor = this.spawnActor(this.flags2[20], playerX, BattleScene.clock.tileMap.pixelHeight - 5 << 8, false);
                                            if (spawnedActor != null) {
                                                spawnedActor.pendingTarget = this;
                                            }
                                        }
                                        spawnedActor = this.spawnActor(this.flags2[20], 0, 0, false);
                                        if (spawnedActor != null) {
                                            ((MonsterAI)spawnedActor).spawnMode = (byte)2;
                                            spawnedActor.posX = playerX + ((this.spawnCount / 2 + 1) * 40 << 8);
                                            spawnedActor.posY = BattleScene.clock.tileMap.pixelHeight - 5 << 8;
                                            spawnedActor.pendingTarget = this;
                                        }
                                        spawnedActor = this.spawnActor(this.flags2[20], 0, 0, false);
                                        if (spawnedActor != null) {
                                            ((MonsterAI)spawnedActor).spawnMode = (byte)2;
                                            spawnedActor.posX = playerX + ((this.spawnCount / 2 + 1) * -40 << 8);
                                            spawnedActor.posY = BattleScene.clock.tileMap.pixelHeight - 5 << 8;
                                            spawnedActor.pendingTarget = this;
                                        }
                                }

                            }
                            // Each time a wave's animation ends, the sprite restarts and
                            // spawnCount grows until it reaches maxSpawns, and then the monster
                            // idles. With maxSpawns 10 the animation plays 11 times, for
                            // spawnCount 0 through 10.
                            if (this.isSpriteDone() && this.spawnCount >= this.maxSpawns) {
                                this.performAction(0, this.facing);
                            } else if (this.isSpriteDone()) {
                                ++this.spawnCount;
                                this.sprite.setSequenceIndex(0);
                                this.sprite.clearFlag(4);
                            }
                        }
                        break;
                    }

                    case 103:
                        // On an attack-box tick, one of the summon types flags2[13], [14] and [15]
                        // that is above 0 is picked at random and spawned within 25 pixels of this
                        // monster's x. noSummon keeps the retry loop from running when no slot is
                        // marked, since it could never end.
                        if (this.hasSkillReady()) {
                            for (int idx = 0; idx < sizeTable.length; ++idx) {
                                sizeTable[idx] = -1;
                            }
                            int offset = GameUtils.randomRange(0, 50) - 25;
                            boolean noSummon = true;
                            if (this.flags2[13] > 0) {
                                sizeTable[0] = 1;
                                noSummon = false;
                            }
                            if (this.flags2[14] > 0) {
                                sizeTable[1] = 1;
                                noSummon = false;
                            }
                            if (this.flags2[15] > 0) {
                                sizeTable[2] = 1;
                                noSummon = false;
                            }
                            int slot = GameUtils.randomRange(0, 2);
                            if (!noSummon) {
                                while (sizeTable[slot] == -1) {
                                    slot = GameUtils.randomRange(0, 2);
                                }
                                switch (slot) {
                                    case 0:
                                        this.spawnActor(this.flags2[13], this.posX + (offset << 8), -1, false);
                                        break;
                                    case 1:
                                        this.spawnActor(this.flags2[14], this.posX + (offset << 8), -1, false);
                                        break;
                                    case 2:
                                        this.spawnActor(this.flags2[15], this.posX + (offset << 8), -1, false);

                                }
                            }
                        }
                        if (this.isSpriteDone()) {
                            this.performAction(0, this.facing);
                        }
                        break;

                    // Knockdown hold. spareS1, which onExpire loads from evadeSkill, counts down
                    // each tick. When the animation ends, sprite flag 1 is added and the sequence
                    // index is parked on the last frame. Once spareS1 reaches 0, a flags2[29]
                    // percent roll picks counterattack 14 toward linkedActor, otherwise idle, and
                    // fainted is cleared either way.
                    case 13:
                        if (this.spareS1 > 0) {
                            --this.spareS1;
                        }
                        if (this.isSpriteDone()) {
                            this.sprite.addFlag(1);
                            this.sprite.setSequenceIndex(this.sprite.getSequenceLength(this.sprite.getActionId()) - 1);
                            if (this.spareS1 <= 0) {
                                boolean shouldUseSkill = GameUtils.randomRange(0, 100) < this.flags2[29];
                                if (shouldUseSkill) {
                                    this.performAction(14, this.facing);
                                    this.pushFrom(this.linkedActor);
                                } else {
                                    this.performAction(0, this.facing);
                                }
                                this.fainted = false;
                            }
                        }
                        break;

                    // Returns to idle once the animation ends.
                    case 28:
                        if (this.isSpriteDone()) {
                            this.performAction(0, this.facing);
                        }
                        break;

                    // Dash. Frame 12 is the closing strike and goes to idle when done. Otherwise
                    // the monster steers toward flags2[6], flags2[7] at speed flags2[8] while
                    // steerTowards returns false and hitCounter stays within its limit.
                    case 21:
                        if (this.animFrame == 12) {
                            if (this.isSpriteDone()) {
                                this.performAction(0, this.facing);
                            }
                            this.resetAirState2();
                        } else {
                            // The counter step and the limit both scale by getTeamSide, so with a
                            // factor of 1 the limit is flags2[2] ticks. Example: flags2[2] of 40
                            // ends the dash once hitCounter passes 40.
                            this.hitCounter += this.getTeamSide();
                            if (!GameUtils.steerTowards(this, this.flags2[6], this.flags2[7], this.flags2[8]) && this.hitCounter <= this.flags2[2] * this.getTeamSide()) {
                                // still steering towards the dash target
                            } else if (GameUtils.randomRange(0, 100) < this.flags2[9]) {
                                // After the dash, a flags2[9] percent roll chooses between the
                                // closing strike and idle.
                                this.setFrame(12);
                            } else {
                                this.performAction(0, this.facing);
                            }
                        }
                        break;

                    // Walk. A silenced monster returns to idle, and a wall ahead ends the walk. A
                    // move chosen by the idle roll (resetOnIdle set) steers toward flags2[6],
                    // flags2[7] at speed flags2[16], and calls pushFrom(player) unless the monster
                    // is above the player, until flags2[12] steps pass. A plain walk just calls
                    // pushFrom and ends after those steps.
                    case 1: {
                        if (this.silenced) {
                            this.performAction(0, this.facing);
                            break;
                        }
                        this.hitCounter += this.getTeamSide();
                        Player player = BattleScene.player;
                        if (this.checkWallAhead()) {
                            this.performAction(0, this.facing);
                        } else if (this.resetOnIdle) {

                            GameUtils.steerTowards(this, this.flags2[6], this.flags2[7], this.flags2[16]);
                            if (!this.isAbove(player)) {
                                this.pushFrom(player);
                            }
                            if (this.hitCounter >= this.flags2[12] * this.getTeamSide()) {
                                this.performAction(0, this.facing);
                                this.resetOnIdle = false;
                            }
                        } else if (this.hitCounter >= this.flags2[12] * this.getTeamSide()) {
                            this.pushFrom(player);
                            this.performAction(0, this.facing);
                        }
                        break;
                    }

                    // Hit reaction 5 returns to idle when its animation ends.
                    case 5:
                        if (this.isSpriteDone()) {
                            this.performAction(0, this.facing);
                        }
                        break;

                    // pickedUp is set on every tick of action 12, as in action 29, and motion is
                    // zeroed each tick.
                    case 12:
                        this.pickedUp = true;
                        if (this.isSpriteDone()) {
                            this.performAction(0, this.facing);
                        }
                        this.resetAirState2();
                        break;

                    // Combo wind-up. The animation is replayed while repeatCount is 0 or more,
                    // counting it down each time; after that, combo step 3 starts with the
                    // dirIndex the idle roll chose. Example: repeatLimit 4 gives 6 plays in total,
                    // and 0 gives 2.
                    case 27:
                        if (this.linkedActor != null) {
                            this.pushFrom(this.linkedActor);
                        }
                        if (this.isSpriteDone()) {
                            if (this.repeatCount >= 0) {
                                --this.repeatCount;
                                this.sprite.setSequenceIndex(0);
                                this.sprite.clearFlag(4);
                            } else {
                                this.performAction(3, this.facing);
                            }
                        }
                        break;

                    // When action 11 ends, a monster at 0 hp dies through onRespawn. Otherwise
                    // skillChance picks action 29 over action 12.
                    case 11:
                        if (this.isSpriteDone()) {
                            if (this.stats[1] <= 0) {
                                this.onRespawn(this.spareShort2);
                            } else if (GameUtils.randomRange(0, 100) < this.skillChance) {
                                this.performAction(29, this.facing);
                            } else {
                                this.performAction(12, this.facing);
                            }
                        }

                        break;

                    case 29:
                        this.pickedUp = true;
                        if (this.isSpriteDone()) {
                            this.performAction(0, this.facing);
                        }
                        this.resetAirState2();
                        break;

                    // When the counterattack ends, a roll not above idleChance starts the combo
                    // chain at step 0; otherwise the monster idles.
                    case 14:
                        if (this.isSpriteDone()) {
                            if (GameUtils.randomRange(0, 100) > this.idleChance) {
                                this.performAction(0, this.facing);
                            } else {
                                this.dirIndex = (byte)0;
                                this.performAction(3, this.facing);
                            }
                        }
                        this.resetAirState2();
                        break;

                    // Leap. When frame 24 is done, the monster teleports to the wrapTowards point
                    // at the player's y and stores both in flags2[42] and flags2[11]. When frame
                    // 25 is done, strike frame 12 follows, and when that ends combo step 1 starts,
                    // skipping step 0.
                    case 101: {
                        Player actor = BattleScene.player;
                        if (this.animFrame == 24) {
                            if (this.isSpriteDone()) {
                                this.posX = this.flags2[42] = this.wrapTowards(actor);
                                this.posY = this.flags2[11] = actor.posY;
                                this.pushFrom(actor);
                                this.setFrame(25);
                            }
                        } else if (this.animFrame == 25) {
                            if (this.isSpriteDone()) {
                                this.setFrame(12);
                            }
                        } else if (this.animFrame == 12) {
                            if (this.isSpriteDone()) {
                                this.dirIndex = (byte)1;
                                this.performAction(3, this.facing);
                            }
                            this.resetAirState2();
                        }
                        break;
                    }

                    // Idle and any state not listed. hitCounter advances each tick, and once it
                    // reaches flags2[0] steps a new roll picks the next move. A silenced monster
                    // stays in idle.
                    default: {
                        Player player = BattleScene.player;
                        this.hitCounter += this.getTeamSide();
                        if (this.silenced) {
                            this.performAction(0, this.facing);
                            break;
                        }
                        if (this.hitCounter >= this.flags2[0] * this.getTeamSide()) {
                            // Weighted roll over 0..9999: each attack option claims a slice proportional to its weight.
                            this.roll = GameUtils.randomRange(0, 10000);
                            this.rollOffset = 0;
                            Player dashTarget = BattleScene.player;
                            // Slices are laid out in a fixed order: dash, combo A to D, leap,
                            // burst, summon, move. Each width is weight * 10000 / totalWeight,
                            // truncated, and the slices never overlap. A roll that lands in a
                            // slice whose extra condition fails cannot match a later slice, so the
                            // monster walks. Example: dash weight 20 and combo A weight 30 out of
                            // 100 give 0..1999 and 2000..4999. Three weights of 1 each give 3333,
                            // so a roll of 9999 hits no slice.
                            int dashWeight = this.flags2[1] * 10000 / this.totalWeight;
                            int dashStart = this.rollOffset;
                            this.rollOffset += dashWeight;
                            boolean dash;
                            // Dash also needs the player at least 266 pixels away by
                            // approxDistance. The target point is fixed now in flags2[6] and
                            // flags2[7], velocity is zeroed, and state 21 steers there.
                            if (this.roll >= dashStart && this.roll < dashWeight + dashStart && GameUtils.approxDistance(dashTarget.posX - this.posX >> 8, dashTarget.posY - this.posY >> 8) >= 266) {
                                this.flags2[6] = this.wrapTowards(BattleScene.player);
                                this.flags2[7] = dashTarget.posY;
                                dash = true;
                            } else {
                                dash = false;
                            }
                            if (dash) {
                                this.performAction(21, this.facing);
                                this.pushFrom(player);
                                this.velY = 0;
                                this.velX = 0;
                            } else {
                                // The combo range checks use linkedActor, which is set to the
                                // player when it is null.
                                if (this.linkedActor == null) {
                                    this.linkedActor = BattleScene.player;
                                }
                                int comboWeightA = this.flags2[23] * 10000 / this.totalWeight;
                                int comboStartA = this.rollOffset;
                                this.rollOffset += comboWeightA;
                                boolean combo;
                                // Each combo option also needs isNear within its own range:
                                // flags2[25] for A, [26] for B, [35] for C and [36] for D. C and D
                                // are skipped outright when their weight is 0.
                                if (this.roll >= comboStartA && this.roll < comboWeightA + comboStartA && this.isNear(this.linkedActor, this.flags2[25])) {
                                    this.dirIndex = (byte)0;
                                    combo = true;
                                } else {
                                    int comboWeightB = this.flags2[24] * 10000 / this.totalWeight;
                                    int comboStartB = this.rollOffset;
                                    this.rollOffset += comboWeightB;
                                    if (this.roll >= comboStartB && this.roll < comboWeightB + comboStartB && this.isNear(this.linkedActor, this.flags2[26])) {
                                        this.dirIndex = (byte)1;
                                        combo = true;
                                    } else {
                                        int comboWeightC = this.flags2[33] * 10000 / this.totalWeight;
                                        int comboStartC = this.rollOffset;
                                        this.rollOffset += comboWeightC;
                                        if (this.flags2[33] != 0 && this.roll >= comboStartC && this.roll < comboWeightC + comboStartC && this.isNear(this.linkedActor, this.flags2[35])) {
                                            this.dirIndex = (byte)2;
                                            combo = true;
                                        } else {
                                            int comboWeightD = this.flags2[34] * 10000 / this.totalWeight;
                                            int comboStartD = this.rollOffset;
                                            this.rollOffset += comboWeightD;
                                            if (this.flags2[34] != 0 && this.roll >= comboStartD && this.roll < comboWeightD + comboStartD && this.isNear(this.linkedActor, this.flags2[36])) {
                                                this.dirIndex = (byte)4;
                                                combo = true;
                                            } else {
                                                combo = false;
                                            }
                                        }
                                    }
                                }
                                // A combo resets repeatCount to repeatLimit and enters wind-up 27.
                                // The dirIndex chosen here is used when step 3 starts.
                                if (combo) {
                                    this.repeatCount = this.repeatLimit;
                                    this.phase = 3;
                                    this.performAction(27, this.facing);
                                    this.pushFrom(player);
                                } else {
                                    Player leapTarget = BattleScene.player;
                                    GameUtils.randomRange(0, 100);
                                    int leapWeight = this.flags2[3] * 10000 / this.totalWeight;
                                    int leapStart = this.rollOffset;
                                    this.rollOffset += leapWeight;
                                    boolean leap;
                                    if (this.roll >= leapStart && this.roll < leapWeight + leapStart) {
                                        this.pushFrom(leapTarget);
                                        leap = true;
                                    } else {
                                        leap = false;
                                    }
                                    // Leap enters state 101 at frame 24.
                                    if (leap) {
                                        this.setAction(101);
                                        this.pushFrom(player);
                                        this.setFrame(24);
                                    } else {
                                        Player burstTarget = BattleScene.player;
                                        int burstWeight = this.flags2[4] * 10000 / this.totalWeight;
                                        int burstStart = this.rollOffset;
                                        this.rollOffset += burstWeight;
                                        boolean burst;
                                        // Burst also needs summonCounter to be at least
                                        // flags2[10]. Taking it zeroes summonCounter and enters
                                        // state 102 at frame 24.
                                        if (this.summonCounter >= this.flags2[10] && this.roll >= burstStart && this.roll < burstWeight + burstStart) {
                                            this.pushFrom(burstTarget);
                                            this.summonCounter = 0;
                                            burst = true;
                                        } else {
                                            burst = false;
                                        }
                                        if (burst) {
                                            this.setAction(102);
                                            this.setFrame(24);
                                            this.pushFrom(player);
                                        } else {
                                            Player summonTarget = BattleScene.player;
                                            int summonWeight = this.flags2[5] * 10000 / this.totalWeight;
                                            int summonStart = this.rollOffset;
                                            this.rollOffset += summonWeight;
                                            boolean summon;
                                            // Summon also needs callCounter to be at least
                                            // flags2[41]. Taking it zeroes callCounter and enters
                                            // state 103 at frame 27.
                                            if (this.callCounter >= this.flags2[41] && this.roll >= summonStart && this.roll < summonWeight + summonStart) {
                                                this.callCounter = 0;
                                                summon = true;
                                            } else {
                                                summon = false;
                                            }
                                            if (summon) {
                                                this.setAction(103);
                                                this.setFrame(27);
                                            } else {
                                                Player moveTarget = BattleScene.player;
                                                int moveWeight = this.flags2[22] * 10000 / this.totalWeight;
                                                int moveStart = this.rollOffset;
                                                this.rollOffset += moveWeight;
                                                // A move walks at frame 9 toward the wrapTowards
                                                // point with resetOnIdle set. Its speed flags2[16]
                                                // is the current velocity in whole pixels, taken
                                                // from velX when that is nonzero and from velY
                                                // otherwise. A roll past every slice starts a plain
                                                // walk, action 1.
                                                if (this.roll >= moveStart && this.roll < moveWeight + moveStart) {
                                                    this.setAction(1);
                                                    this.setFrame(9);
                                                    this.flags2[6] = this.wrapTowards(BattleScene.player);
                                                    this.flags2[7] = moveTarget.posY;
                                                    this.flags2[16] = this.velX != 0 ? Math.abs(this.velX) >> 8 : Math.abs(this.velY) >> 8;
                                                    this.resetOnIdle = true;
                                                    this.pushFrom(moveTarget);
                                                } else {
                                                    this.performAction(1, this.facing);
                                                    this.pushFrom(moveTarget);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            // Hazard logic runs only once cooldown is 0 or less; until then each call only counts
            // it down. State 0 waits flags2[0] steps and then enters strike state 1. Modes 0 and 1
            // re-centre on the player first (on the row 20 pixels inside the map height, or above
            // the player), while modes 2 and 3 strike where they stand. State 1 strikes on overlap
            // until its animation ends and then frees the slot, and state 4 frees it when done.
            case 22:
                int stat = this.cooldown;
                if (stat <= 0) {
                    switch(this.state){
                        case 0:
                            this.hitCounter += this.getTeamSide();
                            if (this.hitCounter >= this.flags2[0] * this.getTeamSide()) {
                                this.setAction(1);
                                if (this.spawnMode == 0) {
                                    this.setFrame(5);
                                    this.posX = BattleScene.player.posX;
                                    this.posY = BattleScene.clock.tileMap.pixelHeight - 20 << 8;
                                } else if (this.spawnMode == 1) {
                                    this.setFrame(6);
                                    this.posX = BattleScene.player.posX;
                                    this.posY = BattleScene.player.posY - 8960;
                                } else if (this.spawnMode == 2) {
                                    this.setFrame(5);
                                } else if (this.spawnMode == 3) {
                                    this.setFrame(6);
                                }
                            }
                            break;

                        case 1:
                            if (this.isSpriteDone()) {
                                this.releaseSlotState();
                                break;
                            }
                            this.tryAttackIfOverlap();
                            break;

                        case 4:
                            this.resetAirState2();
                            if (this.isSpriteDone()) {
                                this.releaseSlotState();
                            }
                            break;
                    }
                    break;
                }
                this.cooldown = stat - 1;
                break;
        }
        // Cleared on every call that gets past the base update, whichever branch ran.
        this.active = false;
        return true;
    }
    /**
     * Returns false when the base combat update fails. Otherwise it runs one-off setup if the
     * setup flag is raised, then calls updateStatus and returns true.
     */
    @Override
    public final boolean updateCombat() {
        if (!super.updateCombat()) {
            return false;
        }

        this.lastTick = this.facing;

        switch (ResourceLoader.sectionFlags[this.typeId]) {
            case 29:
            case 25:
            case 21:
                // Setup for fighting types runs on a tick when the flag is raised and clears the
                // flag, so it runs once per raise. When dataIndex is not -1, base stats come from
                // StatTable, and stats[2] and stats[1] both start at the table hp.
                if (this.hasFlag(1074266112)) {
                    this.initHoverSprite();
                    this.clearFlags(1074266112);
                    if (this.dataIndex != -1) {
                        this.stats[2] = this.stats[1] = StatTable.getHp(this.dataIndex);
                        this.stats[5] = StatTable.getAttack(this.dataIndex);
                        this.stats[6] = StatTable.getDefense(this.dataIndex);
                        this.stats[8] = StatTable.getAccuracy(this.dataIndex);
                        this.stats[9] = StatTable.getDodge(this.dataIndex);
                        this.stats[10] = StatTable.getCritical(this.dataIndex);
                        this.stats[7] = StatTable.getExpDrop(this.dataIndex);
                    }
                    // Behaviour parameters are read by key: step and time limits, the nine roll
                    // weights, combo ranges and spawn switches, summon types and percent chances.
                    // flags2[21] is also copied into stats[11].
                    this.flags2[0] = this.readStat(16414);
                    this.flags2[12] = this.readStat(16417);
                    this.flags2[2] = this.readStat(16416);
                    this.flags2[1] = this.readStat(16415);
                    this.flags2[8] = this.readStat(16418);
                    this.flags2[9] = this.readStat(16419);
                    this.flags2[10] = this.readStat(16421);
                    this.flags2[3] = this.readStat(16420);
                    this.flags2[4] = this.readStat(16422);
                    this.flags2[5] = this.readStat(16424);
                    this.flags2[13] = this.readStat(16425);
                    this.flags2[14] = this.readStat(16426);
                    this.flags2[15] = this.readStat(16427);
                    this.flags2[10] = this.readStat(16421);
                    this.flags2[20] = this.readStat(16429);
                    this.flags2[30] = this.readStat(16432);
                    this.flags2[17] = this.readStat(16428);
                    this.flags2[31] = this.readStat(16434);
                    this.flags2[32] = this.readStat(16433);
                    this.flags2[29] = this.readStat(16413);
                    this.flags2[22] = this.readStat(16435);
                    this.flags2[21] = this.readStat(16412);
                    this.stats[11] = this.flags2[21];
                    this.flags2[23] = this.readStat(16402);
                    this.flags2[24] = this.readStat(16405);
                    this.flags2[25] = this.readStat(16401);
                    this.flags2[26] = this.readStat(16404);
                    this.flags2[27] = this.readStat(16400);
                    this.flags2[28] = this.readStat(16403);
                    this.flags2[33] = this.readStat(16408);
                    this.flags2[34] = this.readStat(16411);
                    this.flags2[35] = this.readStat(16407);
                    this.flags2[36] = this.readStat(16410);
                    this.flags2[37] = this.readStat(16406);
                    this.flags2[38] = this.readStat(16409);
                    this.flags2[41] = this.readStat(16423);
                    this.idleChance = this.readStat(16436);
                    this.burstChance = this.readStat(16440);
                    this.weightA = this.readStat(16437);
                    this.weightB = this.readStat(16438);
                    this.weightC = this.readStat(16439);
                    this.evadeSkill = this.readStat(16442);
                    this.spareStat = this.readStat(16443);
                    this.spareStat2 = this.readStat(16444);
                    this.skillChance = this.readStat(16441);
                    this.spareShort2 = this.readStat(16399);
                    this.stats[38] = this.readStat(16431);
                    if (this.stats[38] == 1001) {
                        BattleScene.specialEnemyFlag = true;
                    }
                    this.attackMode = (byte)this.readStat(16430);
                    this.performAction(0, this.facing);
                    // Tower 0 keeps the values read and allows 4 wind-up replays. Towers 1 and 2
                    // allow 2 and 0 replays, and raise weights, stats and the equipment bonus by a
                    // percent from GameData.itemStatTable rows 42 to 58: column 3 for tower 1,
                    // column 1 for tower 2. Example: flags2[3] of 50 with a table value of 20
                    // becomes 50 + 50 * 20 / 100 = 60. flags2[21] is instead set to that percent
                    // of itself, so 40 at 150 gives 60, and stats[2] is reset to the raised
                    // stats[1].
                    switch (BattleScene.selectedTower) {
                        case 0:
                            this.repeatLimit = (short)4;
                            break;
                        case 1:
                            this.repeatLimit = (short)2;
                            this.flags2[3] += this.flags2[3] * GameData.itemStatTable[42][3] / 100;
                            this.flags2[4] += this.flags2[4] * GameData.itemStatTable[43][3] / 100;
                            this.flags2[5] += this.flags2[5] * GameData.itemStatTable[44][3] / 100;
                            this.flags2[23] += this.flags2[23] * GameData.itemStatTable[45][3] / 100;
                            this.flags2[24] += this.flags2[24] * GameData.itemStatTable[46][3] / 100;
                            this.flags2[33] += this.flags2[33] * GameData.itemStatTable[47][3] / 100;
                            this.flags2[34] += this.flags2[34] * GameData.itemStatTable[48][3] / 100;
                            this.stats[2] = this.stats[1] += this.stats[1] * GameData.itemStatTable[49][3] / 100;
                            this.stats[5] += this.stats[5] * GameData.itemStatTable[50][3] / 100;
                            this.stats[6] += this.stats[6] * GameData.itemStatTable[51][3] / 100;
                            this.flags2[21] = this.flags2[21] * GameData.itemStatTable[52][3] / 100;
                            this.stats[11] = this.flags2[21];
                            this.flags2[29] += this.flags2[29] * GameData.itemStatTable[53][3] / 100;
                            this.stats[8] += this.stats[8] * GameData.itemStatTable[54][3] / 100;
                            this.stats[9] += this.stats[9] * GameData.itemStatTable[55][3] / 100;
                            this.stats[10] += this.stats[10] * GameData.itemStatTable[56][3] / 100;
                            this.stats[7] += this.stats[7] * GameData.itemStatTable[57][3] / 100;
                            // The equipment bonus slot is column 4 of GameData.equipAttributes for
                            // this dataIndex. A slot of -1 means no bonus; otherwise the slot's
                            // first entry is raised by the row 58 percent.
                            if (this.dataIndex != -1) {
                                byte bonusSlot = (byte)GameData.equipAttributes[this.dataIndex][4];
                                if (bonusSlot != -1) {
                                    short[] bonus = this.statBonus[bonusSlot];
                                    short base = bonus[0];
                                    bonus[0] = (short)(this.statBonus[bonusSlot][0] * GameData.itemStatTable[58][3] / 100 + base);
                                }
                            }
                            break;
                        case 2:
                            this.repeatLimit = (short)0;
                            this.flags2[3] += this.flags2[3] * GameData.itemStatTable[42][1] / 100;
                            this.flags2[4] += this.flags2[4] * GameData.itemStatTable[43][1] / 100;
                            this.flags2[5] += this.flags2[5] * GameData.itemStatTable[44][1] / 100;
                            this.flags2[23] += this.flags2[23] * GameData.itemStatTable[45][1] / 100;
                            this.flags2[24] += this.flags2[24] * GameData.itemStatTable[46][1] / 100;
                            this.flags2[33] += this.flags2[33] * GameData.itemStatTable[47][1] / 100;
                            this.flags2[34] += this.flags2[34] * GameData.itemStatTable[48][1] / 100;
                            this.stats[2] = this.stats[1] += this.stats[1] * GameData.itemStatTable[49][1] / 100;
                            this.stats[5] += this.stats[5] * GameData.itemStatTable[50][1] / 100;
                            this.stats[6] += this.stats[6] * GameData.itemStatTable[51][1] / 100;
                            this.flags2[21] = this.flags2[21] * GameData.itemStatTable[52][1] / 100;
                            this.stats[11] = this.flags2[21];
                            this.flags2[29] += this.flags2[29] * GameData.itemStatTable[53][1] / 100;
                            this.stats[8] += this.stats[8] * GameData.itemStatTable[54][1] / 100;
                            this.stats[9] += this.stats[9] * GameData.itemStatTable[55][1] / 100;
                            this.stats[10] += this.stats[10] * GameData.itemStatTable[56][1] / 100;
                            this.stats[7] += this.stats[7] * GameData.itemStatTable[57][1] / 100;
                            if (this.dataIndex != -1) {
                                byte bonusSlot = (byte)GameData.equipAttributes[this.dataIndex][4];
                                if (bonusSlot != -1) {
                                    short[] bonus = this.statBonus[bonusSlot];
                                    short base = bonus[0];
                                    bonus[0] = (short)(this.statBonus[bonusSlot][0] * GameData.itemStatTable[58][1] / 100 + base);
                                }
                            }
                    }
                    // Summed after the tower scaling so that the roll slices match the scaled
                    // weights.
                    this.totalWeight = this.flags2[1] + this.flags2[23] + this.flags2[24] + this.flags2[33] + this.flags2[34] + this.flags2[3] + this.flags2[4] + this.flags2[5] + this.flags2[22];
                }
                break;
            case 22:
                // Hazard setup. It clears the setup flag and two further flag sets, the second
                // only when templateId is not -1. It then reads the step wait flags2[0] and four
                // more values, and places itself by spawnMode. This relies on the spawner setting
                // spawnMode, as burst frame 34 does right after spawnActor returns.
                if (this.hasFlag(1074266112)) {
                    this.clearFlags(1074266112);
                    if (this.hasFlag(-2147483632)) {
                        this.clearFlags(-2147483632);
                    }
                    if (this.templateId != -1) {
                        this.clearFlags(-2147483616);
                    }
                    this.flags2[0] = this.readStat(16399);
                    this.flags2[18] = this.readStat(16400);
                    this.flags2[19] = this.readStat(16401);
                    this.flags2[39] = this.readStat(16402);
                    this.flags2[40] = this.readStat(16403);
                    this.setAction(0);
                    if (this.spawnMode == 0) {
                        this.setFrame(5);
                        this.posX = BattleScene.player.posX;
                        this.posY = BattleScene.clock.tileMap.pixelHeight - 50 << 8;
                    } else if (this.spawnMode == 1) {
                        this.setFrame(6);
                        this.posX = BattleScene.player.posX;
                        this.posY = BattleScene.player.posY - 8960;
                    } else if (this.spawnMode == 2) {
                        this.setFrame(5);
                    } else if (this.spawnMode == 3) {
                        this.setFrame(6);
                    }
                }
                break;
        }

        // Runs the state machine in the same tick, so a freshly configured actor acts at once.
        this.updateStatus();

        return true;
    }


    /**
     * Resets stunDuration from spareStat2, which updateCombat reads at setup.
     */
    @Override
    public final void onStep() {

        stunDuration = spareStat2;
    }


    /**
     * Reloads three counters from setup values: spareS1 (the knockdown hold counted down in state
     * 13) from evadeSkill, stunCount from spareStat and stunDuration from spareStat2.
     */
    @Override
    public final void onExpire() {
        spareS1 = evadeSkill;
        stunCount = spareStat;
        stunDuration = spareStat2;

    }


    /**
     * Setup value that onExpire copies into spareS1.
     */
    public short evadeSkill;
    public short stunCount;
    public short stunDuration;
    /**
     * Ticks counted in death state 4. beginFade restarts it for the second 30-tick wait.
     */
    public int fadeTimer;
    /**
     * Set to 2 when a fainted monster is hit.
     */
    public int healTimer;
    /**
     * Cleared together with critical after each handled hit.
     */
    public boolean noLoot;

    /** True on the first tick of a frame that carries an attack box: the moment to fire. */
    private boolean hasSkillReady() {
        // Fills hitBox from box 2 of the current frame, overwriting whatever was there. A
        // zero-width box, where hitBox[0] equals hitBox[2], counts as no attack box.
        this.copyBox(2, this.hitBox);
        return this.hitBox[0] != this.hitBox[2] && this.isIdleAnim();
    }

    /** Ends a dash or walk: the actor stops and its step counter restarts. */
    private void resetAirState2() {
        // Stops motion and restarts hitCounter, which the dash, walk, idle and hazard wait states
        // count toward their limits. States 3, 12, 14 and 29, the closing strike frames of 21 and
        // 101, and hazard state 4 call it on every tick.
        this.velX = 0;
        this.velY = 0;
        this.hitCounter = 0;
    }

    /** Strikes the player when this frame's attack box meets the player's body. */
    private void tryAttackIfOverlap() {
        Player player = BattleScene.player;
        // Skips a player in state 4 or with stunTimer above 0; otherwise it needs isIdleAnim and
        // canReach. When rollEvade returns true, the player gets flags and this hazard's frame
        // value and attack frame, and prepareAttack runs with this hazard. Otherwise the player
        // spawns its dead sprite.
        if (player.state != 4 && player.stunTimer <= 0 && this.isIdleAnim() && this.canReach(player)) {
            if (this.rollEvade(player)) {
                player.addFlags(1082130432);
                this.applyFrameValue();
                player.setSpriteAnimFrame(this.getAttackFrame());
                player.prepareAttack(this);
            } else {
                player.spawnDeadSprite();
            }
        }
    }

    /**
     * Restarts fadeTimer, so the second 30-tick wait in state 4 counts from the start of the fade.
     */
    private void beginFade() {
        this.fadeTimer = 0;
    }
}
