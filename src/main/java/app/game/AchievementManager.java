/*
 * Loads a fixed list of achievements from the game data tables, tracks a progress counter per id
 * in a shared string-valued map, and persists counters and completion flags to one record. Game
 * code feeds it through setProgress, incrementProgress and markReady, each ignored while
 * BattleScene.achievementsEnabled is false. checkAchievements then completes whatever has reached
 * its target or been marked ready, pays the reward, announces it and saves. describe builds the
 * rich-text panel for one achievement and sets completedFlag. All state is static, so the
 * constructor must run before any static method, and each construction resets that state.
 */
package app.game;

import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import game.actor.Player;
import game.save.RecordStream;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class AchievementManager {
 /**
  * Column positions within each GameData.monsterDropsC row read by the constructor.
  */
 public static byte ID_INDEX = 0;
 public static byte SCALE_INDEX = 1;
 public static byte CONDITION_INDEX = 2;
 public static byte TARGET_INDEX = 3;
 public static byte GOLD_INDEX = 4;
 public static byte EXP_INDEX = 5;
 public static byte ITEM1_INDEX = 6;
 public static byte ITEM2_INDEX = 7;
 /**
  * Numeric achievement ids; TYPE_16's counter is bumped by checkAchievements each time another
  * achievement completes.
  */
 public static byte TYPE_1 = 1;
 public static byte TYPE_2 = 2;
 public static byte TYPE_3 = 3;
 public static byte TYPE_4 = 4;
 public static byte TYPE_5 = 5;
 public static byte TYPE_6 = 6;
 public static byte TYPE_7 = 7;
 public static byte TYPE_8 = 8;
 public static byte TYPE_9 = 9;
 public static byte TYPE_10 = 10;
 public static byte TYPE_11 = 11;
 public static byte TYPE_12 = 12;
 public static byte TYPE_13 = 13;
 public static byte TYPE_14 = 14;
 public static byte TYPE_15 = 15;
 public static byte TYPE_16 = 16;
 // ids of the gold held, the seconds played and every skill at its top level
 public static byte statAchievement = 1;
 public static byte PLAY_TIME = 2;
 public static byte allSkillsMaxed = 3;
 public static Vector achievements;
 /**
  * Set by describe: true when the last described achievement is done, false otherwise or when no
  * title matched.
  */
 public static boolean completedFlag = false;
 /**
  * Maps the achievement id as a decimal string to its progress count, also kept as a decimal
  * string.
  */
 public static Hashtable progressMap;

 public AchievementManager() {
  progressMap = new Hashtable();
  achievements = new Vector();
  // Reads 27 rows starting at row 20 of the shared tables; target is the raw target times the
  // scale, e.g. 5 × 100 gives 500.
  for (int i = 0; i < 27; i++) {
   String title = GameData.monsterInfo[i + 20][0];
   String description = GameData.monsterInfo[i + 20][1];
   short id = GameData.monsterDropsC[i + 20][ID_INDEX];
   short scale = GameData.monsterDropsC[i + 20][SCALE_INDEX];
   int target = GameData.monsterDropsC[i + 20][TARGET_INDEX] * scale;
   short rank = GameData.monsterDropsC[i + 20][CONDITION_INDEX];
   short gold = GameData.monsterDropsC[i + 20][GOLD_INDEX];
   short exp = GameData.monsterDropsC[i + 20][EXP_INDEX];
   short item1 = GameData.monsterDropsC[i + 20][ITEM1_INDEX];
   short item2 = GameData.monsterDropsC[i + 20][ITEM2_INDEX];
   Achievement achievement = new Achievement(this, title, description, id, target, rank, gold, exp, item1, item2);
   // Each id is seeded with "0" unless already present, so rows sharing an id share one counter;
   // load then overwrites seeded counters with saved values.
   if (!progressMap.containsKey(String.valueOf(achievement.id))) {
    progressMap.put(String.valueOf(achievement.id), String.valueOf(0));
   }
   achievements.addElement(achievement);
  }
  load();
 }

 private static String formatMessage(Achievement achievement) {
  return "" + "#Equip_5#" + achievement.title;
 }

 public static String describe(String fullDescription) {
  // Everything before the last "(" is taken as the title, e.g. "Hunter(3/10)" looks up "Hunter";
  // without a "(" lastIndexOf gives -1 and substring throws.
  String achievementTitle = fullDescription.substring(0, fullDescription.lastIndexOf("("));
  Enumeration enumeration = achievements.elements();
  Equipment item1 = null;
  Equipment item2 = null;
  String message = "";
  while (enumeration.hasMoreElements()) {
   Achievement achievement = (Achievement) enumeration.nextElement();
   // Only the first achievement with a matching title is described, since the method returns
   // inside the loop.
   if (!achievement.title.equals(achievementTitle)) {
    continue;
   }
   if (achievement.done) {
    completedFlag = true;
   } else {
    completedFlag = false;
   }
   if (achievement.item1Id >= 0) {
    item1 = Equipment.createItem((byte) 0, (short) achievement.item1Id);
   }
   if (achievement.item2Id >= 0) {
    item2 = Equipment.createItem((byte) 1, (short) achievement.item2Id);
   }
   message = "" + "#Equip_5#" + achievement.title + "|-|"
     + achievement.description;
   // The reward section, and the progress line nested in it, is appended only when the achievement
   // has at least one reward.
   if (achievement.goldReward > 0 || achievement.expReward > 0
     || item1 != null || item2 != null) {
    message = message + "|-|达成成就将获得奖励";
    if (achievement.goldReward > 0) {
     message = message + "|" + "金钱:" + achievement.goldReward;
    }
    if (achievement.expReward > 0) {
     message = message + "|" + "经验:" + achievement.expReward;
    }
    if (item1 != null) {
     message = message + "|#2,30," + item1.getIconId() + "#"
       + item1.getFullName();
    }
    if (item2 != null) {
     message = message + "|#2,30," + item2.getIconId() + "#"
       + item2.getFullName();
    }
    if (achievement.hasProgress && !achievement.done) {
     int progress = Integer.parseInt((String) progressMap.get(String
       .valueOf(achievement.id)));
     // Integer percentage capped at 100, e.g. progress 30 of target 200 gives 15, and 250 of 200
     // gives 100.
     int percentage = progress * 100 / achievement.target;
     percentage = percentage > 100 ? 100 : percentage;
     message = message + "|#Equip_5#" + "完成进度:" + percentage + "%";
    }
   }
   return message;
  }
  // No title matched: completedFlag is cleared and the empty message is returned.
  completedFlag = false;
  return message;
 }

 /**
  * Record layout: map size, an (id, count) int pair per map entry, then the achievement count and
  * one done flag per achievement in list order; load reads in this same order.
  */
 public static void save() {
  RecordStream recordStream = RecordStream.getInstance();
  recordStream.beginWrite("DarkAchevementData");
  Enumeration enumeration = progressMap.keys();
  recordStream.writeInt(progressMap.size());
  while (enumeration.hasMoreElements()) {
   String key = (String) enumeration.nextElement();
   int achievementId = Integer.parseInt(key);
   if (progressMap.get(key) == null) {
    recordStream.writeInt(0);
    recordStream.writeInt(0);
   } else {
    recordStream.writeInt(achievementId);
    recordStream.writeInt(Integer.parseInt((String) progressMap
      .get(key)));
   }
  }
  recordStream.writeInt(achievements.size());
  for (int i = 0; i < achievements.size(); i++) {
   Achievement achievement = (Achievement) achievements.elementAt(i);
   recordStream.writeBoolean(achievement.done);
  }
  recordStream.commit();
 }

 /**
  * Pays gold through BattleScene.addScore, adds experience, and gives each non-null item; drop
  * logging is on only around each addItem call.
  */
 private static void grantReward(Achievement achievement, Equipment item1, Equipment item2) {
  if (achievement.goldReward > 0) {
   BattleScene.addScore(achievement.goldReward);
  }
  if (achievement.expReward > 0) {
   // Experience is added straight to stats[7].
   BattleScene.player.stats[7] += achievement.expReward;
  }
  if (item1 != null) {
   Player.setDropLogging(true);
   BattleScene.player.addItem(item1);
   Player.setDropLogging(false);
  }
  if (item2 != null) {
   Player.setDropLogging(true);
   BattleScene.player.addItem(item2);
   Player.setDropLogging(false);
  }
 }

 /**
  * Marks the first achievement with this id as ready; checkAchievements completes it on its next
  * pass.
  */
 public static void markReady(short achievementId) {
  if (!BattleScene.achievementsEnabled) {
   return;
  }
  for (int i = 0; i < achievements.size(); i++) {
   Achievement achievement = (Achievement) achievements.elementAt(i);
   if (achievement.id == achievementId) {
    achievement.ready = true;
    return;
   }
  }
 }

 public static void setProgress(short achievementId, int value) {
  if (!BattleScene.achievementsEnabled) {
   return;
  }
  String progressKey = String.valueOf(achievementId);
  // Only ids seeded by the constructor are updated; any other id is ignored.
  if (progressMap.get(progressKey) != null) {
   String achievementKey = String.valueOf(achievementId);
   String progressValue = String.valueOf(value);
   progressMap.put(achievementKey, progressValue);
  }
 }

 /**
  * Achievements already done are skipped, so each reward is paid once; each completion is saved at
  * once.
  */
 public static void checkAchievements() {
  for (int i = 0; i < achievements.size(); i++) {
   Achievement achievement = (Achievement) achievements.elementAt(i);
   if (achievement.done) {
    continue;
   }
   if (achievement.hasProgress) {
    int progress = Integer.parseInt((String) progressMap.get(String.valueOf(achievement.id)));
    if (progress >= achievement.target) {
     Equipment item1 = achievement.item1Id >= 0 ? Equipment.createItem((byte) 0, (short) achievement.item1Id) : null;
     Equipment item2 = achievement.item2Id >= 0 ? Equipment.createItem((byte) 1, (short) achievement.item2Id) : null;
     grantReward(achievement, item1, item2);
     BattleScene.showMessage(formatMessage(achievement));
     achievement.done = true;
     save();
     // Every completion other than TYPE_16's own bumps the TYPE_16 counter; if that achievement
     // sits later in the list, it can complete in this same pass.
     if (achievement.id != TYPE_16) {
      incrementProgress(TYPE_16);
     }
    }
   } else if (achievement.ready) {
    Equipment item1 = achievement.item1Id >= 0 ? Equipment.createItem((byte) 0, (short) achievement.item1Id) : null;
    Equipment item2 = achievement.item2Id >= 0 ? Equipment.createItem((byte) 1, (short) achievement.item2Id) : null;
    achievement.done = true;
    grantReward(achievement, item1, item2);
    BattleScene.showMessage(formatMessage(achievement));
    save();
    if (achievement.id != TYPE_16) {
     incrementProgress(TYPE_16);
    }
   }
  }
 }

 /**
  * Adds one to the stored counter; ignored when achievements are disabled or the id was never
  * seeded.
  */
 public static void incrementProgress(short achievementId) {
  if (!BattleScene.achievementsEnabled) {
    return;
   }
  String progressStr = (String) progressMap.get(String.valueOf(achievementId));
  if (progressStr != null) {
   int progress = Integer.parseInt(progressStr);
   progressStr = String.valueOf(progress + 1);
   progressMap.put(String.valueOf(achievementId), progressStr);
  }
 }

 private static void load() {
  RecordStream recordStream = RecordStream.getInstance();
  if (RecordStream.recordExists("DarkAchevementData")) {
   recordStream.beginRead("DarkAchevementData");
   int progressCount = recordStream.readInt();
   for (int i = 0; i < progressCount; i++) {
    // The first int of each pair is used as the map key and the second as the stored count; pairs
    // for ids not seeded by the constructor are dropped.
    int progress = recordStream.readInt();
    int achievementId = recordStream.readInt();
    String progressKey = String.valueOf(progress);
    if (progressMap.containsKey(progressKey)) {
     progressMap.put(progressKey, String.valueOf(achievementId));
    }
   }
   int achievementCount = recordStream.readInt();
   // Done flags are applied by list position, so the saved count must not exceed the list size, or
   // elementAt throws.
   for (int i = 0; i < achievementCount; i++) {
    Achievement achievement = (Achievement) achievements.elementAt(i);
    achievement.done = recordStream.readBoolean();
   }
   recordStream.closeReader();
  }
 }
}
