package com.A.A.B.quicksearch;

/**
 * A predicate testing a text value.
 */
public interface TextPredicate {
    /**
     * Checks if the text is accepted by this predicate.
     *
     * @param text the text to check
     * @return true if the text satisfies the predicate condition
     */
    boolean accepts(String text);
}
