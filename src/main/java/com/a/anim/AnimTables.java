/*
 * Static animation tables; SpriteAnimator reads trackData rows and mapData offset pairs.
 */
package com.a.anim;

public final class AnimTables
{

    public static short frameData[][][];
    public static short offsetData[][][];
    public static short mapData[][];
    public static short stepData[][][];
    public static short trackData[][][];

}
