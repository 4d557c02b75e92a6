/*
 * Wraps another edge router and lets it do the layout. Afterwards it measures the union of the
 * rectangles of the listed nodes, grows that union by the padding, and stores the result as the
 * layout's rectangle and as the wrapped root's size and location. prepare and createPath pass
 * straight to the delegate. When decorators are nested, base names the innermost router that is
 * not a decorator. rootMapping records the current root for the wrapped root, and it is read to
 * place listed nodes that have no graph.
 */
package com.welneria.obf.graph.layout;

import com.welneria.obf.graph.base.Adjacency;
import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.geom.EdgeCost;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.layout.orient.Bounds;
import com.welneria.layout.orient.GraphModel;

import java.awt.Insets;

class InsetLayoutDecorator implements EdgeRouterInterface
{
    /**
     * Zero insets are kept when the constructor receives a null padding.
     */
    private Insets padding = new Insets(0, 0, 0, 0);

    private EdgeRouterInterface delegate;
    private EdgeRouterInterface base;

    /**
     * These are the nodes whose rectangles make up the bounds; root is skipped if it is among
     * them.
     */
    private NodeList childIterator;
    /**
     * Maps a child root to the Ordering.LayoutInfo whose offsets computeOffset adds up.
     */
    private NodeIntMap nodeLayouts;
    private NodeIntMap rootMapping;

    private Node2 root;

    public InsetLayoutDecorator(EdgeRouterInterface delegate, Node2 root, NodeList childIterator, NodeIntMap nodeLayouts, NodeIntMap rootMapping, Insets padding)
    {
        this.delegate = delegate;
        this.root = root;
        this.nodeLayouts = nodeLayouts;
        this.childIterator = childIterator;
        this.rootMapping = rootMapping;

        if (delegate instanceof InsetLayoutDecorator)
        {
            base = ((InsetLayoutDecorator) delegate).getBase();
        }
        else
        {
            base = delegate;
        }

        if (padding != null)
        {
            this.padding = padding;
        }
    }

    public EdgeRouterInterface getBase()
    {
        return base;
    }

    public void prepare(Node2 root, Adjacency visited)
    {
        delegate.prepare(root, visited);
    }

    public Ordering.LayoutInfo layout(CostFunction leftCostFunction, CostFunction rightCostFunction, GraphModel model, Node2 currentRoot, byte option)
    {
        // The delegate runs first, because the bounds are measured from the positions it sets.
        Ordering.LayoutInfo layout = delegate.layout(leftCostFunction, rightCostFunction, model, currentRoot, option);

        EdgeCost bounds = computeBounds(model, currentRoot, layout);

        layout.setRectangleLines(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());

        rootMapping.set(root, currentRoot);

        model.setSize(root, bounds.width, bounds.height);
        // The stored location removes the layout offset that computeOffset adds for the current
        // root. For example, a bounds x of 50 with an offset x of 20 gives 30.
        model.setLocation(root, bounds.x - layout.getOffsetX(), bounds.y - layout.getOffsetY());

        return layout;
    }

    private EdgeCost computeBounds(GraphModel model, Node2 currentRoot, Ordering.LayoutInfo layout)
    {
        EdgeCost bounds = null;

        NodeIterator nodes = childIterator.nodes();

        while (nodes.ok())
        {
            Node2 child = nodes.node();

            if (child != root)
            {
                Point3 loc;

                // a node outside the graph is placed relative to the node it is mapped to
                if (child.getGraph() == null)
                {
                    // The mapped node's position plus the node's own model offset.
                    loc = Point3.add(this.computeOffset((Node2) rootMapping.get(child), currentRoot, model, layout), model.getOffset(child));
                }
                else
                {
                    loc = computeOffset(child, currentRoot, model, layout);
                }

                EdgeCost childBounds = new EdgeCost(loc, model.getSize(child));

                bounds = unionBounds(bounds, childBounds);
            }

            nodes.next();
        }

        // Needs at least one listed node other than root, or bounds is still null here. Padding of
        // 5 on every side turns (10,20,100,50) into (5,15,110,60).
        return new EdgeCost(bounds.getX() - padding.left, bounds.getY() - padding.top, bounds.getWidth() + padding.left + padding.right, bounds.getHeight() + padding.top + padding.bottom);
    }

    /**
     * currentRoot sits at the layout offset. Any other node takes its model bounds plus the
     * offsets of its ancestors below currentRoot, found by following first in-edges, so every node
     * on that path needs an in-edge and a nodeLayouts entry.
     */
    private Point3 computeOffset(Node2 ancestor, Node2 currentRoot, GraphModel model, Ordering.LayoutInfo layout)
    {
        Point3 offset;

        if (ancestor == currentRoot)
        {
            offset = new Point3(layout.getOffsetX(), layout.getOffsetY());
        }
        else
        {
            double offsetX = 0.0D;
            double offsetY = 0.0D;

            // sum up the offsets of the parents on the way to the current root
            Node2 node = ancestor.firstInEdge().source();

            while (node != currentRoot)
            {
                Node2 parent = node.firstInEdge().source();

                Ordering.LayoutInfo info = getLayoutInfo(node);

                // The ancestor directly under currentRoot adds its getter offset minus its offset
                // field. Deeper ancestors add only the field.
                if (parent == currentRoot)
                {
                    offsetX += info.getOffsetX() - info.offsetX;
                    offsetY += info.getOffsetY() - info.offsetY;
                }
                else
                {
                    offsetX += info.offsetX;
                    offsetY += info.offsetY;
                }

                node = parent;
            }

            Bounds bounds = model.getBounds(ancestor);

            offset = new Point3(bounds.getX() + offsetX, bounds.getY() + offsetY);
        }

        return offset;
    }

    private Ordering.LayoutInfo getLayoutInfo(Node2 childRoot)
    {
        return (Ordering.LayoutInfo) nodeLayouts.get(childRoot);
    }

    /**
     * A null argument yields the other one unchanged. For example, (0,0,10,10) and (5,5,10,10)
     * give (0,0,15,15).
     */
    private EdgeCost unionBounds(EdgeCost b1, EdgeCost b2)
    {
        if (b1 == null)
        {
            return b2;
        }

        if (b2 == null)
        {
            return b1;
        }

        double x0 = Math.min(b1.getX(), b2.getX());
        double x1 = Math.max(b1.getX() + b1.getWidth(), b2.getX() + b2.getWidth());
        double y0 = Math.min(b1.getY(), b2.getY());
        double y1 = Math.max(b1.getY() + b1.getHeight(), b2.getY() + b2.getHeight());

        return new EdgeCost(x0, y0, x1 - x0, y1 - y0);
    }

    public LayoutStep createPath(Ordering ordering, GraphModel model, Node2 currentRoot)
    {
        return delegate.createPath(ordering, model, currentRoot);
    }
}
