package com.A.A.B.quicksearch;

import com.jidesoft.list.StyledListCellRenderer;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JList;

/**
 * List cell renderer that highlights the quick search text in the matched row.
 */
public class QuickSearchListCellRenderer extends StyledListCellRenderer {
	private String searchText;
	private int searchRow;
	/**
	 * One range object is reused for every rendered row.
	 */
	private TextMatcher.MatchRange highlighter = new TextMatcher.MatchRange();
	private boolean matched;
	private boolean highlighted;
	
	/**
	 * Set the current match row and the corresponding search text.
	 */
	public void setSearch(String search, int row) {
		searchText = search;
		searchRow = row;
	}
	
	/**
	 * Returns the highlighting mode passed to the text matcher.
	 */
	public boolean isHighlighted() {
		return highlighted;
	}

	/**
	 * Sets the highlighting mode passed to the text matcher.
	 */
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public void clearSearch() {
		searchText = null;
	}
	
	/**
	 * Display the list cell with optional search match highlighting.
	 * @param list The drawing list
	 * @param value The object to be displayed in a cell
	 * @param index The row number of the cell to be drawn
	 * @param isSelected true if current row is selected
	 * @param cellHasFocus true if current row has focus
	 * @return This renderer after setting internal properties to match the selected cell
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		// Search text is compared to the rendered text, not the value.
		matched = searchText != null && list != null && index == searchRow;
		if (matched) {
			String search = getText();
			// The offset lets a subclass skip a leading part of the text, such as a prefix that
			// should never be highlighted.
			int searchFrom = getSearchOffset(index, search);
			TextMatcher.findRangeFrom(search, searchText, highlighter, searchFrom, highlighted);
		}
		return this;
	}
    
	/**
	 * Returns the offset into the text at which highlighting should begin.  Subclasses 
	 * may override to use a different starting location.
	 * @param index The row currently being rendered.
	 * @param search The search text.
	 * @return 0 to start at the beginning of the text.
	 */
	protected int getSearchOffset(int index, String search) {
		return 0;
	}
	
	@Override
	public void paint(Graphics graphics) {
		super.paint(graphics);
		// Highlights are painted over the normal cell content after the superclass draws it.
		if (matched && highlighter.isFound()) {
			HighlightPainter.paintHighlight(graphics, this, highlighter);
		}
	}}
