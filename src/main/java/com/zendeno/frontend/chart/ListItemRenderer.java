package com.zendeno.frontend.chart;

import com.nortatec.view.BufferedComponent;
import com.zendeno.core.timeline.NamedBuffer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.UIManager;

/**
 * Paints the names of the rows of a list timeline into its row header, one name per row.
 */
public class ListItemRenderer extends GraphCanvas
{
    private ListTimelineView view;

    public ListItemRenderer(ListTimelineView view)
    {
        super(view);
        this.view = view;
    }

    public void paintTo(BufferedComponent source, Graphics2D g)
    {
        Rectangle bounds = g.getClipBounds();
        g.setColor(Color.white);
        // The whole clip is cleared first, so rows past the end of the model stay white.
        g.fill(bounds);
        int rowHeight = view.getRowHeight();
        FontMetrics metrics = g.getFontMetrics();
        int first = view.firstVisibleRow(bounds);
        // Capped at the model size so that a clip reaching below the last row never indexes past
        // the model; last is exclusive in the loop.
        int last = Math.min(view.lastVisibleRow(bounds), view.getModel().getSize());
        for (int i = first; i < last; i++)
        {
            // Every element of the model must be a NamedBuffer, or this cast fails.
            NamedBuffer item = (NamedBuffer)view.getModel().getElementAt(i);
            int y = i * rowHeight;
            // Selection takes precedence over striping; only odd rows are striped.
            if (item.isSelected())
            {
                g.setColor(UIManager.getColor("List.selectionBackground"));
                g.fillRect(bounds.x, y, bounds.width, rowHeight);
            }
            else if (view.isStriped() && i % 2 == 1)
            {
                g.setColor(ListTimelineView.STRIPE_COLOR);
                g.fillRect(bounds.x, y, bounds.width, rowHeight);
            }
            g.setColor(Color.black);
            // The baseline centres the text in its row: row height 20, ascent 12 and descent 3
            // give y + 14.
            g.drawString(item.getName(), 4, y + (rowHeight + metrics.getAscent() - metrics.getDescent()) / 2);
        }
    }
}
