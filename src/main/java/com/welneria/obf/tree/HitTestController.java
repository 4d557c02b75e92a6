/*
 * Edit mode that plugs in this package's own modes for node presses, edge presses, marquee
 * selection and edge creation, and limits when a drag on an indexed node may begin. A drag the
 * base class accepts still starts if hit testing is on and the press lands on the node's first
 * label. Otherwise it starts only if the press falls within the border band, tolerance units wide,
 * around the node's edge.
 */
package com.welneria.obf.tree;

import com.welneria.obf.graph.base.PathCursor;
import com.welneria.obf.graph.view.BaseEditMode;
import com.welneria.graph.view.Context2;
import com.welneria.graph.view.EditMode;
import com.welneria.graph.view.Figure;
import com.welneria.obf.graph.view.Graph;
import com.welneria.graph.view.Label2;

import java.awt.event.MouseEvent;

public class HitTestController extends BaseEditMode {
    /**
     * Width in world units of the band inside an indexed node's border where a press may start a
     * drag. It is 10 by default and is read through getTolerance.
     */
    private int tolerance = 10;

    /**
     * When false, the label hit test is skipped and only the border band decides.
     */
    private boolean hitTestEnabled = true;

    public HitTestController() {
    }

    protected EditMode createNodeMode() {
        return new NodeResizeMode();
    }

    protected EditMode createEdgeMode() {
        return new LinkTool();
    }

    protected EditMode createSelectionTester() {
        return new BoundsHitSelector();
    }

    protected EditMode createEdgeCreator() {
        return new NodeMoveMode();
    }

    protected boolean isDragBeyondTolerance(MouseEvent press,
                                            MouseEvent drag) {
        boolean b = super.isDragBeyondTolerance(press, drag);

        // Only a drag the base class has already accepted is narrowed further. A rejected drag is
        // returned as false unchanged.
        if (b) {
            Graph graph = getGraph();
            int tolerance = getTolerance();

            AreaIndex index = AreaIndex.forGraph(graph);

            if (index != null && index.contains(node)) {
                Figure walle = graph.nodeRealizerOf(node);

                double x = toWorldX(press.getX());
                double y = toWorldY(press.getY());

                if (isHitTestEnabled()) {
                    Context2 hit = createHitElements(x, y);
                    PathCursor i = hit.cursor();
                    for (; i.hasNext(); i.advance()) {
                        Label2 label = (Label2)i.next();
                        if (label.getHost() == node) {
                            // Only the node's first label counts: a press on it starts the drag
                            // even deep inside the node.
                            if (walle.getLabelAt(0) == label) {
                                return true;
                            }
                        }
                    }
                }

                // a press well inside the node's border does not start a drag
                if (!(x < walle.getLeft() + tolerance) &&
                    !(x > (walle.getLeft() + walle.getWidth() - tolerance)) &&
                    !(y < (walle.getTop() + tolerance)) &&
                    !(y > (walle.getTop() + walle.getHeight() - tolerance))) {
                    // With tolerance 10 and a node at left 100, width 50, a press at any x from
                    // 110 to 140 (with y likewise inside its band) is refused as a drag.
                    b = false;
                }
            }
        }

        return b;
    }

    protected Context2 createHitElements(double x, double y) {
        // Collects the elements under the world point for the label test. Subclasses can override
        // this to change what counts as hit.
        return new Context2(view, x, y, false, 5);
    }

    public void setTolerance(int tolerance) {
        this.tolerance = tolerance;
    }

    public int getTolerance() {
        return tolerance;
    }

    public boolean isHitTestEnabled() {
        return hitTestEnabled;
    }

    public void setHitTestEnabled(boolean b) {
        hitTestEnabled = b;
    }
}
