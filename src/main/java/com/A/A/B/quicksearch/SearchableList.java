/*
 * A list that adds QuickSearch typing support: initialize attaches the QuickSearch key listener
 * and a QuickSearchListCellRenderer. The Searchable methods run as prepareSearch, then search for
 * each change of text or mode, then endSearch. search walks model indices from currentIndex and
 * tests each item's rendered text with TextMatcher.matchesWord. selectMatch then selects, scrolls
 * to and highlights the hit. currentIndex holds the last match between calls, and setSuppressed is
 * on for the whole session.
 */
package com.A.A.B.quicksearch;

import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

/**
 * This class is an extension of FilterableList to provide extended quicksearch functionality.
 */
public class SearchableList extends FilterableList implements Searchable, SearchComponent {

    private QuickSearch keyHandler;
    private boolean caseSensitive;
    /**
     * Index of the last matched item, or -1 before any match; each search starts from here.
     */
    private int currentIndex = -1;

    public SearchableList() {
        super();
        initialize();
    }

    public SearchableList(ListModel dataModel) {
        super(dataModel);
        initialize();
    }

    public SearchableList(Object[] listData) {
        super(listData);
        initialize();
    }

    public SearchableList(Vector listData) {
        super(listData);
        initialize();
    }

    /**
     * Shared by every constructor. getItemText, selectMatch and endSearch cast the cell renderer
     * to QuickSearchListCellRenderer, so any replacement renderer must be of that type.
     */
    private void initialize() {
        this.keyHandler = new QuickSearch(this);
        addKeyListener(keyHandler.getKeyListener());
        setCellRenderer(new QuickSearchListCellRenderer());
    }

    public QuickSearch getKeyHandler() {
        return keyHandler;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    @Override
    public void installListeners() {
        keyHandler.showPopup(this);
    }

    @Override
    public void prepareSearch() {
        setSuppressed(true);
    }

    @Override
    public void setCellRenderer(ListCellRenderer cellRenderer) {
        super.setCellRenderer(cellRenderer);
        if (cellRenderer instanceof QuickSearchListCellRenderer) {
            ((QuickSearchListCellRenderer) cellRenderer).setHighlighted(caseSensitive);
        }
    }

    @Override
    public boolean search(String searchText, SearchMode mode) {
        int selectedIndex = getSelectedIndex();
        // A first search starts from the selected item when there is one, so typing continues from
        // the user's selection.
        if (currentIndex == -1 && selectedIndex > -1) {
            currentIndex = selectedIndex;
        }
        // Normal mode retests the current item, so a longer text can keep the same match, while
        // NEXT and PREVIOUS step one index away; with currentIndex 3, PREVIOUS gives startAt 2 and
        // the walk counts down to 0.
        int startAt = currentIndex == -1 ? 0 : currentIndex;
        if (mode == SearchMode.QUICKSEARCH_NEXT) {
            startAt++;
        } else if (mode == SearchMode.QUICKSEARCH_PREVIOUS) {
            startAt--;
        }
        // A normal search that fails from the current item retries once from index 0. NEXT and
        // PREVIOUS return true even without a match and leave currentIndex unchanged, so only a
        // normal search reports a miss.
        return searchFrom(startAt, searchText, mode) ||
                (mode == SearchMode.QUICKSEARCH_NORMAL && currentIndex != -1 && searchFrom(0, searchText, mode)) ||
                mode != SearchMode.QUICKSEARCH_NORMAL;
    }

    @Override
    public void endSearch() {
        ((QuickSearchListCellRenderer) getCellRenderer()).clearSearch();
        // Repaints the last matched cell so its highlight goes away now that the renderer is
        // cleared.
        if (currentIndex != -1) {
            repaint(getCellBounds(currentIndex, currentIndex));
        }
        currentIndex = -1;
        setSuppressed(false);
    }

    /**
     * Return the searchable text - this implementation uses text from {@link #getCellRenderer()}.
     * Subclasses should override if a more suitable text should be found.
     *
     * @param index index of item to get the text from
     * @return the text of searchable item
     */
    protected String getItemText(int index) {
        QuickSearchListCellRenderer renderer = (QuickSearchListCellRenderer) getCellRenderer();
        Object value = getModel().getElementAt(index);
        // Renders the item unselected and unfocused only to read the label text, so matching uses
        // the displayed text rather than the model value.
        renderer.getListCellRendererComponent(this, value, index, false, false);
        return renderer.getText();
    }

    protected char[] getWordDelimiters() {
        // null makes matchesWord accept a match anywhere in the text; returned delimiters make a
        // match end before the first of them.
        return null;
    }

    private boolean searchFrom(int startAt, String searchText, SearchMode mode) {
        // The index matched before this call, kept so selectMatch can repaint that cell without
        // its old highlight.
        int prev = currentIndex;
        int size = getModel().getSize();
        // The bounds stop the walk at either end without wrapping; a startAt of -1 or of the model
        // size skips the loop and returns false.
        for (int i = startAt; i > -1 && i < size; ) {
            String text = getItemText(i);
            if (text != null) {
                if (TextMatcher.matchesWord(text, getWordDelimiters(), searchText, caseSensitive)) {
                    currentIndex = i;
                    selectMatch(prev);
                    return true;
                }
            }
            if (mode == SearchMode.QUICKSEARCH_PREVIOUS) {
                i--;
            } else {
                i++;
            }
        }
        return false;
    }

    private void selectMatch(int previouslySelected) {
        QuickSearchListCellRenderer renderer = (QuickSearchListCellRenderer) getCellRenderer();
        // The renderer receives the search text and matched index before the selection change
        // repaints the cell.
        renderer.setSearch(keyHandler.getSearchText(), currentIndex);
        if (previouslySelected != -1) {
            repaint(getCellBounds(previouslySelected, previouslySelected));
        }
        Rectangle current = getCellBounds(currentIndex, currentIndex);
        scrollRectToVisible(current);
        setSelectedIndex(currentIndex);
    }
}
