/*
 * Chains Device inputs into the steps tests need to reach a given place in play, each later step
 * starting from an earlier one, from a new game on the world map to the field, the arena and the
 * shop. After each tap a step polls the game's static state (the screen id,
 * BattleScene.currentMission, currentStage, actorSlotMap) frame by frame and asserts where it must
 * have arrived. Every chain starts the app through newGame, and missions met on the way are played
 * through by throughStory.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.BattleScene;
import app.screen.Camera;
import android.view.MotionEvent;
import com.game.ui.BaseSprite;
import com.game.dialog.DialogManager;
import com.game.ui.LayoutUtil;
import game.actor.MissionEvent;
import java.util.Arrays;
import java.util.Collections;
import org.robolectric.util.ReflectionHelpers;

/**
 * The play path as a user walks it, for tests that start further along: menu -> new game ->
 * world map -> stage entry -> field. Each step taps what a user taps and waits for the screen.
 */
public final class Journey {
	private Journey() {
	}

	/** Boot, Start on the main menu, New on the empty first slot: the world map (screen 4). */
	public static void newGame() throws InterruptedException {
		Device.start();
		menu("startButton");
		// menu only waits for the start button; this tap presses it, and the slot screen 16 must
		// then show within 300 frames.
		Device.tapControl(24, 1);
		assertTrue(Device.waitScreen(16, 300));
		// No wait follows this tap: waitForStage polls for the loading screen itself.
		Device.tapControl(17, 16);
		waitForStage();
	}

	/**
	 * On the booted main menu (2): taps away the first-launch intro band and waits until the named
	 * button of MenuScene2 has slid into its place, where a tap meets it (the fields are named
	 * startButton 24,1, helpButton 24,2, settingsButton 24,3, aboutButton 24,4, exitButton 24,8).
	 */
	public static void menu(String button) throws InterruptedException {
		assertTrue(Device.waitScreen(2, 3000));
		// The tap is sent whether or not the intro band is showing.
		Device.tapControl(24, 6);
		assertTrue(button, Device.waitUntil(300, () -> {
			// The button is read by field name from the current scene, so that scene must have a
			// field of that name.
			BaseSprite b = ReflectionHelpers.getField(Device.scene(), button);
			return b.isEnabled() && b.isFinished();
		}));
	}

	/** Waits for a loading stage: its field (4), or its first mission, which may open straight away. */
	public static void waitForStage() throws InterruptedException {
		// The result is not checked: if screen 3 never shows within 100 frames, the loop below
		// still runs.
		Device.waitScreen(3, 100); // the loading screen first: a mission number may be left from before
		// Keeps waiting while the loading screen shows, or while neither the field nor a mission
		// has come; whichever comes first ends it, at most 3000 frames.
		for (int i = 0; i < 3000 && (Device.screen() == 3 || Device.screen() != 4 && BattleScene.currentMission < 0); i++) {
			Device.waitFrames(1);
		}
		assertTrue(Device.screen() == 4 || BattleScene.currentMission >= 0);
	}

	/** A new game and its first visit's mission. */
	public static void toWorldMap() throws InterruptedException {
		newGame();
		playMission();
		// After that mission the map must show with no mission running.
		assertTrue(Device.screen() == 4 && BattleScene.currentMission < 0);
	}

	/** Plays out a mission that starts within 100 frames, if any. */
	public static void playMission() throws InterruptedException {
		// If no mission starts within 100 frames, throughStory returns at once once the map shows.
		for (int i = 0; i < 100 && BattleScene.currentMission < 0; i++) {
			Device.waitFrames(1);
		}
		throughStory();
	}

	/** Waits while the field's guide mask takes the taps (its steps run on their timers). */
	public static void pastGuide() throws InterruptedException {
		// No assertion follows: after 400 frames the caller goes on whether or not the mask has
		// lifted.
		for (int i = 0; i < 400 && BattleScene.buttonsActive; i++) {
			Device.waitFrames(1);
		}
	}

	/** Beats stage 1's two monsters (records 1 and 2) with the attack pad; an idle hero is worn down by them. */
	public static void fight() throws InterruptedException {
		// A record's slot is negative once its actor is gone; at most 300 attacks, each waiting up
		// to 30 frames before its tap.
		for (int i = 0; i < 300 && (BattleScene.actorSlotMap[1] >= 0 || BattleScene.actorSlotMap[2] >= 0); i++) {
			attack();
		}
		assertTrue(BattleScene.actorSlotMap[1] < 0 && BattleScene.actorSlotMap[2] < 0);
	}

	/** Taps the attack pad once the hero can take it: standing or walking (a press meanwhile is lost). */
	public static void attack() throws InterruptedException {
		// The result is not checked: after 30 frames the pad is tapped whatever the hero's state.
		Device.waitUntil(30, () -> BattleScene.player.state <= 1);
		Device.tapControl(38, 27);
	}

	/**
	 * Plays a running mission to its end, tapping through its lines (104), "no" to a choice (103):
	 * each tap once the screen is entered, one tap for each showing of the choice.
	 */
	public static void throughStory() throws InterruptedException {
		// showings counts entries in trail: with the choice shown twice before and up now,
		// answered starts at 1, so the choice on screen still gets its one answer.
		int answered = showings(103) - (Device.screen() == 103 ? 1 : 0); // a question already up is unanswered
		// Runs until no mission runs and the map shows, at most 400 turns of 5 frames each.
		for (int i = 0; i < 400 && (BattleScene.currentMission >= 0 || Device.screen() != 4); i++) {
			Device.waitFrames(5);
			if (Device.screen() == 104 && BattleScene.flagAf) {
				Device.tap(400, 240);
			} else if (Device.screen() == 103 && BattleScene.flagAf && showings(103) > answered) {
				answered = showings(103);
				answer(4);
			}
		}
		Device.waitFrames(5);
	}

	/** Taps the choice's button (44,3 yes, 44,4 no) once its dialog has slid down into place. */
	public static void answer(int element) throws InterruptedException {
		// The dialog's top reaching 0 means it has slid into place; the wait is asserted so a
		// dialog that never settles fails the test.
		assertTrue(Device.waitUntil(30, () -> DialogManager.dialogLayer.bounds.getTop() == 0));
		Device.tapControl(44, element);
	}

	/** How many times the posted frames have come to the screen id so far. */
	public static int showings(int id) {
		// toArray copies the synchronized trail under its lock, so counting does not race the game
		// thread's appends.
		return Collections.frequency(Arrays.asList(Device.trail.toArray()), id);
	}

	/** From the world map: taps the marker of stage 1 twice, the stage entry screen (32). */
	public static void tapMarker() throws InterruptedException {
		tapMarker(320);
	}

	/** From the world map: taps the marker standing at map x twice, the stage entry screen (32). */
	public static void tapMarker(int x) throws InterruptedException {
		// A map position becomes a screen position by subtracting the camera: a marker at map x
		// 320 with cameraX 100 is tapped at screen x 220, and map y 284 is shifted by cameraY
		// likewise.
		Device.tap(x - Camera.cameraX, 284 - Camera.cameraY);
		assertTrue(Device.waitUntil(20, () -> MissionEvent.activeIndex >= 0)); // selected
		// The second tap on the selected marker opens the stage entry screen, which must show
		// within 20 frames.
		Device.tap(x - Camera.cameraX, 284 - Camera.cameraY);
		assertTrue(Device.waitScreen(32, 20));
		Device.waitFrames(5);
	}

	public static void toStageEntry() throws InterruptedException {
		toWorldMap();
		tapMarker();
	}

	/** Stage 1 entered with energy bought (+5, as the purchase does) at its first difficulty. */
	public static void toField() throws InterruptedException {
		toWorldMap();
		// Added before the marker is tapped, so the entry screen already has the energy when the
		// stage is entered.
		BattleScene.player2.addFatigue(5);
		enterStage();
	}

	/** From the world map: stage 1 at its first difficulty (spends one energy). */
	public static void enterStage() throws InterruptedException {
		tapMarker();
		// No wait follows this tap: enterStage(1) polls currentStage.
		Device.tapControl(36, 22);
		enterStage(1);
	}

	/** Waits for the stage to load and show (screen 4). */
	public static void enterStage(int stage) throws InterruptedException {
		// Waits up to 100 frames for the stage number to change, asserts it, then allows up to
		// 3000 frames for the field.
		for (int i = 0; i < 100 && BattleScene.currentStage != stage; i++) {
			Device.waitFrames(1);
		}
		assertTrue(BattleScene.currentStage == stage);
		assertTrue(Device.waitScreen(4, 3000));
	}

	/**
	 * From the field of stage 1: beats its monsters first (a walk past them is lost or won by their
	 * random choices), then holds the stick right until the quest marker's mission ends the stage;
	 * its ending text (36) and the story pictures (27) play out to the world map.
	 */
	public static void walkToStageEnd() throws InterruptedException {
		fight();
		short[] stick = LayoutUtil.getRect(38, 6);
		// 10 px in from the stick's right edge, at its middle height, pushes the hero right.
		Device.touch(MotionEvent.ACTION_DOWN, stick[0] + stick[2] - 10, stick[1] + stick[3] / 2);
		// Stops when the stage changes or a mission starts, at most 500 frames, with the finger
		// still down.
		for (int i = 0; i < 500 && BattleScene.currentStage == 1 && BattleScene.currentMission < 0; i++) {
			Device.waitFrames(1);
		}
		// the finger leaves the stick while the field still reads it (the map's input never does)
		Device.touch(MotionEvent.ACTION_UP, stick[0] + stick[2] - 10, stick[1] + stick[3] / 2);
		// currentStage 0 together with screen 4 is the world map after the ending has played.
		for (int i = 0; i < 3000 && (BattleScene.currentStage != 0 || Device.screen() != 4); i++) {
			Device.waitFrames(1);
		}
		assertEquals(4, Device.screen());
		Device.waitFrames(10);
	}

	/** Chapter 1 played to its end, then the arena (stage 3) entered from its world-map marker. */
	public static void toArena() throws InterruptedException {
		toField();
		walkToStageEnd();
		// Chapter 1's end leaves the arena's marker at map x 440.
		tapMarker(440);
		Device.tapControl(36, 22);
		enterStage(3);
	}

	/**
	 * The field's treasure button: the treasure hub (39). The button shows only with flagK, which
	 * nothing in the program sets, and after the story purchase (payFlagA), which no script step
	 * of this build asks for; so the gate is opened here.
	 */
	public static void toTreasureHub() throws InterruptedException {
		// Set before toField, so both are already set when the field first shows.
		BattleScene.flagK = true;
		BattleScene.payFlagA = true;
		toField();
		Device.tapControl(38, 19);
		assertTrue(Device.waitScreen(39, 20));
		Device.waitFrames(20);
	}

	/** The treasure hub's shop button: the shop (13). */
	public static void toShop() throws InterruptedException {
		toTreasureHub();
		// 46,12 is the hub's shop control; the shop must show within 20 frames.
		Device.tapControl(46, 12);
		assertTrue(Device.waitScreen(13, 20));
		Device.waitFrames(30);
	}
}
