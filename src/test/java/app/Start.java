package app;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the launcher Activity under Robolectric on the Device and feeds it the
 * user's inputs from the file named by -Dinput. Lines: "wait N" (frames), "tap X Y",
 * "drag X1 Y1 X2 Y2", "key C" (a character such as 5, or back or menu); # starts a comment.
 * After each input the frame is saved under target/frames/ and the screen id and Scene printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class Start {
	private int step;

	@Test
	public void run() throws Exception {
		Device.start();
		report("start");
		String input = System.getProperty("input");
		if (input == null) {
			return;
		}
		try (BufferedReader in = new BufferedReader(new FileReader(input))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.replaceAll("#.*", "").trim();
				if (!line.isEmpty()) {
					play(line.split("\\s+"));
					report(line);
				}
			}
		}
	}

	private static void play(String[] w) throws Exception {
		switch (w[0]) {
		case "wait":
			Device.waitFrames(Integer.parseInt(w[1]));
			break;
		case "tap":
			Device.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			break;
		case "drag":
			Device.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
			break;
		case "key":
			Device.key(w[1]);
			break;
		default:
			throw new IllegalArgumentException("unknown input: " + String.join(" ", w));
		}
	}

	private void report(String what) throws Exception {
		File png = new File("target/frames", String.format("%03d.png", step++));
		Device.save(png);
		Object scene = Device.scene();
		System.out.println("[" + what + "] screen " + Device.screen() + " "
				+ (scene == null ? "-" : scene.getClass().getName()) + " -> " + png);
	}
}
