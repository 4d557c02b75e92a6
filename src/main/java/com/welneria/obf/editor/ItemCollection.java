package com.welneria.obf.editor;

import java.util.Iterator;

/**
 * A graph element that holds child items.
 */
public interface ItemCollection extends Graph {
	/**
	 * Get the number of immediate children within this collection.
	 */
    public int size();
    /**
     * Get the child at index where the first element is at index 0.
     */
    public Graph itemAt(int index);
    /**
     * Get an iterator whose first element is at index 0.
     */
    public Iterator itemIterator();
}
