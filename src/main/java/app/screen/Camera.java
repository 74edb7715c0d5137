/*
 * Keeps an 800x480 viewport over the battle map. viewX/viewY hold the wanted view centre. update
 * turns that centre into a top-left corner and clamps it, first to worldBounds when clamped is set
 * and then to the tile map. It then either jumps cameraX/cameraY to that corner or eases them
 * toward it, and always finishes by copying the visible rectangle into clipRect.
 */
package app.screen;

import app.game.BattleScene;
import game.actor.Actor;

public final class Camera {
    public static int cameraX;
    public static int cameraY;
    public static int viewX = 400;
    public static int viewY = 240;
    public static boolean clamped;
    /**
     * Written by update as left, top, right and bottom of the visible area, cut to short.
     */
    public static short[] clipRect = new short[4];
    /**
     * Read only while clamped is true, as minimum x, minimum y, maximum x and maximum y.
     */
    public static short[] worldBounds = new short[4];
    private static Actor target;

    public static Actor getTarget() {
        return target;
    }

    public static void setPosition(int x, int y) {
        Camera.viewX = x;
        Camera.viewY = y;
    }

    public static void setTarget(Actor actor) {
        target = actor;
    }

    /**
     * With smooth false the camera snaps to the clamped corner and viewX/viewY are rewritten to
     * match it; with smooth true only cameraX/cameraY move and the wanted centre is left as it
     * was.
     */
    public static void update(boolean smooth) {
        int stepY = 30;
        int left = viewX - 400;
        int top = viewY - 240;
        if (clamped) {
            if (clamped) {
                if (left < worldBounds[0]) {
                    left = worldBounds[0];
                }
                // Keeps the right edge one pixel inside: with worldBounds[2] of 2000 the corner
                // stops at 1199.
                if (left >= worldBounds[2] - 800) {
                    left = worldBounds[2] - 800 - 1;
                }
                if (top < worldBounds[1]) {
                    top = worldBounds[1];
                }
                if (top >= worldBounds[3] - 480) {
                    top = worldBounds[3] - 480 - 1;
                }
            }
            // The map limits are applied after worldBounds, so the map edge wins when the two
            // disagree.
            if (left < 0) {
                left = 0;
            }
            if (left >= BattleScene.clock.tileMap.pixelWidth - 800) {
                left = BattleScene.clock.tileMap.pixelWidth - 800 - 1;
            }
            if (top < 0) {
                top = 0;
            }
            if (top >= BattleScene.clock.tileMap.pixelHeight - 480) {
                top = BattleScene.clock.tileMap.pixelHeight - 480 - 1;
            }
        } else {
            if (left < 0) {
                left = 0;
            }
            if (left >= BattleScene.clock.tileMap.pixelWidth - 800) {
                left = BattleScene.clock.tileMap.pixelWidth - 800 - 1;
            }
            if (top < 0) {
                top = 0;
            }
            if (top >= BattleScene.clock.tileMap.pixelHeight - 480) {
                top = BattleScene.clock.tileMap.pixelHeight - 480 - 1;
            }
        }
        if (smooth) {
            // Limit the step along the dominant axis to 30 px, keep the direction, then move half of it
            int dx = left - cameraX;
            int dy = top - cameraY;
            int absDx = dx >= 0 ? dx : -dx;
            int absDy = dy >= 0 ? dy : -dy;
            if (absDx > absDy) {
                if (absDx > 30) {
                    // Slope in 8-bit fixed point: with dx 100 and dy 40 it is 102, so once dx is
                    // capped at 30 the y step is 30*102>>8 = 11, and the camera moves 15 and 5
                    // this frame.
                    int slope = (dy << 8) / dx;
                    if (dx > 0) {
                        dx = 30;
                    } else {
                        dx = -30;
                    }
                    stepY = dx * slope >> 8;
                } else {
                    stepY = dy;
                }
            } else if (absDx < absDy) {
                // stepY already holds 30, so a downward move keeps it and only an upward move
                // needs -30.
                if (absDy > 30) {
                    int slope = (dx << 8) / dy;
                    if (dy <= 0) {
                        stepY = -30;
                    }
                    dx = stepY * slope >> 8;
                } else {
                    stepY = dy;
                }
            } else {
                stepY = dy;
            }
            // Halving in integer division means a remaining offset of 1 pixel moves nothing.
            cameraX += dx / 2;
            cameraY += stepY / 2;
        } else {
            cameraX = left;
            cameraY = top;
            viewX = left + 400;
            viewY = top + 240;
        }
        clipRect[0] = (short)cameraX;
        clipRect[1] = (short)cameraY;
        clipRect[2] = (short)(cameraX + 800);
        clipRect[3] = (short)(cameraY + 480);
    }
}
