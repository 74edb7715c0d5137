/*
 * Dialog button handler whose click does nothing; it only holds the screen it was created for.
 */
package app.ui;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
   final SkillUpgradeScreen panel;

   CancelListener(SkillUpgradeScreen screen) {
      this.panel = screen;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
