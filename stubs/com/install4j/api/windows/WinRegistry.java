/* Stands in for the installer runtime's WinRegistry (the maker's installer, not to be used): a plain stand-in; without the native helper no registry value can be read. */
package com.install4j.api.windows;

public class WinRegistry {
    private WinRegistry() {
    }

    /** The value, or null when it can't be read. */
    public static Object getValue(RegistryRoot root, String keyName, String valueName) {
        // Always null, unlike install4j, which reads the registry on Windows.
        return null;
    }
}
