package com.A.A.B.quicksearch;

/**
 * A view with a quick search. The components name the two duties in two ways (showQuickSearch or
 * installListeners, refreshSearch or updateSearchDisplay); each writes the name it knows and the
 * other answers through it.
 */
public interface SearchComponent {
    /** Opens the quick search popup. */
    default void showQuickSearch() {
        installListeners();
    }

    default void installListeners() {
    }

    /** Searches again with the text typed so far, as the content has changed. */
    default void refreshSearch() {
        updateSearchDisplay();
    }

    default void updateSearchDisplay() {
    }
}
