/*
 * Holds an item entry's kind, names, level and fifteen equipment slot bytes; the constructor sets
 * all fifteen to -1.
 */
package com.game.dialog;

public final class ItemSlot {

   public byte kind;
   public String name;
   public String label;
   public byte[] equipSlots = new byte[15];
   public short level = 0;
   public static short maxIndex;
   public static ItemSlot[] instances;

   public ItemSlot() {
      for(int i = 0; i < 15; ++i) {
         this.equipSlots[i] = -1;
      }

   }

}
