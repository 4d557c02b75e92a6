package com.toolkit.core.ui;

/**
 * The button sets of option dialogs.
 */
public class DialogOptions {
    /**
     * The order fixes the answer index: 0 is Yes and 1 is No, as in ButtonType.
     */
    public static final String[] YES_NO = {"Yes", "No"};

    private DialogOptions() {
    }
}
