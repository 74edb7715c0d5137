/*
 * Stands in for the phone under Robolectric. Screen makes every SurfaceView hand out the one
 * static holder, whose lockCanvas gives the game's thread a Canvas over a shared 800x480 bitmap
 * and whose unlockCanvasAndPost counts the frame, appends screen changes to trail and notes newly
 * shown toast labels. Callers run start once, then inputs (touch, tap, drag, hold, key, press)
 * that each wait some frames through waitFrames, which also idles the main looper. frameGate keeps
 * a finger's event out of a frame being painted, while frameLock guards the frame count and wakes
 * waiters on each post.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import app.canvas.AndroidDisplay;
import app.game.BattleScene;
import com.game.ui.LayoutUtil;
import com.game.ui.RichText;
import mr.midlet.MonkeyLengendMMNETUpdate.MonkeyLengend_Activity_MM_NewSDK_NET_YouShu;

/**
 * The device that hosts the game under Robolectric: an 800x480 screen (the surface's holder
 * gives a canvas over one bitmap, and each posted frame is counted) and the user's fingers and
 * keys. It supplies nothing of the game's own and sets no game state.
 */
public final class Device {

	/** The surface: its holder locks a canvas over the screen bitmap. */
	@Implements(SurfaceView.class)
	public static class Screen extends ShadowSurfaceView {
		/**
		 * Robolectric calls this in place of the real method, so the game's view registers its
		 * callbacks with the static holder below.
		 */
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/**
	 * Every frame draws into this one bitmap, so pixel and save read whatever the latest frames
	 * left in it.
	 */
	static final Bitmap pixels = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
	/**
	 * Guards frames and the post bookkeeping, and is the monitor waitFrames sleeps on.
	 */
	static final Object frameLock = new Object();
	/**
	 * Posted frames since the class loaded; waitFrames waits for it to reach a target.
	 */
	static int frames;
	/**
	 * Held by the game's thread from lockCanvas to unlockCanvasAndPost, where it plays and paints a
	 * frame, and by a finger's event while the game handles it: the game handles a touch on the
	 * calling thread, and one that came mid-frame raced the frame's own moves (an
	 * ArrayIndexOutOfBoundsException in a sprite's frame, ActorDrawTest, one run in six). Fair, so
	 * that a waiting finger goes in before the game's next frame.
	 */
	static final ReentrantLock frameGate = new ReentrantLock(true);
	/**
	 * The thread holding frameGate for the current frame, or null between frames.
	 */
	static volatile Thread painter;
	/** The screen ids the posted frames showed, one entry a change (a screen shown between frames is missed). */
	public static final List<Integer> trail = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Filled by the game's addCallback; start calls each to create and size the surface.
	 */
	static final List<SurfaceHolder.Callback> callbacks = new ArrayList<>();
	static final SurfaceHolder holder = new SurfaceHolder() {
		public void addCallback(Callback callback) { callbacks.add(callback); }
		public void removeCallback(Callback callback) { callbacks.remove(callback); }
		public boolean isCreating() { return false; }
		public void setType(int type) { }
		public void setFixedSize(int width, int height) { }
		public void setSizeFromLayout() { }
		public void setFormat(int format) { }
		public void setKeepScreenOn(boolean screenOn) { }
		public Canvas lockCanvas() {
			// Takes the gate only when this thread does not already hold it for this frame, so a
			// second lockCanvas within one frame does not lock a second time.
			if (painter != Thread.currentThread()) {
				frameGate.lock();
				painter = Thread.currentThread();
			}
			// A fresh Canvas per frame, so no clip or matrix left by the previous frame carries
			// over.
			return new Canvas(pixels);
		}
		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (frameLock) {
				frames++;
				// The Integer from trail is unboxed against the int from screen(), so values are
				// compared; frames showing 2, 2, 4, 2 leave trail 2, 4, 2.
				if (trail.isEmpty() || trail.get(trail.size() - 1) != screen()) {
					trail.add(screen());
				}
				// Checked at every post, so a label enabled and disabled again between two posts
				// is never noted.
				noteGameToasts();
				frameLock.notifyAll();
			}
			// Only the thread that took the gate in lockCanvas releases it; a post from another
			// thread still counts the frame.
			if (painter == Thread.currentThread()) {
				painter = null;
				frameGate.unlock();
			}
		}
		public Rect getSurfaceFrame() { return new Rect(0, 0, 800, 480); }
		public Surface getSurface() { return null; }
	};

	/** The texts of the game's own toast labels (showToast) as each came into a posted frame. */
	public static final List<String> gameToasts = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Labels currently showing, so one that stays enabled over many frames is noted once; when it
	 * is disabled or gone it is dropped here and a later showing counts again.
	 */
	static final Set<RichText> toastLabels = new HashSet<>();

	/** Notes each of the game's toast labels that a posted frame newly shows. */
	static void noteGameToasts() {
		// The labels are read from BattleScene.healthBars; while that array is null nothing is
		// noted.
		for (int i = 0; BattleScene.healthBars != null && i < BattleScene.healthBars.length; i++) {
			RichText label = BattleScene.healthBars[i];
			if (label == null || !label.isEnabled()) {
				toastLabels.remove(label);
			} else if (toastLabels.add(label)) {
				gameToasts.add(text(label));
			}
		}
	}

	public static MonkeyLengend_Activity_MM_NewSDK_NET_YouShu activity;
	/** Set when the app ends its own process. */
	public static volatile boolean exited;

	private Device() {
	}

	/** Launches the app from its launcher Activity and shows it the surface. */
	public static MonkeyLengend_Activity_MM_NewSDK_NET_YouShu start() throws InterruptedException {
		// Installed before the activity exists so the app's System.exit reaches checkExit;
		// checkPermission lets everything else through.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission p) {
			}

			public void checkExit(int status) {
				// The app's own exit ends its process on a phone; here it is recorded instead.
				for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
					// Only an exit called from code under mr.midlet is stopped and recorded;
					// checkExit returns normally for any other caller, so that exit goes ahead.
					if (e.getClassName().startsWith("mr.midlet.")) {
						exited = true;
						throw new SecurityException("the app exits");
					}
				}
			}
		});
		org.robolectric.shadows.ShadowLog.stream = System.out;
		// The device plays every sound file as a short clip.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
		// setup runs create, start, postCreate, resume and visible, so the game's view has
		// registered its callbacks when this returns.
		activity = Robolectric.buildActivity(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.class).setup().get();
		// The boot's loader thread sets up and starts the menu music at its step 3. The surface,
		// whose arrival resumes the music, is handed over once the loader is past that step: a
		// resume while the player has no source yet is the app's own race, not the test's.
		long until = System.currentTimeMillis() + 10000L;
		while (ReflectionHelpers.<Integer>getStaticField(app.scene.LoadingScene2.class, "loadStep") <= 3
				&& System.currentTimeMillis() < until) {
			Thread.sleep(5);
		}
		// A copy is iterated, so a callback that adds or removes callbacks does not disturb the
		// loop.
		for (SurfaceHolder.Callback c : new ArrayList<>(callbacks)) {
			c.surfaceCreated(holder);
			// Format 0 and the same size as the bitmap and getSurfaceFrame.
			c.surfaceChanged(holder, 0, 800, 480);
		}
		// start returns only once the game has posted a frame.
		waitFrames(1);
		return activity;
	}

	/** Lets the game's own thread draw n more frames, running the main looper meanwhile. */
	public static void waitFrames(int n) throws InterruptedException {
		int target;
		synchronized (frameLock) {
			// The target is fixed under the lock before the looper runs, so frames posted
			// meanwhile count toward it.
			target = frames + n;
		}
		// The limit grows with n: waitFrames(50) allows 25 s.
		long end = System.currentTimeMillis() + 20000L + 100L * n;
		while (System.currentTimeMillis() < end) {
			// Under Robolectric this test thread is the main thread, so messages the game posts to
			// the main looper run only here.
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (frameLock) {
				if (frames >= target) {
					return;
				}
				// Sleeps at most 5 ms so the looper keeps being idled while no frame comes; a post
				// wakes it sooner.
				frameLock.wait(5);
			}
		}
		throw new AssertionError("the game drew no frame for 20 s");
	}

	/** Plays frames until the game has entered the screen id (so it takes taps), at most max frames. */
	public static boolean waitScreen(int id, int max) throws InterruptedException {
		return waitUntil(max, () -> screen() == id && BattleScene.flagAf);
	}

	/** Plays frames until the condition holds (the effect of the last input), at most max frames. */
	public static boolean waitUntil(int max, BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each frame, so one already true costs no frame, and max
		// 0 only checks.
		for (int i = 0; i < max && !done.getAsBoolean(); i++) {
			waitFrames(1);
		}
		// Checked once more after the last frame, so the result reflects the state after up to max
		// frames.
		return done.getAsBoolean();
	}

	/**
	 * Taps an entry of an item screen twice to open its menu: the second tap only once the first
	 * has made it the screen's pending entry (Widget.pendingButton).
	 */
	public static void tapTwice(com.game.ui.BaseSprite entry) throws InterruptedException {
		tapRect(entry.bounds);
		if (!waitUntil(20, () -> app.ui.Widget.pendingButton == entry)) {
			throw new AssertionError("the first tap did not select the entry");
		}
		tapRect(entry.bounds);
	}

	/** The screen id the game shows. */
	public static int screen() {
		// -1 until the game's BattleScene instance exists.
		return BattleScene.instance == null ? -1 : BattleScene.screenState;
	}

	/** The Scene that runs the screen. */
	public static Object scene() {
		return BattleScene.currentScreen;
	}

	public static void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		boolean gated = false; // between the game's frames; after 2 s (no frame ends) it goes in anyway
		try {
			// Tries the gate in 50 ms turns and idles the main looper between tries, so
			// main-thread work the game's frame may be waiting on can run and let the frame end.
			for (long end = System.currentTimeMillis() + 2000; !(gated = frameGate.tryLock(50, TimeUnit.MILLISECONDS))
					&& System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (InterruptedException ie) {
			throw new AssertionError(ie);
		}
		try {
			// Dispatched on this thread, so the game has handled the touch before touch returns.
			AndroidDisplay.getInstance().dispatchTouchEvent(e);
		} finally {
			// Released only if taken; after the 2 s limit the event went in without the gate.
			if (gated) {
				frameGate.unlock();
			}
		}
		e.recycle();
	}

	public static void tap(int x, int y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The game plays at least two frames with the finger down before it lifts.
		waitFrames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		waitFrames(2);
	}

	/** Taps the middle of a control placed by the layout store. */
	public static void tapControl(int group, int element) throws InterruptedException {
		short[] r = LayoutUtil.getRect(group, element);
		// r is x, y, width, height: a control at 100, 200 sized 80 by 40 is tapped at 140, 220.
		tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
	}

	/** Holds a finger down at (x, y) for n frames, then lifts it. */
	public static void hold(int x, int y, int n) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitFrames(n);
		touch(MotionEvent.ACTION_UP, x, y);
		waitFrames(2);
	}

	public static void drag(int x1, int y1, int x2, int y2) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		waitFrames(2);
		for (int i = 1; i <= 8; i++) {
			// Eight steps with integer division: from x 0 to 100 the moves land at 12, 25, 37, 50,
			// 62, 75, 87 and 100.
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
			waitFrames(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		waitFrames(2);
	}

	/** Presses and releases a key: a character such as 5, or back or menu. */
	public static void key(String name) throws InterruptedException {
		key(name, 2);
	}

	/** Presses a key, holds it for n frames and releases it. */
	public static void key(String name, int n) throws InterruptedException {
		// Other names go through the virtual keyboard's character map and take the first event's
		// key code, so "5" gives KEYCODE_5 and only a name's first character counts.
		int code = name.equals("back") ? KeyEvent.KEYCODE_BACK : name.equals("menu") ? KeyEvent.KEYCODE_MENU
				: KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(name.toCharArray())[0].getKeyCode();
		// The activity's handlers are called directly, not through the view tree.
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		waitFrames(n);
		activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		waitFrames(2);
	}

	/** The dialogs showing over the game, the latest last. */
	public static List<Dialog> dialogs() {
		List<Dialog> showing = new ArrayList<>();
		// getShownDialogs keeps every dialog ever shown, so dismissed ones are filtered out here.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				showing.add(d);
			}
		}
		return showing;
	}

	/**
	 * Presses a button of the latest showing dialog (DialogInterface.BUTTON_POSITIVE, ...) as a
	 * finger does; the dialog hands the click to its listener through the main looper, run here.
	 */
	public static void press(int which) {
		List<Dialog> showing = dialogs();
		// Throws if no dialog shows, or if the latest one is not an AlertDialog.
		View button = ((AlertDialog) showing.get(showing.size() - 1)).getButton(which);
		if (button == null || button.getVisibility() != View.VISIBLE) {
			throw new IllegalStateException("the dialog shows no such button");
		}
		button.performClick();
		// Running the looper here means the listener has run when press returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The toasts the app has shown since it started, the latest last. */
	public static List<Toast> toasts() {
		return shadowOf(activity.getApplication()).getShownToasts();
	}

	/** The text a toast shows: its own view's texts, or the text it was made with. */
	public static String text(Toast toast) {
		// A toast with its own view is read from that view's visible texts joined by spaces; one
		// with no view gives the text its shadow recorded.
		return toast.getView() != null ? String.join(" ", texts(toast.getView()))
				: ReflectionHelpers.getField(Shadow.extract(toast), "text");
	}

	/** The texts of the visible text views (labels, buttons) of a view tree, in tree order. */
	public static List<String> texts(View v) {
		List<String> found = new ArrayList<>();
		// A view that is not visible hides its whole subtree, so its children are not searched.
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				found.add(((TextView) v).getText().toString());
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				found.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return found;
	}

	/** The colour of a pixel of the last frame the game drew. */
	public static int pixel(int x, int y) {
		synchronized (frameLock) {
			return pixels.getPixel(x, y);
		}
	}

	/** Saves the last frame the game drew as a PNG. */
	public static void save(File png) throws Exception {
		png.getParentFile().mkdirs();
		synchronized (frameLock) {
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality argument has no effect.
				pixels.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/** The text of the game's message panel (showMessage). */
	public static String message() {
		return text(BattleScene.altPanel);
	}

	/** The text a label of the game shows. */
	public static String text(RichText label) {
		StringBuilder s = new StringBuilder();
		// lines is read by reflection; words are joined with no separator within and across lines,
		// and a null at any level is skipped.
		com.game.ui.TextLayout[] lines = ReflectionHelpers.getField(label, "lines");
		for (int j = 0; lines != null && j < lines.length; j++) {
			for (int i = 0; lines[j] != null && lines[j].words != null && i < lines[j].words.length; i++) {
				if (lines[j].words[i] != null) {
					s.append(lines[j].words[i]);
				}
			}
		}
		return s.toString();
	}

	/** Taps the middle of a control's rectangle. */
	public static void tapRect(com.game.ui.Rect2 r) throws InterruptedException {
		// Integer halves: a control 81 wide at left 10 is tapped at x 50.
		tap(r.getLeft() + r.getWidth() / 2, r.getTop() + r.getHeight() / 2);
	}
}
