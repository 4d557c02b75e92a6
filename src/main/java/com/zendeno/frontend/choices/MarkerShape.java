/*
 * Offers three marker shapes, from none to a filled circle, with codes "1" to "3" in declaration
 * order. getKey gives the code, toString the label, and getOptions all constants.
 */
package com.zendeno.frontend.choices;

import com.ui.platform.EnumOptions;

public enum MarkerShape implements EnumOptions<MarkerShape> {
    NONE("1", "None"),
    RECT("2", "Hollow rectangle"),
    CIRCLE("3", "Filled Circle");
    private String code;
    private String label;

    MarkerShape(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getKey() {
        return code;
    }

    public MarkerShape[] getOptions() {
        return values();
    }

    @Override
    public String toString() {
        return label;
    }
}
