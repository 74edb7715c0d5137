/*
 * WanderingMonster behaves according to ResourceLoader.sectionFlags for its type. Under section 45
 * it is a pickup. calcStat sets kind and index after spawn: kinds 0 and 1 get an item sprite from
 * GameData, and kind 5 carries an amount in index. resetState picks a speed and direction, and
 * draw moves the pickup along an arc toward a ground stop while it renders. It shows a coloured
 * name when the player overlaps it, and updateStatus hands it to the player or collects it. Under
 * section 52 it is a camera zone. It reads its settings from stats once, locks the camera bounds
 * when the player enters its widened rectangle, and finishes when a countdown ends or when the
 * camera is clamped and no linked actors were counted.
 */
package game.actor;

import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import com.game.render.gl.SuitedAnimation;
import com.game.render.map.TileMap;
import app.game.BattleScene;
import app.game.GameUtils;
import app.game.ResourceLoader;
import app.screen.Camera;
import app.res.SoundManager;
import app.canvas.CanvasPainter;

public final class WanderingMonster extends Actor {
    public int kind;
    public int index;
    public int bonus;
    private SuitedAnimation itemSprite;
    /**
     * Horizontal pixels per drawn frame; the sign matches movingRight, and each frame moves it 2
     * closer to zero.
     */
    int speed = 10;
    /**
     * Vertical pixels per drawn frame, rising by one each frame until it reaches groundY.
     */
    int verticalSpeed = -7;
    int horizontalStep = 0;
    int verticalStep = 0;
    int frameCount = 0;
    /**
     * Upper limit for verticalSpeed; the fall stops once verticalSpeed reaches it, so a larger
     * value means a longer drop.
     */
    int groundY = 0;
    boolean movingRight = true;
    /**
     * A positive value delays drawing and motion by that many draw calls. At 0 the pickup sound
     * plays once, and -1 marks that it has played.
     */
    public int cooldown = 0;
    /** Minimum spawn speed. */
    public final int minSpeed = 5;
    /** Maximum spawn speed. */
    public final int maxSpeed = 18;
    public int targetId = -1;
    /** True while this drop overlaps the player; the name label is drawn only then. */
    public boolean touching = false;

    @Override
    public final void resetState() {
        super.resetState();
        // Under section 52 this flag marks that the settings have not yet been read; updateStatus
        // reads them once and clears it.
        addFlags(1074266112);
        if (hasAbility(8)) {
            clearCtrlFlags();
            lockControl();
        }
        this.verticalSpeed = -10;
        this.groundY = 13;
        // The pickup moves away from the player, or picks a random side when there is no player or
        // it is kind 5.
        if (BattleScene.player == null || this.kind == 5) {
            if (GameUtils.randomRange(0, 1) == 0) {
                this.movingRight = true;
            } else {
                this.movingRight = false;
            }
        } else if (this.posX > BattleScene.player.posX) {
            this.movingRight = true;
        } else {
            this.movingRight = false;
        }
        // With the default verticalSpeed of -10 and groundY of 13, draw moves the pickup through
        // 23 frames with a net drop of 23 pixels, since -10 plus -9 and so on up to 12 sums to 23.
        this.speed = GameUtils.randomRange(this.minSpeed, this.maxSpeed);
        if (!this.movingRight) {
            this.speed = -this.speed;
        }
        // The ground stop below depends on the player, so with no player the default is kept.
        if (BattleScene.player == null) {
            return;
        }
        int playerX = BattleScene.player.posX;
        int speed = this.speed;
        int playerY = BattleScene.player.posY >> 8;
        // Column of 32-pixel tiles under the pickup; the loop finds the first row from the top
        // whose attribute cell is non-zero, or -1 if there is none.
        int tileX = (this.posX >> 8) / 32;
        {
            int i;
            for (i = 0; i < TileMap.getInstance().mapHeight; i++) {
                if (TileMap.getInstance().attributeLayer[TileMap.getInstance().stride * i + tileX] != 0) {
                    break;
                }
            }
            if (i >= TileMap.getInstance().mapHeight) {
                i = -1;
            }
            // For example, a first solid row of 10 and a player at pixel y 200 give groundY = 330
            // - 200 + 5 = 135.
            if (playerY < i * 33) {
                this.groundY = (i * 33 - (BattleScene.player.posY >> 8)) + 5;
            }
            // Near the bottom two rows the ground stop is measured from row mapHeight - 3 instead.
            if (playerY >= (TileMap.getInstance().mapHeight - 2) * 32) {
                this.groundY = ((TileMap.getInstance().mapHeight - 3) * 32 - (BattleScene.player.posY >> 8)) + 5;
            }
        }
    }

    /**
     * Must run after spawn: it sets kind and index and builds the sprite. A missing table entry
     * (-1) releases the pickup at once.
     */
    public final void calcStat(int kind0, int index) {
        this.kind = kind0;
        this.index = index;
        this.bonus = 0;
        switch (kind0) {
            case 0:
                this.itemSprite = new SuitedAnimation(ResourceLoader.imageArrayA[69]);
                this.itemSprite.setOffset(this.posX >> 8, this.posY >> 8);
                if (GameData.mobStats[this.index][0] == -1) {
                    releaseSlotState();
                    releaseSprite();
                    break;
                }
                this.itemSprite.startAction(GameData.mobStats[this.index][0]);
                // Display tiers 0 to 5 map to frames 0 to 5; any other tier uses frame 0.
                switch (Equipment.getDisplayTier(this.index)) {
                    case 0:
                        setFrame(0);
                        break;
                    case 1:
                        setFrame(1);
                        break;
                    case 2:
                        setFrame(2);
                        break;
                    case 3:
                        setFrame(3);
                        break;
                    case 4:
                        setFrame(4);
                        break;
                    case 5:
                        setFrame(5);
                        break;
                    default:
                        setFrame(0);
                        break;
                }
                // Only entries whose column 8 is 0 get a random bonus, drawn up to difficulty - 1:
                // 3 by default, 4 for tower 1 and 5 for tower 2.
                if (GameData.mobStats[this.index][8] == 0) {
                    int difficulty = 3;
                    switch (BattleScene.selectedTower) {
                        case 1:
                            difficulty = 4;
                            break;
                        case 2:
                            difficulty = 5;
                            break;
                    }
                    this.bonus = GameUtils.randomRange(0, difficulty - 1);
                    return;
                }
                return;
            case 1:
                this.itemSprite = new SuitedAnimation(ResourceLoader.imageArrayA[69]);
                this.itemSprite.setOffset(this.posX >> 8, this.posY >> 8);
                if (GameData.petStats[this.index][0] == -1) {
                    releaseSlotState();
                    releaseSprite();
                    return;
                }
                this.itemSprite.startAction(GameData.petStats[this.index][0]);
                setFrame(0);
                return;
            case 5:
                this.sprite.setScene(ResourceLoader.imageArrayA[69]);
                // Amounts 1 to 14 use frame 128, amounts 15 to 44 use frame 127, and zero,
                // negative values or 45 and up use frame 126.
                if (index > 0 && index < 15) {
                    setFrame(128);
                    return;
                } else if (index < 15 || index >= 45) {
                    setFrame(126);
                    return;
                } else {
                    setFrame(127);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final void draw(CanvasPainter painter) {
        // Every section except 45 draws normally.
        switch (ResourceLoader.sectionFlags[this.typeId]) {
            case 45:
                if (this.cooldown <= 0) {
                    if (this.kind != 5 && this.cooldown == 0) {
                        switch (Equipment.getEquipKind((byte) this.kind, (short) this.index)) {
                            case 1:
                                BattleScene.resourceLoader.playSound((int) SoundManager.DRUG);
                                break;
                            case 3:
                                BattleScene.resourceLoader.playSound((int) SoundManager.SYMBOL);
                                break;
                            case 4:
                                BattleScene.resourceLoader.playSound((int) SoundManager.JEWEL);
                                break;
                            case 8:
                                BattleScene.resourceLoader.playSound((int) SoundManager.SYMBOL);
                                break;
                            case 9:
                                BattleScene.resourceLoader.playSound((int) SoundManager.SYMBOL);
                                break;
                            case 10:
                                BattleScene.resourceLoader.playSound((int) SoundManager.EQUIP);
                                break;
                            default:
                                break;
                        }
                    }
                    this.cooldown = -1;
                    if (this.itemSprite != null) {
                        this.itemSprite.setOffset(this.posX >> 8, this.posY >> 8);
                        // Kinds 0 and 1 with an item sprite move and animate that sprite. Without
                        // one, including kind 5, the else branch below applies the same motion to
                        // the actor's own sprite.
                        this.itemSprite.advanceFrame();
                        this.itemSprite.drawWithSuit(painter, null);
                        if (this.kind != 5) {
                            // For example, a speed of 9 moves 9, 7, 5, 3 and 1 pixels and then
                            // stops at -1, 25 pixels in all.
                            if (this.movingRight) {
                                if (this.speed > 0) {
                                    this.horizontalStep = 0;
                                    this.horizontalStep += this.speed;
                                    this.speed -= 2;
                                    this.posX += this.horizontalStep << 8;
                                }
                            } else if (this.speed < 0) {
                                this.horizontalStep = 0;
                                this.horizontalStep += this.speed;
                                this.speed += 2;
                                this.posX += this.horizontalStep << 8;
                            }
                            if (this.verticalSpeed < this.groundY) {
                                this.verticalStep = 0;
                                this.verticalStep += this.verticalSpeed;
                                this.verticalSpeed++;
                                this.posY += this.verticalStep << 8;
                                this.frameCount++;
                                // While falling, the sprite cycles through four frames, one per
                                // draw; -1 hands the animation back once it lands.
                                this.itemSprite.overrideAnim = this.frameCount % 4;
                            } else {
                                this.itemSprite.overrideAnim = -1;
                            }
                            // Within 5 pixels of either map edge, the pickup turns back toward the
                            // inside and its speed is negated.
                            if ((this.posX >> 8) - 5 <= 0) {
                                this.movingRight = true;
                                this.speed = -this.speed;
                            }
                            if ((this.posX >> 8) + 5 >= TileMap.getInstance().pixelWidth) {
                                this.movingRight = false;
                                this.speed = -this.speed;
                            }
                            // Screen position: world pixels minus the camera, with the label 10
                            // pixels lower.
                            int lx = (this.posX >> 8) - Camera.cameraX;
                            int ly = ((this.posY >> 8) - Camera.cameraY) + 10;
                            String name = "";
                            if (this.touching) {
                                switch (this.kind) {
                                    case 0:
                                        name = GameData.mobNames[this.index][0];
                                        break;
                                    case 1:
                                        name = GameData.petNames[this.index][0];
                                        break;
                                }
                            }
                            int color;
                            // Pets take their tier from petSkillsA, column 4 or column 1 depending
                            // on petStats column 7; other kinds use Equipment.getTier. Tiers 0 to
                            // 4 choose a colour, and anything else is black.
                            switch (this.kind == 1
                                    ? GameData.petStats[this.index][7] == 1 ? GameData.petSkillsA[this.index][4] : GameData.petSkillsA[this.index][1]
                                    : (short) Equipment.getTier(this.index)) {
                                case 0:
                                    color = 14540253;
                                    break;
                                case 1:
                                    color = 1172968;
                                    break;
                                case 2:
                                    color = 12660479;
                                    break;
                                case 3:
                                    color = 15770712;
                                    break;
                                case 4:
                                    color = 16770560;
                                    break;
                                default:
                                    color = 0;
                                    break;
                            }
                            // For non-pets, mobSkillsB column 9 overrides the tier colour: 1 to
                            // 999 give one colour, and 1000 or 1001 give the tier 4 colour.
                            if (this.kind != 1) {
                                if (GameData.mobSkillsB[this.index][9] > 0 && GameData.mobSkillsB[this.index][9] < 1000) {
                                    color = 840716;
                                } else if (GameData.mobSkillsB[this.index][9] == 1000) {
                                    color = 16770560;
                                } else if (GameData.mobSkillsB[this.index][9] == 1001) {
                                    color = 16770560;
                                }
                            }
                            // A positive bonus is shown in parentheses after the name.
                            String label = this.bonus > 0
                                    ? new StringBuilder(String.valueOf(name)).append("(").append(this.bonus).append("孔)").toString()
                                    : name;
                            if (this.touching) {
                                GameUtils.drawOutlinedText(painter, label, lx, ly, 17, color, 0);
                            }
                        }
                    } else {
                        if (this.movingRight) {
                            if (this.speed > 0) {
                                this.horizontalStep = 0;
                                this.horizontalStep += this.speed;
                                this.speed -= 2;
                                this.posX += this.horizontalStep << 8;
                            }
                        } else if (this.speed < 0) {
                            this.horizontalStep = 0;
                            this.horizontalStep += this.speed;
                            this.speed += 2;
                            this.posX += this.horizontalStep << 8;
                        }
                        if (this.verticalSpeed < this.groundY) {
                            this.verticalStep = 0;
                            this.verticalStep += this.verticalSpeed;
                            this.verticalSpeed++;
                            this.posY += this.verticalStep << 8;
                            this.frameCount++;
                            this.sprite.overrideAnim = this.frameCount % 4;
                        } else {
                            this.sprite.overrideAnim = -1;
                        }
                        if ((this.posX >> 8) - 5 <= 0) {
                            this.movingRight = true;
                            this.speed = -this.speed;
                        }
                        if ((this.posX >> 8) + 5 >= TileMap.getInstance().pixelWidth) {
                            this.movingRight = false;
                            this.speed = -this.speed;
                        }
                    }
                    super.draw(painter);
                    return;
                }
                this.cooldown--;
                return;
            default:
                super.draw(painter);
                return;
        }
    }

    @Override
    public final boolean updateStatus() {
        if (!super.updateStatus()) {
            return false;
        }
        switch (ResourceLoader.sectionFlags[this.typeId]) {
            case 45:
                // A kind 5 pickup within 100 pixels of the player (squared distance at most 10000)
                // closes a fifth of the gap each tick; at 50 pixels away it moves 10.
                if (this.kind == 5 && GameUtils.power((this.posX >> 8) - (BattleScene.player.posX >> 8), 2) + GameUtils.power((this.posY >> 8) - (BattleScene.player.posY >> 8), 2) <= 10000) {
                    this.posX -= (this.posX - BattleScene.player.posX) / 5;
                    this.posY -= (this.posY - BattleScene.player.posY) / 5;
                }
                copyBox(1, this.hitBox);
                BattleScene.player.copyBox(1, this.targetBox);
                // Moves the top of the player's box down by three quarters of its height, so only
                // the bottom quarter counts. A box from 100 to 180 becomes 160 to 180.
                this.targetBox[1] += ((this.targetBox[3] - this.targetBox[1]) * 3) >> 2;
                if (GameUtils.rectsIntersect(this.hitBox, this.targetBox)) {
                    switch (this.kind) {
                        case 0:
                            this.touching = true;
                            // Kinds 0 and 1 only offer themselves to the player and stay in place;
                            // kind 5 is collected at once and released.
                            BattleScene.player.findInvSlot(this);
                            break;
                        case 1:
                            this.touching = true;
                            BattleScene.player.findInvSlot(this);
                            break;
                        case 5:
                            BattleScene.resourceLoader.playSound((int) SoundManager.GET_GOLD);
                            BattleScene.addScore(this.index);
                            BattleScene.addLogMessage(new StringBuilder(String.valueOf(this.index)).append("金币").toString());
                            BattleScene.showToast("获得金币:" + this.index);
                            releaseSlotState();
                            releaseSprite();
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // Once they separate, the player's pickup target is cleared, but only if it still
                // points at this pickup.
                if (BattleScene.player.getPickupTarget() == this) {
                    BattleScene.player.findInvSlot((WanderingMonster) null);
                }
                this.touching = false;
                break;
            case 52:
                // Runs on the first tick only: copies stats into flags2 slots 0 to 3 and 8 to 19,
                // then clears the flag and resets the count.
                if (hasFlag(1074266112)) {
                    BattleScene.triggerDone = false;
                    this.flags2[0] = readStat(16399);
                    this.flags2[1] = readStat(16400);
                    this.flags2[2] = readStat(16401);
                    this.flags2[3] = readStat(16402);
                    this.flags2[8] = readStat(16403);
                    this.flags2[9] = readStat(16404);
                    this.flags2[10] = readStat(16405);
                    this.flags2[11] = readStat(16406);
                    this.flags2[12] = readStat(16407);
                    this.flags2[13] = readStat(16408);
                    this.flags2[14] = readStat(16409);
                    this.flags2[15] = readStat(16410);
                    this.flags2[16] = readStat(16411);
                    this.flags2[17] = readStat(16412);
                    this.flags2[18] = readStat(16413);
                    this.flags2[19] = readStat(16414);
                    clearFlags(1074266112);
                    this.reviveCount = 0;
                }
                // Actors whose spareFlag is already set are skipped, so each is counted at most
                // once while the flag stays set. An actor counts when its slot stat resolves to
                // this zone and its flag test passes, and reviveCount only grows after the first
                // tick.
                for (int i = BattleScene.pendingCount; i >= 0; i = BattleScene.nextActor[i]) {
                    Actor target = BattleScene.actors[i];
                    if (!target.spareFlag && target.hasAbility(1)) {
                        target.spareFlag = true;
                        switch (ResourceLoader.sectionFlags[target.typeId]) {
                            case 20:
                            case 27: {
                                short slot = target.readStat(16399);
                                if (slot > 0) {
                                    TowerObject.lastTarget = BattleScene.actors[BattleScene.actorSlotMap[slot]];
                                }
                                if (TowerObject.lastTarget == this && !target.hasFlag(-2147483616) && target.hasFlag(-2147483584)) {
                                    this.reviveCount++;
                                }
                                break;
                            }
                            case 21:
                            case 25:
                            case 29: {
                                short slot = target.readStat(16399);
                                if (slot > 0) {
                                    MonsterAI.lastSpawned = BattleScene.actors[BattleScene.actorSlotMap[slot]];
                                }
                                if (MonsterAI.lastSpawned == this && target.hasFlag(-2147483584)) {
                                    this.reviveCount++;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                // flags2[14] acts as a timer when positive and finishes the zone when it reaches
                // 0. Without it, the zone finishes once the camera is clamped and no actors were
                // counted. For example, a value of 3 finishes on the third tick.
                if (this.flags2[14] <= 0) {
                    if (this.reviveCount == 0 && Camera.clamped && this.state != 4 && this.state != 124) {
                        // Finishing drops the zone as current, unclamps the camera and moves it to
                        // state 4.
                        current = null;
                        Camera.clamped = false;
                        setAction(4);
                        addFlags(1075838976);
                        pendingCommands = 0;
                        this.flags2[0] = 0;
                        this.flags2[1] = 0;
                    }
                } else {
                    this.flags2[14]--;
                    if (this.flags2[14] <= 0 && this.state != 4 && this.state != 124) {
                        current = null;
                        Camera.clamped = false;
                        setAction(4);
                        addFlags(1075838976);
                        pendingCommands = 0;
                        this.flags2[0] = 0;
                        this.flags2[1] = 0;
                    }
                }
                if (this.state == 4 || this.state == 124) {
                    if (this.state == 4) {
                        // flags2 slots 15 to 19 hold actor slot numbers. Each one that maps to a
                        // live actor gets frame 1 and a flag cleared; numbers outside
                        // actorSlotMap, or that map to a negative entry, are skipped.
                        for (int i = 0; i < 5; i++) {
                            if (this.flags2[i + 15] > 0) {
                                Actor bridge = null;
                                if (this.flags2[i + 15] < 0 || BattleScene.actorSlotMap.length <= this.flags2[i + 15] || BattleScene.actorSlotMap[this.flags2[i + 15]] < 0) {
                                    bridge = null;
                                } else {
                                    bridge = BattleScene.actors[BattleScene.actorSlotMap[this.flags2[i + 15]]];
                                }
                                if (bridge != null) {
                                    bridge.setFrame(1);
                                    bridge.clearFlags(-2147483616);
                                }
                            }
                        }
                        setAction(124);
                    } else if (this.state == 124 && (!BattleScene.waitingForTimer || BattleScene.clockTicks >= 90)) {
                        BattleScene.triggerDone = true;
                        releaseSlotState();
                    }
                } else {
                    readRect(this.netId, this.hitBox);
                    // The rectangle is stretched 800 pixels behind a player facing sign 1, or
                    // ahead otherwise, and clipped to the map.
                    if (BattleScene.player.getFacingSign() == 1) {
                        this.hitBox[0] = (short) (this.hitBox[0] - 800);
                        if (this.hitBox[0] <= 0) {
                            this.hitBox[0] = (short) 0;
                        }
                    } else {
                        this.hitBox[2] = (short) (this.hitBox[2] + 800);
                        if (this.hitBox[2] >= ((short) (BattleScene.clock.tileMap.pixelWidth - 1))) {
                            this.hitBox[2] = (short) (BattleScene.clock.tileMap.pixelWidth - 1);
                        }
                    }
                    BattleScene.player.copyBox(1, this.targetBox);
                    // Only one zone can hold the camera: it triggers only while Camera.clamped is
                    // false, and it then sets that flag.
                    if (!Camera.clamped && GameUtils.rectsIntersect(this.hitBox, this.targetBox)) {
                        current = this;
                        Camera.clamped = true;
                        this.hidden = true;
                        System.arraycopy(this.hitBox, 0, Camera.worldBounds, 0, 4);
                        // flags2 slots 8 to 11 being 0 opens the left, right, top and bottom
                        // bounds, in that order, to the map edges.
                        if (this.flags2[8] == 0) {
                            Camera.worldBounds[0] = (short) 0;
                        }
                        if (this.flags2[9] == 0) {
                            Camera.worldBounds[2] = (short) (BattleScene.clock.tileMap.pixelWidth - 1);
                        }
                        if (this.flags2[10] == 0) {
                            Camera.worldBounds[1] = (short) 0;
                        }
                        if (this.flags2[11] == 0) {
                            Camera.worldBounds[3] = (short) (BattleScene.clock.tileMap.pixelHeight - 1);
                        }
                        if (this.flags2[12] == 1) {
                            Camera.update(true);
                        } else {
                            Camera.update(false);
                        }
                    }
                }
                // Runs on every section 52 tick, even right after finishing clears
                // pendingCommands, putting animFrame into bits 24 and up.
                Actor.pendingCommands |= this.animFrame << 24;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public final boolean updateCombat() {
        if (!super.updateCombat()) {
            return false;
        }
        // Calls the overridden updateStatus above, so the section logic runs after the base combat
        // update succeeds.
        updateStatus();
        return true;
    }

    @Override
    public final byte[][] getMoveTable() {
        // Builds a new two-row table on each call: idleBytes and an empty row.
        return new byte[][]{idleBytes, new byte[0]};
    }

    /**
     * With the item sprite gone, draw moves and animates the actor's own sprite instead.
     */
    public final void releaseSprite() {
        if (this.itemSprite != null) {
            this.itemSprite = null;
        }
    }

    /**
     * Count of linked actors that point at this zone, found in updateStatus; a non-zero count
     * keeps the zone from finishing unless the timer in flags2[14] runs out.
     */
    public int reviveCount;
    /**
     * Set when this zone clamps the camera.
     */
    public boolean hidden;
}
