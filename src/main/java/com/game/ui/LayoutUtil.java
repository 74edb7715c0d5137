/*
 * Keeps the UI layout table and the UI animations in static arrays and hands out per-element
 * columns. loadLayouts must run first, because the header of layout.bin sizes animations and
 * animationCache, which loadLayoutImages, loadGroups and releaseGroups then fill or free through
 * AnimationData. pushLayout and popLayout form a stack around drawing that swaps AnimationData's
 * draw table to the UI sprites and back.
 */
package com.game.ui;

import com.game.render.SpriteData;
import com.game.render.gl.AnimationData;
import com.stream.resource.ResourceStreams;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * UI layout store: for each (layout group, element) a rectangle {x, y, w, h} in the 800x480
 * screen, the UI animation it draws with, and a data value; plus the UI animation set itself.
 * layout.bin: s16 animCount; s16 spriteCount; s16 groups; per group s16 elements; per element
 * nine s16 {x, y, w, h, animation (below 0: bounds only), action, frame, speed, value}.
 * The animations and their sprites come from the one-file archive ui.bin (AnimationData.loadFromFile).
 * tools/UiGen.java writes both files from the table tools/ui.txt.
 */
public final class LayoutUtil {
   /**
    * Indexed [group][element][column]; the columns follow the nine shorts of an element record in
    * layout.bin.
    */
   static short[][][] layouts;
   /** UI animation records, by animation id. */
   public static AnimationData[] animations;
   /** Sprites of the UI animations: the draw table set while a UI widget draws. */
   public static SpriteData[] animationCache;
   /**
    * Stack of replaced draw tables; the last element is the one the next popLayout restores.
    */
   static Vector savedTables = new Vector();

   /** Reads every group of layout.bin (a boot load step). */
   public static void loadLayouts() {
      // Any read error is printed and swallowed, so arrays made before the failure stay and later
      // ones stay unset.
      try {
         DataInputStream in = ResourceStreams.open("layout.bin");
         animations = new AnimationData[in.readShort()];
         animationCache = new SpriteData[in.readShort()];
         layouts = new short[in.readShort()][][];
         for(int g = 0; g < layouts.length; ++g) {
            // Each element gets a fresh row of nine shorts, filled in file order by the loop
            // below.
            layouts[g] = new short[in.readShort()][9];
            for(int e = 0; e < layouts[g].length; ++e) {
               for(int k = 0; k < 9; ++k) {
                  layouts[g][e][k] = in.readShort();
               }
            }
         }

         in.close();
         ResourceStreams.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /** Loads every UI animation of the archive with its sprites. */
   public static void loadLayoutImages() {
      // Ids 0 to animations.length - 1, so every animation counted in the layout.bin header is
      // requested; loadLayouts must have run.
      int[] ids = new int[animations.length];
      for(int i = 0; i < ids.length; ++i) {
         ids[i] = i;
      }

      loadGroups(ids);
   }

   /** Loads (again) the listed UI animations and their sprites. */
   public static void loadGroups(int... ids) {
      AnimationData.loadAnimations("ui.bin", ids, animations, animationCache);
   }

   /** Frees the listed UI animations and their sprites. */
   public static void releaseGroups(int... ids) {
      AnimationData.freeUnused(ids, animations, animationCache);
   }

   /** The element's rectangle {x, y, w, h}; a new array each call, so callers may change it. */
   public static short[] getRect(int group, int element) {
      short[] r = layouts[group][element];
      // Only the first four columns are copied, so changes to the result never reach the shared
      // table.
      return new short[]{r[0], r[1], r[2], r[3]};
   }

   /** Animation id of the element in animations; below 0 the element has bounds only. */
   public static int getFrameMin(int group, int element) {
      return layouts[group][element][4];
   }

   /** Action played by the element's animation; below 0 it shows the still frame getFrameMax. */
   public static int getFrame(int group, int element) {
      return layouts[group][element][5];
   }

   public static int getFrameMax(int group, int element) {
      return layouts[group][element][6];
   }

   public static int getAnimSpeed(int group, int element) {
      return layouts[group][element][7];
   }

   /** The element's data value, e.g. the skill index of a skill slot. */
   public static int packKey(int group, int element) {
      return layouts[group][element][8];
   }

   /** Makes the UI sprites the draw table, keeping the current one for popLayout. */
   public static void pushLayout() {
      // The old table is saved before it is replaced; each push needs exactly one popLayout, in
      // reverse order, to restore it.
      savedTables.addElement(AnimationData.getAnimations());
      AnimationData.setAnimations(animationCache);
   }

   /** Puts back the draw table of the matching pushLayout. */
   public static void popLayout() {
      // With no matching push the Vector is empty and lastElement throws NoSuchElementException
      // before anything is removed.
      AnimationData.setAnimations((SpriteData[])savedTables.lastElement());
      savedTables.removeElementAt(savedTables.size() - 1);
   }

   /** Forgets the tables of pushes that were never popped. */
   public static void reset() {
      // The draw table in use stays as it is; only the saved entries are dropped.
      savedTables.removeAllElements();
   }
}
