package com.app.ui.swing;

import java.awt.GridBagConstraints;

import javax.swing.JComponent;

/**
 * A view whose options panel asks it to place its own controls into the panel's grid. The views
 * name this addControls, the panels addToGrid.
 */
public interface Refreshable {
    void addControls(JComponent parent, GridBagConstraints constraints);

    default void addToGrid(JComponent parent, GridBagConstraints constraints) {
        addControls(parent, constraints);
    }
}
