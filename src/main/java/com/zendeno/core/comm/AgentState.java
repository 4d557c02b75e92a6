/*
 * Agent states with the numeric ids used to map them to and from ints.
 */
package com.zendeno.core.comm;

public enum AgentState {
    UNINITIALIZED(1),
    INITIALIZED(2);

    private int id;

    private AgentState(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Scans values() in order; an unknown id such as 3 throws AssertionError instead of returning
     * null.
     */
    public static AgentState fromId(int id) {
        for (AgentState state : values()) {
            if (state.getId() == id) {
                return state;
            }
        }

        throw new AssertionError("no agent state with id " + id + " found");
    }

}
