/*
 * Offers three row background choices: none, every second row shaded, or lined. Codes run from "1"
 * to "3" in declaration order. getKey returns the code, toString the label, and getOptions all
 * constants.
 */
package com.zendeno.frontend.choices;

import com.ui.platform.EnumOptions;

public enum RowShading implements EnumOptions<RowShading> {
    NONE("1", "None"),
    RASTER("2", "Shade every second row"),
    LINES("3", "Lined background");
    private String code;
    private String label;

    RowShading(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getKey() {
        return code;
    }

    public RowShading[] getOptions() {
        return values();
    }

    @Override
    public String toString() {
        return label;
    }
}
