/*
 * Base description that shows a list of styled text labels, one per row in the value column, and
 * writes the same labels to HTML. Subclasses supply singular and plural names, and the step label
 * switches between them by label count. writeDetailsHtml reads the label components that
 * layoutContent creates, so the panel must be laid out before the HTML is written.
 */
package com.zendeno.frontend.view.descriptions;

import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.frontend.heapwalker.CallFilter;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.app.ui.html.HtmlWriter;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JPanel;

public abstract class LabelListDescription extends CallFilter
{
	private String[] labels;
	private StyledLabel[] labelComponents;
	private boolean multiple;

	public LabelListDescription(String[] labels, HeapWalkerView view)
	{
		super(view);
		this.labels = labels;
		labelComponents = new StyledLabel[labels.length];
		multiple = labels.length > 1;
	}

	@Override
	protected String getStepLabel()
	{
		// For example, two labels with the plural "time periods" give "Multiple time periods"; one
		// label or none gives the singular name.
		return multiple ? ("Multiple " + getPluralName()) : getSingularName();
	}

	protected abstract String getPluralName();

	protected abstract String getSingularName();

	@Override
	protected void layoutContent(JPanel panel, GridBagConstraints gbc)
	{
		gbc.gridx = 1;
		for (int i = 0; i < labels.length; i++)
		{
			String label = labels[i];
			labelComponents[i] = createLabel(label);
			panel.add(labelComponents[i], gbc);
			gbc.gridy++;
		}
		gbc.gridx = 0;
	}

	protected StyledLabel createLabel(String label)
	{
		StyledLabel l = new StyledLabel();
		StyledLabelBuilder.setStyledText(l, label);
		// Bullets appear only when there are several labels, matching the list form used in the
		// HTML.
		if (labels.length > 1)
		{
			l.setIcon(BULLET_ICON);
		}
		l.setFont(l.getFont().deriveFont(Font.PLAIN));
		return l;
	}

	@Override
	protected void writeDetailsHtml(PrintWriter writer, File basePath)
	{
		// Several labels become a bulleted list, and a single label is written inline. At least
		// one label is needed, since the else branch reads index 0.
		if (labels.length > 1)
		{
			writer.print("<ul>");
			for (StyledLabel label : labelComponents)
			{
				writer.print("<li>");
				HtmlWriter.writeLabelText(label, writer);
				writer.print("</li>");
			}
			writer.print("</ul>");
		} else
		{
			HtmlWriter.writeLabelText(labelComponents[0], writer);
		}
	}
}
