/*
 * Offers two counting choices, instance count and shallow size. getKey returns the digit code
 * string, toString returns the label, and getOptions returns a fresh array of all constants in
 * declaration order.
 */
package com.zendeno.frontend.choices;

import com.ui.platform.EnumOptions;

public enum CountMode implements EnumOptions<CountMode> {
    COUNT("1", "Instance count"),
    SIZE("2", "Shallow size");
    private String code;
    private String label;

    private CountMode(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getKey() {
        return code;
    }

    public CountMode[] getOptions() {
        return values();
    }

    @Override
    public String toString() {
        return label;
    }
}
