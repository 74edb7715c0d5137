/*
 * A level-select map serving two callers, chosen by the static mode: 0 starts from a save slot, 1
 * from within play. onEnter works out the highest open cell, lays out 18 spaced cells in a
 * scrolling list with locks past that cell, and installs a bent mesh on BattleScene.instance;
 * onDispose clears it. Touches go to the list, then the exit button, then the header, and a debug
 * mode can step the mesh points. The selected index picks a map id from GameData rows starting at
 * 87.
 */
package app.scene;

import app.game.BattleScene;
import game.actor.Player;
import app.res.SoundManager;
import app.ui.SaveSlotScreen;
import com.dralafen.items.GameData;
import com.game.ui.Button2;
import com.game.ui.LayoutUtil;
import com.game.ui.Rect2;
import com.game.ui.ScrollList;
import com.game.ui.SpriteWidget;
import com.dranevia.mesh.ClothMesh;
import com.dranevia.mesh.ScreenMesh;
import app.canvas.CanvasPainter;

public final class MapScreen implements Scene {
	/**
	 * Set before entry: 0 reads the save slot's value and draws the menu background, 1 reads the
	 * player's stats and draws the live frame.
	 */
	public static byte mode = 0;
	public static int savedLevel = 0;
	SpriteWidget topBar;
	SpriteWidget bottomBar;
	Button2 header;
	Rect2 levelList;
	ScrollList gridView;
	Button2 exitButton;
	ScreenMesh linkGrid;
	/**
	 * The highest open cell index, one less than the stored progress. For example, progress 3
	 * gives 2, so cells 0..2 open and 3..17 get a lock and refuse confirmation.
	 */
	int unlockedCount;
	/**
	 * When true, onRender draws the mesh lines and touches with state 4 step the mesh points.
	 */
	boolean debugGrid = false;
	int debugStep = 0;
	/**
	 * The debug lines and the entry bends address point columns 0..4 and rows 0..5, so changing
	 * these sizes means changing those fixed indexes too.
	 */
	public int gridColumns = 4;
	public int gridRows = 5;

	public final void onEnter() {
		LayoutUtil.pushLayout();
		unlockedCount = 0;
		// Any slot other than 0 or 1 leaves unlockedCount at 0, so only the first cell stays open.
		switch (SaveSlotScreen.selectedSlot) {
		case 0:
			if (mode == 0) {
				unlockedCount = SaveSlotScreen.slot0Extra0 - 1;
			} else {
				unlockedCount = BattleScene.player.stats[42] - 1;
			}
			break;
		case 1:
			if (mode == 0) {
				unlockedCount = SaveSlotScreen.slot1Extra0 - 1;
			} else {
				unlockedCount = BattleScene.player.stats[42] - 1;
			}
			break;
		}

		topBar = new SpriteWidget(0, 3);
		// Both bars keep their left, width and height but get a top of minus their own height.
		topBar.setBounds(topBar.bounds.getLeft(), -topBar.bounds.getHeight(), topBar.bounds.getWidth(),
				topBar.bounds.getHeight(), 5);
		bottomBar = new SpriteWidget(53, 4);
		bottomBar.setBounds(bottomBar.bounds.getLeft(), -bottomBar.bounds.getHeight(), bottomBar.bounds.getWidth(),
				bottomBar.bounds.getHeight(), 8);
		header = new Button2(0, 22);
		header.setIndex(SoundManager.BUTTON);
		// The header's left edge is set to 800, the right edge of the 800 by 480 area filled in
		// onRender.
		header.setBounds(800, header.bounds.getTop(), header.bounds.getWidth(), header.bounds.getHeight(), 8);
		levelList = new Rect2(LayoutUtil.getRect(53, 1));
		Rect2 gridBounds = new Rect2(LayoutUtil.getRect(53, 3));
		// The list is widened by 40, the same gap that the loop below adds between cells.
		gridView = new ScrollList(gridBounds.getLeft(), gridBounds.getTop(), gridBounds.getWidth() + 40,
				gridBounds.getHeight(), 18);

		// Each cell is a base sprite plus cellA, cellB and cellC showing layer index; the base
		// shifts right by (width + 40) per index, so a width of 100 puts cell 2 at left + 280.
		for (int index = 0; index < 18; index++) {
			SpriteWidget cell = new SpriteWidget(53, 3);
			SpriteWidget cellB = new SpriteWidget(53, 6);
			SpriteWidget cellA = new SpriteWidget(53, 5);
			cellA.setFrame2(1);
			cellA.setLayer(index);
			SpriteWidget cellC = new SpriteWidget(53, 9);
			cellC.setFrame2(1);
			cellC.setLayer(index);
			cellB.setFrame2(1);
			cellB.setLayer(index);
			int baseX = cell.bounds.getLeft();
			// Offsets are taken before the base cell moves, against its original left edge baseX,
			// so each part keeps its position relative to the base.
			int offset = cellB.bounds.getLeft() - baseX;
			cell.bounds.setBounds(cell.bounds.getLeft() + (cell.bounds.getWidth() + 40) * index, cell.bounds.getTop(),
					cell.bounds.getWidth(), cell.bounds.getHeight());
			cellB.bounds.setBounds(offset + cell.bounds.getLeft(), cellB.bounds.getTop(), cellB.bounds.getWidth(),
					cellB.bounds.getHeight());

			int offsetA = cellA.bounds.getLeft() - baseX;
			cellA.bounds.setBounds(offsetA + cell.bounds.getLeft(), cellA.bounds.getTop(), cellA.bounds.getWidth(),
					cellA.bounds.getHeight());
			int offsetC = cellC.bounds.getLeft() - baseX;
			cellC.bounds.setBounds(offsetC + cell.bounds.getLeft(), cellC.bounds.getTop(), cellC.bounds.getWidth(),
					cellC.bounds.getHeight());
			gridView.addItem(cell);
			gridView.addItem(cellB);
			gridView.addItem(cellA);
			gridView.addItem(cellC);
			// Cells past unlockedCount get a lock sprite placed with the same base offset.
			if (index > unlockedCount) {
				SpriteWidget cellLock = new SpriteWidget(53, 11);
				int offsetLock = cellLock.bounds.getLeft() - baseX;
				cellLock.bounds.setBounds(cell.bounds.getLeft() + offsetLock, cellLock.bounds.getTop(),
						cellLock.bounds.getWidth(), cellLock.bounds.getHeight());
				gridView.addItem(cellLock);
			}
		}

		gridView.startInertia();
		exitButton = new Button2(53, 10);
		exitButton.setBounds(exitButton.bounds.getLeft(), 480, exitButton.bounds.getWidth(),
				exitButton.bounds.getHeight(), 8);
		exitButton.setIndex(SoundManager.BUTTON);
		linkGrid = new ScreenMesh(gridColumns, gridRows);
		// The mesh is applied through BattleScene.instance while this screen is shown; onDispose
		// sets it back to null.
		BattleScene.instance.setMesh(linkGrid);
		// 修改网格变量，使它们不对齐
		linkGrid.setPointAt(0, 2, linkGrid.getX(0, 2), linkGrid.getY(0, 2) - 50.0F);
		linkGrid.setPointAt(0, 3, linkGrid.getX(0, 3), linkGrid.getY(0, 3) + 50.0F);
		// Points (0,2) and (4,2) move up by 50 and (0,3) and (4,3) down by 50, bending the left
		// and right edges the same way.
		linkGrid.setPointAt(4, 2, linkGrid.getX(4, 2), linkGrid.getY(4, 2) - 50.0F);
		linkGrid.setPointAt(4, 3, linkGrid.getX(4, 3), linkGrid.getY(4, 3) + 50.0F);

		// In mode 1, the current stage is recorded on entry.
		if (mode == 1) { 
			savedLevel = BattleScene.currentStage;
		}
	}
	
	public final void onDispose() {
		BattleScene.instance.setMesh((ClothMesh) null);
		if (mode == 0) { 
			LayoutUtil.popLayout();
		}
	}
	
	public final void onUpdate() {
		gridView.updateScroll();
	}
	
	public final void onRender(CanvasPainter paint) {
		// Mode 0 draws the menu background and mode 1 the game frame; both are dimmed by a
		// half-opaque black fill over 800 by 480.
		if (mode == 0) { 
			MenuScene2.drawMenuBackground(paint);
			paint.fillRectWithColor(0, 0, 800, 480, 0x7F000000);
		}
		else if (mode == 1) { 
			BattleScene.drawFrame(paint);
			paint.fillRectWithColor(0, 0, 800, 480, 0x7F000000);
		}

		topBar.draw(paint);
		bottomBar.draw(paint);
		header.draw(paint);
		gridView.draw(paint);
		exitButton.draw(paint);
		// Six lines join point columns 0 and 4 on rows 0..5, then five lines join rows 0 and 5 on
		// columns 0..4.
		if (debugGrid) {
			paint.setColor(0x00FF0000);
			paint.drawLine((int) linkGrid.getX(0, 0), (int) linkGrid.getY(0, 0), (int) linkGrid.getX(4, 0),
					(int) linkGrid.getY(4, 0));
			paint.drawLine((int) linkGrid.getX(0, 1), (int) linkGrid.getY(0, 1), (int) linkGrid.getX(4, 1),
					(int) linkGrid.getY(4, 1));
			paint.drawLine((int) linkGrid.getX(0, 2), (int) linkGrid.getY(0, 2), (int) linkGrid.getX(4, 2),
					(int) linkGrid.getY(4, 2));
			paint.drawLine((int) linkGrid.getX(0, 3), (int) linkGrid.getY(0, 3), (int) linkGrid.getX(4, 3),
					(int) linkGrid.getY(4, 3));
			paint.drawLine((int) linkGrid.getX(0, 4), (int) linkGrid.getY(0, 4), (int) linkGrid.getX(4, 4),
					(int) linkGrid.getY(4, 4));
			paint.drawLine((int) linkGrid.getX(0, 5), (int) linkGrid.getY(0, 5), (int) linkGrid.getX(4, 5),
					(int) linkGrid.getY(4, 5));

			paint.drawLine((int) linkGrid.getX(0, 0), (int) linkGrid.getY(0, 0), (int) linkGrid.getX(0, 5),
					(int) linkGrid.getY(0, 5));
			paint.drawLine((int) linkGrid.getX(1, 0), (int) linkGrid.getY(1, 0), (int) linkGrid.getX(1, 5),
					(int) linkGrid.getY(1, 5));
			paint.drawLine((int) linkGrid.getX(2, 0), (int) linkGrid.getY(2, 0), (int) linkGrid.getX(2, 5),
					(int) linkGrid.getY(2, 5));
			paint.drawLine((int) linkGrid.getX(3, 0), (int) linkGrid.getY(3, 0), (int) linkGrid.getX(3, 5),
					(int) linkGrid.getY(3, 5));
			paint.drawLine((int) linkGrid.getX(4, 0), (int) linkGrid.getY(4, 0), (int) linkGrid.getX(4, 5),
					(int) linkGrid.getY(4, 5));
		}
	}
	
	public final void onInput(int x, int y, byte state) {
		// Every touch reaches the list first, so its selectedIndex is current before the buttons
		// are tested.
		gridView.handleTouch(x, y, state);

		// A hit on exitButton with any state other than 1 still falls through, so header also gets
		// that touch.
		if (exitButton.handleTouch(x, y, state) && state == 1) {
			if (unlockedCount < gridView.selectedIndex) {// 如果当前尚未开启关卡
				BattleScene.showMessage("当前关卡未开启,请在剧情激活关卡后重试!");
			} else {
				// The map id is column 1 of GameData row selectedIndex + 87; cell 0 reads row 87
				// and cell 17 reads row 104.
				short mapID = GameData.getTableValue(gridView.selectedIndex + 87, 1);
				Player.skipPositionCopy = true;
				if (mode == 0) {
					SaveSlotScreen.loadGame(SaveSlotScreen.selectedSlot, mapID);
				} else if (mode == 1) {
					// Mode 1 passes the touch coordinates on to renderWorld.
					BattleScene.renderWorld(mapID, x, y, 0);
				}
			}
		} else if (header.handleTouch(x, y, state) && state == 1) {
			if (mode == 0) {
				// The header leaves for screen 16 from mode 0 and screen 4 from mode 1.
				BattleScene.setScreen(16);
			} else if (mode == 1) {
				BattleScene.setScreen(4);
			}
		} else if (debugGrid && state == 4) {
			// Steps 1..4 apply the entry bends again, steps 5..8 undo them, and a multiple of 9
			// does nothing, so every nine touches return the points to where they started.
			debugStep++;
			switch (debugStep % 9) {
			case 1:
				linkGrid.setPointAt(0, 2, linkGrid.getX(0, 2), linkGrid.getY(0, 2) - 50.0F);
				break;
			case 2:
				linkGrid.setPointAt(0, 3, linkGrid.getX(0, 3), linkGrid.getY(0, 3) + 50.0F);
				break;
			case 3:
				linkGrid.setPointAt(4, 2, linkGrid.getX(4, 2), linkGrid.getY(4, 2) - 50.0F);
				break;
			case 4:
				linkGrid.setPointAt(4, 3, linkGrid.getX(4, 3), linkGrid.getY(4, 3) + 50.0F);
				break;
			case 5:
				linkGrid.setPointAt(0, 2, linkGrid.getX(0, 2), linkGrid.getY(0, 2) + 50.0F);
				break;
			case 6:
				linkGrid.setPointAt(0, 3, linkGrid.getX(0, 3), linkGrid.getY(0, 3) - 50.0F);
				break;
			case 7:
				linkGrid.setPointAt(4, 2, linkGrid.getX(4, 2), linkGrid.getY(4, 2) + 50.0F);
				break;
			case 8:
				linkGrid.setPointAt(4, 3, linkGrid.getX(4, 3), linkGrid.getY(4, 3) - 50.0F);
				break;
			}
		}
	}
}
