/*
 * Plays an ending text sequence over two layers of falling flower particles. onEnter reads
 * heroinfo.txt or levelend.txt in GBK, splits the text on '#' into segments, and loads eight
 * images for each emitter. Each onUpdate advances tick by step, fades the current segment from
 * black up to fadeColor, then fades it back down, and after each fade-out moves to the next
 * segment. Once lineIndex reaches the last segment, the scene switches to screen 4. A touch holds
 * the fade at step 5 or brings it back to 1, and the button skips straight to screen 4.
 */
package app.scene;

import static app.game.BattleScene.*;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;
import app.game.GameUtils;
import app.res.SoundManager;
import com.game.particle.ParticleEmitter;
import com.game.particle.SpriteSpec;
import com.game.ui.Button2;
import com.game.ui.Rect2;
import com.game.ui.ResourceText;
import com.game.ui.TextSprite;

public final class EndingScene implements Scene {
    TextSprite textPanel;
    String[] lines;
    public ParticleEmitter particlesA;
    public BitmapSprite[] flowerImagesA;
    public ParticleEmitter particlesB;
    public BitmapSprite[] flowerImagesB;
    public Button2 menu;
    boolean fadeIn = true;
    int step = 1;
    int tick = 0;
    int fadeTime = 60;
    int fadeColor = 0;
    int lineIndex = 0;
    /**
     * There are eight entries for the eight A images; table B lists each index twice, giving
     * sixteen entries.
     */
    public int[] sizeTableA = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
    public int[] sizeTableB = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7};
    public int spawnIndex = 0;
    public int[] pattern = new int[]{0, 1, 2, 1};
    int phase = 0;
    /**
     * Chooses the text file in onEnter: 0 selects heroinfo.txt and any other value selects
     * levelend.txt.
     */
    public static byte isLevelEnd = 0x00;

    @Override
    public final void onEnter() {
        String fileText;
        if (isLevelEnd == 0x00) {
            fileText = new ResourceText("heroinfo.txt", "GBK").text;
        } else {
            fileText = new ResourceText("levelend.txt", "GBK").text;
        }
        lines = GameUtils.splitString(fileText, "#");
        textPanel = new TextSprite(0, 0);
        textPanel.bounds.setBounds(15, 0, 770, 480);
        textPanel.setText(lines[0]);
        textPanel.setColor(0x0);
        textPanel.setAlign((byte) 1);
        textPanel.setOutlineColor(0x0);
        // This is the target color of every fade. The text starts at black (0x0), so it brightens
        // toward this yellow.
        fadeColor = 0xFFE600;
        flowerImagesA = new BitmapSprite[8];
        for (int idx = 0; idx < flowerImagesA.length; idx++) {
           // Image files are numbered from 1 to 8, hence index + 1.
           byte index = (byte) idx;
            flowerImagesA[idx] = GameUtils.loadImage("particle/flower/" + (index + 1));
        }
        flowerImagesB = new BitmapSprite[8];
        for (int idx = 0; idx < flowerImagesB.length; idx++) {
            byte index = (byte) idx;
            flowerImagesB[idx] = GameUtils.loadImage("particle/flower_b/" + (index + 1));
        }
        particlesA = new ParticleEmitter(50, 6, 1, 150);
        particlesA.spec = new SpriteSpec(flowerImagesA, sizeTableA);
        particlesA.spawnArea = new Rect2(0, 0, 800, 0);
        particlesA.driftY = 2;
        particlesA.setAccelerationRange(1, 1, 1, 1);
        particlesA.setScaleStep(0.25F);
        particlesA.driftX = 2;

        particlesB = new ParticleEmitter(50, 7, 1, 150);
        particlesB.spec = new SpriteSpec(flowerImagesB, sizeTableB);
        particlesB.spawnArea = new Rect2(0, 0, 800, 0);
        particlesB.driftY = 4;
        particlesB.setAccelerationRange(1, 2, 1, 2);
        particlesB.driftX = 2;

        if (menu == null) {
            menu = new Button2(18, 11);
            menu.setIndex(SoundManager.BUTTON);
        }
    }

    @Override
    public final void onUpdate() {
        particlesA.update();
        particlesB.update();
        tick += step;
        // This check comes before the fade. With 3 segments the scene switches to screen 4 as soon
        // as lineIndex reaches 2, and with a single segment it switches on the first update.
        if (lineIndex >= lines.length - 1) {
            setScreen(4);
        }

        if (tick < fadeTime) {
            if (fadeIn) {
                // Each channel is scaled by tick / fadeTime. With fadeColor 0xFFE600, fadeTime 60
                // and tick 30: r = 255*30/60 = 127 and g = 230*30/60 = 115, which gives 0x7F7300.
                int r = (((fadeColor & 0x00FF0000) >> 16) * tick / fadeTime);
                int g = (((fadeColor & 0x0000FF00) >> 8) * tick / fadeTime);
                int b = ((fadeColor & 0x000000FF) * tick / fadeTime);
                textPanel.setColor((r << 16) | (g << 8) | b);
            } else {
                int r = (((fadeColor & 0x00FF0000) >> 16) * tick / fadeTime);
                int g = (((fadeColor & 0x0000FF00) >> 8) * tick / fadeTime);
                int b = ((fadeColor & 0x000000FF) * tick / fadeTime);
                // Subtracts the scaled channels from fadeColor. No channel borrows from its
                // neighbour because each scaled part is at most the original one. At tick 30:
                // 0xFFE600 - 0x7F7300 = 0x807300.
                textPanel.setColor(fadeColor - ((r << 16) | (g << 8) | b));
            }
        } else {
            // tick has reached fadeTime. A finished fade-in turns into a fade-out; a finished
            // fade-out moves to the next segment and resets the color to black.
            if (fadeIn) {
                fadeIn = false;
            } else {
                fadeIn = true;
                lineIndex++;
                textPanel.setColor(0x0);
                if (lineIndex <= lines.length - 1) {
                    textPanel.setText(lines[lineIndex]);
                }
            }
        }
        // The reset follows the phase switch, so each phase counts from 0 again. With step 1 a
        // phase lasts 60 updates (59 fade frames plus the switch), and with step 5 it lasts 12.
        if (tick >= fadeTime) {
            tick = 0;
        }
    }

    @Override
    public final void onInput(int x, int y, byte action) {
        // The button is checked first. Otherwise action 2 makes the text fade five times faster
        // and action 1 returns it to normal speed.
        if (menu != null && menu.handleTouch(x, y, action)) {
            if (action == 1) {
                setScreen(4);
            }
        } else if (action == 2) {
            step = 5;
        } else if (action == 1) {
            step = 1;
        }
    }

    @Override
    public final void onRender(CanvasPainter canvas) {
        canvas.setColor(0);
        canvas.fillRect(0, 0, 800, 480);
        if (menu != null) {
            menu.draw(canvas);
        }
        textPanel.draw(canvas);
        particlesA.draw(canvas);

        particlesB.draw(canvas);
        // Draws the loading transition on top for as long as the progress bar's motion is still
        // running.
        LoadingScene.drawFrame(canvas);
    }

    @Override
    public final void onDispose() {
        // Releases each image and then clears the arrays, emitters and text segments. The null
        // checks cover fields that were never set up.
        if (flowerImagesA != null) {
            for (int idx = 0; idx < flowerImagesA.length; idx++) {
                flowerImagesA[idx].release();
                flowerImagesA[idx] = null;
            }
        }
        flowerImagesA = null;
        if (particlesA != null) {
            particlesA.clear();
        }
        particlesA = null;
        if (flowerImagesB != null) {
            for (int idx = 0; idx < flowerImagesB.length; idx++) {
                flowerImagesB[idx].release();
                flowerImagesB[idx] = null;
            }
        }
        flowerImagesB = null;
        if (particlesB != null) {
            particlesB.clear();
        }
        particlesB = null;
        lines = null;
    }
}
