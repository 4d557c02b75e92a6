/* Stands in for the installer runtime's WinFileSystem (the maker's installer, not to be used): Windows folders from the environment. */
package com.install4j.api.windows;

import java.io.File;

public class WinFileSystem {
    private WinFileSystem() {
    }

    /** The folder, or null when the environment doesn't name it. */
    public static File getSpecialFolder(SpecialFolder folder, boolean allUsers) {
        // allUsers is ignored here, unlike in install4j.
        String path = System.getenv(folder.getEnvironmentVariable());
        return path == null ? null : new File(path);
    }

    public static File getWindowsDirectory() {
        String path = System.getenv("windir");
        return new File(path == null ? "C:\\Windows" : path);
    }
}
