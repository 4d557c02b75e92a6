package com.A.A.B.quicksearch;

/**
 * A component whose own key bindings step aside while a quick search takes the keys.
 */
public interface SearchAware {
    void setSuppressed(boolean suppressed);
}
