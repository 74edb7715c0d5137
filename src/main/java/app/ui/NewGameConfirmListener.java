/*
 * Confirm handler for the overwrite dialog: starts a new game in SaveSlotScreen.selectedSlot.
 */
package app.ui;

import android.content.DialogInterface;

final class NewGameConfirmListener implements DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
		SaveSlotScreen.startNewGame(SaveSlotScreen.selectedSlot);
	}
}
