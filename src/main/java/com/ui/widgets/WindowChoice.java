/*
 * Three window choices, each shown by its label rather than its constant name.
 */
package com.ui.widgets;

public enum WindowChoice {
    NEW_WINDOW("New Window"),
    THIS_WINDOW("This Window"),
    CANCEL("Cancel");

    private String label;

    WindowChoice(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
