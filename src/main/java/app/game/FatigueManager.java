/*
 * Tracks a stamina pool capped at maxFatigue that regains units over time, and persists it under
 * one record key after each change. A static shadow total, seeded at random by getInstance, moves
 * in step with currentFatigue, and load fixes baseFatigue as their difference. checkConsistency
 * counts each time that difference no longer holds, showing a toast on the first and releasing
 * resources from the sixteenth on. startRecovery starts a regeneration timer, and applyRecovery
 * credits the units it has earned.
 */
package app.game;

import com.game.ui.Toaster;
import game.save.RecordStream;

public final class FatigueManager {
 public final int maxFatigue;
 private static FatigueManager instance;
 private static int totalFatigue;
 private int baseFatigue;
 private int currentFatigue;
 private int regenSeconds;
 long recoveryStart;
 long recoveryEnd;
 final String storageKey;
 boolean saving;
 public int errorCount;

 public FatigueManager() {
  this.maxFatigue = 5;
  this.currentFatigue = 0;
  this.regenSeconds = 1800; // 30分钟
  this.recoveryStart = 0L;
  this.recoveryEnd = 0L;
  this.storageKey = "LOLTD_FATIGUE_DATA";
  this.saving = false;
  this.errorCount = 0;
 }

 public static FatigueManager getInstance() {
  if (instance == null) {
   instance = new FatigueManager();
   totalFatigue = GameUtils.randomRange(1, 10000);
  }
  return instance;
 }

 /**
  * Returns at once if a write is already in progress.
  */
 private void save() {
  if (this.saving) {
   return;
  }
  this.saving = true;
  RecordStream recordStream = RecordStream.getInstance();
  recordStream.beginWrite("LOLTD_FATIGUE_DATA");
  recordStream.writeLong(this.recoveryStart);
  recordStream.writeLong(this.recoveryEnd);
  recordStream.writeInt(this.currentFatigue);
  recordStream.writeInt(this.regenSeconds);
  recordStream.commit();
  this.saving = false;
 }

 public final int getFatigue() {
  return this.currentFatigue;
 }

 public final void addFatigue(int amount) {
  this.currentFatigue += amount;
  totalFatigue += amount;
  // Clamping to 0 also resets the total to baseFatigue, so total minus current stays equal to
  // base; e.g. current 2 plus −5 gives 0 with the total equal to base.
  if (this.currentFatigue <= 0) {
   this.currentFatigue = 0;
   totalFatigue = this.baseFatigue;
  }
  this.save();
 }

 public final void refill() {
  this.currentFatigue = this.maxFatigue;
  totalFatigue = this.baseFatigue + this.maxFatigue;
  if (this.currentFatigue <= 0) {
   this.currentFatigue = 0;
   totalFatigue = this.baseFatigue;
  }
  this.save();
 }

 public final String getRecoveryText() {
  if (this.recoveryStart <= 0L) {
   return "+" + (this.currentFatigue - this.maxFatigue);
  }
  long remainingTime = (this.recoveryEnd - System.currentTimeMillis()) / 1000L;
  // Minutes and seconds are not zero-padded, e.g. 125 seconds remaining gives "2:5".
  int seconds = (int) remainingTime % 60;
  int minutes = (int) remainingTime / 60;
  return minutes + ":" + seconds;
 }

 public final void applyRecovery() {
  if (this.currentFatigue >= this.maxFatigue) {
   this.recoveryStart = 0L;
   return;
  }
  // Whole periods elapsed since recoveryStart, e.g. 4000 s with an 1800 s period credits 2 units;
  // the leftover time is discarded because recoveryStart is cleared below.
  int recoveryCount = (int) ((System.currentTimeMillis() - this.recoveryStart)
    / (this.regenSeconds * 1000));
  if (recoveryCount <= 0) {
   return;
  }
  this.recoveryStart = 0L;
  // A gain that would pass the cap refills to exactly maxFatigue.
  if (this.currentFatigue + recoveryCount > this.maxFatigue) {
   this.refill();
  } else {
   this.addFatigue(recoveryCount);
  }
 }

 public final void startRecovery() {
  if (this.recoveryStart <= 0L) {
   this.recoveryStart = System.currentTimeMillis();
   this.recoveryEnd = this.regenSeconds * 1000 + this.recoveryStart;
   this.save();
  }
 }

 public final void load() {
  RecordStream recordStream = RecordStream.getInstance();
  if (RecordStream.recordExists("LOLTD_FATIGUE_DATA")) {
   recordStream.beginRead("LOLTD_FATIGUE_DATA");
   this.recoveryStart = recordStream.readLong();
   this.recoveryEnd = recordStream.readLong();
   this.currentFatigue = recordStream.readInt();
   this.regenSeconds = recordStream.readInt();
  }
  recordStream.closeReader();
  // Must run after getInstance has seeded totalFatigue, since the baseline is taken from it here.
  this.baseFatigue = totalFatigue - this.currentFatigue;
 }

 public final void checkConsistency() {
  if (totalFatigue - this.currentFatigue != this.baseFatigue) {
   this.errorCount++;
   if (this.errorCount == 1) {
    Toaster.show("数据异常...");
   }
   if (this.errorCount >= 16) {
    BattleScene.releaseResources();
   }
  }
 }
}
