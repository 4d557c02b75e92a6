/*
 * VM states tied to fixed ids 1 to 3, with fromId as the reverse lookup.
 */
package com.zendeno.core.comm;

public enum VmState {
    LIVE(1),
    DEAD(2),
    UNKNOWN(3);

    private int id;

    private VmState(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Any id other than 1, 2 or 3 throws AssertionError.
     */
    public static VmState fromId(int id) {
        for (VmState state : values()) {
            if (state.getId() == id) {
                return state;
            }
        }

        throw new AssertionError("no VM state with id " + id + " found");
    }

}
