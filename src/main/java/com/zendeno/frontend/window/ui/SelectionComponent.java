package com.zendeno.frontend.window.ui;

import javax.swing.JComponent;

/**
 * A component that lets the user choose a selection of type T.
 */
public interface SelectionComponent<T> {
    void setSelection(T selection);

    T getSelection();

    void applySelection(T selection);

    /**
     * The Swing component through which the user makes the selection.
     */
    JComponent getComponent();
}
