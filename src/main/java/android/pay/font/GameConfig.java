/*
 * Holds screen geometry, shared font helpers with text metrics derived from them, a 16-entry
 * colour palette and the shared font table. init fixes the screen at 800 by 480 and creates the
 * FontTable, keeping it only when FontTable.ensureLoaded reports true. openAsset is the stream
 * source that FontTable reads font.bin through.
 */
package android.pay.font;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import app.canvas.AndroidDisplay;
import app.canvas.FontHelper;

public final class GameConfig {
	public static int screenWidth; // 当前手机屏幕宽度
	public static int screenHeight; // 当前手机屏幕高度
	public static int halfWidth; // 当前手机屏幕宽度的中点坐标
	public static int halfHeight; // 当前手机屏幕高度的中点坐标
	public static FontTable font = null; // 字库对象

	public static final FontHelper anchorHigh = FontHelper.create(8);
	public static final FontHelper anchorNone = FontHelper.create(0);
	public static final FontHelper anchorLow = FontHelper.create(16);

	/**
	 * These metrics are computed once at class load from anchorLow; static fields initialise in
	 * textual order, so each must stay below the fields it reads.
	 */
	public static final int lastLineIndex = GameConfig.anchorLow.getFontSize() - 1; // 最后一行像素的索引位置，下沿像素
	public static final int widthUnit = GameConfig.anchorLow.measureText("宽"); // 中文字符宽
	private static final int lineHeight = GameConfig.anchorLow.getBaseline(); // 基线位置
	/**
	 * Subtracts half the last pixel row from the baseline: with font size 16 and baseline 13,
	 * yOffset is 13 - (15 >> 1) = 6.
	 */
	public static final int yOffset = GameConfig.lineHeight - (GameConfig.lastLineIndex >> 1); // 字符 y 坐标从 TOP 修正至 BASELINE 位置的修正值

	/** 格式是：0x00RRGGBB，十六进制形式，其中RR为红灯的亮度0-255，GG为绿灯的亮度，BB为蓝灯的亮度。 */
	public final static int[] palette = { 0xf5f7d0, 0x000000, 0x0000ff, 0xff00ff, 0x808080, 0x008000, 0x00ff00, 0x800000, 0x000080, 0x808000, 0x800080, 0xff0000, 0xc0c0c0,
			0x008080, 0xffffff, 0xffff00 };

	public static Vector pendingList = new Vector(1);

	public static DataInputStream openAsset(String fn) throws IOException {
		return new DataInputStream(AndroidDisplay.resources.getAssets().open(fn));
	}

	public static void init() {
		screenWidth = 800;
		screenHeight = 480;
		// Shifting by one halves the size: 800 gives 400 and 480 gives 240.
		halfWidth = GameConfig.screenWidth >> 1;
		halfHeight = GameConfig.screenHeight >> 1;
		font = new FontTable();
		if (!FontTable.ensureLoaded()) {
			GameConfig.font = null;
		}
	}
}
