package com.zendeno.core.collection.base.hash;

/**
 * Hash function of the int sets.
 */
public interface IntHashStrategy {

    /**
     * Spreads the bits so that ids with equal low bits still land in different slots.
     */
    IntHashStrategy DEFAULT = new IntHashStrategy() {
        public int hash(int value) {
            // The multiply moves variation into the high bits, and the xor brings it back into the
            // low ones.
            int h = value * 0x9E3779B9;
            return h ^ (h >>> 16);
        }
    };

    int hash(int value);
}
