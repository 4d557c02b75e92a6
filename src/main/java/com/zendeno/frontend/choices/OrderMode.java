/*
 * Chooses between ordering by absolute values and normal ordering. Each constant pairs a digit
 * code, which getKey returns, with a label, which toString shows. getOptions returns both
 * constants in declaration order.
 */
package com.zendeno.frontend.choices;

import com.ui.platform.EnumOptions;

public enum OrderMode implements EnumOptions<OrderMode> {
    ABSOLUTE("1", "Order by absolute values"),
    NORMAL("2", "Normal ordering");

    private String code;
    private String label;

    private OrderMode(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getKey() {
        return code;
    }

    public OrderMode[] getOptions() {
        return values();
    }

    @Override
    public String toString() {
        return label;
    }
}
