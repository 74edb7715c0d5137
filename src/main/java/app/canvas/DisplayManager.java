package app.canvas;

import mr.midlet.MonkeyLengendMMNETUpdate.GameBridge;

/**
 * DisplayManager - 
 * Displayable 의 현재 표시 상태 관리
 * AndroidDisplay 의 형태가 아닌 추상화된 형태를 제공
 * (Screen > **DisplayManager** > AndroidDisplay ...)
 */
public final class DisplayManager {

	// 싱글톤 타입 관리
    protected final GameBridge screen;
	private AndroidDisplay display;
	private static DisplayManager instance;
	
	private DisplayManager(GameBridge screen, AndroidDisplay display) {
		this.screen = screen;
		this.display = display;
	}
	
	/**
	 * 싱글톤 초기화
	 */
    public static DisplayManager getInstance(GameBridge screen) {
        if(instance == null) {
    		// The display is fetched once and kept even if the shared display is later replaced.
    		AndroidDisplay display = AndroidDisplay.getOrCreate(screen);
            instance = new DisplayManager(screen, display);
        }
        return instance;
    }
    
    /**
     * 싱글톤 객체를 얻는다.
     */
    public static DisplayManager getExisting() {
    	return instance;
    }
    
    /**
     * 싱글톤 초기화
     */
    public static void reset() {
    	instance = null;
    }
    
    /**타입을 제한해서 갖는다.*/
    public final AndroidDisplay getDisplay(){
    	return this.display;
    }

	/**
	 * 현재 화면전환 대상
	 * @param screen 표시될 Displayable Canvas 들
	 */
	public final void setCurrent(Displayable screen)
	{
		// Only GameCanvas instances are forwarded; null or other Displayable types are ignored
		// without error.
		if (null != screen && screen instanceof GameCanvas)
		{
		    display.setCurrentCanvas((GameCanvas)screen);
		}
	}
}
