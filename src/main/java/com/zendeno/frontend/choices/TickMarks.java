/*
 * Offers three tick-mark choices: none, major only, or major and minor. Codes run from "1" to "3"
 * in declaration order. getKey returns the code, toString the label, and getOptions every
 * constant.
 */
package com.zendeno.frontend.choices;

import com.ui.platform.EnumOptions;

public enum TickMarks implements EnumOptions<TickMarks> {
    NONE("1", "None"),
    MAJOR("2", "At major ticks"),
    MAJOR_AND_MINOR("3", "At major and minor ticks");
    private String code;
    private String label;

    TickMarks(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getKey() {
        return code;
    }

    public TickMarks[] getOptions() {
        return values();
    }

    @Override
    public String toString() {
        return label;
    }
}
