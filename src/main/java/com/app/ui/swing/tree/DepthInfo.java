package com.app.ui.swing.tree;

/**
 * The depth of a node in its tree: the number of levels above it (a child of the root is at 1).
 */
public class DepthInfo {
    private final int levels;

    public DepthInfo(int levels) {
        this.levels = levels;
    }

    public int getLevels() {
        return levels;
    }

    public String toString() {
        return String.valueOf(levels);
    }
}
