/*
 * Draws a screen wipe on an 800 by 480 screen as a grid of 20 by 15 black rectangles, one per 40
 * by 32 cell. trigger sets flag bits and the stage, restarting the frame count when bit 2 is set;
 * draw runs only while bit 2 is set, one frame per call.
 */
package com.a.transition;

import app.canvas.CanvasPainter;

public final class TransitionEffect
{

    public static int flags = 0;
    public static byte stage;
    private static int frameCount = 0;

	public static void draw(CanvasPainter g) {
		g.setClipRect(0, 0, 800, 480);
		if (isActive()) {
			switch (stage) {
			case 0:
				if (drawWipe(g, false)) {
					// Stage 0 clears bit 2 once its rectangles have shrunk away.
					flags &= 0xfffffffd;
				}
				break;

			case 1:
				// Its finish is ignored, so a covered screen is filled black on each call while
				// bit 2 stays set.
				drawWipe(g, true);
				break;
			}
		}
	}

    public static void trigger(short what_id, byte din_id)
    {
        flags |= what_id;
        stage = din_id;
        if(isActive())
            frameCount = 0;
    }

    private static boolean isActive()
    {
        return (flags & 2) != 0;
    }

    private static final boolean drawWipe(CanvasPainter g, boolean from)
    {
        g.setColor(0);
        int rect_x,rect_y,rect_width,rect_height;
        if(from)
        {
            // Grows a rectangle from each cell's centre (20, 16) by 2 pixels per frame; at frame
            // 20 the whole screen is filled.
            rect_x = 20 - frameCount * 1;
            rect_y = 16 - frameCount * 1;
            rect_width = frameCount * 2 * 1;
            rect_height = frameCount * 2 * 1;
            if(rect_x <= 0 && rect_y <= 0)
            {
                g.fillRect(0, 0, 800, 480);
                return true;
            }
        } else
        {
            // Insets each rectangle one pixel per side per frame: frame 5 gives 30 by 22 at (5,
            // 5); it ends at frame 20.
            rect_x = frameCount * 1;
            rect_y = frameCount * 1;
            rect_width = 40 - frameCount * 2 * 1;
            rect_height = 32 - frameCount * 2 * 1;
            if(rect_width <= 0 && rect_height <= 0)
                return true;
        }
        for(int i = 0; i < 15; i++)
        {
            for(int j = 0; j < 20; j++)
                g.fillRect(rect_x + j * 40, rect_y + i * 32, rect_width, rect_height);

        }

        frameCount++;
        g.setClipRect(0, 0, 800, 480);
        return false;
    }

}
