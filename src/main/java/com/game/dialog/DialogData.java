package com.game.dialog;

/**
 * The story's dialogue lines, shown one at a time by DialogManager on screen 104. Settings.init
 * reads them from dialog.bin.
 */
public final class DialogData {

   /** The text of each line. */
   public static String[] lines;
   /** Per line: sign triples (character position, kind, argument) that DialogManager.drawText applies. */
   public static short[][] signTables;
}
