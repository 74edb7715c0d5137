/*
 * Hosts a game: onCreate loads the game object by class name as a GameBridge, attaches itself and
 * shows the game display full-size with the screen kept on. Keys other than Back and the lifecycle
 * callbacks are forwarded to the display and the bridge. Static fields are shared with other
 * classes, and a UI-thread handler runs the progress-dialog and share-retry tasks. Sharing goes
 * through Weibo authorization, AuthListener and onActivityResult, all keyed on the authorized flag
 * and pendingContent.
 */
package mr.midlet.MonkeyLengendMMNETUpdate;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.canvas.AndroidDisplay;
import app.canvas.DisplayManager;
import com.chinaMobile.MobileAgent;
import com.game.ui.LoadingDialog;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.ReAddActivity;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;

public class MonkeyLengend_Activity_MM_NewSDK_NET_YouShu extends Activity {
	private static GameBridge gameBridge;
	public static KeyguardManager.KeyguardLock keyguardLock;
	public static KeyguardManager keyguardManager;
	/**
	 * When true, onDestroy kills the process before calling System.exit.
	 */
	private boolean killProcessOnExit = true;
	public static AudioManager audioManager;
	public int screenWidth;
	public int screenHeight;
	public Vibrator vibrator;
	/**
	 * While false, hideSoftKeyboardIfShown returns without touching the input method.
	 */
	private boolean keyboardShown;
	/**
	 * Set once teardown begins, so exitApp acts only once; onResume clears it again.
	 */
	private boolean finishing;
	public Handler handler;
	public boolean stopped = false;
	/**
	 * Text replayed by AuthListener and RetryAuthTask after authorization; set it before calling
	 * shareContent.
	 */
	public String pendingContent;
	private Runnable showProgressTask = new ShowProgressTask(this);
	public static MonkeyLengend_Activity_MM_NewSDK_NET_YouShu instance;
	public LoadingDialog loadingDialog;
	/**
	 * Set on a successful sign-on or on result code 3; while false, shareContent starts
	 * authorization instead of sharing.
	 */
	boolean authorized = false;
	public View currentView;
	/**
	 * Static, so it outlives a single activity; while true, onResume does not reinstall the game
	 * display.
	 */
	public static boolean viewChanged = false;
	private Runnable retryAuthTask = new RetryAuthTask(this);

	public static void clearViewChanged() {
		viewChanged = false;
	}

	/**
	 * Publishes each new activity as the static instance used by showProgress, dismissProgress and
	 * retryAuth.
	 */
	public MonkeyLengend_Activity_MM_NewSDK_NET_YouShu() {
		super();
		instance = this;
	}

	private void hideSoftKeyboardIfShown() {
		Configuration conf = this.getBaseContext().getResources()
				.getConfiguration();
		if (!keyboardShown) {
			System.out
					.println("Canceling the hiding of the softkeyboard as it is not visible anyway.");
			return;
		}

		final AndroidDisplay gameView = DisplayManager.getInstance(
				gameBridge).getDisplay();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean bActive = imm.isActive(gameView);
		imm.hideSoftInputFromWindow(gameView.getWindowToken(), 0);
		bActive = imm.isActive(gameView);
		Configuration conf2 = this.getBaseContext().getResources()
				.getConfiguration();
		keyboardShown = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);

			String lang = newConfig.locale.getLanguage();
			if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				int o = this.getResources().getConfiguration().orientation;
			}
		} catch (Exception e) {
		}
	}

	public void changeView(View currentView) {
		viewChanged = true;
		this.currentView = currentView;
	}

	/**
	 * finishing is set before onDestroy runs, so onDestroy skips gameBridge.destroy on this path.
	 */
	public final void exitApp() {
		if (!finishing) {
			finishing = true;
			this.onDestroy();
			MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.super.finish();
		}
	}

	// Authorizes with Tencent Weibo first, then opens the repost screen
	public final void shareContent(String content) {
		if (!authorized) {
			long appKey = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
			String appSecret = Util.getConfig().getProperty("APP_KEY_SEC");
			Context context = getApplicationContext();
			AuthHelper.register(this, appKey, appSecret, new AuthListener(this, context));
			// The content argument is not kept here; after authorization the share resumes with
			// pendingContent.
			AuthHelper.auth(this, "");
		} else {
			Intent intent = new Intent(this, ReAddActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("content", content);
			// The picture URL is added only when the display has set one.
			if (AndroidDisplay.picUrl != null) {
				bundle.putString("pic_url", AndroidDisplay.picUrl);
			}
			intent.putExtras(bundle);
			// The result comes back to onActivityResult, which shows toasts for result codes 1 and
			// 2.
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		keyguardManager = (KeyguardManager) this
				.getSystemService(KEYGUARD_SERVICE);
		// The keyguard is disabled while the activity is in the foreground.
		keyguardLock = keyguardManager.newKeyguardLock("");
		keyguardLock.disableKeyguard();
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Display display = this.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// Created on the UI thread during onCreate, so tasks posted to it run there.
		handler = new Handler();
		try {
			// The concrete game class is loaded reflectively, and its GameBridge constructor sets
			// GameBridge.instance. Any failure, including a missing class or a wrong type, prints
			// the trace and exits.
			gameBridge = (GameBridge)Class.forName("app.game.GameMidlet").newInstance();
			gameBridge.attach(this);
			this.setContentView(AndroidDisplay.getOrCreate(gameBridge),
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
		} catch (Exception e) {
			e.printStackTrace();
			exitApp();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back is consumed on key-down and onBackPressed is empty, so Back never reaches the
		// default handler that would finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return DisplayManager.getInstance(gameBridge).getDisplay()
				.onKeyDown(keyCode, msg);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		return DisplayManager.getInstance(gameBridge).getDisplay()
				.onKeyUp(keyCode, msg);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return DisplayManager.getInstance(gameBridge).getDisplay()
				.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	protected void onPause() {
		stopped = false;
		try {
			hideSoftKeyboardIfShown();
			// Failures here are only printed, so the keyguard and super.onPause still run.
			gameBridge.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
		keyguardLock.reenableKeyguard();

		super.onPause();
		MobileAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileAgent.onResume(this);
		keyguardLock.disableKeyguard();
		// If changeView swapped in another view, the game display is not put back and onPause runs
		// instead; gameBridge.resume below is still called.
		if (!viewChanged) {
			this.setContentView(DisplayManager.getInstance(
					gameBridge).getDisplay());
		} else {
			this.onPause();
		}

		this.setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
		finishing = false;
		try {
			gameBridge.resume();
		} catch (Exception e1) {
			System.out.println("starApp() failed: " + e1);
		}

	}

	@Override
	protected void onStop() {
		stopped = true;
		hideSoftKeyboardIfShown();
		gameBridge.pause();
		super.onStop();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onDestroy() {
		hideSoftKeyboardIfShown();
		super.onDestroy();
		// Display state is reset before the bridge is destroyed.
		DisplayManager.getInstance(gameBridge).reset();

		if (!finishing) {
			finishing = true;
			try {
				gameBridge.destroy();
			} catch (BridgeException e) {
				// ignored
			}
		}
		// Either way System.exit ends the process, so this method does not return.
		if (killProcessOnExit)
			android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public final void hideKeyboard() {
		hideSoftKeyboardIfShown();
		keyboardShown = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so results from both ReAddActivity and Authorize arrive
		// here: 1 and 2 report the repost outcome, and 3 marks authorization and retries the
		// share.
		if (resultCode == 1) {
			Toast.makeText(this, "转播成功", 400).show();
		} else if (resultCode == 2) {
			Toast.makeText(this, "转播失败", 400).show();
		} else if (resultCode == 3) {
			authorized = true;
			retryAuth();
		}
	}

	public final void showProgress() {
		// Goes through the static instance's handler, so the task is posted to the most recently
		// created activity.
		instance.handler.post(showProgressTask);

	}

	public final void dismissProgress() {
		// Posted behind showProgress's task, so a dialog that task shows late is taken down too.
		instance.handler.post(() -> {
			while (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		});
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; a missing service or a null array
	 * gives false.
	 */
	public final boolean isNetworkConnected() {
		ConnectivityManager cManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cManager == null) {
			return false;
		}
		NetworkInfo[] n = cManager.getAllNetworkInfo();
		if (n != null) {
			for (int i = 0; i < n.length; i++) {
				if (n[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}

		}
		return false;

	}

	public final void retryAuth() {
		// Posting moves the retry out of onActivityResult and onto the handler's thread.
		instance.handler.post(retryAuthTask);
	}
}
