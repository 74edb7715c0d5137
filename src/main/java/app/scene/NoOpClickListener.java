package app.scene;

import android.content.DialogInterface;

/**
 * Cancel button of the quit dialog. It leaves the dialog's default dismissal unchanged.
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {

    /**
     * Cancel button of the quit dialog: does nothing.
     *
     * @param dialog The dialog interface
     * @param which  The button that was clicked
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }

}
