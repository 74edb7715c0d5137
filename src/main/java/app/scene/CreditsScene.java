/*
 * Plays a timed text reveal. onEnter wraps the story text chosen by DialogManager.lineIndex into
 * lines, sizes the reveal from the line count and font height, and builds a SuitedAnimation in
 * BattleScene.dataCache. Each onRender sets a clip rectangle from static fields that a three-phase
 * machine changes, then draws the lines. After the last phase it switches to screen 101. All state
 * is static, so every instance shares it and it persists between visits.
 */
package app.scene;

import app.canvas.CanvasPainter;
import app.data.PaletteUtil;
import app.game.BattleScene;
import app.game.GameUtils;
import app.game.ResourceLoader;
import app.screen.ScreenEffects;
import com.game.dialog.DialogManager;
import com.game.dialog.Settings;
import com.game.render.gl.AnimationData;
import com.game.render.gl.SuitedAnimation;
import com.game.ui.LayoutUtil;

public final class CreditsScene implements Scene {
    private static int startX;
    private static int currentX;
    private static int targetX;
    private static int currentY;
    private static int stepDelay;
    private static int startY;
    private static int frameTimer;
    private static int endFrame;
    private static int phase;
    /**
     * Read by onEnter to pick and configure the image in ResourceLoader.imageArrayA.
     * animationIndex is also passed to AnimationData.freeUnused on dispose.
     */
    public static short animationIndex;
    public static short animationSpeed;
    private static String[] creditLines;

    @Override
    public final void onInput(int x, int y, byte event) {
    }

    @Override
    public final void onRender(CanvasPainter g) {
        boolean keepGoing = true;
        // Only the value 0 of DialogManager.lineHeight has a branch. For any other value nothing
        // is drawn and the scene is not ended from here.
        switch (DialogManager.lineHeight) {
            case 0:
                if (phase == 0) {
                    g.setClipRect(startX, currentX, targetX, currentY);
                    // The clip uses the value from before this increment, so the first frame clips
                    // with 0. From then on the value grows by one per frame.
                    currentY = ++frameTimer;
                    // With three lines at font height 20, endFrame is 60. This phase then lasts
                    // 100 frames and leaves currentY at 100.
                    if (frameTimer >= endFrame + 40) {
                        frameTimer = 0;
                        currentY = endFrame + 40;
                        setPhase(1);
                    }
                } else if (phase == 1) {
                    g.setClipRect(startX, currentX, targetX, currentY);
                    // setPhase(1) restored currentX to startY (200), so it climbs one per frame
                    // for another endFrame + 40 frames, for example from 200 to 300 when endFrame
                    // is 60.
                    currentX++;
                    if (++frameTimer >= endFrame + 40) {
                        frameTimer = 0;
                        setPhase(2);
                    }
                } else if (phase == 2) {
                    g.setClipRect(startX, currentX, targetX, currentY);
                    // The last phase clips once more and ends the scene in the same frame.
                    keepGoing = false;
                }
                if (keepGoing) {
                    GameUtils.drawLines(creditLines, stepDelay, startY);
                } else {
                    // The lines are rebuilt by onEnter on the next visit.
                    creditLines = null;
                    BattleScene.setScreen(101);
                    ScreenEffects.setFlag(0, 15);
                }
                break;
        }
    }

    @Override
    public final void onUpdate() {
    }

    @Override
    public final void onDispose() {
        LayoutUtil.releaseGroups(new int[]{15});
        AnimationData.freeUnused(new int[]{animationIndex}, ResourceLoader.imageArrayA, ResourceLoader.imageArrayB);
        BattleScene.dataCache.releaseFrameData();
        BattleScene.dataCache = null;
    }

    @Override
    public final void onEnter() {
        creditLines = GameUtils.wrapText(Settings.storyTexts[DialogManager.lineIndex], PaletteUtil.FLAG_8);
        DialogManager.displayText = Settings.storyTexts[DialogManager.lineIndex];
        // The height comes from the TextRenderer that LoadThread stores in BattleScene.dataStore.
        // While that is still null, it falls back to the FLAG_8 font size.
        int totalHeight = BattleScene.dataStore != null ? BattleScene.dataStore.getFontHeight() * creditLines.length : PaletteUtil.FLAG_8.getFontSize() * creditLines.length;
        switch (DialogManager.lineHeight) {
            case 0:
                int[] data = {267, 200, 266, totalHeight};
                startX = data[0];
                currentX = data[1];
                targetX = data[2];
                currentY = data[3];
                stepDelay = 400;
                // startY keeps the initial currentX so setPhase(1) can restore it.
                startY = currentX;
                // endFrame is the text block height and sets the length of both timed phases, each
                // endFrame + 40 frames.
                endFrame = data[3];
                setPhase(0);
                break;
        }
        LayoutUtil.loadGroups(new int[]{15});
        // onDispose releases this cache and nulls the field, so each onDispose needs a preceding
        // onEnter.
        BattleScene.dataCache = new SuitedAnimation(ResourceLoader.imageArrayA[animationIndex]);
        BattleScene.dataCache.clearFlag(animationSpeed);
        BattleScene.dataCache.setOffset(400, 80);
        ScreenEffects.setFlag(1, 15);
    }

    /**
     * Resets the value that the new phase animates. Phase 0 starts currentY at 0, phase 1 restores
     * currentX from startY, and phase 2 changes nothing.
     */
    private static void setPhase(int newPhase) {
        phase = newPhase;
        switch (newPhase) {
            case 0:
                currentY = 0;
                break;
            case 1:
                currentX = startY;
                break;
        }
    }
}
