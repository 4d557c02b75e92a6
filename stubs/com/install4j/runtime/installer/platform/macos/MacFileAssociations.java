/* Stands in for the installer runtime's MacFileAssociations (the maker's installer, not to be used): a plain stand-in that keeps the quit setting. */
package com.install4j.runtime.installer.platform.macos;

public class MacFileAssociations {
    private static boolean handleQuit = true;

    private MacFileAssociations() {
    }

    public static void setHandleQuit(boolean handle) {
        handleQuit = handle;
    }

    public static boolean isHandleQuit() {
        return handleQuit;
    }
}
