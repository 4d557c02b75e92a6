/*
 * Draws each ThreadStatus2 as its label beside a colour swatch, reusing one StatusColorModel that
 * is recoloured for every cell.
 */
package com.zendeno.frontend.window.ui.threadselector;

import com.zendeno.core.comm.message.ThreadStatus2;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ThreadStatusRenderer extends DefaultListCellRenderer
{
	public ThreadStatusRenderer()
	{
		setIconTextGap(8);
	}

	public Component getListCellRendererComponent(JList f_list, Object f_value, int f_index, boolean f_isSelected, boolean f_cellHasFocus)
	{
		if (f_list != null)
			super.getListCellRendererComponent(f_list, f_value, f_index, f_isSelected, f_cellHasFocus);

		ThreadStatus2 status = (ThreadStatus2)f_value;
		// A null value skips the icon and label update.
		if (status != null)
		{
			colorModel.setThreadStatus(status);
			setIcon(colorModel);
			setText(status.getLabel());
		}
		return this;
	}

	/**
	 * Initialised before the constructor body runs, so it exists before any cell is rendered.
	 */
	private StatusColorModel colorModel = new StatusColorModel(null, Color.black);
}
