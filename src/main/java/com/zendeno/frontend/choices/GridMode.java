/*
 * Offers three grid choices whose codes run from "1" to "3" in declaration order. getKey returns
 * that code, toString the display label, and getOptions a fresh array of every constant.
 */
package com.zendeno.frontend.choices;

import com.ui.platform.EnumOptions;

public enum GridMode implements EnumOptions<GridMode> {
    NONE("1", "None"),
    TIME_SCALE("2", "In time scale"),
    ENTIRE_VIEW("3", "In entire view");
    private String code;
    private String label;

    GridMode(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getKey() {
        return code;
    }

    public GridMode[] getOptions() {
        return values();
    }

    @Override
    public String toString() {
        return label;
    }
}
