package com.ui.widgets;

import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * Buttons of equal size in the given number of columns.
 */
public class ButtonGrid extends JPanel {
    public ButtonGrid(int columns) {
        // Zero rows means as many rows as the column count requires. The gaps are 2 pixels.
        super(new GridLayout(0, columns, 2, 2));
    }

    /** The toggle buttons of the grid select one at a time (tab buttons of LazyTabPanel). */
    private final javax.swing.ButtonGroup group = new javax.swing.ButtonGroup();

    @Override
    protected void addImpl(java.awt.Component comp, Object constraints, int index) {
        super.addImpl(comp, constraints, index);
        // Toggle buttons join one group, so selecting one deselects the others.
        if (comp instanceof javax.swing.JToggleButton) group.add((javax.swing.JToggleButton) comp);
    }
}
