/*
 * Key/value pair with no setters. NONE is one shared instance marked empty, with null key and
 * value, so callers test isEmpty instead of checking for nulls.
 */
package com.ui.platform;

public class KeyValue {

    public static KeyValue NONE = new KeyValue(true, null, null);

    private boolean empty;
    private String key, value;

    public KeyValue(String key, String value) {
        this(false, key, value);
    }

    /**
     * Only this protected form can set the empty flag; the public constructor always makes a
     * non-empty pair.
     */
    protected KeyValue(boolean empty, String key, String value) {
        this.empty = empty;
        this.key = key;
        this.value = value;
    }

    public boolean isEmpty() {
        return empty;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
