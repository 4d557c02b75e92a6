/*
 * Combo cell renderer that gives totals, null values and the closed combo's display a zero-size
 * icon, and every other pool entry an indent icon with a tree-style connector. The indented flag,
 * set by the model just before each row is fetched, decides whether the connector's vertical line
 * stops at the middle or runs the full height.
 */
package com.zendeno.frontend.statistics;

import com.ui.widgets.EmptyIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

public class PoolCellRenderer extends DefaultListCellRenderer
{
	private boolean indented = false;
	private IndentIcon indentIcon = new IndentIcon();

	public void setIndented(boolean indented)
	{
		this.indented = indented;
	}

	private Icon emptyIcon = new EmptyIcon(0, 0);

	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus)
	{
		if (list != null)
		{
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
		// An index below 0 is the closed combo's own display, so the shown selection never gets a
		// connector.
		if (index < 0 || value == null || ((PoolSelector.PoolEntry) value).isTotal())
		{
			setIcon(emptyIcon);
		}
		else
		{
			setIcon(indentIcon);
		}
		return this;
	}

	private class IndentIcon implements Icon
	{
		private static final int indent = 8;
		private static final int connectorLength = 8;

		public int getIconWidth()
		{
			return indent + connectorLength + emptyIcon.getIconWidth();
		}

		public int getIconHeight()
		{
			return getHeight();
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			Color oldColor = g.getColor();
			g.setColor(Color.DARK_GRAY);
			int centered = (int) Math.floor(0.5 * (getIconHeight() - emptyIcon.getIconHeight()));
			drawConnector(g, x, y);
			emptyIcon.paintIcon(c, g, indent + connectorLength, centered);
			g.setColor(oldColor);
		}

		private void drawConnector(Graphics g, int x, int y)
		{
			int lineX = x + indent;
			int iconHeight = getIconHeight();
			int centerY = y + (int) Math.floor(0.5 * iconHeight);
			// Flagged rows draw an L that ends at the middle; other rows draw a full-height line
			// with a branch. The horizontal arm is always drawn at the middle.
			g.drawLine(lineX, y, lineX, indented ? centerY : y + iconHeight - 1);
			g.drawLine(lineX, centerY, lineX + connectorLength, centerY);
		}
	}
}
