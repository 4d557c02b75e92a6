package com.A.A.B.quicksearch;

/**
 * A table, tree or list which can be searched using QuickSearch.
 */
public interface Searchable {

    /**
     * Prepare the model for search, e.g. initialize the renderer.
     */
    void prepareSearch();

    /**
     * Search the model for the given text in the given mode.
     */
    boolean search(String searchText, SearchMode mode);

    /**
     * Finish search in the model.
     */
    void endSearch();
}
