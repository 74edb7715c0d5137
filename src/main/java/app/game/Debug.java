/*
 * Holds global debug switches and counters, with helpers that print traces to standard output and
 * draw a frame-rate and memory overlay when those switches are on.
 */
package app.game;

import app.canvas.CanvasPainter;
import app.canvas.FontHelper;

public final class Debug {
 public static boolean showFps = false; // True to display FPS
 public static boolean traceEnabled = false; // True to enable standard output tracing
 public static boolean verbose = true;

 public static long startTime = 0;
 public static int activeActorCount;

 public static boolean soundOn = true;

 public static boolean debugFlagF=false;
 public static boolean debugFlagG=false;
 public static boolean debugFlagH=false;
 public static boolean debugFlagI=false;
 public static boolean debugFlagJ=false;
 public static FontHelper font=FontHelper.create(8);
 public static int debugCounterM=0;
 public static int debugCounterN=0;
 public static int debugLevel=6;
 public static int debugMode=0;

 public static void reset() {

 }


 public static void trace(String message) {
  if (traceEnabled) {
   System.out.print("Trace > ");
   System.out.println(message);
  }
 }

 public static void drawFps(CanvasPainter painter) {
  if (showFps) {
   // Frame rate is 1000 divided by the last frame interval in milliseconds, e.g. 40 ms gives 25.0;
   // the memory figures are shifted right by 10 to show kilobytes.
   GameUtils.drawOutlinedText(painter,"FPS:"+String.valueOf(1000.0f/(BattleScene.nextFrameTime-BattleScene.prevFrameTime))+"  TM"+(Runtime.getRuntime().totalMemory()>>10)+"K FM:"+(Runtime.getRuntime().freeMemory()>>10)+" K", 0, 0, 0, 0x00FF0000, 0);
  }

 }

 public static void incrementActorCount() {
  // The new count is printed only when tracing is on.
  activeActorCount++;
  if (traceEnabled) {
   trace(" ++ _active_actors_count " + activeActorCount);
  }
 }



}
