/*
 * Describes an object filter step only through its step label; it adds nothing to the panel and
 * writes no HTML details.
 */
package com.zendeno.frontend.view.descriptions;

import com.zendeno.frontend.heapwalker.CallFilter;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;

import java.awt.GridBagConstraints;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JPanel;

public class ObjectFilterDescription extends CallFilter
{
	private boolean afterFullGc;
	private boolean recordedOnly;

	public ObjectFilterDescription(boolean afterFullGc, boolean recordedOnly, HeapWalkerView view)
	{
		super(view);
		this.afterFullGc = afterFullGc;
		this.recordedOnly = recordedOnly;
	}

	@Override
	protected String getStepLabel()
	{
		// Gives "Recorded objects after full GC" when both flags are set, and "All objects" when
		// neither is.
		StringBuffer buffer = new StringBuffer();
		if (recordedOnly)
		{
			buffer.append("Recorded");
		} else
		{
			buffer.append("All");
		}
		buffer.append(" objects");
		if (afterFullGc)
		{
			buffer.append(" after full GC");
		}
		return buffer.toString();
	}

	@Override
	protected void layoutContent(JPanel panel, GridBagConstraints gbc)
	{
	}

	@Override
	protected void writeDetailsHtml(PrintWriter writer, File basePath)
	{
	}
}
