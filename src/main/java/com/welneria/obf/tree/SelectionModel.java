/*
 * Keeps a Swing tree selection and the node selection of the graph behind an AreaIndex in step, in
 * both directions. A listener on the tree pushes added and removed paths into the graph. An
 * observer on the graph turns node selection changes into two-element paths made of the node's
 * parent and the node. While the graph reports an open batch, those paths are collected and
 * applied once the outermost batch closes. The tree listener changes the graph only when a node's
 * selection there differs, which stops an update from bouncing back.
 */
package com.welneria.obf.tree;

import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.GraphEvent;
import com.welneria.obf.graph.base.Node;
import com.welneria.obf.graph.base.TreeListener;
import com.welneria.graph.view.NodeEventListener;
import com.welneria.graph.view.SelectionEvent;
import com.welneria.obf.graph.view.ViewGraph;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public class SelectionModel
        extends DefaultTreeSelectionModel {
    /**
     * model that this class synchronizes with
     */
    AreaIndex owner;
    /**
     * When set, selecting a node from the tree keeps the graph's selected edges; when clear, all
     * selected edges are deselected first.
     */
    private boolean adjusting;

    public boolean getAdjusting() { return adjusting; }

    public void setAdjusting(final boolean adjusting) {
        this.adjusting = adjusting;
    }

    /**
     * Creates a SelectionModel object.
     */
    public SelectionModel(final AreaIndex model) {
        // The graph must be a ViewGraph. One observer is registered for both node and data events,
        // and the selection listener is added to this model itself.
        this.owner = model;

        final ViewGraph g =
            (ViewGraph) model.getGraph();
        final ModelObserver o = new ModelObserver();

        g.addNodeListener(o);
        g.addDataListener(o);
        addTreeSelectionListener(new SelectionListener());
    }

    /**
     * Removes paths that have nodes that no longer exist in the graph.
     */
    void removeDetached(final Collection toRemove) {
        // Each path is walked from its last component up to the root. If any Node on the way has
        // no graph, the whole path is dropped through the iterator, so the collection must support
        // removal. A path of root, group, n whose middle node has a null graph is removed even
        // though n is still in a graph.
        final Iterator it = toRemove.iterator();

        while (it.hasNext()) {
            TreePath p = (TreePath) it.next();

            while (p != null) {
                final Object last = p.getLastPathComponent();

                if (last instanceof Node)
                    if (((Node) last).getGraph() == null) {
                        it.remove();
                        break;
                    }

                p = p.getParentPath();
            }
        }
    }


    private class SelectionListener
            implements TreeSelectionListener {
        /** Called whenever the value of the selection changes.
         * @param e the event that characterizes the change.
         */
        public void valueChanged(final TreeSelectionEvent e) {
            final TreePath[] paths = e.getPaths();
            // Graphs whose selection changed go into a set, so each one's painters are disposed
            // once however many of its nodes changed.
            final Set changedGraphs = new HashSet();

            for (int i = 0; i < paths.length; ++i) {
                final TreePath p = paths[i];
                final Object last = p.getLastPathComponent();

                // Paths that do not end in a Node, or whose node has no graph, are ignored.
                if (last instanceof Node) {
                    final Node n = (Node) last;
                    final ViewGraph
                        g = (ViewGraph) n.getGraph();

                    if (g != null) {
                        if (e.isAddedPath(p)) {

                            if (!g.isNodeSelected(n)) {
                                if (!adjusting) { // remove all sel. edges
                                    EdgeCursor ec =
                                        g.getSelectedEdges();

                                    while (ec.valid()) {
                                        g.setEdgeSelected(ec.currentEdge(), false);
                                        ec.advance();
                                    }
                                }

                                g.setNodeSelected(n, true);
                                changedGraphs.add(g);
                            }
                        } else {
                            if (g.isNodeSelected(n)) {
                                g.setNodeSelected(n, false);
                                changedGraphs.add(g);
                            }
                        }
                    }
                }
            }

            if (changedGraphs.size() > 0) {
                final Iterator it = changedGraphs.iterator();

                while (it.hasNext())
                    ((ViewGraph) it.next()).disposePainters();
            }
        }
    }


    /**
     * Listens to changes in the diagram and changes the specified model accordingly.
     */
    private class ModelObserver
            implements NodeEventListener, TreeListener {
        /**
         * Nesting depth of open batches; while it is above zero, changes are queued instead of
         * applied.
         */
        int batchDepth = 0;

        Collection pendingAdd = new HashSet();
        Collection pendingRemove = new HashSet();

        public void onEvent(final SelectionEvent e) {
            if (e.getValue() instanceof Node) {
                final Node node = (Node) e.getValue();
                TreePath p =
                    new TreePath(owner.parentOf(node))
                            .pathByAddingChild(node);

                if (e.getContainer().isNodeSelected(node)) {
                    // A path goes into one pending set and out of the other, so within a batch
                    // only the last state counts: selecting and then deselecting a node leaves it
                    // only in pendingRemove.
                    if (batchDepth > 0) {
                        pendingAdd.add(p);
                        pendingRemove.remove(p);
                    } else
                        addSelectionPath(p);
                } else {
                    if (batchDepth > 0) {
                        pendingRemove.add(p);
                        pendingAdd.remove(p);
                    } else
                        removeSelectionPath(p);
                }
            }
        }

        // TreeListener methods
        public void onTreeEvent(final GraphEvent e) {
            // 12 opens and 13 closes a batch, 6 reports a selection change
            if (e.getEventType() == 12)
                batchDepth++;
            else if (e.getEventType() == 13) {
                batchDepth--;

                // Only closing the outermost batch flushes. Detached paths are pruned first, then
                // additions are applied before removals, and each set is cleared.
                if (batchDepth == 0) {
                    removeDetached(pendingAdd);
                    if (!pendingAdd.isEmpty()) {
                        addSelectionPaths((TreePath[]) pendingAdd.toArray(
                                new TreePath[pendingAdd.size()]
                        ));

                        pendingAdd.clear();
                    }

                    removeDetached(pendingRemove);
                    if (!pendingRemove.isEmpty()) {
                        removeSelectionPaths((TreePath[]) pendingRemove.toArray(
                                new TreePath[pendingRemove.size()]
                        ));

                        pendingRemove.clear();
                    }
                }
            } else if (e.getEventType() == 6) {
                // Event type 6 is treated like a SelectionEvent: the node comes from the event
                // subject, and its graph is cast to a ViewGraph.
                final Node n = (Node) e.getSubject();
                final ViewGraph g = (ViewGraph) n.getGraph();

                TreePath p =
                    new TreePath(owner.parentOf(n))
                            .pathByAddingChild(n);

                if (g.isNodeSelected(n)) {
                    if (batchDepth > 0) {
                        pendingAdd.add(p);
                        pendingRemove.remove(p);
                    } else
                        addSelectionPath(p);
                } else {
                    if (batchDepth > 0) {
                        pendingRemove.add(p);
                        pendingAdd.remove(p);
                    } else
                        removeSelectionPath(p);
                }
            }
        }
    }
}
