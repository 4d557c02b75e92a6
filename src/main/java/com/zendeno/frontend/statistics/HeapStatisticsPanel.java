/*
 * Statistics chart for memory telemetry that adds the telemetry's capacity, drawn as a dark red
 * horizontal line over the plotted series and shown in the legend with a live Maximum label.
 */
package com.zendeno.frontend.statistics;

import com.zendeno.core.charts.MemoryTelemetry;
import com.zendeno.frontend.chart.LineGraph;
import com.ui.widgets.ColorIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.Box;
import javax.swing.JLabel;

public class HeapStatisticsPanel extends StatisticsPanel
{
	private static final Color maxColor = new Color(128, 0, 0);

	public HeapStatisticsPanel(HeapStatisticsPage page)
	{
		super(page);
	}

	@Override
	protected void paintData(Graphics2D g2d, int width, int height)
	{
		super.paintData(g2d, width, height);
		// A negative capacity skips the line, but zero still draws it, while the legend needs a
		// value above zero.
		int maximum = getMaximum();
		if (maximum >= 0)
		{
			MemoryTelemetry telemetry = (MemoryTelemetry) getTelemetry();
			LineGraph.Polyline polyline =
					computePolyline(telemetry.getSelectedSeries(), width, height);
			// Fewer than two points give the line no horizontal extent, so nothing is drawn.
			if (polyline == null || polyline.count < 2)
			{
				return;
			}
			// Color, stroke and antialiasing are saved here and restored after the line, so later
			// painting is not affected.
			Color oldColor = g2d.getColor();
			Stroke oldStroke = g2d.getStroke();
			Object renderingHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			g2d.setColor(maxColor);
			g2d.setStroke(lineStroke);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			int y = valueToY(maximum);
			// The line runs from the first to the last plotted x, at the height valueToY gives for
			// the capacity.
			g2d.drawLine(polyline.xs[0], y, polyline.xs[polyline.count - 1], y);
			g2d.setColor(oldColor);
			g2d.setStroke(oldStroke);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
		}
	}

	protected int getMaximum()
	{
		MemoryTelemetry telemetry = (MemoryTelemetry) getTelemetry();
		return telemetry.getCapacity();
	}

	protected Box createLegend()
	{
		Box legend = super.createLegend();
		// With no session open, the legend stays exactly as the base class built it.
		if (getFrontend().getSession() != null)
		{
			int maximum = getMaximum();
			if (maximum > 0)
			{
				legend.add(Box.createHorizontalStrut(5));
				legend.add(new JLabel(new ColorIcon(maxColor, Color.BLACK)));
				legend.add(Box.createHorizontalStrut(5));
				legend.add(new JLabel("Maximum: "));
				legend.add(new MaximumLabel(getTelemetry().getSelectedSeries(), this));
				legend.add(Box.createHorizontalStrut(5));
			}
		}
		return legend;
	}
}
