/*
 * Base description of a heap-walker step that shows the grouping mode's label as "Aggregation
 * level", both as a Swing row and in the HTML details. Subclasses add their own content after
 * calling these methods.
 */
package com.zendeno.frontend.view.descriptions;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.frontend.heapwalker.CallFilter;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;

import java.awt.GridBagConstraints;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class AggregationDescription extends CallFilter
{
	private GroupingMode grouping;

	public AggregationDescription(GroupingMode groupingMode, HeapWalkerView view)
	{
		super(view);
		this.grouping = groupingMode;
	}

	@Override
	protected void layoutContent(JPanel panel, GridBagConstraints gbc)
	{
		gbc.gridx = 0;
		gbc.weightx = 0;
		// Padding is widened for this one row and narrowed again at the end. The constraints leave
		// with the same insets, weightx 0, gridx 0 and gridy one higher.
		gbc.insets.top += 3;
		gbc.insets.bottom += 3;
		panel.add(new JLabel("Aggregation level:"), gbc);
		gbc.gridx = 1;
		panel.add(new JLabel(getAggregationLevel()), gbc);
		gbc.gridx = 0;
		++gbc.gridy;
		gbc.insets.top -= 3;
		gbc.insets.bottom -= 3;
	}

	private String getAggregationLevel()
	{
		return grouping.getLabel();
	}

	@Override
	protected void writeDetailsHtml(PrintWriter writer, File basePath)
	{
		writer.print("Aggregation level: ");
		writer.print(getAggregationLevel());
		writer.print("<br/>\n");
	}
}
