/*
 * Loads animation records and the sprites they reference from packed binary archives. A loader
 * reads an offset table, sorts the wanted indices, parses each wanted record with readData, and
 * skips the others by offset difference. It then marks each referenced sprite id in a long[]
 * bitset through markUsed and loads only the marked sprites. freeUnused uses the same bitset to
 * dispose of sprites when animations are dropped. The static animations table, the static
 * formatVersion and the markCount tally are shared by every instance; findAnimation resolves entry
 * ids through that table, so setAnimations must be called first.
 */
package com.game.render.gl;

import app.game.ResourceLoader;
import app.res.SoundManager;
import com.game.render.SpriteData;
import com.stream.resource.ResourceStreams;

import java.io.DataInputStream;
import java.io.IOException;

public final class AnimationData {
	/**
	 * Shared sprite table indexed by sprite id; findAnimation reads from it.
	 */
	public static SpriteData[] animations;
	/**
	 * Static, so a value set by one versioned record still applies to later records whose header
	 * lacks the 9999 marker.
	 */
	public static short formatVersion = 0;
	static int markCount = 0;
	protected byte[] partFlagsA;
	protected byte[] partFlagsB;
	protected byte[] partFlagsC;
	protected byte[] partFlagsD;
	protected byte[] partFlagsE;
	protected byte[] partFlagsF;
	protected short[] partCategories;
	protected short[] frameIndexPairs;
	public short entryCount;
	protected short[] entryIds;
	protected short[][] entryLists;
	public short[][] entryShortLists;
	protected short intValueCount;
	protected int[] intValues;
	protected short indexCount;
	protected byte[] pairBytes;
	protected byte[] flagBytes;
	protected short[] offsetTable;
	protected short frameCount;
	protected int[] frameValues;
	protected short labelCount;
	protected byte[] labelKeys;
	public byte[] labelValues;
	public short[] labelOffsets;
	public short partCount;
	public short[] partBounds;
	protected short groupCount;
	protected short boxCount;
	protected short[] groupData;
	protected short[] boxData;
	protected short dataCount;
	protected byte[] dataBytes;
	protected short[] originalIds;
	protected short[] suitInfo;

	/**
	 * Parses one record in a fixed field order, so any change here shifts every later field and
	 * the loaders' skip offsets. Part flags are present only from version 202 and categories only
	 * from 203, and frame index pairs are read only when the 9999 header is present. Arrays sized
	 * by shifts hold fixed-width groups: two bytes per index pair, four shorts per group or box,
	 * and five bytes per data record. Offset tables carry count + 1 entries. For example,
	 * indexCount 3 reads 6 pair bytes, 3 flag bytes and 4 offset shorts.
	 */
	private void readData(DataInputStream in) throws IOException {
		short firstValue = in.readShort();
		int hetu = 0;
		// 9999 marks a header that carries a format version before the entry count
		if (firstValue == 9999) {
			formatVersion = in.readShort();
			this.entryCount = in.readShort();
		} else {
			this.entryCount = firstValue;
		}

		this.entryIds = new short[this.entryCount];
		this.originalIds = new short[this.entryCount];
		this.entryLists = new short[this.entryCount][];
		this.entryShortLists = new short[this.entryCount][];

		for (int idx = 0; idx < this.entryCount; ++idx) {
			this.entryIds[idx] = in.readShort();
			this.originalIds[idx] = this.entryIds[idx];
		}

		for (int idx = 0; idx < this.entryCount; ++idx) {
			short listCount = in.readShort();
			this.entryLists[idx] = new short[listCount];

			for (int j = 0; j < listCount; ++j) {
				this.entryLists[idx][j] = in.readShort();
			}
		}

		for (int idx = 0; idx < this.entryCount; ++idx) {
			byte shortCount = in.readByte();
			this.entryShortLists[idx] = new short[shortCount];

			for (int k = 0; k < shortCount; ++k) {
				this.entryShortLists[idx][k] = in.readShort();
			}
		}

		this.intValueCount = in.readShort();
		this.intValues = new int[this.intValueCount];

		for (int idx = 0; idx < this.intValueCount; ++idx) {
			this.intValues[idx] = in.readInt();
		}

		this.indexCount = in.readShort();
		this.pairBytes = new byte[this.indexCount << 1];
		in.readFully(this.pairBytes);
		this.flagBytes = new byte[this.indexCount];
		in.readFully(this.flagBytes);

		this.offsetTable = new short[this.indexCount + 1];

		for (int idx = 0; idx < this.offsetTable.length; ++idx) {
			this.offsetTable[idx] = in.readShort();
		}

		this.frameCount = in.readShort();
		this.frameValues = new int[this.frameCount];
		this.frameIndexPairs = new short[this.frameCount << 1];

		for (int idx = 0; idx < this.frameCount; ++idx) {
			this.frameValues[idx] = in.readInt();
			if (firstValue == 9999) {
				this.frameIndexPairs[idx << 1] = in.readShort();
				this.frameIndexPairs[(idx << 1) + 1] = in.readShort();
			}
		}

		this.labelCount = in.readShort();
		this.labelKeys = new byte[this.labelCount];
		in.readFully(this.labelKeys);
		this.labelValues = new byte[this.labelCount];
		in.readFully(this.labelValues);

		this.labelOffsets = new short[this.labelCount + 1];

		for (int idx = 0; idx < this.labelOffsets.length; ++idx) {
			this.labelOffsets[idx] = in.readShort();
		}

		this.partCount = in.readShort();
		if (formatVersion >= 202) {
			this.partFlagsA = new byte[this.partCount];
			this.partFlagsB = new byte[this.partCount];
			this.partFlagsC = new byte[this.partCount];
			this.partFlagsD = new byte[this.partCount];
			this.partFlagsE = new byte[this.partCount];
			this.partFlagsF = new byte[this.partCount];

			if (formatVersion >= 203) {
				this.partCategories = new short[this.partCount];
			}

			for (int idx = 0; idx < this.partCount; ++idx) {
				this.partFlagsA[idx] = in.readByte();
				this.partFlagsB[idx] = in.readByte();
				this.partFlagsC[idx] = in.readByte();
				this.partFlagsD[idx] = in.readByte();
				this.partFlagsE[idx] = in.readByte();
				this.partFlagsF[idx] = in.readByte();
				if (formatVersion >= 203) {
					this.partCategories[idx] = (short) in.readUnsignedByte();
					// Each category value read is passed on so that sound can be enabled for it.
					SoundManager.getInstance();
					SoundManager.enableFeSound(this.partCategories[idx]);
				}
			}
		}

		this.partBounds = new short[this.partCount << 1];

		for (int idx = 0; idx < this.partBounds.length; ++idx) {
			this.partBounds[idx] = in.readShort();
		}

		this.groupCount = in.readShort();
		this.boxCount = in.readShort();
		this.groupData = new short[this.groupCount << 2];
		this.boxData = new short[this.boxCount << 2];

		for (int idx = 0; idx < this.groupData.length; ++idx) {
			this.groupData[idx] = in.readShort();
		}

		for (; hetu < this.boxData.length; ++hetu) {
			this.boxData[hetu] = in.readShort();
		}

		this.dataCount = in.readShort();
		this.dataBytes = new byte[this.dataCount * 5];
		in.readFully(this.dataBytes);
		// Allocates a zeroed suitInfo with one slot per entry.
		this.getSuitInfo();
	}

	/**
	 * In-place bubble sort; for example, [5, 1, 3] becomes [1, 3, 5]. The loaders need ascending
	 * order because they walk records forward and match one index at a time.
	 */
	private static void sortAscending(int[] queue) {
		for (int i = 1; i < queue.length; ++i) {
			for (int idx = queue.length - 1; idx >= i; --idx) {
				if (queue[idx] < queue[idx - 1]) {
					int temp = queue[idx - 1];
					queue[idx - 1] = queue[idx];
					queue[idx] = temp;
				}
			}
		}
	}

	/**
	 * Marks every sprite id referenced by the listed animations, drops those animations, and then
	 * disposes of and clears each marked sprite. Indices whose slot is already null contribute
	 * nothing.
	 */
	public static void freeUnused(int[] indices, AnimationData[] anims, SpriteData[] sprites) {
		long[] used = new long[(sprites.length / 64) + 1];
		int idx;
		for (idx = 0; idx < indices.length; ++idx) {
			if (anims[indices[idx]] != null) {
				anims[indices[idx]].markUsed(used);
				anims[indices[idx]].releaseData();
				anims[indices[idx]] = null;
			}
		}

		for (idx = 0; idx < sprites.length; ++idx) {
			if ((used[idx / 64] & 1L << idx % 64) != 0L && sprites[idx] != null) {
				sprites[idx].dispose();
				sprites[idx] = null;
			}
		}

	}

	// Sets one bit per referenced sprite id
	private void markUsed(long[] used) {
		for (int idx = 0; idx < this.entryIds.length; ++idx) {
			++markCount;
			used[this.entryIds[idx] / 64] |= 1L << this.entryIds[idx] % 64;
		}
	}

	public static void setAnimations(SpriteData[] sprites) {
		animations = sprites;
	}

	public static AnimationData[] loadAnimations(String path, int[] indices, AnimationData[] anims, SpriteData[] sprites) {
		// Selects the bundled archive only when path is the same String instance as the literal,
		// because == compares references.
		return path == "animation.bin" ? loadFromDefault(indices, anims, sprites) : loadFromFile(path, indices, anims, sprites);
	}

	public static SpriteData[] getAnimations() {
		return animations;
	}

	/**
	 * Returns the distinct item ids listed in ResourceLoader.dataTable[index], in ascending order.
	 * For example, a table row of [7, 3, 7] yields [3, 7]. Ids at or above itemCount are not
	 * returned.
	 */
	public static int[] getFrameIndices(int index) {
		int idx = 0;
		long[] allUsed = new long[(ResourceLoader.itemCount / 64) + 1];

		for (int j = 0; j < allUsed.length; ++j) {
			allUsed[j] = 0L;
		}

		short spriteIdx = ResourceLoader.spriteCount;

		int sum;
		for (sum = ResourceLoader.dataTable[index].length - 1; sum >= 0; --sum) {
			short sub = ResourceLoader.dataTable[index][sum];
			allUsed[sub / 64] |= 1L << sub % 64;
		}

		sum = 0;

		int ret;
		for (ret = 0; ret < ResourceLoader.itemCount; ++ret) {
			if ((allUsed[ret / 64] & 1L << ret % 64) != 0L) {
				++sum;
			}
		}

		int[] result = new int[sum];

		for (ret = 0; ret < ResourceLoader.itemCount; ++ret) {
			if ((allUsed[ret / 64] & 1L << ret % 64) != 0L) {
				result[idx] = ret;
				++idx;
			}
		}

		return result;
	}

	/**
	 * Reads a single-file archive with this layout: two counts, an animation offset table, the
	 * animation records, a sprite offset table, and then the sprite records. Any exception is
	 * printed, and whatever was filled in before it is returned.
	 */
	private static AnimationData[] loadFromFile(String path, int[] indices, AnimationData[] anims, SpriteData[] sprites) {
		try {
			DataInputStream in = ResourceStreams.open(path);
			long[] used = new long[(sprites.length / 64) + 1];

			int animOffsetCount;
			short achiveOffsetCount = in.readShort();
			animOffsetCount = in.readShort();
			int[] achiveOffset = new int[achiveOffsetCount + 1];

			for (int idx = 0; idx < achiveOffset.length; ++idx) {
				achiveOffset[idx] = in.readInt();
			}

			sortAscending(indices);

			int idx;
			int aHetu = 0;

			for (idx = 0; idx < anims.length; ++idx) {
				// The cursor stops at the last index. Because indices are sorted and idx only
				// grows, no later record matches once the last wanted one has been read.
				if (indices.length > 0 && idx == indices[aHetu]) {
					anims[idx] = new AnimationData();
					anims[idx].readData(in);
					++aHetu;
					if (aHetu >= indices.length - 1) {
						aHetu = indices.length - 1;
					}
				} else if (idx < achiveOffsetCount) {
					// Offset differences give each record's byte length, so unwanted records are
					// skipped without parsing.
					in.skipBytes(achiveOffset[idx + 1] - achiveOffset[idx]);
				}
			}

			int[] achiveOffset1 = new int[animOffsetCount + 1];

			for (idx = 0; idx < achiveOffset1.length; ++idx) {
				achiveOffset1[idx] = in.readInt();
			}

			for (idx = 0; idx < indices.length; ++idx) {
				anims[indices[idx]].markUsed(used);
			}

			// Stops at whichever is shorter: the sprite array or the number of offset entries.
			for (idx = 0; idx < sprites.length && idx < achiveOffset1.length - 1; ++idx) {
				if ((used[idx / 64] & 1L << idx % 64) != 0L) {
					sprites[idx] = SpriteData.read(in);
				} else {
					in.skipBytes(achiveOffset1[idx + 1] - achiveOffset1[idx]);
				}
			}

			in.close();
			ResourceStreams.close();
		} catch (Exception ins) {
			ins.printStackTrace();
		}

		return anims;
	}

	/**
	 * Reads the animation records from ani/ani.a as loadFromFile does. Each marked sprite that is
	 * still null is then loaded from its own file, ani/<id>.am, so sprites that are already loaded
	 * are kept.
	 */
	private static AnimationData[] loadFromDefault(int[] indices, AnimationData[] anims, SpriteData[] sprites) {
		int idx;
		try {
			DataInputStream in = ResourceStreams.open("ani/ani.a");
			long[] used = new long[(sprites.length / 64) + 1];
			short aProt = in.readShort();
			short achiveOffsetCount = in.readShort();
			int[] achiveOffset = new int[aProt + 1];

			for (idx = 0; idx < achiveOffset.length; ++idx) {
				achiveOffset[idx] = in.readInt();
			}

			sortAscending(indices);

			int aHetu = 0;

			for (idx = 0; idx < anims.length; ++idx) {
				if (indices.length > 0 && idx == indices[aHetu]) {
					anims[idx] = new AnimationData();
					anims[idx].readData(in);
					++aHetu;
					if (aHetu >= indices.length - 1) {
						aHetu = indices.length - 1;
					}
				} else if (idx < aProt) {
					in.skipBytes(achiveOffset[idx + 1] - achiveOffset[idx]);
				}
			}

			// Resets the tally before this load's marking pass; loadFromFile does not reset it.
			AnimationData.markCount = 0;

			for (idx = 0; idx < indices.length; ++idx) {
				anims[indices[idx]].markUsed(used);
			}

			ResourceStreams.close();
			in.close();

			for (idx = 0; idx < sprites.length; ++idx) {
				if ((used[idx / 64] & 1L << idx % 64) != 0L && sprites[idx] == null) {
					in = ResourceStreams.open("ani/" + idx + ".am");
					if (sprites[idx] == null) {
						sprites[idx] = SpriteData.read(in);
					}

					ResourceStreams.close();
					in.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return anims;
	}

	/**
	 * Loads the sprite for index into ResourceLoader.imageArrayB only if that slot is empty. An
	 * index outside the array does nothing.
	 */
	public static void loadFrame(int index) {
		try {
			for (int idx = 0; idx < ResourceLoader.imageArrayB.length; ++idx) {
				if (idx == index && ResourceLoader.imageArrayB[idx] == null) {
					DataInputStream in = ResourceStreams.open("ani/" + idx + ".am");
					ResourceLoader.imageArrayB[idx] = SpriteData.read(in);
					ResourceStreams.close();
					in.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear search for id among entryIds. The id must be present, because a miss leaves idx at
	 * entryCount and the lookup then indexes past the end.
	 */
	protected final SpriteData findAnimation(int id) {
		int idx;
		for (idx = 0; idx < this.entryCount && this.entryIds[idx] != id; ++idx) {
		}

		return animations[this.originalIds[idx]];
	}

	/**
	 * Drops the bulk arrays but keeps entryIds and the list tables, so markUsed still works
	 * afterwards, as freeUnused relies on.
	 */
	public final void releaseData() {
		this.intValues = null;
		this.pairBytes = null;
		this.flagBytes = null;
		this.frameValues = null;
		this.labelKeys = null;
		this.labelValues = null;
		this.partBounds = null;
		this.groupData = null;
		this.boxData = null;
		this.dataBytes = null;
	}

	/**
	 * Lazily creates a zeroed table and returns a copy, so callers can change their copy without
	 * altering the stored one.
	 */
	public final short[] getSuitInfo() {
		if (this.suitInfo == null) {
			this.suitInfo = new short[this.entryCount];
		}

		short[] suit = new short[this.entryCount];
		System.arraycopy(this.suitInfo, 0, suit, 0, this.entryCount);
		return suit;
	}
}
