/*
 * Dialog button click handler whose callback performs no action at all.
 */
package app.ui;

import android.content.DialogInterface;

final class CancelListener2
implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
