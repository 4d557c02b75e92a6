package com.A.A.B.quicksearch;

/**
 * How a quick search goes on: from the current match, or on to the next or previous one.
 */
public enum SearchMode {
    QUICKSEARCH_NORMAL,
    QUICKSEARCH_NEXT,
    QUICKSEARCH_PREVIOUS
}
