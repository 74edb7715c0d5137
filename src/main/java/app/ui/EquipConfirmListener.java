/*
 * Dialog button handler that turns on its screen's equip mode when clicked, which brings up the
 * quick-slot binding overlay.
 */
package app.ui;

import android.content.DialogInterface;

final class EquipConfirmListener implements DialogInterface.OnClickListener {
   final SkillUpgradeScreen panel;

   EquipConfirmListener(SkillUpgradeScreen screen) {
      this.panel = screen;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.panel.equipMode = true;
   }
}
