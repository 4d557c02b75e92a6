package com.ui.platform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Iterator;

import org.junit.jupiter.api.Test;

/**
 * Removing through an iterator takes out one element once.
 */
class WeakHashSetTest {
    @Test
    void iteratorRemovesTheReturnedElementOnce() {
        WeakHashSet<String> set = new WeakHashSet<String>();
        set.add("kept");
        set.add("removed");
        final Iterator<String> it = set.iterator();
        assertEquals("removed", it.next());
        it.remove();
        assertThrows(IllegalStateException.class, () -> it.remove());
        assertEquals(1, set.size());
        assertArrayEquals(new Object[] {"kept"}, set.toArray());
    }
}
