/*
 * Holds an x/y offset pair; the byte constructor sets both to -10 whatever its argument.
 */
package com.game.ui;

public final class Position {
	public int offsetX = 0;

	public int offsetY = 0;

	public Position() {
		offsetX = 0;
		offsetY = 0;

	}

	public Position(byte init) {
		offsetX = -10;
		offsetY = -10;
	}

	public void set(int x, int y) {
		offsetX = x;
		offsetY = y;

	}
}
