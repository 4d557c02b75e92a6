package com.welneria.obf.graph.base;

/**
 * List of arbitrary items.
 */
public class ItemList extends NodeList2 {
}
