/*
 * Checks the energy gate on a stage difficulty. With zero energy the tap leads to the energy
 * offer, and closing the offer returns to screen 4. After energy is added, the same tap enters
 * stage 1 and costs exactly one energy.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.Device;
import app.Journey;
import app.game.BattleScene;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class StageEntryTest {
	/** Without energy a difficulty offers energy (46); with energy it spends one and opens the stage. */
	@Test
	public void aDifficultySpendsOneEnergyAndOpensTheStage() throws Exception {
		Journey.toStageEntry();
		assertEquals(0, BattleScene.player2.getFatigue()); // a fresh install starts without energy
		Device.tapControl(36, 22);
		assertTrue(Device.waitScreen(46, 10));
		Device.tapControl(0, 22);
		assertTrue(Device.waitScreen(4, 10));

		// Adding 5 and then spending one on entry leaves the 4 that is asserted at the end.
		BattleScene.player2.addFatigue(5); // what the +5 energy purchase does
		// Closing the offer left screen 4 showing, so the marker is tapped again to reopen the
		// stage entry before the difficulty is tapped.
		Journey.tapMarker();
		Device.tapControl(36, 22);
		Journey.enterStage(1);
		assertEquals(4, BattleScene.player2.getFatigue());
	}
}
