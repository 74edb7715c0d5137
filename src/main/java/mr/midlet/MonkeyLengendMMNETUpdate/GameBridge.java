/*
 * Base for the game object that the activity loads by class name. The constructor publishes each
 * new instance in the static instance field, and attach links the hosting activity. The activity's
 * lifecycle drives pause, resume and destroy, and releaseAndExit clears the shared audio manager
 * before exiting through the activity.
 */
package mr.midlet.MonkeyLengendMMNETUpdate;

import java.util.HashMap;

public abstract class GameBridge {
    public static GameBridge instance;
    private MonkeyLengend_Activity_MM_NewSDK_NET_YouShu activity;
    private final HashMap cache;


    protected GameBridge() {
    	instance = this;
		cache = new HashMap();
    }

    public final void attach(MonkeyLengend_Activity_MM_NewSDK_NET_YouShu activity) {
        this.activity = activity;
    }

    protected abstract void pause();

    protected abstract void resume();

    protected abstract void destroy() throws BridgeException;

    public final void releaseAndExit() {
        MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.audioManager = null;
        if (activity != null)
            activity.exitApp();
    }

    public final MonkeyLengend_Activity_MM_NewSDK_NET_YouShu getActivity() {
        return activity;
    }
}
