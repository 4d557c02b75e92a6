/*
 * Fixed set of icon sizes. Each constant carries a display label, which toString returns, and a
 * key, which getKey returns. getAll and getOptions both return values(), a new array in
 * declaration order.
 */
package com.ui.platform;

public enum IconSize implements SequenceConfig<IconSize>, EnumOptions<IconSize> {

    LARGE_WITH_TEXT("Large icons with text", "largeWithText"),
    LARGE("Large icons", "large"),
    SMALL("Small icons", "small");

    private String label;
    private String key;

    private IconSize(String label, String key) {
        this.label = label;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public IconSize[] getAll() {
        return values();
    }

    public IconSize[] getOptions() {
        return values();
    }

    @Override
    public String toString() {
        return label;
    }
}
