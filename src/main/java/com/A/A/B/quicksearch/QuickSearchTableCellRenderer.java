package com.A.A.B.quicksearch;

import com.jidesoft.grid.StyledTableCellRenderer;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;

/**
 * Add optional search text highlighting to the common StyledTableCellRenderer used by
 * JIDE grid components.
 *
 */
public class QuickSearchTableCellRenderer extends StyledTableCellRenderer {
	
	// The match range is reused each time a cell is drawn.
	private String searchText;
	/**
	 * This range is filled in during rendering and read in paint, so paint must follow the
	 * matching render call for the same cell.
	 */
	private TextMatcher.MatchRange highlighter = new TextMatcher.MatchRange();
	private boolean highlighted;
    
    /**
     * Return the highlighting mode passed to the text matcher.
     */
    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Set the highlighting mode passed to the text matcher.
     * @param highlighted The highlighting mode.
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
    
    /**
     * Return the text used for search highlighting.
     * @return The text to search/highlight, or null for no highlighting.
     */
    public String getSearchText() {
    	return searchText;
    }
    
    /**
     * Set the text used for search highlighting.
     * @param searchText The text to search/highlight, or null for no highlighting.
     */
    public void setSearchText(String searchText) {
    	this.searchText = searchText;
    }
    
    /**
     * Return the displayed table cell component with optional search highlighting.
	 * @param table The drawing table
	 * @param value The value to display
     * @param selected True to highlight this cell as selected
     * @param focused True for a drawn cell with focus
     * @param row The row index 
     * @param column The column index
     * @return The renderer.
     */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
            boolean focused, int row, int column) {

		// Render the text and background color in the parent method.
        super.getTableCellRendererComponent(table, value, selected, focused, row, column);
 
        // Every cell is matched against the search text, not just a single row.
        if (searchText != null) {
        	String text = getText();
        	TextMatcher.findRange(text, searchText, highlighter, highlighted);
         }
        return this;
	}
        
	@Override
	public void paint(Graphics graphics) {
		super.paint(graphics);

		// Paint background highlighting.
        if (searchText != null && highlighter.isFound()) {
        	HighlightPainter.paintHighlight(graphics, this, highlighter);
        }
	}
}
