/*
 * Reads single stats out of GameData.equipBonusLists rows by fixed column, tracing each value
 * before returning it. loadGameData must have filled the lists, and a row must hold at least 12
 * entries for getExpDrop.
 */
package com.dralafen.items;

import app.game.Debug;

public final class StatTable {
	public static int getHp(final int n) {
		// Column 0 is the entry loadEquips reads as a full int; the other columns come from
		// shorts.
		final int n2 = GameData.equipBonusLists[n][0];
		Debug.trace("数据ID为" + n + "的生命值为" + n2);
		return n2;
	}

	public static int getAttack(final int n) {
		final int n2 = GameData.equipBonusLists[n][4];
		Debug.trace("数据ID为" + n + "的攻击力为" + n2);
		return n2;
	}

	public static int getDefense(final int n) {
		final int n2 = GameData.equipBonusLists[n][5];
		Debug.trace("数据ID为" + n + "的防御力为" + n2);
		return n2;
	}

	public static int getAccuracy(final int n) {
		final int n2 = GameData.equipBonusLists[n][10];
		Debug.trace("数据ID为" + n + "的命中为" + n2);
		return n2;
	}

	public static int getDodge(final int n) {
		final int n2 = GameData.equipBonusLists[n][6];
		Debug.trace("数据ID为" + n + "的闪避为" + n2);
		return n2;
	}

	public static int getCritical(final int n) {
		final int n2 = GameData.equipBonusLists[n][7];
		Debug.trace("数据ID为" + n + "的暴击为" + n2);
		return n2;
	}

	public static int getExpDrop(final int n) {
		final int n2 = GameData.equipBonusLists[n][11];
		Debug.trace("数据ID为" + n + "的掉落经验值为" + n2);
		return n2;
	}
}
