package com.zendeno.core.hprof.heap;

import com.zendeno.core.heapdump.HeapItem;

import java.io.IOException;

/**
 * Visitor invoked for references found while records are parsed
 */
public interface DeepSizeCalculator {

    /**
     * Visit a reference
     *
     * @param instance object containing the reference
     * @param id       id of referenced object
     * @param referent referent flag of the field
     */
    void visit(HeapItem instance, long id, boolean referent) throws IOException;
}
