package com.toolkit.base.util;

import com.ui.platform.Platform;

/**
 * Facts about the running JVM's environment.
 */
public class RuntimeUtil {
    private RuntimeUtil() {
    }

    /**
     * The environment variable that lists the native library directories here.
     */
    public static String getLibraryEnvName() {
        // The variable's name differs by operating system; Platform.getLibraryPathVar decides it.
        return Platform.getLibraryPathVar();
    }

    /**
     * Drops what the JVM keeps reachable only for speed, ahead of a large allocation.
     */
    public static void resetCaches() {
        // System.gc is only a request; the JVM may ignore it, so no memory is certain to be freed.
        System.gc();
    }
}
