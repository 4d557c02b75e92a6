package com.A.A.B.quicksearch;

import com.jidesoft.grid.Row;
import com.jidesoft.grid.StyledTableCellRenderer;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;

/**
 * This class can be used instead of the default TableCellRenderer
 * to highlight search results.
 */
public class SearchHighlightRenderer extends StyledTableCellRenderer {

    private String searchText;
    private Row row;
    /**
     * Reused on every render to avoid an allocation per cell.
     */
    private TextMatcher.MatchRange matchRange = new TextMatcher.MatchRange();
    private boolean caseSensitive;
    private boolean matching;
    private boolean plainText;

    public boolean isPlainText() {
        return plainText;
    }

    /**
     * If set to true, the value's string is passed to StyledLabelBuilder instead of
     * the default label customization.
     */
    public void setPlainText(boolean plainText) {
        this.plainText = plainText;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * Set the search text and row containing this renderer instance.
     * The renderer will apply highlighting in paint if row matches.
     *
     * @param searchText the search text
     * @param row the row where this renderer is displayed
     */
    public void setSearchContext(String searchText, Row row) {
        this.searchText = searchText;
        this.row = row;
    }

    public void clearSearchContext() {
        this.searchText = null;
        this.row = null;
    }

    @Override
    protected void customizeStyledLabel(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A null value falls through to the default customization even in plain text mode.
        if (plainText && value != null) {
            clearStyleRanges();
            StyledLabelBuilder.setStyledText(this, value.toString());
        } else {
            super.customizeStyledLabel(table, value, isSelected, hasFocus, row, column);
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        Row rowAt;
        // A cell highlights only when the row being rendered equals the row given to
        // setSearchContext. This works only with a TreeTable.
        matching = searchText != null && table != null &&
                (rowAt = ((TreeTable) table).getRowAt(row)) != null && rowAt.equals(this.row);
        if (matching) {
            TextMatcher.findRange(getText(), searchText, matchRange, caseSensitive);
        }
        return this;
    }

    /**
     * Paint cell and highlight the matched range if this renderer is for the matched row.
     */
    @Override
    public void paint(Graphics g) {
        // Painting after super draws the highlight over the cell text.
        super.paint(g);
        if (matching && matchRange.isFound()) {
            HighlightPainter.paintHighlight(g, this, matchRange);
        }
    }
}
