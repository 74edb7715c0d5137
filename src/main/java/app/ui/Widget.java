/*
 * Provides the shared base that every panel scene extends. Static RichText panels, the star
 * particle emitter and their textures are created once, by the first init call, and are then
 * shared by all scenes. Each subclass fills stages with UnitGrid objects. drawStages paints those
 * grids, drawPanels paints the shared panels on top of them, and release disposes the grids.
 * update runs the warning-panel timeout and counts idle ticks. init must run before update,
 * drawPanels, hideHud or closePanels, because those methods use the static panels without checking
 * for null.
 */
package app.ui;

import app.game.GameUtils;
import app.input.InputState;
import com.game.particle.ParticleEmitter;
import com.game.particle.SpriteSpec;
import com.game.render.gl.AnimationData;
import com.game.ui.BaseSprite;
import com.game.ui.LayoutUtil;
import com.game.ui.Rect2;
import com.game.ui.RichText;
import com.game.ui.UnitGrid;
import com.game.ui.WindowSlots;
import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;

/**
 * Base of every SceneManager panel (formerly also named StageScene): manages the main panel
 * grid, popup panels, and supporting UI state.
 */
public class Widget {
   /**
    * Each entry is one grid. Only grids flagged needsLayout are drawn, and null entries are
    * skipped everywhere.
    */
   public UnitGrid[] stages;
   /**
    * Selects the grid that update checks; init resets it to 0.
    */
   public int stageIndex;
   public int slotIndex;
   public int rowIndex;
   /**
    * Idle counter, reset to 0 by init and by closePanels.
    */
   public int idleTicks;
   /**
    * How many update ticks the warning panel stays up without a key press. frameCount is static,
    * so all scenes share one countdown.
    */
   public static int frameLimit = 12;
   public static int frameCount = 0;
   public final int capacity;
   /**
    * Shared by every scene; FriendScreen.init points it at its close button.
    */
   public static BaseSprite cursorTarget;
   public static RichText pausePanel;
   public static RichText resultPanel;
   public static RichText hudPanel;
   public static RichText warnPanel;
   public static RichText tipPanel;
   public BaseSprite leftButton;
   public BaseSprite rightButton;
   public static BaseSprite pendingButton = null;
   public static ParticleEmitter starEmitter;
   public static BitmapSprite[] starTextures;
   public static int[] alphaCurve;

   /**
    * The constructor does not call init, so each subclass must call it itself, as FriendScreen
    * does.
    */
   public Widget() {
      this.capacity = 10;
      this.leftButton = null;
      this.rightButton = null;
   }

   /**
    * Draw order is stacking order: window slots go first, then each panel on top of the previous
    * one, so the tip panel ends up topmost. This needs init to have created every panel.
    */
   public static void drawPanels(CanvasPainter cp) {
      WindowSlots.paintSlots(cp);
      pausePanel.draw(cp);
      resultPanel.draw(cp);
      hudPanel.draw(cp);
      warnPanel.draw(cp);
      tipPanel.draw(cp);
   }

   /**
    * Turning the HUD off also frees its window slot, so the slot does not stay reserved while the
    * HUD is hidden.
    */
   public static void hideHud() {
      hudPanel.enabled = false;
      WindowSlots.resetSlot(hudPanel.windowId);
   }

   /**
    * While the warning is up, idle time is not counted. Otherwise idleTicks grows only on ticks
    * when neither the HUD nor the tip panel is shown.
    */
   public void update() {
      // Reads warnPanel directly, so it throws unless init has run.
      if(warnPanel.enabled) {
         // the warning closes on a key press or after frameLimit ticks
         ++frameCount;
         // For example, with frameLimit 12 the warning stays up for at most 12 calls, or until the
         // key mask 20480 is pressed.
         if(InputState.isPressed(20480) || frameCount >= frameLimit) {
            warnPanel.enabled = false;
            // Resetting here lets the next warning start a full countdown.
            frameCount = 0;
            WindowSlots.resetSlot(warnPanel.windowId);
         }
      } else {
         if(!hudPanel.enabled && !tipPanel.enabled) {
            ++this.idleTicks;
         }

         if(this.stages != null && this.stages[this.stageIndex] != null && this.stages[this.stageIndex].cells == null) {
         }
      }
   }

   public void onInput(int startX, int startY, byte state) {
   }

   /**
    * Extras are drawn before cells, so cells appear over them. A grid flagged needsLayout must
    * have a non-null cells array. Rows inside it may be null.
    */
   public void drawStages(CanvasPainter cp) {
      // The stages null check is repeated on every pass of the loop.
      for(int i = 0; this.stages != null && i < this.stages.length; ++i) {
         if(this.stages[i] != null) {
            UnitGrid p = this.stages[i];
            if(p.needsLayout) {
               if(p.extras != null) {
                  for(int j = 0; j < p.extras.length && p.extras != null; ++j) {
                     if(p.extras[j] != null) {
                        p.extras[j].draw(cp);
                     }
                  }
               }

               for(int row = 0; row < p.cells.length; ++row) {
                  for(int col = 0; p.cells[row] != null && col < p.cells[row].length; ++col) {
                     if(p.cells[row][col] != null) {
                        p.cells[row][col].draw(cp);
                     }
                  }
               }

               if(p.scrollBar != null && p.sortedCells != null && p.sortedCells.length != 0) {
                  // number of scroll positions, at least one
                  int pageCount;
                  if(p.sortedCells == null) {
                     pageCount = 1;
                  } else {
                     // Rows needed is the ceiling of cells divided by columns. Scroll positions
                     // are those rows minus the visible rows plus one. Example: 23 cells in 4
                     // columns need 6 rows, and with 3 visible rows that gives 6 - 3 + 1 = 4
                     // positions. columns must not be zero.
                     pageCount = p.sortedCells.length / p.columns + (p.sortedCells.length % p.columns == 0?0:1);
                     pageCount = pageCount - p.rows + 1;
                  }

                  // When the cells fit inside the visible rows, the count drops to zero or below.
                  // For example, 5 cells in 4 columns with 3 rows give 2 - 3 + 1 = 0, which is
                  // clamped to 1.
                  if(pageCount <= 1) {
                     pageCount = 1;
                  }

                  // A page beyond the last position is shown as the last page, and p.page itself
                  // is left unchanged.
                  if(p.page > pageCount) {
                     p.scrollBar.setValue(pageCount, pageCount);
                  } else {
                     p.scrollBar.setValue(p.page, pageCount);
                  }

                  // The scroll bar is drawn after its value is set, so it always shows the current
                  // page.
                  p.scrollBar.draw(cp);
               }
            }
         }
      }

   }

   /**
    * Panels, star textures and the emitter are static and built only on the first call, so every
    * scene shares them. The per-scene indices and idle counter are reset on every call.
    */
   public void init() {
      // The shared animation cache is installed before any panel or grid is created.
      AnimationData.setAnimations(LayoutUtil.animationCache);
      this.idleTicks = 0;
      this.stageIndex = 0;
      this.slotIndex = 0;
      this.rowIndex = 0;
      if(pausePanel == null) {
         pausePanel = new RichText((byte)0, 6);
         pausePanel.setAlignment((byte)1);
      }

      if(resultPanel == null) {
         resultPanel = new RichText((byte)2, 6);
         resultPanel.setAlignment((byte)1);
      }

      if(hudPanel == null) {
         hudPanel = new RichText((byte)1, 3);
      }

      if(warnPanel == null) {
         warnPanel = new RichText((byte)2, 3);
      }

      if(tipPanel == null) {
         tipPanel = new RichText((byte)1, 3);
      }

      // Loads five frames, "particle/star/0" through "particle/star/4".
      if(starTextures == null) {
         starTextures = new BitmapSprite[5];

         for(int j = 0; j < 5; ++j) {
            // Texture paths are passed without a file extension and resolved by
            // GameUtils.loadImage.
            starTextures[j] = GameUtils.loadImage("particle/star/" + j);
         }
      }

      if(starEmitter == null) {
         // alphaCurve is already filled by the static initializer at this point, so the sprite
         // spec never receives null.
         starEmitter = new ParticleEmitter(100, 2, 1, 50);
         starEmitter.spec = new SpriteSpec(starTextures, alphaCurve);
         starEmitter.spawnArea = new Rect2(0, 480, 800, 0);
         // A drift of -2 lowers y by 2 pixels every frame, so a star rises about 100 pixels over
         // its 50-frame life.
         starEmitter.driftY = -2;
         starEmitter.driftX = 0;
      }

   }

   /**
    * Disposes every widget of every grid and nulls the references, then drops the stage array. The
    * static panels and emitter are kept for later scenes.
    */
   public void release() {
      // Each widget is disposed before its reference is nulled, and the grid arrays are nulled
      // afterwards. Running release twice is harmless because stages is null after the first call.
      if(this.stages != null) {
         for(int i = 0; i < this.stages.length; ++i) {
            if(this.stages[i] != null) {
               UnitGrid p = this.stages[i];
               int j;
               if(p.extras != null) {
                  for(j = 0; j < p.extras.length; ++j) {
                     if(p.extras[j] != null) {
                        p.extras[j].dispose();
                        p.extras[j] = null;
                     }
                  }

                  p.extras = null;
               }

               if(p.cells != null) {
                  for(j = 0; j < p.cells.length; ++j) {
                     int jj;
                     for(jj = 0; p.cells[j] != null && jj < p.cells[j].length; ++jj) {
                        if(p.cells[j][jj] != null) {
                           p.cells[j][jj].dispose();
                           p.cells[j][jj] = null;
                        }
                     }

                     p.cells[j] = null;
                  }

                  p.cells = null;
               }

               if(p.sortedCells != null) {
                  for(j = 0; j < p.sortedCells.length; ++j) {
                     if(p.sortedCells[j] != null) {
                        p.sortedCells[j].dispose();
                        p.sortedCells[j] = null;
                     }
                  }
               }

               p.sortedCells = null;
               if(p.cellRects != null) {
                  for(j = 0; j < p.cellRects.length; ++j) {
                     p.cellRects[j] = null;
                  }

                  p.cellRects = null;
               }

               // Drops the units reference without disposing its contents.
               p.units = null;
               if(p.scrollBar != null) {
                  p.scrollBar.release();
               }

               this.stages[i] = null;
            }
         }
      }

      // After this, drawStages draws nothing until a subclass builds new stages.
      this.stages = null;
   }

   /**
    * Only panels that are currently open give their window slot back, and both then end up closed.
    * This needs init to have run.
    */
   public final void closePanels() {
      // Closing the panels counts as activity, so idle time starts again from zero.
      this.idleTicks = 0;
      if(pausePanel.enabled) {
         WindowSlots.resetSlot(pausePanel.windowId);
      }

      if(resultPanel.enabled) {
         WindowSlots.resetSlot(resultPanel.windowId);
      }

      // Both panels are disabled even if they were not open, which makes the call idempotent.
      pausePanel.enabled = false;
      resultPanel.enabled = false;
   }

   static {
      // The fade curve is symmetric: it climbs 0 to 4 over five steps and falls back to 0 over the
      // next five.
      int[] curve = new int[10];
      curve[0] = 0;
      curve[1] = 1;
      curve[2] = 2;
      curve[3] = 3;
      curve[4] = 4;
      curve[5] = 4;
      curve[6] = 3;
      curve[7] = 2;
      curve[8] = 1;
      curve[9] = 0;
      alphaCurve = curve;
   }
}
