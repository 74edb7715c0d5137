/*
 * Keeps a third static uid-keyed table. addStack adds to the info[2] count of the first entry
 * Equipment.isSameItem matches, capped at 9999, or otherwise stores the item itself, and it
 * returns whichever object holds the count.
 */
package com.dralafen.items;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ItemTable {

	public static Hashtable itemsById = new Hashtable(40);

	/** Equal Check**/
	public static Equipment addStack(final Equipment item, final int addCount) {
		Equipment x;
		final Enumeration e = itemsById.keys();
		while ( e.hasMoreElements()) {
			final String key = (String) e.nextElement();
			x = (Equipment) itemsById.get(key);
			if (Equipment.isSameItem( x, item ) ) {
				x.info[2] += addCount;
				if (x.info[2] > 9999) {
					x.info[2] = 9999;
				}
				return x;
			}
		}

		item.info[2] += addCount;
		itemsById.put(String.valueOf(item.getUid()), item);
		x = item;
		return x;
	}
}
