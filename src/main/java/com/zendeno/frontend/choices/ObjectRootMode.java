package com.zendeno.frontend.choices;

import com.ui.platform.EnumOptions;

/**
 * Codes here are words rather than digits, so getKey returns "topLevel" or "totalHeap".
 */
public enum ObjectRootMode implements EnumOptions<ObjectRootMode> {
    TOP_LEVEL_OBJECT("topLevel", "Top level object"),
    TOTAL_HEAP("totalHeap", "Total heap");
    private String code;
    private String label;

    ObjectRootMode(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getKey() {
        return code;
    }

    public ObjectRootMode[] getOptions() {
        return values();
    }

    @Override
    public String toString() {
        return label;
    }
}
