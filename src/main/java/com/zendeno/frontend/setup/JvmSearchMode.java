/*
 * Three ways of looking for installed JVMs during setup, each carrying the label its toString
 * returns.
 */
package com.zendeno.frontend.setup;

public enum JvmSearchMode {
    COMMON_LOCATIONS("Search common locations"), LOCAL_HARD_DRIVES("Search local hard drives"), NONE("No automatic search");

    private String displayName;

    private JvmSearchMode(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Components that render the enum by its toString show the label instead of the constant name.
     */
    @Override
    public String toString() {
        return displayName;
    }
}
