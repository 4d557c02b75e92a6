package com.toolkit.core.gui;

import java.awt.Component;

import javax.swing.JLabel;

/**
 * Small helpers for laying out components.
 */
public class ComponentUtil {
    private ComponentUtil() {
    }

    /**
     * Makes the label the label of the component (its mnemonic focuses it) and returns the label.
     */
    public static JLabel labelFor(JLabel label, Component component) {
        // Returning the label lets this call sit inside an add call.
        label.setLabelFor(component);
        return label;
    }
}
