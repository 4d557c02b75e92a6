package com.ui.platform;

/**
 * The outcome of checking a bean: valid, or invalid with a text for the user (the title) and a
 * message naming what is wrong, such as the property an editor should focus.
 */
public class ValidationResult {
    /**
     * A valid result with neither title nor message, shared by all callers.
     */
    public static final ValidationResult DEFAULT = new ValidationResult(true, null, null);

    private final boolean valid;
    private final String title;
    private final String message;

    public ValidationResult(boolean valid, String title, String message) {
        this.valid = valid;
        this.title = title;
        this.message = message;
    }

    public boolean isValid() {
        return valid;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
