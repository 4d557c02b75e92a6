/*
 * Offers two path styles whose labels differ from the constant names: PARENT shows "Relative" and
 * ROOT shows "Absolute". getKey returns the digit code and getOptions returns both constants.
 */
package com.zendeno.frontend.choices;

import com.ui.platform.EnumOptions;

public enum PathStyle implements EnumOptions<PathStyle> {
    PARENT("1", "Relative"),
    ROOT("2", "Absolute");
    private String code;
    private String label;

    PathStyle(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getKey() {
        return code;
    }

    public PathStyle[] getOptions() {
        return values();
    }

    @Override
    public String toString() {
        return label;
    }
}
