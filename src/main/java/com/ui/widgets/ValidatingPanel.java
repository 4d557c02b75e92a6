/*
 * Lays out its children a second time after every tree validation, and a flag keeps that second
 * pass from recursing.
 */
package com.ui.widgets;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A JPanel alternative that invalidates and validates the component after the layout was
 * validated.
 */
public class ValidatingPanel extends JPanel {
    private boolean validating;

    public ValidatingPanel(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }

    public ValidatingPanel(LayoutManager layout) {
        super(layout);
    }

    public ValidatingPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    public ValidatingPanel() {
        super();
    }

    @Override
    protected void validateTree() {
        super.validateTree();

        // prevent re-entrant validation
        if (!validating) {
            validating = true;

            try {
                invalidate();
                validate();
            } finally {
                validating = false;
            }
        }
    }
}
