/*
 * Describes a heap-walker step that selected objects by allocation spot, with one spot per
 * selected method, each turned into a call path of plain text. The panel shows the first spot's
 * path in a scrolled StackTraceList; with several spots, a combo box swaps the list to the chosen
 * spot's path. writeDetailsHtml prints the aggregation line, then each path as escaped lines, in a
 * table when there is more than one spot. The constructor fills the spot list through createSpot,
 * which subclasses can override.
 */
package com.zendeno.frontend.view.descriptions;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.frontend.allocationviews.SelectedMethod;
import com.zendeno.frontend.calltree.CallNode;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.trace.StackTraceList;
import com.app.ui.html.HtmlWriter;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.tree.TreeNode;

public class AllocationDescription extends AggregationDescription
{
	private List<AllocationSpot> spots = new ArrayList<AllocationSpot>();
	/**
	 * Only adds ", cumulated" to the step label; CumulatedAllocationDescription passes false.
	 */
	private boolean multiple;

	public AllocationDescription(GroupingMode groupingMode, SelectedMethod[] selMethods, boolean multiple,
			HeapWalkerView view)
	{
		super(groupingMode, view);
		this.multiple = multiple;
		for (int i = 0; i < selMethods.length; i++)
		{
			spots.add(createSpot(selMethods, i));
		}
	}

	/**
	 * Labels are 1-based, so index 0 gives "Allocation 1 ". The label is the text the combo box
	 * shows, through AllocationSpot.toString.
	 */
	protected AllocationSpot createSpot(SelectedMethod[] selMethods, int i)
	{
		return new AllocationSpot("Allocation " + (i + 1) + " ", selMethods[i]);
	}

	@Override
	protected String getStepLabel()
	{
		// Exactly one spot gives "Allocation spot"; any other count gives "Multiple allocation
		// spots".
		String title = spots.size() == 1 ? "Allocation spot" : "Multiple allocation spots";
		if (multiple)
		{
			title += ", cumulated";
		}
		return title;
	}

	private JComboBox spotSelector;

	private StackTraceList spotList;

	private JScrollPane spotScroll;

	@Override
	protected void layoutContent(final JPanel panel, GridBagConstraints gbc)
	{
		super.layoutContent(panel, gbc);

		List<AllocationSpot> spots = this.spots;
		// The list starts on the first spot, so spots must not be empty here.
		String[] spotPath = spots.get(0).path;
		spotList = new StackTraceList(spotPath, getOwner().getModel());
		spotList.setCellRenderer(new SpotRenderer());
		spotList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		spotScroll = new JScrollPane(spotList);

		// The flag is true only for a single spot. The same call repeats whenever the combo box
		// changes the path.
		sizeListPane(spotList, spotScroll, spots.size() == 1);

		gbc.gridx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		// One spot gets a fixed caption. Several get the combo box in the caption column, so the
		// user picks which path the list shows.
		if (spots.size() == 1)
		{
			panel.add(new JLabel("Allocated at:"), gbc);
		} else
		{
			addSpotSelector(panel);
			panel.add(this.spotSelector, gbc);
		}
		gbc.gridx = 1;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(spotScroll, gbc);
	}

	@Override
	protected void writeDetailsHtml(PrintWriter writer, File basePath)
	{
		super.writeDetailsHtml(writer, basePath);
		if (spots.size() == 1)
		{
			writer.print("Allocated at:<br/>\n");
			writeSpot(writer, spots.get(0));
		} else
		{
			writer.print("<table border=\"0\">\n");
			int i = 0;
			// Rows are numbered from 1 by pre-incrementing i, so the first row reads "Spot 1:".
			for (AllocationSpot spot : spots)
			{
				writer.print("<tr><td valign=\"top\">Spot ");
				writer.print(++i);
				writer.print(":</td><td>");
				writeSpot(writer, spot);
				writer.print("</td></tr>\n");
			}
			writer.print("</table>\n");
		}
	}

	/**
	 * Each frame text is HTML-escaped and ends its own line, in the order built by AllocationSpot.
	 */
	private void writeSpot(PrintWriter writer, AllocationSpot spot)
	{
		for (String text : spot.path)
		{
			writer.print(HtmlWriter.escapeHtml(text));
			writer.print("<br />\n");
		}
	}

	private void addSpotSelector(final JPanel panel)
	{
		spotSelector = new JComboBox(spots.toArray());
		spotSelector.setBackground(panel.getBackground());
		spotSelector.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Swaps in the chosen spot's path. It clears the selection and scrolls to the top
				// first, so no stale row stays selected or out of view. It then resizes the pane
				// and revalidates the panel so the layout follows the new length.
				String[] path = ((AllocationSpot) spotSelector.getSelectedItem()).path;
				spotList.clearSelection();
				spotList.scrollRectToVisible(new Rectangle(0, 0, 10, 10));
				spotList.setListData(path);
				sizeListPane(spotList, spotScroll, spots.size() == 1);
				panel.revalidate();
			}
		});
	}

	private class SpotRenderer extends DefaultListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean hasFocus)
		{
			super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
			// Unselected rows stay transparent so the panel background shows through; only the
			// selected row paints its highlight.
			setOpaque(isSelected);
			return this;
		}
	}

	protected class AllocationSpot
	{
		private String label;
		private String[] path;

		protected AllocationSpot(String label, SelectedMethod node)
		{
			this.label = label;
			// The tree path runs root first. The copy reverses it and drops the root: a path root,
			// A, B, C gives C, B, A. Every node after the root must be a CallNode.
			TreeNode[] nodePath = node.getPath();
			path = new String[nodePath.length - 1];
			for (int i = 0; i < path.length; i++)
			{
				CallNode callNode = (CallNode) nodePath[nodePath.length - i - 1];
				path[i] = callNode.getPlainText();
			}
		}

		@Override
		public String toString()
		{
			return label;
		}
	}
}
