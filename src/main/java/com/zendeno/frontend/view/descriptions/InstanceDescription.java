/*
 * Describes a step that shows instances as three name parts, with only the middle one bold, both
 * in the panel and in the HTML details.
 */
package com.zendeno.frontend.view.descriptions;

import com.zendeno.frontend.heapwalker.CallFilter;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.app.ui.html.HtmlWriter;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InstanceDescription extends CallFilter
{
	private String[] names;

	public InstanceDescription(String[] names, HeapWalkerView view)
	{
		super(view);
		this.names = names;
	}

	@Override
	protected String getStepLabel()
	{
		return "Instance";
	}

	@Override
	protected void layoutContent(JPanel panel, GridBagConstraints gbc)
	{
		// names needs at least three entries; with fewer, this method and writeDetailsHtml throw
		// ArrayIndexOutOfBoundsException.
		JLabel l1 = new JLabel(names[0]);
		JLabel l2 = new JLabel(names[1]);
		JLabel l3 = new JLabel(names[2]);

		Font font = l1.getFont();
		l1.setFont(font.deriveFont(Font.PLAIN));
		l2.setFont(font.deriveFont(Font.BOLD));
		l3.setFont(font.deriveFont(Font.PLAIN));

		Box nameBox = Box.createHorizontalBox();
		nameBox.add(l1);
		nameBox.add(l2);
		nameBox.add(l3);

		// The name row sits in the value column, and gridx goes back to 0 for whatever is laid out
		// next; gridy is not advanced.
		gbc.gridx = 1;
		panel.add(nameBox, gbc);
		gbc.gridx = 0;
	}

	@Override
	protected void writeDetailsHtml(PrintWriter writer, File basePath)
	{
		// Mirrors the panel: each part is escaped, and only the middle one is wrapped in bold
		// tags.
		writer.print(HtmlWriter.escapeHtml(names[0]));
		writer.print("<b>");
		writer.print(HtmlWriter.escapeHtml(names[1]));
		writer.print("</b>");
		writer.print(HtmlWriter.escapeHtml(names[2]));
	}
}
