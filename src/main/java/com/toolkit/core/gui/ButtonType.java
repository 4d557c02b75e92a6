package com.toolkit.core.gui;

/**
 * The answers of a yes/no option dialog, as the index of the button chosen.
 */
public class ButtonType {
    /**
     * Same order as DialogOptions.YES_NO: index 0 is Yes and 1 is No.
     */
    public static final int YES = 0;
    public static final int NO = 1;

    private ButtonType() {
    }
}
