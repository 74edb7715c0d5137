/*
 * Checks the energy record by writing it directly through RecordStream and reading it back through
 * a new FatigueManager. savedRun writes the fields that load reads. nextRun loads and then applies
 * recovery, which is where refills are added. The test first compares a fresh load with the
 * manager the boot created, then traces three elapsed times through the refill rule.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.Device;
import game.save.RecordStream;

/**
 * Energy (LOLTD_FATIGUE_DATA): what one run saves the next reads, and it refills by one every
 * 1800 s of the wall clock since the saved start of the timer, up to 5.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class FatigueManagerTest {

	/** The record as a run leaves it when its timer started seconds ago with the given energy. */
	private static void savedRun(long secondsAgo, int energy) {
		// The start is put secondsAgo before now, so recovery sees exactly that much elapsed time.
		// The next long is one 1800 s period later, and the last int is the 1800 s period.
		long start = System.currentTimeMillis() - secondsAgo * 1000L;
		RecordStream rs = RecordStream.getInstance();
		rs.beginWrite("LOLTD_FATIGUE_DATA");
		rs.writeLong(start);
		rs.writeLong(start + 1800 * 1000L);
		rs.writeInt(energy);
		rs.writeInt(1800);
		// commit must succeed, or the load that follows would read an older record.
		assertTrue(rs.commit());
	}

	/** The next start of the game: loads the energy and lets the timer count. */
	private static FatigueManager nextRun() {
		FatigueManager f = new FatigueManager();
		f.load();
		// Recovery runs after load because it works from the loaded start. Without it, getFatigue
		// gives the saved energy unchanged.
		f.applyRecovery();
		return f;
	}

	@Test
	public void energyRefillsOverTimeAndIsKept() throws Exception {
		Device.start();
		assertTrue(Device.waitScreen(2, 3000));
		// The boot started the timer and saved it; a new run reads it.
		FatigueManager booted = BattleScene.player2;
		assertTrue(booted.recoveryStart > 0);
		FatigueManager again = new FatigueManager();
		again.load();
		assertEquals(booted.getFatigue(), again.getFatigue());
		assertEquals(booted.recoveryStart, again.recoveryStart);

		savedRun(1799, 1);
		// 1799 s is one second short of a period, so energy stays at 1.
		assertEquals(1, nextRun().getFatigue());
		savedRun(3700, 1);
		// 3700 s holds two whole periods (3600 s) with 100 s left over, so 1 + 2 = 3.
		assertEquals(3, nextRun().getFatigue());
		FatigueManager kept = new FatigueManager();
		kept.load();
		// A plain load with no recovery reads 3, which shows applyRecovery saved its result.
		assertEquals(3, kept.getFatigue());
		savedRun(5 * 1800, 3);
		// Five periods would give 3 + 5 = 8, which the cap holds at 5.
		assertEquals(5, nextRun().getFatigue());
	}
}
