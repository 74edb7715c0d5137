/*
 * Shows the start-up splash while LoadThread loads. onEnter loads two logo images, resets the
 * shared step counter and starts the thread. onRender shows one image on white for the first
 * frames and the other on dark grey after. onUpdate switches to screen 2 once the counter reaches
 * 100.
 */
package app.scene;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;
import app.data.PaletteUtil;
import app.game.BattleScene;
import app.game.GameUtils;

public final class LoadingScene2 implements Scene {
    /**
     * Read and then cleared by MenuScene2.onEnter, so only the first menu visit after launch keeps
     * the intro button active.
     */
    public static boolean firstLaunch = true;
    BitmapSprite logoImage;
    BitmapSprite brandImage;
    int elapsedFrames;
    public String[] loadingTexts;
    public float[] textOffsets;
    public int textIndex;
    private int animIndex;
    /**
     * Static and package-private so LoadThread can advance it. A value of 100 or more means
     * loading is done.
     */
    static int loadStep;

    {
        logoImage = null;
        brandImage = null;
        loadingTexts = new String[]{
            "\u52aa\u529b\u52a0\u8f7d\u4e2d", "\u52aa\u529b\u52a0\u8f7d\u4e2d.",
            "\u52aa\u529b\u52a0\u8f7d\u4e2d..", "\u52aa\u529b\u52a0\u8f7d\u4e2d..."
        };
        textOffsets = new float[]{10f, 20f, 30f, 40f};
        textIndex = 0;
    }

    @Override
    public final void onInput(int x, int y, byte event) {
    }

    @Override
    public final void onRender(CanvasPainter g) {
        BattleScene.clearFrame(g, 0);
        // elapsedFrames is counted in onUpdate. After 26 updates the dark background with
        // logoImage replaces the white one with brandImage.
        if (elapsedFrames > 25) {
            BattleScene.clearFrame(g, 0x272727);
            if (logoImage != null) {
                g.drawBitmap(logoImage, 400, 240, 3);
            }
        } else {
            BattleScene.clearFrame(g, 0xFFFFFF);
            if (brandImage != null) {
                g.drawBitmap(brandImage, 400, 240, 3);
            }
        }
        if (textIndex >= loadingTexts.length) {
            textIndex = 0;
        }
    }

    @Override
    public final void onUpdate() {
        elapsedFrames++;
        animIndex++;
        // animIndex wraps back to 7, not 0, once it passes the last index of
        // PaletteUtil.weightTable.
        if (animIndex > PaletteUtil.weightTable.length - 1) {
            animIndex = 7;
        }
        if (loadStep >= 100) {
            BattleScene.setScreen(2);
        }
    }

    @Override
    public final void onDispose() {
        if (brandImage != null) {
            brandImage.release();
        }
        brandImage = null;
    }

    @Override
    public final void onEnter() {
        elapsedFrames = 0;
        logoImage = GameUtils.loadImage("mrlogo");
        brandImage = GameUtils.loadImage("igamelogo");
        loadStep = 0;
        animIndex = 7;
        new LoadThread().start();
    }
}
