/*
 * Package-private helpers that each return zero as a default long value.
 */
package com.welneria.obf.graph.util;

/**
 * Default values.
 *
 */
class Defaults
{
    static long zeroLong() { return 0; }
    static long zeroTimestamp() { return 0; }
}
