package com.zendeno.frontend.chart;

import com.zendeno.core.timeline.Series;
import com.zendeno.frontend.choices.GraphStyle;
import com.zendeno.frontend.FrontendView;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Line chart that can also draw its series as filled areas, one above the other, so that each
 * area shows the difference between two neighbouring series.
 */
public class DifferentialGraph<F extends FrontendView> extends LineGraph<F>
{
    private GraphTypePanel<F, ?> typePanel;

    public DifferentialGraph(GraphTypePanel<F, ?> page)
    {
        super(page);
        this.typePanel = page;
    }

    @Override
    protected void paintData(Graphics2D g2d, int width, int height)
    {
        // Without a type panel, or in line style, the series are drawn as plain polylines.
        if (typePanel == null || typePanel.getGraphType() != GraphStyle.AREA)
        {
            super.paintData(g2d, width, height);
            return;
        }
        // The first series is the total, the others its parts: the total is filled from the base
        // line, and its parts are stacked over it from the last one up, each area as thick as its
        // value and filled as one polygon.
        List<Polyline> polylines = new ArrayList<Polyline>();
        List<Series> series = new ArrayList<Series>();
        int count = Integer.MAX_VALUE;
        for (Iterator<Series> i = getTelemetry().seriesIterator(); i.hasNext();)
        {
            Series next = i.next();
            Polyline polyline = computePolyline(next, width, height);
            if (polyline == null)
                continue;
            polylines.add(polyline);
            series.add(next);
            // Every series is cut to the shortest polyline so that each index is valid for all of
            // them; with 5 and 3 samples, both draw 3 points.
            count = Math.min(count, polyline.count);
        }
        if (series.isEmpty())
            return;
        // The total (k == 0) never adds to this, so the parts are stacked from the base line and
        // painted over the total's area.
        int[] stacked = new int[count];
        Arrays.fill(stacked, getMinimum());
        for (int k = 0; k < series.size(); k++)
        {
            // The total is drawn first, then the parts from the last one back; with 4 series the
            // order of s is 0, 3, 2, 1.
            int s = k == 0 ? 0 : series.size() - k;
            int[] values = series.get(s).getBuffer().getValues();
            // The first half of each array is the top edge from left to right, and the second half
            // the bottom edge from right to left, so the outline closes as one polygon.
            int[] xs = new int[2 * count];
            int[] ys = new int[2 * count];
            for (int i = 0; i < count; i++)
            {
                xs[i] = xs[2 * count - 1 - i] = polylines.get(s).xs[i];
                // The bottom edge must be read before the next line adds the value, so that each
                // part's bottom is the previous part's top.
                ys[2 * count - 1 - i] = valueToY(k == 0 ? getMinimum() : stacked[i]);
                ys[i] = k == 0 ? polylines.get(s).ys[i] : valueToY(stacked[i] += values[i]);
            }
            g2d.setColor(series.get(s).getColor());
            g2d.fillPolygon(xs, ys, 2 * count);
        }
    }
}
