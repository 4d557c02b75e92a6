package com.zendeno.frontend.ui.view.treemap;

import com.zendeno.core.comm.message.Labeled;

/**
 * How a tree view shows its nodes: as a tree or as a tree map.
 */
public enum ViewMode implements Labeled {
    TREE("tree", "Tree"),
    TREE_MAP("treemap", "Tree map");

    private final String name;
    private final String label;

    ViewMode(String name, String label) {
        this.name = name;
        this.label = label;
    }

    /**
     * The field shadows Enum.name(): getName() gives "treemap", name() gives "TREE_MAP". The label
     * is what the combo box shows.
     */
    public String getName() {
        return name;
    }

    public String getKey() {
        return name;
    }

    @Override
    public String toString() {
        return label;
    }
}
