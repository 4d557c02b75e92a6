package com.zendeno.core.hashstore;

import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The object index of a heap dump: every stored record is visited, the one in the last slot too.
 */
class RecordTableTest {

    @Test
    void visitsEveryStoredRecord() throws Exception {
        RecordTable table = new RecordTable(40, 8, 8);
        try {
            Set<Long> stored = new HashSet<>();
            for (long key = 1; key <= 5; key++) {
                // indexOf enters each key. The set records the keys that the visit must report.
                table.indexOf(key);
                stored.add(key);
            }
            // a key equal to the last slot number hashes into the last slot
            long last = table.maxIndex();
            assertEquals(table.maxIndex(), table.indexOf(last));
            stored.add(last);

            Set<Long> visited = new HashSet<>();
            // The comparison relies on each record's flags equalling its key.
            table.visitEntries(r -> visited.add(r.getFlags()));
            assertEquals(stored, visited);
        } finally {
            // Disposed in finally so that the table is released even if an assertion fails.
            table.dispose();
        }
    }
}
