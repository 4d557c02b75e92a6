/*
 * A tree table that quick-searches its rows in depth-first order, collapsed children included,
 * over the columns and SearchHighlightRenderers a subclass returns from getSearchColumns. search
 * runs inline or hands the mode to a single daemon SearchThread, which reports its result through
 * keyHandler.stopBlinking. A match is applied on the event thread, where selectMatch stores the
 * highlight context in the renderer and selects the row. The session order is prepareSearch,
 * search, then endSearch, which stops a running background search through the stopped flag.
 * Sorting, hover and popup settings are passed on to TreeSupport, and mouse handling records
 * modifier, drag and expand-handle state.
 */
package com.A.A.B.quicksearch;

import com.ui.widgets.LafUtils;
import com.ui.widgets.UrlImageIcon;
import com.lanretra.HighlightPainter;
import com.lanretra.TreeSupport;
import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.RootExpandableRow;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.grid.TreeTableModel;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A TreeTable with functions to search values using quicksearch functionality.
 */
public abstract class SearchableTreeTable extends TreeTable implements Searchable, SearchComponent, HighlightPainter {

    /**
     * Set only under GTK, from classpath images; otherwise null, and the constructor then leaves
     * the table's own icons in place.
     */
    public static Icon expandedIcon;
    public static Icon collapsedIcon;

    static {
        if (LafUtils.isGtk()) {
            expandedIcon = loadIcon("/com/incors/plaf/alloy/icons/TreeExpanded.png");
            collapsedIcon = loadIcon("/com/incors/plaf/alloy/icons/TreeCollapsed.png");
        } else {
            expandedIcon = null;
            collapsedIcon = null;
        }
    }

    /**
     * Prints the stack trace and returns null when the image cannot be loaded.
     */
    private static Icon loadIcon(String path) {
        try {
            return new UrlImageIcon(SearchableTreeTable.class.getResource(path), path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private QuickSearch keyHandler;
    /**
     * Row of the last match; a null value makes the next search start from the selection, or from
     * the root when nothing is selected.
     */
    private Row currentRow;
    private boolean caseSensitive;
    /**
     * True while a background search runs. A call to search then only stores the new text, which
     * the running search reads for each row it tests, and queues no new mode.
     */
    private boolean searching = false;
    /**
     * Set by endSearch and cleared by prepareSearch; searchFrom checks it before each row so a
     * running background search ends early.
     */
    private boolean stopped = false;
    private String searchText;
    private SearchThread searchThread;

    private TreeSupport treeSupport;
    private boolean dragging;
    private boolean shiftDown;
    private boolean controlDown;
    private boolean pressedOnExpandHandle;

    public static enum Direction {
        NEXT,
        PREVIOUS
    }

    public static class SearchColumn {

        private SearchHighlightRenderer renderer;
        private int column;

        public SearchColumn(SearchHighlightRenderer renderer, int column) {
            this.renderer = renderer;
            this.column = column;
        }

        public SearchHighlightRenderer getRenderer() {
            return renderer;
        }

        public int getColumn() {
            return column;
        }
    }

    /**
     * One worker, created on the first background search and reused afterwards. submit stores a
     * mode under the thread's monitor and run takes it, then searches outside the lock.
     */
    private class SearchThread extends Thread {

        private SearchMode mode;
        private boolean started = false;

        public SearchThread() {
            setDaemon(true);
            setName("Quicksearch daemon thread for tree table");
        }

        public synchronized void submit(SearchMode mode) {
            this.mode = mode;
            notify();
        }

        /**
         * Lets search wait until run has marked the thread started; it returns at once when
         * started is already true, and early if interrupted.
         */
        public synchronized void awaitStart() {
            if (!started) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }

        @Override
        public void run() {
            while (true) {
                SearchMode current;
                synchronized (this) {
                    if (!started) {
                        started = true;
                        notify();
                    }
                    try {
                        // Sleeps until submit sets a mode; an interrupt leaves the loop and ends
                        // the thread.
                        while (mode == null) {
                            wait();
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                    current = mode;
                    // Clearing the mode means each submitted mode is searched once.
                    mode = null;
                }
                searching = true;
                try {
                    boolean result = searchSynchronously(current);
                    keyHandler.stopBlinking(result);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Reset in finally so a failed search does not stop later calls to search from
                    // queuing a mode.
                    searching = false;
                }
            }
        }
    }

    protected SearchableTreeTable() {
        this(true);
    }

    /**
     * With withKeyListener false the caller must forward key events itself. Built-in sorting is
     * turned off; the sort setters pass to TreeSupport instead.
     */
    protected SearchableTreeTable(boolean withKeyListener) {
        keyHandler = new QuickSearch(this);
        treeSupport = new TreeSupport(this);
        if (withKeyListener) {
            addKeyListener(keyHandler.getKeyListener());
        }
        setSortable(false);
        if (LafUtils.isGtk()) {
            setExpandedIcon(expandedIcon);
            setCollapsedIcon(collapsedIcon);
        }
    }

    /**
     * Retrieves the current row; this is where any search starts.
     */
    public Row getCurrentRow() {
        return currentRow;
    }

    /**
     * Changes the current row.
     */
    public void setCurrentRow(Row row) {
        currentRow = row;
    }

    public void setSortColumn(int column) {
        treeSupport.setSortColumn(column);
    }

    public void setSortAscending(boolean sortAscending) {
        treeSupport.setSortAscending(sortAscending);
    }

    public boolean isSortAscending() {
        return treeSupport.isSortAscending();
    }

    public void setSortLevel(int level) {
        treeSupport.setSortLevel(level);
    }

    public int getSortLevel() {
        return treeSupport.getSortLevel();
    }

    public void resetSort() {
        treeSupport.resetSort();
    }

    public void setHoverEnabled(boolean enabled) {
        treeSupport.setHoverEnabled(enabled);
    }

    public boolean isHoverEnabled() {
        return treeSupport.isHoverEnabled();
    }

    public int getMode() {
        return treeSupport.getMode();
    }

    public void setMode(int mode) {
        treeSupport.setMode(mode);
    }

    public void setPopupDelay(int ms) {
        treeSupport.setPopupDelay(ms);
    }

    public void hidePopup() {
        treeSupport.hidePopup();
    }

    /**
     * Returns descriptions of columns which should be searched and their
     * renderers.
     */
    protected abstract SearchColumn[] getSearchColumns();

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public void installListeners() {
        keyHandler.showPopup(this);
    }

    public void prepareSearch() {
        stopped = false;
        // Gives every column renderer the same case rule, so its highlight range agrees with the
        // matching.
        SearchColumn[] sc = getSearchColumns();
        for (SearchColumn column : sc) {
            column.renderer.setCaseSensitive(caseSensitive);
        }
    }

    public boolean search(String searchText, SearchMode mode) {
        this.searchText = searchText;
        // In background mode this returns true at once and the real result reaches keyHandler
        // through stopBlinking.
        if (isBackgroundSearch()) {
            if (!searching) {
                searching = true;
                keyHandler.startBlinking();
                if (searchThread == null) {
                    searchThread = new SearchThread();
                    searchThread.start();
                    searchThread.awaitStart();
                }
                searchThread.submit(mode);
            }
            return true;
        } else {
            return searchSynchronously(mode);
        }
    }

    /**
     * Force repainting of current row and selection of the row.
     */
    public void revealCurrentRow() {
        // Fires a row update so the renderer repaints the highlight, then scrolls to and selects
        // the row; a row with no view index is skipped.
        int rowIndex = getRowIndex(currentRow);
        if (rowIndex >= 0) {
            TreeTableModel model = (TreeTableModel) getModel();
            model.fireTableRowsUpdated(rowIndex, rowIndex);
            Rectangle visibleArea = getCellRect(rowIndex, 0, true);
            scrollRectToVisible(visibleArea);
            getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
        }
    }

    public void updateSearchDisplay() {
        keyHandler.refreshMatch();
    }

    protected boolean isBackgroundSearch() {
        return false;
    }

    public boolean searchSynchronously(SearchMode mode) {
        TableModel model = getModel();
        // Only a TreeTableModel has a root to walk; any other model never matches.
        if (!(model instanceof TreeTableModel)) return false;
        RootExpandableRow root = ((TreeTableModel) model).getRoot();
        Row selection = getRowAt(getSelectedRow());
        if (currentRow == null && selection != null)
            currentRow = selection;
        // Starting at the root makes searchFrom begin with the first row after it.
        Row row = currentRow == null ? root : currentRow;
        if (mode == SearchMode.QUICKSEARCH_NEXT) {
            row = nextRow(row);
        } else if (mode == SearchMode.QUICKSEARCH_PREVIOUS) {
            row = previousRow(row);
        }
        // A normal search that fails from the current row restarts once from the root. NEXT and
        // PREVIOUS always return true, so a failed step keeps the previous match.
        return searchFrom(row, mode) ||
                (mode == SearchMode.QUICKSEARCH_NORMAL && currentRow != null && searchFrom(root, mode)) ||
                mode != SearchMode.QUICKSEARCH_NORMAL;
    }

    public void endSearch() {
        stopped = true;
        // Runs before currentRow is cleared because it repaints that row.
        clearHighlights();
        currentRow = null;
    }

    private void clearHighlights() {
        SearchColumn[] sc = getSearchColumns();
        for (SearchColumn column : sc) {
            column.renderer.clearSearchContext();
        }
        if (currentRow != null) {
            TreeTableModel model = (TreeTableModel) getModel();
            int rowIndex = getRowIndex(currentRow);
            if (rowIndex >= 0) {
                model.fireTableRowsUpdated(rowIndex, rowIndex);
            }
        }
    }

    private boolean searchFrom(Row startRow, SearchMode mode) {
        Row row = startRow;
        // The root itself is never tested; the walk begins with its first child.
        if (row instanceof RootExpandableRow) {
            row = nextRow(row);
        }
        while (row != null && !stopped) {
            // Columns are tried in the order returned, and the renderer of the first matching
            // column receives the highlight.
            SearchColumn[] columns = getSearchColumns();
            for (SearchColumn column : columns) {
                String text = getSearchText(row, column);
                if (text == null) continue;
                if (TextMatcher.matchesWord(text, getWordDelimiters(), searchText, caseSensitive)) {
                    currentRow = row;
                    // Selection is Swing work, so a match found on the search thread is handed to
                    // the event thread, and the method returns true without waiting for it.
                    if (EventQueue.isDispatchThread()) {
                        selectMatch(column.renderer);
                    } else {
                        final SearchHighlightRenderer renderer = column.renderer;
                        EventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                selectMatch(renderer);
                            }
                        });
                    }
                    return true;
                }
            }
            if (mode == SearchMode.QUICKSEARCH_PREVIOUS) {
                row = previousRow(row);
            } else {
                row = nextRow(row);
            }
        }
        return false;
    }

    protected String getSearchText(Row row, SearchColumn column) {
        TableCellRenderer renderer = column.renderer;
        Object value = row.getValueAt(column.column);
        SearchHighlightRenderer comp;
        int col = column.column;
        // Renders the raw value unselected and unfocused with row index -1 and reads the label
        // text, so matching uses the displayed text.
        comp = (SearchHighlightRenderer) renderer.getTableCellRendererComponent(this, value, false, false, -1, col);
        return comp.getText();
    }

    protected char[] getWordDelimiters() {
        return null;
    }

    private void selectMatch(SearchHighlightRenderer renderer) {
        TreeTableModel model = (TreeTableModel) getModel();
        // The renderer highlights only in the row stored here, using keyHandler's current text.
        renderer.setSearchContext(keyHandler.getSearchText(), currentRow);
        int rowIndex = getRowIndex(currentRow);
        int selectedRow = getSelectedRow();
        // When the match is already selected, a row update is enough to repaint the new highlight
        // range.
        if (rowIndex == selectedRow && selectedRow >= 0) {
            model.fireTableRowsUpdated(rowIndex, rowIndex);
        } else {
            setSelectedRow(currentRow);
        }
    }

    // navigation

    /**
     * Returns the row preceding the given one in depth-first order, including collapsed children.
     */
    public static Row previousRow(Row row) {
        if (row == null) return null;
        Row prev = (Row) row.getPreviousSibling();
        if (prev == null) {
            prev = (Row) row.getParent();
            if (prev == null || prev instanceof RootExpandableRow) {
                return null;
            }
        } else {
            while (prev instanceof ExpandableRow && ((ExpandableRow) prev).hasChildren()) {
                prev = lastChild((ExpandableRow) prev);
            }
        }
        return prev;
    }

    /**
     * Returns the row following the given one in depth-first order, including collapsed children.
     */
    public static Row nextRow(Row row) {
        if (row == null) return null;
        Row child;
        // hasChildren ignores expansion state, which is why collapsed children are visited.
        if (row instanceof ExpandableRow && ((ExpandableRow) row).hasChildren()) {
            child = (Row) ((ExpandableRow) row).getChildAt(0);
        } else {
            while ((child = (Row) row.getNextSibling()) == null) {
                row = (Row) row.getParent();
                if (row == null || row instanceof RootExpandableRow) {
                    return null;
                }
            }
        }
        return child;
    }

    public static Row lastChild(ExpandableRow row) {
        if (!row.hasChildren()) return null;
        return (Row) row.getChildAt(row.getChildrenCount() - 1);
    }

    public static Row getAdjacentRow(Row row, Direction direction) {
        switch (direction) {
            case NEXT:
                return nextRow(row);
            case PREVIOUS:
                return previousRow(row);
            // Reached only if Direction gains a constant.
            default:
                throw new AssertionError(direction);
        }
    }

    // keyboard/mouse state

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        shiftDown = e.isShiftDown();
        controlDown = e.isControlDown();
        // The first MOUSE_DRAGGED event marks a drag that lasts until the release.
        if (!dragging && e.getID() == MouseEvent.MOUSE_DRAGGED) {
            dragging = true;
        }
        // A drag begun on an expand handle is not passed to the table, so it does not drag-select
        // rows.
        if (dragging && pressedOnExpandHandle) return;
        super.processMouseMotionEvent(e);
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                pressedOnExpandHandle = isOnExpandHandle(e.getPoint());
                shiftDown = e.isShiftDown();
                controlDown = e.isControlDown();
                break;
            case MouseEvent.MOUSE_RELEASED:
                // A release resets all gesture state so the next press starts fresh.
                shiftDown = controlDown = false;
                pressedOnExpandHandle = dragging = false;
                break;
        }
        super.processMouseEvent(e);
    }

    /**
     * Checks whether the point lies on the expand handle of an unselected row with children,
     * taking indentation, root handles and component orientation into account.
     */
    public boolean isOnExpandHandle(Point p) {
        int row = rowAtPoint(p);
        if (row != -1 && !isRowSelected(row)) {
            Row r = getRowAt(row);
            if (r != null && r instanceof Expandable && ((Expandable) r).hasChildren()) {
                Expandable expandable = (Expandable) r;
                int level = expandable.getLevel();
                Rectangle rect = getCellRect(row, getExpandableColumnViewIndex(), true);
                // Centres the icon in a 16-pixel handle slot after the level indent; at rect.x 0,
                // level 2, indent 10 and icon width 9, x is 0 + 20 + 3 + 1 = 24, or 8 without root
                // handles.
                int x = (rect.x + level * getIndent() + (16 - getCollapsedIcon().getIconWidth()) / 2 + 1);
                if (!getShowsRootHandles()) {
                    x -= 16;
                }
                int off = getCollapsedIcon().getIconWidth();
                int min = x;
                int max = x + off;
                // Mirrors the range for right-to-left layout; with width 300 and x 24, the handle
                // spans 267 to 276.
                if (!getComponentOrientation().isLeftToRight()) {
                    int l = getWidth() - x;
                    int r2 = getWidth() - (x + off);
                    min = r2;
                    max = l;
                }
                // Both bounds are exclusive, so with x 24 only points 25 to 32 count.
                if (p.x > min && p.x < max) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isPressedOnExpandHandle() {
        return pressedOnExpandHandle;
    }

    public boolean isShiftDown() {
        return shiftDown;
    }

    public boolean isControlDown() {
        return controlDown;
    }
}
