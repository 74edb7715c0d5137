/*
 * Confirm handler of MainMenuScreen's exit dialog: it switches to screen 2, then calls save on
 * BattleScene.animTimer.
 */
package app.ui;

import android.content.DialogInterface;
import app.game.BattleScene;

final class ExitConfirmListener
implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		BattleScene.setScreen(2);
		BattleScene.animTimer.save();
	}
}
