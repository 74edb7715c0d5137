/*
 * Plays background music and sound effects from app assets through one lazily built instance. The
 * constructor loads every fixed effect into a SoundPool and records each music track's path, all
 * in one table keyed by the id's decimal string. playSound looks an id up and either streams the
 * track through a single looping MediaPlayer or plays the pooled effect. Extra effects named in
 * SoundFileNames are handled on demand: callers mark indices with enableFeSound or clearFeSounds,
 * then call updateFeSounds to load or unload them. Volumes and enable flags are plain fields read
 * at play time.
 */
package app.res;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.Hashtable;
import java.util.Vector;

import mr.midlet.MonkeyLengendMMNETUpdate.MonkeyLengend_Activity_MM_NewSDK_NET_YouShu;

public final class SoundManager
{
	/**
	 * Set by the first getInstance call; the private constructor means no other instance is made
	 * here.
	 */
	public static SoundManager instance;
	public static boolean loaded = false;
	public static short SOUND_NONE = 0;
	//背景音乐
	public static short MAIN_MENU_MUSIC = 0;
	public static short MUSIC_1 = 1;
	public static short MUSIC_2 = 2;
	public static short MUSIC_3 = 3;
	public static short MUSIC_4 = 4;
	public static short MUSIC_5 = 5;
	public static short MUSIC_6 = 6;
	public static short MUSIC_7 = 7;
	public static short MUSIC_8 = 8;
	/**
	 * Added to an index into SoundFileNames.FILE_NAMES to form that extra sound's id, so index 3
	 * becomes id 503 and key "503".
	 */
	public static short FE_SOUND_BASE = 500;
	//音效
	public static short HIT1 = 5034;
	public static short HIT2 = 5035;
	public static short HIT3 = 5036;
	public static short HIT_BREAK = 5037;
	public static short STRENG = 5038;
	public static short HIT4 = 5041;
	public static short HIT5 = 5042;
	public static short AXE3 = 5043;
	public static short XUANFENG = 5044;
	public static short HERO_CRY = 5045;
	public static short EQUIP = 5046;
	public static short DRUG = 5047;
	public static short SYMBOL = 5048;
	public static short JEWEL = 5049;
	public static short LEVEL_UP = 5050;
	public static short BE_HIT = 5051;
	public static short GET_UP = 5052;
	public static short POISON = 5053;
	public static short ICE = 5054;
	public static short YUN = 5055;
	public static short BLOOD = 5056;
	public static short FIRE = 5057;
	public static short UI_MOVE = 5058;
	public static short ACHIEVEMENT_FINISH = 5059;
	public static short GET_GOLD = 5060;
	public static short QUEST_FINISH = 5061;
	public static short GET_ITEM = 5062;
	public static short OPEN_CHEST = 5063;
	public static short LOADING_FLY = 5064;
	public static short BUTTON = 5065;
	public static short LIGHTING = 66;
	public static short LEVEL_COMPLETE = 5067;
	public static short ENEMY_DEFEND = 5068;
	public static short USE_DRUG = 5069;
	public static short PONG = 5071;
	public static short STOVE_DROP_DOWN = 5072;
	public static short STRENGTHEN_END = 5073;
	public static short STRENGTHENING = 5074;
	public static short TITLE = 5075;
	public static short TS1 = 5076;
	public static short TS2 = 5077;
	/**
	 * Holds Short indices into FILE_NAMES, not ids; updateFeSounds treats it as the set of extra
	 * sounds that should be loaded.
	 */
	public static Vector activeFeSounds = new Vector();
	/**
	 * The only player for background music; null when no track is loaded or the last start failed.
	 */
	MediaPlayer player;
	public int lastSoundId = -1;
	public float effectVolume = 1;
	public float musicVolume = 1;
	public boolean musicEnabled = true;
	public boolean effectEnabled = true;
	//当前播放音乐的Id
	public int currentMusicId = -1;
	/**
	 * Maps String.valueOf(id) to SoundEntry for music, fixed effects and loaded extras; music ids
	 * 0-8, extras from 500 and the fixed effect ids never share a key.
	 */
	Hashtable sounds = new Hashtable();
	SoundPool soundPool = null;

	private SoundManager()
	{
		// Allows up to ten effects sounding at once; each effect SoundEntry loads into this pool
		// as it is built.
		soundPool = new SoundPool(10, 3, 5);
		try
		{
			//音效
			SoundEntry sound = null;
			// Failures opening an effect are caught inside SoundEntry, so a missing file leaves
			// that entry with poolId 0 without stopping the rest.
			sound = new SoundEntry(this, this, HIT1, (byte) 1,  "sound/hit1.wav");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, HIT2, (byte) 1,  "sound/hit2.wav");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, HIT3, (byte) 1,  "sound/hit3.wav");
			sounds.put(sound.key, sound);		
			sound = new SoundEntry(this, this, HIT_BREAK, (byte) 1,  "sound/hitbreak.wav");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, STRENG, (byte) 1,  "sound/streng.wav");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, HIT4, (byte) 1,  "sound/hit4.wav");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, HIT5, (byte) 1,  "sound/hit5.wav");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, AXE3, (byte) 1,  "sound/axe3.wav");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, XUANFENG, (byte) 1,  "sound/xuanfeng.wav");
			sounds.put(sound.key, sound);		
			sound = new SoundEntry(this, this, HERO_CRY, (byte) 1,  "sound/herocry.wav");
			sounds.put(sound.key, sound);	
			sound = new SoundEntry(this, this, EQUIP, (byte) 1,  "sound/equip.wav");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, DRUG, (byte) 1,  "sound/drug.wav");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, SYMBOL, (byte) 1,  "sound/symbol.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, JEWEL, (byte) 1,  "sound/jewel.wav");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, LEVEL_UP, (byte) 1,  "sound/levelup.wav");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, BE_HIT, (byte) 1,  "sound/behit.wav");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, GET_UP, (byte) 1,  "sound/getup1.wav");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, POISON, (byte) 1,  "sound/posion.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, ICE, (byte) 1,  "sound/ice.ogg");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, YUN, (byte) 1,  "sound/yun.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, BLOOD, (byte) 1,  "sound/blood.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, FIRE, (byte) 1,  "sound/fire.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, UI_MOVE, (byte) 1,  "sound/ui_move.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, ACHIEVEMENT_FINISH, (byte) 1,  "sound/achievement_finish.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, GET_GOLD, (byte) 1,  "sound/getgold.wav");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, QUEST_FINISH, (byte) 1,  "sound/quest_finish.wav");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, GET_ITEM, (byte) 1,  "sound/getitem.wav");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, OPEN_CHEST, (byte) 1,  "sound/openchest.wav");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, LOADING_FLY, (byte) 1,  "sound/loadingfly.wav");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, BUTTON, (byte) 1,  "sound/button.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, LIGHTING, (byte) 1,  "sound/lighting.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, LEVEL_COMPLETE, (byte) 1,  "sound/levelcomplete.wav");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, ENEMY_DEFEND, (byte) 1,  "sound/enemy_defend.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, USE_DRUG, (byte) 1,  "sound/usedrug.wav");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, PONG, (byte) 1,  "sound/pong.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, STOVE_DROP_DOWN, (byte) 1,  "sound/stovedropdown.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, STRENGTHEN_END, (byte) 1,  "sound/strengthen_end.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, STRENGTHENING, (byte) 1,  "sound/strenging.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, TITLE, (byte) 1,  "sound/title.wav");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, TS1, (byte) 1,  "sound/ts1.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, TS2, (byte) 1,  "sound/ts2.mp3");
			sounds.put(sound.key, sound);
			//背景音乐
			sound = new SoundEntry(this, this, MAIN_MENU_MUSIC, (byte) 0,  "sound/mainmenu.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, MUSIC_1, (byte) 0,  "sound/1.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, MUSIC_2, (byte) 0,  "sound/2.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, MUSIC_3, (byte) 0,  "sound/3.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, MUSIC_4, (byte) 0,  "sound/4.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, MUSIC_5, (byte) 0,  "sound/5.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, MUSIC_6, (byte) 0,  "sound/6.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, MUSIC_7, (byte) 0,  "sound/7.mp3");
			sounds.put(sound.key, sound);
			sound = new SoundEntry(this, this, MUSIC_8, (byte) 0,  "sound/8.mp3");
			sounds.put(sound.key, sound);
			loaded = true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The first call builds the manager and loads every fixed effect, so it carries the loading
	 * cost; later calls return the same object.
	 */
	public static SoundManager getInstance()
	{
		if (instance == null)
		{
			instance = new SoundManager();
		}
		return instance;
	}

	/**
	 * Adds an index at most once; nothing is loaded until updateFeSounds runs.
	 */
	public static void enableFeSound(short id)
	{
		if (!activeFeSounds.contains(id))
		{
			activeFeSounds.add(id);
		}
	}

	/**
	 * Reaches the pool only at the next updateFeSounds, which then unloads every extra sound still
	 * in the table.
	 */
	public static void clearFeSounds()
	{
		activeFeSounds.clear();
	}

	/**
	 * Applies at once to the current track and is reused when playSound starts the next one.
	 */
	public final void setMusicVolume(float v)
	{
		musicVolume = v;
		if (player != null)
			player.setVolume(musicVolume, musicVolume);
	}

	/**播放声音
	 * @param soundId 声音的编号
	 */
	public final void playSound(int soundId)
	{
		// Unknown ids do nothing. For music, a request for the track already playing returns
		// early; otherwise the old player is stopped and replaced.
		SoundEntry sound = null;
		String key = String.valueOf(soundId);
		if (sounds.containsKey(key))
		{
			sound = (SoundEntry) sounds.get(key);
			if (sound != null)
			{
				if (sound.type == 0)
				{
					//当是背景音乐的时候
					if (!musicEnabled)
					{
						return;
					}
					if (player != null)
					{
						// Only a still-playing track with the same id is skipped, so a paused
						// current track restarts from the beginning rather than resuming.
						if (soundId == currentMusicId)
							if (player.isPlaying())
							{
								return;
							}

						currentMusicId = soundId;
						player.stop();
						player = null;
					}
					// currentMusicId is set before loading, so it keeps the new id even if loading
					// fails below and player ends null.
					player = new MediaPlayer();
					currentMusicId = sound.soundId;
					try
					{
						// Asset files sit inside the package, so the player needs the descriptor's
						// offset and length; the descriptor is closed once setDataSource has them.
						AssetFileDescriptor afd = MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance
								.getResources().getAssets().openFd(sound.path);
						player.setAudioStreamType(AudioManager.STREAM_MUSIC);
						player.setDataSource(afd.getFileDescriptor(),
								afd.getStartOffset(), afd.getLength());
						afd.close();
						player.prepare();
						player.setLooping(true);
						player.start();
						player.setVolume(musicVolume, musicVolume);
					} catch (Exception e)
					{
						e.printStackTrace();
						// On failure the half-built player is released and dropped, so the next
						// music request builds a fresh one.
						player.release();
						player = null;
					}
				} else
				{
					//当是音效的时候
					if (!effectEnabled)
					{
						return;
					}
					// Plays once, at priority 0 and normal rate, with both channels at
					// effectVolume.
					soundPool.play(sound.poolId, effectVolume, effectVolume, 0, 0, 1);
				}
			}
		}
	}

	public final void setEffectVolume(float value)
	{
		// Read only by later play calls; effects already sounding keep their volume.
		effectVolume = value;

	}

	/**
	 * Reconciles each FILE_NAMES index with activeFeSounds: active but absent entries are loaded,
	 * present but inactive ones are unloaded and removed, others are left alone. Example: after
	 * enableFeSound(3), index 3 loads from "soundfe/" under key "503", and playSound(503) can play
	 * it.
	 */
	public final void updateFeSounds()
	{
		for (short i = 0; i < SoundFileNames.FILE_NAMES.length; i++)
		{
			SoundEntry s;
			String key = String.valueOf(FE_SOUND_BASE + i);
			// The short index boxes to Short, matching the Short values enableFeSound stores.
			if (activeFeSounds.contains(i) && sounds.containsKey(key))
			{
				continue;
			}
			if (activeFeSounds.contains(i) && !sounds.containsKey(key))
			{
				s = new SoundEntry(this, this, FE_SOUND_BASE + i, (byte) 1, "soundfe/"
						+ SoundFileNames.FILE_NAMES[i]);
				sounds.put(s.key, s);
			} else if (!activeFeSounds.contains(i) && sounds.containsKey(key))
			{
				key = String.valueOf((short) (FE_SOUND_BASE + i));
				if (sounds.containsKey(key))
				{
					s = (SoundEntry) sounds.get(key);
					// The pool handle is freed before the entry is dropped, since it cannot be
					// reached once removed.
					soundPool.unload(s.poolId);
					sounds.remove(key);
				}
			}
		}
	}

	/**
	 * Pauses without releasing, so resumeMusic continues from the same point; no-op with no
	 * player.
	 */
	public final void pauseMusic()
	{
		if (player != null)
		{
			player.pause();

		}
	}

	/**
	 * Restarts the held player from where it paused; does nothing when no track is loaded.
	 */
	public final void resumeMusic()
	{
		if (player != null)
		{
			player.start();
		}
	}
}
