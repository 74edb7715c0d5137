/*
 * Marker actors take one of three roles from their section flag. Role 30 shows a quest badge whose
 * animation follows the quest's state. Role 51 becomes the selected tower when it collides with
 * the player on screen state 4. Role 72 plays a hint above the player, followed by a completion
 * animation. updateCombat gates the role-72 sequence and, after a successful base update, calls
 * updateStatus for the per-role work; draw paints what those set.
 */
package game.actor;

import app.game.BattleScene;
import app.game.Debug;
import app.game.ResourceLoader;
import app.canvas.CanvasPainter;
import com.dralafen.items.StatTable;
import com.game.dialog.QuestReward;
import com.game.dialog.Settings;
import com.game.render.gl.SuitedAnimation;

public final class MissionMarker extends Actor {
	public SuitedAnimation hintSprite;
	public SuitedAnimation completeSprite;
	private boolean hasItem;
	private int missionState;
	private int requiredCount;
	private SuitedAnimation badge;
	private boolean active3;
	/**
	 * Ticks left in the hint. At 0 or below the completion sprite is drawn, and -10 marks that the
	 * player was already notified.
	 */
	public int hintCountdown = 0;
	public int frameLimit = 50;
	public boolean shown = false;

	/**
	 * Creates the badge once, and only for markers tied to a quest (missionState 0 or more).
	 */
	private void loadHitBox() {
		if (missionState < 0) {
			return;
		}
		if (badge == null) {
			badge = new SuitedAnimation(ResourceLoader.imageArrayA[74]);
		}
	}

	/**
	 * On the reset flag, copies the stat table entry for dataIndex into stats and marks hasItem
	 * when its hp is positive. Every call then rereads the mission settings, and a nameId of 0 or
	 * more turns the name on.
	 */
	private void clampToArena() {
		if (hasFlag(1074266112)) {
			if (dataIndex != -1) {
				stats[1] = stats[2] = StatTable.getHp(dataIndex);
				stats[5] = StatTable.getAttack(dataIndex);
				stats[6] = StatTable.getDefense(dataIndex);
				stats[8] = StatTable.getAccuracy(dataIndex);
				stats[9] = StatTable.getDodge(dataIndex);
				stats[10] = StatTable.getCritical(dataIndex);
				stats[7] = StatTable.getExpDrop(dataIndex);
				if (stats[1] > 0) {
					hasItem = true;
				}
			}
			loadHitBox();
			clearFlags(1074266112);
		}
		missionState = readStat(16399);
		requiredCount = readStat(16400);
		nameId = readStat(16401);
		spareC = readStat(16402);
		if (nameId >= 0) {
			showName = true;
		}
	}

	@Override
	public final void draw(CanvasPainter g1) {
		if (Settings.enabled) {
			switch (ResourceLoader.sectionFlags[typeId]) {
				case 30: {
					clampToArena();
				}
			}
		}
		super.draw(g1);
		if (active3) {
			badge.advanceFrame();
			badge.setOffset(posX >> 8, posY >> 8);
			badge.drawWithSuit(g1, null);
		}
		if (ResourceLoader.sectionFlags[typeId] == 72) {
			if (!hasFlag(-2147483616) && shown) {
				int playerX = BattleScene.player.posX >> 8;
				int playerY = BattleScene.player.posY >> 8;
				BattleScene.player.copyBox(1, targetBox);
				// The hint sits one box-1 height above the player; e.g. y 200 with a box from 10
				// to 50 gives 160.
				playerY -= targetBox[3] - targetBox[1];
				if (hintSprite != null) {
					hintSprite.setOffset(playerX, playerY);
					hintSprite.advanceFrame();
					if (hintCountdown > 0) {
						hintSprite.drawWithSuit(g1, null);
					} else {
						// The -10 sentinel makes the player's calcStat(30, -1) run once, on the
						// first frame after the countdown ends.
						if (hintCountdown != -10) {
							hintCountdown = -10;
							BattleScene.player.calcStat(30, -1);
						}
						completeSprite.setOffset(posX >> 8, posY >> 8);
						completeSprite.advanceFrame();
						completeSprite.drawWithSuit(g1, null);
					}
				}
			}
		}
	}

	@Override
	public final boolean updateStatus() {
		boolean result = false;
		if (super.updateStatus()) {
			switch (ResourceLoader.sectionFlags[typeId]) {
				case 30: {
					clampToArena();
					loadHitBox();
					// badge is non-null here because loadHitBox ran just above with this same
					// non-negative missionState.
					if (missionState >= 0) {
						if (QuestReward.table == null) {
							Debug.trace("Mission.missions未初始化!");
						} else if (missionState >= QuestReward.table.length || QuestReward.table[missionState] == null) {
							Debug.trace("Mission.missions未获取到" + missionState + "编号的任务信息");
						} else if (QuestReward.table[missionState].state == 0) {
							active3 = true;
							if (Settings.counters[0] >= requiredCount) {
								if (badge.actionId != 0) {
									badge.startAction(0);
								}
							} else if (badge.actionId != 1) {
								badge.startAction(1);
							}
						} else if (QuestReward.table[missionState].state == 1) {
							active3 = true;
							if (badge.actionId != 3) {
								badge.startAction(3);
							}
						} else if (QuestReward.table[missionState].state == 99) {
							active3 = true;
							if (badge.actionId != 2) {
								badge.startAction(2);
							}
						} else {
							active3 = false;
						}
					} else {
						active3 = false;
					}
					if (sprite != null) {
						updateAiMovement();
					}
					break;
				}
				case 51: {
					if (BattleScene.screenState == 4) {
						if (canTargetPlayer(BattleScene.player)) {
							selectTarget();
						}
					}
					break;
				}
				case 72: {
					if (!hasFlag(-2147483616)) {
						setStatSlot((short) 2, stateFlags & 0x300000FF);
						setStatSlot((short) 7, animFrame);
					}
					break;
				}
			}
			result = true;
		}
		return result;
	}

	@Override
	public final boolean updateCombat() {
		boolean result = false;
		short type = ResourceLoader.sectionFlags[typeId];
		// Role 72 returns false until its hint has run. It waits while the scene countdown is
		// active with clockTicks under 90, hides when the requirement fails, starts the countdown
		// on first success, and then steps the hint one frame per tick. The base update runs only
		// once the countdown is done and completeSprite has flag 4.
		if (type == 72) {
			if (hasFlag(-2147483616)) {
				return result;
			}
			if (hasFlag(1074266112)) {
				nameId = readStat(16399);
				if (nameId >= 0) {
					showName = true;
				}
				clearFlags(1074266112);
			}
			if (hintSprite == null) {
				hintSprite = new SuitedAnimation(ResourceLoader.imageArrayA[71]);
				hintSprite.startAction(2);
				hintSprite.clearFlag(1);
				frameLimit = hintSprite.getSequenceLength(2);
				completeSprite = new SuitedAnimation(ResourceLoader.imageArrayA[71]);
				completeSprite.startAction(3);
				completeSprite.clearFlag(8);
			}
			if (BattleScene.countdownActive && BattleScene.clockTicks < 90) {
				return result;
			}
			if (!Settings.checkRequirement(this)) {
				shown = false;
				return result;
			}
			if (!shown) {
				hintCountdown = frameLimit;
				shown = true;
				return result;
			}
			if (hintCountdown > 0 || !completeSprite.hasFlag(4)) {
				if (hintSprite != null) {
					// The hint frame follows the countdown: with frameLimit 12, countdown 12 shows
					// frame 0 and countdown 1 shows frame 11.
					hintSprite.setSequenceIndex(frameLimit - hintCountdown);
				}
				if (hintCountdown > 0) {
					hintCountdown--;
				}
				return result;
			}
		}
		if (type == 30) {
			spareC = readStat(16402);
		}
		if (super.updateCombat()) {
			updateStatus();
			result = true;
		}
		return result;
	}

	public boolean showName;

	private boolean canTargetPlayer(Player player) {
		return canCollide(player);
	}

	private void selectTarget() {
		BattleScene.setSelectedTower(this);
	}

	/** The mission giver turns to face the player. */
	private void updateAiMovement() {
		setFacing(BattleScene.player.posX < posX ? 3 : 2);
	}
}
