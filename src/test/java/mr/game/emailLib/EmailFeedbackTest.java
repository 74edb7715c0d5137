/*
 * Builds MR_EmailLibActivity under Robolectric and presses send twice. With an empty title it must
 * show the toast and start no activity. With a title and content filled in, it must start a
 * chooser that wraps an ACTION_SEND intent carrying them as subject and text.
 */
package mr.game.emailLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmailFeedbackTest {

	@Test
	public void sendsTheFilledMailAndRefusesAnEmptyTitle() {
		MR_EmailLibActivity activity = Robolectric.setupActivity(MR_EmailLibActivity.class);

		activity.sendButton.performClick();
		assertEquals("未填写标题,建议填写游戏名称", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.titleField.setText("game");
		activity.contentField.setText("feedback");
		activity.sendButton.performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// A chooser carries the real mail intent in EXTRA_INTENT, so the checks below run on that
		// inner intent.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("game", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("feedback", mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
