package com.lanretra;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * The component (tree, list, table) whose cells a hover popup shows. The hosts name the same four
 * duties in two ways (cell component or popup component, tree or owner component, border or
 * auxiliary component, forwardEvent or forwardMouseEvent); each host writes one name of each pair
 * and the other answers through it.
 */
interface RolloverHost {
    /** The renderer component for the cell under the mouse, or null. */
    default Component getCellComponent() {
        return getPopupComponent();
    }

    default Component getPopupComponent() {
        return getCellComponent();
    }

    /** Hands a mouse event on the popup back to the host component. */
    default void forwardEvent(MouseEvent e) {
        forwardMouseEvent(e);
    }

    default void forwardMouseEvent(MouseEvent e) {
        forwardEvent(e);
    }

    /** The host component. */
    default JComponent getTree() {
        return getOwnerComponent();
    }

    default JComponent getOwnerComponent() {
        return getTree();
    }

    /** The component whose border the popup takes, or null for none. */
    default JComponent getBorderComponent() {
        return getAuxiliaryComponent();
    }

    default JComponent getAuxiliaryComponent() {
        return getBorderComponent();
    }
}
