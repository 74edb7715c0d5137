/*
 * Spawns waves of units. resetState turns the actor's stats into spawn point ids, unit types and
 * per-wave unit counts. updateCombat releases one wave of TowerObject units at a time, each with a
 * random type, placed at a random spawn point and given the targetId actor as parent. updateCombat
 * relies on resetState having run with the reset flag, since the list and arrays are built there.
 */
package game.actor;

import app.canvas.CanvasPainter;
import app.game.BattleScene;
import app.game.GameUtils;

import java.util.Vector;

public final class SpawnWave extends Actor {
	Vector spawned;
	/**
	 * Unit count of each wave, in order; its length is the number of waves.
	 */
	public short[] waveIds;
	public short interval;
	public short[] spawnPoints;
	public short[] targetIds;
	public short targetId;
	public int spawnMap;
	public int wave = 0;
	public boolean waiting = true;
	public boolean finished = false;

	@Override
	public final void resetState() {
		super.resetState();
		if (hasFlag(1074266112)) {
			spawned = new Vector();
			spawnMap = readStat(16400);
			// One list is reused for all three arrays and cleared between them; negative stats
			// mark empty slots and are dropped.
			Vector spawnPointList = new Vector();
			interval = readStat(16399);
			short type = readStat(16401);
			if (type >= 0) {
				spawnPointList.add(type);
			}
			short type3 = readStat(16402);
			if (type3 >= 0) {
				spawnPointList.add(type3);
			}
			short type4 = readStat(16403);
			if (type4 >= 0) {
				spawnPointList.add(type4);
			}
			spawnPoints = new short[spawnPointList.size()];
			for (int i = 0; i < spawnPointList.size(); i++) {
				spawnPoints[i] = (Short) spawnPointList.get(i);
			}
			spawnPointList.clear();
			targetId = readStat(16404);
			short targetType = readStat(16405);
			if (targetType >= 0) {
				spawnPointList.add(targetType);
			}
			short targetType2 = readStat(16406);
			if (targetType2 >= 0) {
				spawnPointList.add(targetType2);
			}
			short targetType3 = readStat(16407);
			if (targetType3 >= 0) {
				spawnPointList.add(targetType3);
			}
			short targetType4 = readStat(16408);
			if (targetType4 >= 0) {
				spawnPointList.add(targetType4);
			}
			short targetType5 = readStat(16409);
			if (targetType5 >= 0) {
				spawnPointList.add(targetType5);
			}
			targetIds = new short[spawnPointList.size()];
			for (int i = 0; i < spawnPointList.size(); i++) {
				targetIds[i] = (Short) spawnPointList.get(i);
			}
			spawnPointList.clear();
			for (int i = 16410; i <= 16429; i++) {
				short waveType = readStat(i);
				if (waveType >= 0) {
					spawnPointList.add(waveType);
				}
			}
			// The wave total goes to the scene, and the counter shows 1 of that total before the
			// first wave.
			BattleScene.buildPanels();
			waveIds = new short[spawnPointList.size()];
			BattleScene.waveCount = waveIds.length;
			BattleScene.showFraction(1, BattleScene.waveCount);
			BattleScene.showRound(10);
			for (int i = 0; i < spawnPointList.size(); i++) {
				waveIds[i] = (Short) spawnPointList.get(i);
			}
			spawnPointList.clear();
			clearFlags(1074266112);
		}
	}

	@Override
	public final void draw(CanvasPainter g1) {
	}

	@Override
	public final boolean updateCombat() {
		// A new wave starts only after every actor from the last wave is gone; once all waves are
		// spawned it finishes, and changes screen only while lives (countL) are left.
		if (waiting) {
			spawned.clear();
			waiting = false;
			if (wave >= waveIds.length) {
				finished = true;
				if (BattleScene.countL > 0) {
					BattleScene.pendingMapId = spawnMap;
					BattleScene.setScreen(34);
				}
				return true;
			}
			BattleScene.showFraction(wave + 1, waveIds.length);
			// Unit i is delayed by interval * i; e.g. interval 15 and a wave of 4 gives delays 0,
			// 15, 30 and 45.
			for (int i = 0; i < waveIds[wave]; i++) {
				int spawnIndex = GameUtils.randomRange(0, targetIds.length - 1);
				short spawnType = targetIds[spawnIndex];
				TowerObject child = (TowerObject) spawnActor(spawnType, 0, 0, false);
				// A failed spawn ends the wave early, and the wave still counts as released.
				if (child == null) {
					break;
				}
				spawnIndex = GameUtils.randomRange(0, spawnPoints.length - 1);
				// Spawn point ids are actor ids mapped to slots through actorSlotMap; the unit
				// copies that actor's position.
				child.posX = BattleScene.actors[BattleScene.actorSlotMap[spawnPoints[spawnIndex]]].posX;
				child.posY = BattleScene.actors[BattleScene.actorSlotMap[spawnPoints[spawnIndex]]].posY;
				child.delayTicks = interval * i;
				child.parentActor = BattleScene.actors[BattleScene.actorSlotMap[targetId]];
				spawned.add(child);
			}
			wave++;
		}
		for (int i = 0; i < spawned.size(); i++) {
			// Units that are null or in state 4 are dropped. Once the list is empty, including a
			// wave whose spawns all failed, the next update releases the next wave.
			if (spawned.get(i) == null || ((Actor) spawned.get(i)).state == 4) {
				spawned.remove(i);
			}
		}
		if (spawned.size() <= 0) {
			waiting = true;
		}
		return true;
	}
}
