package com.zendeno.frontend.chart;

import com.nortatec.view.SizedPainter;

import java.awt.Dimension;

/**
 * Painter of the row header at the left of a chart, e.g. the labels of the rows or the value axis.
 * Its width is the width the chart asks for its labels.
 */
public abstract class GraphCanvas implements SizedPainter
{
    private ChartPanel chart;

    protected GraphCanvas(ChartPanel chart)
    {
        this.chart = chart;
    }

    public ChartPanel getChart()
    {
        return chart;
    }

    public Dimension getPreferredContentSize()
    {
        // Only the width is asked for: label width plus both paddings. The height is given as 0.
        return new Dimension(chart.computeLabelWidth() + chart.getLeftPadding() + chart.getRightPadding(), 0);
    }
}
