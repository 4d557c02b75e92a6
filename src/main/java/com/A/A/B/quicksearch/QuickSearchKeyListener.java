package com.A.A.B.quicksearch;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Routes the keys of a searchable component to its quick search: typed characters extend the
 * search text, Backspace shortens it, Down and Up step through the matches, Escape ends the search
 * and Enter ends it while letting the key through.
 */
public class QuickSearchKeyListener extends KeyAdapter {
    private final QuickSearch quickSearch;

    public QuickSearchKeyListener(QuickSearch quickSearch) {
        this.quickSearch = quickSearch;
    }

    public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c)) return;
        if (e.isControlDown() || e.isAltDown() || e.isMetaDown()) return;
        quickSearch.handleKeyTyped(e);
    }

    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_BACK_SPACE:
                quickSearch.handleBackspace(e);
                break;
            case KeyEvent.VK_ESCAPE:
                quickSearch.handleEscape(e);
                break;
            case KeyEvent.VK_DOWN:
                quickSearch.handleNextMatch(e);
                break;
            case KeyEvent.VK_UP:
                quickSearch.handlePreviousMatch(e);
                break;
            case KeyEvent.VK_ENTER:
            case KeyEvent.VK_TAB:
                quickSearch.hidePopup();
                break;
            default:
                break;
        }
    }
}
