/*
 * Builds and runs a character status screen: a grid of seven navigation buttons, four scrolling
 * panels filled with bars and labels taken from the player's stats array, a render of the player
 * at the score board's centre, and a star particle effect. The constructor calls init, so every
 * new instance rebuilds all widgets and overwrites the static fields, which are shared by every
 * instance. update advances the shared emitter and then the base widget. drawStages paints in a
 * fixed back-to-front order. onInput turns one qualifying tap per event into a scene switch or a
 * billing call.
 */
package app.ui;

import app.game.BattleScene;
import app.game.GameUtils;
import app.game.ResourceLoader;
import game.actor.Player;
import app.res.SoundManager;
import app.scene.EffectScene;
import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import com.game.render.SpriteData;
import com.game.render.gl.AnimationData;
import com.game.ui.Button2;
import com.game.ui.ScrollList;
import com.game.ui.SpriteWidget;
import com.game.ui.TextLabel;
import com.game.ui.TimedSprite;
import com.game.ui.UnitGrid;
import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;

public final class GameScene extends Widget {
   ScrollList leftPanel;
   ScrollList centerPanel;
   ScrollList rightPanel;
   ScrollList bottomPanel;
   Button2 backButton;
   Button2 menuButton;
   Button2 retryButton;
   Button2 homeButton;
   Button2 helpButton;
   Button2 settingsButton;
   Button2 exitButton;
   SpriteWidget soundToggle;
   /**
    * Bar textures loaded in init before super.init runs; each one is handed to one of the three
    * TimedSprite bars.
    */
   BitmapSprite redTexture;
   BitmapSprite blueTexture;
   BitmapSprite greenTexture;
   SpriteWidget iconFrame;
   /**
    * Static bars, rebuilt and replaced on every init from stat index pairs (1,2), (3,4) and
    * (7,15).
    */
   public static TimedSprite playButton;
   public static TimedSprite shopButton;
   public static TimedSprite upgradeButton;
   /**
    * Static labels holding stat text formatted once at init; nothing in this class updates them
    * later.
    */
   public static TextLabel coinLabel;
   public static TextLabel hpLabel;
   public static TextLabel mpLabel;
   public static TextLabel atkLabel;
   public static TextLabel defLabel;
   public static TextLabel spdLabel;
   public static TextLabel critLabel;
   public static TextLabel dodgeLabel;
   public static TextLabel dropLabel;
   /**
    * Static and shared: drawStages draws it, refreshInfo sets its palette, and init derives
    * centerX and centerY from its bounds.
    */
   static SpriteWidget scoreBoard;
   /**
    * Midpoint of scoreBoard's bounds; drawStages renders the player at this point.
    */
   static int centerX;
   static int centerY;

   /**
    * The virtual call runs this class's init, which in turn runs Widget.init.
    */
   public GameScene() {
      this.init();
   }

   /**
    * Scans every equipment slot. For each item whose info[7] is 1, it points the score board at
    * the player's suit. scoreBoard must already exist, so this runs after init builds it.
    */
   private static void refreshInfo() {
      Equipment[][][] equipment = Player.inventory;

      for(int i = 0; i < equipment.length; ++i) {
         for(int j = 0; j < equipment[i].length; ++j) {
            for(int k = 0; k < equipment[i][j].length; ++k) {
               if(equipment[i][j][k] != null) {
                  Equipment item = equipment[i][j][k];
                  if(item.info[7] == 1) {
                     short[][] mobStats = GameData.mobStats;
                     item.getTemplateId();
                     short[][] mobSkills = GameData.mobSkillsB;
                     item.getTemplateId();
                     scoreBoard.setPalette(BattleScene.player.suitInfo);
                  }
               }
            }
         }
      }

   }

   @Override
   public final void update() {
      // The shared emitter is advanced before the base widget updates.
      starEmitter.update();
      super.update();
   }

   @Override
   public final void onInput(int startX, int startY, byte state) {
      // backButton is given every event, but its return value is not acted on.
      this.backButton.handleTouch(startX, startY, state);
      // Only one action runs per event, because the branches are an else-if chain. A button whose
      // handleTouch returns true while state is not 1 does not stop the chain, so later buttons
      // still get handleTouch calls. Checking stops at the first button that returns true with
      // state 1.
      if(this.menuButton.handleTouch(startX, startY, state) && state == 1) {
         EffectScene.effects.switchScene(1);
      } else if(this.retryButton.handleTouch(startX, startY, state) && state == 1) {
         EffectScene.effects.switchScene(2);
      } else if(this.homeButton.handleTouch(startX, startY, state) && state == 1) {
         EffectScene.effects.switchScene(4);
      } else if(this.helpButton.handleTouch(startX, startY, state) && state == 1) {
         EffectScene.effects.switchScene(32);
      } else if(this.settingsButton.handleTouch(startX, startY, state) && state == 1) {
         EffectScene.effects.switchScene(3);
      } else if(this.exitButton.handleTouch(startX, startY, state) && state == 1) {
         BattleScene.setScreen(101);
      } else if(this.soundToggle.handleTouch(startX, startY, state) && state == 1) {
         BattleScene.billing.a((byte)1);
      }

   }

   @Override
   public final void drawStages(CanvasPainter cp) {
      BattleScene.drawFrame(cp);
      // Draws the given colour value over the full 800x480 area, between the battle frame and the
      // panels.
      GameUtils.drawWithClip(cp, 0, 0, 800, 480, -1442840576);
      this.leftPanel.draw(cp);
      this.centerPanel.draw(cp);
      this.rightPanel.draw(cp);
      this.bottomPanel.draw(cp);
      // The stage grid, with its buttons and extras, goes on top of the four panels.
      super.drawStages(cp);
      // The animation set is global. It is swapped to imageArrayB only while the player renders
      // and is then restored, so the score board, the panels and the particles keep the previous
      // set.
      SpriteData[] savedAnimations = AnimationData.getAnimations();
      AnimationData.setAnimations(ResourceLoader.imageArrayB);
      BattleScene.player.renderAt(cp, centerX, centerY);
      AnimationData.setAnimations(savedAnimations);
      scoreBoard.draw(cp);
      drawPanels(cp);
      starEmitter.draw(cp);
   }

   @Override
   public final void init() {
      // scoreBoard must exist before centerX and centerY are computed. Example: left 100 and width
      // 201 give centerX = 100 + (201 >> 1) = 200, so odd sizes round down.
      scoreBoard = new SpriteWidget(0, 2, 27, 8);
      scoreBoard.alignment = 33;
      centerX = scoreBoard.bounds.getLeft() + (scoreBoard.bounds.getWidth() >> 1);
      centerY = scoreBoard.bounds.getTop() + (scoreBoard.bounds.getHeight() >> 1);
      this.redTexture = GameUtils.loadImage("uihong");
      this.blueTexture = GameUtils.loadImage("uilan");
      this.greenTexture = GameUtils.loadImage("uilv");
      super.init();
      // Assigned after super.init, so this one-grid array is what stays in stages.
      this.stages = new UnitGrid[1];
      this.stages[0] = new UnitGrid(0, 7, 1, 22);
      SpriteWidget titleWidget = (SpriteWidget) this.stages[0].addExtra(new SpriteWidget(0, 3));
      // A top of minus its own height puts the widget fully above y 0 at the start. The last
      // argument varies per widget (5, 8 or 3).
      titleWidget.setBounds(titleWidget.bounds.getLeft(), -titleWidget.bounds.getHeight(), titleWidget.bounds.getWidth(), titleWidget.bounds.getHeight(), 5);
      this.backButton = (Button2)this.stages[0].addCell(new Button2(0, 5));
      this.backButton.setHighlighted();
      this.menuButton = (Button2)this.stages[0].addCell(new Button2(0, 6));
      this.retryButton = (Button2)this.stages[0].addCell(new Button2(0, 7));
      this.homeButton = (Button2)this.stages[0].addCell(new Button2(0, 12));
      this.helpButton = (Button2)this.stages[0].addCell(new Button2(0, 13));
      this.settingsButton = (Button2)this.stages[0].addCell(new Button2(0, 14));
      this.exitButton = (Button2)this.stages[0].addCell(new Button2(0, 22));
      // The exit button and the sound toggle get the same SoundManager index.
      this.exitButton.setIndex(SoundManager.BUTTON);
      this.soundToggle = (SpriteWidget)this.stages[0].addExtra(new SpriteWidget(0, 38));
      this.soundToggle.setIndex(SoundManager.BUTTON);
      // The toggle ends up enabled exactly when BattleScene.payFlagA is true.
      this.soundToggle.setEnabled(false);

      if (BattleScene.payFlagA) {
          this.soundToggle.setEnabled(true);
      }

      this.backButton.setBounds(this.backButton.bounds.getLeft(), -this.backButton.bounds.getHeight(), this.backButton.bounds.getWidth(), this.backButton.bounds.getHeight(), 5);
      this.menuButton.setBounds(this.menuButton.bounds.getLeft(), -this.menuButton.bounds.getHeight(), this.menuButton.bounds.getWidth(), this.menuButton.bounds.getHeight(), 8);
      this.retryButton.setBounds(this.retryButton.bounds.getLeft(), -this.retryButton.bounds.getHeight(), this.retryButton.bounds.getWidth(), this.retryButton.bounds.getHeight(), 8);
      this.homeButton.setBounds(this.homeButton.bounds.getLeft(), -this.homeButton.bounds.getHeight(), this.homeButton.bounds.getWidth(), this.homeButton.bounds.getHeight(), 8);
      this.helpButton.setBounds(this.helpButton.bounds.getLeft(), -this.helpButton.bounds.getHeight(), this.helpButton.bounds.getWidth(), this.helpButton.bounds.getHeight(), 8);
      this.settingsButton.setBounds(this.settingsButton.bounds.getLeft(), -this.settingsButton.bounds.getHeight(), this.settingsButton.bounds.getWidth(), this.settingsButton.bounds.getHeight(), 8);
      // A left edge of 800 puts the exit button just past the right side of the 800-wide area.
      this.exitButton.setBounds(800, this.exitButton.bounds.getTop(), this.exitButton.bounds.getWidth(), this.exitButton.bounds.getHeight(), 8);
      this.leftPanel = new ScrollList(0, 0, 800, 480, 1);
      // The left panel starts one full width to the left of x 0. The centre and right panels start
      // at x 800.
      this.leftPanel.setBounds(-this.leftPanel.bounds.getWidth(), this.leftPanel.bounds.getTop(), this.leftPanel.bounds.getWidth(), this.leftPanel.bounds.getHeight(), 3);
      this.centerPanel = new ScrollList(0, 0, 800, 480, 1);
      this.centerPanel.setBounds(800, this.centerPanel.bounds.getTop(), this.centerPanel.bounds.getWidth(), this.centerPanel.bounds.getHeight(), 3);
      this.rightPanel = new ScrollList(0, 0, 800, 480, 1);
      this.rightPanel.setBounds(800, this.rightPanel.bounds.getTop(), this.rightPanel.bounds.getWidth(), this.rightPanel.bounds.getHeight(), 3);
      SpriteWidget leftHeader = new SpriteWidget(0, 8);
      // Each bar takes two stats entries and a texture. The same index pairs feed hpLabel, mpLabel
      // and atkLabel as "a/b" text.
      playButton = new TimedSprite(0, 10, BattleScene.player.stats[1], BattleScene.player.stats[2], this.redTexture);
      shopButton = new TimedSprite(0, 11, BattleScene.player.stats[3], BattleScene.player.stats[4], this.blueTexture);
      upgradeButton = new TimedSprite(0, 17, BattleScene.player.stats[7], BattleScene.player.stats[15], this.greenTexture);
      String text = Integer.toString(BattleScene.player.stats[19]);
      coinLabel = new TextLabel(0, 9, BattleScene.comboBarA, text, 1);
      // Example: stats[1] = 50 and stats[2] = 120 give "50/120".
      text = new StringBuilder(String.valueOf(Integer.toString(BattleScene.player.stats[1]))).append("/").append(Integer.toString(BattleScene.player.stats[2])).toString();
      hpLabel = new TextLabel(0, 10, BattleScene.comboBarA, text, 0);
      text = new StringBuilder(String.valueOf(Integer.toString(BattleScene.player.stats[3]))).append("/").append(Integer.toString(BattleScene.player.stats[4])).toString();
      mpLabel = new TextLabel(0, 11, BattleScene.comboBarA, text, 0);
      text = new StringBuilder(String.valueOf(Integer.toString(BattleScene.player.stats[7]))).append("/").append(Integer.toString(BattleScene.player.stats[15])).toString();
      atkLabel = new TextLabel(0, 17, BattleScene.comboBarA, text, 0);
      this.leftPanel.addItem(leftHeader);
      this.iconFrame = new SpriteWidget(0, 2);
      this.leftPanel.addItem(this.iconFrame);
      this.leftPanel.addItem(playButton);
      this.leftPanel.addItem(shopButton);
      this.leftPanel.addItem(upgradeButton);
      this.leftPanel.addItem(coinLabel);
      this.leftPanel.addItem(hpLabel);
      // List order follows these addItem calls, so atkLabel comes before mpLabel even though it
      // was created after it.
      this.leftPanel.addItem(atkLabel);
      this.leftPanel.addItem(mpLabel);
      SpriteWidget centerHeader = new SpriteWidget(0, 18);
      text = Integer.toString(BattleScene.player.stats[5]);
      defLabel = new TextLabel(0, 23, BattleScene.comboBarA, text, 0);
      text = Integer.toString(BattleScene.player.stats[6]);
      spdLabel = new TextLabel(0, 26, BattleScene.comboBarA, text, 0);
      text = Integer.toString(BattleScene.player.stats[8]);
      critLabel = new TextLabel(0, 24, BattleScene.comboBarA, text, 0);
      text = Integer.toString(BattleScene.player.stats[9]);
      dodgeLabel = new TextLabel(0, 32, BattleScene.comboBarA, text, 0);
      text = Integer.toString(BattleScene.player.stats[10]);
      // shown as a percentage with one decimal place
      if(text.length() <= 1) {
         text = "0." + text + "%";
      } else {
         text = text.substring(0, text.length() - 1) + "." + text.substring(text.length() - 1, text.length()) + "%";
      }

      dropLabel = new TextLabel(0, 25, BattleScene.comboBarA, text, 0);
      this.centerPanel.addItem(centerHeader);
      this.centerPanel.addItem(defLabel);
      this.centerPanel.addItem(spdLabel);
      this.centerPanel.addItem(critLabel);
      this.centerPanel.addItem(dodgeLabel);
      this.centerPanel.addItem(dropLabel);
      SpriteWidget rightHeader = new SpriteWidget(0, 19);
      this.rightPanel.addItem(rightHeader);
      // Stats 0 to 4 are shown as plain integers. The second constructor argument does not follow
      // index order (27, 29, 28, 31, 30).
      this.rightPanel.addItem(new TextLabel(0, 27, BattleScene.comboBarA, Integer.toString(BattleScene.player.stats[0]), 0));
      this.rightPanel.addItem(new TextLabel(0, 29, BattleScene.comboBarA, Integer.toString(BattleScene.player.stats[1]), 0));
      this.rightPanel.addItem(new TextLabel(0, 28, BattleScene.comboBarA, Integer.toString(BattleScene.player.stats[2]), 0));
      this.rightPanel.addItem(new TextLabel(0, 31, BattleScene.comboBarA, Integer.toString(BattleScene.player.stats[3]), 0));
      this.rightPanel.addItem(new TextLabel(0, 30, BattleScene.comboBarA, Integer.toString(BattleScene.player.stats[4]), 0));
      this.bottomPanel = new ScrollList(0, 0, 800, 480, 1);
      SpriteWidget bottomHeader = new SpriteWidget(0, 20);
      this.bottomPanel.addItem(bottomHeader);
      this.bottomPanel.addItem(new TextLabel(0, 35, BattleScene.comboBarA, Integer.toString(BattleScene.player.stats[14]), 1));
      // Runs after bottomHeader exists, because the panel's top is set to that header's height.
      this.bottomPanel.setBounds(this.bottomPanel.bounds.getLeft(), bottomHeader.bounds.getHeight(), this.bottomPanel.bounds.getWidth(), this.bottomPanel.bounds.getHeight(), 5);
      // Called here because scoreBoard was created at the top of init.
      refreshInfo();
      // Runs after all seven addCell calls, so the layout includes every button.
      this.stages[0].layoutCells();
      // The input cursor starts at the grid's first cell.
      cursorTarget = this.stages[0].cells[0][0];
      // The shared emitter is reset and reconfigured on every init, which replaces the defaults
      // set in Widget.init. Spawning is confined to a 400x20 strip at y 240.
      starEmitter.resetParticles();
      starEmitter.resetConfig();
      // Spawns one particle every 2 ticks with a vertical drift of -2 and no horizontal drift. The
      // delay range is -5 to 5 around a base delay of 45.
      starEmitter.spawnInterval = 2;
      starEmitter.spawnPerFrame = 1;
      starEmitter.driftY = -2;
      starEmitter.driftX = 0;
      starEmitter.spawnArea.setBounds(0, 240, 400, 20);
      starEmitter.setDelayRange(-5, 5);
      starEmitter.maxParticles = 0;
      starEmitter.baseDelay = 45;
   }

   @Override
   public final void release() {
      // Only delegates. The static labels, bars and scoreBoard stay referenced after release until
      // the next init replaces them.
      super.release();
   }
}
