/*
 * Keeps a shared table of active effect items keyed by uid string, stacks new items into it,
 * places them in two battle slots and spends them on an actor. stackEffect merges or inserts an
 * item, and when getEffectSlot picks slot 0 or 1 it fills the matching BattleScene slot if that
 * slot is empty. applyItemEffect later takes one use from info[2] and adds the item's stat bonuses
 * to the actor. When no uses are left, the item leaves both the inventory grid and the table.
 * decayEffects counts down info[9] on every stored item.
 */
package com.dralafen.items;

import app.game.BattleScene;
import game.actor.Actor;
import game.actor.Player;

import java.util.Enumeration;
import java.util.Hashtable;

public final class EffectManager {
	public static Hashtable activeEffects;

	static {
		EffectManager.activeEffects = new Hashtable(40);
	}

	/**
	 * Returns 0 when bonus 0 or 1 is non-zero, else 1 when bonus 2 or 3 is, else -1. An item whose
	 * template id equals column 1 of the itemStatTable row chosen by BattleScene.defaultVolume
	 * always gets -1.
	 */
	public static byte getEffectSlot(final Equipment equipment) {
		int n = -1;
		final short[] bonuses = equipment.getStatsArray();
		if (equipment.getTemplateId() != GameData.itemStatTable[BattleScene.defaultVolume][1]) {
			if (bonuses[0] != 0 || bonuses[1] != 0) {
				n = 0;
			}
			else if (bonuses[2] != 0 || bonuses[3] != 0) {
				n = 1;
			}
		}
		return (byte)n;
	}

	public static Equipment stackEffect(final Equipment equipment, final int n) {
		final Enumeration<String> keys = EffectManager.activeEffects.keys();
		while (keys.hasMoreElements()) {
			final String k = keys.nextElement();
			final Equipment equipment2;
			if (Equipment.isSameItem(equipment2 = (Equipment) EffectManager.activeEffects.get(k), equipment)) {
				equipment2.info[2] += n;
				if (equipment2.info[2] > 9999) {
					equipment2.info[2] = 9999;
				}
				// A result of -1 matches no case, so the item is stacked but not placed in a slot.
				switch (getEffectSlot(equipment2)) {
					case 0: {
						if (BattleScene.bottomSlot.getUnit() == null) {
							BattleScene.bottomSlot.setUnit(equipment2);
							break;
						}
						break;
					}
					case 1: {
						if (BattleScene.bottomRightSlot.getUnit() == null) {
							BattleScene.bottomRightSlot.setUnit(equipment2);
							break;
						}
						break;
					}
				}
				return equipment2;
			}
		}
		equipment.info[2] += n;
		switch (getEffectSlot(equipment)) {
			case 0: {
				if (BattleScene.bottomSlot.getUnit() == null) {
					BattleScene.bottomSlot.setUnit(equipment);
					break;
				}
				break;
			}
			case 1: {
				if (BattleScene.bottomRightSlot.getUnit() == null) {
					BattleScene.bottomRightSlot.setUnit(equipment);
					break;
				}
				break;
			}
		}
		EffectManager.activeEffects.put(String.valueOf(equipment.getUid()), equipment);
		return equipment;
	}

	public static void decayEffects() {
		final Enumeration<String> keys = (Enumeration<String>)EffectManager.activeEffects.keys();
		while (keys.hasMoreElements()) {
			final Equipment equipment = (Equipment) EffectManager.activeEffects.get(keys.nextElement());
			if (equipment.info[9] > 0) {
				-- equipment.info[9];
				if (equipment.info[9] < 0) {
					equipment.info[9] = 0;
				}
			}
		}
	}

	/**
	 * The item must already be in activeEffects under its uid, so pass the instance stackEffect
	 * returned; a missing key makes get return null and the next line throw. Returns false when no
	 * uses are left.
	 */
	public static boolean applyItemEffect(final Actor gameActor, final Equipment equipment) {
		boolean applied = false;
		final int uid = equipment.getUid();
		final Equipment external = (Equipment) EffectManager.activeEffects.get(String.valueOf(uid));
		if (external.info[2] > 0) {
			-- external.info[2];
			final short[] bonuses = external.getStatsArray();
			for (int i = 0; i < bonuses.length; ++i) {
				if (bonuses[i] != 0) {
					switch (i) {
						case 0: {
							final int[] stats = gameActor.stats;
							final int n = 1;
							// Percentage bonus: with bonus 20 and stats[2] = 500, stats[1] grows
							// by 20 * 500 / 100 = 100, truncated by integer division.
							stats[n] = bonuses[i] * gameActor.stats[2] / 100 + gameActor.stats[n];
							BattleScene.isWin = true;
							break;
						}
						case 1: {
							final int[] stats2 = gameActor.stats;
							final int n2 = 1;
							stats2[n2] += bonuses[i];
							BattleScene.isWin = true;
							break;
						}
						case 2: {
							final int[] stats3 = gameActor.stats;
							final int n3 = 3;
							stats3[n3] = bonuses[i] * gameActor.stats[4] / 100 + gameActor.stats[n3];
							BattleScene.isWin = true;
							break;
						}
						case 3: {
							final int[] stats4 = gameActor.stats;
							final int n4 = 3;
							stats4[n4] += bonuses[i];
							BattleScene.isWin = true;
							break;
						}
					}
				}
			}
			gameActor.clampStats();
			applied = true;
			// once used up, drop the item from every grid cell that holds it
			if (external.info[2] <= 0) {
				final Equipment[][][] itemGrid = Player.inventory;
				for (int j = 0; j < itemGrid.length; ++j) {
					for (int k = 0; k < itemGrid[j].length; ++k) {
						for (int l = 0; l < itemGrid[j][k].length; ++l) {
							if (itemGrid[j][k][l] != null && itemGrid[j][k][l].getUid() == external.getUid()) {
								itemGrid[j][k][l] = null;
							}
						}
					}
				}
				EffectManager.activeEffects.remove(String.valueOf(uid));
				applied = true;
			}
		}
		return applied;
	}
}
