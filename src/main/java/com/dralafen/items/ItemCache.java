/*
 * Keeps a second static table of stackable items keyed by uid string. An item that
 * Equipment.isSameItem matches to an entry is merged into that entry by changing its info[2]
 * count, which is capped at 999. addItemCount also updates player fields according to the
 * template's monsterDropsC[templateId][1] code. info[9] counts down by one on each tickCooldowns
 * call and is zeroed by clearCooldowns. useItem adds one to the count and then applies the entry's
 * stat bonuses.
 */
package com.dralafen.items;

import game.actor.Actor;
import app.game.BattleScene;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ItemCache {
	
	/**
	 * This table is separate from Equipment2.itemsById and ItemTable.itemsById.
	 */
	public static Hashtable itemsById = new Hashtable(10);

	public static void clearCooldowns() {
		final Enumeration e = ItemCache.itemsById.keys();
		while ( e.hasMoreElements()) {
			final String key = (String) e.nextElement();
			final Equipment item = (Equipment)ItemCache.itemsById.get(key);
			item.info[9] = 0;
		}
	}
	
	/**
	 * Proceeds only when the item's own uid is a key; otherwise it returns false. addItemCount
	 * then matches by isSameItem, not by key.
	 */
	public static boolean useItem(final Actor a, final Equipment item) {
		boolean b = true;
		final int id = item.getUid();
		if (ItemCache.itemsById.containsKey(String.valueOf(id))) {
			ItemCache.addItemCount(item, 1);
			applyBonuses(a, item);
		} else {
			b = false;
		}
		return b;
	}
	
	/**
	 * The first matching entry gets +1, capped at 999, and the passed item is not stored. Without
	 * a match, the item's own count is raised by one and the item is stored under its uid. Both
	 * paths return true.
	 */
	public static boolean addItem(final Equipment item) {
		final Enumeration e = ItemCache.itemsById.keys();
		while ( e.hasMoreElements()) {
			final String key = (String) e.nextElement();
			final Equipment x = (Equipment)ItemCache.itemsById.get(key);
			if (!Equipment.isSameItem(x, item)) {
				continue;
			}
			final Equipment eq = x;
			final Equipment equipment = eq;
			++equipment.info[2];
			if (eq.info[2] > 999) {
				eq.info[2] = 999;
			}
			return true;
		}
		final Equipment equipment = item;
		++equipment.info[2];
		ItemCache.itemsById.put(String.valueOf(item.getUid()), item);
		return true;
	}

	/** addStackItem**/
	public static boolean addItemCount(final Equipment item, final int addCount) {
		// A matched entry's count is kept between 1 and 999. A new item gets addCount with no
		// bounds applied and is stored under its uid.
		final Enumeration e = ItemCache.itemsById.keys();
		while ( e.hasMoreElements()) {
			final String key = (String) e.nextElement();
			final Equipment x = (Equipment)ItemCache.itemsById.get(key);
			if (!Equipment.isSameItem(x, item)) {
				continue;
			}
			x.info[2] += addCount;
			if (x.info[2] <= 1) {
				x.info[2] = 1;
			}
			if (x.info[2] > 999) {
				x.info[2] = 999;
			}
			final int templateId = x.getTemplateId();
			// Code 5 raises stats[36] to at least 1, and code 6 sets it to 2. Codes 9 and 10
			// compute base + step × (stackIndex − 1). Code 16 sets BattleScene.flagU, and code 17
			// sets stats[48] to 1.
			if (GameData.monsterDropsC[templateId][1] > 0) {
				switch (GameData.monsterDropsC[templateId][1]) {
					case 5: {
						if (BattleScene.player.stats[36] <= 1) {
							BattleScene.player.stats[36] = 1;
							break;
						}
						break;
					}
					case 6: {
						BattleScene.player.stats[36] = 2;
						break;
					}
					case 9: {
						final int[] stats2 = BattleScene.player.stats;
						final int n2 = 46;
						final int n3 = GameData.monsterStats[templateId][10];
						final int n4 = 7;
						final int n5 = GameData.monsterStats[templateId][n4];
						final short n6 = 1;
						// For example, a base of 5 with a step of 2 at stackIndex 3 gives
						// stats[46] = 5 + 2 × 2 = 9.
						final int n7 = n5 * (x.getStackIndex() - n6);
						final int n8 = n2;
						stats2[n8] = n3 + n7;
						final int[] stats3 = BattleScene.player.stats;
						final int n9 = 47;
						final short n10 = GameData.monsterDropsC[templateId][6];
						final int n11 = GameData.monsterDropsC[templateId][7];
						final int n12 = x.getStackIndex() - n6;
						final int n13 = n9;
						stats3[n13] = n10 + n11 * n12;
						break;
					}
					case 10: {
						final int[] stats4 = BattleScene.player.stats;
						final int n14 = 50;
						final short n15 = GameData.monsterDropsC[templateId][6];
						final int n16 = GameData.monsterDropsC[templateId][7];
						final int n17 = x.getStackIndex() - 1;
						final int n18 = n14;
						stats4[n18] = n15 + n16 * n17;
						break;
					}
					case 16: {
						BattleScene.flagU = true;
						break;
					}
					case 17: {
						BattleScene.player.stats[48] = 1;
						break;
					}
				}
			}
			return true;
		}
		item.info[2] += addCount;
		ItemCache.itemsById.put(String.valueOf(item.getUid()), item);
		return true;
	}
	
	/**
	 * Only entries with a positive stackIndex and a positive info[9] count down, so 3 becomes 2 on
	 * one call.
	 */
	public static void tickCooldowns() {
		final Enumeration e = ItemCache.itemsById.keys();
		while ( e.hasMoreElements()) {
			final String key = (String) e.nextElement();
			final Equipment x = (Equipment)ItemCache.itemsById.get(key);
			if (x.getStackIndex() > 0 && x.info[9] > 0) {
				final Equipment equipment = x;
				final int n = 9;
				final Equipment equipment2 = x;
				final int n2 = 9;
				final int n3 = x.info[9] - 1;
				equipment2.info[n2] = n3;
				equipment.info[n] = n3;
				if (x.info[9] < 0) {
					x.info[9] = 0;
				}
			}
		}
	}
	
	/** Add Bonus Stat**/
	public static void applyBonuses(final Actor a, final Equipment item) {
		// Acts only when type is 2, level requirement is 2, the uid is registered and stackIndex
		// is above 0. Stat amounts come from the registered entry, while info[1] and stackIndex
		// come from the passed item. stats[39], stats[40] and stats[41] are overwritten only when
		// the computed value is positive.
		final int id = item.getUid();
		if (item.getType() == 2 && item.getLevelRequirement() == 2 && ItemCache.itemsById.containsKey(String.valueOf(id))) {
			final Equipment it = (Equipment)ItemCache.itemsById.get(String.valueOf(id));
			if (item.getStackIndex() > 0) {
				for (int i = 0; i < 12; ++i) {
					switch (i) {
						case 4: {
							a.stats[5] += it.stats[i];
							if (GameData.monsterStats[item.info[1]][10] + GameData.monsterStats[item.info[1]][7] * (item.getStackIndex() - 1) > 0) {
								a.stats[39] = GameData.monsterStats[item.info[1]][10] + GameData.monsterStats[item.info[1]][7] * (item.getStackIndex() - 1);
								break;
							}
							break;
						}
						case 5: {
							a.stats[6] += it.stats[i];
							if (GameData.monsterStats[item.info[1]][11] + GameData.monsterStats[item.info[1]][8] * (item.getStackIndex() - 1) > 0) {
								a.stats[40] = GameData.monsterStats[item.info[1]][11] + GameData.monsterStats[item.info[1]][8] * (item.getStackIndex() - 1);
								break;
							}
							break;
						}
						case 7: {
							if (it.stats[i] * item.getStackIndex() > 0) {
								a.stats[41] = it.stats[i] * item.getStackIndex();
								break;
							}
							break;
						}
					}
				}
			}
		}
	}
}
