/*
 * Platform entry point: resume creates the single BattleScene on first use, shows it and clears
 * input; pause forwards to the scene; destroy exits and clears both static references.
 */
package app.game;

import app.input.InputState;
import app.canvas.DisplayManager;
import mr.midlet.MonkeyLengendMMNETUpdate.GameBridge;

public class GameMidlet extends GameBridge {
	public static BattleScene gameWorld;
	public static GameMidlet instance2;

	public GameMidlet() {
		this.instance2=this;
	}

	@Override
	public final void resume() {
		if(gameWorld ==null) {
			gameWorld =new BattleScene();
		}
		DisplayManager.getInstance(instance2).setCurrent(gameWorld);
		InputState.reset();
	}

	@Override
	public final void pause() {
		gameWorld.onPause();
	}

	@Override
	public final void destroy() {
		instance2.releaseAndExit();
		instance2 = null;
		gameWorld = null;
	}



}
