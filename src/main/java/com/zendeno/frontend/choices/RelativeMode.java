/*
 * Offers three reference points for relative values, each with a display label and a camel-case
 * word code. The constructor takes the label before the code, so getKey returns the second
 * argument. For example, RELATIVE_TO_PREVIOUS_NODE gives "relativeToPreviousNode", and toString
 * gives "Relative to previous node".
 */
package com.zendeno.frontend.choices;

import com.ui.platform.EnumOptions;

public enum RelativeMode implements EnumOptions<RelativeMode> {
    RELATIVE_TO_FIRST_TRACE("Relative to first trace", "relativeToFirstTrace"),
    RELATIVE_TO_PREVIOUS_NODE("Relative to previous node", "relativeToPreviousNode"),
    RELATIVE_TO_PREVIOUS_NODE_SAME_TYPE("Relative to previous node of the same type", "relativeToPreviousNodeSameType");

    private String label;
    private String code;

    RelativeMode(String label, String code) {
        this.label = label;
        this.code = code;
    }

    public String getKey() {
        return this.code;
    }

    public RelativeMode[] getOptions() {
        return values();
    }

    @Override
    public String toString() {
        return label;
    }
}
