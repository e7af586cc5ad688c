/*
 * Keeps values in a HashMap that is locked on every put and get, each wrapped with a last-access
 * time in milliseconds that put sets and get refreshes.
 */
package com.e.a.a.device;

import java.util.HashMap;

public final class ExtraMap<K, T> {
	private HashMap<K, Entry> entries = new HashMap<K, Entry>();

	public final void put(K key, T value) {
		synchronized(entries) {
			entries.put(key, new Entry(value));
		}
	}

	public final T get(K key) {
		synchronized(entries) {
			Entry entry = entries.get(key);
			// A missing key and a stored null both return null.
			if (entry == null) {
				return null;
			}

			entry.lastAccess = System.currentTimeMillis();
			return entry.value;
		}
	}

	protected final class Entry {
		public T value;
		public long lastAccess;

		protected Entry(T value) {
			this.lastAccess = System.currentTimeMillis();
			this.value = value;
		}
	}
}
