/*
 * Adapts a cursor over a NodeList2 to NodeCursor. Each move and query is forwarded to the wrapped
 * cursor, and the current element is cast to Face.
 */
package com.welneria.planarization;

import com.welneria.model.NodeList2;
import com.welneria.model.PathCursor;

class WrappedNodeCursor implements NodeCursor {
    PathCursor cursor;

    WrappedNodeCursor(NodeList2 nodes) {
        cursor = nodes.cursor();
    }

    public Face currentNode() {
        // Throws ClassCastException if the list holds anything other than a Face.
        return (Face) cursor.current();
    }

    /**
     * If stepping forward leaves the list, steps back again, the mirror of prevValid.
     */
    public void nextValid() {
        next();
        if (!isValid()) {
            prev();
        }
    }

    /**
     * If stepping back leaves the list, steps forward so the cursor stays valid.
     */
    public void prevValid() {
        prev();
        if (!isValid()) {
            next();
        }
    }

    public boolean isValid() {
        return cursor.isValid();
    }

    public void toFirst() {
        cursor.toFirst();
    }

    public void next() {
        cursor.next();
    }

    public void toLast() {
        cursor.toLast();
    }

    public void prev() {
        cursor.prev();
    }

    public Object current() {
        return cursor.current();
    }

    public int index() {
        return cursor.index();
    }
}
