package app.ui;

import android.content.DialogInterface;
import app.game.BattleScene;
import com.dralafen.items.GameData;

final class ReturnToMapListener
implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// On the world map it returns straight to screen 101 with no experience cost.
		if (BattleScene.onWorldMap)
		{
			BattleScene.setScreen(101);
		}
		else
		{
			//扣除经验  
			BattleScene.player.stats[7] -= BattleScene.player.stats[7] * 30 / 100;
			BattleScene.pageMode = 2;
			BattleScene.setStage(GameData.itemStatTable[MainMenuScreen.levelIndex][1]);
		}
	}
}
