/*
 * One registered sound: its id, its string key in the manager's table, its asset path, and for
 * effects the SoundPool handle from loading it.
 */
package app.res;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import app.canvas.AndroidDisplay;

public final class SoundEntry
{
	final SoundManager owner;
	/** 
	 * 资源类型 1：音效 0：音乐 
	 */
	public byte type;
	public String path;
	public String key;
	public int soundId;
	/** 系统分配的soundpool的id */
	public int poolId;

	public SoundEntry(SoundManager mana, SoundManager pool, int sid, byte t, String p)
	{
		this.owner = mana;
		soundId = sid;
		type = t;
		path = p;
		key = String.valueOf(soundId);
		// Music gets poolId -1. If opening or loading an effect throws, the error is logged and
		// poolId stays 0.
		if (type == 0)
		{
			this.poolId = -1;
		} else
		{
			try
			{
				AssetFileDescriptor afd = AndroidDisplay.getInstance().resources
						.getAssets().openFd(path);
				this.poolId = pool.soundPool.load(afd, 1);
			} catch (Exception e)
			{
				Log.d("error", e.toString());
			}
		}
	}
}
