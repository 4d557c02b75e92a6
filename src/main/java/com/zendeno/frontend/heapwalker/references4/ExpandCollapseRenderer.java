package com.zendeno.frontend.heapwalker.references4;

import com.welneria.graph.view.Figure;
import com.welneria.obf.graph.view.DefaultFigure;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Node figure of the graph views. A side whose neighbours are not shown yet gets a small handle
 * with a plus sign; clicking a node expands the side the handle is on.
 */
public class ExpandCollapseRenderer extends DefaultFigure
{
    /**
     * This is the handle size in pixels. GraphView also uses it to hit-test clicks, so changing it
     * moves the click zones.
     */
    public static final int HANDLE_SIZE = 8;

    private boolean leftExpanded;
    private boolean rightExpanded;

    public ExpandCollapseRenderer()
    {
    }

    public ExpandCollapseRenderer(Figure figure)
    {
        super(figure);
        // A copy of an ExpandCollapseRenderer keeps its expanded sides. Any other figure starts
        // with both sides unexpanded, so both handles show.
        if (figure instanceof ExpandCollapseRenderer) {
            leftExpanded = ((ExpandCollapseRenderer) figure).leftExpanded;
            rightExpanded = ((ExpandCollapseRenderer) figure).rightExpanded;
        }
    }

    public Figure duplicate(Figure figure)
    {
        return new ExpandCollapseRenderer(figure);
    }

    public void setLeftExpanded(boolean leftExpanded)
    {
        this.leftExpanded = leftExpanded;
    }

    public void setRightExpanded(boolean rightExpanded)
    {
        this.rightExpanded = rightExpanded;
    }

    protected void paintContent(Graphics2D g)
    {
        super.paintContent(g);
        // Handles are centred on the left and right edges at mid-height, so half of each lies
        // outside the node.
        int centerY = (int) (top + height / 2);
        if (!leftExpanded)
            paintHandle(g, (int) left - HANDLE_SIZE / 2, centerY - HANDLE_SIZE / 2);
        if (!rightExpanded)
            paintHandle(g, (int) (left + width) - HANDLE_SIZE / 2, centerY - HANDLE_SIZE / 2);
    }

    private void paintHandle(Graphics2D g, int x, int y)
    {
        g.setColor(Color.WHITE);
        // drawRect covers one pixel more in each direction than fillRect, so the outline is 9 x 9
        // around an 8 x 8 fill.
        g.fillRect(x, y, HANDLE_SIZE, HANDLE_SIZE);
        g.setColor(Color.BLACK);
        g.drawRect(x, y, HANDLE_SIZE, HANDLE_SIZE);
        // The plus is inset 2 pixels, so with HANDLE_SIZE 8 both strokes run from 2 to 6 and cross
        // at 4.
        g.drawLine(x + 2, y + HANDLE_SIZE / 2, x + HANDLE_SIZE - 2, y + HANDLE_SIZE / 2);
        g.drawLine(x + HANDLE_SIZE / 2, y + 2, x + HANDLE_SIZE / 2, y + HANDLE_SIZE - 2);
    }
}
