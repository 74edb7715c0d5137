/*
 * Equips and unequips items kept in one static table keyed by the decimal string of their uid,
 * adding their numbers to an actor's stats array and to the battle player's bonus arrays, then
 * taking them away again. To equip, it looks the item up and checks the actor's stats[19]. It then
 * flags the slot in stats[61], removes whatever holds that slot (stats[20] to stats[24]) and
 * writes the id there. After that it adds base stats, suit effects and socket bonuses, clamps, and
 * checks the set bonus again. Unequipping reverses these steps by subtraction, with floors at zero
 * in several places, while assignFreeId registers items under a uid not yet used.
 */
package com.dralafen.items;

import game.actor.Actor;
import game.actor.Player;
import app.game.BattleScene;

import java.util.Hashtable;

public final class Equipment2 {

	/**
	 * Shared registry for this class: keys are String.valueOf(uid) and values are Equipment,
	 * filled by assignFreeId and read by both equip and unequip.
	 */
	public static Hashtable itemsById = new Hashtable(40);
	
	public static int getPower(final Equipment l) {
		return l.stats[4];
	}
	
	/**
	 * Writes to BattleScene.player and not to any actor argument. For each socket id it reads the
	 * target statId from mobStats[id][6], the amount from mobStats[id][5], and three further
	 * amounts from mobSkillsB[id][0..2]; equip adds them and unequip subtracts them.
	 */
	private static void applyStatBonuses(final Equipment l, final boolean equip) {
		if ( l.sockets != null) {
			for (int k = 0; k < l.sockets.length; ++k) {
				// -1 marks an empty socket, which is skipped.
				if ( l.sockets[k] != -1) {
					final short id = l.sockets[k];
					final short statId = GameData.mobStats[id][6];
					final short value = GameData.mobStats[id][5];
	                final short info = GameData.mobSkillsB[id][0];
	                final short mana = GameData.mobSkillsB[id][1];
	                final short rune = GameData.mobSkillsB[id][2];
	                // statIds 19 and 20 are routed to fixed rows 5 and 6 further down; every other
	                // statId goes to its own row.
	                if ( statId != 19 && statId != 20 ) {
		                // A negative statId contributes nothing.
		                if (statId >= 0) {
							if (equip) {
								// Quality 0 feeds statBonus[statId] columns 0, 1 and 2; any other
								// quality feeds only resistBuffer[statId] with the rune amount.
								if (l.getQuality() == 0) {
									final short[][] statBonus = BattleScene.player.statBonus;
									final int n = statId;
									// The sum is cast back to short, so totals outside the short
									// range wrap around.
									statBonus[n][0] = (short)(value + statBonus[n][0]);
									BattleScene.player.statBonus[statId][2] += mana;
									BattleScene.player.statBonus[statId][1] += info;
								}
								else {
									final short[] resistBuffer = BattleScene.player.resistBuffer;
									resistBuffer[statId] = (short)(rune + resistBuffer[statId]);
								}
							}
							else if (l.getQuality() == 0) {
								final short[] array = BattleScene.player.statBonus[statId];
								final int n2 = 0;
								// Subtract, then floor at 0: with statBonus 5 and value 8 the
								// result is -3, which is stored as 0, so removal never leaves a
								// negative bonus.
								if ((array[n2] -= value) <= 0) {
									BattleScene.player.statBonus[statId][0] = 0;
								}
								BattleScene.player.statBonus[statId][2] -= mana;
								if (BattleScene.player.statBonus[statId][2] <= 0) {
									BattleScene.player.statBonus[statId][2] = 0;
								}
								BattleScene.player.statBonus[statId][1] -= info;
								if (BattleScene.player.statBonus[statId][1] <= 0) {
									BattleScene.player.statBonus[statId][1] = 0;
								}
							}
							else {
								final short[] resistBuffer2 = BattleScene.player.resistBuffer;
								final int n3 = statId;
								// The same subtract-then-floor rule applies to the resist amount.
								if ((resistBuffer2[n3] = (short)(BattleScene.player.resistBuffer[n3] - rune)) <= 0) {
									BattleScene.player.resistBuffer[statId] = 0;
								}
							}
		                }
	                }
					else if (equip) {
						// statId 19 adds to statBonus[5][0] and statId 20 adds to statBonus[6][0].
						if (statId == 19) {
							final short[] array2 = BattleScene.player.statBonus[5];
							final int n4 = 0;
							array2[n4] += value;
						}
						else {
							final short[] array3 = BattleScene.player.statBonus[6];
							final int n5 = 0;
							array3[n5] += value;
						}
					}
	                else if (statId == 19) {
	                    final short[] array4 = BattleScene.player.statBonus[5];
	                    final int n6 = 0;
	                    array4[n6] -= value;
	                }
	                else {
	                    final short[] array5 = BattleScene.player.statBonus[6];
	                    final int n7 = 0;
	                    array5[n7] -= value;
	                }
				}
			}
		}
	}
	
	/**
	 * suitEffects is a flat list of (code, amount) pairs, and length >> 1 counts the pairs, so an
	 * odd trailing entry is ignored. Codes 1 to 9 map to a.stats[51 + code]; for example {3, 10}
	 * adds 10 to stats[54] on equip. Any other code is skipped. Removal subtracts and floors each
	 * stat at 0.
	 */
	private static void applyExtraBonuses(final Equipment item, final boolean equip, final Actor a) {
		if (item.suitEffects != null) {
			for (int j = 0; j < item.suitEffects.length >> 1; ++j) {
				switch (item.suitEffects[j * 2]) {
					case 1: {
						if (equip) {
							a.stats[52] += item.suitEffects[j * 2 + 1];
							break;
						}
                        a.stats[52] -= item.suitEffects[j * 2 + 1];
                        if (a.stats[52] < 0) {
                        	a.stats[52] = 0;
                        	break;
                        }
                        break;
					}
					case 2: {
						if (equip) {
							a.stats[53] += item.suitEffects[j * 2 + 1];
							break;
						}
                        a.stats[53] -= item.suitEffects[j * 2 + 1];
                        if (a.stats[53] < 0) {
                        	a.stats[53] = 0;
                        	break;
                        }
                        break;
					}
					case 3: {
						if (equip) {
							a.stats[54] += item.suitEffects[j * 2 + 1];
							break;
						}
                        a.stats[54] -= item.suitEffects[j * 2 + 1];
                        if (a.stats[54] < 0) {
                        	a.stats[54] = 0;
                        	break;
                        }
                        break;
					}
					case 4: {
						if (equip) {
							a.stats[55] += item.suitEffects[j * 2 + 1];
							break;
						}
						a.stats[55] -= item.suitEffects[j * 2 + 1];
                        if (a.stats[55] < 0) {
                        	a.stats[55] = 0;
                        	break;
                        }
                        break;
					}
					case 5: {
						if (equip) {
							a.stats[56] += item.suitEffects[j * 2 + 1];
							break;
						}
                        a.stats[56] -= item.suitEffects[j * 2 + 1];
                        if (a.stats[56] < 0) {
                        	a.stats[56] = 0;
                        	break;
                        }
                        break;
					}
					case 6: {
						if (equip) {
							a.stats[57] += item.suitEffects[j * 2 + 1];
							break;
						}
                        a.stats[57] -= item.suitEffects[j * 2 + 1];
                        if (a.stats[57] < 0) {
                        	a.stats[57] = 0;
                        	break;
                        }
                        break;
					}
					case 7: {
						if (equip) {
							a.stats[58] += item.suitEffects[j * 2 + 1];
							break;
						}
                        a.stats[58] -= item.suitEffects[j * 2 + 1];
                        if (a.stats[58] < 0) {
                        	a.stats[58] = 0;
                        	break;
                        }
                        break;
					}
					case 8: {
						if (equip) {
							a.stats[59] += item.suitEffects[j * 2 + 1];
							break;
						}
                        a.stats[59] -= item.suitEffects[j * 2 + 1];
                        if (a.stats[59] < 0) {
                        	a.stats[59] = 0;
                        	break;
                        }
                        break;
					}
					case 9: {
						if (equip) {
							a.stats[60] += item.suitEffects[j * 2 + 1];
							break;
						}
                        a.stats[60] -= item.suitEffects[j * 2 + 1];
                        if (a.stats[60] < 0) {
                        	a.stats[60] = 0;
                        	break;
                        }
                        break;
					}
				}
			}
		}
	}
	
	/**
	 * The id must already be registered in itemsById. If the actor's stats[19] is below the item's
	 * level requirement, it returns false and changes nothing; otherwise it equips the item and
	 * returns true.
	 */
	public static boolean equipItemById(final Actor a, final int id) {
		final Equipment item = (Equipment)itemsById.get(String.valueOf(id));
		if (a.stats[19] >= item.getLevelRequirement()) {
			int slot = -1;
			// Quality 0 to 4 selects slot 20 to 24 and nibble 0 to 4 of stats[61]. For example,
			// quality 2 ORs in 256 (bit 8) when info[11] is 1, and otherwise clears bits 8 to 11
			// with 0xFFFFF0FF.
			switch (item.getQuality()) {
				case 0: {
					if (item.info[11] == 1) {
						final Actor actor = a;
						actor.stats[61] |= 1;
					}
					else {
						final Actor actor2 = a;
						actor2.stats[61] &= 0xFFFFFFF0;
					}
                    slot = 20;
                    break;
                }
				case 1: {
					if (item.info[11] == 1) {
						final Actor actor3 = a;
						actor3.stats[61] |= 16;
					}
					else {
						final Actor actor4 = a;
						actor4.stats[61] &= 0xFFFFFF0F;
					}
                    slot = 21;
                    break;
                }
				case 2: {
					if (item.info[11] == 1) {
						final Actor actor5 = a;
						actor5.stats[61] |= 256;
					}
					else {
						final Actor actor6 = a;
						actor6.stats[61] &= 0xFFFFF0FF;
					}
                    slot = 22;
                    break;
                }
				case 3: {
					if (item.info[11] == 1) {
						final Actor actor7 = a;
						actor7.stats[61] |= 4096;
					}
					else {
						final Actor actor8 = a;
						actor8.stats[61] &= 0xFFFF0FFF;
					}
                    slot = 23;
                    break;
                }
				case 4: {
					if (item.info[11] == 1) {
						final Actor actor9 = a;
						actor9.stats[61] |= 65536;
					}
					else {
						final Actor actor10 = a;
						actor10.stats[61] &= 0xFFF0FFFF;
					}
					slot = 24;
					break;
				}
			}
			// An occupied slot is emptied first so the old item's bonuses are subtracted before
			// the new ones are added; -1 and 0 count as empty.
			if (a.stats[slot] > 0) {
				unequipItemById(a, a.stats[slot]);
			}
			// unequipItemById clears this same stats[61] nibble, so the flag must be set again
			// after the old item has been removed.
			switch (item.getQuality()) {
				case 0: {
					if (item.info[11] == 1) {
						final Actor actor11 = a;
						actor11.stats[61] |= 1;
					}
					else {
						final Actor actor12 = a;
						actor12.stats[61] &= 0xFFFFFFF0;
					}
                    slot = 20;
                    break;
                }
				case 1: {
					if (item.info[11] == 1) {
						final Actor actor13 = a;
						actor13.stats[61] |= 16;
					}
					else {
						final Actor actor14 = a;
						actor14.stats[61] &= 0xFFFFFF0F;
					}
                    slot = 21;
                    break;
                }
				case 2: {
					if (item.info[11] == 1) {
						final Actor actor15 = a;
						actor15.stats[61] |= 256;
					}
					else {
						final Actor actor16 = a;
						actor16.stats[61] &= 0xFFFFF0FF;
					}
                    slot = 22;
                    break;
                }
				case 3: {
					if (item.info[11] == 1) {
						final Actor actor17 = a;
						actor17.stats[61] |= 4096;
					}
					else {
						final Actor actor18 = a;
						actor18.stats[61] &= 0xFFFF0FFF;
					}
                    slot = 23;
                    break;
                }
				case 4: {
					if (item.info[11] == 1) {
						final Actor actor19 = a;
						actor19.stats[61] |= 65536;
					}
					else {
						final Actor actor20 = a;
						actor20.stats[61] &= 0xFFF0FFFF;
					}
					slot = 24;
					break;
				}
			}
			a.stats[slot] = id;
			BattleScene.player.refreshEquippedStats();
			// info[7] is set to 1 here and reset to 0 by unequipItemById.
			item.info[7] = 1;
			final short[] eqStats = item.getStatsArray();
			// Item stat index to actor stat: 1 goes to both 1 and 2, 3 to both 3 and 4, 4 to 5, 5
			// to 6, 6 to 9, 7 to 10, and 10 to 8. Other indices are ignored, so eqStats[1] = 12
			// adds 12 to stats[1] and to stats[2].
			for (int k = 0; k < eqStats.length; ++k) {
				switch (k) {
					case 1: {
						a.stats[1] += eqStats[k];
						a.stats[2] += eqStats[k];
						break;
					}
					case 3: {
						a.stats[3] += eqStats[k];
						a.stats[4] += eqStats[k];
						break;
					}
					case 4: {
						a.stats[5] += eqStats[k];
						break;
					}
					case 5: {
						a.stats[6] += eqStats[k];
						break;
					}
					case 10: {
						a.stats[8] += eqStats[k];
						break;
					}
					case 6: {
						a.stats[9] += eqStats[k];
						break;
					}
					case 7: {
						a.stats[10] += eqStats[k];
						break;
					}
				}
			}
			// updateSetBonus reads slots 21 to 24, so it must run after the slot has been written
			// with the new id.
			applyExtraBonuses(item, true, a);
			applyStatBonuses(item, true);
			a.clampStats();
			updateSetBonus(a, id);
			final int quality = item.getQuality();
			// Sums the levels of equipped items; unequipItemById subtracts the level again and
			// floors the total at 0.
			Player.bonusTotal += item.getLevel();
            return true;
		}
		return false;
	}
	
	/**
	 * Resolves the item through its uid, so the item must be registered under that uid.
	 */
	public static boolean equipItem(final Actor a, final Equipment item) {
		return equipItemById(a, item.getUid());
	}
	
	public static int getSpeed( final Equipment l ) {
		return l.stats[5];
	}
	
	/**
	 * Returns false with no changes when the id is not registered. Otherwise it clears the slot's
	 * nibble and the slot, sets the suit level, removes suit and socket bonuses, checks the set
	 * bonus again, subtracts the base stats, and clamps.
	 */
	public static boolean unequipItemById(final Actor a, final int id) {
		boolean flag = false;
		final Equipment item = (Equipment)itemsById.get(String.valueOf(id));
		if ( item != null ) {
			int n2 = -1;
			switch (item.getQuality()) {
                case 0: {
                    final Actor actor = a;
                    actor.stats[61] &= 0xFFFFFFF0;
                    n2 = 20;
                    break;
                }
                case 1: {
                    final Actor actor2 = a;
                    actor2.stats[61] &= 0xFFFFFF0F;
                    n2 = 21;
                    break;
                }
                case 2: {
                    final Actor actor3 = a;
                    actor3.stats[61] &= 0xFFFFF0FF;
                    n2 = 22;
                    break;
                }
                case 3: {
                    final Actor actor4 = a;
                    actor4.stats[61] &= 0xFFFF0FFF;
                    n2 = 23;
                    break;
                }
                case 4: {
                    final Actor actor5 = a;
                    actor5.stats[61] &= 0xFFF0FFFF;
                    n2 = 24;
                    break;
                }
            }
			// Equip and updateSetBonus both test for a value greater than 0, so -1 reads as an
			// empty slot.
			a.stats[n2] = -1;
            item.getTemplateId();
            // The row of itemStatTable comes from column 11 of the template's mobSkillsB row, and
            // column 1 of that row is passed with 0 to setSuitLevel.
            final int setLevel = GameData.mobSkillsB[item.getTemplateId()][11];
            BattleScene.player.setSuitLevel(GameData.itemStatTable[setLevel][1], 0);
            BattleScene.player.refreshEquippedStats();
            applyExtraBonuses(item, false, a);
            applyStatBonuses(item, false);
            item.info[7] = 0;
            // The slot has already been emptied, so an active four-piece set is found broken here
            // and its bonus is removed.
            updateSetBonus(a, id);
			final short[] eqStats = item.getStatsArray();
			// Mirrors the index mapping of the equip loop but subtracts. No per-stat floor is
			// applied; only clampStats runs afterwards.
			for (int k = 0; k < eqStats.length; ++k) {
				switch (k) {
					case 1: {
						a.stats[1] -= eqStats[k];
						a.stats[2] -= eqStats[k];
						break;
					}
					case 3: {
						a.stats[3] -= eqStats[k];
						a.stats[4] -= eqStats[k];
						break;
					}
					case 4: {
						a.stats[5] -= eqStats[k];
						break;
					}
					case 5: {
						a.stats[6] -= eqStats[k];
						break;
					}
					case 6: {
						a.stats[9] -= eqStats[k];
						break;
					}
					case 7: {
						a.stats[10] -= eqStats[k];
						break;
					}
					case 10: {
						a.stats[8] -= eqStats[k];
					}
				}
			}
			a.clampStats();
			final int quality = item.getQuality();
			Player.bonusTotal -= item.getLevel();
            if (Player.bonusTotal < 0) {
            	Player.bonusTotal = 0;
            }
			flag = true;
		}
		return flag;
	}
	
	public static boolean unequipItem(final Actor a, final Equipment item ) {
		return (item == null) ? false : unequipItemById(a, item.getUid());
	}
	
	public static int getWeight(final Equipment l) {
		return l.stats[7];
	}

	/**
	 * The set is active only when slots 21 to 24 are all positive and getSetIdOf gives one nonzero
	 * value for all of them that is below mobSkillsB.length. stats[35] records 0 or 1, and work
	 * happens only when that state changes, so repeated calls cannot apply the bonus twice.
	 */
	public static void updateSetBonus(final Actor a, final int id) {
		if (a.stats[21] > 0 && a.stats[22] > 0 && a.stats[23] > 0 && a.stats[24] > 0) {
			final int set1 = Equipment.getSetIdOf(a.stats[21]);
			final int set2 = Equipment.getSetIdOf(a.stats[22]);
			final int set3 = Equipment.getSetIdOf(a.stats[23]);
			final int set4 = Equipment.getSetIdOf(a.stats[24]);
			if (set1 == set2 && set2 == set3 && set3 == set4 && set1 != 0 && set1 < GameData.mobSkillsB.length) {
				// stats[35] is flipped before applyItemEffect runs. Its nested unequip and
				// re-equip of slot 20 therefore call back into this method, find no change of
				// state, and return.
				if (a.stats[35] == 0) {
					a.stats[35] = 1;
					BattleScene.player.setCloak(true);
					applyItemEffect(a, id);
				}
				return;
			}
		}
		if (a.stats[35] == 1) {
			a.stats[35] = 0;
			BattleScene.player.setCloak(false);
			applyItemEffect(a, id);
		}
	}
	
	public static int getDisplayCheck(final Equipment i) {
		return i.stats[10];
	}
	
	/**
	 * setId is an item id, which getSetIdOf turns into a mobSkillsB row. The item in slot 20, if
	 * any, is unequipped around the change and equipped again afterwards. The row is added when
	 * stats[35] is 1 and subtracted otherwise, using the row index mapping 1 to 2, 3 to 4, 4 to 5,
	 * 5 to 6, 6 to 9, 7 to 10, and 10 to 8.
	 */
	private static void applyItemEffect(final Actor a, final int setId) {
		if (setId > 0) {
			final int existingSet = a.stats[20];
			if (existingSet > 0) {
				unequipItemById(a, existingSet);
			}
			final int id = Equipment.getSetIdOf(setId);
			// Rows past the end of mobSkillsB are skipped, but slot 20 is still equipped again.
			if ( GameData.mobSkillsB.length > id ) {
				short[][] mobSkillsB = GameData.mobSkillsB;
				mobSkillsB = GameData.mobSkillsB;
				if ( a.stats[ 35 ] == 1) {
					for ( int x = 0; x < GameData.mobSkillsB[id].length; ++x ) {
						switch ( x ) {
							case 1: {
								a.stats[2] += GameData.mobSkillsB[id][x];
								break;
							}
							case 3: {
								a.stats[4] += GameData.mobSkillsB[id][x];
								break;
							}
							case 4: {
								a.stats[5] += GameData.mobSkillsB[id][x];
								break;
							}
							case 5: {
								a.stats[6] += GameData.mobSkillsB[id][x];
								break;
							}
							case 10: {
								a.stats[8] += GameData.mobSkillsB[id][x];
								break;
							}
							case 6: {
								a.stats[9] += GameData.mobSkillsB[id][x];
								break;
							}
							case 7: {
								a.stats[10] += GameData.mobSkillsB[id][x];
								break;
							}
						}
					}
				}
				else {
					for ( int x = 0; x < GameData.mobSkillsB[id].length; ++x ) {
						switch ( x ) {
							case 1: {
								a.stats[2] -= GameData.mobSkillsB[id][x];
								break;
							}
							case 3: {
								a.stats[4] -= GameData.mobSkillsB[id][x];
								break;
							}
							case 4: {
								a.stats[5] -= GameData.mobSkillsB[id][x];
								break;
							}
							case 5: {
								a.stats[6] -= GameData.mobSkillsB[id][x];
								break;
							}
							case 10: {
								a.stats[8] -= GameData.mobSkillsB[id][x];
								break;
							}
							case 6: {
								a.stats[9] -= GameData.mobSkillsB[id][x];
								break;
							}
							case 7: {
								a.stats[10] -= GameData.mobSkillsB[id][x];
								break;
							}
						}
					}
				}
			}
			if (existingSet > 0) {
				equipItemById(a, existingSet);
			}
		}
	}
	
	public static int getMinDamage(final Equipment l) {
		return l.stats[1];
	}
	
	public static int getMaxDamage(final Equipment l) {
		return l.stats[3];
	}
	
	public static int getMagic(final Equipment l) {
		return l.stats[6];
	}
	
	public static int getRarity(final Equipment i) {
		return i.info[4];
	}
	
	/**
	 * Steps only the low byte of the uid. For example, if 0x1203 is taken it tries 0x1204; once
	 * the next value would reach 255 it returns null and leaves the item unregistered, with its
	 * uid already changed.
	 */
	public static Equipment assignFreeId(final Equipment l ) {
		Equipment x;
		while ( itemsById.containsKey( String.valueOf( l.getUid() ))) {
			// keep the upper bits and step the low byte to find a free uid
			final int uid = l.getUid();
			final int base = uid & ~0xff;
			final int next = (uid & 0xff) + 1;
			if ( next >= 255 ) {
				x = null;
				return x;
			}
			l.assignUid(base | next);
		}
		// info[2] is the count field that the other tables stack into; an item registered here
		// starts at 1.
		l.info[2] = 1;
		itemsById.put(String.valueOf( l.getUid() ), l);
		x = l;
		return x;
	}
}
