/*
 * Empty click handler, set as the cancel button of MainMenuScreen's return-to-map dialog.
 */
package app.ui;

import android.content.DialogInterface;

final class CancelMapListener
implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
