/*
 * Three object scopes, each with a display label, a short key and an ordering number. fromCode
 * maps a key back to its constant by a linear search over values().
 */
package com.zendeno.core.comm.message;

public enum ObjectScope implements Labeled {
    LIVE("Live objects", "live", 1),
    GCED("Garbage collected objects", "gc", 2),
    ALL("Live and garbage collected objects", "all", 3);

    private String label;
    private String code;
    private int order;

    public static ObjectScope fromCode(String code) {
        // A null key defaults to LIVE, while a key matching no constant returns null, for example
        // "Live", because equals is case-sensitive, so callers must handle a null result.
        if (code == null) return LIVE;
        ObjectScope[] values = values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].getKey().equals(code)) return values[i];
        }
        return null;
    }

    ObjectScope(String label, String code, int order) {
        this.label = label;
        this.code = code;
        this.order = order;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return code;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Returns the human-readable label, not the constant name, so valueOf(toString()) does not
     * round-trip. Use getKey with fromCode instead.
     */
    @Override
    public String toString() {
        return label;
    }
}
