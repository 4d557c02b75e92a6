package com.zendeno.frontend.choices;

import com.ui.platform.EnumOptions;

/**
 * As in SizeUnit, MIXED_UNITS uses code "5" while placed second; the microseconds label uses the
 * micro sign character.
 */
public enum TimeUnit implements EnumOptions<TimeUnit>, ChoiceMarker {
    AUTOMATIC("1", "Automatic"),
    MIXED_UNITS("5", "Mixed units"),
    SECONDS("2", "Seconds (s)"),
    MILLISECONDS("3", "Milliseconds (ms)"),
    MICROSECONDS("4", "Microseconds (\u00b5s)");
    private String code;
    private String label;

    private TimeUnit(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getKey() {
        return code;
    }

    public TimeUnit[] getOptions() {
        return values();
    }

    @Override
    public String toString() {
        return label;
    }
}
