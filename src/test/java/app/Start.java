/*
 * Runs the app through Device and replays a text file of user inputs, one per line, with
 * everything after # dropped. play checks each input against the showing dialogs, then calls the
 * matching Device input. report runs after start and after every input line: it saves the current
 * frame as a numbered PNG and prints the screen, the scene, the showing dialogs and only those
 * toasts not printed before, tracked by the two counters. Without -Dinput the run ends after the
 * start report.
 */
package app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the launcher Activity under Robolectric on the Device and feeds it the
 * user's inputs from the file named by -Dinput. Lines: "wait N" (frames), "tap X Y",
 * "drag X1 Y1 X2 Y2", "hold X Y N" (a finger held N frames), "key C" or "key C N" (a character
 * such as 5, or back or menu; held N frames), "ok" and "cancel" (the showing dialog's buttons);
 * # starts a comment. After each input the frame is saved under target/frames/ and the screen id
 * and Scene printed, with the texts of the showing dialogs and of the toasts shown meanwhile.
 * When the app ends its process, that is printed and the run ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Device.Screen.class)
public class Start {
	/**
	 * Numbers the saved frames: 000.png for start, then one per input line.
	 */
	private int step;
	/**
	 * Toasts already printed; report prints only those after them.
	 */
	private int toastsSeen;
	private int gameToastsSeen;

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
				// "tap 10 20 # ok" plays tap 10 20; blank and comment-only lines play nothing and
				// save no frame.
				line = line.replaceAll("#.*", "").trim();
				if (!line.isEmpty()) {
					try {
						play(line.split("\\s+"));
					} catch (SecurityException | AssertionError e) {
						if (!Device.exited) {
							throw e;
						}
					}
					// The report comes even after an exit, and then the run ends.
					report(line);
					if (Device.exited) {
						return;
					}
				}
			}
		}
	}

	private static void play(String[] w) throws Exception {
		boolean answer = w[0].equals("ok") || w[0].equals("cancel");
		// Every input but wait must match the dialog state: ok and cancel need a dialog showing,
		// the rest need none, so tap with a dialog up throws.
		if (!w[0].equals("wait") && answer == Device.dialogs().isEmpty()) {
			throw new IllegalStateException(answer ? "no dialog to answer: " + w[0]
					: "a dialog covers the game: answer it with ok or cancel, not " + String.join(" ", w));
		}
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
		case "hold":
			Device.hold(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
			break;
		case "key":
			// Without N the key is held 2 frames, as key(name) does.
			Device.key(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 2);
			break;
		case "ok":
			Device.press(DialogInterface.BUTTON_POSITIVE);
			break;
		case "cancel":
			Device.press(cancelButton());
			break;
		default:
			throw new IllegalArgumentException("unknown input: " + String.join(" ", w));
		}
	}

	/** The dialog's cancelling button: its negative one, or its neutral one where it has none. */
	private static int cancelButton() {
		List<Dialog> showing = Device.dialogs();
		AlertDialog d = (AlertDialog) showing.get(showing.size() - 1);
		// Visibility decides, so a dialog whose negative button is not visible gets its neutral
		// one pressed.
		return d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE
				? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
	}

	private void report(String what) throws Exception {
		// %03d pads to three digits, so step 7 saves target/frames/007.png and the files sort in
		// order.
		File png = new File("target/frames", String.format("%03d.png", step++));
		Device.save(png);
		Object scene = Device.scene();
		System.out.println("[" + what + "] screen " + Device.screen() + " "
				+ (scene == null ? "-" : scene.getClass().getName()) + " -> " + png);
		// After an exit the dialogs and toasts are not read.
		if (Device.exited) {
			System.out.println("  the program exited (System.exit): the run ends");
			return;
		}
		for (Dialog d : Device.dialogs()) {
			System.out.println("  dialog: " + String.join(" | ", Device.texts(d.getWindow().getDecorView())));
		}
		List<Toast> toasts = Device.toasts();
		// Only toasts shown since the last report are printed.
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			System.out.println("  toast: " + Device.text(toasts.get(toastsSeen)));
		}
		for (; gameToastsSeen < Device.gameToasts.size(); gameToastsSeen++) {
			System.out.println("  game toast: " + Device.gameToasts.get(gameToastsSeen));
		}
	}
}
