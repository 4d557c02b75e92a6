/* Stands in for the installer runtime's InstallerUtil (the maker's installer, not to be used): plain platform checks. */
package com.install4j.runtime.installer.helper;

public class InstallerUtil {
    private InstallerUtil() {
    }

    public static boolean isMacOS() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }
}
