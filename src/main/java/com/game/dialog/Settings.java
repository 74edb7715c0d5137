/*
 * Runs the story scripts of each stage and keeps the story state they write. init loads the
 * dialogue, the captions and the quest table. update runs on screen 101: it resumes a mission in
 * progress or starts the next pending one, and checkRequirement starts missions tied to quest
 * markers. start marks a mission as played and resets the mission clock. runScript then consumes
 * each actor's 9-byte steps as the clock passes their frames, and passes each step to runStep. A
 * step that opens a screen ends runScript's loop, and the script resumes when that screen returns
 * to 101. Completion bits per stage live in missionStates, so each mission plays only once.
 */
package com.game.dialog;

import app.game.BattleScene;
import app.game.GameUtils;
import app.game.ResourceLoader;
import app.scene.CreditsScene;
import app.scene.EndingScene;
import app.scene.PanScene;
import app.ui.SaveSlotScreen;
import com.stream.resource.ResourceStreams;
import game.actor.Actor;
import game.save.GameSaver;
import game.actor.MissionEvent;
import game.actor.MissionMarker;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The story and event script runner, and the state the screens, the HUD and the quests read from it.
 * A stage's events are its missions in scenes.bin (ResourceLoader.sceneTriggerIds/triggerCodes/
 * triggerData). Each plays once per game: a mission whose actors include a quest marker (kind 72)
 * starts when the player reaches that marker, any other one when play comes back to screen 101.
 * It runs on screen 19 (or in the field after steps 11 and 12); every track is one actor's list of
 * 9-byte steps {s16 frame; s16 a, b, c; u8 kind}, and a step runs once the mission clock
 * (BattleScene.counterA) reaches its frame. A step that needs a screen opens it, and the mission
 * waits until that screen closes to 101, where update() resumes it. The mission ends when the clock
 * reaches its sceneTriggerIds value, which must lie past its last step's frame (a pan, screen 102,
 * runs the clock too).
 */
public final class Settings {

   /** Registers the screens hand to the script; n[1] is the quest picked on screen 32. */
   public static short[] n = new short[2];
   /** Quest counters: the HUD task trace and the quest markers compare them with quest targets. */
   public static short[] counters = new short[16];
   /** Story variables, saved with the game. */
   public static short[] shortTable;
   /** Per story variable: 2 marks one that is cleared at each stage entry. */
   public static byte[] flags;
   /** Per stage: bit m is set once mission m has played. The same array as progressValues. */
   public static short[] missionStates;
   /** The saved copy of missionStates; a loaded game brings its own. */
   public static short[] progressValues;
   /** Captions of screen 105, indexed by DialogManager.lineIndex. */
   public static String[] storyTexts;
   /** The skip button of screen 101: skip the rest of the mission in progress. */
   public static boolean openRequested;
   /** Set by the script: return-to-map stays locked in the system menu. */
   public static boolean unlocked;
   /** Set by the script: the shop list (GameData.shopItemIds/shopEquipIds) the shop shows. */
   public static int classIndex;
   /** Set by the script: where the hero stands on the world map; -1 for the default. */
   public static int x = -1;
   public static int y = -1;
   /** Switches that the game reads and nothing sets. */
   public static boolean fastForward;
   public static boolean quickEnhance;
   public static boolean simpleMode;
   public static boolean cheatKill;
   public static boolean disableTimers;
   public static boolean enabled;
   public static int forcedSlotCount;
   /** Written by the game, read by nothing. */
   public static boolean mapLoaded;
   public static boolean settingsFlag;
   public static boolean switchB;
   public static boolean switchC;
   public static boolean switchE;
   public static boolean switchF;
   public static short lastCardId;
   public static int scrollPosition;
   public static short[] cache;
   public static short[] itemCache;
   public static short[] tileCache;
   public static short[] slotCache;
   public static short[] shortBuffer;
   public static byte[] values;
   /** The story-activation purchase (billing item 0) was asked for and has not been answered. */
   private static boolean asked;
   /** The mission in progress plays in the field (screen 4) rather than on screen 19. */
   private static boolean inField;

   /**
    * Boot step 9 (config.bin is loaded by then). dialog.bin holds the dialogue lines
    * {s16 L; L x {UTF text; s16 count; s16 signs[count]}}, the captions {s16 C; C x UTF} and the
    * quest table in the layout of QuestReward.readTable.
    */
   public static void init() {
      // The story variables and their flags are allocated before the try block, so they exist even
      // when dialog.bin fails to load.
      shortTable = new short[128];
      flags = new byte[128];
      // Both names refer to one array, with one short per stage. A short holds 16 bits, so each
      // stage can track up to 16 missions.
      progressValues = missionStates = new short[ResourceLoader.sectionCount];
      try {
         DataInputStream in = ResourceStreams.open("dialog.bin");
         DialogData.lines = new String[in.readShort()];
         DialogData.signTables = new short[DialogData.lines.length][];
         for(int i = 0; i < DialogData.lines.length; ++i) {
            DialogData.lines[i] = in.readUTF();
            // Each line's sign table is stored right after its text.
            DialogData.signTables[i] = GameUtils.readShortArray(in);
         }

         storyTexts = new String[in.readShort()];
         for(int i = 0; i < storyTexts.length; ++i) {
            storyTexts[i] = in.readUTF();
         }

         // The quest table continues the same stream, so the read order here must match the file
         // layout.
         QuestReward.readTable(in);
         ResourceStreams.close();
         in.close();
      } catch (IOException e) {
         // After a read failure the arrays filled so far stay partly populated, and boot
         // continues.
         e.printStackTrace();
      }
   }

   /**
    * Screen 101, each frame: waits while the story purchase runs, resumes the mission in progress,
    * else starts the next pending mission of the stage, else hands play back to the field.
    */
   public static void update() {
      // Re-links the working array to progressValues, because a loaded game replaces
      // progressValues.
      missionStates = progressValues;
      if(asked) {
         // Waits while billing.a() is true or billing.b() is nonzero. asked stays set, so this
         // check repeats on the next frame.
         if(BattleScene.billing.a() || BattleScene.billing.b() != 0) {
            return;
         }

         asked = false;
         // Not bought: the story stops here, and the mission is offered again on a later visit.
         if(!BattleScene.payFlagA) {
            // Clears the mission's played bit so pending() is true again. For example, mission 3
            // clears bit 8.
            missionStates[BattleScene.currentStage] &= ~(1 << BattleScene.currentMission);
            BattleScene.resetState();
            BattleScene.setScreen(4);
            return;
         }
      }

      if(BattleScene.currentMission >= 0) {
         // A skip pressed on 101 is added to any skip already requested, so runScript
         // fast-forwards the rest of the mission.
         BattleScene.skipRequested |= openRequested;
         openRequested = false;
         BattleScene.setScreen(inField ? 4 : 19);
         return;
      }

      openRequested = false;
      // Missions are tried in index order, and the first pending mission without a marker starts.
      // Missions with a marker wait for checkRequirement.
      for(int m = 0; m < ResourceLoader.sceneCount; ++m) {
         if(pending(m) && !atMarker(m)) {
            start(m);
            return;
         }
      }

      // With nothing left to run, play returns to the field.
      BattleScene.setScreen(4);
   }

   /**
    * A quest marker (kind 72) shows its hint while its mission is pending and the player stands
    * within 64 px of it; once the hint's countdown has run out, the mission starts.
    */
   public static boolean checkRequirement(MissionMarker marker) {
      // The marker's group is the index of the mission whose actors include it; a negative index
      // means it has none.
      int m = BattleScene.findActorGroup(marker.netId);
      if(m < 0 || !pending(m) || BattleScene.currentMission >= 0
            || Math.abs(BattleScene.player.posX - marker.posX) > 64 << 8 || Math.abs(BattleScene.player.posY - marker.posY) > 64 << 8) {
         return false;
      }

      if(marker.shown && marker.hintCountdown <= 0) {
         start(m);
         // Returns false after starting, so the hint is no longer shown once the mission runs.
         return false;
      }

      return true;
   }

   /**
    * Actor.runScript: runs the steps of the actor's track (pathId) from pathStep on, each once the
    * clock reaches its frame, or all of them while a skip is requested (a skip leaves out the
    * dialogue, pans and captions and ends the mission). Stops when a step leaves screens 19 and 4.
    */
   public static void runScript(Actor actor) {
      int m;
      // The loop keeps running steps whose frame has already passed, and stops once a step
      // switches to another screen.
      while((m = BattleScene.currentMission) >= 0 && (BattleScene.screenState == 19 || BattleScene.screenState == 4)) {
         byte[] s = ResourceLoader.triggerData[m][actor.pathId];
         // Each step is 9 bytes, so step 3 starts at byte 27.
         int at = actor.pathStep * 9;
         if(at + 9 > s.length) {
            if(BattleScene.skipRequested) {
               // On skip, the clock is set one short of the mission's end value, unless it is
               // already past that, so the mission ends promptly.
               BattleScene.counterA = Math.max(BattleScene.counterA, ResourceLoader.sceneTriggerIds[m] - 1);
            }
            return;
         }

         if(!BattleScene.skipRequested && GameUtils.bytesToShort(s[at], s[at + 1]) > BattleScene.counterA) {
            return;
         }

         // The step index is advanced before the step runs, so a step that opens a screen is not
         // repeated on resume. jump and kind 14 overwrite or undo this on purpose.
         ++actor.pathStep;
         runStep(actor, s[at + 8], GameUtils.bytesToShort(s[at + 2], s[at + 3]), GameUtils.bytesToShort(s[at + 4], s[at + 5]), GameUtils.bytesToShort(s[at + 6], s[at + 7]));
      }
   }

   /**
    * Step kinds (byte 8 of a step): 0 the actor moves to a,b and plays action c >> 8 facing (byte)c;
    * 1 dialogue line a, layout b, c = state << 8 | portrait action (0xFF none), spoken by the actor;
    * 2 camera pan to a,b at c px a frame (c > 0); 3 two-way choice a, answered into
    * ResourceLoader.choiceIndexes[a]; 4 caption a of storyTexts, layout b, c = speed << 8 | animation;
    * 5 go to step c (the clock back at its frame) when choice a was answered b; 6 the same when story
    * variable a equals b;
    * 7 story variable a = b, flag c; 8 quest counter a = b; 9 quest a to state b (100: done, rewards
    * paid); 10 setting a (0 unlocked = b != 0, 1 classIndex = b, 2 world-map position b,c);
    * 11 play goes on in the field while the clock runs, with tutorial guide a when a >= 0;
    * 12 ending text (a: EndingScene.isLevelEnd), then the field; 13 next stage a, after the story
    * pictures when b != 0; 14 the story goes on only once it is bought (billing item 0); 15 the first a
    * chapters are open (player stat 42, the chapter map's count), and the game is saved.
    */
   private static void runStep(Actor actor, int kind, int a, int b, int c) {
      // Read once, so every case sees the same skip state.
      boolean skip = BattleScene.skipRequested;
      switch(kind) {
      case 0:
         actor.setPosition(a, b);
         // For example, c = 0x0203 plays action 2 with facing 3.
         actor.performAction(c >> 8, (byte)c);
         break;
      case 1:
         if(!skip) {
            DialogManager.hero = actor;
            DialogManager.lineIndex = (short)a;
            DialogManager.layoutType = (short)b;
            DialogManager.dialogState = (short)(c >> 8 & 255);
            DialogManager.selectedIndex = (byte)c;
            BattleScene.setScreen(104);
         }
         break;
      case 2:
         if(!skip) {
            // Targets and speed are converted to the 8-fractional-bit position units used by
            // PanScene.
            PanScene.targetX = a << 8;
            PanScene.targetY = b << 8;
            PanScene.moveDistance = c << 8;
            BattleScene.setScreen(102);
         }
         break;
      case 3:
         // Choices run even while skipping, because later jumps of kind 5 depend on the answer.
         DialogManager.dialogIndex = (byte)a;
         BattleScene.setScreen(103);
         break;
      case 4:
         if(!skip) {
            DialogManager.lineIndex = (short)a;
            DialogManager.lineHeight = (short)b;
            CreditsScene.animationIndex = (short)(c & 255);
            CreditsScene.animationSpeed = (short)(c >> 8 & 255);
            BattleScene.setScreen(105);
         }
         break;
      case 5:
         if(ResourceLoader.choiceIndexes[a] == b) {
            jump(actor, c);
         }
         break;
      case 6:
         if(shortTable[a] == b) {
            jump(actor, c);
         }
         break;
      case 7:
         shortTable[a] = (short)b;
         flags[a] = (byte)c;
         break;
      case 8:
         counters[a] = (short)b;
         break;
      case 9:
         QuestReward.table[a].state = (short)b;
         if(b == 100) {
            // Rewards are granted only when the state is set to exactly 100.
            QuestReward.grantRewards(a);
         }
         BattleScene.refreshTaskTrace();
         // the world map's stage markers show while their quest is given
         if(BattleScene.onWorldMap) {
            MissionEvent.loadHitBox();
         }
         break;
      case 10:
         if(a == 0) {
            unlocked = b != 0;
         } else if(a == 1) {
            classIndex = b;
         } else {
            x = b;
            y = c;
         }
         break;
      case 11:
         if(a >= 0) {
            BattleScene.loadLevel(a);
         }
         // Marks the mission as field-hosted, so update() resumes it on screen 4 instead of 19.
         inField = true;
         BattleScene.setScreen(4);
         break;
      case 12:
         EndingScene.isLevelEnd = (byte)a;
         inField = true;
         // inField is set first, so the mission continues in the field after the ending screen
         // returns.
         BattleScene.setScreen(36);
         break;
      case 13:
         BattleScene.pageMode = 2;
         // Page mode 2 is set before the stage changes, the same order FriendScreen uses.
         BattleScene.setStage(a);
         if(b != 0) {
            BattleScene.setScreen(27);
         }
         break;
      case 14:
         // Held on this step: update() waits for the answer at 101, then runs it again.
         if(!BattleScene.payFlagA) {
            // The step index is moved back, so this same step runs again once the purchase answer
            // arrives.
            --actor.pathStep;
            asked = true;
            BattleScene.billing.a((byte)0);
            BattleScene.setScreen(101);
         }
         break;
      case 15:
         // Math.max keeps the chapter count from ever going down.
         BattleScene.player.stats[42] = Math.max(BattleScene.player.stats[42], a);
         GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
      }
   }

   /** Goes to step c of the actor's track with the clock back at its frame, so a loop leaves the mission as long as the first pass. */
   private static void jump(Actor actor, int c) {
      byte[] s = ResourceLoader.triggerData[BattleScene.currentMission][actor.pathId];
      actor.pathStep = c;
      // The clock is set to step c's own frame, so the runScript loop runs step c at once in the
      // same call.
      BattleScene.counterA = GameUtils.bytesToShort(s[c * 9], s[c * 9 + 1]);
   }

   /** Marks mission m played and starts it on screen 19, the camera on its first track's actor. */
   private static void start(int m) {
      // The played bit is set before the mission runs, so leaving partway through never restarts
      // it.
      missionStates[BattleScene.currentStage] |= 1 << m;
      BattleScene.skipRequested = inField = false;
      BattleScene.currentMission = m;
      // Starts the clock at -1, so steps at frame 0 wait until the clock first reaches 0.
      BattleScene.counterA = -1;
      // The first actor of the mission's track list becomes the camera target.
      BattleScene.targetActorId = ResourceLoader.triggerCodes[m][0];
      BattleScene.playerSprite = BattleScene.getActor(BattleScene.targetActorId);
      BattleScene.setScreen(19);
   }

   private static boolean pending(int m) {
      // Shift binds tighter than &, so for m = 2 this tests mask 4.
      return (missionStates[BattleScene.currentStage] & 1 << m) == 0;
   }

   // whether one of mission m's actors is a quest marker, whose mission starts at the marker
   private static boolean atMarker(int m) {
      for(int k = 0; k < ResourceLoader.sceneTriggerCounts[m]; ++k) {
         // Looks up each mission actor's kind through the scene tables; kind 72 marks a quest
         // marker.
         if(ResourceLoader.sectionFlags[ResourceLoader.sceneDataShorts[ResourceLoader.sceneKeyOffsets[ResourceLoader.triggerCodes[m][k]]]] == 72) {
            return true;
         }
      }

      return false;
   }
}
