package com.game.render.gl;

import app.game.BattleScene;
import app.game.GameUtils;
import app.game.ResourceLoader;
import app.res.SoundManager;
import com.game.render.SpriteData;
import app.canvas.CanvasPainter;

import android.graphics.Matrix;

public abstract class SpriteActor {

    public static boolean releaseCached = false;
    public static boolean halfRate = false;
    public int actionId;

    public int prevActionId;

    public int sequenceIndex;

    protected int frameTicks;

    protected int subIndex;

    public int stateFlags;

    protected int layer;

    public int spare;

    protected int reserved;

    public AnimationData scene;

    public short[] frameData = new short[12];

    private static short[] scratchA = new short[4];

    private static short[] scratchB = new short[4];

    public Matrix transform = new Matrix();
    public int rotation = 0;


    public int overrideAnim = -1;
    public boolean looping = false;
    public boolean startPending = false;
    public boolean started = false;

    public int frameIndex = 0;


    public int[] jitterX;
    public int[] jitterY;
    public boolean flipped;

    public boolean inBounds = false;

    public static SuitedAnimation[] pool = new SuitedAnimation[15];

    public static int poolCount = 0;

    /**
     * Default constructor without scene data.
     */
    public SpriteActor() {
    }

    /**
     * Constructor that binds an {@link AnimationData} scene.
     * @param scene animation data of this actor
     */
    public SpriteActor(AnimationData scene) {
        this.scene = scene;
    }


    /**
     * Copies the two boxes of the current action and sequence frame into
     * the frame data; the x values are mirrored when the layer is -1.
     */
    private void buildFrame() {
        // The two groups come back in different scratch arrays, so part1 is still intact after the
        // second call.
        short[] part1 = getOffsets((byte) 1, actionId, sequenceIndex);
        short[] part2 = getOffsets((byte) 2, actionId, sequenceIndex);
        setFrameValue(1, part1[1]);
        setFrameValue(3, part1[3]);
        setFrameValue(5, part2[1]);
        setFrameValue(7, part2[3]);
        // Entries 0–7 hold the two boxes as (left, top, right, bottom), 8–9 repeat the first box's
        // x values, and 10–11 hold its centre.
        setFrameValue(11, (part1[1] + part1[3]) >> 1);
        // Mirroring negates the x values and swaps left and right, so left stays at or below
        // right. For example, left 10 and right 30 become -30 and -10, and the centre -(40 >> 1) =
        // -20.
        if (layer == -1) {
            setFrameValue(0, -part1[2]);
            setFrameValue(2, -part1[0]);
            setFrameValue(4, -part2[2]);
            setFrameValue(6, -part2[0]);
            setFrameValue(8, -part1[2]);
            setFrameValue(9, -part1[0]);
            setFrameValue(10, -((part1[2] + part1[0]) >> 1));
        } else {
            setFrameValue(0, part1[0]);
            setFrameValue(2, part1[2]);
            setFrameValue(4, part2[0]);
            setFrameValue(6, part2[2]);
            setFrameValue(8, part1[2]);
            setFrameValue(9, part1[0]);
            setFrameValue(10, (part1[2] + part1[0]) >> 1);
        }
    }

    /**
     * Step size for advancing the tick counter.
     *
     * @return 3, or 1 when flipped or halfRate is set
     */
    private int stepSize() {
        // A step of 3 against a frame length counted in units of 3 ticks means one call per unit;
        // a step of 1 stretches every frame to three times as many calls.
        return (!this.flipped && !halfRate) ? 3 : 1;
    }

    /**
     * Checks whether the tick counter is still inside the duration of the
     * current sequence frame and stores the result in {@link #inBounds}.
     */
    private boolean checkFrameRange() {
        boolean inBounds = true;
        short offset = scene.labelOffsets[actionId];
        boolean outOfBounds = false;
        try {
            // A frame lasts (5-bit duration from bits 10–14 of the even partBounds entry +
            // subIndex) * 3 ticks. For example, a duration of 4 with subIndex 0 gives 12 ticks,
            // which is 4 calls at step 3 or 12 calls at step 1.
            if (((frameTicks)
                    < ((scene.partBounds[offset + (sequenceIndex << 1)] >> 10 & 0x1F /* 11111 = 31 */) + subIndex)
                    * 3)) {
                this.inBounds = true;
            } else {
                this.inBounds = false;
                outOfBounds = true;
            }

        } catch (Exception e) {
            // An index outside the tables counts as out of range, so the caller moves on to the
            // next frame instead of throwing.
            outOfBounds = true;
        }


        if (outOfBounds) {
            inBounds = false;
        }
        // This returns the local result. The field is only written on the normal path and keeps
        // its old value when an exception was caught.
        return inBounds;
    }

    /**
     * Release the frame data.
     */
    public void releaseFrameData() {
        // After this, buildFrame and setFrameValue throw until frameData is assigned again.
        if (this.frameData != null) {
            this.frameData = null;
        }
    }

    /**
     * Set the currently displayed action ID.
     * @param actionID Action ID to set
     */
    public final void setActionId(int actionID) {
        this.actionId = actionID;
    }

    /**
     * Sets flag 0x01, starts the given action and then jumps to the given
     * sequence index.
     *
     * @param actionId action to start
     * @param sequenceIndex sequence index to continue from
     */
    public final void restartAt(int actionId, int sequenceIndex) {
        // The flag must be set before startAction so that the tick counter starts at -1.
        addFlag(0x01);
        startAction(actionId);
        // This only moves the index. frameData still holds the boxes of the frame chosen by
        // startAction until the next buildFrame.
        setSequenceIndex(sequenceIndex);
    }

    /**
     * Set the scene data.
     * @param scene animation data of this actor
     */
    public final void setScene(AnimationData scene) {
        this.scene = scene;
    }

    /**
     * Set a control flag.
     * <p>
     * Calling with {@code 0x10} instead clears the flags {@code 0x0F}
     * (see {@link #clearFlag(int)}).
     * </p>
     *
     * @param flag flag value to add
     */
    public final void addFlag(int flag) {
        // 0x10 is not stored as a bit. It clears 0x01–0x08 instead, which also resets the sequence
        // index.
        if (flag == 0x10) {
            clearFlag(0x0F);
        } else {
            this.stateFlags |= flag;
        }
    }

    /**
     * Write a single value into the frame data.
     * @param index storage index
     * @param value value to store
     */
    public final void setFrameValue(int index, int value) {
        this.frameData[index] = (short)value;
    }

    /**
     * Returns the box of the given action and sequence frame.
     * <p>
     * The returned array is shared and overwritten by the next call.
     * </p>
     *
     * @param which box group (1 or 2)
     * @param actId action ID
     * @param sequenceIdx sequence index
     * @return the four box values, or null for any other group
     */
    public final short[] getOffsets(byte which, int actId, int sequenceIdx) {
        // The low 10 bits of the even partBounds entry select the part. Each part owns two bytes
        // in pairBytes, one per box group. Each byte indexes a 4-short box, so byte 3 reads shorts
        // 12..15.
        int partId = scene.partBounds[scene.labelOffsets[actId] + (sequenceIdx << 1)] >> 0 & 0x03FF /* 10 bits */;
        // Any group other than 1 or 2 leaves this null.
        short[] res = null;
        switch (which) {
            case 1: {
                int off = (scene.pairBytes[partId << 1] & 0xFF/* 8 bits */) << 2;
                // The box is copied into a static scratch array. Another call for the same group,
                // from any actor, overwrites it.
                System.arraycopy(scene.groupData, off, scratchB, 0, 4);
                res = scratchB;
                break;
            }
            case 2: {
                int off = (scene.pairBytes[(partId << 1) + 1] & 0xFF) << 2;
                System.arraycopy(scene.boxData, off, scratchA, 0, 4);
                res = scratchA;
                break;
            }
        }
        return res;
    }

    /**
     * Set the current sequence index.
     * @param index sequence frame index
     */
    public final void setSequenceIndex(int index) {
        this.sequenceIndex = index;
    }

    /**
     * Set the extra duration added to the current sequence frame.
     * @param duration extra duration to set
     */
    public final void setSubIndex(int duration) {
        this.subIndex = duration;
    }

    /**
     * Get the currently bound animation scene.
     * @return current AnimationData, or null if none bound
     */
    public final AnimationData getScene() {
        return this.scene;
    }

    /**
     * Get the currently playing action ID.
     * @return current action ID
     */
    public final int getActionId() {
        return this.actionId;
    }

    /**
     * Test a flag.
     * @param flag flag value to test
     * @return true if the flag is currently set
     */
    public final boolean hasFlag(int flag) {
        // All bits of a multi-bit argument must be set for this to be true.
        return (this.stateFlags & flag) == flag;
    }

    /**
     * Tests whether a sequence frame carries any data: its packed value in
     * partBounds is non-zero, or any of the per-frame flag arrays is non-zero.
     *
     * @param actionIndex action index
     * @param sequenceIdx frame index within the action
     * @return true if the frame has data; false also when no scene is bound
     */
    public final boolean hasFrameData(int actionIndex, int sequenceIdx) {
        boolean ret = true;
        if (this.scene != null
                && this.scene.partBounds != null
                && this.scene.labelOffsets != null) {
            // The odd entry of each partBounds pair holds the frame's packed slot values, while
            // the even entry holds part id and duration.
            short size = this.scene.partBounds[this.scene.labelOffsets[actionIndex] + ((sequenceIdx << 1) + 1)];
            if (size == 0) {
                // The per-frame arrays have one entry per frame, while partBounds has two. That is
                // why labelOffsets is halved here. These arrays must be non-null whenever
                // partBounds is zero.
                if (this.scene.partFlagsA[(this.scene.labelOffsets[actionIndex] >> 1) + sequenceIdx] != 0
                        || this.scene.partFlagsC[(this.scene.labelOffsets[actionIndex] >> 1) + sequenceIdx] != 0
                        || this.scene.partFlagsB[(this.scene.labelOffsets[actionIndex] >> 1) + sequenceIdx] != 0
                        || this.scene.partFlagsD[(this.scene.labelOffsets[actionIndex] >> 1) + sequenceIdx] != 0
                        || this.scene.partFlagsE[(this.scene.labelOffsets[actionIndex] >> 1) + sequenceIdx] != 0
                        || this.scene.partFlagsF[(this.scene.labelOffsets[actionIndex] >> 1) + sequenceIdx] != 0) {
                    size = 1;
                }
            }
            if (size == 0) {
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Get the current sequence index.
     * @return current sequence index
     */
    public final int getSequenceIndex() {
        return this.sequenceIndex;
    }

    /**
     * Get slot A of the specified sequence frame.
     * <p>
     * Format ≥ 202 reads the separate array, older formats read
     * partBounds. Only the low 4 bits are returned.
     * </p>
     *
     * @param actionIndex action index
     * @param sequenceIdx frame index within the action
     * @return slot A (low 4 bits)
     */
    public final int getSlotA(int actionIndex, int sequenceIdx) {
        int stateA;
        if (AnimationData.formatVersion >= 202) {
            // Format 202 and later keep slot A in its own array. Older data packs A–D as four
            // nibbles of the odd partBounds entry.
            stateA = this.scene.partFlagsA[(this.scene.labelOffsets[actionIndex] >> 1) + sequenceIdx];
        } else {
            stateA = this.scene.partBounds[this.scene.labelOffsets[actionIndex] + ((sequenceIdx << 1) + 1)];
        }

        // The cast binds before the mask, so the result is always 0..15.
        return (short) stateA & 0x000F /* 0000_0000_0000_1111 */;
    }

    /**
     * Get slot B of the specified sequence frame.
     * <p>
     * Returns either the separate value or bits 4–7 of partBounds.
     * </p>
     *
     * @param actionIndex action index
     * @param sequenceIdx frame index within the action
     * @return slot B
     */
    public final int getSlotB(int actionIndex, int sequenceIdx) {
        int stateB;
        if (AnimationData.formatVersion >= 202) {
            stateB = this.scene.partFlagsB[(this.scene.labelOffsets[actionIndex] >> 1) + sequenceIdx];
        } else {
            // Bits 4–7. For example, 0x1234 gives 3.
            stateB = (this.scene.partBounds[this.scene.labelOffsets[actionIndex] + ((sequenceIdx << 1) + 1)] & 0x00F0 /* 0000_0000_1111_0000*/) >> 4;
        }

        return stateB;
    }

    /**
     * Get slot C of the specified sequence frame.
     * <p>
     * Returns either the separate value or bits 8–11 of partBounds.
     * </p>
     *
     * @param actionIndex action index
     * @param sequenceIdx frame index within the action
     * @return slot C
     */
    public final int getSlotC(int actionIndex, int sequenceIdx) {
        int stateC;
        if (AnimationData.formatVersion >= 202) {
            stateC = this.scene.partFlagsC[(this.scene.labelOffsets[actionIndex] >> 1) + sequenceIdx];
        } else {
            // Bits 8–11. For example, 0x1234 gives 2.
            stateC = (this.scene.partBounds[this.scene.labelOffsets[actionIndex] + ((sequenceIdx << 1) + 1)] & 0x0F00 /* 0000_1111_0000_0000 */) >> 8;
        }

        return stateC;
    }

    /**
     * Get slot D of the specified sequence frame.
     * <p>
     * Returns either the separate value or bits 12–15 of partBounds.
     * </p>
     *
     * @param actionIndex action index
     * @param sequenceIdx frame index within the action
     * @return slot D
     */
    public final int getSlotD(int actionIndex, int sequenceIdx) {
        int stateD;
        if (AnimationData.formatVersion >= 202) {
            stateD = this.scene.partFlagsD[(this.scene.labelOffsets[actionIndex] >> 1) + sequenceIdx];
        } else {
            // Bits 12–15. For example, 0x1234 gives 1. The mask is applied on the int, so a
            // negative short still gives 0..15.
            stateD = (this.scene.partBounds[this.scene.labelOffsets[actionIndex] + ((sequenceIdx << 1) + 1)] & 0XF000/* 1111_0000_0000_0000 */) >> 12;
        }

        return stateD;
    }

    /**
     * Get slot E of the specified sequence frame.
     * <p>
     * For format < 202 this always returns 0.
     * </p>
     *
     * @param actionIndex action index
     * @param sequenceIdx frame index within the action
     * @return slot E (or 0 for old format)
     */
    public final int getSlotE(int actionIndex, int sequenceIdx) {
        int stateE;
        if (AnimationData.formatVersion >= 202) {
            stateE = this.scene.partFlagsE[(this.scene.labelOffsets[actionIndex] >> 1) + sequenceIdx];
        } else {
            stateE = 0;
        }
        return stateE;
    }

    /**
     * Get slot F of the specified sequence frame.
     * <p>
     * For format < 202 this always returns 0.
     * </p>
     *
     * @param actionIndex action index
     * @param sequenceIdx frame index within the action
     * @return slot F (or 0 for old format)
     */
    public final int getSlotF(int actionIndex, int sequenceIdx) {
        int stateF;
        if (AnimationData.formatVersion >= 202) {
            stateF = this.scene.partFlagsF[(this.scene.labelOffsets[actionIndex] >> 1) + sequenceIdx];
        } else {
            stateF = 0;
        }
        return stateF;
    }

    /**
     * Clear a control flag.
     * <p>
     * Clearing {@code 0x0F} also resets the sequence index to 0.
     * </p>
     *
     * @param flag flag value to clear
     */
    public final void clearFlag(int flag) {
        // flag ^ -1 is the bitwise complement, so only the given bits are cleared.
        this.stateFlags &= (flag ^ -1);
        // Only an exact argument of 15 resets the index; clearing the bits one at a time does not.
        if (flag == 15) {
            this.sequenceIndex = 0;
        }
    }

    /**
     * Get the tick count within the current sequence frame.
     * @return tick count
     */
    public final int getFrameTicks() {
        return this.frameTicks;
    }

    /**
     * Start an action.
     * <p>
     * With flag 0x02 the sequence starts at its last frame, otherwise at
     * frame 0; with flag 0x01 the tick counter starts at -1.
     * </p>
     *
     * @param actionID target action ID
     * @return false if the action ID is negative
     */
    public final boolean startAction(int actionID) {
        if (actionID < 0) {
            return false;
        }
        // prevActionId must be saved before actionId is overwritten.
        this.spare = 0;
        this.prevActionId = this.actionId;
        this.actionId = actionID;
        if (hasFlag(0x02)) {
            // Backward play starts at the last frame, labelValues[action] - 1. This needs a bound
            // scene.
            this.sequenceIndex = this.scene.labelValues[this.actionId] - 1;
        } else {
            this.sequenceIndex = 0;
        }

        if (hasFlag(0x01)) {
            // A tick of -1 makes the first frame-range test see a value one lower than usual.
            this.frameTicks = -1;
        } else {
            this.frameTicks = 0;
        }

        // Clearing the end flag lets callers detect the finish of this new run.
        clearFlag(0x04);

        // This requires a bound scene and frameData not released.
        buildFrame();
        return true;
    }

    /**
     * Clears the flags 0x0F and resets ticks, sequence index, extra
     * duration and layer.
     */
    public final void resetState() {
        clearFlag(0xF);
        this.frameTicks = 0;
        this.sequenceIndex = 0;
        this.subIndex = 0;
        this.layer = 0;
    }

    /**
     * Set the layer; a layer of -1 mirrors the frame boxes.
     *
     * @param layer layer value to set
     */
    public final void setLayer(int layer) {
        this.layer = layer;
    }

    /**
     * Get the layer.
     * @return current layer value
     */
    public final int getLayer() {
        return this.layer;
    }

    /**
     * Calculate the total duration of an action by summing the duration
     * of each of its sequence frames.
     *
     * @param actionID action ID
     * @return total duration
     */
    public final int getTotalDuration(int actionID) {
        int total = 0;
        for (int i = 0; i < this.scene.labelValues[actionID]; i++) {
            // This uses the same 5-bit duration as checkFrameRange, without subIndex or the factor
            // of 3. For example, durations 2, 3 and 4 give 9.
            total += (this.scene.partBounds[this.scene.labelOffsets[actionID] + (i << 1)] >> 10 & 0x1F /* 11111 = 31 */);
        }
        return total;
    }

    /**
     * Get the total number of sequence frames for the specified action.
     * @param actionIndex action index
     * @return total number of sequence frames
     */
    public final int getSequenceLength(int actionIndex) {
        return this.scene.labelValues[actionIndex];
    }


    /**
     * Returns a copy of the first 4 of the 5 data bytes of the current action.
     * @return 4-byte array
     */
    public final byte[] getCoordinateBytes() {
        byte[] src = this.scene.dataBytes;
        int filelen = this.scene.labelKeys[this.actionId];
        // Records in dataBytes are 5 bytes long. Key 3 starts at byte 15, and bytes 15..18 are
        // copied.
        int off = filelen * 5;
        byte[] ret = new byte[4];
        System.arraycopy(src, off, ret, 0, ret.length);
        return ret;
    }

    /**
     * Advance the animation by one tick.
     * <p>
     * Unless flag 0x01 is set the tick counter grows by {@link #stepSize()};
     * once the current sequence frame has run out, the next frame is taken
     * (the previous one with flag 0x02). At the end of the action flag 0x04
     * is set; with flag 0x08 the last frame is kept, otherwise the action
     * wraps around.
     * </p>
     */
    public final void advanceFrame() {
        if (this.actionId >= 0 && this.scene != null && this.scene.labelValues != null) {
            if (hasFlag(0x02)) { /* plays backwards */


                // With flag 0x01 the counter never grows, and the end flag is set on every call.
                if (!hasFlag(0x01)) {
                    this.frameTicks += stepSize();
                } else {
                    addFlag(0x04);
                }

                short offset = this.scene.labelOffsets[this.actionId];
                try {
                    if (checkFrameRange()) {
                        return;
                    }
                    this.subIndex = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("***m_actionID=" + this.actionId + "$m_actorID==");
                    System.out.println("m_actionSequenceID =" + this.sequenceIndex);
                    System.out.println("offset =" + offset);
                    System.out.println("count=" + (this.scene.labelValues[this.actionId]));
                }
                this.frameTicks = 0;
                // The index is only moved once the current frame has used up its ticks.
                this.sequenceIndex--;
                if (this.sequenceIndex >= 0) {
                    buildFrame();
                    return;
                }
                addFlag(0x04);
                // With flag 0x08 the index goes back to 0 and the action holds its first frame.
                if (hasFlag(0x08)) {
                    this.sequenceIndex++;
                    return;
                }
                // Without flag 0x08 the index wraps to the last frame.
                this.sequenceIndex = (this.scene.labelValues[this.actionId]) - 1;
                buildFrame();
            } else {

                if (!hasFlag(0x01)) {
                    this.frameTicks += stepSize();
                } else {
                    addFlag(0x04);
                }

                if (this.scene == null || this.scene.labelOffsets == null) {
                    return;
                }
                short offset = this.scene.labelOffsets[this.actionId];
                try {
                    if (checkFrameRange()) {
                        return;
                    }
                    this.subIndex = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("***m_actionID=" + this.actionId);
                    System.out.println("m_actionSequenceID =" + this.sequenceIndex);
                    System.out.println("offset =" + offset);
                    System.out.println("count=" + (this.scene.labelValues[this.actionId]));
                }

                this.frameTicks = 0;
                this.sequenceIndex++;
                if (this.scene != null && this.scene.labelValues != null
                        && this.sequenceIndex < this.scene.labelValues[this.actionId]) {
                    buildFrame();
                } else {
                    addFlag(0x04);
                    if (hasFlag(0x08)) {
                        // With flag 0x08 the index returns to the last frame, which stays
                        // displayed.
                        this.sequenceIndex--;
                        return;
                    }
                    // Without flag 0x08 the action wraps to frame 0. The end flag 0x04 stays set.
                    this.sequenceIndex = 0;
                    buildFrame();
                }
            }
        }
    }

    /**
     * Draws the parts of the given action and sequence frame at the given
     * position.
     * <p>
     * First the suit entries are resolved and missing animations are
     * loaded; with {@link #releaseCached} the other variants are released.
     * On the first tick of a frame with data its sound is played. Each part
     * is then drawn, mirrored when {@code flip} is set; with
     * {@link #startPending} the parts are drawn with a random jitter.
     * </p>
     *
     * @param painter canvas painter
     * @param actionIndex action index
     * @param sequenceIdx frame index within the action
     * @param x screen x coordinate
     * @param y screen y coordinate
     * @param flip true for horizontal mirror
     * @param suitData suit entry list (null for no override)
     */
    public final void drawActor(CanvasPainter painter, int actionIndex, int sequenceIdx, int x, int y, boolean flip, short[] suitData) {
        short[] suitInfo = suitData;
        if (suitInfo == null) {
            suitInfo = this.scene.suitInfo;
        }
        // The suit entries are only applied when a suit list is passed. With null, scene.suitInfo
        // is chosen but the loop does not run.
        for (int i = 0; i < this.scene.entryCount && suitData != null && i < suitInfo.length; i++) {
            // The high byte selects the variant: 0 is the default entryIds[i], and n > 0 is
            // entryShortLists[i][n - 1].
            int sub = (suitInfo[i] >> 8 & 0xFF/* 8 bits */);
            if ((sub == 0 || sub - 1 >= 0) && (sub - 1 < 0 || scene.entryShortLists[i].length > 0)) {
                this.scene.originalIds[i] = sub == 0
                        ? this.scene.entryIds[i]
                        : this.scene.entryShortLists[i][sub -  1];
                // A variant is loaded and suited only the first time; later draws reuse the cached
                // animation.
                if (AnimationData.animations[this.scene.originalIds[i]] == null) {
                    AnimationData.loadFrame(this.scene.originalIds[i]);
                    AnimationData.animations[this.scene.originalIds[i]] = ResourceLoader.imageArrayB[this.scene.originalIds[i]];
                    if (this.scene.entryIds[i] < AnimationData.animations.length) {
                        AnimationData.animations[this.scene.originalIds[i]].copyFrom(AnimationData.animations[this.scene.entryIds[i]],
                                i, this.scene, this.scene.originalIds[i]);
                    }
                    // Releasing keeps only the selected variant in ResourceLoader.imageArrayB. The
                    // default and all other listed variants are freed.
                    if (releaseCached) {
                        short groupId = this.scene.originalIds[i];
                        if (this.scene.entryIds[i] != groupId && ResourceLoader.imageArrayB[this.scene.entryIds[i]] != null) {
                            ResourceLoader.imageArrayB[this.scene.entryIds[i]].dispose();
                            ResourceLoader.imageArrayB[this.scene.entryIds[i]] = null;
                        }
                        for (int j = 0; j < this.scene.entryShortLists[i].length; j++) {
                            if (this.scene.entryShortLists[i][j] != groupId && ResourceLoader.imageArrayB[this.scene.entryShortLists[i][j]] != null) {
                                ResourceLoader.imageArrayB[this.scene.entryShortLists[i][j]].dispose();
                                ResourceLoader.imageArrayB[this.scene.entryShortLists[i][j]] = null;
                            }
                        }
                    }
                }
            }
        }
        // The sound plays only on tick 0, so a frame triggers it once and not on every draw.
        if (hasFrameData(actionIndex, sequenceIdx) && this.frameTicks == 0) {
            int seid = 254;
            if (AnimationData.formatVersion  >= 203) {
                // The sound id is FE_SOUND_BASE plus the frame's category. A category of 254 means
                // no sound, the same as older formats.
                seid = SoundManager.FE_SOUND_BASE + this.scene.partCategories[(this.scene.labelOffsets[actionIndex] >> 1) + sequenceIdx];
                if (seid == SoundManager.FE_SOUND_BASE + 254) {
                    seid = 254;
                }
            }
            // Game.flagR also suppresses the sound.
            if (!(seid == 254 || BattleScene.flagR)) {
                SoundManager.getInstance().playSound(seid);
            }
        }
        this.transform.reset();
        this.transform.preRotate(rotation);
        this.transform.postTranslate(x, y);

        frameIndex++;
        if(this.scene != null && this.scene.partBounds != null && this.scene.labelOffsets != null){
            // This is the same 10-bit part id that getOffsets reads. flagBytes gives the number of
            // parts, and offsetTable gives the first part entry.
            int group = this.scene.partBounds[this.scene.labelOffsets[actionIndex] + (sequenceIdx << 1)] >> 0 & 0x3FF/* 10 bits */;

            // On the first pending draw, jitter arrays are allocated with one slot per part, and
            // ticks are frozen with flag 0x01.
            if(this.startPending && this.started && !this.looping) {
                this.jitterX = new int[this.scene.flagBytes[group]];
                jitterY = new int[this.scene.flagBytes[group]];


                addFlag(0x01);
            }
            for (int j = 0; j < this.scene.flagBytes[group]; j++) {
                int i = this.scene.offsetTable[group] + j;
                // The bits of frameValues used here are: 18–27 for the part index into intValues,
                // and 28–30 for the orientation code 0..7.
                int iGroup = this.scene.frameValues[i] >> 18 & 0x03FF /* 10 bits */;
                int bFilp = this.scene.frameValues[i] >> 28 & 0x07;/* 3 bits */
                int tx = this.scene.frameIndexPairs[i << 1];
                short ty = this.scene.frameIndexPairs[(i << 1) + 1];
                // The high half of the intValues entry selects the animation, and the low half
                // selects the frame within it.
                int subGroup = this.scene.intValues[iGroup] >> 16 & 0xFFFF /* 16 bits */;
                int seqMetaOffset = this.scene.intValues[iGroup] & 0xFFFF /* 16 bits */;
                SpriteData anim = this.scene.findAnimation(subGroup);

                if (anim != null) {
                    if (anim.sizes == null) {
                        continue;
                    }
                    if (flip) {
                        // Horizontal mirroring swaps orientation codes 0↔4 and 2↔5, and maps 1→6
                        // and 3→7. Codes 6 and 7 are left unchanged.
                        if (bFilp == 0) {
                            bFilp = 4;
                        } else if (bFilp == 4) {
                            bFilp = 0;
                        } else if (bFilp == 2) {
                            bFilp = 5;
                        } else if (bFilp == 5) {
                            bFilp = 2;
                        } else if (bFilp == 1) {
                            bFilp = 6;
                        } else if (bFilp == 3) {
                            bFilp = 7;
                        }

                        // Codes 6 and 7 are drawn turned, so their on-screen width is the sprite's
                        // height.
                        if (bFilp == 6 || bFilp == 7) {
                            tx = (-tx - anim.getHeight(seqMetaOffset));
                        } else {
                            tx = (-tx - anim.getWidth(seqMetaOffset));
                        }
                    }
                    if(!this.startPending || (this.startPending && this.started && !this.looping)) {
                        if(overrideAnim != -1)
                            anim.draw(painter, seqMetaOffset, x + tx, y + ty, overrideAnim);
                        else anim.draw(painter, seqMetaOffset, x + tx, y + ty, bFilp);
                        if(this.jitterX != null) {
                            do {
                                // Each jitter value is drawn from randomRange(0, 4) - 2 and
                                // retried until it is non-zero.
                                jitterX[j] = GameUtils.randomRange(0, 4) - 2;
                            } while(jitterX[j] == 0);
                            do {
                                jitterY[j] = GameUtils.randomRange(0, 4) - 2;
                            } while(jitterY[j] == 0);
                        }
                    } else {
                        if(j >= this.jitterX.length) continue;
                        if (j <= this.jitterX.length - 1 && jitterX[j] == 0)
                            do {
                                jitterX[j] = GameUtils.randomRange(0, 4) - 2;
                            } while(jitterX[j] == 0);
                        if(jitterY[j] == 0) do {
                            jitterY[j] = GameUtils.randomRange(0, 4) - 2;
                        } while(jitterY[j] == 0);
                        // The draw is abandoned for the remaining parts once a jittered part is
                        // off the 800 x 480 area under this test.
                        if((x + tx + jitterX[j] > 800 || x + tx + jitterX[j] < 0)
                                && (y + ty + jitterY[j] > 480 || x + tx + jitterX[j] < 0)) return;
                        anim.draw(painter, seqMetaOffset, x + tx + jitterX[j], y + ty + jitterY[j], frameIndex % 4);
                        // Doubling makes the offset grow with each draw. For example, 1 becomes 2,
                        // then 4, then 8 pixels.
                        jitterX[j] += jitterX[j];
                        jitterY[j] += jitterY[j];
                    }
                    painter.setClipRect(0, 0, 800, 480);
                }
            }

            // After the first pending draw, later draws go through the jitter branch.
            if(this.startPending && this.started && !this.looping) {
                this.started = false;
                this.looping = true;
            }
        }
    }

    /**
     * Draw all parts of the given frame group.
     *
     * <p>
     * Unlike {@link #drawActor}, no suits, sounds or jitter are handled and
     * the part animations are not checked for null.
     * </p>
     *
     * @param painter canvas painter
     * @param group frame group index
     * @param x screen x coordinate
     * @param y screen y coordinate
     * @param flip true for horizontal mirror
     */
    public final void drawParts(CanvasPainter painter, int group, int x, int y, boolean flip) {
        // Every part's animation must exist; a null from findAnimation throws here.
        for (int j = 0; j < this.scene.flagBytes[group]; j++) {
            int i = this.scene.offsetTable[group] + j;
            int iGroup = this.scene.frameValues[i] >> 18 & 0x03FF /* 10 bits */;
            int bFilp = this.scene.frameValues[i] >> 28 & 0x07;/* 3 bits */
            int tx = this.scene.frameIndexPairs[i << 1];
            short ty = this.scene.frameIndexPairs[(i << 1) + 1];
            int subGroup = this.scene.intValues[iGroup] >> 16 & 0xFFFF /* 16 bits */;
            int seqMetaOffset = this.scene.intValues[iGroup] & 0xFFFF /* 16 bits */;

            SpriteData anim = this.scene.findAnimation(subGroup);
            if (flip) {
                if (bFilp == 0) {
                    bFilp = 4;
                } else if (bFilp == 4) {
                    bFilp = 0;
                } else if (bFilp == 2) {
                    bFilp = 5;
                } else if (bFilp == 5) {
                    bFilp = 2;
                } else if (bFilp == 1) {
                    bFilp = 6;
                } else if (bFilp == 3) {
                    bFilp = 7;
                }

                // The same orientation mapping as drawActor, with turned codes using the height.
                if (bFilp == 6 || bFilp == 7) {
                    tx = (-tx - anim.getHeight(seqMetaOffset));
                } else {
                    tx = (-tx - anim.getWidth(seqMetaOffset));
                }
            }
            anim.draw(painter, seqMetaOffset, x + tx, ty + y, bFilp);
        }
    }

}
