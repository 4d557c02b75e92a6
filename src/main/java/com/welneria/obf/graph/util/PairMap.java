package com.welneria.obf.graph.util;

import java.util.HashMap;

/*
 * A PairKey instance is placed in the HashMap for each
 * entry. Lookups reuse a single probe key, which keeps
 * references to the last lookup arguments.
 */
public class PairMap {
	private HashMap table;
	private PairKey probe;

	public PairMap() {
		table = new HashMap();
		probe = new PairKey();
	}

	public PairMap(int cap) {
		table = new HashMap(cap);
		probe = new PairKey();
	}

	public void put(Object first, Object second, Object value) {
		// A new key is stored, so later lookups, which reassign the shared probe, never change a
		// stored entry.
		table.put(new PairKey(first, second), value);
	}
	
	public boolean containsKey(Object first, Object second) {
		// Lookups share one probe, so calls must not overlap across threads.
		probe.assign(first, second);
		return table.containsKey(probe);
	}

	public Object get(Object first, Object second) {
		probe.assign(first, second);
		return table.get(probe);
	}

	private static class PairKey {
		Object first;
		Object second;
		int hash;

		PairKey() { }

		PairKey(Object first, Object second) {
			assign(first, second);
		}

		void assign(Object first, Object second) {
			this.first = first;
			this.second = second;
			// A null first or second throws here. Argument order matters: with hashes 10 and 3 the
			// hash is (10 >> 1) + 3 = 8, but swapped it is (3 >> 1) + 10 = 11.
			hash = (this.first.hashCode() >> 1) + this.second.hashCode();
		}

		public boolean equals(Object obj) {
			PairKey pk = (PairKey) obj;
			return (pk.first.equals(first) && pk.second.equals(second));
		}

		public int hashCode() {
			return hash;
		}
	}
}
