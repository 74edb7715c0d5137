/*
 * A single static flag, read and written without any instance of this class.
 */
package game.config;

/**
 * Device performance settings. The main canvas sets highDetail from the CPU's maximum frequency
 * at start-up; nothing reads it.
 */
public final class Performance {
   public static boolean highDetail;
}
