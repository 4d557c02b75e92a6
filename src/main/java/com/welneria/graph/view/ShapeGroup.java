/*
 * A composite Paintable over a list of Paintables: paint draws the members in list order, and
 * getBounds returns the union of their bounds.
 */
package com.welneria.graph.view;

import com.welneria.obf.graph.core.NodeList2;
import com.welneria.obf.graph.core.PathCursor;
import com.welneria.obf.graph.geom.GeometryUtil;

import java.awt.Graphics2D;
import java.awt.Rectangle;

class ShapeGroup extends NodeList2 implements Paintable
{
    public void paint(Graphics2D g)
    {
        PathCursor cursor = this.cursor();
        while (cursor.hasNext())
        {
            Paintable p = (Paintable) cursor.next();
            p.paint(g);
            cursor.advance();
        }
    }

    public Rectangle getBounds()
    {
        if (this.isEmpty())
        {
            // An empty group reports width and height of -1, an empty rectangle.
            return new Rectangle(0, 0, -1, -1);
        }
        else
        {
            PathCursor cursor = cursor();
            Paintable p0 = (Paintable) cursor.next();
            // Rectangle.getBounds returns a copy, so merging later members into union leaves the
            // first member's own rectangle unchanged.
            Rectangle union = p0.getBounds().getBounds();
            cursor.advance();
            while (cursor.hasNext())
            {
                Paintable p1 = (Paintable) cursor.next();
                GeometryUtil.union(p1.getBounds(), union, union);
                cursor.advance();
            }
            return union;
        }
    }
}
