/*
 * Lists the five ways references can be displayed. Each constant carries a readable label that
 * toString returns, so the constant can be shown directly.
 */
package com.zendeno.frontend.references;

public enum ReferenceViewType {
    GRAPH("Reference graph"), TREE_IN("Tree of incoming references"), TREE_OUT("Tree of outgoing references"), CUMULATED_IN(
            "Cumulated incoming references"), CUMULATED_OUT("Cumulated outgoing references");

    private String label;

    private ReferenceViewType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
