/*
 * Stands in for the installer runtime's ApplicationLauncher (the maker's installer, not to be used): a plain
 * stand-in. No installer runtime is installed here, so no launcher can be started and the call fails.
 */
package com.install4j.api.launcher;

import java.io.IOException;

public class ApplicationLauncher {
    private ApplicationLauncher() {
    }

    public static void launchApplication(String launcherId, String[] arguments, boolean blocking, Callback callback) throws IOException {
        // Always throws, unlike install4j, which starts the launcher with this id.
        throw new IOException("no installed launcher with id " + launcherId);
    }

    public interface Callback {
        void exited(int exitValue);

        void prepareShutdown();
    }
}
