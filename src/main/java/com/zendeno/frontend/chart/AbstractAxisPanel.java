package com.zendeno.frontend.chart;

import com.nortatec.view.BufferedComponent;
import com.zendeno.frontend.FrontendView;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JLabel;

/**
 * A chart over time with a value axis on its left side. The axis runs from the minimum to the
 * maximum value that the subclass reports and fills the height of the view.
 */
public abstract class AbstractAxisPanel<F extends FrontendView> extends ChartPanel<F>
{
    protected static final int TOP_MARGIN = 10;
    protected static final int BOTTOM_MARGIN = 5;
    private static final int AXIS_TICKS = 4;

    protected AbstractAxisPanel(ChartPanel2<F, ?> owner)
    {
        super(owner);
    }

    /**
     * The largest value the axis has to show.
     */
    protected abstract int getAxisMaximum();

    public int getMinimum()
    {
        return 0;
    }

    /**
     * Text of a value on the axis.
     */
    protected String formatAxisValue(int value)
    {
        return String.valueOf(value);
    }

    /**
     * The y coordinate of a value; the maximum maps to the top margin and the minimum to the bottom
     * margin.
     */
    public int valueToY(int value)
    {
        int height = getViewHeight();
        // The maximum is at least minimum + 1, so the divisor below is never 0. A maximum of 0 is
        // treated as 1.
        int max = Math.max(getAxisMaximum(), getMinimum() + 1);
        double usable = height - TOP_MARGIN - BOTTOM_MARGIN;
        // For example, with height 115 the usable range is 100. With minimum 0 and maximum 50,
        // value 25 maps to 115 - 5 - 25 * 100 / 50 = 60.
        return (int)(height - BOTTOM_MARGIN - (value - getMinimum()) * usable / (max - getMinimum()));
    }

    @Override
    public boolean tracksHeight()
    {
        return true;
    }

    @Override
    protected GraphCanvas createModel()
    {
        return new GraphCanvas(this)
        {
            public void paintTo(BufferedComponent source, Graphics2D g)
            {
                Rectangle clip = g.getClipBounds();
                g.setColor(Color.white);
                g.fill(clip);
                g.setColor(Color.black);
                FontMetrics metrics = g.getFontMetrics();
                int width = source.getWidth();
                // The raw maximum is used here, while valueToY uses the clamped one.
                int max = getAxisMaximum();
                for (int i = 0; i <= AXIS_TICKS; i++)
                {
                    // Integer steps. A maximum of 10 gives ticks at 0, 2, 5, 7 and 10, and a
                    // maximum below 4 repeats values.
                    int value = getMinimum() + (max - getMinimum()) * i / AXIS_TICKS;
                    int y = valueToY(value);
                    String text = formatAxisValue(value);
                    g.drawLine(width - 4, y, width, y);
                    // Each label is right-aligned 6 px left of the edge and centered on its tick
                    // by half the ascent.
                    g.drawString(text, width - 6 - metrics.stringWidth(text), y + metrics.getAscent() / 2);
                }
            }
        };
    }

    @Override
    protected int computeLabelWidth()
    {
        // Width comes from the maximum's text only, plus 10 px. It must be the widest label, or
        // the others are cut.
        JLabel label = new JLabel(formatAxisValue(getAxisMaximum()));
        return label.getPreferredSize().width + 10;
    }

    @Override
    protected int getLeftPadding()
    {
        return 0;
    }

    @Override
    protected int getRightPadding()
    {
        return 0;
    }
}
