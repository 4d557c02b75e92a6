package com.zendeno.frontend.choices;

import com.ui.platform.EnumOptions;

/**
 * The code string is what getKey returns; toString yields the label, so renaming labels changes
 * display only.
 */
public enum TimeMode implements EnumOptions<TimeMode> {
    INHERENT("1", "Inherent time"),
    CUMULATED("2", "Total time");
    private String code;
    private String label;

    TimeMode(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getKey() {
        return code;
    }

    public TimeMode[] getOptions() {
        return values();
    }

    @Override
    public String toString() {
        return label;
    }
}
