/*
 * Taps the same map point twice and checks two things: the first tap only selects stage 1's marker
 * and leaves screen 4 up, and the second tap opens stage entry screen 32.
 */
package game.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.Device;
import app.Journey;
import app.screen.Camera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class WorldMapTest {
	/** The first tap on a stage marker selects it, the second opens its stage entry. */
	@Test
	public void tappingAMarkerTwiceOpensTheStageEntry() throws Exception {
		Journey.toWorldMap();
		// 320, 284 is a map position, and subtracting the camera offset turns it into the point
		// tapped on screen.
		Device.tap(320 - Camera.cameraX, 284 - Camera.cameraY);
		assertEquals(4, Device.screen());
		assertEquals(2, MissionEvent.missionTable[MissionEvent.activeIndex][5]); // stage 1's marker record
		Device.tap(320 - Camera.cameraX, 284 - Camera.cameraY);
		assertTrue(Device.waitScreen(32, 20));
	}
}
