/*
 * Loads a sprite sheet from a binary stream and draws its frames, optionally tinted. read parses
 * the per-frame sizes and offsets. It then reads either a palette table plus one PNG whose PLTE
 * chunk is rewritten for each palette (writePaletteChunk, then selectPalette decodes and caches
 * it), or a standalone PNG. When BattleScene.flagC is set and regions exist, every frame is cut
 * into frameTextures and the source data is dropped, leaving texture null. draw either uses those
 * prebuilt textures or cuts a region from the full texture. It may tint through the static
 * colorSource and colorMatrix, which all instances share.
 */
package com.game.render;

import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;
import app.data.PaletteUtil;
import app.game.BattleScene;
import app.game.ResourceLoader;
import app.game.SpriteRenderer;
import app.ui.SaveSlotScreen;
import com.dralafen.items.Equipment;
import com.game.render.gl.AnimationData;
import game.actor.Player;

import android.util.Log;

import java.io.DataInputStream;

public final class SpriteData {

   // 效果类型：0 表示无，1-5 选择要检查的标志位和物品
   public short effectType = (short)0x000;

   // 着色数据来源：0 不着色，1 玩家数据，2、3 存档界面的两个槽位
   public static int colorSource = 0x000; 
   /**
    * Shared 4x5 row-major matrix: draw resets it to identity, then writes entries 0, 6 and 12 (the
    * red, green and blue multipliers on the diagonal) before passing it to the painter.
    */
   public static float[] colorMatrix = new float[]
         {1f, 0f, 0f, 0f, 0.0f,
          0f, 1f, 0f, 0f, 0.0f,
          0f, 0f, 1f, 0f, 0.0f,
          0f, 0f, 0f, 1f, 0.0f
         };


   /**
    * When true, draw skips its on-screen bounds test and always draws from the full texture.
    */
   public static boolean skipCulling = false;

   // 当前整图（调色板模式下为已写入调色板的图片）/ Current full texture
   public BitmapSprite texture;

   // 帧尺寸数组 / Frame dimensions array
   public short[] sizes;

   // 帧偏移数组 / Frame offset array
   public short[] offsets;

   private int currentPalette;        // 当前调色板索引 / Current palette index

   private byte[] paletteData;        // 颜色表数据 / Palette data

   // PNG 图片数据，写入调色板后解码 / PNG data, decoded after the palette is written
   private byte[] compressedData;

   private BitmapSprite[] paletteCache;  // 调色板纹理缓存 / Cached palette textures
   private BitmapSprite[] frameTextures; // 帧纹理 / Frame textures

   /**
    * Number of frames; sizes and offsets each hold two shorts per frame, at indices frame*2 and
    * frame*2+1.
    */
   private short frameCount;
   public boolean isPng;
   private byte paletteCount;
   private short stride;              // 每个调色板的字节数 / Bytes per palette
   /**
    * Set when the first stream byte is 0; only then are sizes and offsets read from the stream.
    */
   private boolean hasRegions;
   /**
    * Once true, frame textures exist for every frame and selectPalette no longer decodes anything.
    */
   private boolean allLoaded;


   /**
    * Lookup table built on the first PLTE rewrite and then reused by every instance.
    */
   private static int[] crcTable;

   static {
      System.out.println(">>ContractionMLG format is 'draw_png'.");
   }

  /**
   * Returns null on any exception, including a truncated stream, so callers must check the result
   * before use.
   */
  public static SpriteData read(DataInputStream is) {
     SpriteData sd = null;

     try {
        sd = new SpriteData();

        sd.hasRegions = is.readByte() == 0;
        sd.frameCount = is.readShort();

        if (sd.hasRegions) {
           // Two shorts per frame: e.g. 3 frames give 6 entries, and frame 2 uses indices 4 and 5.
           sd.sizes = new short[sd.frameCount << 1];
           for (int i = 0; i < sd.frameCount; i++) {
              if (AnimationData.formatVersion >= 203) {
                // Read once per frame, so the value from the last frame is the one kept.
                sd.effectType = is.readShort();
              }
              sd.sizes[i << 1] = is.readShort();
              sd.sizes[(i << 1) + 1] = is.readShort();
           }
           sd.offsets = new short[sd.frameCount << 1];
           for (int i = 0; i < sd.frameCount; i++) {
              sd.offsets[i << 1] = is.readShort();
              sd.offsets[(i << 1) + 1] = is.readShort();
           }
        }

        sd.paletteCount = is.readByte();
        sd.paletteCache = new BitmapSprite[(int)sd.paletteCount];
        sd.stride = is.readShort();

        // A positive stride selects palette mode; otherwise the stream carries one standalone PNG.
        if (sd.stride > 0) {
           // The table is paletteCount blocks of stride bytes each, so palette p starts at
           // p*stride; e.g. 3 palettes of 48 bytes need 144 bytes, with palette 2 at offset 96.
           sd.paletteData = new byte[sd.paletteCount * sd.stride];
           // readFully keeps reading until the whole table has arrived.
           is.readFully(sd.paletteData);

           int dataLen = is.readInt();
           sd.compressedData = new byte[dataLen];
           is.readFully(sd.compressedData);

           // Palette-major layout: the texture for palette pal and a given frame sits at
           // pal*frameCount + frame, which is the index draw computes.
           sd.frameTextures = new BitmapSprite[sd.frameCount * sd.paletteCount];
           // Starting from -1 makes selectPalette(0) differ from the current index, so it really
           // decodes palette 0.
           sd.currentPalette = -1;
           sd.selectPalette(0);
           sd.isPng = false;

           if (BattleScene.flagC && sd.hasRegions) {
              int texIndex = 0;
              for (int pal = 0; pal < sd.paletteCount; pal++) {
                 // Decoding each palette in turn fills paletteCache; once the last one is cached,
                 // selectPalette itself drops paletteData.
                 sd.selectPalette(pal);
                 for (int frame = 0; frame < sd.frameCount; frame++) {
                    sd.frameTextures[texIndex] = BitmapSprite.createRegion(sd.texture,
                            sd.offsets[frame << 1],
                            sd.offsets[(frame << 1) + 1],
                            sd.sizes[frame << 1],
                            sd.sizes[(frame << 1) + 1], 0);
                    texIndex++;
                 }
              }

              sd.allLoaded = true;
              sd.paletteData = null;
              sd.compressedData = null;
              sd.paletteCache = null;
              sd.texture = null;
              // With allLoaded now true, selectPalette(0) only sets currentPalette to 0 and leaves
              // texture null, so draw takes the prebuilt-frame branch.
              sd.currentPalette = -1;
              sd.selectPalette(0);

              BitmapSprite[] frames = sd.frameTextures;
           }

           sd.compressedData = null;
        } else {
           sd.isPng = true;
           // PNG mode has a single image, so there is one texture slot per frame.
           sd.frameTextures = new BitmapSprite[sd.frameCount];
           int imgLen = is.readInt();
           Log.i("loadData","图片大小="+imgLen);
           byte[] imgData = new byte[imgLen];
           is.readFully(imgData);
           // The whole image becomes the single full texture; in this mode paletteCache stays
           // empty and stride is not positive.
           sd.texture = BitmapSprite.fromBytes(imgData, imgData.length);
           // buildTextures needs offsets and sizes, so it runs only when the file carries regions.
           if (BattleScene.flagC && sd.hasRegions) sd.buildTextures();

           // Keeps currentPalette at 0 so the prebuilt index in draw reduces to the frame number
           // once buildTextures has cleared texture.
           sd.currentPalette = 0;
        }

     } catch (Exception ex) {
        // Any read or parse failure discards the partly built object instead of returning it.
        sd = null;
     }

     return sd;
  }

  // 在 PNG 数据中找到 PLTE 块，写入指定调色板并重新计算该块的 CRC
  private static void writePaletteChunk(byte[] data, byte[] paletteSet, int paletteIndex, int paletteSize) {
      // A PNG starts with an 8-byte signature, so chunk scanning begins at offset 8.
      int pos = 8;

      while (true) {
          // Chunk lengths are stored big-endian in the first 4 bytes of each chunk.
          int chunkLen = ((data[pos] & 0xFF) << 24) +
                         ((data[pos + 1] & 0xFF) << 16) +
                         ((data[pos + 2] & 0xFF) << 8) +
                         (data[pos + 3] & 0xFF);

          if (data[pos + 4] == 'P' && data[pos + 5] == 'L' && data[pos + 6] == 'T' && data[pos + 7] == 'E') {
              // chunkLen bytes are taken from offset paletteIndex*paletteSize and written after
              // the length and type fields; the length field itself stays unchanged.
              System.arraycopy(paletteSet, paletteIndex * paletteSize, data, pos + 4 + 4, chunkLen);

              // The PNG chunk CRC covers the 4 type bytes plus the data, and it is stored right
              // after the data at crcEnd.
              int crcStart = pos + 4;
              int crcEnd = crcStart + (chunkLen + 4);

              // The table is built only on the first call and reused afterwards.
              if (crcTable == null) {
                  if (crcTable == null) crcTable = new int[256];
                  for (int n = 0; n < 256; n++) {
                      int c = n;
                      for (int k = 0; k < 8; k++) {
                          if ((c & 1) == 1) {
                              c = 0xEDB88320 ^ (c >>> 1);
                          } else {
                              c >>>= 1;
                          }
                      }
                      crcTable[n] = c;
                  }
              }

              // Table-driven CRC-32 as PNG uses it: start at all ones, process one byte at a time,
              // invert at the end.
              int crc = 0xFFFFFFFF;
              for (int i = crcStart; i < crcEnd; i++) {
                  crc = (crc >>> 8) ^ crcTable[(crc ^ data[i]) & 0xFF];
              }
              crc = ~crc;

              // The CRC is stored big-endian, as the PNG format requires.
              data[crcEnd + 0] = (byte)((crc & 0xFF000000) >> 24);
              data[crcEnd + 1] = (byte)((crc & 0x00FF0000) >> 16);
              data[crcEnd + 2] = (byte)((crc & 0x0000FF00) >> 8);
              data[crcEnd + 3] = (byte)((crc & 0x000000FF) >> 0);
              return;
          }

          // Skips the length (4), type (4), data and CRC (4) fields; e.g. a 13-byte IHDR at offset
          // 8 moves the scan to 33.
          pos += chunkLen + 12;
      }
  }

 /**
  * Cuts one region texture per frame out of the single PNG texture and releases the source. Since
  * texture then becomes null and currentPalette is 0, draw uses frameTextures[frame].
  */
 private BitmapSprite[] buildTextures() {
     int texIndex = 0;
     for (int i = 0; i < frameCount; i++) {
       frameTextures[texIndex] = BitmapSprite.createRegion(texture,
         offsets[i << 1],
         offsets[(i << 1) + 1],
         sizes[i << 1],
         sizes[(i << 1) + 1], 0);
       texIndex++;
     }
     allLoaded = true;
     // offsets can go because the prebuilt branch of draw returns before reading them.
     offsets = null;
     paletteData = null;
     compressedData = null;
     paletteCache = null;
     texture = null;
     currentPalette = 0;
     BitmapSprite[] frames = frameTextures;
     return frames;
 }

  private void selectPalette(int index) {
     // Does nothing in PNG mode or when the index is already current.
     if(stride>0&&index!=currentPalette){
        // Inside read this exception is caught, so a bad index makes read return null.
        if (index < 0 || index >= paletteCount) {
          throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");
        }

        if (index != currentPalette) {
          currentPalette = index;
          texture = null;
        }

        if (!allLoaded) {
          if (paletteCache[currentPalette] == null) {
             // Patches the shared compressedData in place, so each decode overwrites the previous
             // palette's PLTE bytes; earlier results survive only through paletteCache.
             writePaletteChunk(compressedData, paletteData, currentPalette, stride);
             texture = paletteCache[currentPalette] = BitmapSprite.fromBytes(compressedData, compressedData.length);

             // paletteData is released only when every palette has a cached texture.
             for (int i = 0; i < paletteCount; i++) {
                if (paletteCache[i] == null) {
                   return;
                }
             }

             paletteData = null;
          } else {
             texture = paletteCache[currentPalette];
          }
        }
     }
  }

  /**
   * Width is the even entry of the frame's pair in sizes.
   */
  public final int getWidth(int frame) {
    return sizes[frame << 1];
  }

  /**
   * Only texture gets an explicit release call; the other fields are just set to null.
   */
  public final void dispose() {
    sizes = null;
    offsets = null;
    paletteData = null;
    compressedData = null;
    paletteCache = null;
    frameTextures = null;
    if (texture != null) {
      texture.release();
    }
    texture = null;
  }

  /**
   * Acts only on sprites without their own regions. It takes sizes and offsets from other when
   * given, or else from the first entry of anim's list for frame that is loaded in
   * ResourceLoader.imageArrayB and is not exceptAnim. It builds fresh arrays and copies them
   * element by element, so the sprites don't share arrays.
   */
  public final void copyFrom(SpriteData other, int frame, AnimationData anim, int exceptAnim) {
    if (!hasRegions) {
      if (other != null) {
        effectType =  other.effectType;
        sizes = other.sizes;
        offsets = other.offsets;
        effectType = other.effectType;

        sizes = null;
        sizes = new short[other.sizes.length];
        for (int i = 0; i < other.sizes.length; i++) {
          sizes[i] = other.sizes[i];
        }

        offsets = null;
        offsets = new short[other.offsets.length];
        for (int i = 0; i < other.offsets.length; i++) {
          offsets[i] = other.offsets[i];
        }
        return;
      }

      // E.g. a list {4, 7} with exceptAnim 4 uses entry 7, provided it is loaded; if no entry
      // qualifies, nothing changes.
      for (int i = 0; i < anim.entryShortLists[frame].length; i++) {
        if (ResourceLoader.imageArrayB[anim.entryShortLists[frame][i]] != null &&
            anim.entryShortLists[frame][i] != exceptAnim) {
          SpriteData source = ResourceLoader.imageArrayB[anim.entryShortLists[frame][i]];

          effectType = source.effectType;
          sizes = source.sizes;
          offsets = source.offsets;
          effectType = source.effectType;

          sizes = null;
          sizes = new short[source.sizes.length];
          for (int j = 0; j < source.sizes.length; j++) {
            sizes[j] = source.sizes[j];
          }

          offsets = null;
          offsets = new short[source.offsets.length];
          for (int j = 0; j < source.offsets.length; j++) {
            offsets[j] = source.offsets[j];
          }
          return;
        }
      }
    }
  }

  /**
   * 绘制精灵
   * @param painter 画布
   * @param frame 帧索引
   * @param x 绘制X坐标
   * @param y 绘制Y坐标
   * @param flags 绘制标志
   */
  public final void draw(CanvasPainter painter, int frame, int x, int y, int flags) {
      // Returns when there are no regions or the frame is past the data; e.g. 3 frames give sizes
      // length 6, so frame 3 (index 6) draws nothing.
      if (sizes == null || frame << 1 >= sizes.length) return;

     short w = sizes[frame << 1];
     short h = sizes[(frame << 1) + 1];

     // 已预先切分：直接绘制对应帧纹理 / Draw prebuilt frame texture
     if (texture == null) {
       // Palette-major index, matching the order in which read filled frameTextures.
       SpriteRenderer.drawClipped(painter, frameTextures[frameCount * currentPalette + frame], 0, 0, w, h, x, y, 20, flags);
       return;
     }

     // 从整图中按帧区域绘制 / Draw region according to frame index
     short offX = offsets[frame << 1];
     short offY = offsets[(frame << 1) + 1];

      // colorSource=1：读取玩家数据；colorSource=2、3：读取存档界面对应槽位的数据
      if (effectType != 0 && colorSource > 0 && PaletteUtil.vibrationOn) {
          boolean matches = false;
          int itemId = 0;

          boolean isBattle = (colorSource == 1);
          boolean isSaveData = (colorSource == 2 || colorSource == 3);
          // Each case reads one flag nibble and one item id from the selected source. An effect
          // type outside 1..5, or a colorSource above 3, leaves matches false and itemId 0, so no
          // tint is applied.
          switch (effectType) {
              case 0x001:
                  if (isBattle) {
                      // Each effect type reads one 4-bit field of stats[61]: type 1 uses bits
                      // 0-3, type 2 bits 4-7, type 5 bits 8-11, type 3 bits 12-15 and type 4 bits
                      // 16-19.
                      matches = (BattleScene.player.stats[61] & 0xf) == 1;
                      itemId = BattleScene.player.stats[20];
                  } else if (isSaveData) {
                      // colorSource 2 reads save slot 0 and colorSource 3 reads save slot 1.
                      matches = ((colorSource == 2 ? SaveSlotScreen.slot0Extra1 : SaveSlotScreen.slot1Extra1) & 0xf) == 1;
                      itemId = colorSource == 2 ? SaveSlotScreen.slot0Item0 : SaveSlotScreen.slot1Item0;
                  }
                  break;
              case 0x002:
                  if (isBattle) {
                      matches = ((BattleScene.player.stats[61] & 0xf0) >> 4) == 1;
                      itemId = BattleScene.player.stats[21];
                  } else if (isSaveData) {
                      matches = (((colorSource == 2 ? SaveSlotScreen.slot0Extra1 : SaveSlotScreen.slot1Extra1) & 0xf0) >> 4) == 1;
                      itemId = colorSource == 2 ? SaveSlotScreen.slot0Item1 : SaveSlotScreen.slot1Item1;
                  }
                  break;
              case 0x003:
                  if (isBattle) {
                      matches = ((BattleScene.player.stats[61] & 0xf000) >> 12) == 1;
                      itemId = BattleScene.player.stats[23];
                  } else if (isSaveData) {
                      matches = (((colorSource == 2 ? SaveSlotScreen.slot0Extra1 : SaveSlotScreen.slot1Extra1) & 0xf000) >> 12) == 1;
                      itemId = colorSource == 2 ? SaveSlotScreen.slot0Item3 : SaveSlotScreen.slot1Item3;
                  }
                  break;
              case 0x004:
                  if (isBattle) {
                      matches = ((BattleScene.player.stats[61] & 0xf0000) >> 16) == 1;
                      itemId = BattleScene.player.stats[24];
                  } else if (isSaveData) {
                      matches = (((colorSource == 2 ? SaveSlotScreen.slot0Extra1 : SaveSlotScreen.slot1Extra1) & 0xf0000) >> 16) == 1;
                      itemId = colorSource == 2 ? SaveSlotScreen.slot0Item4 : SaveSlotScreen.slot1Item4;
                  }
                  break;
              case 0x005:
                  if (isBattle) {
                      matches = ((BattleScene.player.stats[61] & 0xf00) >> 8) == 1;
                      itemId = BattleScene.player.stats[22];
                  } else if (isSaveData) {
                      matches = (((colorSource == 2 ? SaveSlotScreen.slot0Extra1 : SaveSlotScreen.slot1Extra1) & 0xf00) >> 8) == 1;
                      itemId = colorSource == 2 ? SaveSlotScreen.slot0Item2 : SaveSlotScreen.slot1Item2;
                  }
                  break;
          }



          // Tinting needs a positive item id, even when the flag nibble matched.
          if (itemId > 0) {
              int color = 0;
              int grade = 0;
              if (matches) {
                  // 标志位为 1 时使用玩家的特殊颜色
                  color = Player.colorValue;
              } else {
                  // 按物品等级选择颜色；colorSource=1 时先解码物品ID
                  int realEquipId = (colorSource == 1) ? Equipment.decodeTemplate(itemId) : itemId;
                  // Tiers outside 0..5 fall through the switch and leave color at 0.
                  grade = Equipment.getDisplayTier(realEquipId);
                  switch (grade) {
                      case 0 -> color = 0x000000;  // 不着色
                      case 1 -> color = 0x11e5e8;  // 青色
                      case 2 -> color = 0xc12eff;  // 紫色
                      case 3 -> color = 0xf0a458;  // 橙色
                      case 4 -> color = 0xffe600;  // 黄色
                      case 5 -> color = 0x0cd40c;  // 绿色
                  }
              }

              // A color of 0 (tier 0, or no matching tier) skips the matrix, so the sprite is
              // drawn untinted.
              if (color > 0) {
                  // 重置为单位矩阵
                  for (int i = 0; i < colorMatrix.length; i++) {
                      if (i == 0 || i == 6 || i == 12 || i == 18) {
                          colorMatrix[i] = 1.0f;
                      } else {
                          colorMatrix[i] = 0;
                      }
                  }

                  // 从RGB分量计算RGB颜色乘数
                  float r = (((color & 0xff0000) >> 16) * 3.0f) / 0xff*Player.colorIndex/25+ 1.0f;
                  float g = (((color & 0xff00) >> 8) * 3.0f) / 0xff*Player.colorIndex/25+ 1.0f;
                  float b = (((color & 0xff))*3.0f / 0xff)*Player.colorIndex/25+1.0f;

                  // 应用颜色系数到RGB通道
                  colorMatrix[0] = r;  // 红色系数
                  colorMatrix[6] = g;  // 绿色系数
                  colorMatrix[12] = b;  // 蓝色系数

                  // 将颜色矩阵应用到画布
                  painter.setColorMatrix(colorMatrix);
              }
          }
      }


      // 绘制裁剪区域，可应用调色板数据。
      if (skipCulling) {
          // 跳过裁剪 - 总是绘制
          SpriteRenderer.drawClipped(painter, texture, offX, offY, w, h, x, y, 20, flags);
      } else {
          // 视口裁剪 - 仅在可见时绘制
          if (x <= 512+288 && x + w >= 0 && y <= 480 && y + h >= 0)
              SpriteRenderer.drawClipped(painter, texture, offX, offY, w, h, x, y, 20, flags);
      }

      // 清除颜色矩阵
      if (effectType != 0&&colorSource > 0) {
          // Runs whenever effectType and colorSource are set, even if no matrix was applied, so a
          // tint never carries over into the next draw.
          painter.clearColorFilter();
     }
  }


  /**
   * Height is the odd entry of the frame's pair in sizes.
   */
  public final int getHeight(int frame) {
    return sizes[(frame << 1) + 1];
  }
}
