/*
 * Keeps a static table of mission actors and drives them from it. Each actor adds its settings as
 * one row when reset. calcBonus scans the rows against quest states to add overlays and to select
 * the row under a touch point, and calcStat keeps or drops that selection as the point moves.
 * loadHitBox applies each row's quest state to its actor's frame and flags. Selection state is
 * static, so one row is active at a time across all instances.
 */
package game.actor;

import app.game.BattleScene;
import app.game.Debug;
import app.game.GameUtils;
import app.game.ResourceLoader;
import app.canvas.CanvasPainter;
import app.screen.Camera;
import com.game.dialog.QuestReward;
import com.game.render.gl.SuitedAnimation;

public final class MissionEvent extends Actor {
	public SuitedAnimation overlay;
	/**
	 * Number of filled rows, and the index of the next row resetState writes.
	 */
	public static int loadIndex = 0;
	// Each row holds the settings of one mission actor; column 5 is its actor id.
	public static int[][] missionTable = new int[12][27];
	/**
	 * Set as a pair by calcBonus from column 11 of the touched row: a positive value gives
	 * equipActive, anything else gives finishPending.
	 */
	public static boolean equipActive = false;
	public static boolean finishPending = false;
	/**
	 * Selected row, or -1 for none; prevIndex matches it only after the same row is touched twice
	 * in a row.
	 */
	public static int activeIndex = -1;
	public static int prevIndex = -1;
	static int tickCounter = 0;
	// Touches arrive on the UI thread: the shared Actor.hitBox is the game thread's scratch box.
	private static final short[] touchBox = new short[4];

	/**
	 * Acts only while equipActive holds. It sets BattleScene.currentMap to the selected row's
	 * actor id and shows that actor's label when the HUD is off. It drops the whole selection once
	 * x,y fall outside the actor's box, and then does nothing until calcBonus selects a row again.
	 */
	public static void calcStat(int x, int y) {
		if (equipActive) {
			if (activeIndex < 0) {
				return;
			}
			tickCounter++;
			BattleScene.currentMap = missionTable[activeIndex][5];
			Actor missionActor = BattleScene.getActor(missionTable[activeIndex][5]);
			Actor.readRect(missionTable[activeIndex][5], touchBox);
			if (!BattleScene.hud.enabled) {
				BattleScene.hud.close();
				// The label joins the strings at columns 0 and 1 with "|-|", so both columns must
				// be valid indices into ResourceLoader.stringTableB.
				String missionID = String.valueOf(ResourceLoader.stringTableB[missionTable[activeIndex][0]])
						+ "|-|"
						+ ResourceLoader.stringTableB[missionTable[activeIndex][1]];
				// The label position is the actor's pixel position minus the camera; e.g. posX
				// 25600 with cameraX 40 gives screen x 60.
				BattleScene.hud.setTextAt("#Equip_Green#" + missionID, (missionActor.posX >> 8) - Camera.cameraX,
						(missionActor.posY >> 8) - Camera.cameraY);
			}
			if (!GameUtils.rectContains(touchBox, x, y)) {
				equipActive = false;
				finishPending = false;
				activeIndex = -1;
				BattleScene.currentMap = -1;
				BattleScene.refreshStatusBar();
			}
		}
	}

	/**
	 * Scans every filled row: adds the quest overlay where a requirement is pending, and selects
	 * the row whose hit box holds x,y. Called with -1,-1 it only updates overlays and frames.
	 */
	public static void calcBonus(int x, int y) {
		for (int i = 0; i < loadIndex && i < missionTable.length; i++) {
			int questId = missionTable[i][2];
			int requireId1 = missionTable[i][8];
			int requireId2 = missionTable[i][14];
			int requireId3 = missionTable[i][20];
			if (QuestReward.table == null) {
				Debug.trace("Mission.missions未初始化!");
				break;
			}
			if (questId < 0 || questId >= QuestReward.table.length || QuestReward.table[questId] == null) {
				Debug.trace("Mission.missions未获取到" + questId + "编号的任务信息");
				continue;
			}
			// Rows whose requirement quests are each absent (negative id) or not started (state 0
			// or below) are skipped, leaving their frame and selection untouched.
			if ((requireId1 < 0 || QuestReward.table[requireId1].state <= 0)
					&& (requireId2 < 0 || QuestReward.table[requireId2].state <= 0)
					&& (requireId3 < 0 || QuestReward.table[requireId3].state <= 0)) {
				continue;
			}
			Actor missionActor = BattleScene.getActor(missionTable[i][5]);
			Actor.readRect(missionTable[i][5], touchBox);
			// Any requirement under way with status 0 adds the overlay; e.g. state 50 qualifies
			// and state 100 does not. The overlay is built once per actor and is never removed in
			// this class.
			if ((requireId1 >= 0 && QuestReward.table[requireId1].state < 100
					&& QuestReward.table[requireId1].state > 0 && QuestReward.table[requireId1].status == 0)
					|| (requireId2 >= 0 && QuestReward.table[requireId2].state != 100
							&& QuestReward.table[requireId2].state > 0
							&& QuestReward.table[requireId2].status == 0)
					|| (requireId3 >= 0 && QuestReward.table[requireId3].state != 100
							&& QuestReward.table[requireId3].state > 0
							&& QuestReward.table[requireId3].status == 0)) {
				MissionEvent actor = (MissionEvent) missionActor;
				if (actor.overlay == null) {
					actor.overlay = new SuitedAnimation(ResourceLoader.imageArrayA[66]);
					actor.overlay.startAction(0);
					actor.overlay.clearFlag(15);
				}
			}
			// A hit shows the frame one above the base frame in column 3; a miss restores the base
			// frame only when it differs.
			if (GameUtils.rectContains(touchBox, x, y)) {
				missionActor.setFrame(missionTable[i][3] + 1);
				// Touching the already active row makes prevIndex equal activeIndex, so the timer
				// starts only when the selection moves to another row; e.g. touching active row 2
				// again starts nothing.
				if (activeIndex == i) {
					prevIndex = activeIndex;
				} else {
					prevIndex = -1;
				}
				if (missionTable[i][11] > 0) {
					equipActive = true;
					finishPending = false;
					activeIndex = i;
				} else {
					equipActive = false;
					finishPending = true;
					activeIndex = i;
				}
				if (prevIndex != activeIndex) {
					BattleScene.startTimer(missionTable[i][0]);
				}
			} else if (missionActor.animFrame != missionTable[i][3]) {
				missionActor.setFrame(missionTable[i][3]);
			}
		}
	}

	/**
	 * Actors whose quest has begun (state above 0) are put back on their base frame with the flag
	 * bits set; the rest only lose those bits.
	 */
	public static void loadHitBox() {
		for (int i = 0; missionTable != null && i < loadIndex && i < missionTable.length; i++) {
			int questId = missionTable[i][2];
			if (QuestReward.table == null) {
				Debug.trace("Mission.missions未初始化!");
				break;
			}
			// As in calcBonus, questId is checked against both bounds of the table here.
			if (questId < 0 || questId >= QuestReward.table.length || QuestReward.table[questId] == null) {
				Debug.trace("Mission.missions未获取到" + questId + "编号的任务信息");
				continue;
			}
			if (QuestReward.table[questId].state > 0) {
				Actor missionActor = BattleScene.getActor(missionTable[i][5]);
				missionActor.setFrame(missionTable[i][3]);
				missionActor.addFlags(-2147483640);
			} else {
				BattleScene.getActor(missionTable[i][5]).clearFlags(-2147483640);
			}
		}
	}

	@Override
	public final void resetState() {
		super.resetState();
		activeIndex = -1;
		activeIndex = -1;
		prevIndex = -1;
		// Rows are recorded only while fewer than 12 exist. Columns 11, 17 and 23 all take stat
		// 16399.
		if (loadIndex != 12) {
			missionTable[loadIndex][0] = readStat(16400);
			missionTable[loadIndex][1] = readStat(16401);
			missionTable[loadIndex][2] = readStat(16403);
			missionTable[loadIndex][3] = readStat(16402);
			missionTable[loadIndex][4] = readStat(16404);
			// The netId in column 5 is what the static methods pass to BattleScene.getActor and
			// Actor.readRect.
			missionTable[loadIndex][5] = netId;
			missionTable[loadIndex][6] = readStat(16405);
			missionTable[loadIndex][7] = readStat(16406);
			missionTable[loadIndex][8] = readStat(16407);
			missionTable[loadIndex][9] = readStat(16408);
			missionTable[loadIndex][10] = readStat(16409);
			missionTable[loadIndex][11] = readStat(16399);
			missionTable[loadIndex][12] = readStat(16410);
			missionTable[loadIndex][13] = readStat(16411);
			missionTable[loadIndex][14] = readStat(16412);
			missionTable[loadIndex][15] = readStat(16413);
			missionTable[loadIndex][16] = readStat(16414);
			missionTable[loadIndex][17] = readStat(16399);
			missionTable[loadIndex][18] = readStat(16415);
			missionTable[loadIndex][19] = readStat(16416);
			missionTable[loadIndex][20] = readStat(16417);
			missionTable[loadIndex][21] = readStat(16418);
			missionTable[loadIndex][22] = readStat(16419);
			missionTable[loadIndex][23] = readStat(16399);
			missionTable[loadIndex][24] = readStat(16420);
			missionTable[loadIndex][25] = readStat(16421);
			missionTable[loadIndex][26] = readStat(16422);
			loadIndex++;
			// Runs after the increment so the new row lies within the loadIndex bound.
			calcBonus(-1, -1);
		}
		// Selection is cleared after calcBonus as well, so a reset always ends with no row
		// selected.
		tickCounter = 0;
		prevIndex = -1;
		activeIndex = -1;
	}

	@Override
	public final void draw(CanvasPainter g) {
		// The overlay is drawn only when there is a sprite, on top of it at the same pixel
		// position.
		if (sprite != null) {
			sprite.setOffset(posX >> 8, posY >> 8);
			sprite.advanceFrame();
			sprite.drawWithSuit(g, null);
			if (overlay != null) {
				overlay.setOffset(posX >> 8, posY >> 8);
				overlay.advanceFrame();
				overlay.drawWithSuit(g, null);
			}
		}
	}

	@Override
	public final boolean updateCombat() {
		super.updateCombat();
		// The flag is cleared before loadHitBox, so the table refresh runs once per setting of the
		// flag.
		if (hasFlag(1074266112)) {
			clearFlags(1074266112);
			loadHitBox();
		}
		return true;
	}
}
