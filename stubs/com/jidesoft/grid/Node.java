/* Stands in for JIDE Grids' Node (commercial, served by no registry): a node of a tree of table rows. */
package com.jidesoft.grid;

public interface Node {
    Expandable getParent();

    void setParent(Expandable parent);

    /** Depth below the root: top-level rows are at level 0. */
    int getLevel();

    Node getPreviousSibling();

    Node getNextSibling();
}
