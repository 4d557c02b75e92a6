/*
 * Checked exception that carries only a message string.
 */
package com.zendeno.frontend.sessiondialogs;

public class StartupException extends Exception {
    public StartupException(String message) {
        super(message);
    }
}
