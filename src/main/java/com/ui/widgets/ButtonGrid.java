package com.ui.widgets;

import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * Buttons of equal size in the given number of columns.
 */
public class ButtonGrid extends JPanel {
    public ButtonGrid(int columns) {
        super(new GridLayout(0, columns, 2, 2));
    }
}
