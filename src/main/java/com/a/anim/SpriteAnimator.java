/*
 * Plays a movement track on an Actor: start copies rows from AnimTables.trackData into the actor's
 * spareMatrix, and each advance moves the actor by one mapData offset pair, clamped inside the
 * battle tile map. Playback state lives in the actor's stats slots, extraA, extraB and
 * spareMatrix, so start must run before advance. When the track ends the actor takes its base
 * action and the next advance drops spareMatrix.
 */
package com.a.anim;

import app.game.BattleScene;
import game.actor.Actor;

import java.lang.reflect.Array;

public final class SpriteAnimator
{

    // Indices into Actor.stats used by the move track
    private static final int STATS_BASE_ACTION = 28;
    private static final int STATS_MOVE = 29;
    /**
     * Repeat rule: -1 loops forever, n above 1 plays the track n times, anything else plays it
     * once.
     */
    private static final int STATS_REPEAT = 30;
    /**
     * -1 while a track runs, 1 once it has ended.
     */
    private static final int STATS_TRANSITION_STAGE = 31;
    private static final int STATS_BATTLE_STATE = 32;

    public static void advance(Actor pic)
    {
        if(pic.stats[STATS_TRANSITION_STAGE] == 1)
        {
            pic.spareMatrix = null;
            return;
        }
        short moveInfo[][] = AnimTables.mapData;
        // Row layout from start: [0] mapData move, [1] required count, [2] count done, [3] current
        // step, [4] frame to show.
        short moveIndex = pic.spareMatrix[pic.stats[STATS_MOVE]][0];
        short moveStep = pic.spareMatrix[pic.stats[STATS_MOVE]][3];
        // posX and posY carry 8 fractional bits, so >> 8 gives whole pixels before the offset is
        // added.
        int x = (pic.posX >> 8) + moveInfo[moveIndex][moveStep << 1];
        int y = (pic.posY >> 8) + moveInfo[moveIndex][(moveStep << 1) + 1];
        // Positions at or past an edge are pulled 16 pixels inside the tile map.
        if(x <= 0)
            x = 16;
        else
        if(x >= BattleScene.clock.tileMap.pixelWidth)
            x = BattleScene.clock.tileMap.pixelWidth - 16;
        if(y <= 0)
            y = 16;
        else
        if(y >= BattleScene.clock.tileMap.pixelHeight)
            y = BattleScene.clock.tileMap.pixelHeight - 16;
        pic.setPosition(x, y);
        pic.spareMatrix[pic.stats[STATS_MOVE]][3]++;
        if(pic.spareMatrix[pic.stats[STATS_MOVE]][3] >= moveInfo[pic.spareMatrix[pic.stats[STATS_MOVE]][0]].length / 2)
        {
            pic.extraB++;
            // extraB counts finished passes of the move, and each time it reaches the sprite's
            // total duration the done count rises by one: required 2 with duration 3 walks the
            // move 6 times.
            if(pic.extraB >= pic.sprite.getTotalDuration(pic.animFrame))
            {
                pic.spareMatrix[pic.stats[STATS_MOVE]][2]++;
                pic.extraB = 0;
            }
            if(pic.spareMatrix[pic.stats[STATS_MOVE]][2] < pic.spareMatrix[pic.stats[STATS_MOVE]][1])
            {
                pic.spareMatrix[pic.stats[STATS_MOVE]][3] = 1;
            } else
            {
                // The next row gets its done count reset, flags 0x40400000 cleared and its frame
                // shown; its step is still 1 from start or the last rewind.
                pic.stats[STATS_MOVE]++;
                if(pic.stats[STATS_MOVE] < pic.spareMatrix.length)
                {
                    pic.spareMatrix[pic.stats[STATS_MOVE]][2] = 0;
                    pic.clearFlags(0x40400000);
                    pic.setFrame(pic.spareMatrix[pic.stats[STATS_MOVE]][4]);
                } else
                if(pic.stats[STATS_REPEAT] == -1)
                {
                    for(moveIndex = 0; moveIndex < pic.stats[STATS_MOVE]; moveIndex++)
                    {
                        pic.spareMatrix[moveIndex][2] = 0;
                        pic.spareMatrix[moveIndex][3] = 1;
                    }

                    pic.stats[STATS_MOVE] = 0;
                } else
                if(pic.stats[STATS_REPEAT] > pic.extraA + 1)
                {
                    for(moveIndex = 0; moveIndex < pic.stats[STATS_MOVE]; moveIndex++)
                    {
                        pic.spareMatrix[moveIndex][2] = 0;
                        pic.spareMatrix[moveIndex][3] = 1;
                    }

                    pic.stats[STATS_MOVE] = 0;
                    pic.extraA++;
                } else
                {
                    // Stage 1 makes the next advance drop spareMatrix; the flags cleared during
                    // playback are set again.
                    pic.stats[STATS_TRANSITION_STAGE] = 1;
                    pic.performAction(pic.stats[STATS_BASE_ACTION], pic.facing);
                    pic.addFlags(0x40400000);
                    for(moveIndex = 0; moveIndex < pic.stats[STATS_MOVE]; moveIndex++)
                    {
                        pic.spareMatrix[moveIndex][2] = 0;
                        pic.spareMatrix[moveIndex][3] = 1;
                    }

                }
            }
        }
    }

    /**
     * Needs a non-empty trackData[num], since row 0's frame is shown at once; num -1 ends at once,
     * taking the action in the battle-state slot.
     */
    public static void start(Actor pic, int num)
    {
        if(num != -1)
        {
            pic.spareMatrix = (short[][])Array.newInstance(Short.TYPE, new int[] {
                AnimTables.trackData[num].length, 5
            });
            for(int i = 0; i < pic.spareMatrix.length; i++)
            {
                for(int j = 0; j < pic.spareMatrix[0].length; j++)
                {
                    pic.spareMatrix[i][0] = AnimTables.trackData[num][i][0];
                    pic.spareMatrix[i][1] = AnimTables.trackData[num][i][1];
                    pic.spareMatrix[i][2] = 0;
                    pic.spareMatrix[i][3] = 1;
                    pic.spareMatrix[i][4] = AnimTables.trackData[num][i][2];
                }

            }

            pic.stats[STATS_MOVE] = 0;
            pic.extraA = 0;
            pic.extraB = 0;
            pic.clearFlags(0x40400000);
            pic.setFrame(pic.spareMatrix[0][4]);
            pic.stats[STATS_TRANSITION_STAGE] = -1;
        } else
        {
            pic.stats[STATS_TRANSITION_STAGE] = 1;
            pic.performAction(pic.stats[STATS_BATTLE_STATE], pic.facing);
        }
    }
}
