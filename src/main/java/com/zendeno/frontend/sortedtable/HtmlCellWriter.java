/*
 * Converts rendered table cells into HTML td elements for the export. Label cells keep right
 * alignment and can span several columns. Panel cells are written as their child labels joined by
 * spaces, and a bold flag wraps every cell of a table.
 */
package com.zendeno.frontend.sortedtable;

import com.app.ui.html.HtmlRenderable;
import com.app.ui.html.HtmlWriter;

import java.awt.Component;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class HtmlCellWriter
{
	private int columnCount;
	/**
	 * A one-shot value: only the next writeLabelCell uses it, then resets it to 0. writePanel
	 * ignores it.
	 */
	private int colspan;
	private boolean bold;

	public HtmlCellWriter(int columnCount)
	{
		this.columnCount = columnCount;
	}

	public int getColumnCount()
	{
		return columnCount;
	}

	public void setBold(boolean bold)
	{
		this.bold = bold;
	}

	public void setColspan(int colspan)
	{
		this.colspan = colspan;
	}

	public void writeLabel(JLabel c, PrintWriter pw, File targetDir)
	{
		writeLabelCell(c, pw, targetDir, 0);
	}

	/**
	 * A label that can write its own HTML is written that way; otherwise its icon is, if the icon
	 * can. The label text is written in both cases.
	 */
	public void writeLabelCell(JLabel labelCell, PrintWriter pw, File targetDir, int indent)
	{
		if(labelCell.getHorizontalAlignment() == SwingConstants.RIGHT)
			pw.print("<td align=\"right\"");
		else
			pw.print("<td");

		if(colspan > 0)
		{
			pw.print(" colspan=\"");
			pw.print(colspan);
			pw.print("\"");
			colspan = 0;
		}

		pw.print(">");

		if(bold)
			pw.print("<b>");

		writeIndent(indent, pw);

		if(labelCell instanceof HtmlRenderable)
			((HtmlRenderable) labelCell).writeHtml(pw, targetDir);
		else if(labelCell.getIcon() instanceof HtmlRenderable)
			((HtmlRenderable) labelCell.getIcon()).writeHtml(pw, targetDir);

		HtmlWriter.writeLabelText(labelCell, pw);

		if(bold)
			pw.print("</b>");

		pw.print("</td>");
	}

	public void writePanel(JPanel panel, PrintWriter pw, File targetDir)
	{
		pw.print("<td>");

		if(bold)
			pw.print("<b>");

		for(Component comp : panel.getComponents())
		{
			if(comp instanceof JLabel)
			{
				JLabel label = (JLabel) comp;
				// Each child label is bolded on its own according to its font, independently of
				// the table-wide bold flag.
				boolean labelBold = label.getFont().isBold();
				if(labelBold)
					pw.print("<b>");
				HtmlWriter.writeLabel(label, targetDir, pw);
				if(labelBold)
					pw.print("</b>");
				pw.print(" ");
			}
		}

		if(bold)
			pw.print("</b>");

		pw.print("</td>");
	}

	/**
	 * Writes three non-breaking spaces per level, so depth 2 gives six.
	 */
	private void writeIndent(int depth, PrintWriter pw)
	{
		for(int i = 0; i < depth; i++)
		{
			pw.print("&nbsp;&nbsp;&nbsp;");
		}
	}
}
