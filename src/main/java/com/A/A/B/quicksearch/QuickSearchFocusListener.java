package com.A.A.B.quicksearch;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Ends the quick search when its component loses the focus for good.
 */
public class QuickSearchFocusListener extends FocusAdapter {
    private final QuickSearch quickSearch;

    public QuickSearchFocusListener(QuickSearch quickSearch) {
        this.quickSearch = quickSearch;
    }

    public void focusLost(FocusEvent e) {
        if (!e.isTemporary()) quickSearch.hidePopup();
    }
}
