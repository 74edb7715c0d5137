/*
 * Loads a level for a LoadingScene on its own thread. It raises the scene's percent by one per
 * pass and paces each pass to at least 20 ms. Certain percent values trigger the loading steps in
 * a fixed order: release the old game state, set the stage, load the tile map and wrap it in a
 * MapRenderer, get the frame indices, load animations with them and reset sounds, then update
 * sounds. The order matters because step 43 fills the levelCounts that step 64 reads.
 */
package app.scene;

import static app.game.BattleScene.*;

import app.game.ResourceLoader;
import app.res.SoundManager;
import com.game.render.map.MapRenderer;
import com.game.render.map.TileMap;
import com.game.render.gl.AnimationData;

final class LoadingThread extends Thread {
    final LoadingScene owner;

    LoadingThread(LoadingScene owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {

            // one loading step about every 20 ms
            while (owner.percent < 100) {
                // The deadline is taken before the step runs, so a slow step uses up the 20 ms,
                // and a step longer than that skips the wait.
                long duration = System.currentTimeMillis() + 20L;
                long now = System.currentTimeMillis();

                owner.percent++;
                if (owner.percent == 1) {
                    releaseGameState(false);
                } else if (owner.percent == 12) {
                    setStage(currentStage);
                    ResourceLoader.setAction(currentStage);
                } else if (owner.percent == 22) {

                    TileMap tileMap = TileMap.getInstance();
                    tileMap.loadMap(currentStage);

                    clock = new MapRenderer(tileMap);

                } else if (owner.percent == 43) {
                    levelCounts = AnimationData.getFrameIndices(currentStage);
                } else if (owner.percent == 64) {
                    SoundManager.getInstance();
                    SoundManager.clearFeSounds();
                    AnimationData.loadAnimations("animation.bin", levelCounts, ResourceLoader.imageArrayA, ResourceLoader.imageArrayB);
                    AnimationData.setAnimations(ResourceLoader.imageArrayB);
                } else if (owner.percent == 85) {
                    SoundManager.getInstance().updateFeSounds();
                } else if (owner.percent == 96) {
                    owner.percent = 96;
                }

                now = System.currentTimeMillis();
                // Waits with yield until the deadline passes, so the 100 passes take at least
                // about 2 seconds.
                while (duration > now) {
                    Thread.yield();
                    now = System.currentTimeMillis();
                }
            }

            return;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }
}
