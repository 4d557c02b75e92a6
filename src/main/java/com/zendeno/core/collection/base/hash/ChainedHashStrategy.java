package com.zendeno.core.collection.base.hash;

/**
 * Hash function of the long sets.
 */
public interface ChainedHashStrategy {

    ChainedHashStrategy DEFAULT = new ChainedHashStrategy() {
        public int hash(long value) {
            // Multiply, then fold the high half in, so every key bit affects the int.
            long h = value * 0x9E3779B97F4A7C15L;
            return (int) (h ^ (h >>> 32));
        }
    };

    int hash(long value);
}
