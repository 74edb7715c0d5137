/*
 * Keeps a shared table of items keyed by uid string; addOrStack adds n to info[2] of the first
 * stored item that Equipment.isSameItem matches, capping it at 9999, or else stores the argument.
 */
package com.dralafen.items;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ActorCache {
	public static Hashtable cache;

	static {
		ActorCache.cache = new Hashtable(40);
	}

	public static Equipment addOrStack(final Equipment equipment, final int n) {
		final Enumeration<String> keys = ActorCache.cache.keys();
		while (keys.hasMoreElements()) {
			final String k = keys.nextElement();
			final Equipment equipment2;
			if (Equipment.isSameItem(equipment2 = (Equipment) ActorCache.cache.get(k), equipment)) {
				equipment2.info[2] += n;
				if (equipment2.info[2] > 9999) {
					equipment2.info[2] = 9999;
				}
				// Callers get the stored instance, not the argument.
				return equipment2;
			}
		}
		equipment.info[2] += n;
		ActorCache.cache.put(String.valueOf(equipment.getUid()), equipment);
		return equipment;
	}
}
