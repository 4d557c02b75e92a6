/* Stands in for the installer runtime's SpecialFolder (the maker's installer, not to be used): Windows' special folders. */
package com.install4j.api.windows;

public enum SpecialFolder {
    APPDATA("APPDATA");

    private final String environmentVariable;

    SpecialFolder(String environmentVariable) {
        this.environmentVariable = environmentVariable;
    }

    String getEnvironmentVariable() {
        return environmentVariable;
    }
}
