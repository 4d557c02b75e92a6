package com.zendeno.frontend.chart;

import com.zendeno.core.timeline.Series;
import com.zendeno.frontend.choices.GraphStyle;
import com.zendeno.frontend.FrontendView;

import java.awt.Graphics2D;
import java.util.ArrayList;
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
        if (typePanel == null || typePanel.getGraphType() != GraphStyle.AREA)
        {
            super.paintData(g2d, width, height);
            return;
        }
        // Areas are filled from the largest series down, so that smaller ones stay visible.
        List<Series> series = new ArrayList<Series>();
        for (Iterator<Series> i = getTelemetry().seriesIterator(); i.hasNext();)
            series.add(i.next());
        for (int s = series.size() - 1; s >= 0; s--)
        {
            Polyline polyline = computePolyline(series.get(s), width, height);
            if (polyline == null)
                continue;
            int n = polyline.count;
            int[] xs = new int[n + 2];
            int[] ys = new int[n + 2];
            System.arraycopy(polyline.xs, 0, xs, 0, n);
            System.arraycopy(polyline.ys, 0, ys, 0, n);
            int baseline = valueToY(getMinimum());
            xs[n] = polyline.xs[n - 1];
            ys[n] = baseline;
            xs[n + 1] = polyline.xs[0];
            ys[n + 1] = baseline;
            g2d.setColor(series.get(s).getColor());
            g2d.fillPolygon(xs, ys, n + 2);
        }
    }
}
