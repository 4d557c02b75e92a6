/*
 * Time units offered as options, each with a display label and a one-letter suffix that also
 * serves as its key; for example, MINUTES displays as minutes and is keyed m.
 */
package com.zendeno.frontend.trigger3;

import com.ui.platform.EnumOptions;

public enum DurationUnit implements EnumOptions<DurationUnit> {
    SECONDS("seconds", "s"),
    MINUTES("minutes", "m"),
    HOURS("hours", "h");

    private String label, suffix;

    DurationUnit(String label, String suffix) {
        this.label = label;
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

    public DurationUnit[] getValues() {
        return values();
    }

    @Override
    public String toString() {
        return label;
    }

    public String getKey() {
        return getSuffix();
    }

    public DurationUnit[] getOptions() {
        return values();
    }
}
