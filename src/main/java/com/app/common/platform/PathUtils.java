package com.app.common.platform;

import java.io.File;

/**
 * Paths as the user enters them, put in one form.
 */
public class PathUtils {
    private PathUtils() {
    }

    /**
     * The path trimmed, with the platform's separators and no trailing separator; "" for null.
     */
    public static String normalize(String path) {
        if (path == null) return "";
        String result = path.trim().replace('/', File.separatorChar).replace('\\', File.separatorChar);
        while (result.length() > 1 && result.endsWith(File.separator) && !result.endsWith(":" + File.separator)) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
