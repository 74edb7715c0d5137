/*
 * Shows the arena reward panel over the battle field and pays out the reward when it is dismissed.
 * init builds a one-cell grid holding the close button and writes the gold text. onInput then pays
 * countL, closes the panels and changes the stage.
 */
package app.ui;

import app.canvas.CanvasPainter;
import app.game.BattleScene;
import app.game.GameUtils;
import com.game.ui.Button2;
import com.game.ui.UnitGrid;

/**
 * Arena result panel (screen 34, SceneManager 107): opened when a SpawnWave sequence ends with a
 * reward, or on the field clock's 90th tick. Shows the gold won, the wave's lives left, over the
 * dimmed field; the close button pays it out and loads the wave's map (BattleScene.pendingMapId).
 */
public final class FriendScreen extends Widget {
   Button2 closeButton;

   public FriendScreen() {
      this.init();
   }

   @Override
   public final void onInput(int x, int y, byte action) {
      // The payout runs only when the button reports a hit and action is 1.
      if (this.closeButton.handleTouch(x, y, action) && action == 1) {
         // The lives left of the wave (countL) are paid as gold.
         BattleScene.addScore(BattleScene.countL);
         // Zeroing the counter means a second payout would add nothing.
         BattleScene.countL = 0;
         this.closePanels();
         BattleScene.pageMode = 2;
         BattleScene.setStage(BattleScene.pendingMapId);
      }
   }

   @Override
   public final void drawStages(CanvasPainter cp) {
      BattleScene.drawFrame(cp);
      // Darkens the whole 800x480 screen before the grid and panels are drawn over it.
      GameUtils.drawWithClip(cp, 0, 0, 800, 480, 0xaa000000);
      super.drawStages(cp);
      drawPanels(cp);
   }

   @Override
   public final void init() {
      super.init();
      this.stages = new UnitGrid[1];
      this.stages[0] = new UnitGrid(0, 1, 1, 0);
      this.closeButton = (Button2)this.stages[0].addCell(new Button2(0, 22));
      this.stages[0].layoutCells();
      cursorTarget = this.closeButton;
      // The text is built once here, so it shows countL as it was when the panel was created.
      pausePanel.setTextAt("挑战完成!|获得金币: " + BattleScene.countL, 400, 200);
   }
}
