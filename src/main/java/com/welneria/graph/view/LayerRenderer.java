/*
 * Paints a graph's edges and nodes in a single traversal, either in normal or in selected style.
 * visit walks the objects that the first ObjectSource yields for the graph and skips edges and
 * node figures outside the clip. It hands each remaining object to a visitor, and the two visitor
 * kinds call the protected render methods, so subclasses change drawing by overriding those
 * methods. Objects that are neither edges nor nodes are skipped.
 */
package com.welneria.graph.view;

import com.welneria.obf.graph.core.Edge;
import com.welneria.obf.graph.core.Node2;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

public class LayerRenderer implements Renderer
{
    /**
     * Sets the order in which objects are painted; visit asks it for objects with argument 3.
     */
    private ObjectSource first;
    private ObjectSource second;

    public LayerRenderer()
    {
        // Both sources default to a new TreeWalker.
        this(new TreeWalker(), new TreeWalker());
    }

    public LayerRenderer(ObjectSource first, ObjectSource second)
    {
        this.first = first;
        this.second = second;
    }

    public ObjectSource getFirst()
    {
        return first;
    }

    public void setFirst(ObjectSource first)
    {
        // The setters reject null, whereas the two-argument constructor stores its arguments as
        // given.
        if (first == null)
            throw new IllegalArgumentException("null");
        this.first = first;
    }

    public ObjectSource getSecond()
    {
        return second;
    }

    public void setSecond(ObjectSource second)
    {
        if (second == null)
            throw new IllegalArgumentException("null");
        this.second = second;
    }

    public void paintDefault(Graphics2D g, Graph graph)
    {
        visit(g, graph, new DefaultVisitor());
    }

    public void paintSelected(Graphics2D g, Graph graph)
    {
        visit(g, graph, new SelectedVisitor());
    }

    private void visit(Graphics2D g, Graph graph, Visitor vis)
    {
        // The clip fields are copied to doubles once, and every figure test reuses them.
        Rectangle clip = g.getClipBounds();
        double clpx = clip.x;
        double clpy = clip.y;
        double clpw = clip.width;
        double clph = clip.height;

        Iterator iter = first.iterateForward(graph, 3);
        for (; iter.hasNext();)
        {
            Object obj = iter.next();
            if (obj instanceof Edge)
            {
                EdgeModel eg = graph.edgeRealizerOf((Edge) obj);
                // An edge tests the clip rectangle itself, while a figure is tested through
                // intersectsClip.
                if (eg.intersects(clip))
                    vis.visitEdge(g, eg);
            }
            else if (obj instanceof Node2)
            {
                Figure figure = graph.nodeRealizerOf((Node2) obj);
                if (intersectsClip(figure, clpx, clpy, clpw, clph))
                    vis.visitFigure(g, figure);
            }
        }
    }

    protected void renderLabel(Graphics2D g, EdgeModel eg)
    {
        eg.paintLabels(g);
    }

    protected void renderShape(Graphics2D g, Figure figure)
    {
        figure.paint(g);
    }

    protected void renderSelectedLabel(Graphics2D g, EdgeModel eg)
    {
        eg.paintSelectedLabels(g);
    }

    protected void renderSelectedShape(Graphics2D g, Figure figure)
    {
        // A selected figure is drawn with paintBox instead of paint.
        figure.paintBox(g);
    }

    boolean intersectsClip(Figure figure, double clpx, double clpy,
            double clpw, double clph)
    {
        // The rectangle is a shared scratch instance, so its fields must be reset before every
        // use.
        Rectangle2D.Double bounds = Scratch.get().bounds;
        // a negative size marks the shared rectangle as empty before the figure expands it
        bounds.height = -1;
        bounds.width = -1;
        figure.expandBounds(bounds);
        // Rectangle2D.intersects returns false for an empty rectangle, so a figure that adds
        // nothing to the bounds is culled, and so is every figure when the clip has zero width or
        // height. For example, bounds (0,0,10,10) and clip (5,5,20,20) overlap, so the figure
        // passes.
        return bounds.intersects(clpx, clpy, clpw, clph);
    }

    private static interface Visitor
    {
        void visitEdge(Graphics2D g, EdgeModel eg);

        void visitFigure(Graphics2D g, Figure figure);
    }

    private final class SelectedVisitor implements Visitor
    {
        public void visitEdge(Graphics2D g, EdgeModel eg)
        {
            renderSelectedLabel(g, eg);
        }

        public void visitFigure(Graphics2D g, Figure figure)
        {
            renderSelectedShape(g, figure);
        }
    }

    private final class DefaultVisitor implements Visitor
    {
        public void visitEdge(Graphics2D g, EdgeModel eg)
        {
            renderLabel(g, eg);
        }

        public void visitFigure(Graphics2D g, Figure figure)
        {
            renderShape(g, figure);
        }
    }
}
