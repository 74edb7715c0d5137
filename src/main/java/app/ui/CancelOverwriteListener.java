/*
 * Empty dialog click handler: pressing its button runs no code.
 */
package app.ui;

import android.content.DialogInterface;

final class CancelOverwriteListener implements DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
	}
}
