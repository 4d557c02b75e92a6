/*
 * Reference direction whose id, 1 or 2, ReferenceRequestMessage writes as a byte.
 */
package com.zendeno.core.comm.message;

public enum Direction {
    INCOMING(1),
    OUTGOING(2);    

    private int id;

    private Direction(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
