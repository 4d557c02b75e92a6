package com.welneria.obf.graph.base;

/**
 * The node cursor that graphs and node lists hand out; a {@link NodeIterator} under the name some
 * callers use.
 */
public interface NodeCursor extends NodeIterator {
}
