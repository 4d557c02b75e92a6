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
        // Areas are filled from the largest series down, so that smaller ones stay visible. As
        // series cross, the order is taken anew for each stretch between two samples.
        final List<Polyline> polylines = new ArrayList<Polyline>();
        List<Series> series = new ArrayList<Series>();
        List<Integer> order = new ArrayList<Integer>();
        int count = Integer.MAX_VALUE;
        for (Iterator<Series> i = getTelemetry().seriesIterator(); i.hasNext();)
        {
            Series next = i.next();
            Polyline polyline = computePolyline(next, width, height);
            if (polyline == null)
                continue;
            order.add(polylines.size());
            polylines.add(polyline);
            series.add(next);
            count = Math.min(count, polyline.count);
        }
        int baseline = valueToY(getMinimum());
        for (int k = 0; k + 1 < count; k++)
        {
            final int at = k;
            // a larger value lies higher up, at a smaller y
            order.sort((a, b) -> polylines.get(a).ys[at] + polylines.get(a).ys[at + 1] - polylines.get(b).ys[at] - polylines.get(b).ys[at + 1]);
            for (int s : order)
            {
                Polyline polyline = polylines.get(s);
                g2d.setColor(series.get(s).getColor());
                g2d.fillPolygon(new int[] {polyline.xs[at], polyline.xs[at + 1], polyline.xs[at + 1], polyline.xs[at]},
                    new int[] {polyline.ys[at], polyline.ys[at + 1], baseline, baseline}, 4);
            }
        }
    }
}
