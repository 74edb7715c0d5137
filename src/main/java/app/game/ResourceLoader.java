/*
 * Parses the game's binary resource files into static arrays that other code reads directly. Each
 * method opens one file through ResourceStreams, reads it with DataInputStream (big-endian) and
 * closes it. resetState reads config.bin and must run first, since setAction skips into scenes.bin
 * by the sectionOffsets it fills. setAction then loads one scene and calls onStep for the string
 * tables and, when the key index is non-negative, loadKeyArrays. Exceptions are printed and
 * swallowed, so a failed read leaves the fields it had not yet reached unchanged or partly filled.
 */
package app.game;

import com.game.render.SpriteData;
import com.game.render.map.TileMap;
import com.game.render.gl.AnimationData;
import com.stream.resource.ResourceStreams;

import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceLoader {
 public static short[] sceneKeyOffsets;
 public static int sceneCount;
 public static short[] sceneTriggerIds;
 public static byte[] sceneTriggerCounts;
 public static short[][] triggerCodes;
 public static byte[][][] triggerData;
 public static int[][] keyArrays;
 public static String[][] choiceTexts;
 public static short[][][] choiceTargets;
 public static String[] choiceTitles;
 public static short[][] choiceConditions;
 public static int[] choiceIndexes;
 public static short[][] cssTable;
 public static String[] stringTableA;
 public static String[] stringTableB;
 public static String[] stringTableC;
 public static String[] stringTableD;
 public static String[] stringTableE;
 public static int sectionCount;
 public static int[] sectionOffsets;
 public static int itemCount;
 public static short choiceCount;
 public static short spriteCount;
 public static int sectionLength;
 public static short[] sectionIds;
 public static short[] sectionFlags;
 public static byte[] sectionTypes;
 public static byte[] sectionStates;
 public static short versionA;
 public static short versionB;
 public static short versionC;
 public static short versionD;
 public static AnimationData[] imageArrayA;
 public static SpriteData[] imageArrayB;
 public static AnimationData[] imageCacheA = new AnimationData[150];
 public static SpriteData[] imageCacheB = new SpriteData[150];
 public static short[][] dataTable;
 public static byte[] flags;
 public static int sceneId;
 public static int keyIndex;
 public static int sceneOffsetLong;
 public static short startScene;
 public static int sceneLength;
 public static short[] sceneDataShorts;

 public static void resetState() {
  try {
   DataInputStream dataInputStream = ResourceStreams.open("config.bin");
   sectionCount = dataInputStream.readShort();
   // One more offset than sections is stored; setAction uses sectionOffsets[i] as the byte
   // position of action i in scenes.bin.
   int sectionLen = sectionCount + 1;

   sectionOffsets = new int[sectionLen];
   for (int i = 0; i < sectionLen; i++) {
    sectionOffsets[i] = dataInputStream.readInt();
   }

   versionA = dataInputStream.readShort();
   versionB = dataInputStream.readShort();
   versionC = dataInputStream.readShort();
   versionD = dataInputStream.readShort();
   itemCount = dataInputStream.readShort();
   choiceCount = dataInputStream.readShort();
   spriteCount = dataInputStream.readShort();


   // Tile sets are reallocated on every call, while the two image arrays are created only once and
   // keep their contents across reloads.
   TileMap.tileSets =new SpriteData[choiceCount];
   if (imageArrayB == null) {
    imageArrayB = new SpriteData[spriteCount];
   }
   if (imageArrayA == null) {
    imageArrayA = new AnimationData[itemCount];
   }


   dataTable = new short[sectionCount][];
   // Each section row is a short length followed by that many shorts.
   for (int i = 0; i < sectionCount; i++) {
    dataTable[i] = new short[dataInputStream.readShort()];
    for (int j = 0; j < dataTable[i].length; j++) {
     dataTable[i][j] = dataInputStream.readShort();
    }
   }


   // An unsigned byte count, so at most 255 records, each of 7 bytes: two shorts and three bytes.
   sectionLength = dataInputStream.readUnsignedByte();

   sectionIds = new short[sectionLength];
   sectionFlags = new short[sectionLength];
   sectionTypes = new byte[sectionLength];
   flags = new byte[sectionLength];
   sectionStates = new byte[sectionLength];
   for (int i = 0; i < sectionLength; i++) {
    sectionIds[i] = dataInputStream.readShort();
    sectionFlags[i] = dataInputStream.readShort();
    sectionTypes[i] = dataInputStream.readByte();
    flags[i] = dataInputStream.readByte();
    sectionStates[i] = dataInputStream.readByte();
   }
   ResourceStreams.close();
   dataInputStream.close();
  } catch (Exception e) {

   Debug.trace("config.binis  failing Load");
   e.printStackTrace();
  }

 }

 public static void setAction(int actionIndex) {
  try {
   DataInputStream table = ResourceStreams.open("scenes.bin");
   // skip may skip fewer bytes than asked, so it loops; when it skips none, readByte forces one
   // byte of progress and throws at end of file. E.g. an offset of 1000 with a first skip of 512
   // loops again for 488.
   for (long left = sectionOffsets[actionIndex]; left > 0; ) {
    long skipped = table.skip(left);
    if (skipped <= 0) {
     table.readByte();
     skipped = 1;
    }
    left -= skipped;
   }
   sceneId = table.readShort();

   keyIndex = table.readShort();

   sceneOffsetLong = table.readInt();

   startScene = table.readShort();

   sceneLength = table.readShort();
   BattleScene.actorSlotMap = new short[sceneLength];
   // sceneLength+1 byte offsets; halving turns each into an index into sceneDataShorts, e.g. byte
   // offset 40 is short index 20, and the last offset halved gives the array length.
   int[] is = new int[sceneLength + 1];
   sceneKeyOffsets = new short[sceneLength + 1];
   BattleScene.cachedLongs = new long[sceneLength];
   for (int j = 0; j < is.length; j++) {
    is[j] = table.readInt();
    sceneKeyOffsets[j] = (short) (is[j] >> 1);
   }
   sceneDataShorts = new short[is[sceneLength] >> 1];
   for (int j = 0; j < sceneDataShorts.length; j++) {
    sceneDataShorts[j] = table.readShort();
   }

   // scene detail
   sceneTriggerIds = new short[sceneCount = table.readByte()]; //场景触发
   sceneTriggerCounts = new byte[sceneCount];
   triggerCodes = new short[sceneCount][];
   triggerData = new byte[sceneCount][][];
   // Counts read with readByte are signed, so each must be under 128 for these allocations to
   // succeed.
   for (int j = 0; j < sceneCount; j++) {
    sceneTriggerIds[j] = table.readShort(); //获取场景触发short

    byte b = table.readByte();
    sceneTriggerCounts[j] = b; //把场景信息赋给新的Byte [];
    triggerCodes[j] = new short[b];
    triggerData[j] = new byte[b][];
    for (int k = 0; k < b; k++) {
     triggerCodes[j][k] = table.readShort();
     byte b0 = table.readByte();
     // Each trigger entry holds b0 records of 9 bytes.
     triggerData[j][k] = new byte[b0 * 9];
     // The whole buffer is filled before the next field is read.
     table.readFully(triggerData[j][k]);
    }
   }
   ResourceStreams.close();
   table.close();
   int nextKeyIndex = sceneId;
   // Reloads the string tables, though onStep only parses tables that are still null.
   onStep();
   if (keyIndex >= 0) {
    loadKeyArrays(keyIndex);
   }

  } catch (Exception e) {
   e.printStackTrace();
  }
 }

 private static void loadKeyArrays(int key) {
  try {
   DataInputStream userInputStream = ResourceStreams
     .open("keyArray.bin");
   int i = userInputStream.readShort();
   int[] keyOffsets = new int[i + 1];
   for (int j = 0; j < keyOffsets.length; j++) {
    keyOffsets[j] = userInputStream.readInt();
   }
   // Offsets count from the end of the offset table, since skipBytes starts from the current
   // position.
   userInputStream.skipBytes(keyOffsets[key]);

   int keyTokenCount = userInputStream.readShort();
   keyArrays = new int[keyTokenCount][];
   for (int resourceFileId = 0; resourceFileId < keyTokenCount; resourceFileId++) {
    // Each token stores a count of 4-int groups, e.g. a count of 3 reads 12 ints.
    short keyDataLength = (short) (userInputStream.readShort() * 4);
    keyArrays[resourceFileId] = new int[keyDataLength];
    for (int disableUserKeys = 0; disableUserKeys < keyDataLength; disableUserKeys++) {
     keyArrays[resourceFileId][disableUserKeys] = userInputStream
       .readInt();
    }
   }

   ResourceStreams.close();

   userInputStream.close();
  } catch (IOException exception) {
   exception.printStackTrace();

  }
 }

 public static void updateStatus() {
  try {
   DataInputStream drawInputStream = ResourceStreams
     .open("choice.bin");
   short textId = drawInputStream.readShort();
   choiceIndexes = new int[textId];
   for (int j = 0; j < choiceIndexes.length; j++) {
    choiceIndexes[j] = -1;
   }
   // The count+1 int offsets are read only to move past that table.
   int[] fileId = new int[textId + 1];
   choiceTitles = new String[textId];
   choiceConditions = new short[textId][];
   choiceTexts = new String[textId][];
   choiceTargets = new short[textId][][];
   for (int i = 0; i < textId + 1; i++) {
    fileId[i] = drawInputStream.readInt();
   }

   // Per choice: a short condition count and the conditions, a UTF title, a short option count,
   // then for each option a short target count, the targets and UTF text.
   for (int j = 0; j < textId; j++) {
    int line = drawInputStream.readShort();
    choiceConditions[j] = new short[line];
    for (int i = 0; i < line; i++) {
     choiceConditions[j][i] = drawInputStream.readShort();
    }
    String title = drawInputStream.readUTF();
    choiceTitles[j] = title;
    int linestart = drawInputStream.readShort();
    choiceTexts[j] = new String[linestart];
    choiceTargets[j] = new short[linestart][];
    for (int i = 0; i < linestart; i++) {
     int targetCount = drawInputStream.readShort();

     choiceTargets[j][i] = new short[targetCount];
     for (int m = 0; m < targetCount; m++) {
      choiceTargets[j][i][m] = drawInputStream.readShort();
     }
     String text = drawInputStream.readUTF();
     choiceTexts[j][i] = text;
    }

   }
   ResourceStreams.close();
   drawInputStream.close();
  } catch (IOException dc) {
   dc.printStackTrace();
  }
 }

 public static void updateCombat() {
  try {
   DataInputStream cssDataInputStream = ResourceStreams
     .open("CSS.bin");

// 读取
   cssTable = new short[cssDataInputStream.readShort()][3];
   for (short i = 0; i < cssTable.length; i = (short) (i + 1)) {
    for (int j = 0; j < 3; j++) {
     cssTable[i][j] = cssDataInputStream.readShort();
    }
   }

   ResourceStreams.close();
   cssDataInputStream.close();
  } catch (IOException ex) {
   ex.printStackTrace();
  }
 }

 public static void onStep() {

  try {

   DataInputStream stringDataInputStream = ResourceStreams.open("string.bin");

   int line = stringDataInputStream.readShort();
   // count+1 ints give each table's byte length, used to skip tables already loaded.
   int[] value = new int[line + 1];

   for (int i = 0; i < value.length; i++) {
    value[i] = stringDataInputStream.readInt();
   }

   if (stringTableA == null) {
    stringTableA = new String[stringDataInputStream.readShort()];

    for (int j = 0; j < stringTableA.length; j++) {
     stringTableA[j] = stringDataInputStream.readUTF();
    }
   } else {
    // Skipping keeps later tables aligned when this one is already in memory, so repeated calls
    // parse each table only once.
    stringDataInputStream.skipBytes(value[0]);
   }
   if (stringTableB == null) {
    stringTableB = new String[stringDataInputStream.readShort()];
    for (int j = 0; j < stringTableB.length; j++) {
     stringTableB[j] = stringDataInputStream.readUTF();
    }
   } else {
    stringDataInputStream.skipBytes(value[1]);
   }
   if (stringTableC == null) {
    stringTableC = new String[stringDataInputStream.readShort()];
    for (int j = 0; j < stringTableC.length; j++) {
     stringTableC[j] = stringDataInputStream.readUTF();
    }
   } else {
    stringDataInputStream.skipBytes(value[2]);
   }

   if (stringTableD == null) {
    stringTableD = new String[stringDataInputStream.readShort()];

    for (int j = 0; j < stringTableD.length; j++) {
     stringTableD[j] = stringDataInputStream.readUTF();

    }
   } else {
    stringDataInputStream.skipBytes(value[3]);
   }
   // The last table needs no skip branch because nothing after it is read.
   if (stringTableE == null) {
    stringTableE = new String[stringDataInputStream.readShort()];

    for (int j = 0; j < stringTableE.length; j++) {
     stringTableE[j] = stringDataInputStream.readUTF();

    }
   }


   ResourceStreams.close();
   stringDataInputStream.close();
  } catch (Exception ex) {
   ex.printStackTrace();
  }

 }
}
