package com.ui.swing.widgets.layout.chart;

/**
 * A tree map as seen by the panels laid out around it: it has a selection of one node, and
 * tells listeners of that selection when it changes.
 */
public interface TreeMapChart {
    /**
     * May be null. LayoutPanel then does not follow the selection.
     */
    ChartSelectionModel getSelectionModel();
}
