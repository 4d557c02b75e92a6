/*
 * Destinations for trigger output, each with a display label from toString and a separate short
 * key; for example, FILE shows Print to file and is keyed file.
 */
package com.zendeno.frontend.trigger3;

import com.ui.platform.EnumOptions;

public enum OutputTarget implements EnumOptions<OutputTarget> {
    STDOUT("Print to stdout", "stdout"),
    STDERR("Print to stderr", "stderr"),
    FILE("Print to file", "file");

    private String label;
    private String key;

    OutputTarget(String label, String key) {
        this.label = label;
        this.key = key;
    }

    @Override
    public String toString() {
        return label;
    }

    public String getKey() {
        return key;
    }

    public OutputTarget[] getValues() {
        return values();
    }

    public OutputTarget[] getOptions() {
        return values();
    }
}
