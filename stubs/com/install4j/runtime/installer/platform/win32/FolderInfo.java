/* Stands in for the installer runtime's FolderInfo (the maker's installer, not to be used): a plain stand-in; without the native helper a path keeps its long form. */
package com.install4j.runtime.installer.platform.win32;

public class FolderInfo {
    private FolderInfo() {
    }

    public static String getShortPathName(String path) {
        // Returns the path unchanged; install4j gives the Windows short name.
        return path;
    }
}
