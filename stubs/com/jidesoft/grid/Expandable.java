/* Stands in for JIDE Grids' Expandable (commercial, served by no registry): a node with children that expand. */
package com.jidesoft.grid;

import java.util.List;

public interface Expandable extends Node {
    boolean isExpandable();

    boolean isExpanded();

    void setExpanded(boolean expanded);

    boolean hasChildren();

    List<?> getChildren();

    void setChildren(List<?> children);

    int getChildrenCount();

    Object getChildAt(int index);

    int getChildIndex(Object child);

    Object addChild(Object child);

    Object addChild(int index, Object child);

    boolean removeChild(Object child);

    void removeAllChildren();
}
