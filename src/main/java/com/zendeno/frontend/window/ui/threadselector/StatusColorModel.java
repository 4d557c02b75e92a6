/*
 * Colour swatch icon for a thread status: each single status maps to one palette colour, while ALL
 * paints all four colours at once through setColors.
 */
package com.zendeno.frontend.window.ui.threadselector;

import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.core.heapdump.Palette;
import com.ui.widgets.ColorIcon;

import java.awt.Color;

public class StatusColorModel extends ColorIcon
{
	private static final Color[] STATUS_COLORS = new Color[] { Palette.CYAN, Palette.RED, Palette.ORANGE, Palette.GREEN };

	public StatusColorModel(Color f_top, Color f_bottom)
	{
		super(f_top, f_bottom);
	}

	public void setThreadStatus(ThreadStatus2 f_status)
	{
		// Statuses not listed keep the previous colour, and a null status throws
		// NullPointerException at this switch.
		switch (f_status)
		{
		case RUNNING: setColor(Palette.GREEN); break;
		case SLEEPING: setColor(Palette.ORANGE); break;
		case BLOCKING: setColor(Palette.RED); break;
		case NET_IO: setColor(Palette.CYAN); break;
		case ALL: setColors(STATUS_COLORS); break;
		}
	}
}
