/*
 * Models one inventory item as two parallel arrays: info holds identity and bookkeeping, and stats
 * holds numbers copied from a GameData template row. Optional arrays hold sockets and rolled extra
 * effects, and the class holds the rules that create, upgrade, use, sell and describe such items.
 * The factories build an item from a type and a template index, pack both into a uid, and copy the
 * stat row; type-10 items also get empty sockets and possibly random effects. tryUpgrade and
 * levelUpSkill change items in place, spend currency through BattleScene.addScore, drop used-up
 * stacks from Player.inventory and the uid-keyed caches, and save the selected slot. The text
 * builders share static accumulators for socket effects, so each clears them first and two builds
 * must not interleave.
 */
package com.dralafen.items;

import app.game.AchievementManager;
import app.game.BattleScene;
import app.game.GameUtils;
import game.actor.Actor;
import game.actor.Player;
import game.save.GameSaver;
import app.ui.SaveSlotScreen;
import com.game.dialog.Settings;
import app.canvas.BitmapSprite;

import java.util.Vector;

public final class Equipment
{
  /**
   * Slots as read here: [0] item type, [1] template row index, [2] stack count, [3] uid, [4] and
   * [5] filled from mobStats column 2 for type 10, [7] equal to 1 while the item is worn, [8] set
   * to 1 by the factories, [9] current durability, [11] set to 1 by the attribute-7 upgrade path.
   */
  public int[] info;
  /**
   * A copy of the first twelve entries of the template row chosen by type (petSkillsA,
   * monsterDropsC or mobSkillsB). Upgrades then scale entries in place, and for type 10 stats[9]
   * is the set id that is tested against 1000 and 1001 throughout.
   */
  public short[] stats;
  private String name;
  private String subtitle;
  private String tag;
  public static BitmapSprite player;
  /**
   * Scratch vector shared by both factories to shuffle candidate effect ids; it is cleared before
   * each use, so its contents mean nothing between calls.
   */
  public static Vector pool = new Vector();
  /**
   * Per-attribute accumulators filled by getDetailText and getSaleText: slots 0-4 follow socket
   * attribute types 0-4, slot 5 takes type 19 and slot 6 takes type 20. They are static, so every
   * text build zeroes them first through clearTriggerStats.
   */
  public static short[] resistances = new short[7];
  public static short[] triggerChances = new short[7];
  public static short[] triggerDamages = new short[7];
  /**
   * Rare-upgrade step, raised by kind-4 materials with attribute 1-5. tryUpgrade caps it at 3, and
   * it indexes upgradeChancesRare and upgradeCostsRare directly and socketChances at subLevel-1
   * for display.
   */
  private byte subLevel;
  /**
   * Enhancement step, shown as "+n" in names. The normal upgrade path stops at 9, maxEnhance sets
   * 9, and the attribute-7 path sets 10.
   */
  private byte level;
  /**
   * One entry per socket: -1 while empty, otherwise the template id of the gem set in it. Only
   * type-10 items get the array.
   */
  public short[] sockets;
  /**
   * Pairs of (effect code, rolled value), so the length is twice the effect count; the text
   * builders render codes 1-9 and skip 0.
   */
  public short[] suitEffects;
  /**
   * When set, the factories may roll suitEffects for new type-10 items; forceRandomStats
   * additionally gates the roll on a tower-dependent chance. Both flags stay set until resetFlags
   * or setRandomFlags changes them.
   */
  public static boolean randomStats = false;
  public static boolean forceRandomStats = false;
  /**
   * Success percent for the normal upgrade path, indexed by the current level. Only indexes 0-8
   * are reached, because level 9 returns before the lookup. A stack bonus adds to it: at level 2
   * with a bonus of 10 the threshold is 60.
   */
  public static short[] upgradeChances = { 100, 75, 50, 25, 20, 15, 10, 5, 3, 0, 0 };
  /**
   * Success percent for rare upgrades, indexed by subLevel 0-2; the entry at 3 is never read
   * because subLevel 3 returns earlier.
   */
  public static short[] upgradeChancesRare = { 80, 30, 10, 0 };
  /**
   * Percent added to each scaled stat when leaving the level used as index. Integer division
   * rounds down: 200 at level 0 becomes 210, while 9 at level 0 stays 9 because 9*5/100 is 0.
   */
  public static short[] upgradeBonuses = { 5, 5, 5, 5, 5, 5, 5, 10, 20, 20 };
  /**
   * Percent shown on the sub-level line of the text builders, read at subLevel-1; subLevel 1 to 3
   * all show 10.
   */
  public static short[] socketChances = { 10, 10, 10, 0 };
  /**
   * Success percent for setting a gem, indexed by the zero-based position of the first empty
   * socket.
   */
  public static short[] gemChances = { 90, 50, 10, 3, 0 };
  /**
   * upgradeCosts is read by level, upgradeCostsRare by subLevel, and upgradeCostsMax by
   * first-empty-socket position, all through getSocketCost; at level 9 the cost read is 0.
   */
  public static short[] upgradeCosts = { 100, 500, 1000, 5000, 10000, 10000, 10000, 20000, 20000, 0, 0 };
  public static short[] upgradeCostsRare = { 1000, 5000, 10000, 0 };
  public static short[] upgradeCostsMax = { 1000, 5000, 10000, 20000, 0 };
  /**
   * Set by the first assignUid call; after that, only types 9, 10 and 11 can have their uid
   * replaced.
   */
  public boolean identified;

  /**
   * Allocates twelve-slot info and stats arrays with every entry zero; sockets and suitEffects
   * stay null until a factory or copy fills them.
   */
  public Equipment()
  {
    this.info = new int[12];
    this.stats = new short[12];
    this.level = 0;
    this.subLevel = 0;
  }

  /**
   * Clears both random-effect flags, so later factory calls build type-10 items with no rolled
   * effects.
   */
  public static void resetFlags()
  {
    randomStats = false;
    forceRandomStats = false;
  }

  /**
   * The loop bound uses triggerChances, but the loop zeroes all three arrays; this works because
   * each of them has seven slots.
   */
  private static void clearTriggerStats()
  {
    for (int i = 0; i < triggerChances.length; i++)
    {
      resistances[i] = 0;
      triggerChances[i] = 0;
      triggerDamages[i] = 0;
    }
  }

  /**
   * Builds one display line per skill linked to stats[0]: first the itemSkillsB entries, using mob
   * names and icons, then the itemSkillsC entries, using pet tables. The running index carries on
   * across both lists, so the k-th skill overall reads stats[k+1]. With two B entries and one C
   * entry, the values come from stats[1], stats[2] and stats[3]. getSkillBonus walks the lists the
   * same way.
   */
  private String getSkillText()
  {
    int index = 0;
    short id = this.stats[0];
    String result = "";
    for (int x = 0; x < GameData.itemSkillsB[id].length; x++)
    {
      short skillId = GameData.itemSkillsB[id][x];
      result = new StringBuilder(String.valueOf(result)).append("#2,30,").append(GameData.mobStats[skillId][0]).append("#").append(getQualityLabelFor(0, skillId)).append(GameData.mobNames[skillId][0]).append("*").append(this.stats[(index + 1)]).append("|").toString();
      index++;
    }
    for (int x = 0; x < GameData.itemSkillsC[id].length; x++)
    {
      short skillId = GameData.itemSkillsC[id][x];
      result = new StringBuilder(String.valueOf(result)).append("#2,30,").append(GameData.petStats[skillId][0]).append("#").append(getQualityLabelFor(1, skillId)).append(GameData.petNames[skillId][0]).append("*").append(this.stats[(index + 1)]).append("|").toString();
      index++;
    }
    return result;
  }

  /**
   * Only items whose info[8] is 0 get a type line. The factories set info[8] to 1, so items they
   * build yield an empty string. The mobNames row comes from getIndex(), the uid's bits 8-11, not
   * from info[1].
   */
  private String getTypeText()
  {
    return this.info[8] == 0 ? GameData.mobNames[getIndex()][1] : "";
  }

  /**
   * Applies material candidate to equipment and returns a status code. It returns 0 for null
   * arguments or an empty candidate stack, 1 for an unhandled pairing or wrong attribute, 2 when
   * player.stats[14] is below the cost, 3 after a failed roll, and 4 on success. It returns 5 when
   * debug is false, 6 at the cap, 7 with no sockets, 8 with every socket filled, and 9 for a
   * type-10 item with set id 1000. A non-null stackItem adds its stats[9] to the success percent
   * and is consumed along with the candidate.
   */
  public static byte tryUpgrade(Actor player, Equipment equipment, Equipment candidate, boolean debug, Equipment stackItem)
  {
    byte response = 1;

    if ((equipment != null) && (candidate != null))
    {
      // Set id 1000 is the value getFullName tags with the damnation label; such items refuse
      // every material before any cost is read.
      if ((equipment.info[0] == 10) && (equipment.stats[9] == 1000))
      {
        response = 9;
      }
      else
      {
        int bonus;

        if (stackItem != null)
        {
          bonus = stackItem.stats[9];
        }
        else
        {
          bonus = 0;
        }

        // Kind-4 materials take their attribute from column 0 of their petSkillsA row, and the
        // attribute selects the path: 0 is the normal level-up, 1-5 the rare sub-level, 7 the jump
        // to level 10. Other attributes fall through and return 1.
        if ((equipment.info[0] == 10) && (candidate.info[0] == 4))
        {
          short attr = GameData.petSkillsA[candidate.info[1]][0];

          // The cost is read and checked before anything changes, so a player who cannot pay gets
          // 2 with nothing consumed.
          int cost = getSocketCost(candidate.info[0], attr, equipment);
          if (player.stats[14] < cost)
            return 2;

          // Each equipment quality accepts one matching attribute (quality 0 takes 1, 1 takes 2, 2
          // takes 4, 3 takes 3, 4 takes 5) plus the universal 0 and 7; a mismatch returns 1.
          // Qualities outside 0-4 accept every attribute.
          switch (equipment.getQuality())
          {
          case 0:
            if ((attr != 1) && (attr != 0) && (attr != 7))
              return response;
            break;
          case 1:
            if ((attr != 2) && (attr != 0) && (attr != 7))
              return response;
            break;
          case 2:
            if ((attr != 4) && (attr != 0) && (attr != 7))
              return response;
            break;
          case 3:
            if ((attr != 3) && (attr != 0) && (attr != 7))
              return response;
            break;
          case 4:
            if ((attr != 5) && (attr != 0) && (attr != 7))
              return response;
            break;
          default:
            break;
          }

          byte level;
          int r;
          int roll;
          boolean equip;
          switch (attr)
          {
          case 0:
            level = equipment.level;

            if (level >= 9) {
              return 6; //最大
            }

            // Returning 5 after the cap check but before any stack is touched lets a caller
            // passing debug false learn whether an attempt is possible without spending anything.
            if (!debug) {
              return 5;
            }

            // With no stack bonus, level 0 compares the roll against 100 and level 8 against 3.
            r = bonus + upgradeChances[level];

            roll = GameUtils.randomRange(0, 100);

            // The candidate is spent before the roll is judged, so a failed attempt uses it too.
            // When its count reaches zero it is cleared from every inventory slot and its uid key
            // is dropped from ActorCache.
            if (candidate.info[2] <= 0)
            {
              return 0;
            }

            candidate.info[2] -= 1;
            if (candidate.info[2] == 0)
            {
              removeFromInventory(candidate);
              ActorCache.cache.remove(String.valueOf(candidate.info[3]));
            }

            // The comparison is <=, so a roll equal to the threshold succeeds.
            if (roll <= r)
            {
              equipment.level = (byte)(level + 1);
              // Reaching level 9 marks the TYPE_6 achievement, but only while
              // BattleScene.animTimer is set.
              if ((level + 1 == 9) && (BattleScene.animTimer != null)) {
                AchievementManager.markReady(AchievementManager.TYPE_6);
              }

              // Taking a worn item off before its stats change and putting it back afterwards
              // means the unequip call sees the old stats and the equip call sees the new ones.
              equip = false;

              if (equipment.info[7] == 1)
              {
                Equipment2.unequipItemById(BattleScene.player, equipment.info[3]);
                equip = true;
              }

              // Entries 3-10 and entry 1 grow by upgradeBonuses[level] percent of their current
              // value. Going from +7 to +8 reads index 7, so 300 becomes 330.
              for (int x = 3; x < 11; x++)
              {
                equipment.stats[x] = (short)(equipment.stats[x] + equipment.stats[x] * upgradeBonuses[level] / 100);
              }

              equipment.stats[1] = (short)(equipment.stats[1] + equipment.stats[1] * upgradeBonuses[level] / 100);

              if (equip) Equipment2.equipItemById(BattleScene.player, equipment.info[3]);

              // Currency is taken only once the outcome is known. The failure branch below deducts
              // the same cost, so both outcomes cost the same.
              BattleScene.addScore(-cost);

              if (stackItem != null)
              {
                stackItem.info[2] -= 1;
                if (stackItem.info[2] <= 0)
                {
                  removeFromInventory(stackItem);
                  ActorCache.cache.remove(String.valueOf(stackItem.info[3]));
                }
              }
              GameSaver.saveSlot(SaveSlotScreen.selectedSlot);

              return 4;
            }

            // On failure the bonus material is spent as well, and the slot is saved so the loss
            // persists.
            if (stackItem != null)
            {
              stackItem.info[2] -= 1;
              if (stackItem.info[2] <= 0)
              {
                removeFromInventory(stackItem);
                ActorCache.cache.remove(String.valueOf(stackItem.info[3]));
              }
            }

            BattleScene.addScore(-cost);
            GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
            return 3;
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
            level = equipment.subLevel;

            // The rare path stops at subLevel 3; with no bonus the chances at subLevels 0, 1 and 2
            // are 80, 30 and 10.
            if (level >= 3) {
              return 6; //最大
            }

            if (!debug) {
              return 5;
            }

            r = bonus + upgradeChancesRare[level];

            roll = GameUtils.randomRange(0, 100);

            if (candidate.info[2] <= 0)
            {
              return 0;
            }

            candidate.info[2] -= 1;
            if (candidate.info[2] == 0)
            {
              removeFromInventory(candidate);
              ActorCache.cache.remove(String.valueOf(candidate.info[3]));
            }

            if (roll <= r)
            {
              equipment.subLevel = (byte)(level + 1);
              if ((level + 1 == 3) && (BattleScene.animTimer != null)) {
                AchievementManager.markReady(AchievementManager.TYPE_7);
              }

              equip = false;

              if (equipment.info[7] == 1)
              {
                Equipment2.unequipItemById(BattleScene.player, equipment.info[3]);
                equip = true;
              }

              // Rare upgrades scale by the candidate's own stats, read as percents, and skip
              // entries where the candidate holds 0; stats[1] is left alone here. A candidate
              // stats[5] of 8 turns 250 into 270.
              for (int x = 3; x < 11; x++)
              {
                if (candidate.stats[x] == 0) continue;
                equipment.stats[x] = (short)(equipment.stats[x] + equipment.stats[x] * candidate.stats[x] / 100);
              }
              if (equip) Equipment2.equipItemById(BattleScene.player, equipment.info[3]);

              BattleScene.addScore(-cost);

              if (stackItem != null)
              {
                stackItem.info[2] -= 1;
                if (stackItem.info[2] <= 0)
                {
                  removeFromInventory(stackItem);
                  ActorCache.cache.remove(String.valueOf(stackItem.info[3]));
                }
              }
              GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
              return 4;
            }

            if (stackItem != null)
            {
              stackItem.info[2] -= 1;
              if (stackItem.info[2] <= 0)
              {
                removeFromInventory(stackItem);
                ActorCache.cache.remove(String.valueOf(stackItem.info[3]));
              }
            }

            BattleScene.addScore(-cost);
            GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
            return 3;
          case 7:
            level = equipment.level;

            // The attribute-7 path has no roll: once allowed and paid, it always succeeds and
            // lifts the level straight to 10.
            if (level >= 10) {
              return 6; //最大
            }

            if (!debug) {
              return 5;
            }

            if (candidate.info[2] <= 0)
            {
              return 0;
            }

            candidate.info[2] -= 1;
            if (candidate.info[2] == 0)
            {
              removeFromInventory(candidate);
              ActorCache.cache.remove(String.valueOf(candidate.info[3]));
            }

            equipment.level = 10;

            equip = false;

            if (equipment.info[7] == 1)
            {
              Equipment2.unequipItemById(BattleScene.player, equipment.info[3]);
              equip = true;
            }

            // Applies every remaining bonus from the current level through index 9 in one pass.
            // From level 8 that means indexes 8 and 9, 20% each, so 100 becomes 120 and then 144.
            for (int x = level; x < 10; x++)
            {
              for (int x2 = 3; x2 < 11; x2++)
              {
                equipment.stats[x2] = (short)(equipment.stats[x2] + equipment.stats[x2] * upgradeBonuses[x] / 100);
              }

              equipment.stats[1] = (short)(equipment.stats[1] + equipment.stats[1] * upgradeBonuses[x] / 100);
            }

            equipment.info[11] = 1;
            if (equip) Equipment2.equipItemById(BattleScene.player, equipment.info[3]);

            // The cost here is the fixed 20000 from getSocketCost for attribute 7; stackItem is
            // neither read for a bonus nor consumed on this path.
            BattleScene.addScore(-cost);
            GameSaver.saveSlot(SaveSlotScreen.selectedSlot);

            return 4;
          default:
            break;
          }
        }

        // Kind-8 gem materials go into the first empty socket of a type-10 item, priced by that
        // socket's position.
        if ((equipment.info[0] == 10) && (candidate.info[0] == 8))
        {
          int cost = getSocketCost(candidate.info[0], 0, equipment);

          if (player.stats[14] < cost)
          {
            response = 2;
          }
          else
          {
            if ((equipment.sockets != null) && (equipment.sockets.length != 0))
            {
              boolean locate = false;
              int count1 = 0;
              // After the scan, count1 is the one-based position of the first empty socket, and
              // locate is false only if the last slot was reached while filled. Sockets {12, -1,
              // -1} give count1 2; {12, 15} leave locate false and return 8.
              for (int x = 0; x < equipment.sockets.length; x++)
              {
                if (equipment.sockets[x] < 0)
                {
                  count1++;
                  locate = true;
                  break;
                }

                count1++;

                if (x == equipment.sockets.length - 1)
                  locate = false;
                else {
                  locate = true;
                }
              }

              if (!locate) {
                return 8;
              }

              if (!debug) {
                return 5;
              }

              if (candidate.info[2] <= 0)
              {
                return 0;
              }

              // The chance comes from the first empty socket's position: the second socket uses
              // gemChances[1], 50 plus any bonus. Success needs r3 strictly below it, unlike the
              // <= test on the level paths.
              int r2 = bonus + gemChances[(count1 - 1)];
              int r3 = GameUtils.randomRange(0, 100);

              // On this path both stacks are spent and the cost deducted before the roll is
              // judged, so a failed gem attempt keeps none of them.
              if (stackItem != null)
              {
                stackItem.info[2] -= 1;
                if (stackItem.info[2] == 0)
                {
                  removeFromInventory(stackItem);
                  ActorCache.cache.remove(String.valueOf(stackItem.info[3]));
                }
              }

              candidate.info[2] -= 1;
              if (candidate.info[2] == 0)
              {
                removeFromInventory(candidate);
                // A gem is keyed in ItemTable; the upgrade materials above are in ActorCache.
                ItemTable.itemsById.remove(String.valueOf(candidate.info[3]));
              }

              BattleScene.addScore(-cost);
              if (r3 < r2)
              {
                boolean equip = false;

                if (equipment.info[7] == 1)
                {
                  Equipment2.unequipItemById(BattleScene.player, equipment.info[3]);
                  equip = true;
                }

                // Writes the gem's template id into the first empty socket only; filling the
                // fourth slot, index 3, marks the TYPE_5 achievement while BattleScene.animTimer
                // is set.
                for (int x = 0; x < equipment.sockets.length; x++)
                {
                  if (equipment.sockets[x] >= 0) {
                    continue;
                  }

                  if ((x == 3) && (BattleScene.animTimer != null)) {
                    AchievementManager.markReady(AchievementManager.TYPE_5);
                  }

                  equipment.sockets[x] = (short)candidate.info[1];
                  break;
                }

                if (equip) Equipment2.equipItemById(BattleScene.player, equipment.info[3]);

                GameSaver.saveSlot(SaveSlotScreen.selectedSlot);

                return 4;
              }

              GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
              return 3;
            }

            // A type-10 item with a null or zero-length socket array cannot take gems; the player
            // still had to afford the cost, which is 0 here, to get this far.
            response = 7;
          }
        }
      }
    }
    else
      response = 0;

    return response;
  }

  /**
   * Converts a template's category column into an item type: mobStats column 8 for source 0,
   * petStats column 7 for source 1. Categories map 0→10, 1→1, 2→3, 3→9, 4→4, 8→8 and 11→11;
   * anything else, including an unknown source, gives -1. createFromTemplate, createItem and
   * getQualityLabelFor repeat the same table.
   */
  public static int getEquipKind(byte source, short id)
  {
    short r;
    switch (source)
    {
    case 0:
      r = GameData.mobStats[id][8];
      break;
    case 1:
      r = GameData.petStats[id][7];
      break;
    default:
      r = -1;
      break;
    }

    int value = 8;
    switch (r)
    {
    case 0:
      value = 10;
      break;
    case 1:
      value = 1;
      break;
    case 2:
      value = 3;
      break;
    case 3:
      value = 9;
      break;
    case 4:
      value = 4;
      break;
    case 8:
      break;
    case 11:
      value = 11;
      break;
    default:
      value = -1;
      break;
    }

    return value;
  }

  public static int getTier(int index)
  {
    return GameData.mobSkillsB[index][2];
  }

  /**
   * Returns what it costs to apply a material of the given kind to a type-10 item. For kind 4,
   * subKind 0 reads upgradeCosts[level], 1-5 read upgradeCostsRare[subLevel], and 7 costs 20000.
   * Kind 8 reads upgradeCostsMax at the first empty socket. A null item, a non-type-10 item, any
   * other kind, or a full socket array gives 0.
   */
  public static int getSocketCost(int kind, int subKind, Equipment equipment)
  {
    int result = 1;

    short cost = 0;
    if (equipment != null)
    {
      if ((equipment.info[0] == 10) && (kind == 4))
      {
        byte level;
        switch (subKind)
        {
        case 0:
          level = equipment.level;
          cost = upgradeCosts[level];
          break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
          level = equipment.subLevel;
          cost = upgradeCostsRare[level];
          break;
        case 7:
          cost = 20000;
          break;
        default:
          break;
        }

      }
      else if ((equipment.info[0] == 10) && (kind == 8) && (equipment.sockets != null) && (equipment.sockets.length != 0))
      {
        // Same first-empty scan as tryUpgrade: sockets {3, -1} give count 2 and cost 5000, while a
        // full array leaves result 0 and cost 0. result only decides whether the lookup happens;
        // cost is returned either way.
        int count = 0;
        result = 0;
        for (int x = 0; x < equipment.sockets.length; x++)
        {
          if (equipment.sockets[x] < 0)
          {
            count++;
            result = 1;
            break;
          }

          count++;

          if (x == equipment.sockets.length - 1)
            result = 0;
          else {
            result = 1;
          }
        }

        if ((result != 0) && (count - 1 >= 0)) {
          cost = upgradeCostsMax[(count - 1)];
        }

        return cost;
      }

    }

    return cost;
  }

  /**
   * Resolves the item type from the template's category with the getEquipKind table, then builds
   * an item with exactly the given number of sockets. It returns null when the category is
   * unmapped.
   */
  public static Equipment createFromTemplate(byte source, short id, short sockets)
  {
    short r;
    switch (source)
    {
    case 0:
      r = GameData.mobStats[id][8];
      break;
    case 1:
      r = GameData.petStats[id][7];
      break;
    default:
      r = -1;
      break;
    }

    int vtype = 8;
    switch (r)
    {
    case 0:
      vtype = 10;
      break;
    case 1:
      vtype = 1;
      break;
    case 2:
      vtype = 3;
      break;
    case 3:
      vtype = 9;
      break;
    case 4:
      vtype = 4;
      break;
    case 8:
      break;
    case 11:
      vtype = 11;
      break;
    default:
      vtype = -1;
      break;
    }

    return vtype != -1 ? createSocketedItem((byte)vtype, id, sockets) : null;
  }

  /**
   * Maps a grade 0-4 to the tags "#Equip_1#" through "#Equip_5#", reading the grade column that
   * suits the type. Type 10 checks set id column 9 first: 1-999 give the suit tag, 1000 the
   * damnation tag, 1001 keeps "#Equip_5#". Type 11 is always "#Equip_5#" and unlisted types give
   * "". An out-of-range grade yields "#Equip_5#" for type 10 and null for types 1, 2, 3, 4, 8 and
   * 9.
   */
  public static String getQualityLabel(int type, int id)
  {
    String result = null;
    switch (type)
    {
    case 1:
      switch (GameData.petSkillsA[id][4])
      {
      case 0:
        result = "#Equip_1#";
        break;
      case 1:
        result = "#Equip_2#";
        break;
      case 2:
        result = "#Equip_3#";
        break;
      case 3:
        result = "#Equip_4#";
        break;
      case 4:
        result = "#Equip_5#";
        break;
      default:
        break;
      }
      break;
    case 2:
      switch (GameData.monsterDropsC[id][1])
      {
      case 0:
        result = "#Equip_1#";
        break;
      case 1:
        result = "#Equip_2#";
        break;
      case 2:
        result = "#Equip_3#";
        break;
      case 3:
        result = "#Equip_4#";
        break;
      case 4:
        result = "#Equip_5#";
        break;
      default:
        break;
      }
      break;
    case 3:
    case 4:
    case 9:
      switch (GameData.petSkillsA[id][1])
      {
      case 0:
        result = "#Equip_1#";
        break;
      case 1:
        result = "#Equip_2#";
        break;
      case 2:
        result = "#Equip_3#";
        break;
      case 3:
        result = "#Equip_4#";
        break;
      case 4:
        result = "#Equip_5#";
        break;
      default:
        break;
      }
      break;
    case 8:
      switch (GameData.mobSkillsB[id][3])
      {
      case 0:
        result = "#Equip_1#";
        break;
      case 1:
        result = "#Equip_2#";
        break;
      case 2:
        result = "#Equip_3#";
        break;
      case 3:
        result = "#Equip_4#";
        break;
      case 4:
        result = "#Equip_5#";
        break;
      default:
        break;
      }
      break;
    case 10:
      if ((GameData.mobSkillsB[id][9] > 0) && (GameData.mobSkillsB[id][9] < 1000))
      {
        result = "#Equip_Suit#";
        break;
      }

      if (GameData.mobSkillsB[id][9] == 1000)
      {
        result = "#Equip_Damnation#";
        break;
      }

      result = "#Equip_5#";
      if (GameData.mobSkillsB[id][9] != 1001)
      {
        switch (GameData.mobSkillsB[id][2])
        {
        case 0:
          result = "#Equip_1#";
          break;
        case 1:
          result = "#Equip_2#";
          break;
        case 2:
          result = "#Equip_3#";
          break;
        case 3:
          result = "#Equip_4#";
          break;
        case 4:
          result = "#Equip_5#";
          break;
        default:
          break;
        }
      }
      break;
    case 11:
      result = "#Equip_5#";
      break;
    default:
      result = "";
      break;
    }

    return result;
  }

  /**
   * Credits the player through BattleScene.addScore, then shrinks the stack. Types 1, 3, 4, 8 and
   * 9 pay the base price times count, so three of a base-40 item credit 120. Type 10 pays the base
   * price once, after taking the item off if it is worn. Other types pay 0. When count exceeds the
   * stack, the credit still happens and the stack is left as it was.
   */
  public static void useItem(Actor player, Equipment equipment, int count)
  {
    if ((equipment == null) || (player == null)) {
      return;
    }

    int price;
    switch (equipment.info[0])
    {
    case 1:
    case 3:
    case 4:
    case 8:
    case 9:
      price = equipment.getBasePrice() * count;
      break;
    case 10:
      if ((equipment.info[7] == 1) && (equipment.info[0] == 10))
      {
        Equipment2.unequipItemById(player, equipment.info[3]);
      }
      price = equipment.getBasePrice();
      break;
    default:
      price = 0;
      break;
    }

    BattleScene.addScore(price);

    if (count < equipment.info[2])
    {
      equipment.info[2] -= count;
    }
    else if (count == equipment.info[2])
    {
      // Emptying the stack exactly hands the item to Actor.takeItemFromInv; partial use only
      // lowers the count.
      equipment.info[2] = 0;
      Actor.takeItemFromInv(equipment);
    }
  }

  // Clears every inventory slot that holds an item with the same uid
  private static void removeFromInventory(Equipment item)
  {
    // Matching is by uid, not by reference, so copies that share the uid are cleared along with
    // the original.
    Equipment[][][] inv = Player.inventory;

    for (int x = 0; x < inv.length; x++)
    {
      for (int y = 0; y < inv[x].length; y++)
      {
        for (int z = 0; z < inv[x][y].length; z++)
        {
          if ((inv[x][y][z] != null) && (inv[x][y][z].info[3] == item.info[3])) {
            inv[x][y][z] = null;
          }
        }
      }
    }
  }

  /**
   * Sets both flags read by the factories; they stay in force for every item created until
   * resetFlags or another call changes them.
   */
  public static void setRandomFlags(boolean flag, boolean forced)
  {
    randomStats = flag;
    forceRandomStats = forced;
  }

  /**
   * Only type-10 items can count as worn. Their quality 0-4 picks the player slot stats[20] to
   * stats[24], and the item is worn when that slot holds its uid. Other types and qualities return
   * false.
   */
  public static boolean isEquipped(Actor p, Equipment e)
  {
    boolean r = true;

    if (e.info[0] == 10)
    {
      int uid = e.info[3];

      switch (e.getQuality())
      {
      case 0:
        if (p.stats[20] != uid) {
          r = false;
        }
        break;
      case 1:
        if (p.stats[21] != uid) {
          r = false;
        }
        break;
      case 2:
        if (p.stats[22] != uid) {
          r = false;
        }
        break;
      case 3:
        if (p.stats[23] != uid) {
          r = false;
        }
        break;
      case 4:
        if (p.stats[24] != uid) {
          r = false;
        }
        break;
      default:
        r = false;
      }
    }
    else
    {
      r = false;
    }

    return r;
  }

  /**
   * Items match when their uids are equal, so an item and its copy() match.
   */
  public static final boolean isSameItem(Equipment e, Equipment e2) {
    if (e.info[3] == e2.info[3]) {
      return true;
    }

    return false;
  }

  /**
   * Raises a type-2 skill item and returns a code. It returns 0 for other types and 1 when
   * player.stats[34] is below the cost in stats[0]. It returns 4 when BattleScene.player.stats[19]
   * is below the template's requirement, 5 when a prerequisite is too low, and 2 at the maximum.
   * On success it spends points, calls ItemCache.useItem and returns 3. The stack count acts as
   * the level: count 3 is level 2 through getStackIndex.
   */
  public static byte levelUpSkill(Actor player, Equipment equipment)
  {
    byte response = 1;

    if (equipment.info[0] == 2)
    {
      int currentPoints = player.stats[34];
      short requiredPoints = equipment.stats[0];

      if (requiredPoints > currentPoints)
      {
        response = 1;
      }
      else
      {
        if ((GameData.monsterStats[equipment.info[1]][2] > 0) && (BattleScene.player.stats[19] < GameData.monsterStats[equipment.info[1]][2]))
        {
          response = 4;
        }
        else {
          if (equipment.stats[11] >= 0) {
            // Rebuilds the prerequisite's uid the way assignUid packs it. 33554432 is 2 << 24, the
            // type-2 tag, and stats[11] goes to bits 8 and up, so prerequisite 5 gives 33555712.
            // The cached item's stack index must reach stats[8].
            int base = 33554432 | equipment.stats[11] << 8;

            Equipment pre = (Equipment)ItemCache.itemsById.get(String.valueOf(base));

            if (pre.getStackIndex() < equipment.stats[8])
            {
              return 5;
            }
          }

          // The current level, count-1, is compared with the maximum in stats[3]. With a maximum
          // of 5, a count of 6 returns 2.
          if (equipment.info[2] - 1 >= equipment.stats[3])
          {
            response = 2;
          }
          else
          {
            player.stats[34] = (currentPoints - requiredPoints);

            ItemCache.useItem(player, equipment);

            response = 3;
          }
        }
      }
    }
    else {
      response = 0;
    }

    return response;
  }

  /**
   * Tier used to size random effects. Set ids 1-999 give 5, and 1000 and 1001 give 4. Otherwise
   * the grade in column 2 is passed through for 0-4, and an unknown grade gives 0.
   */
  public static int getDisplayTier(int index)
  {
    int result = 4;

    if ((GameData.mobSkillsB[index][9] > 0) && (GameData.mobSkillsB[index][9] < 1000))
    {
      result = 5;
      return result;
    }

    if ((GameData.mobSkillsB[index][9] == 1000) || (GameData.mobSkillsB[index][9] == 1001))
    {
      result = 4;
      return result;
    }

    switch (GameData.mobSkillsB[index][2])
    {
    case 0:
      result = 0;
      break;
    case 1:
      result = 1;
      break;
    case 2:
      result = 2;
      break;
    case 3:
      result = 3;
      break;
    case 4:
      result = 4;
      break;
    default:
      result = 0;
    }
    return result;
  }

  /**
   * Uses the same category mapping as createFromTemplate but builds through createRandomItem, so
   * the socket count follows battle state instead of a parameter.
   */
  public static Equipment createItem(byte source, short id)
  {
    short r;
    switch (source)
    {
    case 0:
      r = GameData.mobStats[id][8];
      break;
    case 1:
      r = GameData.petStats[id][7];
      break;
    default:
      r = -1;
      break;
    }

    int vtype = 8;
    switch (r)
    {
    case 0:
      vtype = 10;
      break;
    case 1:
      vtype = 1;
      break;
    case 2:
      vtype = 3;
      break;
    case 3:
      vtype = 9;
      break;
    case 4:
      vtype = 4;
      break;
    case 8:
      break;
    case 11:
      vtype = 11;
      break;
    default:
      vtype = -1;
      break;
    }

    return vtype != -1 ? createRandomItem((byte)vtype, id) : null;
  }

  //创建穿孔的物品，初始带的经文孔不是随机获得的，而是指定的
  public static Equipment createSocketedItem(byte type, short index, short socketSlots) {
    // A negative type or index returns null before anything is allocated.
    if ((index < 0) || (type < 0)) {
      return null;
    }

    Equipment equipment = new Equipment();

    equipment.info[0] = type;
    equipment.info[1] = index;
    equipment.info[8] = 1;

    // The loaders key on info[0] and info[1], so those two must be set before the names are
    // loaded.
    equipment.name = equipment.loadName();
    equipment.subtitle = equipment.loadSubtitle();
    equipment.tag = equipment.loadTag();

    // Packs the type into bits 24 and up and the index into bits 8 and up: type 10 with index 5
    // gives 167773440, and decodeTemplate recovers the 5. identified is still false on a new item,
    // so this call always sets the uid.
    equipment.assignUid(type << 24 | index << 8);

    // Each branch copies exactly twelve entries, so a template row shorter than twelve makes
    // System.arraycopy throw.
    switch (equipment.info[0])
    {
    case 1:
    case 3:
    case 4:
    case 9:
    case 11:
      System.arraycopy(GameData.petSkillsA[equipment.info[1]], 0, equipment.stats, 0, equipment.stats.length);
      break;
    case 2:
    case 5:
      System.arraycopy(GameData.monsterDropsC[equipment.info[1]], 0, equipment.stats, 0, equipment.stats.length);
      break;
    case 8:
      System.arraycopy(GameData.mobSkillsB[equipment.info[1]], 0, equipment.stats, 0, equipment.stats.length);
      break;
    case 10:
      equipment.sockets = new short[socketSlots];

      if (equipment.sockets != null) {
        for (int x = 0; x < equipment.sockets.length; x++) {
          equipment.sockets[x] = -1;
        }
      }
      System.arraycopy(GameData.mobSkillsB[equipment.info[1]], 0, equipment.stats, 0, equipment.stats.length);
      // getAttackRange returns info[4] for type 10, so this copy is what that method reports.
      equipment.info[4] = GameData.mobStats[equipment.info[1]][2];
      equipment.info[5] = GameData.mobStats[equipment.info[1]][2];

      if (randomStats)
      {
        int roll = GameUtils.randomRange(0, 100);
        int min = 0;
        int max = 0;

        // When forced, the tier's effect range only applies if the roll beats the tower's threshold
        boolean granted;
        if (forceRandomStats)
        {
          switch (BattleScene.selectedTower)
          {
          case 0:
            granted = roll < 5;
            break;
          case 1:
            granted = roll < 20;
            break;
          case 2:
            granted = roll < 50;
            break;
          default:
            granted = false;
            break;
          }
        }
        else
        {
          granted = true;
        }

        if (granted)
        {
          // The tier sets the effect-count range: tier 1 allows up to 1, tier 2 up to 2, tier 3 up
          // to 3, tier 4 from 1 to 4, and tier 5 up to 2. Tier 0, or a denied forced roll, leaves
          // the range at 0..0.
          switch (getDisplayTier(index))
          {
          case 1:
            max = 1;
            break;
          case 2:
            max = 2;
            break;
          case 3:
            max = 3;
            break;
          case 4:
            min = 1;
            max = 4;
            break;
          case 5:
            max = 2;
            break;
          default:
            break;
          }
        }

        int effectCount = GameUtils.randomRange(min, max);
        // A positive Settings.forcedSlotCount replaces the rolled count, even when the forced roll
        // was denied.
        if (Settings.forcedSlotCount > 0) {
          effectCount = Settings.forcedSlotCount;
        }

        if (effectCount > 0)
        {
          // Two shorts per effect: the code, then the rolled value.
          equipment.suitEffects = new short[effectCount << 1];

          pool.clear();

          // The mobSkillsC row is read as pairs, and only the even positions join the pool. Each
          // id is inserted at a random position, so the pool ends up in random order.
          for (int x = 0; x < GameData.mobSkillsC[index].length >> 1; x++)
          {
            pool.add(GameUtils.randomRange(0, pool.size()), Short.valueOf(GameData.mobSkillsC[index][(x * 2)]));
          }

          // Takes the first effectCount pool entries. If the pool is shorter, the remaining pairs
          // stay 0 and the text builders skip them. Each pair stores table column 2 as the code
          // and a random value between columns 3 and 1.
          for (int x = 0; (x < pool.size()) && (x < effectCount); x++)
          {
            equipment.suitEffects[(x * 2)] = GameData.getTableValue(((Short)pool.get(x)).shortValue(), 2);

            equipment.suitEffects[(x * 2 + 1)] = (short)GameUtils.randomRange(GameData.getTableValue(((Short)pool.get(x)).shortValue(), 3), GameData.getTableValue(((Short)pool.get(x)).shortValue(), 1));
          }

        }

      }
      break;
    default:
      break;
    }

    return equipment;
  }

  /**
   * Resolves the item type for the template through the shared category table, then lets
   * getQualityLabel read that type's grade column for the same templateId; an unmapped category
   * gives "".
   */
  private static String getQualityLabelFor(int type, int templateId)
  {
    short r;
    switch (type)
    {
    case 0:
      r = GameData.mobStats[templateId][8];
      break;
    case 1:
      r = GameData.petStats[templateId][7];
      break;
    default:
      r = -1;
      break;
    }

    int value = 8;
    switch (r)
    {
    case 0:
      value = 10;
      break;
    case 1:
      value = 1;
      break;
    case 2:
      value = 3;
      break;
    case 3:
      value = 9;
      break;
    case 4:
      value = 4;
      break;
    case 8:
      break;
    case 11:
      value = 11;
      break;
    default:
      value = -1;
      break;
    }

    return getQualityLabel(value, templateId);
  }

  //创建随机的物品
  public static Equipment createRandomItem(byte type, short index) {
    if ((index < 0) || (type < 0)) {
      return null;
    }

    Equipment equipment = new Equipment();

    equipment.info[0] = type;
    equipment.info[1] = index;
    equipment.info[8] = 1;

    equipment.name = equipment.loadName();
    equipment.subtitle = equipment.loadSubtitle();
    equipment.tag = equipment.loadTag();

    equipment.assignUid(type << 24 | index << 8);

    switch (equipment.info[0])
    {
    case 1:
    case 3:
    case 4:
    case 9:
    case 11:
      System.arraycopy(GameData.petSkillsA[equipment.info[1]], 0, equipment.stats, 0, equipment.stats.length);
      break;
    case 2:
    case 5:
      System.arraycopy(GameData.monsterDropsC[equipment.info[1]], 0, equipment.stats, 0, equipment.stats.length);
      break;
    case 8:
      System.arraycopy(GameData.mobSkillsB[equipment.info[1]], 0, equipment.stats, 0, equipment.stats.length);
      break;
    case 10:
    {
      int sockets;
      switch (BattleScene.selectedTower)
      {
      case 0:
        sockets = 2;
        break;
      case 1:
        sockets = 3;
        break;
      case 2:
        sockets = 4;
        break;
      default:
        sockets = 2;
      }

      // A positive BattleScene.eventCount fixes the socket count, and -1 forces none. Any other
      // value rolls from 0 up to 2, 3 or 4 depending on the selected tower, or up to 2 for other
      // towers.
      if (BattleScene.eventCount > 0)
        equipment.sockets = new short[BattleScene.eventCount];
      else if (BattleScene.eventCount == -1)
        equipment.sockets = new short[0];
      else {
        equipment.sockets = new short[GameUtils.randomRange(0, sockets)];
      }

      if (equipment.sockets != null) {
        for (int x = 0; x < equipment.sockets.length; x++) {
          equipment.sockets[x] = -1;
        }
      }
      System.arraycopy(GameData.mobSkillsB[equipment.info[1]], 0, equipment.stats, 0, equipment.stats.length);
      equipment.info[4] = GameData.mobStats[equipment.info[1]][2];
      equipment.info[5] = GameData.mobStats[equipment.info[1]][2];

      if (randomStats)
      {
        int roll = GameUtils.randomRange(0, 100);
        int min = 0;
        int max = 0;

        // When forced, the tier's effect range only applies if the roll beats the tower's threshold
        boolean granted;
        // These thresholds (30, 50, 90) are higher than the ones in createSocketedItem (5, 20,
        // 50), so forced effects come more often on this path.
        if (forceRandomStats)
        {
          switch (BattleScene.selectedTower)
          {
          case 0:
            granted = roll < 30;
            break;
          case 1:
            granted = roll < 50;
            break;
          case 2:
            granted = roll < 90;
            break;
          default:
            granted = false;
            break;
          }
        }
        else
        {
          granted = true;
        }

        if (granted)
        {
          switch (getDisplayTier(index))
          {
          case 1:
            max = 1;
            break;
          case 2:
            max = 2;
            break;
          case 3:
            max = 3;
            break;
          case 4:
            min = 1;
            max = 4;
            break;
          case 5:
            max = 2;
            break;
          default:
            break;
          }
        }

        int effectCount = GameUtils.randomRange(min, max);
        if (Settings.forcedSlotCount > 0) {
          effectCount = Settings.forcedSlotCount;
        }

        if (effectCount > 0)
        {
          equipment.suitEffects = new short[effectCount << 1];

          pool.clear();

          for (int x = 0; x < GameData.mobSkillsC[index].length >> 1; x++)
          {
            pool.add(GameUtils.randomRange(0, pool.size()), Short.valueOf(GameData.mobSkillsC[index][(x * 2)]));
          }

          for (int x = 0; (x < pool.size()) && (x < effectCount); x++)
          {
            equipment.suitEffects[(x * 2)] = GameData.getTableValue(((Short)pool.get(x)).shortValue(), 2);

            equipment.suitEffects[(x * 2 + 1)] = (short)GameUtils.randomRange(GameData.getTableValue(((Short)pool.get(x)).shortValue(), 3), GameData.getTableValue(((Short)pool.get(x)).shortValue(), 1));
          }

        }

      }
      break;
    }
    default:
      break;
    }

    return equipment;
  }

  /**
   * Recovers the template index from bits 8-23 of a uid, dropping the type byte: 167773440 gives
   * 5.
   */
  public static int decodeTemplate(int value)
  {
    int r = (value & 0xFFFF00) >> 8;
    return r;
  }

  /**
   * Looks up set id column 9 of the template packed in a uid, without needing the item itself.
   */
  public static int getSetIdOf(int value)
  {
    int r = decodeTemplate(value);
    return GameData.mobSkillsB[r][9];
  }

  public final int getUid() {
    return this.info[3];
  }

  /**
   * Applies the bonuses for every level from the current one through 8, sets the level to 9 (the
   * normal path's cap) and saves. From level 7 it applies indexes 7 and 8, so 100 becomes 110 and
   * then 132. It takes no cost and does not consume materials.
   */
  public final void maxEnhance()
  {
    for (int x = this.level; x < 9; x++)
    {
      for (int x2 = 3; x2 < 11; x2++)
      {
        this.stats[x2] = (short)(this.stats[x2] + this.stats[x2] * upgradeBonuses[x] / 100);
      }

      this.stats[1] = (short)(this.stats[1] + this.stats[1] * upgradeBonuses[x] / 100);
    }

    if (BattleScene.animTimer != null) {
      AchievementManager.markReady(AchievementManager.TYPE_6);
    }
    this.level = 9;
    GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
  }

  /**
   * Reads bits 12-15 of the uid, which lie inside the packed template index: index 300 yields 2
   * and any index below 16 yields 0.
   */
  public final int getKindCode() {
    return (this.info[3] & 0xF000) >> 12;
  }

  /**
   * Reads bits 8-11 of the uid, the low four bits of the template index: index 5 gives 5 and index
   * 300 gives 12.
   */
  public final int getIndex()
  {
    return (this.info[3] & 0xF00) >> 8;
  }

  /**
   * Base cost from monsterStats column 7, plus stats[9] per step beyond the first: count 4 gives
   * stack index 3 and adds 2 times stats[9].
   */
  public final int getUpgradeCost() {
    return GameData.monsterStats[this.info[1]][7] + this.stats[9] * (getStackIndex() - 1);
  }

  public final int getAttack() {
    return this.stats[1];
  }

  public final int getSetId()
  {
    return this.stats[9];
  }

  /**
   * Sale value: column 1 of petStats for types 1, 3, 4 and 9, or of mobStats for types 8 and 10;
   * any other type sells for 0.
   */
  public final int getBasePrice()
  {
    short value = 0;

    switch (this.info[0])
    {
    case 1:
    case 3:
    case 4:
    case 9:
      value = GameData.petStats[this.info[1]][1];
      break;
    case 8:
    case 10:
      value = GameData.mobStats[this.info[1]][1];
      break;
    default:
      break;
    }
    return value;
  }

  /**
   * Template value in monsterStats column 8 minus stats[10] per stack step; resetDurability stores
   * this same value in info[9].
   */
  public final int getDurability()
  {
    return GameData.monsterStats[this.info[1]][8] - this.stats[10] * getStackIndex();
  }

  public final int getBaseDurability()
  {
    return GameData.petStats[this.info[1]][6];
  }

  public final void resetDurability()
  {
    this.info[9] = (GameData.monsterStats[this.info[1]][8] - this.stats[10] * getStackIndex());
  }

  /**
   * Loads info[9] from petStats column 6 and floors it at zero; isBroken tests the same slot.
   */
  public final void clampDurability()
  {
    this.info[9] = GameData.petStats[this.info[1]][6];

    if (this.info[9] < 0)
      this.info[9] = 0;
  }

  public final boolean isBroken()
  {
    return this.info[9] <= 0;
  }

  public final short getLevelRequirement() {
    return GameData.monsterStats[this.info[1]][1];
  }

  public final int getId()
  {
    return this.info[1];
  }

  /**
   * Text for a skill card: tag and subtitle lines, a points line, the character level requirement
   * from monsterStats column 2, and the prerequisite when stats[11] is not negative.
   */
  public final String getRequirementText()
  {
    StringBuffer buffer = new StringBuffer();

    String level = "|\u9700\u4eba\u7269\u7b49\u7ea7:" + (int)GameData.monsterStats[this.info[1]][2] + "\u7ea7";

    buffer.append("#Equip_Common#").append(this.tag).append("|");
    buffer.append("#Equip_Common#").append(this.subtitle).append("|");

    // Once count-1 reaches the maximum in stats[3], the points line switches to a fixed text
    // instead of showing stats[0].
    String skillReq = this.info[2] - 1 < this.stats[3] ? "\u5347\u7ea7\u6240\u9700\u6280\u80fd\u70b9:" + (int)this.stats[0] : "\u5347\u7ea7\u9700\u6280\u80fd\u70b9:0(\u5df2\u8fbe\u5230\u6700\u5927\u7b49\u7ea7)";

    buffer.append(skillReq);
    buffer.append(level);

    if (this.stats[11] >= 0)
    {
      // The prerequisite line shows its icon, its name and the level it needs, stats[8].
      String skillIcon = "#2,30," + (int)GameData.monsterStats[this.stats[11]][0] + "#";
      buffer.append("|\u9700\u524d\u7f6e\u6280\u80fd:" + skillIcon + GameData.monsterInfo[this.stats[11]][0] + (int)this.stats[8] + "\u7ea7");
    }

    return buffer.toString();
  }

  public final byte getLevel() {
    return this.level;
  }

  public final void setLevel(byte level) {
    this.level = level;
  }

  public final void setName(String name) {
    this.name = name;
  }

  public final String getName() {
    return this.name;
  }

  public final byte getSubLevel() {
    return this.subLevel;
  }

  public final void setSubLevel(byte subLevel) {
    this.subLevel = subLevel;
  }

  public final void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  /**
   * Deep copy: info, stats, sockets and suitEffects get new arrays, so upgrading the copy leaves
   * the original untouched. The uid is copied, so both count as one item for isSameItem and
   * removeFromInventory. Name, subtitle and tag are reloaded from the tables, so values set
   * through setName, setSubtitle or setTag are not carried over.
   */
  public final Equipment copy() {
    Equipment copy = new Equipment();

    for (int x = 0; x < this.info.length; x++) {
      copy.info[x] = this.info[x];
    }
    for (int x = 0; x < this.stats.length; x++) {
      copy.stats[x] = this.stats[x];
    }

    copy.subLevel = this.subLevel;
    copy.level = this.level;

    if (this.sockets != null)
    {
      copy.sockets = new short[this.sockets.length];

      for (int x = 0; x < this.sockets.length; x++) {
        copy.sockets[x] = this.sockets[x];
      }
    }

    if (this.suitEffects != null) {
      copy.suitEffects = new short[this.suitEffects.length];

      for (int x = 0; x < this.suitEffects.length; x++) {
        copy.suitEffects[x] = this.suitEffects[x];
      }
    }

    copy.identified = this.identified;
    copy.name = copy.loadName();
    copy.subtitle = copy.loadSubtitle();
    copy.tag = copy.loadTag();

    return copy;
  }

  /**
   * The count feeds getStackIndex, which drives cost, durability, power and skill level.
   */
  public final void setCount(int count)
  {
    this.info[2] = count;
  }

  public final void setTag(String tag) {
    this.tag = tag;
  }

  /**
   * Delegates to copy, so the result is a fresh deep copy.
   */
  @Override
  public final Object clone() {
    return copy();
  }

  /**
   * Builds the shop detail text with the buy price. It zeroes the shared accumulators, sums each
   * socketed gem's chance, damage and resistance by attribute, and then lists them. Quality 0
   * items show trigger chances, with damage for slots 0 and 4; other qualities show resistances.
   * Two attribute-0 gems with chances 5 and 7 give one line showing 12.
   */
  public final String getDetailText() {
    StringBuffer buffer = new StringBuffer();
    String iconAndName = "";
    String overlay = "";

    clearTriggerStats();
    short quality = getQuality();

    if ((this.sockets != null) && (this.info[0] == 10))
    {
      for (int x = 0; x < this.sockets.length; x++)
      {
        String fix = "#2,30,";

        // An empty socket (-1) shows a fixed line with icon 93 instead of a gem.
        if (this.sockets[x] == -1) {
          iconAndName = new StringBuilder(String.valueOf(iconAndName)).append(fix).append("93#\u7ecf\u6587\u5b54\u6d1e|").toString();
        }
        else
        {
          iconAndName = new StringBuilder(String.valueOf(iconAndName)).append(fix).append(GameData.mobStats[this.sockets[x]][0]).append("#").append(GameData.mobNames[this.sockets[x]][0]).append("|").toString();
          short at = GameData.mobStats[this.sockets[x]][6];

          short cc = GameData.mobStats[this.sockets[x]][5];
          short dmg = GameData.mobSkillsB[this.sockets[x]][1];
          short res = GameData.mobSkillsB[this.sockets[x]][2];

          switch (at)
          {
          case 0:
            triggerChances[at] = ((short)(cc + triggerChances[at]));
            resistances[at] = ((short)(res + resistances[at]));
            triggerDamages[at] = ((short)(dmg + triggerDamages[at]));
            break;
          case 1:
            triggerChances[at] = ((short)(cc + triggerChances[at]));
            resistances[at] = ((short)(res + resistances[at]));
            triggerDamages[at] = ((short)(dmg + triggerDamages[at]));
            break;
          case 2:
            triggerChances[at] = ((short)(cc + triggerChances[at]));
            resistances[at] = ((short)(res + resistances[at]));
            triggerDamages[at] = ((short)(dmg + triggerDamages[at]));
            break;
          case 3:
            triggerChances[at] = ((short)(cc + triggerChances[at]));
            resistances[at] = ((short)(res + resistances[at]));
            triggerDamages[at] = ((short)(dmg + triggerDamages[at]));
            break;
          case 4:
            triggerChances[at] = ((short)(cc + triggerChances[at]));
            resistances[at] = ((short)(res + resistances[at]));
            triggerDamages[at] = ((short)(dmg + triggerDamages[at]));
            break;
          case 19:
            triggerChances[5] = ((short)(cc + triggerChances[5]));
            resistances[5] = ((short)(res + resistances[5]));
            triggerDamages[5] = ((short)(dmg + triggerDamages[5]));
            break;
          case 20:
            triggerChances[6] = ((short)(cc + triggerChances[6]));
            resistances[6] = ((short)(res + resistances[6]));
            triggerDamages[6] = ((short)(dmg + triggerDamages[6]));
            break;
          default:
            break;
          }
        }

      }

      // A slot appears only when its summed chance is positive, even for qualities that display
      // resistance instead of chance.
      for (int x = 0; x < triggerChances.length; x++)
      {
        if (triggerChances[x] <= 0)
          continue;
        switch (x)
        {
        case 0:
          if (quality == 0) {
            overlay = new StringBuilder(String.valueOf(overlay)).append(triggerChances[x]).append("%\u89e6\u53d1").append(triggerDamages[x]).append("\u70b9\u6bd2\u6027\u4f24\u5bb3|").toString();
          }
          else
          {
            overlay = new StringBuilder(String.valueOf(overlay)).append("\u589e\u52a0").append(resistances[x]).append("\u70b9\u4e2d\u6bd2\u62b5\u6297|").toString();
          }
          break;
        case 1:
          if (quality == 0) {
            overlay = new StringBuilder(String.valueOf(overlay)).append(triggerChances[x]).append("%\u89e6\u53d1\u51b0\u51bb\u6548\u679c|").toString();
          }
          else
          {
            overlay = new StringBuilder(String.valueOf(overlay)).append("\u589e\u52a0").append(resistances[x]).append("\u70b9\u51b0\u51bb\u62b5\u6297|").toString();
          }
          break;
        case 2:
          if (quality == 0) {
            overlay = new StringBuilder(String.valueOf(overlay)).append(triggerChances[x]).append("%\u89e6\u53d1\u7729\u6655\u6548\u679c|").toString();
          }
          else
          {
            overlay = new StringBuilder(String.valueOf(overlay)).append("\u589e\u52a0").append(resistances[x]).append("\u70b9\u7729\u6655\u62b5\u6297|").toString();
          }
          break;
        case 3:
          if (quality == 0) {
            overlay = new StringBuilder(String.valueOf(overlay)).append(triggerChances[x]).append("%\u89e6\u53d1\u5438\u8840\u6548\u679c|").toString();
          }
          else
          {
            overlay = new StringBuilder(String.valueOf(overlay)).append("\u589e\u52a0").append(resistances[x]).append("\u70b9\u5438\u8840\u62b5\u6297|").toString();
          }
          break;
        case 4:
          if (quality == 0) {
            overlay = new StringBuilder(String.valueOf(overlay)).append(triggerChances[x]).append("%\u89e6\u53d1").append(triggerDamages[x]).append("\u70b9\u707c\u70ed\u4f24\u5bb3|").toString();
          }
          else
          {
            overlay = new StringBuilder(String.valueOf(overlay)).append("\u589e\u52a0").append(resistances[x]).append("\u70b9\u707c\u70ed\u62b5\u6297|").toString();
          }
          break;
        case 5:
          overlay = new StringBuilder(String.valueOf(overlay)).append("\u589e\u52a0\u6389\u5b9d\u51e0\u7387").append(triggerChances[x]).append("%|").toString();
          break;
        case 6:
          overlay = new StringBuilder(String.valueOf(overlay)).append("\u589e\u52a0\u6389\u843d\u91d1\u5e01\u51e0\u7387").append(triggerChances[x]).append("%|").toString();
          break;
        default:
          break;
        }
      }

    }

    // The sub-level line takes its icon from petStats rows 14-18, chosen by quality, and its
    // percent from socketChances[subLevel-1].
    if (this.subLevel > 0)
    {
      switch (getQuality())
      {
      case 0:
        iconAndName = new StringBuilder(String.valueOf(iconAndName)).append("#2,30,").append(GameData.petStats[14][0]).append("#").append(this.subLevel).append("\u7ea7:\u653b\u51fb+").append(socketChances[(this.subLevel - 1)]).append("%|").toString();
        break;
      case 1:
        iconAndName = new StringBuilder(String.valueOf(iconAndName)).append("#2,30,").append(GameData.petStats[15][0]).append("#").append(this.subLevel).append("\u7ea7:\u9632\u5fa1+").append(socketChances[(this.subLevel - 1)]).append("%|").toString();
        break;
      case 2:
        iconAndName = new StringBuilder(String.valueOf(iconAndName)).append("#2,30,").append(GameData.petStats[17][0]).append("#").append(this.subLevel).append("\u7ea7:\u95ea\u907f+").append(socketChances[(this.subLevel - 1)]).append("%|").toString();
        break;
      case 3:
        iconAndName = new StringBuilder(String.valueOf(iconAndName)).append("#2,30,").append(GameData.petStats[18][0]).append("#").append(this.subLevel).append("\u7ea7:\u547d\u4e2d+").append(socketChances[(this.subLevel - 1)]).append("%|").toString();
        break;
      case 4:
        iconAndName = new StringBuilder(String.valueOf(iconAndName)).append("#2,30,").append(GameData.petStats[16][0]).append("#").append(this.subLevel).append("\u7ea7:\u5fc5\u6740+").append(socketChances[(this.subLevel - 1)]).append("%|").toString();
        break;
      default:
        break;
      }
    }

    String set = "";
    if (this.suitEffects != null)
    {
      // Walks suitEffects as pairs; codes 1-9 each have a fixed line carrying the rolled value,
      // and the 0 pairs left by a short pool add nothing.
      for (int x = 0; x < this.suitEffects.length >> 1; x++)
      {
        switch (this.suitEffects[(x * 2)])
        {
        case 1:
          set = new StringBuilder(String.valueOf(set)).append("#Equip_Suit#(\u7a00\u6709)\u6740\u6b7b\u602a\u7269\u56de\u590d\u751f\u547d").append(this.suitEffects[(x * 2 + 1)]).append("|").toString();
          break;
        case 2:
          set = new StringBuilder(String.valueOf(set)).append("#Equip_Suit#(\u7a00\u6709)\u6740\u6b7b\u602a\u7269\u56de\u590d\u6cd5\u529b").append(this.suitEffects[(x * 2 + 1)]).append("|").toString();
          break;
        case 3:
          set = new StringBuilder(String.valueOf(set)).append("#Equip_Suit#(\u7a00\u6709)\u6bcf\u79d2\u56de\u590d\u751f\u547d").append(this.suitEffects[(x * 2 + 1)]).append("|").toString();
          break;
        case 4:
          set = new StringBuilder(String.valueOf(set)).append("#Equip_Suit#(\u7a00\u6709)\u6bcf\u79d2\u56de\u590d\u6cd5\u529b").append(this.suitEffects[(x * 2 + 1)]).append("|").toString();
          break;
        case 5:
          set = new StringBuilder(String.valueOf(set)).append("#Equip_Suit#(\u7a00\u6709)\u6740\u6b7b\u602a\u7269\u989d\u5916\u589e\u52a0\u7ecf\u9a8c").append(this.suitEffects[(x * 2 + 1)]).append("|").toString();
          break;
        case 6:
          set = new StringBuilder(String.valueOf(set)).append("#Equip_Suit#(\u7a00\u6709)\u589e\u52a0\u79fb\u52a8\u901f\u5ea6").append(this.suitEffects[(x * 2 + 1)]).append("|").toString();
          break;
        case 7:
          set = new StringBuilder(String.valueOf(set)).append("#Equip_Suit#(\u7a00\u6709)\u65e0\u89c6\u9632\u5fa1\u9020\u6210\u4f24\u5bb3").append(this.suitEffects[(x * 2 + 1)]).append("|").toString();
          break;
        case 8:
          set = new StringBuilder(String.valueOf(set)).append("#Equip_Suit#(\u7a00\u6709)\u51cf\u5c11\u4f24\u5bb3").append(this.suitEffects[(x * 2 + 1)]).append("|").toString();
          break;
        case 9:
          set = new StringBuilder(String.valueOf(set)).append("#Equip_Suit#(\u7a00\u6709)\u623e\u6c14\u4ea7\u751f+").append(this.suitEffects[(x * 2 + 1)]).append("|").toString();
          break;
        default:
          break;
        }
      }
    }
    // Output order: icon and full name, tag, type line, sockets and sub-level, random effects,
    // subtitle, socket attribute lines, and finally the buy price from getBuyPrice.
    buffer.append("#2,30," + (int)this.getIconId() + "#").append(getFullName()).append("|-|");
    buffer.append("#Equip_Common#").append(this.tag).append("|").append(getTypeText()).append("|").append(iconAndName).append("-|");
    buffer.append(set);
    buffer.append("#Equip_3#").append(this.subtitle).append("|").append(overlay);
    buffer.append("\u8d2d\u4e70\u4ef7\u683c:" + this.getBuyPrice());

    return buffer.toString();
  }

  /**
   * The first call always sets the uid and marks the item identified; later calls change the uid
   * only for types 9, 10 and 11.
   */
  public final void assignUid(int value) {
    if ((this.info[0] == 10) || (this.info[0] == 9) || (this.info[0] == 11) || (!this.identified))
    {
      this.identified = true;
      this.info[3] = value;
    }
  }

  /**
   * Same assembly as getDetailText, but it ends with getBasePrice as the sale price. Items whose
   * display name contains the fixed marker skip the socket section and end with a fixed
   * not-for-sale text instead. Type 11 lists its skills and ends with that same text.
   */
  public final String getSaleText()
  {
    StringBuffer buffer = new StringBuffer();
    String iconAndName = "";
    String overlay = "";

    clearTriggerStats();
    short quality = getQuality();
    boolean unique = false;

    // The marker is searched in getDisplayName, which includes any "+n" suffix.
    if (getDisplayName().contains("套装属性")) {
      unique = true;
    }
    if ((this.sockets != null) && (this.info[0] == 10) && (!unique))
    {
      for (int x = 0; x < this.sockets.length; x++)
      {
        String fix = "#2,30,";

        if (this.sockets[x] == -1) {
          iconAndName = new StringBuilder(String.valueOf(iconAndName)).append(fix).append("93#\u7ecf\u6587\u5b54\u6d1e|").toString();
        }
        else
        {
          iconAndName = new StringBuilder(String.valueOf(iconAndName)).append(fix).append(GameData.mobStats[this.sockets[x]][0]).append("#").append(GameData.mobNames[this.sockets[x]][0]).append("|").toString();

          short etype = GameData.mobStats[this.sockets[x]][6];

          short cc = GameData.mobStats[this.sockets[x]][5];
          short dmg = GameData.mobSkillsB[this.sockets[x]][1];
          short res = GameData.mobSkillsB[this.sockets[x]][2];

          switch (etype)
          {
          case 0:
            triggerChances[etype] = ((short)(cc + triggerChances[etype]));
            resistances[etype] = ((short)(res + resistances[etype]));
            triggerDamages[etype] = ((short)(dmg + triggerDamages[etype]));
            break;
          case 1:
            triggerChances[etype] = ((short)(cc + triggerChances[etype]));
            resistances[etype] = ((short)(res + resistances[etype]));
            triggerDamages[etype] = ((short)(dmg + triggerDamages[etype]));
            break;
          case 2:
            triggerChances[etype] = ((short)(cc + triggerChances[etype]));
            resistances[etype] = ((short)(res + resistances[etype]));
            triggerDamages[etype] = ((short)(dmg + triggerDamages[etype]));
            break;
          case 3:
            triggerChances[etype] = ((short)(cc + triggerChances[etype]));
            resistances[etype] = ((short)(res + resistances[etype]));
            triggerDamages[etype] = ((short)(dmg + triggerDamages[etype]));
            break;
          case 4:
            triggerChances[etype] = ((short)(cc + triggerChances[etype]));
            resistances[etype] = ((short)(res + resistances[etype]));
            triggerDamages[etype] = ((short)(dmg + triggerDamages[etype]));
            break;
          case 19:
            triggerChances[5] = ((short)(cc + triggerChances[5]));
            resistances[5] = ((short)(res + resistances[5]));
            triggerDamages[5] = ((short)(dmg + triggerDamages[5]));
            break;
          case 20:
            triggerChances[6] = ((short)(cc + triggerChances[6]));
            resistances[6] = ((short)(res + resistances[6]));
            triggerDamages[6] = ((short)(dmg + triggerDamages[6]));
            break;
          default:
            break;
          }
        }

      }

      for (int x = 0; x < triggerChances.length; x++)
      {
        if (triggerChances[x] <= 0)
          continue;
        switch (x)
        {
        case 0:
          if (quality == 0) {
            overlay = new StringBuilder(String.valueOf(overlay)).append(triggerChances[x]).append("%\u89e6\u53d1").append(triggerDamages[x]).append("\u70b9\u6bd2\u6027\u4f24\u5bb3|").toString();
          }
          else
          {
            overlay = new StringBuilder(String.valueOf(overlay)).append("\u589e\u52a0").append(resistances[x]).append("\u70b9\u4e2d\u6bd2\u62b5\u6297|").toString();
          }
          break;
        case 1:
          if (quality == 0) {
            overlay = new StringBuilder(String.valueOf(overlay)).append(triggerChances[x]).append("%\u89e6\u53d1\u51b0\u51bb\u6548\u679c|").toString();
          }
          else
          {
            overlay = new StringBuilder(String.valueOf(overlay)).append("\u589e\u52a0").append(resistances[x]).append("\u70b9\u51b0\u51bb\u62b5\u6297|").toString();
          }
          break;
        case 2:
          if (quality == 0) {
            overlay = new StringBuilder(String.valueOf(overlay)).append(triggerChances[x]).append("%\u89e6\u53d1\u7729\u6655\u6548\u679c|").toString();
          }
          else
          {
            overlay = new StringBuilder(String.valueOf(overlay)).append("\u589e\u52a0").append(resistances[x]).append("\u70b9\u7729\u6655\u62b5\u6297|").toString();
          }
          break;
        case 3:
          if (quality == 0) {
            overlay = new StringBuilder(String.valueOf(overlay)).append(triggerChances[x]).append("%\u89e6\u53d1\u5438\u8840\u6548\u679c|").toString();
          }
          else
          {
            overlay = new StringBuilder(String.valueOf(overlay)).append("\u589e\u52a0").append(resistances[x]).append("\u70b9\u5438\u8840\u62b5\u6297|").toString();
          }
          break;
        case 4:
          if (quality == 0) {
            overlay = new StringBuilder(String.valueOf(overlay)).append(triggerChances[x]).append("%\u89e6\u53d1").append(triggerDamages[x]).append("\u70b9\u707c\u70ed\u4f24\u5bb3|").toString();
          }
          else
          {
            overlay = new StringBuilder(String.valueOf(overlay)).append("\u589e\u52a0").append(resistances[x]).append("\u70b9\u707c\u70ed\u62b5\u6297|").toString();
          }
          break;
        case 5:
          overlay = new StringBuilder(String.valueOf(overlay)).append("\u589e\u52a0\u6389\u5b9d\u51e0\u7387").append(triggerChances[x]).append("%|").toString();
          break;
        case 6:
          overlay = new StringBuilder(String.valueOf(overlay)).append("\u589e\u52a0\u6389\u843d\u91d1\u5e01\u51e0\u7387").append(triggerChances[x]).append("%|").toString();
          break;
        default:
          break;
        }
      }

    }

    if (this.subLevel > 0)
    {
      switch (getQuality())
      {
      case 0:
        iconAndName = new StringBuilder(String.valueOf(iconAndName)).append("#2,30,").append(GameData.petStats[14][0]).append("#").append(this.subLevel).append("\u7ea7:\u653b\u51fb+").append(socketChances[(this.subLevel - 1)]).append("%|").toString();
        break;
      case 1:
        iconAndName = new StringBuilder(String.valueOf(iconAndName)).append("#2,30,").append(GameData.petStats[15][0]).append("#").append(this.subLevel).append("\u7ea7:\u9632\u5fa1+").append(socketChances[(this.subLevel - 1)]).append("%|").toString();
        break;
      case 2:
        iconAndName = new StringBuilder(String.valueOf(iconAndName)).append("#2,30,").append(GameData.petStats[17][0]).append("#").append(this.subLevel).append("\u7ea7:\u95ea\u907f+").append(socketChances[(this.subLevel - 1)]).append("%|").toString();
        break;
      case 3:
        iconAndName = new StringBuilder(String.valueOf(iconAndName)).append("#2,30,").append(GameData.petStats[18][0]).append("#").append(this.subLevel).append("\u7ea7:\u547d\u4e2d+").append(socketChances[(this.subLevel - 1)]).append("%|").toString();
        break;
      case 4:
        iconAndName = new StringBuilder(String.valueOf(iconAndName)).append("#2,30,").append(GameData.petStats[16][0]).append("#").append(this.subLevel).append("\u7ea7:\u5fc5\u6740+").append(socketChances[(this.subLevel - 1)]).append("%|").toString();
        break;
      default:
        break;
      }
    }

    String set = "";
    if (this.suitEffects != null)
    {
      for (int x = 0; x < this.suitEffects.length >> 1; x++)
      {
        switch (this.suitEffects[(x * 2)])
        {
        case 1:
          set = new StringBuilder(String.valueOf(set)).append("#Equip_Suit#(\u7a00\u6709)\u6740\u6b7b\u602a\u7269\u56de\u590d\u751f\u547d").append(this.suitEffects[(x * 2 + 1)]).append("|").toString();
          break;
        case 2:
          set = new StringBuilder(String.valueOf(set)).append("#Equip_Suit#(\u7a00\u6709)\u6740\u6b7b\u602a\u7269\u56de\u590d\u6cd5\u529b").append(this.suitEffects[(x * 2 + 1)]).append("|").toString();
          break;
        case 3:
          set = new StringBuilder(String.valueOf(set)).append("#Equip_Suit#(\u7a00\u6709)\u6bcf\u79d2\u56de\u590d\u751f\u547d").append(this.suitEffects[(x * 2 + 1)]).append("|").toString();
          break;
        case 4:
          set = new StringBuilder(String.valueOf(set)).append("#Equip_Suit#(\u7a00\u6709)\u6bcf\u79d2\u56de\u590d\u6cd5\u529b").append(this.suitEffects[(x * 2 + 1)]).append("|").toString();
          break;
        case 5:
          set = new StringBuilder(String.valueOf(set)).append("#Equip_Suit#(\u7a00\u6709)\u6740\u6b7b\u602a\u7269\u989d\u5916\u589e\u52a0\u7ecf\u9a8c").append(this.suitEffects[(x * 2 + 1)]).append("|").toString();
          break;
        case 6:
          set = new StringBuilder(String.valueOf(set)).append("#Equip_Suit#(\u7a00\u6709)\u589e\u52a0\u79fb\u52a8\u901f\u5ea6").append(this.suitEffects[(x * 2 + 1)]).append("|").toString();
          break;
        case 7:
          set = new StringBuilder(String.valueOf(set)).append("#Equip_Suit#(\u7a00\u6709)\u65e0\u89c6\u9632\u5fa1\u9020\u6210\u4f24\u5bb3").append(this.suitEffects[(x * 2 + 1)]).append("|").toString();
          break;
        case 8:
          set = new StringBuilder(String.valueOf(set)).append("#Equip_Suit#(\u7a00\u6709)\u51cf\u5c11\u4f24\u5bb3").append(this.suitEffects[(x * 2 + 1)]).append("|").toString();
          break;
        case 9:
          set = new StringBuilder(String.valueOf(set)).append("#Equip_Suit#(\u7a00\u6709)\u623e\u6c14\u4ea7\u751f+").append(this.suitEffects[(x * 2 + 1)]).append("|").toString();
          break;
        default:
          break;
        }
      }
    }
    buffer.append("#2,30," + (int)this.getIconId() + "#");

    // Type 11 shows only name, subtitle and skill list; tag, sockets and effects are not shown for
    // it.
    if (this.info[0] == 11) {
      buffer.append(getFullName()).append("|-|");
      buffer.append("#Equip_Common#").append(this.subtitle).append("|").append(getSkillText()).append("|-|\u65e0\u6cd5\u51fa\u552e");
    }
    else
    {
      if (unique)
      {
        buffer.append(getFullName()).append("|-|");
        buffer.append("#Equip_Common#").append(this.tag).append("|").append(getTypeText()).append("|").append(iconAndName).append("-|");
        buffer.append(set);
        buffer.append("#Equip_3#").append(this.subtitle).append("|").append(overlay).append("\u65e0\u6cd5\u51fa\u552e");
      }
      else
      {
        buffer.append(getFullName()).append("|-|");
        buffer.append("#Equip_Common#").append(this.tag).append("|").append(getTypeText()).append("|").append(iconAndName).append("-|");
        buffer.append(set);
        buffer.append("#Equip_3#").append(this.subtitle).append("|").append(overlay);
        buffer.append("\u51fa\u552e\u4ef7\u683c:" + this.getBasePrice());
      }
    }
    return buffer.toString();
  }

  /**
   * Shorter shop listing: name, tag, type line, sub-level line, subtitle and buy price. It builds
   * no socket or effect lines, so it leaves the shared accumulators alone.
   */
  public final String getBuyText()
  {
    StringBuffer buffer = new StringBuffer();

    String set = "";
    if (this.subLevel > 0)
    {
      switch (getQuality())
      {
      case 0:
        set = new StringBuilder(String.valueOf("")).append("#2,30,").append(GameData.petStats[14][0]).append("#").append(this.subLevel).append("\u7ea7:\u653b\u51fb+").append(socketChances[(this.subLevel - 1)]).append("%|").toString();
        break;
      case 1:
        set = new StringBuilder(String.valueOf("")).append("#2,30,").append(GameData.petStats[15][0]).append("#").append(this.subLevel).append("\u7ea7:\u9632\u5fa1+").append(socketChances[(this.subLevel - 1)]).append("%|").toString();
        break;
      case 2:
        set = new StringBuilder(String.valueOf("")).append("#2,30,").append(GameData.petStats[17][0]).append("#").append(this.subLevel).append("\u7ea7:\u95ea\u907f+").append(socketChances[(this.subLevel - 1)]).append("%|").toString();
        break;
      case 3:
        set = new StringBuilder(String.valueOf("")).append("#2,30,").append(GameData.petStats[18][0]).append("#").append(this.subLevel).append("\u7ea7:\u547d\u4e2d+").append(socketChances[(this.subLevel - 1)]).append("%|").toString();
        break;
      case 4:
        set = new StringBuilder(String.valueOf("")).append("#2,30,").append(GameData.petStats[16][0]).append("#").append(this.subLevel).append("\u7ea7:\u5fc5\u6740+").append(socketChances[(this.subLevel - 1)]).append("%|").toString();
        break;
      default:
        break;
      }
    }

    buffer.append(getFullName()).append("|");
    buffer.append("#Equip_Common#").append(this.tag).append("|").append(getTypeText()).append("|").append(set);
    buffer.append("#Equip_Common#").append(this.subtitle).append("|\u8d2d\u4e70\u4ef7\u683c:" + this.getBuyPrice());

    return buffer.toString();
  }

  public final int getDefense() {
    return this.stats[2];
  }

  /**
   * Name color chosen by grade: types 1-4 and 9 read stats[1], type 8 reads stats[3], and type 10
   * reads stats[2]. A type-10 set id of 1-999 gets its own color, and 1000 or 1001 get the special
   * color. Grades above 3 give the special color, except type 8, where only 4 does.
   */
  public final int getColor()
  {
    int special = 16770560;
    switch (this.info[0])
    {
    case 1:
    case 2:
    case 3:
    case 4:
    case 9:
      switch (this.stats[1])
      {
      case 0:
        return 14540253;
      case 1:
        return 1172968;
      case 2:
        return 12660479;
      case 3:
        return 15770712;
      default:
        return special;
      }
    case 5:
      return 14540253;
    case 8:
      switch (this.stats[3])
      {
      case 0:
        return 14540253;
      case 1:
        return 1172968;
      case 2:
        return 12660479;
      case 3:
        return 15770712;
      case 4:
        return special;
      default:
        return 14540253;
      }
    case 10:
      if ((this.stats[9] > 0) && (this.stats[9] < 1000)) {
        return 840716;
      }
      if ((this.stats[9] != 1000) && (this.stats[9] != 1001)) {
        switch (this.stats[2])
        {
        case 0:
          return 14540253;
        case 1:
          return 1172968;
        case 2:
          return 12660479;
        case 3:
          return 15770712;
        default:
          return special;
        }
      }
      return special;
    case 11:
      return special;
    default:
      break;
    }

    return 14540253;
  }

  /**
   * Walks the same two skill lists as getSkillText with the same running index. Kinds 0, 3 and 11
   * add the stored value, kinds 1, 2, 4 and 8 add 1, and other kinds add nothing. Two kind-0
   * entries valued 3 and 4 plus one kind-1 entry give 8.
   */
  public final int getSkillBonus()
  {
    int index = 0;
    short id = this.stats[0];

    int r = 0;
    for (int x = 0; x < GameData.itemSkillsB[id].length; x++) {
      switch (GameData.mobStats[GameData.itemSkillsB[id][x]][8])
      {
      case 0:
        r += this.stats[(index + 1)];
        break;
      case 1:
        r++;
        break;
      case 2:
        r++;
        break;
      case 3:
        r += this.stats[(index + 1)];
        break;
      case 4:
        r++;
        break;
      case 8:
        r++;
        break;
      case 11:
        r += this.stats[(index + 1)];
        break;
      default:
        break;
      }

      index++;
    }
    for (int x = 0; x < GameData.itemSkillsC[id].length; x++) {
      switch (GameData.petStats[GameData.itemSkillsC[id][x]][7])
      {
      case 0:
        r += this.stats[(index + 1)];
        break;
      case 1:
        r++;
        break;
      case 2:
        r++;
        break;
      case 3:
        r += this.stats[(index + 1)];
        break;
      case 4:
        r++;
        break;
      case 8:
        r++;
        break;
      case 11:
        r += this.stats[(index + 1)];
        break;
      default:
        break;
      }

      index++;
    }

    return r;
  }

  /**
   * Grade tag plus name. Type 1 reads grade from stats[4], types 2, 3, 4 and 9 from stats[1], type
   * 8 from stats[3], and type 10 from stats[2]. Type 10 applies the same set-id rules as
   * getQualityLabel and appends "+level" when the level is not 0.
   */
  public final String getFullName()
  {
    String r;
    String label = null;
    switch (this.info[0])
    {
    case 1:
      switch (this.stats[4])
      {
      case 0:
        label = "#Equip_1#";
        break;
      case 1:
        label = "#Equip_2#";
        break;
      case 2:
        label = "#Equip_3#";
        break;
      case 3:
        label = "#Equip_4#";
        break;
      case 4:
        label = "#Equip_5#";
        break;
      default:
        break;
      }

      r = new StringBuilder(String.valueOf(label)).append(this.name).toString();
      break;
    case 2:
    case 3:
    case 4:
    case 9:
      switch (this.stats[1])
      {
      case 0:
        label = "#Equip_1#";
        break;
      case 1:
        label = "#Equip_2#";
        break;
      case 2:
        label = "#Equip_3#";
        break;
      case 3:
        label = "#Equip_4#";
        break;
      case 4:
        label = "#Equip_5#";
        break;
      default:
        break;
      }

      r = new StringBuilder(String.valueOf(label)).append(this.name).toString();
      break;
    case 5:
      r = new StringBuilder(String.valueOf("#Equip_1#")).append(this.name).toString();
      break;
    case 8:
      switch (this.stats[3])
      {
      case 0:
        label = "#Equip_1#";
        break;
      case 1:
        label = "#Equip_2#";
        break;
      case 2:
        label = "#Equip_3#";
        break;
      case 3:
        label = "#Equip_4#";
        break;
      case 4:
        label = "#Equip_5#";
        break;
      default:
        break;
      }

      r = new StringBuilder(String.valueOf(label)).append(this.name).toString();
      break;
    case 10:
    {
      String prest;

      if ((this.stats[9] > 0) && (this.stats[9] < 1000))
      {
        prest = "#Equip_Suit#";
      }
      else if (this.stats[9] == 1000)
      {
        prest = "#Equip_Damnation#";
      }
      else if (this.stats[9] != 1001)
      {
        switch (this.stats[2])
        {
        case 0:
          prest = "#Equip_1#";
          break;
        case 1:
          prest = "#Equip_2#";
          break;
        case 2:
          prest = "#Equip_3#";
          break;
        case 3:
          prest = "#Equip_4#";
          break;
        case 4:
          prest = "#Equip_5#";
          break;
        default:
          prest = "#Equip_5#";
          break;
        }
      }
      else
      {
        prest = "#Equip_5#";
      }

      if (this.level != 0)
      {
        r = new StringBuilder(String.valueOf(prest)).append(this.name).append("+").append(String.valueOf(this.level)).toString();
      }
      else
      {
        r = new StringBuilder(String.valueOf(prest)).append(this.name).toString();
      }
      break;
    }
    case 11:
      r = "#Equip_5#" + this.name;
      break;
    default:
      r = "";
      break;
    }
    return r;
  }

  /**
   * Name with a "+level" suffix and no grade tag; getSaleText searches this string for its marker.
   */
  public final String getDisplayName()
  {
    if (this.level != 0) {
      return this.name + "+" + String.valueOf(this.level);
    }
    return this.name;
  }

  public final String getSubtitle() {
    return this.subtitle;
  }

  public final int getType() {
    return this.info[0];
  }

  public final int getTemplateId()
  {
    return this.info[1];
  }

  public final int getCount() {
    return this.info[2];
  }

  /**
   * Template value in monsterStats column 9, plus stats[2] per stack step.
   */
  public final int getPower() {
    return GameData.monsterStats[this.info[1]][9] + getStackIndex() * this.stats[2];
  }

  /**
   * Count minus one, floored at zero: counts 0 and 1 give 0, and count 4 gives 3.
   */
  public final int getStackIndex()
  {
    int item = this.info[2] - 1;

    if (item < 0) item = 0;
    return item;
  }

  /**
   * Deterministic: the absolute value of stats[4] times the stack index, so a single item gives 0.
   */
  public final int rollDrop()
  {
    return GameUtils.abs(this.stats[4] * getStackIndex());
  }

  /**
   * Column 0 of the table chosen by type: pet names for 1, 3, 4, 6, 9 and 11, monsterInfo for 2
   * and 5, mob names for 8 and 10, and a fixed default otherwise. loadSubtitle and loadTag read
   * columns 1 and 2 of the same tables.
   */
  public final String loadName() {
    String r;
    switch (this.info[0])
    {
    case 1:
    case 3:
    case 4:
    case 6:
    case 9:
    case 11:
      r = GameData.petNames[this.info[1]][0];
      break;
    case 2:
    case 5:
      r = GameData.monsterInfo[this.info[1]][0];
      break;
    case 8:
    case 10:
      r = GameData.mobNames[this.info[1]][0];
      break;
    default:
      r = "\u672a\u547d\u540d";
      break;
    }

    return r;
  }

  public final String loadSubtitle() {
    String r;
    switch (this.info[0])
    {
    case 1:
    case 3:
    case 4:
    case 6:
    case 9:
    case 11:
      r = GameData.petNames[this.info[1]][1];
      break;
    case 2:
    case 5:
      r = GameData.monsterInfo[this.info[1]][1];
      break;
    case 8:
    case 10:
      r = GameData.mobNames[this.info[1]][1];
      break;
    default:
      r = "";
      break;
    }

    return r;
  }

  /**
   * Type 6 is not listed here, unlike in loadName and loadSubtitle, so it gets an empty tag.
   */
  public final String loadTag() {
    String r;
    switch (this.info[0])
    {
    case 1:
    case 3:
    case 4:
    case 9:
    case 11:
      r = GameData.petNames[this.info[1]][2];
      break;
    case 2:
    case 5:
      r = GameData.monsterInfo[this.info[1]][2];
      break;
    case 8:
    case 10:
      r = GameData.mobNames[this.info[1]][2];
      break;
    default:
      r = "";
      break;
    }

    return r;
  }

  /**
   * Shop price. A type-10 item whose mobStats column 1 is 50 buys for 150 and sells for 50 through
   * getBasePrice; types 1, 3 and 9 buy for double their sale value. Type 11 gives 0, and unlisted
   * types give -1.
   */
  public final int getBuyPrice()
  {
    int r = 0;

    switch (this.info[0])
    {
    case 1:
    case 3:
    case 9:
      r = GameData.petStats[this.info[1]][1] << 1;
      break;
    case 2:
      r = GameData.monsterStats[this.info[1]][6] << 1;
      break;
    case 4:
      r = GameData.petSkillsA[this.info[1]][2];
      break;
    case 5:
      r = GameData.monsterStats[this.info[1]][6];
      break;
    case 8:
    case 10:
      r = GameData.mobStats[this.info[1]][1] * 3;
      break;
    case 11:
      break;
    default:
      r = -1;
      break;
    }

    return r;
  }

  /**
   * Quality column by type; type 10 uses mobStats column 3. For type 10 this value picks the
   * accepted upgrade attribute, the equip slot and the sub-level icon. Unlisted types give -1.
   */
  public final short getQuality() {
    short r;
    switch (this.info[0])
    {
    case 1:
    case 3:
    case 4:
    case 9:
    case 11:
      r = GameData.petStats[this.info[1]][3];
      break;
    case 2:
    case 5:
      r = GameData.monsterStats[this.info[1]][1];
      break;
    case 10:
      r = GameData.mobStats[this.info[1]][3];
      break;
    default:
      r = -1;
      break;
    }

    return r;
  }

  /**
   * Icon column by type; type 7 gives 0 and unlisted types give -1.
   */
  public final short getIconId() {
    short r = 0;
    switch (this.info[0])
    {
    case 1:
    case 3:
    case 4:
    case 9:
    case 11:
      r = GameData.petStats[this.info[1]][0];
      break;
    case 2:
    case 5:
      r = GameData.monsterStats[this.info[1]][0];
      break;
    case 7:
      break;
    case 8:
    case 10:
      r = GameData.mobStats[this.info[1]][0];
      break;
    default:
      r = -1;
      break;
    }

    return r;
  }

  /**
   * Types 1 and 2 read template columns, and type 10 returns the info[4] set at creation; others
   * give -1.
   */
  public final short getAttackRange() {
    short r;
    switch (this.info[0])
    {
    case 1:
      r = GameData.petStats[this.info[1]][2];
      break;
    case 2:
      r = GameData.monsterStats[this.info[1]][2];
      break;
    case 10:
      r = (short)this.info[4];
      break;
    default:
      r = -1;
      break;
    }

    return r;
  }

  /**
   * Returns the item's own stats array, not a copy, for types 1, 2 and 10, so writes through it
   * change the item; other types get null.
   */
  public final short[] getStatsArray() {
    short[] r;

    switch (this.info[0])
    {
    case 1:
      r = this.stats;
      break;
    case 2:
      r = this.stats;
      break;
    case 10:
      r = this.stats;
      break;
    default:
      r = null;
      break;
    }

    return r;
  }
}
