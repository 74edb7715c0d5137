package com.dralafen.items;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Stacks keyed by uid string with counts capped at 9999; an entry whose count reaches zero or less
 * is removed.
 */
public final class StackTable {
	
	public static Hashtable itemsById = new Hashtable(40);

	/** Equal Check**/
	public static Equipment updateStack(final Equipment item, final int addCount) {
		Equipment x = null;
		
		// Types 9 and 11 never stack: each unit is an object of its own (the item, then copies of
		// it) under its own free uid.
		if ( item.getType() == 9 || item.getType() == 11 ) {
			for (int l = 0; l < addCount; ++l) {
				final Equipment unit = l == 0 ? item : item.copy();
				while ( StackTable.itemsById.containsKey(String.valueOf( unit.getUid() ))) {
					// keep the upper bits and step the low byte to find a free uid
					final int uid = unit.getUid();
					final int base = uid & ~0xff;
					final int next = (uid & 0xff) + 1;
					// Gives up with null once the low byte reaches 255, leaving units stored so
					// far in place.
					if ( next >= 255 ) {
						x = null;
						return x;
					}
					unit.identified = false;
					unit.assignUid(base | next);
				}
				unit.info[2] = 1;
				StackTable.itemsById.put(String.valueOf( unit.getUid() ), unit);
			}
			x = item;
			return x;
		}
		
		final Enumeration e = itemsById.keys();
		while (e.hasMoreElements()) {
			final String key = (String) e.nextElement();
			x = (Equipment) itemsById.get(key);
			if ( !Equipment.isSameItem( x, item ) ) {
				continue;
			}
			x.info[2] += addCount;
			if (x.info[2] > 9999) {
				x.info[2] = 9999;
			}
			// Removal here is by the matched entry's key, which may differ from the incoming
			// item's uid.
			if (x.info[2] <= 0) {
				itemsById.remove(key);
			}
			return x;
		}

		item.info[2] += addCount;
		if (item.info[2] <= 0) {
			StackTable.itemsById.remove(String.valueOf( item.getUid() ));
			x = null;
			return x;
		}
		
		itemsById.put(String.valueOf(item.getUid()), item);
		x = item;
		return x;
	}
}
