/*
 * Keeps quest records loaded from a stream in a 127-entry table indexed by id. Each record has
 * four texts, two stat rewards and two item rewards. readTable must fill the table first.
 * grantRewards then applies an entry's rewards to the player, describeReward formats them as
 * tagged display text, and allCompleted checks progress. After loading, a reward type of -1 marks
 * an absent reward; -32768 is only the value before loading.
 */
package com.game.dialog;

import app.game.BattleScene;
import game.actor.Player;
import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;

import java.io.DataInputStream;
import java.io.IOException;

public final class QuestReward {

 /**
  * Indexed by the id byte read in readTable, so ids 0–126 fit.
  */
 public static QuestReward[] table = new QuestReward[127];
 /**
  * Compared with 100 by allCompleted; only entries with status 1 are checked.
  */
 public short state;
 public String title;
 public String description;
 public String hint;
 public String detail;
 public byte status = -1;
 /**
  * A value of -32768 left from construction is not -1, so grantRewards treats the reward as
  * present but it matches no type case.
  */
 public short firstRewardType = -32768;
 public byte firstRewardSlot;
 public short firstRewardValue;
 public short secondRewardType = -32768;
 public byte secondRewardSlot;
 public short secondRewardValue;
 public short itemType1 = -32768;
 public short itemCount1;
 public short itemType2 = -32768;
 public short itemCount2;


 /**
  * Missing entries do nothing. Type 7 adds the value to player stat 7, type 14 passes it to
  * addScore, and other types are ignored. The first item is created with category 1 and the second
  * with category 0, with drop logging switched on only around each addItem. The slot fields are
  * not used here.
  */
 public static void grantRewards(int idx) {
  if(table != null && table[idx] != null) {
   if(table[idx].firstRewardType != -1) {
    switch(table[idx].firstRewardType) {
    case 7:
     BattleScene.player.stats[7] += table[idx].firstRewardValue;
     break;
    case 14:
     BattleScene.addScore(table[idx].firstRewardValue);
     break;
    default:
     break;
    }
   }

   if(table[idx].secondRewardType != -1) {
    switch(table[idx].secondRewardType) {
    case 7:
     BattleScene.player.stats[7] += table[idx].secondRewardValue;
     break;
    case 14:
     BattleScene.addScore(table[idx].secondRewardValue);
     break;
    default:
     break;
    }
   }

   if(table[idx].itemType1 != -1) {
    Equipment item = Equipment.createItem((byte) 1, table[idx].itemType1);
    Player.setDropLogging(true);
    Player.addItem(item, table[idx].itemCount1);
    Player.setDropLogging(false);
   }

   if(table[idx].itemType2 != -1) {
    Equipment item = Equipment.createItem((byte) 0, table[idx].itemType2);
    Player.setDropLogging(true);
    Player.addItem(item, table[idx].itemCount2);
    Player.setDropLogging(false);
   }

  }
 }

 /**
  * Reads a short count, then for each record an id byte, a status byte and four UTF strings,
  * followed by four blocks each led by a flag byte. Flag 1 means data follows: type, slot and
  * value for the stat rewards, type and count for the items. Any other flag stores -1 and reads
  * nothing further. A repeated id overwrites the earlier record.
  */
 public static void readTable(DataInputStream stream) throws IOException {
  short tableSize = stream.readShort();
  for(int i = 0; i < tableSize; ++i) {
   byte id = stream.readByte();
   byte status = stream.readByte();
   QuestReward[] tableRef = table;
   QuestReward qr = new QuestReward();
   tableRef[id] = qr;
   qr.status = status;
   qr.title = stream.readUTF();
   qr.description = stream.readUTF();
   qr.hint = stream.readUTF();
   qr.detail = stream.readUTF();
   if(stream.readByte() == 1) {
    qr.firstRewardType = stream.readShort();
    qr.firstRewardSlot = stream.readByte();
    qr.firstRewardValue = stream.readShort();
   } else {
    qr.firstRewardType = -1;
    qr.firstRewardSlot = -1;
    qr.firstRewardValue = -1;
   }

   if(stream.readByte() == 1) {
    qr.secondRewardType = stream.readShort();
    qr.secondRewardSlot = stream.readByte();
    qr.secondRewardValue = stream.readShort();
   } else {
    qr.secondRewardType = -1;
    qr.secondRewardSlot = -1;
    qr.secondRewardValue = -1;
   }

   if(stream.readByte() == 1) {
    qr.itemType1 = stream.readShort();
    qr.itemCount1 = stream.readShort();
   } else {
    qr.itemType1 = -1;
    qr.itemCount1 = -1;
   }

   if(stream.readByte() == 1) {
    qr.itemType2 = stream.readShort();
    qr.itemCount2 = stream.readShort();
   } else {
    qr.itemType2 = -1;
    qr.itemCount2 = -1;
   }
  }

 }

 /**
  * Returns true when entry 1 is missing.
  */
 public static boolean allCompleted() {
  boolean allDone = true;

  // The scan starts at index 1 and stops at the first empty entry, so quests after a gap are not
  // checked. A status 1 quest counts as open until its state is 100 (done).
  for(int i = 1; i < table.length && table[i] != null; ++i) {
   if(table[i].status == 1 && table[i].state != 100) {
    allDone = false;
    break;
   }
  }

  return allDone;
 }

 /**
  * Returns an empty string for a missing entry. Otherwise the output is "#BLACK#" plus the title,
  * and when any reward exists a fixed header followed by each reward. "|#BLACK#" is added only
  * when another reward follows. Types 7 and 14 show a fixed prefix with "+value". Items show a
  * "#2,30,...#" tag from the first stats column, a quality label, the name and "x" plus the count;
  * item 1 uses the pet tables and item 2 the mob tables.
  */
 public static String describeReward(int idx) {
  String text = "";
  if(table != null && table[idx] != null) {
   text = text + "#BLACK#" + table[idx].title;
   if(table[idx] != null && (table[idx].firstRewardType != -1 || table[idx].secondRewardType != -1 || table[idx].itemType1 != -1 || table[idx].itemType2 != -1)) {
    text = text + "\u83b7\u5f97\u4efb\u52a1\u5956\u52b1:|-|#BLACK#";
    if(table[idx] != null) {
     if(table[idx].firstRewardType != -1) {
      switch(table[idx].firstRewardType) {
      case 7:
       text = text + "\u83b7\u5f97\u7ecf\u9a8c:+" + table[idx].firstRewardValue;
       break;
      case 14:
       text = text + "\u83b7\u5f97\u91d1\u5e01:+" + table[idx].firstRewardValue;
      }

      if(table[idx].secondRewardType != -1) {
       text = text + "|#BLACK#";
      } else if(table[idx].itemType1 != -1 || table[idx].itemType2 != -1) {
       text = text + "|#BLACK#";
      }
     }

     if(table[idx].secondRewardType != -1) {
      switch(table[idx].secondRewardType) {
      case 7:
       text = text + "\u83b7\u5f97\u7ecf\u9a8c:+" + table[idx].secondRewardValue;
       break;
      case 14:
       text = text + "\u83b7\u5f97\u91d1\u5e01:+" + table[idx].secondRewardValue;
      }

      if(table[idx].itemType1 != -1 || table[idx].itemType2 != -1) {
       text = text + "|#BLACK#";
      }
     }

     if(table[idx].itemType1 != -1) {
      text = text + "\u83b7\u5f97#2,30," + GameData.petStats[table[idx].itemType1][0] + "#" + Equipment.getQualityLabel(1, table[idx].itemType1) + GameData.petNames[table[idx].itemType1][0] + "x" + table[idx].itemCount1;
      if(table[idx].itemType2 != -1) {
       text = text + "|#BLACK#";
      }
     }

     if(table[idx].itemType2 != -1) {
      text = text + "\u83b7\u5f97#2,30," + GameData.mobStats[table[idx].itemType2][0] + "#" + Equipment.getQualityLabel(10, table[idx].itemType2) + GameData.mobNames[table[idx].itemType2][0] + "x" + table[idx].itemCount2;
     }
    }
   }
  }

  return text;
 }
}
