/*
 * Offers size units as a choice and is tagged with ChoiceMarker. Keys do not follow declaration
 * order: MIXED_UNITS is second but has key "5" and BYTES has "4", so the key and the ordinal
 * differ. getKey returns the code and toString the label.
 */
package com.zendeno.frontend.choices;

import com.ui.platform.EnumOptions;

public enum SizeUnit implements EnumOptions<SizeUnit>, ChoiceMarker {
    AUTOMATIC("1", "Automatic"),
    MIXED_UNITS("5", "Mixed units"),
    MEGABYTES("2", "Megabytes (MB)"),
    KILOBYTES("3", "Kilobytes (kB)"),
    BYTES("4", "bytes");
    private String code;
    private String label;

    private SizeUnit(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getKey() {
        return code;
    }

    public SizeUnit[] getOptions() {
        return values();
    }

    @Override
    public String toString() {
        return label;
    }
}
