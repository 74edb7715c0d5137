/*
 * Shows 26 sprites from layout group 55 over a dimmed frame, with a back button. Input checks the
 * back button first: action 1 on it closes panels and goes to screen 101; otherwise action 1
 * inside slot 3 closes panels and starts billing with code 13.
 */
package app.ui;

import app.game.BattleScene;
import app.game.GameUtils;
import app.res.SoundManager;

import com.game.ui.Button2;
import com.game.ui.LayoutUtil;
import com.game.ui.SpriteWidget;

import app.canvas.CanvasPainter;

public final class CollectionScreen extends Widget {
	SpriteWidget[] slots;
    Button2 backButton;
    public CollectionScreen()
    {
        init();
    }

    @Override
    public final void update()
    {
        super.update();
    }

    @Override
    public final void onInput(int x, int y, byte action)
    {
    	if(backButton.handleTouch(x, y, action))
        {
            if(action == 1)
            {
                closePanels();
                BattleScene.setScreen(101);
            }
        }else if(this.slots[3].bounds.contains(x, y) && action == 1){
            // slot 3 starts a purchase
            closePanels();
            BattleScene.billing.a((byte) 13);
        }

    }

    @Override
    public final void drawStages(CanvasPainter cp)
    {
        BattleScene.drawFrame(cp);
        // Covers the whole 800x480 area with black at alpha 0xaa, so the frame shows through
        // dimmed under the slots.
        GameUtils.drawWithClip(cp, 0, 0, 800, 480, 0xaa000000);
        super.drawStages(cp);
        drawPanels(cp);
        
        // Must match the 26 slots created in init.
        for(int i=0;i<26;i++)
        {	
        	slots[i].draw(cp);
        }
        
        backButton.draw(cp);

    }

    @Override
    public final void init()
    {   
        LayoutUtil.loadGroups(25);
        LayoutUtil.loadGroups(26);
        super.init();
        slots=new SpriteWidget[26];
        for(int i=0;i<26;i++){
        	// Slot i shows entry i+1 of group 55, so slot 3 is entry 4.
        	slots[i]=new SpriteWidget(55,i+1);
        }
        
        backButton = new Button2(0, 22);
        backButton.setIndex(SoundManager.BUTTON);
        // Keeps the button's left, width and height but sets its top to 480, the bottom of the
        // 800x480 area.
        backButton.setBounds(backButton.bounds.getLeft(), 480, backButton.bounds.getWidth(), backButton.bounds.getHeight(), 8);
        backButton.setEnabled(true);
        
    }

    @Override
    public final void release()
    {
        super.release();
    }

}
