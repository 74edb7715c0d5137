/*
 * Holds a single global static flag, false until something sets it.
 */
package com.game.render.gl;

/**
 * Render state flags. The main canvas raises resetPending when it clears the pay flags; nothing
 * reads it.
 */
public final class GlRenderState {
   public static boolean resetPending;
}
