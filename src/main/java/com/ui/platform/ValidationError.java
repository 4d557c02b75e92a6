package com.ui.platform;

/**
 * An invalid result: the text for the user and the property it is about.
 */
public class ValidationError extends ValidationResult {
    /**
     * The message becomes the title (the text for the user) and the property becomes the message.
     */
    public ValidationError(String message, String property) {
        super(false, message, property);
    }
}
