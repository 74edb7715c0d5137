/*
 * Turns an actor position and a target point into a direction code by comparing their 32-pixel
 * cells; codes 0, 2, 4 and 6 index stepX8 and stepY8 for steps of (0,-1), (1,0), (0,1) and (-1,0).
 */
package game.actor;

public final class DirectionTable {
	public static final byte[] stepX8 = new byte[] { 0, 1, 1, 1, 0, -1, -1, -1, 0 };
	public static final byte[] stepY8 = new byte[] { -1, -1, 0, 1, 1, 1, 0, -1, 0 };
	public static final byte[] stepX4 = new byte[] { 1, 0, -1, 0 };
	public static final byte[] stepY4 = new byte[] { 0, 1, 0, -1 };
	private static byte lastDir;
	private static int stepSize = 8;
	private static boolean enabled = true;
	private static final Actor[] targets = new Actor[3];
	private static final short[][] table = new short[3][203];
	private static short[] buffer = new short[8];

	// Direction toward the target cell, or -1 when both positions lie in the same 32-pixel cell.
	public static byte directionTo(Actor actor, int x, int y) {
		int x1 = actor.posX;
		int y1 = actor.posY;
		// Fixed-point positions carry 8 fraction bits: posX 20480 is pixel 80, which is cell 2.
		int cellX1 = (actor.posX >> 8) / 32;
		int cellY1 = (actor.posY >> 8) / 32;
		int cellX2 = (x >> 8) / 32;
		int cellY2 = (y >> 8) / 32;
		if (cellX1 == cellX2 && cellY1 == cellY2) {
			return -1;
		}
		// Horizontal difference wins, so a target one cell right and one cell down gives 2.
		if (cellX2 != cellX1) {
			if (cellX2 < cellX1) {
				lastDir = 6;
			} else {
				lastDir = 2;
			}
		} else if (cellY1 != cellY2) {
			if (cellY1 < cellY2) {
				lastDir = 4;
			} else {
				lastDir = 0;
			}
		}
		return lastDir;
	}
}
