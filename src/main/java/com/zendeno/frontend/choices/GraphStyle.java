/*
 * Offers two graph styles, area or line, each pairing a digit code with a display label. getKey
 * yields the code, toString the label, and getOptions every constant in declaration order.
 */
package com.zendeno.frontend.choices;

import com.ui.platform.EnumOptions;

public enum GraphStyle implements EnumOptions<GraphStyle> {
    AREA("1", "Area Graph"),
    LINE("2", "Line Graph");
    private String code;
    private String label;

    GraphStyle(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getKey() {
        return code;
    }

    public GraphStyle[] getOptions() {
        return values();
    }

    @Override
    public String toString() {
        return label;
    }
}
