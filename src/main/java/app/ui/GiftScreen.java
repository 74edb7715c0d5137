/*
 * Shows four gift packages, previews the selected one and grants its items once
 * BattleScene.bonusPoints reaches that gift's threshold. Each gift maps, through dataOffset, to
 * four GameData table rows, and each row value picks a mobSkillsB row holding up to four (kind,
 * id, count) triples in columns 0 to 11. selectGift and giveGift walk this same layout, one to
 * build preview text and one to add items to BattleScene.player. A gift tap calls selectGift,
 * which stores selectedGift and enables claimButton; claimButton then checks the threshold and
 * BattleScene.flagArray before granting, marking, sending and saving.
 */
package app.ui;

import app.game.BattleScene;
import app.game.GameUtils;
import game.actor.Player;
import app.res.SoundManager;
import game.save.GameSaver;
import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import com.game.ui.Button2;
import com.game.ui.RichText;
import com.game.ui.SpriteWidget;
import com.game.ui.TextLabel;
import com.game.ui.UnitGrid;
import app.canvas.CanvasPainter;

public final class GiftScreen extends Widget 
{
	Button2 backButton;
	Button2 gift0Button;
	Button2 gift1Button;
	Button2 gift2Button;
	Button2 gift3Button;
	
	TextLabel diamondText;
	public RichText previewWidget;
	
	public Button2 claimButton;
	
	/**
	 * First table row of gift 0; gift n reads rows dataOffset + 4n to dataOffset + 4n + 3, so with
	 * 71 gift 2 uses rows 79 to 82.
	 */
	public short dataOffset;
	
	/**
	 * 0 to 3 for the gift last tapped, or -1 while none is chosen; the claim handler treats -1 as
	 * nothing selected.
	 */
	public int selectedGift;
		
	public GiftScreen()
	{
		dataOffset = 71;
		selectedGift = -1;
		init();
	}
	
	/**
	 * Adds every item listed in the four rows of gift var_index to the player; a negative index
	 * does nothing.
	 */
	private void giveGift(int var_index)
	{
		if(var_index >= 0)
		{
			// each gift uses four consecutive table rows starting at dataOffset
			short var_id0 = GameData.getTableValue(dataOffset + var_index * 4, 1);
			short var_id1 = GameData.getTableValue(dataOffset + var_index * 4 + 1, 1);
			short var_id2 = GameData.getTableValue(dataOffset + var_index * 4 + 2, 1);
			short var_id3 = GameData.getTableValue(dataOffset + var_index * 4 + 3, 1);
			
			short var_category = 0;
			
			for(int i = 0; i < 4; i++)
			{
				if(i == 0)
				{
					var_category = var_id0;
				}
				else if(i == 1)
				{
					var_category = var_id1;
				}
				else if(i == 2)
				{
					var_category = var_id2;
				}
				else
				{
					var_category = var_id3;
				}
				
				for(int j = 0; j < 4; j++)
				{
					// Column j*3+2 is the count, and zero or less means triple j is empty. Column
					// j*3 is the kind: 0 passes 0 to createItem, any other value passes 1; column
					// j*3+1 is the item id.
					if(GameData.mobSkillsB[var_category][j * 3 + 2] > 0)
					{
						Equipment item;
						
						if(GameData.mobSkillsB[var_category][j * 3] == 0)
						{
							item = Equipment.createItem((byte)0, GameData.mobSkillsB[var_category][j * 3 + 1]);
						}
						else
						{
							item = Equipment.createItem((byte)1, GameData.mobSkillsB[var_category][j * 3 + 1]);
						}
						
						// The same Equipment object is added count times, so a count of 3 makes
						// three addItem calls, each wrapped in drop logging.
						for(int o = 0; o < GameData.mobSkillsB[var_category][j * 3 + 2]; o++)
						{
							Player.setDropLogging(true);
							BattleScene.player.addItem(item);
							Player.setDropLogging(false);
						}
					}
				}
			}
			
			// var_category still holds var_id3 from the last loop pass, so that value is appended
			// to the message.
			BattleScene.showMessage("恭喜您获得礼包" + var_category);
		}
	}
	
	/**
	 * Builds the preview text for gift var_index from the same rows and triples giveGift uses,
	 * then enables claimButton. The text opens with mobNames column 1 of the first row as its own
	 * line; var_index is used without a range check.
	 */
	private void selectGift(int var_index)
	{
		selectedGift = var_index;
		
		short var_id0 = GameData.getTableValue(dataOffset + var_index * 4, 1);
		short var_id1 = GameData.getTableValue(dataOffset + var_index * 4 + 1, 1);
		short var_id2 = GameData.getTableValue(dataOffset + var_index * 4 + 2, 1);
		short var_id3 = GameData.getTableValue(dataOffset + var_index * 4 + 3, 1);
		
		short var_category = 0;
		
		String var_names = GameData.mobNames[var_id0][1] + "|";
		
		int itemCount = 0;
		
		for(int i = 0; i < 4; i++)
		{
			if(i == 0)
			{
				var_category = var_id0;
			}
			else if(i == 1)
			{
				var_category = var_id1;
			}
			else if(i == 2)
			{
				var_category = var_id2;
			}
			else
			{
				var_category = var_id3;
			}
			
			for(int j = 0; j < 4; j++)
			{
				if(GameData.mobSkillsB[var_category][j * 3 + 2] > 0)
				{
					// two entries per line
					if(itemCount % 2 == 0 && itemCount != 0)
					{
						var_names = var_names + "|";
					}
					
					// Kind 0 reads column 0 of mobStats and mobNames, any other kind petStats and
					// petNames. Each entry is '#2,30,' + stat + '#' + name + '*' + count, so stat
					// 12, name N, count 3 gives '#2,30,12#N*3'.
					if(GameData.mobSkillsB[var_category][j * 3] == 0)
					{
						var_names = var_names + "#2,30," + GameData.mobStats[GameData.mobSkillsB[var_category][j * 3 + 1]][0] + "#" + GameData.mobNames[GameData.mobSkillsB[var_category][j * 3 + 1]][0] + "*" + GameData.mobSkillsB[var_category][j * 3 + 2];
						itemCount++;
					}
					else
					{
						var_names = var_names + "#2,30," + GameData.petStats[GameData.mobSkillsB[var_category][j * 3 + 1]][0] + "#" + GameData.petNames[GameData.mobSkillsB[var_category][j * 3 + 1]][0] + "*" + GameData.mobSkillsB[var_category][j * 3 + 2];
						itemCount++;
					}
				}
			}
		}
		
		previewWidget.setText(var_names);
		claimButton.setEnabled(true);
	}
	
	public final void update()
	{
		super.update();
	}
	
	/**
	 * Each action fires only on type 1. If a button reports a touch of another type, the else-if
	 * falls through and the later buttons still receive it.
	 */
	public final void onInput(int x, int y, byte type)
	{
		if(backButton.handleTouch(x, y, type) && type == 1)
		{
			BattleScene.setScreen(39);
		}
		else if(gift0Button.handleTouch(x, y, type) && type == 1)
		{
			selectGift(0);
		}
		else if(gift1Button.handleTouch(x, y, type) && type == 1)
		{
			selectGift(1);
		}
		else if(gift2Button.handleTouch(x, y, type) && type == 1)
		{
			selectGift(2);
		}
		else if(gift3Button.handleTouch(x, y, type) && type == 1)
		{
			selectGift(3);
		}
		else if(claimButton.handleTouch(x, y, type) && type == 1)
		{
			if(selectedGift == -1)
			{
				BattleScene.showMessage("未选择礼包");
			}
			else
			{
				// The cases differ only in threshold: 5, 10, 20 and 30 for gifts 0 to 3.
				// flagArray, indexed by gift, blocks a second grant.
				switch(selectedGift)
				{
					case 0:
						if(BattleScene.bonusPoints >= 5)
						{
							if(!BattleScene.flagArray[selectedGift])
							{
								// Items and flag are updated before sendGiftData and saveSlot run;
								// the save goes to SaveSlotScreen.selectedSlot.
								giveGift(selectedGift);
								BattleScene.flagArray[selectedGift] = true;
								BattleScene.sendGiftData();
								GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
							}
							else
							{
								BattleScene.displayText("此礼包已经领取过了");
							}
						}
						else
						{
							BattleScene.displayText("消费值未达到领取此礼包的条件");
						}
						break;
					case 1:
						if(BattleScene.bonusPoints >= 10)
						{
							if(!BattleScene.flagArray[selectedGift])
							{
								giveGift(selectedGift);
								BattleScene.flagArray[selectedGift] = true;
								BattleScene.sendGiftData();
								GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
							}
							else
							{
								BattleScene.displayText("此礼包已经领取过了");
							}
						}
						else
						{
							BattleScene.displayText("消费值未达到领取此礼包的条件");
						}
						break;
					case 2:
						if(BattleScene.bonusPoints >= 20)
						{
							if(!BattleScene.flagArray[selectedGift])
							{
								giveGift(selectedGift);
								BattleScene.flagArray[selectedGift] = true;
								BattleScene.sendGiftData();
								GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
							}
							else
							{
								BattleScene.displayText("此礼包已经领取过了");
							}
						}
						else
						{
							BattleScene.displayText("消费值未达到领取此礼包的条件");
						}
						break;
					case 3:
						if(BattleScene.bonusPoints >= 30)
						{
							if(!BattleScene.flagArray[selectedGift])
							{
								giveGift(selectedGift);
								BattleScene.flagArray[selectedGift] = true;
								BattleScene.sendGiftData();
								GameSaver.saveSlot(SaveSlotScreen.selectedSlot);
							}
							else
							{
								BattleScene.displayText("此礼包已经领取过了");
							}
						}
						else
						{
							BattleScene.displayText("消费值未达到领取此礼包的条件");
						}
						break;
				}
			}
		}
	}
	
	/**
	 * Draws the battle frame, a fill over the 800x480 area, then stages and panels. previewWidget
	 * belongs to no stage, so it is drawn here last, over a rounded, vertically graded backing
	 * shown only while it is enabled.
	 */
	public final void drawStages(CanvasPainter g1)
	{
		BattleScene.drawFrame(g1);
		GameUtils.drawWithClip(g1, 0, 0, 800, 480, -1442840576);
		super.drawStages(g1);
		drawPanels(g1);
		
		if(previewWidget.enabled)
		{
			g1.setLinearGradient(previewWidget.bounds.getLeft(), previewWidget.bounds.getTop(), previewWidget.bounds.getLeft(), previewWidget.bounds.getTop() + previewWidget.bounds.getHeight(), ItemListScreen.gradientColors, ItemListScreen.gradientStops);
			g1.setColor(-16777216);
			g1.fillRoundRect(previewWidget.bounds.getLeft(), previewWidget.bounds.getTop(), previewWidget.bounds.getWidth(), previewWidget.bounds.getHeight(), 5, 5);
			// Clearing the shader keeps the gradient off later fills.
			g1.clearShader();
		}
		
		previewWidget.draw(g1);
	}
	
	/**
	 * Builds one UnitGrid stage; only the back button is added with addCell, the rest with
	 * addExtra. cursorTarget is read from the grid's offset cell after layoutCells.
	 */
	public final void init()
	{
		super.init();
		
		stages = new UnitGrid[1];
		
		stages[0] = new UnitGrid(0, 1, 1, 14);
		stages[0].addExtra(new SpriteWidget(50, 1));
		stages[0].addExtra(new SpriteWidget(50, 19));
		stages[0].addExtra(new SpriteWidget(50, 6));
		
		// The label text comes from bonusPoints only here.
		diamondText = new TextLabel(50, 7, BattleScene.comboBarA, Integer.toString(BattleScene.bonusPoints), 1);
		
		stages[0].addExtra(diamondText);
		
		backButton = (Button2)stages[0].addCell(new Button2(0, 22));
		backButton.setIndex(SoundManager.BUTTON);
		
		gift0Button = (Button2)stages[0].addExtra(new Button2(50, 2));
		gift0Button.setIndex(SoundManager.BUTTON);
		
		gift1Button = (Button2)stages[0].addExtra(new Button2(50, 3));
		gift1Button.setIndex(SoundManager.BUTTON);
		
		gift2Button = (Button2)stages[0].addExtra(new Button2(50, 4));
		gift2Button.setIndex(SoundManager.BUTTON);
		
		gift3Button = (Button2)stages[0].addExtra(new Button2(50, 5));
		gift3Button.setIndex(SoundManager.BUTTON);
		
		previewWidget = new RichText(50, 20, 20);
		previewWidget.textColor = 12625026;
		
		claimButton = (Button2)stages[0].addExtra(new Button2(50, 24));
		claimButton.setIndex(SoundManager.BUTTON);
		// Claim stays disabled until selectGift enables it.
		claimButton.setEnabled(false);
		
		stages[0].layoutCells();
		
		cursorTarget = stages[stageIndex].cells[stages[stageIndex].offsetY][stages[stageIndex].offsetX];
	}
	
	public final void release()
	{
		super.release();
	}
}
