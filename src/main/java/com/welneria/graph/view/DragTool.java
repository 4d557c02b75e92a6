/*
 * Lets the user drag a node or edge label and then snaps it to one of the candidate positions
 * offered by its placement model. begin hit-tests the press point, saves the label's model type
 * and model, fetches the candidates, and registers one outline Handle per candidate as a view
 * listener. drag shifts the label by each pointer delta. finish removes those handles, picks the
 * candidate nearest the label's center, restores the saved type and model, and takes that
 * candidate's value. Calls run as begin, then any drags, then finish; commit finishes at the last
 * drag point.
 */
package com.welneria.graph.view;

import com.welneria.layout.orient.ContourSampler;
import com.welneria.layout.orient.EdgeLabelPlacer;
import com.welneria.layout.orient.Instruction;
import com.welneria.obf.graph.core.ArcList;
import com.welneria.obf.graph.core.Edge;
import com.welneria.obf.graph.core.Node2;
import com.welneria.obf.graph.core.NodeList;
import com.welneria.obf.graph.core.NodeList2;
import com.welneria.obf.graph.core.PathCursor;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.obf.graph.util.Logger2;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class DragTool extends EditMode
{
    /**
     * Press point; finish subtracts it so that onFinish receives the total movement.
     */
    double startX;
    double startY;
    /**
     * Last pointer point, so drag applies only the step since the previous event and commit can
     * finish where the pointer last was.
     */
    double lastX;
    double lastY;

    Label target;
    boolean active;
    /**
     * Candidate positions from the label's model; while this is null, finish moves the label
     * freely and does not snap it.
     */
    private NodeList2 hitList;
    /**
     * Outline painters added as view listeners in begin; finish must remove each one.
     */
    private NodeList2 handles;
    private boolean hitTesting = true;
    /**
     * Model type the label had before dragging, written back when a candidate is chosen.
     */
    private byte hitKind;
    private ContourSampler hitInfo;
    private EdgeLabelPlacer hitOwner;

    public DragTool(ViewContext vc)
    {
        super(vc);
    }

    public DragTool()
    {
    }

    public void deactivate()
    {
        active = false;
    }

    public void begin(double x, double y)
    {
        // Both start and last take the press point, so the first drag step is measured from it.
        lastX = x;
        startX = x;
        lastY = y;
        startY = y;

        Graph graph = getGraph();
        // Cleared first so that a miss, or an edge label without an owner, leaves no candidates or
        // handles from an earlier drag.
        hitList = null;
        handles = null;
        Context2 hcl = hitTest(x, y);
        if (hcl.getLabelHit() != null)
        {
            this.setHitting(true);
            Label2 nl = hcl.getLabelHit();

            Node2 node = nl.getHost();
            hitKind = nl.getModelType();
            hitInfo = nl.getModel();
            // The saved model computes the candidates from the label and the realizer of its host
            // node.
            hitList = hitInfo.sample(nl, graph.nodeRealizerOf(node));
            graph.setNodeSelected(node, true);

            // The type is set to 4 for the drag, and the saved kind is restored only in finish
            // when a candidate is chosen.
            nl.setModelType((byte) 4);
            active = true;
            target = nl;

            NodeList nodes = new NodeList(node);
            graph.notifyNodesRemoving(nodes.getNodes());
        }
        else if (hcl.getEdgeLabelHit() != null)
        {
            this.setHitting(true);
            EdgeLabel elabel = hcl.getEdgeLabelHit();
            if (elabel.getOwner() != null)
            {
                hitKind = elabel.getModelType();
                Edge arc = elabel.getEdge();
                hitOwner = elabel.getPlacer();
                // Edge-label candidates are computed from the edge realizer together with the
                // realizers of both end nodes.
                hitList = hitOwner.computePath(elabel, graph.edgeRealizerOf(arc), graph.nodeRealizerOf(arc.getSource()),
                        graph.nodeRealizerOf(arc.getTarget()));
                elabel.getOwner().setHighlighted(true);

                ArcList arcs = new ArcList(arc);
                graph.notifyEdgesRemoving(arcs.getArcs());
            }
            else
            {
                Logger2.log("elabel.getOwner == null");
            }
            // Without an owner the label still becomes the drag target, but hitList stays null, so
            // it is dragged without snapping.
            elabel.setModelType((byte) 4);
            target = elabel;
            active = true;
        }

        // When the saved kind is 4 the candidates are discarded, which leaves no handles and no
        // snap.
        if (hitKind == 4 || hitKind == 4)
        {
            hitList = null;
        }

        if (hitList != null && hitTesting)
        {
            handles = new NodeList2();
            PathCursor pc = hitList.cursor();
            while (pc.hasNext())
            {
                Instruction in = (Instruction) pc.next();
                Handle handle = new Handle(in);
                handles.add(handle);
                getGraph().addViewListener(handle);
                pc.advance();
            }
        }
        view.updateView();
        view.setSelectionMode(1);
        view.setCanvasCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
    }

    public void finish(double x, double y)
    {
        if (active)
        {
            if (handles != null)
            {
                PathCursor pc = handles.cursor();
                while (pc.hasNext())
                {
                    // Each handle registered in begin is removed here.
                    getGraph().removeViewListener((Paintable) pc.next());
                    pc.advance();
                }
            }

            if (hitList != null)
            {
                // snap the label to the candidate position closest to its center
                Point3 pt = target.getAbsolutePosition();
                Point3 center = new Point3(pt.getX() + (target.getWidth() / 2.0), pt.getY() + (target.getHeight() / 2.0));
                // Example: a label at (10,20) with size 30x10 has center (25,25); candidates
                // centered at (24,25) and (40,25) lie 1 and 15 away, so the first wins. The strict
                // comparison keeps the earlier candidate on a tie.
                double min = Double.MAX_VALUE;
                Instruction select = null;
                PathCursor pc = hitList.cursor();
                while (pc.hasNext())
                {
                    Instruction in = (Instruction) pc.next();
                    Point3 p2 = new Point3(in.getX() + (in.getWidth() / 2.0), in.getY() + (in.getHeight() / 2.0));
                    double dist = Point3.distance(center, p2);
                    if (dist < min)
                    {
                        min = dist;
                        select = in;
                    }
                    pc.advance();
                }
                if (select != null)
                {
                    target.setModelType(hitKind);
                    // The target was set in one of the two branches of begin, so its class decides
                    // which saved model is put back.
                    if (target instanceof Label2)
                        ((Label2) target).setModel(hitInfo);
                    else
                        ((EdgeLabel) target).setPlacer(hitOwner);

                    target.setValue(select.getValue());
                }
            }
            view.validateCanvas();
            view.setSelectionMode(0);
            // The hook receives the offset from the press point and the release point; it does
            // nothing here.
            onFinish(x - startX, y - startY, x, y);
            this.setHitting(false);
            getGraph().disposePainters();
        }
        reset();
    }

    public void drag(double x, double y)
    {
        if (active)
        {
            // Example: with lastX at 100 and the pointer at 105, dx is 5, the label moves right by
            // 5, and lastX becomes 105.
            double dx = x - lastX;
            double dy = y - lastY;
            lastX = x;
            lastY = y;

            double xpos = target.getX();
            double ypos = target.getY();
            target.setBounds(xpos + dx, ypos + dy);
            view.updateView();
        }
    }

    protected void onFinish(double dx, double dy, double x, double y)
    {
    }

    public void commit() throws UnsupportedOperationException
    {
        // Does nothing when no drag is active.
        if (this.isActive())
        {
            finish(lastX, lastY);
        }
    }

    /**
     * Outline painter for one candidate position.
     */
    class Handle implements Paintable
    {
        private Rectangle bounds;
        private Instruction instruction;

        Handle(Instruction instruction)
        {
            bounds = new Rectangle();
            this.instruction = instruction;
            bounds.setRect(instruction.getX(), instruction.getY(), instruction.getWidth(), instruction.getHeight());
        }

        public void paint(Graphics2D g)
        {
            // Bounds are read again from the instruction on every paint, so the outline follows
            // the instruction's current geometry.
            bounds.setRect(instruction.getX(), instruction.getY(), instruction.getWidth(), instruction.getHeight());
            g.setColor(Color.black);
            g.draw(bounds);
        }

        /**
         * Ignores moves, so the outline stays on its candidate position.
         */
        public void move(double dx, double dy)
        {
        }

        public Rectangle getBounds()
        {
            return bounds;
        }
    }
}
