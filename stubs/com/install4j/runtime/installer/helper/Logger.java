/* Stands in for the installer runtime's Logger (the maker's installer, not to be used): writes to standard error. */
package com.install4j.runtime.installer.helper;

public class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void error(Object source, String message) {
        System.err.println((source == null ? "" : source.getClass().getName() + ": ") + message);
    }

    public void log(Throwable t) {
        t.printStackTrace();
    }
}
