/* Stands in for the installer runtime's WinEnvVars (the maker's installer, not to be used): reads the environment; the user's path is changed only for this process's view. */
package com.install4j.api.windows;

import java.io.File;

public class WinEnvVars {
    private static String userPathPrefix = "";

    private WinEnvVars() {
    }

    public static String getenv(String name) {
        String value = System.getenv(name);
        if (value == null) value = "";
        return "PATH".equalsIgnoreCase(name) ? userPathPrefix + value : value;
    }

    public static void prependToUserPath(String entry) {
        userPathPrefix = entry + File.pathSeparator + userPathPrefix;
    }
}
