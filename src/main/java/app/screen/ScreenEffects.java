/*
 * Draws full-screen overlays, one frame per render call: drifting one-pixel particles, black
 * letterbox bars, a fading colour overlay and a wave of animated sprites crossing the screen. Each
 * overlay is drawn only while its slot in active is positive. setFlag, setMode and the fade
 * starters arm the effects, and render advances their counters as it draws. tickShake nudges
 * Camera.cameraX/cameraY directly, so a non-smooth Camera.update run after it overwrites the
 * nudge.
 */
package app.screen;

import app.game.BattleScene;
import app.game.GameUtils;
import com.game.render.SpriteData;
import com.game.render.gl.AnimationData;
import com.game.render.gl.SuitedAnimation;
import com.game.ui.LayoutUtil;
import app.canvas.CanvasPainter;

import java.lang.reflect.Array;
import java.util.Random;

public final class ScreenEffects {
    static int particleCount = 120;
    private static int[] particleX = new int[120];
    private static int[] particleY = new int[particleCount];
    private static int[] particleSeed = new int[particleCount];
    private static int[] particleDx = new int[particleCount];
    /**
     * Non-zero draws the particle as a one-pixel line, zero as a 1x1 rectangle.
     */
    private static byte[] particleDrop = new byte[particleCount];
    private static boolean initialized = false;
    private static boolean ready = false;
    static boolean enabled = true;
    static int speedScale = 1;
    static int lastFrame = 0;
    static int maxDelay = 10;
    static int minDelay = 3;
    /**
     * Base number of frames between shared particle direction changes; the actual period adds -7
     * to 7.
     */
    static int shakeRange = 20;
    private static int flickerDir;
    private static int flickerTimer;
    /**
     * fadeStep and fadeFrames feed the back-and-forth camera offset in tickShake and are set
     * through setFade.
     */
    private static int fadeStep;
    private static int fadeFrames;
    private static int shakeFrames;
    private static int lastIndex = -1;
    private static int alpha;
    private static int flashColor;
    private static boolean fading;
    public static byte phase;
    public static int fadeRate;
    public static int fadeTimer;
    public static int[] active;
    /**
     * Corner lists of the full 800x480 screen, restored by reset.
     */
    private static int[] xs = new int[]{0, 800, 800, 0};
    private static int[] ys = new int[]{0, 0, 480, 480};
    public static int shiftX;
    public static int shiftY;
    public static int areaW = 800;
    public static int areaH = 480;
    public static boolean paused;
    public static int unusedU;
    // Effect switches: 5 particles, 8 letterbox bars, 10 fade overlay, 15 flying sprites
    private static int[] flags = new int[19];
    public static int blinkCount;
    public static int spawnDelay;
    public static int jitter;
    public static int spawnLimit;
    public static int spawnedCount;
    public static int spawnRest;
    public static int waveSpeed;
    /**
     * One row per sprite: x, y, x speed, y speed, animation frame 0..3, calls per frame step, step
     * counter, variant passed to drawActor, and state 0 waiting, 1 flying, 2 gone.
     */
    public static int[][] objects;
    public static SuitedAnimation[] sprites;
    public static int mode;
    public static int cursor;
    static int introStartY;
    static int introStartX;

    /**
     * While fadeFrames lasts, the camera moves by +fadeStep on even counts and by -fadeStep on odd
     * ones. triggerShake's 2 lifts cameraY by 4, then 2, then 1 pixel on the next three calls,
     * after which shakeFrames is negative and this part stops.
     */
    public static void tickShake() {
        if (fadeFrames > 0) {
            if ((fadeFrames & 1) == 0) {
                Camera.cameraX += fadeStep;
                Camera.cameraY += fadeStep;
            } else {
                Camera.cameraX -= fadeStep;
                Camera.cameraY -= fadeStep;
            }
            --fadeFrames;
        }
        if (shakeFrames >= 0) {
            switch (shakeFrames) {
                case 0: {
                    --Camera.cameraY;
                    break;
                }
                case 1: {
                    Camera.cameraY -= 2;
                    break;
                }
                case 2: {
                    Camera.cameraY -= 4;
                    break;
                }
            }
            --shakeFrames;
        }
    }

    /**
     * Status 1 fades the overlay in from transparent and any other value fades it out from opaque;
     * at 35 per frame either direction takes 8 frames. Unlike startFadeTimed, it sets fading but
     * does not call setFlag.
     */
    public static void startFade(byte status) {
        if (status == 1) {
            alpha = 0;
        } else {
            alpha = 0xFF;
        }
        phase = status;
        fadeTimer = 0;
        fadeRate = 35;
        fading = true;
    }

    /**
     * 17850 is 255*70, so the fade lasts about duration/70 frames: 700 gives a rate of 25 and 11
     * frames. A duration of 0 throws ArithmeticException. It arms flag 10 but leaves fading as it
     * was.
     */
    public static void startFadeTimed(byte status, int duration) {
        if (status == 1) {
            alpha = 0;
        } else {
            alpha = 0xFF;
        }
        phase = status;
        fadeTimer = 0;
        fadeRate = 17850 / duration;
        ScreenEffects.setFlag(1, 10);
    }

    /**
     * Modes 1 and 5 start the bars at full height (cursor 18) and shrink them; 2 and 4 start them
     * at zero and grow them. Mode 0 holds the bars still, 3 turns flag 8 off, and 6 only paints
     * the background. Any other value changes nothing.
     */
    public static void setMode(int mode) {
        if (mode == 1) {
            ScreenEffects.mode = 1;
            cursor = 18;
            ScreenEffects.setFlag(1, 8);
        } else if (mode == 2) {
            ScreenEffects.mode = 2;
            cursor = 0;
            ScreenEffects.setFlag(1, 8);
        } else if (mode == 4) {
            introStartX = 0;
            introStartY = 0;
            ScreenEffects.mode = 4;
            cursor = 0;
            ScreenEffects.setFlag(1, 8);
        } else if (mode == 5) {
            introStartX = 60;
            introStartY = 60;
            ScreenEffects.mode = 5;
            cursor = 18;
            ScreenEffects.setFlag(1, 8);
        } else if (mode == 0) {
            cursor = 0;
            introStartX = 60;
            introStartY = 60;
            ScreenEffects.mode = 0;
            ScreenEffects.setFlag(1, 8);
        } else if (mode == 3) {
            ScreenEffects.mode = 3;
            introStartX = 0;
            introStartY = 0;
            cursor = 0;
            ScreenEffects.setFlag(0, 8);
        } else if (mode == 6) {
            GameUtils.drawBackground(BattleScene.currentGraphics);
            ScreenEffects.mode = 6;
        }
    }

    /**
     * A zero argument keeps the current value; delay is divided by 70, so 700 gives 10 shake
     * frames.
     */
    public static void setFade(int step, int delay) {
        if (step != 0) {
            fadeStep = step;
        }
        if (delay != 0) {
            fadeFrames = delay / 70;
        }
    }

    /**
     * Each row starts either on the top edge at x 400..800 or just past the right edge at a random
     * height, with a leftward speed. Only row 0 starts flying; the rest wait for updateObjects.
     */
    private static void initObjects(int count, int delay, int accel, int maxSpeed) {
        objects = (int[][])Array.newInstance(Integer.TYPE, count, 9);
        sprites = new SuitedAnimation[count];
        for (int i = 0; i < count; ++i) {
            sprites[i] = new SuitedAnimation(LayoutUtil.animations[15]);
        }
        jitter = accel;
        spawnRest = delay;
        waveSpeed = maxSpeed;
        spawnLimit = 5;
        spawnedCount = 0;
        for (int i = 0; i < objects.length; ++i) {
            if (GameUtils.randomRange(0, 2) == 1) {
                ScreenEffects.objects[i][0] = 800 - GameUtils.randomRange(0, 400);
                ScreenEffects.objects[i][1] = 0;
            } else {
                ScreenEffects.objects[i][0] = 810;
                ScreenEffects.objects[i][1] = GameUtils.randomRange(0, 480);
            }
            ScreenEffects.objects[i][2] = -(GameUtils.randomRange(0, 5) + 10);
            ScreenEffects.objects[i][3] = 5;
            ScreenEffects.objects[i][8] = i == 0 ? 1 : 0;
            ScreenEffects.objects[i][4] = 0;
            ScreenEffects.objects[i][6] = 0;
            ScreenEffects.objects[i][5] = GameUtils.randomRange(0, 3) + 1;
            ScreenEffects.objects[i][7] = GameUtils.randomRange(0, 4) == 0 ? 1 : 0;
        }
    }

    public static void render(CanvasPainter g) {
        if (active[5] > 0) {
            int cx = Camera.cameraX;
            int cy = Camera.cameraY;
            g.setClipRect(0, 0, 800, 480);
            Random rnd = new Random();
            // The first call only seeds positions and draws nothing. nextInt()%100 runs from -99
            // to 99, so particles can start up to a screen's width left of or a screen's height
            // above the camera.
            if (!initialized) {
                for (int i = 0; i < particleCount; ++i) {
                    ScreenEffects.particleX[i] = cx + rnd.nextInt() % 100 * 800 / 100;
                    ScreenEffects.particleY[i] = cy + rnd.nextInt() % 100 * 480 / 100;
                    ScreenEffects.particleDx[i] = rnd.nextInt() % 2;
                    ScreenEffects.particleDrop[i] = (byte)(rnd.nextInt() % 2);
                }
                initialized = true;
            } else {
                g.resetColor();
                if (enabled) {
                    if (flickerTimer > 1) {
                        --flickerTimer;
                    } else {
                        flickerTimer = shakeRange + rnd.nextInt() % 8;
                        // Rejecting 0 makes the shared drift either -1 or +1.
                        do {
                            flickerDir = rnd.nextInt() % 2;
                        } while (flickerDir == 0);
                    }
                }
                for (int i = 0; i < particleCount; ++i) {
                    if (enabled) {
                        ScreenEffects.particleX[i] += ScreenEffects.particleDx[i];
                        ScreenEffects.particleY[i] += 1;
                        // Wraps each particle into the 800x480 window at the camera, so one
                        // leaving the bottom comes back at the top.
                        ScreenEffects.particleX[i] = (ScreenEffects.particleX[i] - cx + 800) % 800 + cx;
                        ScreenEffects.particleY[i] = (ScreenEffects.particleY[i] - cy + 480) % 480 + cy;
                        // This runs only on the frame the timer has just dropped to 1. Remainders
                        // of -9..-7, about 15%, give the particle its own random direction; the
                        // rest follow flickerDir.
                        if (flickerTimer <= 1) {
                            if (rnd.nextInt() % 10 < -6) {
                                do {
                                    ScreenEffects.particleDx[i] = rnd.nextInt() % 2;
                                } while (ScreenEffects.particleDx[i] == 0);
                            } else {
                                ScreenEffects.particleDx[i] = flickerDir;
                            }
                        }
                    }
                    if (ScreenEffects.particleDrop[i] != 0) {
                        g.drawLine(ScreenEffects.particleX[i] - cx, ScreenEffects.particleY[i] - cy, ScreenEffects.particleX[i] - cx, ScreenEffects.particleY[i] - cy);
                        continue;
                    }
                    g.drawRect(ScreenEffects.particleX[i] - cx, ScreenEffects.particleY[i] - cy, 1, 1);
                }
            }
        }
        if (active[8] > 0) {
            if (mode == 1) {
                if (--cursor < 0) {
                    cursor = 0;
                    ScreenEffects.setMode(3);
                }
            } else if (mode == 2) {
                // Closing bars in mode 2 hand over to mode 6, while mode 4 below settles into the
                // fixed mode 0.
                if (++cursor > 18) {
                    cursor = 18;
                    ScreenEffects.setMode(6);
                }
            } else if (mode == 4) {
                if (++cursor > 18) {
                    cursor = 18;
                    ScreenEffects.setMode(0);
                }
            } else if (mode == 5) {
                if (--cursor < 0) {
                    cursor = 0;
                    ScreenEffects.setMode(3);
                }
            } else if (mode == 0) {
                cursor = 0;
            }
            if (mode != 3) {
                int lbHeight;
                int rtHeight;
                if (mode == 2 || mode == 1 || mode == 0) {
                    int tmpCursor = cursor > 18 ? 18 : cursor;
                    // Bar height goes from introStart to 241 as cursor goes from 0 to 18. With
                    // introStart 60 and cursor 9 it is 60+181*9/18 = 150; at 241 each, the two
                    // bars overlap and cover all 480 rows.
                    rtHeight = introStartX + (240 - introStartX + 1) * tmpCursor / 18;
                    lbHeight = tmpCursor * (240 - introStartY + 1) / 18 + introStartY;
                } else if (mode == 4 || mode == 5) {
                    // Modes 4 and 5 use bars of 0 to 60 px, so cursor 9 gives 30.
                    lbHeight = rtHeight = cursor * 60 / 18;
                } else {
                    lbHeight = 0;
                    rtHeight = 0;
                }
                g.setClipRect(0, 0, 800, 480);
                g.setColor(0);
                g.fillRect(0, 0, 800, rtHeight);
                g.fillRect(0, 480 - lbHeight, 800, lbHeight);
            }
        }
        if (active[10] > 0) {
            ScreenEffects.renderFade(g, shiftX, shiftY, areaW, areaH);
        }
        if (active[15] > 0) {
            // Swaps in LayoutUtil.animationCache only for the sprite pass and puts the previous
            // set back afterwards.
            SpriteData[] tmpSprites = AnimationData.getAnimations();
            AnimationData.setAnimations(LayoutUtil.animationCache);
            ScreenEffects.renderObjects(g);
            ScreenEffects.updateObjects();
            // Once every sprite has gone off screen, a new wave with random size and speeds is
            // built.
            if (ScreenEffects.allObjectsDone()) {
                ScreenEffects.initObjects(GameUtils.randomRange(5, 8), GameUtils.randomRange(2, 3), GameUtils.randomRange(1, 3), GameUtils.randomRange(3, 6));
            }
            AnimationData.setAnimations(tmpSprites);
        }
    }

    /**
     * Phase 1 climbs to 255 and stays there. Any other phase falls to 0, then resets the area and
     * clears flag 10 and fading, which ends the overlay. The colour is ARGB with alpha in the top
     * byte.
     */
    public static void renderFade(CanvasPainter g, int x, int y, int w, int h) {
        if (phase == 1) {
            alpha += fadeRate;
            if (alpha >= 255) {
                alpha = 255;
            }
        } else {
            alpha -= fadeRate;
            if (alpha <= 0) {
                alpha = 0;
                ScreenEffects.reset();
                ScreenEffects.setFlag(0, 10);
                fading = false;
            }
        }
        if (alpha != 0) {
            int color = alpha << 24 | flashColor;
            g.setClipRect(x, y, w, h);
            GameUtils.drawWithClip(g, x, y, w, h, color);
        }
    }

    public static void setPaused(boolean paused) {
        if (ScreenEffects.paused != paused) {
            ScreenEffects.paused = paused;
        }
    }

    public static void triggerShake() {
        shakeFrames = 2;
    }

    /**
     * Indexes outside 0..18 are ignored. Setting index 15 to exactly 1 rebuilds the wave with 5
     * sprites, a spawn rest of 4, jitter 3 and speed range 6.
     */
    public static void setFlag(int flag, int index) {
        if (index >= 0 && index < 19) {
            ScreenEffects.flags[index] = flag;
            if (flag > 0 && index == 15) {
                if (flag == 1) {
                    ScreenEffects.initObjects(5, 4, 3, 6);
                }
            }
        }
    }

    /**
     * Draws each flying sprite, then steps its frame once every objects[i][5] calls, cycling from
     * 0 to 3.
     */
    private static void renderObjects(CanvasPainter g) {
        if (objects != null) {
            for (int i = 0; i < objects.length; ++i) {
                if (objects[i][8] != 1) continue;
                sprites[i].drawActor(g, objects[i][7], objects[i][4], objects[i][0], objects[i][1], false, null);
                objects[i][6]++;
                if (objects[i][6] < objects[i][5]) continue;
                objects[i][6] = 0;
                objects[i][4]++;
                if (objects[i][4] < 4) continue;
                objects[i][4] = 0;
            }
        }
    }

    public static boolean isFading() {
        return fading;
    }

    public static void reset() {
        ScreenEffects.shiftX = 0;
        ScreenEffects.shiftY = 0;
        areaW = 800;
        areaH = 480;
        xs = new int[]{0, 800, 800, 0};
        ys = new int[]{0, 0, 480, 480};
    }

    public static void clearStageFlag() {
        flags[15] = 0;
    }

    public static final int[] getFlags() {
        return flags;
    }

    public static void clearFlags() {
        for (int i = 0; i < flags.length; ++i) {
            flags[i] = 0;
        }
    }

    /**
     * Counts down once per call and reports odd values: starting from 4 it returns true, false,
     * true, false, then false from then on.
     */
    public static boolean isBlinkOn() {
        if (blinkCount > 0) {
            --blinkCount;
        }
        return blinkCount % 2 == 1;
    }

    /**
     * spawnDelay never falls below 0. While it is 0, each waiting row starts flying; after
     * spawnLimit starts, spawnDelay becomes spawnRest and spawning pauses.
     */
    private static void updateObjects() {
        --spawnDelay;
        if (spawnDelay < 0) {
            spawnDelay = 0;
        }
        if (objects != null) {
            for (int i = 0; i < objects.length; ++i) {
                if (objects[i][8] == 0 && spawnDelay <= 0) {
                    objects[i][8] = 1;
                    ++spawnedCount;
                    if (spawnedCount < spawnLimit) continue;
                    spawnDelay = spawnRest;
                    spawnedCount = 0;
                    continue;
                }
                if (objects[i][8] != 1) continue;
                switch (GameUtils.randomRange(0, 3)) {
                    case 1: {
                        objects[i][2] = objects[i][2] + GameUtils.randomRange(0, waveSpeed);
                        break;
                    }
                    case 2: {
                        objects[i][2] = objects[i][2] + -GameUtils.randomRange(0, waveSpeed);
                    }
                }
                // The reset to -10 keeps x speed between -15 and 0.
                if (objects[i][2] > 0 || objects[i][2] < -15) {
                    objects[i][2] = -10;
                }
                // y speed rises by 1 and drops by up to jitter; below -2 it restarts at 1.
                objects[i][3] = objects[i][3] + 1;
                objects[i][3] = objects[i][3] - GameUtils.randomRange(0, jitter);
                if (objects[i][3] < -2) {
                    objects[i][3] = 1;
                }
                objects[i][0] = objects[i][0] + objects[i][2];
                objects[i][1] = objects[i][1] + objects[i][3];
                // A sprite is finished once it passes the left edge or drops below row 480;
                // leaving through the top does not finish it.
                if (objects[i][0] >= 0 && objects[i][1] <= 480) continue;
                objects[i][8] = 2;
            }
        }
    }

    /**
     * Returns true only when every row is in state 2; an empty array also gives true.
     */
    private static boolean allObjectsDone() {
        boolean finished = false;
        for (int i = 0; i < objects.length; ++i) {
            if (objects[i][8] == 2) continue;
            return finished;
        }
        finished = true;
        return finished;
    }
}
