package app.scene;

import android.content.DialogInterface;
import app.game.BattleScene;

/**
 * Confirm button of the quit dialog. It releases game resources.
 */
final class QuitConfirmListener implements DialogInterface.OnClickListener {

    /**
     * Confirm button of the quit dialog: releases the game's resources.
     *
     * @param dialog The dialog interface
     * @param which  The button that was clicked
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        BattleScene.releaseResources();
    }

}
