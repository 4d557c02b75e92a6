/*
 * Renders thread-selector entries (ThreadGroupNode rows, the ALL_GROUPS sentinel and
 * ThreadSnapshot rows) as a label plus an icon. In list rows the icon is the inner IconPainter,
 * which draws tree connector lines and then the real icon. It reads lastChild and hasChildren,
 * which ThreadSelectorModel.getElementAt sets just before each cell is rendered. The closed combo
 * display, index -1, gets the plain icon and group-qualified labels.
 */
package com.zendeno.frontend.window.ui.threadselector;

import com.A.A.B.quicksearch.QuickSearchListCellRenderer;
import com.zendeno.core.heapdump.ThreadSnapshot;
import com.zendeno.frontend.FrontendApplication;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JList;

public class ThreadCellRenderer extends QuickSearchListCellRenderer
{
	public static final Icon GROUP_ICON = FrontendApplication.loadIcon("selector_group_16.png");
	public static final Icon THREAD_ICON = FrontendApplication.loadIcon("selector_thread_16.png");
	private static final Icon DEAD_THREAD_ICON = FrontendApplication.loadIcon("selector_thread_dead_16.png");

	private static final int ICON_SIZE = 16;
	private static final int THREAD_INDENT = 12;
	private static final int GROUP_MARK_OFFSET = 3;
	private static final int LINE_OFFSET = 7;

	private IconPainter iconPainter;
	private Icon icon;
	private boolean lastChild = false;
	private boolean hasChildren = false;
	private boolean isGroupRow = false;
	private boolean showGroupName = true;

	/**
	 * Always appends the bracketed group name to thread labels, unlike list rows.
	 */
	public static String getLabel(Object f_item)
	{
		return buildLabel(f_item, true);
	}

	private static String buildLabel(Object f_item, boolean f_showGroupName)
	{
		if (f_item == ThreadGroupNode.ALL_GROUPS)
			return "All thread groups";
		if (f_item instanceof ThreadGroupNode)
			return ((ThreadGroupNode)f_item).getName();
		else if (f_item instanceof ThreadSnapshot)
		{
			ThreadSnapshot thread = (ThreadSnapshot)f_item;
			if (f_showGroupName)
				 return thread.getThreadName() + " [" + thread.getGroupName() + "]";
			return  thread.getThreadName();
		}
		// Unknown values render as a single space rather than an empty label.
		return " ";
	}

	public static Icon getIcon(Object f_item)
	{
		return getIcon(f_item, true);
	}

	public static Icon getIcon(Object f_item, boolean f_checkDead)
	{
		if (f_item instanceof ThreadGroupNode)
			return GROUP_ICON;
		if (f_item instanceof ThreadSnapshot)
		{
			// A thread with a positive end time counts as ended and gets the dead icon.
			if (f_checkDead && ((ThreadSnapshot)f_item).getThreadEndTime() > 0)
				return DEAD_THREAD_ICON;
			return THREAD_ICON;
		}
		return null;
	}

	public ThreadCellRenderer(boolean f_showGroupName)
	{
		this.showGroupName = f_showGroupName;
		iconPainter = new IconPainter();
	}

	public void setLastChild(boolean f_lastChild)
	{
		lastChild = f_lastChild;
	}

	public void setHasChildren(boolean f_hasChildren)
	{
		hasChildren = f_hasChildren;
	}

	/**
	 * Returns this same component for every cell, so the fields set here and through the setters
	 * describe only the cell currently being painted.
	 */
	public Component getListCellRendererComponent(JList f_list, Object f_value, int f_index, boolean f_isSelected, boolean f_cellHasFocus)
	{
		if (f_list != null)
			super.getListCellRendererComponent(f_list, f_value, f_index, f_isSelected, f_cellHasFocus);

		// isGroupRow is true for every value that is not a ThreadGroupNode, and it selects the
		// wider two-connector drawing in IconPainter.
		isGroupRow = ! (f_value instanceof ThreadGroupNode);

		// Swing passes index -1 when painting the closed combo display; only there do thread
		// labels carry the group name.
		String text = buildLabel(f_value, f_index == -1);
		// The dead-thread check runs only when the renderer was built with showGroupName true.
		icon = getIcon(f_value, showGroupName);

		if (f_index != -1)
		{
			// A null icon, as for ALL_GROUPS, is set directly, so no tree lines are drawn for that
			// row.
			if (icon != null)
				setIcon(iconPainter);
			else
				setIcon(icon);
		}
		else
			setIcon(icon);

		setText(text);

		return this;
	}

	private class IconPainter implements Icon
	{
		public int getIconWidth()
		{
			// Example: 16 + 12 + 16 = 44 pixels when isGroupRow is true, otherwise 28.
			return ICON_SIZE + THREAD_INDENT + (isGroupRow ? ICON_SIZE : 0);
		}

		public int getIconHeight()
		{
			return getHeight();
		}

		public void paintIcon(Component f_c, Graphics f_g, int f_x, int f_y)
		{
			Color origColor = f_g.getColor();
			f_g.setColor(Color.DARK_GRAY);

			// Centres the real icon vertically within the renderer's height; a 20-pixel row and a
			// 16-pixel icon give an offset of 2.
			int yOffset = (int)Math.floor(0.5 * (getIconHeight() - icon.getIconHeight()));

			if (isGroupRow)
				paintGroupIcon(f_c, f_g, f_x, f_y, yOffset);
			else
				paintThreadIcon(f_c, f_g, f_x, f_y, yOffset);

			f_g.setColor(origColor);
		}

		private void paintGroupIcon(Component f_c, Graphics f_g, int f_x, int f_y, int f_yOffset)
		{
			// A full-height line at 3 pixels continues the outer branch unless this row is at or
			// after the last group row.
			if (! lastChild)
				f_g.drawLine(f_x + GROUP_MARK_OFFSET, f_y,
						f_x + GROUP_MARK_OFFSET, f_y + getIconHeight() - 1);

			// The second connector sits 19 pixels in and runs 9 pixels; hasChildren, which the
			// model sets for a group's last thread, stops its vertical line at mid-row.
			paintTreeLines(f_g, f_x, f_y, ICON_SIZE + GROUP_MARK_OFFSET, THREAD_INDENT - GROUP_MARK_OFFSET, hasChildren);

			icon.paintIcon(f_c, f_g, ICON_SIZE + THREAD_INDENT, f_yOffset);
		}

		private void paintThreadIcon(Component f_c, Graphics f_g, int f_x, int f_y, int f_yOffset)
		{
			// ThreadGroupNode rows get a single connector at 3 pixels, ending mid-row when the row
			// belongs to the last group.
			paintTreeLines(f_g, f_x, f_y, GROUP_MARK_OFFSET, THREAD_INDENT - GROUP_MARK_OFFSET, lastChild);

			icon.paintIcon(f_c, f_g, THREAD_INDENT, f_yOffset);
		}

		/**
		 * Draws an L- or T-shaped connector: a vertical line that stops at the row centre when
		 * f_lastChild is true and otherwise spans the full height, plus a horizontal stub from the
		 * centre. A 20-pixel row at y 0 centres at 10.
		 */
		private void paintTreeLines(Graphics f_g, int f_x, int f_y, int f_verticalOffset, int f_horizontalLength, boolean f_lastChild)
		{
			int verticalPos = f_x + f_verticalOffset;
			int height = getIconHeight();
			int yCenter = f_y + (int)(Math.floor(0.5 * height));
			f_g.drawLine(verticalPos, f_y, verticalPos, f_lastChild ? yCenter : f_y + height - 1);
			f_g.drawLine(verticalPos, yCenter, verticalPos + f_horizontalLength, yCenter);
		}
	}
}
