/*
 * Click handler for the send button: it stops quietly if either field is missing, shows a hint
 * toast when the title or else the body is empty, and calls sendEmail only when both hold text.
 */
package mr.game.emailLib;

import android.view.View;
import android.widget.Toast;

final class SendClickListener implements View.OnClickListener {
	final MR_EmailLibActivity activity;

	SendClickListener(MR_EmailLibActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.titleField == null || activity.contentField == null) {
			return;
		}
		String title = activity.titleField.getText().toString();
		if (title.length() <= 0) {
			Toast.makeText(v.getContext(), "未填写标题,建议填写游戏名称", 10).show();
		} else if (activity.contentField.getText().toString().length() <= 0) {
			Toast.makeText(v.getContext(), "未填写邮件内容,建议填写游戏相关建议和反馈", 10)
					.show();
		} else {
			activity.sendEmail();
		}
	}
}
