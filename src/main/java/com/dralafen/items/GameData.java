/*
 * Loads the game's static tables from the gameData.bin resource into public static arrays that the
 * rest of the game indexes by row id. loadGameData reads the stream strictly in sequence: an
 * optional version header, the string tables, the item stat table and a block of records, then six
 * loader methods in a fixed order, each reading its own count and filling its own arrays. The
 * formatVersion read from the header decides whether most counts are a byte or a short, so it must
 * be set before any such count is read. loadItems reads rows filled by loadMonsters and loadMobs,
 * so that order must stay.
 */
package com.dralafen.items;

import com.stream.resource.ResourceStreams;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class GameData {
	/**
	 * Stays 0 unless the file starts with the 125 marker; a value of 100 or more switches most
	 * record counts from one byte to two.
	 */
	public static short formatVersion;
	public static int maxLevel;
	public static String[][] npcNames;
	public static short[][] npcAttributes;
	/**
	 * Indexed [npc][entry][4]; the middle size is stringCount, so it depends on the name table
	 * read first.
	 */
	public static short[][][] npcSkillGrid;
	public static short[][] npcLimits;
	public static short[][] npcSkillsA;
	public static short[][] npcSkillsB;
	public static String[][] itemNames;
	public static short[][] itemAttributes;
	public static short[][] itemSkillsA;
	public static short[][] itemSkillsB;
	public static short[][] itemSkillsC;
	public static String[][] equipNames;
	public static short[][] equipAttributes;
	public static short[][] equipExtras;
	public static int[][] equipBonusLists;
	/**
	 * For each item row, the sum of column 8 over the rows that the item's B and C lists point to;
	 * see loadItems.
	 */
	public static int[] skillPower;
	public static int groupCount;
	public static int stringCount;
	public static int itemCount;
	public static int flagCount;
	public static String[] nameTable;
	public static String[] descTable;
	public static String[] titleTable;
	public static String[] itemNameTable;
	/**
	 * Four shorts per item row, read alongside itemNameTable; EffectManager compares column 1 of
	 * one row with an item's template id.
	 */
	public static short[][] itemStatTable;
	public static String[][] monsterInfo;
	public static short[][] monsterStats;
	public static short[][] monsterDropsA;
	public static short[][] monsterDropsB;
	public static short[][] monsterDropsC;
	public static String[][] mobNames;
	public static short[][] mobStats;
	public static short[][] mobSkillsA;
	public static short[][] mobSkillsB;
	public static short[][] mobSkillsC;
	public static String[][] petNames;
	public static short[][] petStats;
	public static short[][] petSkillsA;
	public static short[][] petSkillsB;
	public static String[][] questNames;
	public static short[][] questRewardsA;
	public static short[][] questRewardsB;

	static {
		GameData.formatVersion = 0;
		GameData.maxLevel = 15;
	}

	/**
	 * Returns -1 when either index is past the end of the table, e.g. slot 4 on a four-column row;
	 * negative indexes are not checked and throw.
	 */
	public static short getTableValue(final int index, final int slot) {
		return (index < GameData.itemStatTable.length && slot < GameData.itemStatTable[index].length) ? GameData.itemStatTable[index][slot] : -1;
	}

	/**
	 * Must run before anything reads these tables. Any exception, including one from a truncated
	 * file, is printed and swallowed, so tables read before the failure keep their new contents
	 * and later ones keep their earlier values (null on a first load).
	 */
	public static void loadGameData() {
		Runtime.getRuntime().freeMemory();
		try {
			final DataInputStream dataInputStream = ResourceStreams.open("gameData.bin");
			// Without the marker this first byte is already the count used below.
			int i = dataInputStream.readByte();
			// a leading 125 marks a header that carries the format version
			if (i == 125) {
				GameData.formatVersion = dataInputStream.readShort();
				i = dataInputStream.readByte();
			}
			// Reads i + 1 ints, e.g. a count byte of 3 reads 4 ints.
			final int[] array = new int[i + 1];
			for (int j = 0; j < array.length; ++j) {
				array[j] = dataInputStream.readInt();
			}
			GameData.flagCount = dataInputStream.readByte();
			// A short from version 100 on, otherwise a signed byte; this value also sizes the
			// middle dimension of npcSkillGrid.
			final short n = (short)(GameData.stringCount = ((GameData.formatVersion >= 100) ? dataInputStream.readShort() : dataInputStream.readByte()));
			GameData.nameTable = new String[n];
			for (int n2 = 0; n2 < n; ++n2) {
				GameData.nameTable[n2] = dataInputStream.readUTF();
			}
			// These counts are signed bytes, so at most 127 entries fit, and a negative count
			// makes the array allocation throw.
			GameData.descTable = new String[dataInputStream.readByte()];
			for (int n3 = 0; n3 < GameData.descTable.length; ++n3) {
				GameData.descTable[n3] = dataInputStream.readUTF();
			}
			GameData.titleTable = new String[GameData.groupCount = dataInputStream.readByte()];
			for (int n4 = 0; n4 < GameData.groupCount; ++n4) {
				GameData.titleTable[n4] = dataInputStream.readUTF();
			}
			// Read unsigned here, so up to 255 item rows.
			GameData.itemNameTable = new String[GameData.itemCount = dataInputStream.readUnsignedByte()];
			GameData.itemStatTable = new short[GameData.itemCount][4];
			for (int k = 0; k < GameData.itemCount; ++k) {
				GameData.itemNameTable[k] = dataInputStream.readUTF();
				GameData.itemStatTable[k][0] = dataInputStream.readShort();
				GameData.itemStatTable[k][1] = dataInputStream.readShort();
				GameData.itemStatTable[k][2] = dataInputStream.readShort();
				GameData.itemStatTable[k][3] = dataInputStream.readShort();
			}
			short n5;
			if (GameData.formatVersion >= 100) {
				n5 = dataInputStream.readShort();
			}
			else {
				n5 = dataInputStream.readByte();
			}
			int n6;
			// Maps a negative count to its low byte, so a byte of -56 gives 200 records; a short
			// count loses its high byte the same way, e.g. -200 (0xFF38) gives 56.
			if (n5 < 0) {
				n6 = (n5 & 0xFF);
			}
			else {
				n6 = n5;
			}
			GameData.monsterInfo = new String[n6][3];
			GameData.monsterStats = new short[n6][12];
			GameData.monsterDropsA = new short[n6][];
			GameData.monsterDropsB = new short[n6][];
			GameData.monsterDropsC = new short[n6][];
			final Vector vector = new Vector();
			for (int l = 0; l < n6; ++l) {
				vector.addElement(String.valueOf(l));
				GameData.monsterInfo[l][0] = dataInputStream.readUTF();
				GameData.monsterInfo[l][1] = dataInputStream.readUTF();
				GameData.monsterInfo[l][2] = dataInputStream.readUTF();
				GameData.monsterStats[l][0] = dataInputStream.readShort();
				GameData.monsterStats[l][1] = dataInputStream.readShort();
				GameData.monsterStats[l][2] = dataInputStream.readShort();
				GameData.monsterStats[l][3] = dataInputStream.readShort();
				GameData.monsterStats[l][4] = dataInputStream.readShort();
				GameData.monsterStats[l][5] = dataInputStream.readShort();
				GameData.monsterStats[l][6] = dataInputStream.readShort();
				GameData.monsterStats[l][7] = dataInputStream.readShort();
				GameData.monsterStats[l][8] = dataInputStream.readShort();
				GameData.monsterStats[l][9] = dataInputStream.readShort();
				GameData.monsterStats[l][10] = dataInputStream.readShort();
				GameData.monsterStats[l][11] = dataInputStream.readShort();
				// Each record's three lists follow its twelve stats in the order A, C, B;
				// reordering these calls would misread the stream.
				GameData.monsterDropsA[l] = readSizedShortRow(dataInputStream);
				GameData.monsterDropsC[l] = readShortRow(dataInputStream);
				GameData.monsterDropsB[l] = readDoubledShortRow(dataInputStream);
			}
			GameData.monsterDropsA = null;
			GameData.monsterDropsB = null;
			loadMonsters(dataInputStream);
			loadMobs(dataInputStream);
			loadPets(dataInputStream);
			loadNpcs(dataInputStream);
			loadItems(dataInputStream);
			loadEquips(dataInputStream);
			ResourceStreams.close();
			dataInputStream.close();
		}
		catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads a signed-byte length, then that many shorts; a zero length gives an empty array.
	 */
	private static short[] readShortRow(final DataInputStream dataInputStream) throws IOException {
		final short[] array = new short[dataInputStream.readByte()];
		for (int i = 0; i < array.length; ++i) {
			array[i] = dataInputStream.readShort();
		}
		return array;
	}

	/**
	 * The length byte counts pairs: a byte of 3 reads 6 shorts.
	 */
	private static short[] readDoubledShortRow(final DataInputStream dataInputStream) throws IOException {
		final short[] array = new short[dataInputStream.readByte() * 2];
		for (int i = 0; i < array.length; ++i) {
			array[i] = dataInputStream.readShort();
		}
		return array;
	}

	/**
	 * Same layout as readShortRow: a signed-byte length followed by that many shorts.
	 */
	private static short[] readSizedShortRow(final DataInputStream dataInputStream) throws IOException {
		final short[] array = new short[dataInputStream.readByte()];
		for (int i = 0; i < array.length; ++i) {
			array[i] = dataInputStream.readShort();
		}
		return array;
	}

	/**
	 * Fills the mob tables: three strings, nine shorts and three lists per row. loadItems later
	 * reads mobSkillsB rows at position 8, so those rows need at least nine entries.
	 */
	private static void loadMonsters(final DataInputStream dataInputStream) throws IOException {
		short n;
		if (GameData.formatVersion >= 100) {
			n = dataInputStream.readShort();
		}
		else {
			n = dataInputStream.readByte();
		}
		GameData.mobNames = new String[n][3];
		GameData.mobStats = new short[n][9];
		GameData.mobSkillsA = new short[n][];
		GameData.mobSkillsB = new short[n][];
		GameData.mobSkillsC = new short[n][];
		for (int i = 0; i < n; ++i) {
			GameData.mobNames[i][0] = dataInputStream.readUTF();
			GameData.mobNames[i][1] = dataInputStream.readUTF();
			GameData.mobNames[i][2] = dataInputStream.readUTF();
			GameData.mobStats[i][0] = dataInputStream.readShort();
			GameData.mobStats[i][1] = dataInputStream.readShort();
			GameData.mobStats[i][2] = dataInputStream.readShort();
			GameData.mobStats[i][3] = dataInputStream.readShort();
			GameData.mobStats[i][4] = dataInputStream.readShort();
			GameData.mobStats[i][5] = dataInputStream.readShort();
			GameData.mobStats[i][6] = dataInputStream.readShort();
			GameData.mobStats[i][7] = dataInputStream.readShort();
			GameData.mobStats[i][8] = dataInputStream.readShort();
			GameData.mobSkillsA[i] = readSizedShortRow(dataInputStream);
			GameData.mobSkillsB[i] = readShortRow(dataInputStream);
			GameData.mobSkillsC[i] = readDoubledShortRow(dataInputStream);
		}
		GameData.mobSkillsA = null;
	}

	/**
	 * Fills the pet tables: three strings, eight shorts, then a plain list and a pair list per
	 * row. loadItems later reads petSkillsA rows at position 8.
	 */
	private static void loadMobs(final DataInputStream dataInputStream) throws IOException {
		short n;
		if (GameData.formatVersion >= 100) {
			n = dataInputStream.readShort();
		}
		else {
			n = dataInputStream.readByte();
		}
		GameData.petNames = new String[n][3];
		GameData.petStats = new short[n][8];
		GameData.petSkillsA = new short[n][];
		GameData.petSkillsB = new short[n][];
		for (int i = 0; i < n; ++i) {
			GameData.petNames[i][0] = dataInputStream.readUTF();
			GameData.petNames[i][1] = dataInputStream.readUTF();
			GameData.petNames[i][2] = dataInputStream.readUTF();
			GameData.petStats[i][0] = dataInputStream.readShort();
			GameData.petStats[i][1] = dataInputStream.readShort();
			GameData.petStats[i][2] = dataInputStream.readShort();
			GameData.petStats[i][3] = dataInputStream.readShort();
			GameData.petStats[i][4] = dataInputStream.readShort();
			GameData.petStats[i][5] = dataInputStream.readShort();
			GameData.petStats[i][6] = dataInputStream.readShort();
			GameData.petStats[i][7] = dataInputStream.readShort();
			GameData.petSkillsA[i] = readShortRow(dataInputStream);
			GameData.petSkillsB[i] = readDoubledShortRow(dataInputStream);
		}
		GameData.petSkillsB = null;
	}

	/**
	 * Fills the quest tables. The list lengths inside each row are full shorts rather than bytes,
	 * and the second list is read as pairs.
	 */
	private static void loadPets(final DataInputStream dataInputStream) throws IOException {
		short n;
		if (GameData.formatVersion >= 100) {
			n = dataInputStream.readShort();
		}
		else {
			n = dataInputStream.readByte();
		}
		GameData.questNames = new String[n][2];
		// The eight-wide rows allocated here are replaced below by arrays whose length comes from
		// the stream.
		GameData.questRewardsA = new short[n][8];
		GameData.questRewardsB = new short[n][];
		for (int i = 0; i < n; ++i) {
			GameData.questNames[i][0] = dataInputStream.readUTF();
			final short[] array = new short[dataInputStream.readShort()];
			for (int j = 0; j < array.length; ++j) {
				array[j] = dataInputStream.readShort();
			}
			GameData.questRewardsA[i] = array;
			// Shifting left by one doubles the count, e.g. 4 pairs read 8 shorts.
			final short[] array2 = new short[dataInputStream.readShort() << 1];
			for (int k = 0; k < array2.length; ++k) {
				array2[k] = dataInputStream.readShort();
			}
			GameData.questRewardsB[i] = array2;
		}
	}

	/**
	 * Fills the npc tables. Each row holds two strings, fifteen shorts, a variable run of
	 * four-short entries, five limit shorts, a pair list and a sized list.
	 */
	private static void loadNpcs(final DataInputStream dataInputStream) throws IOException {
		short n;
		if (GameData.formatVersion >= 100) {
			n = dataInputStream.readShort();
		}
		else {
			n = dataInputStream.readByte();
		}
		GameData.npcNames = new String[n][2];
		GameData.npcAttributes = new short[n][15];
		GameData.npcSkillGrid = new short[n][GameData.stringCount][4];
		GameData.npcLimits = new short[n][5];
		GameData.npcSkillsA = new short[n][];
		GameData.npcSkillsB = new short[n][];
		for (int i = 0; i < n; ++i) {
			GameData.npcNames[i][0] = dataInputStream.readUTF();
			GameData.npcNames[i][1] = dataInputStream.readUTF();
			GameData.npcAttributes[i][0] = dataInputStream.readShort();
			GameData.npcAttributes[i][1] = dataInputStream.readShort();
			GameData.npcAttributes[i][2] = dataInputStream.readShort();
			GameData.npcAttributes[i][3] = dataInputStream.readShort();
			GameData.npcAttributes[i][4] = dataInputStream.readShort();
			GameData.npcAttributes[i][5] = dataInputStream.readShort();
			GameData.npcAttributes[i][6] = dataInputStream.readShort();
			GameData.npcAttributes[i][7] = dataInputStream.readShort();
			GameData.npcAttributes[i][8] = dataInputStream.readShort();
			GameData.npcAttributes[i][9] = dataInputStream.readShort();
			GameData.npcAttributes[i][10] = dataInputStream.readShort();
			GameData.npcAttributes[i][11] = dataInputStream.readShort();
			GameData.npcAttributes[i][12] = dataInputStream.readShort();
			GameData.npcAttributes[i][13] = dataInputStream.readShort();
			GameData.npcAttributes[i][14] = dataInputStream.readShort();
			// The entry count must not exceed stringCount, which sized the grid, or the write
			// throws; entries past the count stay 0.
			for (int short1 = dataInputStream.readShort(), j = 0; j < short1; ++j) {
				GameData.npcSkillGrid[i][j][0] = dataInputStream.readShort();
				GameData.npcSkillGrid[i][j][1] = dataInputStream.readShort();
				GameData.npcSkillGrid[i][j][2] = dataInputStream.readShort();
				GameData.npcSkillGrid[i][j][3] = dataInputStream.readShort();
			}
			GameData.npcLimits[i][0] = dataInputStream.readShort();
			GameData.npcLimits[i][1] = dataInputStream.readShort();
			GameData.npcLimits[i][2] = dataInputStream.readShort();
			GameData.npcLimits[i][3] = dataInputStream.readShort();
			GameData.npcLimits[i][4] = dataInputStream.readShort();
			final short[] array = new short[dataInputStream.readShort() << 1];
			for (int k = 0; k < array.length; ++k) {
				array[k] = dataInputStream.readShort();
			}
			GameData.npcSkillsA[i] = array;
			GameData.npcSkillsB[i] = readSizedShortRow(dataInputStream);
		}
	}

	/**
	 * The count is a short from version 100 on, otherwise an unsigned byte (up to 255).
	 */
	private static void loadItems(final DataInputStream dataInputStream) throws IOException {
		int n;
		if (GameData.formatVersion >= 100) {
			n = dataInputStream.readShort();
		}
		else {
			n = dataInputStream.readUnsignedByte();
		}
		GameData.skillPower = new int[n];
		GameData.itemNames = new String[n][2];
		GameData.itemAttributes = new short[n][2];
		GameData.itemSkillsA = new short[n][];
		GameData.itemSkillsB = new short[n][];
		GameData.itemSkillsC = new short[n][];
		for (int i = 0; i < n; ++i) {
			GameData.skillPower[i] = 0;
			GameData.itemNames[i][0] = dataInputStream.readUTF();
			GameData.itemNames[i][1] = dataInputStream.readUTF();
			GameData.itemAttributes[i][0] = dataInputStream.readShort();
			GameData.itemAttributes[i][1] = dataInputStream.readShort();
			final short[] array = new short[dataInputStream.readShort()];
			for (int j = 0; j < array.length; ++j) {
				array[j] = dataInputStream.readShort();
			}
			GameData.itemSkillsA[i] = array;
			// Each value is a row index into mobSkillsB, and column 8 of that row is added to this
			// item's skillPower, so the row must exist and hold at least nine entries. E.g.
			// indexes whose column 8 hold 10 and 15 give 25 before the C list adds more.
			final short[] array2 = new short[dataInputStream.readShort()];
			for (int k = 0; k < array2.length; ++k) {
				array2[k] = dataInputStream.readShort();
				final int[] skillPower = GameData.skillPower;
				final int n2 = i;
				skillPower[n2] += GameData.mobSkillsB[array2[k]][8];
			}
			GameData.itemSkillsB[i] = array2;
			final short[] array3 = new short[dataInputStream.readShort()];
			for (int l = 0; l < array3.length; ++l) {
				// Same summing, here against petSkillsA rows.
				array3[l] = dataInputStream.readShort();
				final int[] skillPower2 = GameData.skillPower;
				final int n3 = i;
				skillPower2[n3] += GameData.petSkillsA[array3[l]][8];
			}
			GameData.itemSkillsC[i] = array3;
		}
	}

	/**
	 * The count is read the same way as in loadItems. Each row holds two strings, sixteen shorts,
	 * a sized list and a bonus list.
	 */
	private static void loadEquips(final DataInputStream dataInputStream) throws IOException {
		int n;
		if (GameData.formatVersion >= 100) {
			n = dataInputStream.readShort();
		}
		else {
			n = dataInputStream.readUnsignedByte();
		}
		GameData.equipNames = new String[n][2];
		GameData.equipAttributes = new short[n][16];
		GameData.equipExtras = new short[n][];
		GameData.equipBonusLists = new int[n][];
		for (int i = 0; i < n; ++i) {
			GameData.equipNames[i][0] = dataInputStream.readUTF();
			GameData.equipNames[i][1] = dataInputStream.readUTF();
			GameData.equipAttributes[i][0] = dataInputStream.readShort();
			GameData.equipAttributes[i][1] = dataInputStream.readShort();
			GameData.equipAttributes[i][2] = dataInputStream.readShort();
			GameData.equipAttributes[i][3] = dataInputStream.readShort();
			GameData.equipAttributes[i][4] = dataInputStream.readShort();
			GameData.equipAttributes[i][5] = dataInputStream.readShort();
			GameData.equipAttributes[i][6] = dataInputStream.readShort();
			GameData.equipAttributes[i][7] = dataInputStream.readShort();
			GameData.equipAttributes[i][8] = dataInputStream.readShort();
			GameData.equipAttributes[i][9] = dataInputStream.readShort();
			GameData.equipAttributes[i][10] = dataInputStream.readShort();
			GameData.equipAttributes[i][11] = dataInputStream.readShort();
			GameData.equipAttributes[i][12] = dataInputStream.readShort();
			GameData.equipAttributes[i][13] = dataInputStream.readShort();
			GameData.equipAttributes[i][14] = dataInputStream.readShort();
			GameData.equipAttributes[i][15] = dataInputStream.readShort();
			GameData.equipExtras[i] = readSizedShortRow(dataInputStream);
			final int[][] equipBonusLists = GameData.equipBonusLists;
			final int n2 = i;
			// The entry count is a signed byte; StatTable reads up to index 11, so rows used there
			// need twelve entries.
			final byte byte1 = dataInputStream.readByte();
			final int[] array = new int[byte1];
			// the first entry is stored as an int, the rest as shorts
			for (int j = 0; j < byte1; ++j) {
				if (j == 0) {
					array[j] = dataInputStream.readInt();
				}
				else {
					array[j] = dataInputStream.readShort();
				}
			}
			equipBonusLists[n2] = array;
		}
	}
}
