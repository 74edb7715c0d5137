/*
 * Drives the loading screen while LoadingThread raises percent from 0 to 100 on another thread.
 * onEnter creates or reuses the static widgets, passes them positions below and above the screen
 * with setBounds mode 4, picks a random tip and starts the thread. onRender draws the stage until
 * its motion ends, then draws the frame with a gradient bar filled to percent and a turning,
 * growing star at the bar's tip. At 100 percent, onUpdate calls applyState and hands the bar and
 * stage their recorded rectangles with mode 8. drawFrame lets other scenes keep drawing the bar
 * and stage while the bar's motion is unfinished.
 */
package app.scene;

import static app.game.BattleScene.*;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;
import app.data.PaletteUtil;
import app.game.GameUtils;
import app.game.ResourceLoader;
import app.res.SoundManager;
import com.game.ui.LayoutUtil;
import com.game.ui.Rect2;
import com.game.ui.ScrollList;
import com.game.ui.SpriteWidget;
import com.game.ui.TextSprite;

public final class LoadingScene implements Scene {
    public static SpriteWidget frameLayer;
    public static SpriteWidget progressBar;
    public static SpriteWidget barCover;
    public static ScrollList stage;
    public TextSprite textPanel;
    public BitmapSprite loadImage;
    int progress;
    Rect2 ring;
    int percent;
    private int tipIndex;
    private String[] tips;
    /**
     * These are the gradient stops for the bar: black at the top, dark blue at 10% of its height,
     * and light blue at the bottom.
     */
    int[] colors = new int[]{0xFF000000, 0xFF144782, 0xFF12A1C1};
    float[] colorStops = new float[]{0F, 0.1F, 1};

    int tick = 0;

    int[] stepTable = new int[]{20, 30, 40, 50, 40, 30, 20};

    @Override
    public final void onEnter() {
        // Each null guard reuses an object from an earlier load. The widgets are static, so they
        // outlive this scene for drawFrame.
        if (loadImage == null) {
            loadImage = GameUtils.loadImage("loadstar");
        }
        if (ring == null) {
            ring = new Rect2(LayoutUtil.getRect(49, 3));
        }
        if (frameLayer == null) {
            frameLayer = new SpriteWidget(49, 2);
        }
        if (progressBar == null) {
            progressBar = new SpriteWidget(49, 1);
        } else {
            // A reused bar gets its layout rectangle back, because onUpdate moved its bounds to y
            // = 480 during an earlier load.
            progressBar.bounds.setFromArray(LayoutUtil.getRect(49, 1));
        }
        progressBar.setBounds(frameLayer.bounds.getLeft(), 480, progressBar.bounds.getWidth(), progressBar.bounds.getHeight(), 4);
        if (barCover == null) {
            barCover = new SpriteWidget(49, 4);
        }

        if (stage == null) {
            stage = new ScrollList(0, 0, 800, 480, 1);
            stage.addItem(frameLayer);
            stage.addItem(barCover);
        } else {
            stage.bounds.setBounds(0, 0, 800, 480);
        }
        // The stage's top is set to minus the cover's bottom edge (top + height). For example, a
        // cover at top 300 with height 60 gives y = -360.
        stage.setBounds(stage.bounds.getLeft(), -(barCover.bounds.getTop() + barCover.bounds.getHeight()), stage.bounds.getWidth(), stage.bounds.getHeight(), 4);
        textPanel = new TextSprite(0, 0);
        textPanel.bounds.setBounds(30, 50, 740, 480);
        textPanel.setAlign((byte) 1);
        textPanel.setOutlineColor(0x333333);
        if (ResourceLoader.stringTableC != null) {
            // Picks a random index from 0 to length - 1. This is skipped when no tip table is
            // loaded.
            int index = GameUtils.randomRange(0, ResourceLoader.stringTableC.length - 1);
            textPanel.setText(ResourceLoader.stringTableC[index]);
        }
        progress = (byte) GameUtils.randomRange(0, 3);
        new LoadingThread(this).start();

    }

    @Override
    public final void onUpdate() {
        tipIndex++;
        if (tipIndex > PaletteUtil.weightTable.length - 1) {
            tipIndex = 7;
        }

        // percent is written by LoadingThread. Once it reaches 100, this block runs on every
        // update.
        if (percent >= 100) {
            applyState();
            int barX = progressBar.bounds.getLeft();
            int barY = progressBar.bounds.getTop();
            int barW = progressBar.bounds.getWidth();
            int barH = progressBar.bounds.getHeight();
            // Bounds are first set back to the entry position at y = 480, and then setBounds gets
            // the rectangle saved just above, with mode 8.
            progressBar.bounds.setBounds(progressBar.bounds.getLeft(), 480, progressBar.bounds.getWidth(), progressBar.bounds.getHeight());
            progressBar.setBounds(barX, barY, barW, barH, 8);

            barX = stage.bounds.getLeft();
            barY = stage.bounds.getTop();
            barW = stage.bounds.getWidth();
            barH = stage.bounds.getHeight();
            // The stage gets the same treatment: its bounds go back to the entry position above
            // the screen, and then it is given its saved rectangle.
            stage.bounds.setBounds(stage.bounds.getLeft(), -(barCover.bounds.getTop() + barCover.bounds.getHeight()), stage.bounds.getWidth(), stage.bounds.getHeight());
            stage.setBounds(barX, barY, barW, barH, 8);

        }
    }

    @Override
    public final void onInput(int x, int y, byte action) {
    }

    @Override
    public final void onRender(CanvasPainter canvas) {
        tick++;
        progressBar.draw(canvas);
        canvas.setColor(0);
        // Fills black from the bar's current bottom edge down to y = 480, covering whatever lies
        // beneath the bar as it moves.
        canvas.fillRect(progressBar.currentRect.getLeft(), progressBar.currentRect.getTop() + progressBar.currentRect.getHeight(), progressBar.currentRect.getWidth(), 480 - progressBar.currentRect.getTop() - progressBar.currentRect.getHeight());

        if (!stage.isFinished()) {
            stage.draw(canvas);
            // While the stage is on remaining step 1 of its motion, this plays a sound, calls
            // vibrate(200) and shakes the screen.
            if (stage.remaining == 1) {
                resourceLoader.playSound((int) SoundManager.PONG);
                vibrate(200);
                instance.startShake(6, 0, 10);
            }
        } else {
            frameLayer.draw(canvas);

            // x2 equals x1, so the gradient runs vertically across the ring's height.
            int x1 = ring.getLeft();
            int y1 = ring.getTop();
            int x2 = ring.getLeft();
            int y2 = ring.getTop();

            canvas.setLinearGradient(x1, y1, x2, y2 + ring.getHeight(), this.colors, this.colorStops);
            canvas.enableBlur();

            canvas.setColor(0xFF0000FF);
            // The fill width scales with percent; for example, a 400 px ring at 37 percent fills
            // 148 px.
            canvas.fillRect(ring.getLeft(), ring.getTop(), ring.getWidth() * percent / 100, ring.getHeight());
            canvas.clearMaskFilter();
            canvas.clearShader();

            canvas.setColor(0xFF12A1C1);

            int px = ring.getLeft() + ring.getWidth() * percent / 100;
            int py = ring.getTop() + (ring.getHeight() >> 1);
            // tick % 10 times 36 degrees gives 10 angle steps per full turn. The scale grows from
            // 0 to 2x as percent goes from 0 to 100, so it is 1.5x at 75.
            canvas.rotate(tick % 10 * (360 / 10), px, py);
            canvas.scale(percent * 2F / 100, percent * 2F / 100, px, py);

            canvas.drawBitmap(loadImage, px, py, 3);

            canvas.resetMatrix();

            barCover.draw(canvas);

        }
        canvas.setColor(0);
        // Fills black from the stage's current top down through a height of the frame's top plus 2
        // pixels.
        canvas.fillRect(stage.currentRect.getLeft(), stage.currentRect.getTop(), stage.currentRect.getWidth(), frameLayer.bounds.getTop() + 2);
        textPanel.draw(canvas);
    }



    @Override
    public final void onDispose() {
        tips = null;
    }

    /**
     * This is static so that other scenes, such as EndingScene, can draw the loading transition.
     * It does nothing before the first load or once the bar's motion has ended.
     */
    public static void drawFrame(CanvasPainter canvas) {
        // 转场动画渲染
        if (progressBar != null && !progressBar.isFinished()) {
            progressBar.draw(canvas);
            canvas.setColor(0);
            canvas.fillRect(progressBar.currentRect.getLeft(), progressBar.currentRect.getTop() + progressBar.currentRect.getHeight(), progressBar.currentRect.getWidth(), 480 - progressBar.currentRect.getTop() - progressBar.currentRect.getHeight());

            canvas.clearMaskFilter();
            canvas.clearShader();
            stage.draw(canvas);

            //cls black
            canvas.setColor(0);
            canvas.fillRect(stage.currentRect.getLeft(), stage.currentRect.getTop(), stage.currentRect.getWidth(), frameLayer.bounds.getTop() + 2);
        }
    }
}
