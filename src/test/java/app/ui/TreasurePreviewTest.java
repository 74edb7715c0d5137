/*
 * Checks the counter of free treasure previews. levelA starts at 2, and each opening lowers it by
 * one and writes the same value to a record. The third opening finds no looks left and asks for
 * billing item 6; that request fails, so the slot list stays empty. savedLooks reads the record
 * back.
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
import game.save.RecordStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class TreasurePreviewTest {
	/** Each preview shows the drop list and spends one of the two free looks (saved); then billing 6. */
	@Test
	public void previewsSpendTheBrowseCounterThenAskToPay() throws Exception {
		Journey.toStageEntry();
		assertEquals(2, BattleScene.levelA);
		BattleScreen entry = SceneManager.guildScreen;
		// look runs 1, then 0, which are the values the counter and the record should hold after
		// the first and the second preview.
		for (int look = 1; look >= 0; look--) {
			Device.tapControl(36, 19); // the first difficulty's treasure button
			// The preview counts as open once both of its lists have entries.
			assertTrue(Device.waitUntil(10, () -> entry.itemList.items.size() > 0 && entry.slotList.items.size() > 0));
			assertEquals(look, BattleScene.levelA);
			assertEquals(look, savedLooks());
			Device.tapControl(0, 22); // close the preview
			Device.waitFrames(10);
		}
		Device.tapControl(36, 19);
		Device.waitFrames(10);
		assertEquals(6, BattleScene.billing.d()); // unpaid: the stand-in answers failed
		// After the failed request the counter stays at 0 and no slot entries are listed.
		assertEquals(0, BattleScene.levelA);
		assertEquals(0, entry.slotList.items.size());
	}

	private static int savedLooks() {
		RecordStream rs = RecordStream.getInstance();
		// The record holds the remaining looks as a single int at its start.
		rs.beginRead("XiYou_MM_NET_PayBrowse");
		int n = rs.readInt();
		rs.closeReader();
		return n;
	}
}
