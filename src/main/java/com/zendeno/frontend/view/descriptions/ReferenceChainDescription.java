/*
 * Describes a reference step: each entry becomes a label in the inherited list, and an optional
 * chain of references appears below it, in a scrolled list and in the HTML details. Entry labels
 * are built without class tree or thread information, while the chain renderer takes both from the
 * owner's section panel. The direction and the holder flag decide the step name, and only incoming
 * and outgoing directions are handled.
 */
package com.zendeno.frontend.view.descriptions;

import com.jidesoft.list.StyledListCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.core.comm.message.Direction;
import com.zendeno.core.heapdump.ReferenceCount;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.app.ui.html.HtmlWriter;

import java.awt.GridBagConstraints;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ReferenceChainDescription extends LabelListDescription
{
	private Direction direction;
	private ReferenceCount[] chain;
	private boolean referenceHolders;

	private static String[] toLabels(ReferenceCount[] entries)
	{
		String[] labels = new String[entries.length];
		for (int i = 0; i < labels.length; i++)
		{
			// Static so it can run in the super call; it passes null for both description context
			// arguments.
			labels[i] = entries[i].getDescription(null, null).getText();
		}
		return labels;
	}

	public ReferenceChainDescription(Direction direction, ReferenceCount[] chain, ReferenceCount[] entries,
			boolean referenceHolders, HeapWalkerView view)
	{
		super(toLabels(entries), view);
		this.direction = direction;
		this.chain = chain;
		this.referenceHolders = referenceHolders;
	}

	@Override
	protected String getPluralName()
	{
		// Incoming names also say which side was kept, as in "Incoming references, reference
		// holders". Any other direction throws, including when called through getStepLabel.
		if (direction == Direction.INCOMING)
		{
			return "Incoming references" + ", " + (referenceHolders ? "reference holders" : "referenced objects");
		} else if (direction == Direction.OUTGOING)
		{
			return "Outgoing references";
		}
		throw new RuntimeException("Invalid reference type " + direction);
	}

	@Override
	protected String getSingularName()
	{
		// Upper-cases the first character of the plural name. Both current names already start
		// upper case, so singular and plural read the same.
		String pluralName = getPluralName();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Character.toUpperCase(pluralName.charAt(0)));
		buffer.append(pluralName.substring(1));
		return buffer.toString();
	}

	private JList chainList;

	@Override
	protected void layoutContent(JPanel panel, GridBagConstraints gbc)
	{
		super.layoutContent(panel, gbc);

		// Without a chain, only the entry labels are shown, and the HTML details stop at the same
		// point.
		if (chain == null)
		{
			return;
		}

		chainList = new JList(chain);
		chainList.setCellRenderer(new ChainRenderer());
		chainScroll = new JScrollPane(chainList);
		sizeListPane(chainList, chainScroll, true);

		gbc.gridx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		// The top inset is set outright rather than added to, then reset to 0, so any top inset
		// the caller had is dropped.
		gbc.insets.top = 5;
		panel.add(new JLabel("Reference chain:"), gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(chainScroll, gbc);
		gbc.insets.top = 0;
	}

	private JScrollPane chainScroll;

	@Override
	protected void writeDetailsHtml(PrintWriter writer, File basePath)
	{
		super.writeDetailsHtml(writer, basePath);

		if (chain == null)
		{
			return;
		}

		writer.print("<p>Reference chain:<br/>\n");
		// One renderer is reused for every entry. customizeStyledLabel resets its text for each
		// value, and writeLabelText reads that text before the next entry replaces it.
		ChainRenderer renderer = new ChainRenderer();
		for (ReferenceCount entry : chain)
		{
			renderer.customizeStyledLabel(null, entry, 0, false, false);
			HtmlWriter.writeLabelText(renderer, writer);
			writer.print("<br />\n");
		}
	}

	private class ChainRenderer extends StyledListCellRenderer
	{
		protected void customizeStyledLabel(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
		{
			// Style ranges are cleared first so ranges from the previous value do not carry over
			// to this text.
			clearStyleRanges();

			// The list argument is never read, so the HTML writer can pass null.
			SectionPanel topPanel = getOwner().getModel().getSectionPanel();
			StyledLabelBuilder.setStyledText(this,
					((ReferenceCount) value).getDescription(topPanel.getClassTree(), topPanel.getThreadInfos())
							.getText());
		}
	}
}
