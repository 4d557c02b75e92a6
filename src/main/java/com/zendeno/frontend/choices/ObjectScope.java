/*
 * Offers three object scopes, each with a display label and a lower-case word key. The constructor
 * takes the label first and the key second, the reverse of most sibling enums. getKey and getCode
 * both return the key, and toString returns the label.
 */
package com.zendeno.frontend.choices;

import com.zendeno.core.comm.message.Labeled;
import com.ui.platform.EnumOptions;

public enum ObjectScope implements Labeled, EnumOptions<ObjectScope> {
    ALL_OBJECTS("All objects", "all"),
    RECORDED_OBJECTS("Recorded objects", "recorded"),
    HEAP_SNAPSHOT("Heap snapshot objects", "heapwalker");

    private String label;
    private String key;

    /**
     * A null key falls back to ALL_OBJECTS, but a key that matches nothing returns null. Matching
     * uses equals, so it is case-sensitive: "recorded" gives RECORDED_OBJECTS while "Recorded"
     * gives null.
     */
    public static ObjectScope fromKey(String key) {
        if (key == null) {
            return ALL_OBJECTS;
        }
        for (ObjectScope objectScope : values()) {
            if (objectScope.getKey().equals(key)) {
                return objectScope;
            }
        }
        return null;
    }

    ObjectScope(String label, String key) {
        this.label = label;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return label;
    }

    public String getCode() {
        return key;
    }

    public ObjectScope[] getOptions() {
        return values();
    }
}
