/*
 * Feedback email screen: onCreate builds a full-screen landscape window from the main1 layout and
 * looks each view up by resource name at run time. It hands the send button to SendClickListener,
 * which checks the fields and then calls sendEmail. sendEmail packs recipient, subject and body
 * into an ACTION_SEND intent and lets the user pick a mail app through a chooser. The view fields
 * are filled only in onCreate, so sendEmail needs onCreate to have run first.
 */
package mr.game.emailLib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class MR_EmailLibActivity extends Activity {
	Button sendButton;
	EditText titleField;
	EditText contentField;
	TextView recipientView;

	/**
	 * The recipient is read from a TextView, not an editable field, and is wrapped in a
	 * one-element array because EXTRA_EMAIL takes a String array.
	 */
	public final void sendEmail() {
		Intent i = new Intent(Intent.ACTION_SEND);
		String rec = recipientView.getText().toString();
		String title = titleField.getText().toString();
		String content = contentField.getText().toString();
		i.setType("text/plain");
		String[] tos = { rec };
		i.putExtra(Intent.EXTRA_EMAIL, tos);
		i.putExtra(Intent.EXTRA_SUBJECT, title);
		i.putExtra(Intent.EXTRA_TEXT, content);
		startActivity(Intent.createChooser(i, "请选择邮件发送软件"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so these calls come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);
		setContentView(this.getResources().getIdentifier("main1", "layout",
				this.getPackageName()));
		recipientView = (TextView) findViewById(this.getResources()
				.getIdentifier("textView2", "id", this.getPackageName()));
		sendButton = (Button) findViewById(this.getResources().getIdentifier(
				"btn_send", "id", this.getPackageName()));
		titleField = (EditText) findViewById(getResources().getIdentifier(
				"email_title", "id", getPackageName()));
		contentField = (EditText) findViewById(getResources().getIdentifier(
				"email_content", "id", getPackageName()));
		if (sendButton != null) {
			sendButton.setOnClickListener(new SendClickListener(this));
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		// Every key-up is reported as handled, and Back also closes the screen.
		return true;
	}
}
