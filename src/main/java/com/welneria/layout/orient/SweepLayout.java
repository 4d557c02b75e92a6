/*
 * Rearranges a drawing that is wider than a wanted width-to-height ratio into a vertical stack of
 * strips ("columns"). layoutGraph first lets an optional core layouter place the graph. It then
 * sorts begin and end events for each node's x range, brackets runs of x-overlapping nodes with
 * block markers, and adds events for every edge point. A left-to-right sweep cuts the drawing at
 * gaps that nothing seen so far still extends across. Column objects collect each strip's nodes,
 * bounds and the edge segments crossing its cut. Later passes add bends at cuts, order crossings
 * by y, stack the strips, route crossing edges around strip sides and move the nodes; each pass
 * reads what earlier ones wrote, so the order in layoutGraph matters.
 */
package com.welneria.layout.orient;

import com.welneria.obf.layout.graph.Edge;
import com.welneria.obf.layout.graph.EdgeCursor;
import com.welneria.obf.layout.graph.ListCell;
import com.welneria.obf.layout.graph.Node2;
import com.welneria.obf.layout.graph.NodeIterator;
import com.welneria.obf.layout.graph.NodeList2;
import com.welneria.obf.layout.geom.GeometryUtil;
import com.welneria.obf.layout.geom.Point3;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Only configuration lives on the instance; every pass works on Column and Event objects created
 * inside layoutGraph, so a call leaves no sweep state behind.
 */
public class SweepLayout extends Router
{
    /**
     * Clearance used when stacking columns (gap below each column) and as the distance detour
     * lanes keep from column sides and stub areas.
     */
    private double margin = 10;
    /**
     * When set, nodes and edge points in odd-indexed columns are reflected inside their column
     * bounds instead of only translated, and positionColumns stacks columns without the extra stub
     * space.
     */
    private boolean staggered = true;
    /**
     * When set, layoutGraph skips the ratio test and the balanceColumns search and sweeps with
     * maxWidth as the strip width whenever at least two blocks exist.
     */
    private boolean fixedWidth;
    /**
     * Desired width divided by height; layoutGraph only rearranges when the current drawing is
     * wider than this, and uses the reciprocal when split is set.
     */
    private double targetRatio = 1;
    /**
     * Strip width used in fixedWidth mode; sweepColumns still grants at least 100 units of room
     * per column, so smaller values do not shrink columns below that.
     */
    private double maxWidth = 500;
    /**
     * When set, layoutGraph applies rotateNodes of two OrientationLayout objects before the sweep
     * and their rotateEdges afterwards in reverse order, and inverts the target ratio.
     */
    private boolean split;

    /**
     * Distance between neighbouring detour lanes and stub slots; the number of slots at a cut
     * comes from how many edge segments cross it.
     */
    double spacing = 5;

    public double getSpacing()
    {
        return spacing;
    }

    public void setSpacing(double spacing)
    {
        this.spacing = spacing;
    }

    public boolean isSplit()
    {
        return split;
    }

    public void setSplit(boolean split)
    {
        this.split = split;
    }

    public double getMargin()
    {
        return margin;
    }

    public void setMargin(double margin)
    {
        this.margin = margin;
    }

    public boolean isStaggered()
    {
        return staggered;
    }

    public boolean isFixedWidth()
    {
        return fixedWidth;
    }

    public void setFixedWidth(boolean fixedWidth)
    {
        this.fixedWidth = fixedWidth;
    }

    public double getTargetRatio()
    {
        return targetRatio;
    }

    public void setTargetRatio(double targetRatio)
    {
        this.targetRatio = targetRatio;
    }

    public double getMaxWidth()
    {
        return maxWidth;
    }

    public void setMaxWidth(double maxWidth)
    {
        this.maxWidth = maxWidth;
    }

    public void setStaggered(boolean staggered)
    {
        this.staggered = staggered;
    }

    /**
     * With no core layouter every graph is accepted; otherwise the core layouter decides, since
     * layoutGraph runs it first.
     */
    public boolean accepts(GraphModel graphModel)
    {
        return getCoreLayouter() == null || getCoreLayouter().accepts(graphModel);
    }

    /**
     * Runs the core layouter, then rearranges into columns only if the graph is wider than the
     * wanted ratio (or fixedWidth is set) and its nodes form more than one x-overlap block;
     * otherwise node positions stay. The split rotation is undone in either case.
     */
    public void layoutGraph(GraphModel graphModel)
    {
        if(getCoreLayouter() != null)
            getCoreLayouter().layoutGraph(graphModel);

        // The core layouter still runs on an empty graph; returning here also skips the split
        // rotation, so rotateNodes and rotateEdges stay paired.
        if(graphModel == null || graphModel.nodeCount() <= 0)
            return;

        double ratio = targetRatio;

        OrientationLayout rotationSouth = null;
        OrientationLayout rotationEast = null;
        if(split)
        {
            rotationSouth = new OrientationLayout((byte) 2);
            rotationEast = new OrientationLayout((byte) 1);
            rotationSouth.rotateNodes(graphModel);
            rotationEast.rotateNodes(graphModel);        
            ratio = 1 / targetRatio;
        }

        // Example: a 1000 by 200 bounding box gives actualRatio 5, so a target of 1 triggers the
        // sweep; a zero height gives an infinite ratio, and a 0 by 0 box gives NaN, for which the
        // comparison is false and only fixedWidth can start the sweep.
        Rectangle r = graphModel.getBounds2();
        double actualRatio = r.width / (double)r.height;
        if(fixedWidth || ratio < actualRatio)
        {
            // Create sweep line events for each node.
            final EdgeEvent[][] edgeEvents = new EdgeEvent[graphModel.edgeArraySize()][];
            // edgeEvents is indexed by edge index and filled later by buildEdgeEvents; at this
            // point only the node BEGIN and END events exist.
            NodeList2 events = buildNodeEvents(graphModel, edgeEvents);
            events.sort();

            boolean built = false;
            List blocks = new ArrayList();
            int blockCount = 0;
            double blockStart = ((NodeEvent)events.first()).position;
            BlockEvent current = null;
            // Counts open nodes while walking in x order: when the count rises from 0 a begin
            // BlockEvent goes before the cell, and when it drops back to 0 an end BlockEvent
            // follows and the interval is recorded. Example: nodes spanning 0-10, 5-20 and 30-40
            // give blocks [0,20] and [30,40].
            for(ListCell cell = events.firstCell(); cell != null; cell = cell.next())
            {
                NodeEvent e = (NodeEvent)cell.getInfo();
                if(e.type == NodeEvent.BEGIN)
                {
                    if(blockCount == 0)
                    {
                        events.insertBefore(current = new BlockEvent(e.position, true), cell);
                        blockStart = e.position;
                    }
                    blockCount++;
                }
                else
                {
                    blockCount--;
                    if(blockCount == 0)
                    {
                        // The begin marker's extent becomes the block's right end, which
                        // sweepColumns picks up through highestX.
                        current.extent = e.position;
                        current = null;
                        // The loop resumes after the cell returned by insertAfter, since each
                        // visited item is cast to NodeEvent on the next iteration.
                        cell = events.insertAfter(new BlockEvent(e.position, false), cell);
                        blocks.add(new double[] {blockStart, e.position});
                    }
                }
            }
            // Requires at least two blocks, i.e. some x gap between node ranges; otherwise the
            // positions from the core layouter stay.
            built = blocks.size() > 1;

            if(built)
            {
                // Add sweep line events for each edge point.
                buildEdgeEvents(graphModel, edgeEvents, events);
                events.sort();

                // Sweep the vertical line from left to right to determine the position of
                // each column.
                Column[] columns = new Column[graphModel.nodeArraySize()];
                // columns, sized by node array size, receives each node's column from
                // NodeEvent.process; columnArray is the ordered list of strips the sweep produced.
                Column[] columnArray;
                if(fixedWidth)
                    columnArray = sweepColumns(events, edgeEvents, columns, maxWidth);
                else
                    columnArray = balanceColumns(events, edgeEvents, columns, ratio);

                // Assign each node and edge a column
                assignColumns(graphModel, columns, edgeEvents);

                // Create bend events for each edge
                insertBendEvents(graphModel, edgeEvents, columnArray);

                // Register edge segments that cross a column boundary with that column
                linkEdgeEvents(graphModel, edgeEvents);

                // Sort edge events for each column by y coordinate
                sortEdgeEvents(columnArray);

                // Compute offset and y position of each column
                positionColumns(columnArray);

                // Update edge routes
                updateEdgeRoutes(graphModel, edgeEvents, columnArray, columns);

                // Shift nodes according to column offset and y position
                shiftNodes(columnArray, graphModel);

                (new EdgeCosts()).layoutGraph(graphModel);
            }
        }

        // Runs even when no sweep happened, undoing the rotation done above in the opposite order.
        if(split)
        {
            rotationEast.rotateEdges(graphModel);        
            rotationSouth.rotateEdges(graphModel);
        }
    }

    /**
     * Searches for a strip width whose stacked result has a width-to-height ratio near ratio. It
     * first tries width 50 and a width larger than the whole event span; if the target lies beyond
     * either result, that result is returned. Otherwise it bisects up to 20 times, keeping the
     * width with the smallest relative error |dims/ratio - 1|, and stops early once the interval
     * is narrower than 10.
     */
    private Column[] balanceColumns(NodeList2 events, EdgeEvent[][] edgeEvents, Column[] columns, double ratio)
    {
        double min = 50;
        Column[] ret = sweepColumns(events, edgeEvents, columns, min);
        Rectangle2D.Double r = computeBounds(ret);
        double minDims = r.width / r.height;
        if(ratio < minDims)
            return ret;

        // Span from first to last event position plus 1000, wider than all event positions, giving
        // the least constrained sweep.
        double max = ((Event)events.lastCell().getInfo()).position - ((Event)events.firstCell().getInfo()).position + 1000;
        ret = sweepColumns(events, edgeEvents, columns, max);
        r = computeBounds(ret);
        double maxDims = r.width / r.height;
        if(ratio > maxDims)
            return ret;

        double base = max;
        double baseDims = maxDims;
        // Example: ratio 1, minDims 0.4 and maxDims 3 give errors 0.6 and 2, so the width-50
        // result becomes the starting best.
        if(Math.abs(minDims / ratio - 1) < Math.abs(baseDims / ratio - 1))
        {
            base = min;
            baseDims = minDims;
        }

        final int max_iter = 20;
        for(int i = 0; i < max_iter; i++)
        {
            double mid = max * .5 + min * .5;
            r = computeBounds(sweepColumns(events, edgeEvents, columns, mid));
            double midDims = r.width / r.height;
            if(Math.abs(midDims / ratio - 1) < Math.abs(baseDims / ratio - 1))
            {
                base = mid;
                baseDims = midDims;
            }
            // A result wider than wanted lowers the upper bound, otherwise the lower bound rises,
            // treating the ratio as growing with strip width.
            if(midDims > ratio)
                max = mid;
            else
                min = mid;
            if((max - min) < 10)
                break;
        }
        // Sweeping again with the best width is needed because each sweepColumns call overwrites
        // the shared columns array and the column stored on every event, and the last trial is not
        // necessarily the best one.
        ret = sweepColumns(events, edgeEvents, columns, base);
        return ret;
    }

    /**
     * Measures a trial sweep's stacked layout: it positions the columns, unions each column's
     * bounds moved by its offset and y and widened by its stub area, then resets every offset and
     * y to 0 so the next trial starts from unshifted columns.
     */
    private Rectangle2D.Double computeBounds(Column[] arr)
    {
        positionColumns(arr);
        // Starts with the same negative-size rectangle that Column.bounds starts with.
        Rectangle2D.Double ret = new Rectangle2D.Double(0, 0, -1, -1);

        for(int i = 0; i < arr.length; i++)
        {
            Column col = arr[i];
            Rectangle2D.Double r = (Rectangle2D.Double)col.bounds.clone();
            r.x += col.offset;
            r.y += col.y;
            if(col.nodes != null && col.nodes.size() > 0)
            {
                // Stub area width is spacing per crossing segment plus margin, e.g. 3 crossings,
                // spacing 5 and margin 10 give 25; in staggered mode odd columns grow to the left
                // and even ones to the right.
                if(!staggered)
                {
                    r.width += spacing * col.nodes.size() + margin;
                }
                else
                {
                    if((i & 0x01) == 0x01)
                    {
                        r.x -= spacing * col.nodes.size() + margin;
                        r.width += spacing * col.nodes.size() + margin;
                    }
                    else                    
                        r.width += spacing * col.nodes.size() + margin;
                }
            }

            // Without staggering the previous column's stubs also widen this column, to the left
            // for even indices and to the right for odd ones.
            if(i > 0 && !staggered)
            {
                Column prev = arr[i - 1];
                if(prev.nodes != null && prev.nodes.size() > 0)
                {
                    if((i & 0x01) == 0x00)
                    {
                        r.x -= spacing * prev.nodes.size() + margin;
                        r.width += spacing * prev.nodes.size() + margin;
                    }
                    else
                        r.width += spacing * prev.nodes.size() + margin;
                }
            }
            GeometryUtil.union(ret, r, ret);
        }
        for(int i = 0; i < arr.length; i++)
        {
            Column col = arr[i];
            col.y = 0;
            col.offset = 0;
        }
        return ret;
    }

    /**
     * Creates a BEGIN event at each node's left edge and an END event at its right edge, both
     * taken from getNodeGeometry; the caller sorts them.
     */
    private NodeList2 buildNodeEvents(GraphModel graphModel, EdgeEvent[][] edgeEvents)
    {
        NodeList2 events = new NodeList2();

        for(NodeIterator iter = graphModel.nodes(); iter.ok(); iter.next())
        {
            Node2 node = iter.node();
            Bounds b = graphModel.getNodeGeometry(node);
            events.add(new NodeEvent(node, b.getX(), NodeEvent.BEGIN));
            events.add(new NodeEvent(node, b.getX() + b.getWidth(), NodeEvent.END));
        }
        return events;
    }

    /**
     * For each edge builds an event array: ORIGIN at the source point in slot 0, one BEND per
     * control point, TERMINATION at the target point in the last slot. It stores the array under
     * the edge's index and adds every event to the sweep list. index numbers segments: with two
     * bends the events are ORIGIN 0, BEND 0, BEND 1, TERMINATION 2, and BEND i ends segment i.
     */
    private void buildEdgeEvents(GraphModel graphModel, EdgeEvent[][] edgeEvents, NodeList2 events)
    {
        for(EdgeCursor cursor = graphModel.edges(); cursor.ok(); cursor.next())
        {
            Edge edge = cursor.edge();
            // Sized for the control points plus the two end points; the loop fills slots 1 onward
            // from getPoints.
            EdgeEvent[] e = new EdgeEvent[graphModel.getEdgeGeometry(edge).pointCount() + 2];
            edgeEvents[edge.index()] = e;
            e[0] = new EdgeEvent(edge, graphModel.getSourcePoint(edge), 0, EdgeEvent.ORIGIN);
            events.add(e[0]);
            NodeList2 points = graphModel.getPoints(edge);
            int i = 0;
            for(ListCell cell = points.firstCell(); cell != null; cell = cell.next(), i++)
            {
                Point3 p = (Point3)cell.getInfo();
                EdgeEvent ep = new EdgeEvent(edge, p, i, EdgeEvent.BEND);
                e[i + 1] = ep;
                events.add(ep);
            }

            e[i + 1] = new EdgeEvent(edge, graphModel.getTargetPoint(edge), i, EdgeEvent.TERMINATION);
            events.add(e[i + 1]);
        }
    }

    /**
     * Moves the nodes recorded in each column's openEvents to their stacked position; column 0 is
     * skipped because positionColumns never assigns it an offset or y.
     */
    private void shiftNodes(Column[] columnArray, GraphModel graphModel)
    {
        for(int i = 1; i < columnArray.length; i++)
        {
            Column col = columnArray[i];
            // Odd columns in staggered mode are turned half a turn: a node's new top-left is its
            // distance from the column's right and bottom edges, measured from the column's
            // shifted left and top. Example: column bounds x 100 to 300, offset -50, node right
            // edge at 260 give new x 100 - 50 + 40 = 90.
            if((i & 0x01) != 0 && staggered)
            {
                for(ListCell cell = col.openEvents.firstCell(); cell != null; cell = cell.next())
                {
                    Node2 node = (Node2)cell.getInfo();
                    Bounds b = graphModel.getNodeGeometry(node);
                    double dx = col.bounds.x + col.offset + (col.bounds.getMaxX() - (b.getX() + b.getWidth()));
                    double dy = col.y + col.bounds.y + (col.bounds.y + col.bounds.height) - (b.getY() + b.getHeight()); 
                    b.setLocation(dx, dy);
                    // Port offsets of every attached edge are negated to follow the half turn of
                    // the node.
                    for(Edge e = node.firstInEdge(); e != null; e = e.nextInEdge())
                    {
                        Point3 p = graphModel.getEdgeEndOffset(e);
                        graphModel.setEdgeEndOffset(e, new Point3(-p.x, -p.y));
                    }
                    for(Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge())
                    {
                        Point3 p = graphModel.getEdgeStartOffset(e);
                        graphModel.setEdgeStartOffset(e, new Point3(-p.x, -p.y));
                    }
                }
            }
            else
            {
                // Other columns are only translated by offset and y.
                double x = col.offset, y = col.y;
                for(ListCell cell = col.openEvents.firstCell(); cell != null; cell = cell.next())
                {
                    Node2 node = (Node2)cell.getInfo();
                    Bounds b = graphModel.getNodeGeometry(node);
                    b.setLocation(b.getX() + x, b.getY() + y);
                }
            }
        }
    }

    /**
     * Rebuilds each edge's control points in stacked coordinates. Control point i - 1 pairs with
     * event slot i, an alignment insertBendEvents keeps. A detour is added whenever consecutive
     * points lie in different columns, and each point is mapped like the nodes of its column:
     * translated, or reflected for odd columns in staggered mode. Source and target points are not
     * stored; before the target only a detour may be added.
     */
    private void updateEdgeRoutes(GraphModel graphModel, EdgeEvent[][] edgeEvents, Column[] columnArray, Column[] columns)
    {
        for(EdgeCursor iter = graphModel.edges(); iter.ok(); iter.next())
        {
            Edge e = iter.edge();
            NodeList2 points = graphModel.getPoints(e);
            NodeList2 newPoints = new NodeList2();
            EdgeEvent[] ee = edgeEvents[e.index()];
            Column prevCol = ee[0].column;
            Point3 pt = graphModel.getSourcePoint(e);
            int i = 1;
            for(ListCell cell = points.firstCell(); cell != null; cell = cell.next(), i++)
            {
                Point3 p = (Point3)cell.getInfo();
                EdgeEvent nextEvent = ee[i];
                Column col = nextEvent.column;
                // addRoutePoints receives the entered column first and the left column second;
                // order is this crossing's rank among its column's crossings.
                addRoutePoints(col, prevCol, columns, pt, p, newPoints, nextEvent.order);

                pt = p;
                prevCol = col;
                if(staggered)
                {
                    // After the assignment prevCol is this point's column, so the parity test
                    // picks the mapping of the column the point lies in.
                    if((prevCol.index & 0x01) == 0)
                    {
                        newPoints.add(new Point3(p.x + col.offset, p.y + col.y));
                    }
                    else
                    {
                        double dy = col.y + col.bounds.y + (col.bounds.y + col.bounds.height - p.y); 
                        double dx = col.bounds.x + col.offset + (col.bounds.getMaxX() - p.x);
                        newPoints.add(new Point3(dx, dy));
                    }
                }
                else
                {
                    newPoints.add(new Point3(p.x + col.offset, p.y + col.y));
                }
            }
            Point3 p = graphModel.getTargetPoint(e);
            EdgeEvent nextEvent = ee[ee.length - 1];
            Column col = nextEvent.column;
            // The target point itself is not added; only the detour is, when the last segment
            // changes column.
            if(ee[ee.length - 1].column != prevCol)
                addRoutePoints(col, prevCol, columns, pt, p, newPoints, nextEvent.order);

            graphModel.setPoints(e, newPoints);
        }
    }

    /**
     * Stacks the columns top to bottom: each column gets the horizontal offset that lines its
     * bounds' left edge up with the previous column's shifted left edge, and a y that places it
     * below the previous one; a second pass adds horizontal room for crossing stubs. It also
     * stores each column's array position in index, which the routing code reads.
     */
    private void positionColumns(Column[] columnArray)
    {
        for(int i = 1; i < columnArray.length; i++)
        {
            Column leftCol = columnArray[i - 1];
            Column rightCol = columnArray[i];
            rightCol.index = i;
            if(rightCol.bounds.width < 0)
                continue; // skip columns with empty bounds

            double offset = leftCol.bounds.x + leftCol.offset - rightCol.bounds.x, y;
            if(staggered)
            {
                // Example: previous bottom 200 at y 0, this column's top 50, margin 10 give y =
                // 160, so this column's top lands at 210.
                y = leftCol.bounds.getMaxY() + leftCol.y - rightCol.bounds.y + margin;
            }
            else
            {
                // Without staggering, room for one lane per crossing plus a second margin is left;
                // 4 crossings, spacing 5 and margin 10 put this column 35 below the previous
                // bottom.
                int numStubs = leftCol.nodes.size();
                if(numStubs > 0)
                    y = leftCol.y + leftCol.bounds.getMaxY() - rightCol.bounds.y + numStubs * spacing - spacing + margin * 2;
                else
                    y = leftCol.y + leftCol.bounds.getMaxY() - rightCol.bounds.y + margin;
            }
            rightCol.offset = offset;
            rightCol.y = y;
        }

        // Shift right side of each column to account for number of stubs on left side of each column
        if(!staggered)
        {
            // Example: a previous column with 4 crossings, spacing 5 and margin 10 moves this
            // column right by 25.
            for(int i = 1; i < columnArray.length; i++)
            {
                Column leftCol = columnArray[i - 1];
                Column rightCol = columnArray[i];
                if(leftCol.nodes.size() > 0)
                    rightCol.offset += leftCol.nodes.size() * spacing - spacing + margin;
            }
        }
        else
        {
            for(int i = 1; i < columnArray.length; i++)
            {
                // Staggered mode reads the crossing count of the odd column of each pair: columns
                // 1 and 2 use column 1, columns 3 and 4 use column 3.
                Column col = columnArray[(i & 0x01) == 1 ? i : i - 1];
                Column rightCol = columnArray[i];
                if(col.nodes != null && col.nodes.size() > 0)
                    rightCol.offset += col.nodes.size() * spacing - spacing + margin;
            }
        }
    }

    /**
     * Orders each column's boundary crossings by y and stores each one's rank in order (0 for the
     * smallest y), which addRoutePoints turns into nested lanes. Then it widens this column's
     * bounds, and the next column's, by a zero-width strip over the crossing y range, so
     * positionColumns leaves room for those crossings.
     */
    private void sortEdgeEvents(Column[] columnArray)
    {
        for(int i = 0; i < columnArray.length; i++)
        {
            Column col = columnArray[i];
            col.events.sortWith(new Comparator()
            {
                public int compare(Object a, Object b)
                {
                    EdgeEvent c = (EdgeEvent)a, d = (EdgeEvent)b;
                    double val = c.y - d.y;
                    return val > 0 ? 1 : (val < 0 ? -1 : 0);
                }
            });

            int order = 0;
            double max = -Double.MAX_VALUE;
            double min = Double.MAX_VALUE;
            for(ListCell cell = col.events.firstCell(); cell != null; cell = cell.next(), order++)
            {
                EdgeEvent e = (EdgeEvent)cell.getInfo();
                e.order = order;
                max = Math.max(max, e.y);
                min = Math.min(min, e.y);
            }

            // Enlarge the column bounds to span the edge events of each column
            if(col.events.size() > 0)
            {
                // For columns after the first the strip is added at both the previous column's x
                // (this column's left cut) and this column's own x (its right cut).
                if(i > 0)
                {
                    GeometryUtil.union(col.bounds, new Rectangle2D.Double(columnArray[i - 1].x, min, 0, max - min), col.bounds);
                    GeometryUtil.union(col.bounds, new Rectangle2D.Double(col.x, min, 0, max - min), col.bounds);
                }
                else
                    GeometryUtil.union(col.bounds, new Rectangle2D.Double(col.x, min, 0, max - min), col.bounds);
                if(i < columnArray.length - 1)
                    GeometryUtil.union(columnArray[i + 1].bounds, new Rectangle2D.Double(col.x, min, 0, max - min), columnArray[i + 1].bounds);
            }
        }
    }

    /**
     * For each edge segment whose ends lie in different columns, computes the y where it meets the
     * cut and registers the later event in that cut's events list; the cut is the right boundary
     * of the lower-indexed of the two columns.
     */
    private void linkEdgeEvents(GraphModel graphModel, EdgeEvent[][] edgeEvents)
    {
        for(EdgeCursor iter = graphModel.edges(); iter.ok(); iter.next())
        {
            Edge e = iter.edge();
            EdgeEvent[] ee = edgeEvents[e.index()];
            EdgeEvent prev = ee[0];
            for(int i = 1; i < ee.length; i++)
            {
                EdgeEvent current = ee[i];
                int diff = current.column.index - prev.column.index;
                if(diff != 0)
                {
                    Point3 p1 = prev.point;
                    Point3 p2 = current.point;
                    Column col = diff > 0 ? prev.column : current.column;
                    current.y = interpolateY(p2, p1, col);

                    col.events.add(current);
                }
                prev = current;
            }
        }
    }

    /**
     * Splits every edge segment that skips columns so each step between consecutive events crosses
     * one cut. For each skipped cut it creates a BEND at the cut's x with interpolated y, assigns
     * it the next column, inserts it into both the event array and the edge's control points, and
     * sets later events' index to their array position. Example: events in columns 1 and 4 receive
     * bends at the cuts of columns 1 and 2, assigned to columns 2 and 3.
     */
    private void insertBendEvents(GraphModel graphModel, EdgeEvent[][] edgeEvents, Column[] columnArray)
    {
        for(EdgeCursor iter = graphModel.edges(); iter.ok(); iter.next())
        {
            Edge e = iter.edge();
            EdgeEvent[] ee = edgeEvents[e.index()];
            EdgeEvent prev = ee[0];
            for(int i = 1; i < ee.length; i++)
            {
                EdgeEvent curr = ee[i];
                int diff = curr.column.index - prev.column.index;
                while(diff > 1 || diff < -1)
                {
                    ArrayList arr;
                    Column nextCol;
                    Point3 pt;
                    double y;
                    if(diff > 0)
                    {
                        arr = new ArrayList(Arrays.asList(ee));
                        // Moving right, the crossed cut is the right edge of prev's column.
                        nextCol = columnArray[prev.column.index + 1];
                        Point3 v = prev.point;
                        y = interpolateY(curr.point, v, prev.column);
                        pt = new Point3(prev.column.x, y);
                    }
                    else
                    {
                        arr = new ArrayList(Arrays.asList(ee));
                        // Moving left, the crossed cut is the right edge of the column left of
                        // prev's.
                        nextCol = columnArray[prev.column.index - 1];
                        Point3 v = prev.point;
                        y = interpolateY(curr.point, v, nextCol);
                        pt = new Point3(nextCol.x, y);
                    }

                    EdgeEvent eBend = new EdgeEvent(e, pt, i, EdgeEvent.BEND);
                    eBend.column = nextCol;
                    arr.add(i, eBend);
                    prev = eBend;

                    NodeList2 points = graphModel.getPoints(e);
                    // Control point j sits in event slot j + 1, so the new point goes to position
                    // i - 1.
                    points.add(i - 1, pt);
                    graphModel.setPoints(e, points);

                    for(int j = i + 1; j < arr.size(); j++)
                         ((EdgeEvent)arr.get(j)).index = j;

                    ee = (EdgeEvent[])arr.toArray(new EdgeEvent[arr.size()]);
                    edgeEvents[e.index()] = ee;
                    // Steps over the inserted event so ee[i] is again the segment's far end; the
                    // next pass measures from the new bend.
                    i++;
                    if(diff > 0)
                         diff--;
                    else
                         diff++;
                }
                prev = ee[i];
            }
        }
    }

    /**
     * Sets the first event of every outgoing edge to its source node's column and the last event
     * of every incoming edge to its target node's column, using the node-indexed array filled
     * during the sweep and replacing the column the sweep gave those events.
     */
    private void assignColumns(GraphModel graphModel, Column[] columnArray, EdgeEvent[][] edgeEvents)
    {
        for(NodeIterator iter = graphModel.nodes(); iter.ok(); iter.next())
        {
            Node2 n = iter.node();
            Column col = columnArray[n.index()];
            for(Edge e = n.firstInEdge(); e != null; e = e.nextInEdge())
            {
                EdgeEvent[] ee = edgeEvents[e.index()];
                ee[ee.length - 1].column = col;
            }

            for(Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge())
            {
                EdgeEvent[] ee = edgeEvents[e.index()];
                ee[0].column = col;
            }
        }
    }

    /**
     * Walks the sorted events once and cuts the drawing into columns of roughly maxDimension
     * width. A cut is only tried when an event lies beyond every extent seen so far, which rules
     * out positions inside nodes, blocks and edge ends reaching into nodes. A column's room
     * shrinks by the stub space for segments crossing its left cut and never drops below 100. Each
     * event's process call records its column and updates current, the list of open edge segments.
     */
    private Column[] sweepColumns(NodeList2 events, EdgeEvent[][] edgeEvents, Column[] columns, double maxDimension)
    {
        ArrayList columnList = new ArrayList();
        NodeList2 stubbed = new NodeList2();
        NodeList2 current = new NodeList2();
        // x is the previous event's position, nodeOffset the left end of the current column,
        // spaceUsed the stub width charged to it, highestX the furthest extent seen; the first
        // column gets its real x when it is closed.
        double x = -Double.MAX_VALUE;
        double nodeOffset = ((Event)events.first()).position;
        double spaceUsed = 0;
        Column currentColumn = new Column(Double.MAX_VALUE);
        columnList.add(currentColumn);
        double highestX = nodeOffset;
        double spaceAvailable;
        for(ListCell cell = events.firstCell(); cell != null; cell = cell.next())
        {
            Event e = (Event)cell.getInfo();
            if(x < e.position &&
               e.position > highestX)
            {
                int numStubbed = current.size();
                // Stub width for the segments crossing a cut here: 3 open segments, spacing 5 and
                // margin 10 give 20, and with maxDimension 200 and nothing used, 180 remains.
                double newX = numStubbed > 0 ? numStubbed * spacing - spacing + margin : 0;
                spaceAvailable = Math.max(maxDimension - spaceUsed - newX, 100);

                // Closes full-width columns until the event fits. Continuing the example, an event
                // at 250 after one at 120 cuts at 180; the new column starts there with 200 - 20 -
                // 20 = 160 of room, and since 250 < 340 the loop ends.
                while(e.position >= nodeOffset + spaceAvailable)
                {
                    // The open-segment list becomes the closed column's nodes, and sweeping
                    // continues on a new list built from it.
                    NodeList2 nodesForColumn = current;
                    current = new NodeList2(current);
                    x = Math.max(x, nodeOffset + spaceAvailable);
                    spaceUsed = newX;
                    nodeOffset = x;
                    // The + 1 term makes the room reach at least the event's extent.
                    spaceAvailable = Math.max(Math.max(maxDimension - spaceUsed - newX, 100), e.extent() - nodeOffset + 1);

                    currentColumn.nodes = nodesForColumn;
                    currentColumn.x = x;
                    currentColumn = newColumn(currentColumn, columnList, current, x);
                }
                // An event starting inside the column but reaching past its room begins a new
                // column at its own position, provided the current column already holds something
                // (non-negative height).
                if(e.position > nodeOffset && e.extent() > nodeOffset + spaceAvailable)
                {
                    NodeList2 nodesForColumn = current;
                    current = new NodeList2(current);
                    nodeOffset = e.position;
                    spaceUsed = newX;
                    if(currentColumn.bounds.height >= 0)
                    {
                        spaceAvailable = Math.max(Math.max(maxDimension - spaceUsed - newX, 100), e.extent() - nodeOffset + 1);
                        currentColumn.nodes = nodesForColumn;
                        currentColumn.x = nodeOffset;
                        currentColumn = newColumn(currentColumn, columnList, current, nodeOffset);
                    }
                }
            }
            // Begin BlockEvents report the block's end as extent, so once one is processed no cut
            // is tried until the sweep passes that end.
            highestX = Math.max(highestX, e.extent());
            x = e.position;
            e.process(stubbed, current, currentColumn, edgeEvents, columns);
        }
        // The last column's right cut is the final event position; its nodes field is never set.
        currentColumn.x = x;

        return (Column[])columnList.toArray(new Column[columnList.size()]);
    }

    /**
     * Appends a column whose index is its list position. When segments cross the cut, their y at
     * prev.x (already set to the cut) is interpolated, and both the closed column's bounds and the
     * new column's bounds get a strip at the cut spanning those y values.
     */
    private Column newColumn(Column prevCol, ArrayList columnList, NodeList2 leftNodes, double x)
    {
        Column prev = prevCol;
        Column currentColumn = new Column(Double.MAX_VALUE);
        currentColumn.index = columnList.size();
        columnList.add(currentColumn);

        if(leftNodes.size() > 0)
        {
            double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for(ListCell subcell = leftNodes.firstCell(); subcell != null; subcell = subcell.next())
            {
                EdgeEvent ee = (EdgeEvent)subcell.getInfo();
                Edge edge = ee.edge;
                GraphModel g = (GraphModel)edge.getGraph();
                NodeList2 points = g.getPathPoints(edge);
                Point3 rp = ee.point;
                Point3 cp = null;
                // The segment's other end comes from getPathPoints: position 1 for an ORIGIN,
                // position index otherwise.
                if(ee.kind == EdgeEvent.ORIGIN)
                    cp = (Point3)points.get(1);
                else
                    cp = (Point3)points.get(ee.index);
                double y = interpolateY(rp, cp, prev);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
            Rectangle2D.Double r = prev.bounds;
            GeometryUtil.union(r, new Rectangle2D.Double(prev.x, minY, 1, maxY - minY), r);
            currentColumn.bounds.setFrame(x, minY, 1, maxY - minY);
        }
        return currentColumn;
    }

    /**
     * Returns the y at col.x on the line through prev and curr; a vertical pair gives the midpoint
     * of their y values. Example: prev (0, 10), curr (100, 30), col.x 25 give 15.
     */
    private double interpolateY(Point3 curr, Point3 prev, Column col)
    {
        double y;
        if(curr.x == prev.x)
            y = (prev.y + curr.y) * 0.5;
        else
            y = prev.y + (curr.y - prev.y) * (col.x - prev.x) / (curr.x - prev.x);
        return y;
    }
    
    /**
     * Appends the detour an edge takes from column col (second column argument) to prevCol
     * (first). Each crossed cut gets a leg that leaves along a side of the stacked columns, runs
     * past them and re-enters the next column at the cut's y mapped into that column. gap reserves
     * spacing for every crossing at the cut and base moves this crossing inward by its order, so
     * smaller-y crossings take outer lanes: 3 crossings with spacing 5 give gap 10, so order 0
     * sits 10 out and order 2 at 0.
     */
    private void addRoutePoints(Column prevCol, Column col, Column[] columnArray, Point3 pt, Point3 p, NodeList2 newPoints, int order)
    {
        int diff = prevCol.index - col.index;
        if(diff != 0)
        {
            double base = order * spacing;
            if(diff > 0)
            {
                for(int i = col.index; i < prevCol.index; i++)
                {
                    Column tmpCol = columnArray[i];
                    double gap = tmpCol.events.size() * spacing - spacing;
                    double y = interpolateY(pt, p, tmpCol);
                    Column nextCol = columnArray[i + 1];
                    Rectangle2D.Double r = tmpCol.bounds; 
                    // With staggering and an odd entered column, the leg starts at the cut in
                    // tmpCol's own coordinates, runs right of both columns, and ends in nextCol's
                    // reflected coordinates.
                    if(staggered && (prevCol.index & 0x01) == 1)
                    {
                         newPoints.add(new Point3(tmpCol.x + tmpCol.offset, y + tmpCol.y));
                         double dx = Math.max(tmpCol.bounds.getMaxX() + tmpCol.offset + margin, nextCol.bounds.getMaxX() + nextCol.offset + margin);
                         newPoints.add(new Point3(dx + gap - base, y + tmpCol.y));
                         double dy = nextCol.y + nextCol.bounds.y + (nextCol.bounds.y + nextCol.bounds.height - y); 
                         newPoints.add(new Point3(dx + gap - base, dy));
                         dx = nextCol.offset + nextCol.bounds.x + (nextCol.bounds.getMaxX() - tmpCol.x);
                         newPoints.add(new Point3(dx, dy));
                    }
                    else if(staggered)
                    {
                         // With staggering and an even entered column, the start is reflected
                         // inside tmpCol and the leg passes left of both columns.
                         double dy = r.y + tmpCol.y + (r.y + r.height - y); 
                         double dx = tmpCol.bounds.x + tmpCol.offset + (r.getMaxX() - tmpCol.x);
                         newPoints.add(new Point3(dx, dy));                    
                         dx = Math.min(tmpCol.bounds.x + tmpCol.offset - margin, nextCol.bounds.x + nextCol.offset - margin);
                         newPoints.add(new Point3(dx - base, dy));
                         dy = y + nextCol.y;
                         newPoints.add(new Point3(dx - base, dy));
                         dx = tmpCol.x + nextCol.offset;
                         newPoints.add(new Point3(dx, dy));
                    }
                    else
                    {
                         // Without staggering the leg goes right past tmpCol, down below it, left
                         // past nextCol's left side, down to the crossing y and across to the cut:
                         // six points.
                         newPoints.add(new Point3(tmpCol.x + tmpCol.offset, y + tmpCol.y));
                         double dx = r.getMaxX() + tmpCol.offset + margin;
                         newPoints.add(new Point3(dx + gap - base, y + tmpCol.y));
                         double dy = tmpCol.y + r.getMaxY() + margin + gap - base;
                         newPoints.add(new Point3(dx + gap - base, dy));
                         dx = nextCol.bounds.x + nextCol.offset - margin - base;
                         newPoints.add(new Point3(dx, dy));
                         newPoints.add(new Point3(dx, y + nextCol.y));
                         newPoints.add(new Point3(tmpCol.x + nextCol.offset, y + nextCol.y));
                    }
                }
            }
            else
            {
                // Moving to a lower column index the cut lies on nextCol's right side, so y is
                // interpolated there and gap counts nextCol's crossings.
                for(int i = col.index; i > prevCol.index; i--)
                {
                    Column tmpCol = columnArray[i];
                    Column nextCol = columnArray[i - 1];
                    double gap = nextCol.events.size() * spacing - spacing;
                    double y = interpolateY(p, pt, nextCol);
                    if(staggered)
                    {
                        Rectangle2D.Double r = nextCol.bounds;
                        if((prevCol.index & 0x01) == 1)
                        {
                            double dy2 = nextCol.y + r.y + (r.y + r.height - y);
                            newPoints.add(new Point3(nextCol.x + tmpCol.offset, y + tmpCol.y));
                            double dx2 = Math.min(nextCol.bounds.x + nextCol.offset, tmpCol.bounds.x + tmpCol.offset);
                            newPoints.add(new Point3(dx2 - margin - base, y + tmpCol.y));
                            newPoints.add(new Point3(dx2 - margin - base, dy2));
                            dx2 = nextCol.offset + nextCol.bounds.x + (nextCol.bounds.getMaxX() - nextCol.x);
                            newPoints.add(new Point3(dx2, dy2));
                        }
                        else
                        {
                            double dy2 = y + nextCol.y;
                            y = tmpCol.y + tmpCol.bounds.y + (tmpCol.bounds.y + tmpCol.bounds.height - y);
                            double dx2 = Math.max(tmpCol.bounds.getMaxX() + tmpCol.offset, nextCol.bounds.getMaxX() + nextCol.offset);
                            newPoints.add(new Point3(tmpCol.offset + tmpCol.x + tmpCol.bounds.getMaxX() - tmpCol.x, y));
                            newPoints.add(new Point3(dx2 + margin + gap - base, y));
                            newPoints.add(new Point3(dx2 + margin + gap - base, dy2));
                            newPoints.add(new Point3(nextCol.x + nextCol.offset, dy2));
                        }
                    }
                    else
                    {
                        // Unstaggered reverse leg: left of tmpCol, up into the space below
                        // nextCol, right past nextCol's right side, then to the cut at the
                        // crossing y.
                        newPoints.add(new Point3(nextCol.x + tmpCol.offset, y + tmpCol.y));
                        newPoints.add(new Point3(tmpCol.bounds.x + tmpCol.offset - margin - base, y + tmpCol.y));
                        double dy = nextCol.y + nextCol.bounds.getMaxY() + margin + gap - base;
                        newPoints.add(new Point3(tmpCol.bounds.x + tmpCol.offset - margin - base, dy));
                        newPoints.add(new Point3(nextCol.bounds.getMaxX() + nextCol.offset + margin + gap - base, dy));
                        newPoints.add(new Point3(nextCol.bounds.getMaxX() + nextCol.offset + margin + gap - base, y + nextCol.y));
                        newPoints.add(new Point3(nextCol.x + nextCol.offset, y + nextCol.y));
                    }
                }
            }
        }
    }

    /**
     * Base of all sweep events; position is the x at which the sweep reaches the event, and
     * subclasses break ties. At equal positions both sides' compareTo agree that edge events
     * precede node events and that edge events follow a begin BlockEvent and precede an end
     * BlockEvent.
     */
    private static abstract class Event implements Comparable
    {
        double position;
        /**
         * Column current when the event was processed; assignColumns later replaces it for an
         * edge's first and last events.
         */
        Column column;

        protected Event(double position)
        {
            this.position = position;
        }

        public int compareTo(Object o)
        {
            Event e = (Event)o;
            double diff = position - e.position;
            return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
        }
        /**
         * Furthest x the event's object reaches; sweepColumns keeps the maximum to decide where
         * cuts may be tried.
         */
        public abstract double extent();

        // Updates the sweep state when the sweep line reaches this event
        public abstract void process(NodeList2 stubbed, NodeList2 current, Column currentColumn, EdgeEvent[][] edgeEvents, Column[] columns);
    }

    /**
     * Marks a node's left (BEGIN) or right (END) edge; at equal positions higher node index sorts
     * first, and END precedes BEGIN for the same node.
     */
    private static class NodeEvent extends Event
    {
        final Node2 node;
        final int type;

        private static final int BEGIN = 0;
        private static final int END = 1;

        public NodeEvent(Node2 node, double x, int type)
        {
            super(x);
            this.node = node;
            this.type = type;
        }

        public int compareTo(Object o)
        {
            int c = super.compareTo(o);
            if(c == 0)
            {
                if(o instanceof NodeEvent)
                {
                    NodeEvent n = (NodeEvent)o;
                    c = n.node.index() - node.index();
                    if(c == 0)
                        c = n.type - type;
                    return c;
                }
                else if(o instanceof BlockEvent)
                {
                    return ((BlockEvent)o).begin == (type == BEGIN) ? -1 : 1;
                }
                else
                    return 1;
            }
            else
                return c;
        }

        /**
         * A BEGIN reaches the node's right edge from getNodeLayout; an END reaches only its own
         * position.
         */
        public double extent()
        {
            if(type == BEGIN)
            {
                GraphModel g = (GraphModel)node.getGraph();
                Bounds b = g.getNodeLayout(node);
                return b.getWidth() + position;
            }
            else
                return position;
        }

        public String toString()
        {
            return "NodeEvent{" + "node=" + node + ", type=" + type + ", x=" + position + '}';
        }

        /**
         * The first event seen for a node parks it in stubbed; the second removes it, records the
         * node in the column's openEvents and adds the node's rectangle to the column bounds. Both
         * events write columns[node.index()], so the later event's column wins.
         */
        public void process(NodeList2 stubbed, NodeList2 current, Column currentColumn, EdgeEvent[][] edgeEvents, Column[] columns)
        {
            columns[node.index()] = currentColumn;
            column = currentColumn;

            for(ListCell cell = stubbed.firstCell(); cell != null; cell = cell.next())
            {
                Node2 n = (Node2)cell.getInfo();
                if(n == node)
                {
                    stubbed.removeCell(cell);
                    currentColumn.openEvents.add(n);
                    column = currentColumn;
                    GraphModel g = (GraphModel)n.getGraph();
                    Bounds b = g.getNodeGeometry(n);
                    GeometryUtil.union(currentColumn.bounds, new Rectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight()), currentColumn.bounds);
                    return;
                }
            }
            stubbed.add(node);
        }
    }

    /**
     * Marks an edge's source point (ORIGIN), a control point (BEND) or the target point
     * (TERMINATION); the pair of edge and index identifies an open segment in the sweep's current
     * list.
     */
    private static class EdgeEvent extends Event
    {
        private final Edge edge;
        private final Point3 point;
        /**
         * Not final, because insertBendEvents renumbers it after inserting bends.
         */
        private int index;
        private final int kind;
        /**
         * Where the segment reaching this event meets its cut; set by linkEdgeEvents and used to
         * sort crossings.
         */
        double y;
        /**
         * Rank of this crossing by y within its column, set by sortEdgeEvents.
         */
        int order;

        public static final int ORIGIN = 0;
        public static final int BEND = 1;
        public static final int TERMINATION = 2;

        public EdgeEvent(Edge edge, Point3 point, int index, int kind)
        {
            super(point.x);
            this.edge = edge;
            this.point = point;
            this.index = index;
            this.kind = kind;
        }

        /**
         * Ties at equal positions: higher edge index first, then higher index, then higher kind.
         */
        public int compareTo(Object o)
        {
            int c = super.compareTo(o);
            if(c == 0)
            {
                if(o instanceof EdgeEvent)
                {
                    EdgeEvent e = (EdgeEvent)o;
                    c = e.edge.index() - edge.index();
                    if(c == 0)
                    {
                        c = e.index - index;
                        if(c == 0)
                            c = e.kind - kind;
                        return c;
                    }
                    else
                        return c;
                }
                else
                {
                    if(o instanceof BlockEvent)
                    {
                        return ((BlockEvent)o).begin ? 1 : -1;
                    }
                    else
                        return -1;
                }
            }
            else
                return c;
        }

        /**
         * End events reach at least the right edge of their node (the target node for
         * TERMINATION), so after one is processed the sweep tries no cut before that edge.
         */
        public double extent()
        {
            if(kind == BEND)
                return position;
            else if(kind == ORIGIN)
            {
                Node2 source = edge.source(); 
                GraphModel g = (GraphModel)source.getGraph();
                Bounds b = g.getNodeLayout(source);
                return Math.max(position, b.getX() + b.getWidth());
            }
            else if(kind == TERMINATION)
            {
                Node2 source = edge.target();
                GraphModel g = (GraphModel)source.getGraph();
                Bounds b = g.getNodeLayout(source);
                return Math.max(position, b.getX() + b.getWidth());
            }
            else
                return position;
        }

        /**
         * Adds the point to the column bounds as a 1 by 1 rectangle and tracks open segments in
         * current. An ORIGIN or TERMINATION closes its segment if a matching open entry (same edge
         * and index) exists, recording it in closeEvents; otherwise it opens the segment.
         */
        public void process(NodeList2 stubbed, NodeList2 current, Column currentColumn, EdgeEvent[][] edgeEvents, Column[] columns)
        {
            column = currentColumn;
            Rectangle2D.Double r = currentColumn.bounds;
            GeometryUtil.union(r, new Rectangle2D.Double(point.x, point.y, 1, 1), r);
            if(kind == EdgeEvent.ORIGIN || kind == EdgeEvent.TERMINATION)
            {
                for(ListCell cell = current.firstCell(); cell != null; cell = cell.next())
                {
                    EdgeEvent e = (EdgeEvent)cell.getInfo();
                    if(e.edge == edge &&
                       e.index == index)
                    {
                        current.removeCell(cell);
                        currentColumn.closeEvents.add(this);
                        return;
                    }
                }
                current.add(this);
            }
            else if(kind == EdgeEvent.BEND)
            {
                // Slot index + 1 is where buildEdgeEvents stored this bend.
                edgeEvents[edge.index()][index + 1].column = currentColumn;
                // A bend touches segment index (towards the previous point) and segment index + 1
                // (towards the next). Each one already open is closed here; each one not yet open
                // is opened, the second as a new ORIGIN with index + 1. Example: with the previous
                // point to the left and the next to the right, segment index closes and segment
                // index + 1 opens.
                boolean prevEdge = false, nextEdge = false;
                for(ListCell cell = current.firstCell(); cell != null; cell = cell.next())
                {
                    EdgeEvent e = (EdgeEvent)cell.getInfo();
                    if(e.edge == edge)
                    {
                        if(e.index == index)
                        {
                            current.removeCell(cell);
                            currentColumn.closeEvents.add(this);
                            prevEdge = true;
                            if(nextEdge)
                                break;
                        }
                        if(e.index == index + 1)
                        {
                            current.removeCell(cell);
                            currentColumn.closeEvents.add(e);
                            nextEdge = true;
                            if(prevEdge)
                                break;
                        }
                    }
                }

                if(!prevEdge)
                    current.add(this);
                if(!nextEdge)
                    current.add(new EdgeEvent(edge, point, index + 1, ORIGIN));
            }
        }

        public String toString()
        {
            StringBuffer buf = new StringBuffer();
            buf.append("EdgeEvent");
            buf.append("{");
            buf.append("edge=").append(edge);
            buf.append(", point=").append(point);
            buf.append(", index=").append(index);
            buf.append(", type=").append(kind);
            buf.append(", x=").append(position);
            buf.append('}');
            return buf.toString();
        }
    }

    /**
     * Marker at the start and end of each run of x-overlapping nodes; processing it changes
     * nothing, and it acts only through its position and extent.
     */
    private static class BlockEvent extends Event
    {
        boolean begin;
        /**
         * For a begin marker layoutGraph sets this to the block's right end; an end marker keeps
         * its own position.
         */
        double extent;

        protected BlockEvent(double position, boolean begin)
        {
            super(position);
            this.begin = begin;
            this.extent = position;
        }

        public double extent()
        {
            return extent;
        }

        /**
         * Begin markers sort before, and end markers after, other events at the same position; two
         * markers of the same kind compare equal.
         */
        public int compareTo(Object o)
        {
            int c = super.compareTo(o);
            if(c == 0)
            {
                if((o instanceof BlockEvent) &&
                    ((BlockEvent)o).begin == begin)
                    return 0;
                else
                    return begin ? -1 : 1;
            }
            else
                return c;
        }

        public void process(NodeList2 stubbed, NodeList2 current, Column currentColumn, EdgeEvent[][] edgeEvents, Column[] columns)
        {
        }

        public String toString()
        {
            return "BlockEvent{" + "x = " + position + ", begin=" + begin + ", extent=" + extent + '}';
        }
    }

    /**
     * One strip of the cut drawing; bounds are in the unmoved graph's coordinates, and offset and
     * y are the translation positionColumns computes for the strip.
     */
    private static final class Column
    {
        /**
         * Right cut of the strip in original x; Double.MAX_VALUE until the sweep closes the strip.
         */
        double x;
        double offset;
        double y;
        /**
         * Position in the column array, read by the routing code to find neighbours and mirror
         * parity.
         */
        int index;
        /**
         * Nodes whose two events both fell in this strip; shiftNodes moves these.
         */
        final NodeList2 openEvents = new NodeList2();
        /**
         * Edge events that closed a segment within this strip.
         */
        final NodeList2 closeEvents = new NodeList2();
        /**
         * Crossings on the strip's right cut, filled by linkEdgeEvents and ordered by y in
         * sortEdgeEvents.
         */
        final NodeList2 events = new NodeList2();
        /**
         * Starts with negative size until something is added; positionColumns skips strips whose
         * width stays negative.
         */
        final Rectangle2D.Double bounds = new Rectangle2D.Double(0, 0, -1, -1);
        /**
         * Open segments crossing the strip's right cut, handed over by sweepColumns when the strip
         * is closed; stays null for the last strip.
         */
        NodeList2 nodes;

        public Column(double x)
        {
            this.x = x;
        }
    }
}
