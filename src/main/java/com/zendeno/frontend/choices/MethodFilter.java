/*
 * Chooses between displayed methods only and all methods. Each constant pairs a digit code, which
 * getKey returns, with a label, which toString returns. getOptions lists both constants in
 * declaration order.
 */
package com.zendeno.frontend.choices;

import com.ui.platform.EnumOptions;

public enum MethodFilter implements EnumOptions<MethodFilter> {
    DISPLAYED("1", "Displayed methods only"),
    ALL("2", "All methods");
    private String code;
    private String label;

    MethodFilter(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getKey() {
        return code;
    }

    public MethodFilter[] getOptions() {
        return values();
    }

    @Override
    public String toString() {
        return label;
    }
}
