/* Stands in for JIDE Grids' HierarchicalTableComponentFactory (commercial, served by no registry): makes and disposes of the child shown below an expanded row. */
package com.jidesoft.grid;

import java.awt.Component;

public interface HierarchicalTableComponentFactory {
    Component createChildComponent(HierarchicalTable table, Object value, int row);

    void destroyChildComponent(HierarchicalTable table, Component component, int row);
}
