/*
 * Swaps graph properties keyed by LabelKeys for providers from the graph's area index, and puts
 * the originals back later. install runs refreshLabels, installDefaults, installInsetsProvider,
 * hideLabels and installLocationProvider in that order. uninstall reverses them through showLabels
 * and the restore methods. The saved fields carry the replaced providers between the two calls,
 * and hiddenLabels carries connectors that were already unselectable, so uninstall must follow
 * install on the same instance. When the graph has no area index, every public method except
 * refreshLabels does nothing.
 */
package com.welneria.obf.tree;

import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.geom.Point2;
import com.welneria.obf.graph.layout.orient.LabelKeys;
import com.welneria.obf.graph.util.ValueProvider;
import com.welneria.graph.view.Extent;
import com.welneria.obf.graph.view.Graph;

import java.awt.Insets;
import java.util.HashMap;
import java.util.Iterator;

public class LayoutStateManager { 
    private Graph graph;

    /**
     * Looked up once in the constructor; when it is null the manager does almost nothing.
     */
    private AreaIndex adapter;

    private CostFunction savedLabelProvider;
    private CostFunction savedEdgeProvider;
    private CostFunction savedNodeProvider;

    private CostFunction savedInsetsProvider;
    private CostFunction savedLocationProvider;

    /**
     * Nodes whose connectors were already unselectable when hideLabels ran, so that showLabels
     * leaves them off. It is null outside a hide/show pair.
     */
    private HashMap hiddenLabels;

    public LayoutStateManager(Graph graph) {
        this.graph = graph;
        this.adapter = AreaIndex.forGraph(graph);
    }

    public void installDefaults() {
        if (adapter != null) {
            // The current providers are kept before removal so that restoreStyles can reinstate
            // them. A null value means the key was absent, and restoreStyles then removes the key
            // again.
            savedLabelProvider = graph.getProperty(LabelKeys.RouterKeys);
            savedEdgeProvider = graph.getProperty(LabelKeys.EdgeKeys);
            savedNodeProvider = graph.getProperty(LabelKeys.NodeKeys);

            if (savedLabelProvider != null) graph.removeProperty(LabelKeys.RouterKeys);
            if (savedEdgeProvider != null) graph.removeProperty(LabelKeys.EdgeKeys);
            if (savedNodeProvider != null) graph.removeProperty(LabelKeys.NodeKeys);

            graph.setProperty(LabelKeys.RouterKeys, adapter.createLabelProvider());
            graph.setProperty(LabelKeys.NodeKeys, adapter.createNodeProvider());
            graph.setProperty(LabelKeys.EdgeKeys, adapter.createEdgeProvider());
        }
    }

    public void installInsetsProvider() {
        if (adapter != null) {
            savedInsetsProvider = graph.getProperty(LabelKeys.InsetsKeys);

            // ? save initial, restore in uninstall
            graph.setProperty(LabelKeys.InsetsKeys, new ValueProvider() {
                // Padding returned for nodes whose figure is not a connector.
                private Insets defaultInsets = new Insets(15, 15, 15, 15);

                public Object getBoundsValue(Object node) {
                    // Connector nodes report their own padding, so the insets vary per node.
                    Connector2 c = graph.nodeRealizerOf((Node2)node).asConnector();
                    return (c != null) ? c.getPadding() : defaultInsets;
                }
            });
        }
    }

    public void installLocationProvider() {
        if (adapter != null) {
            savedLocationProvider = graph.getProperty(LabelKeys.BoundsKeys);

            // ? save initial, restore in uninstall
            graph.setProperty(LabelKeys.BoundsKeys, new NodeLocationProvider(graph));
        }
    }

    public void refreshLabels() {
        if (adapter != null) {
            // Only nodes tracked by the index that currently have a realizer are touched.
            for (Iterator i = adapter.iterator(); i.hasNext();) {
                Node2 node = (Node2)i.next();
                if (graph.isRealized(node)) {
                    Connector2 c = graph.nodeRealizerOf(node).asConnector();
                    if (c != null && c.isSelectable()) {
                        // Turning the flag off and back on leaves it true, but it runs the setter
                        // twice, so whatever the setter does on each change happens again for this
                        // connector.
                        c.setSelectable(false);
                        c.setSelectable(true);
                    }
                }
            }
        } else {
            // Without an index, every node in the graph is walked.
            for (NodeIterator i = graph.nodeIterator(); i.hasNext(); i.advance()) {
                    Node2 node = i.next();
                    Connector2 c = graph.nodeRealizerOf(node).asConnector();
                    if (c != null && c.isSelectable()) {
                        c.setSelectable(false);
                        c.setSelectable(true);
                    }
            }
        }
    }

    public void restoreStyles() {
        if (adapter != null) {
            // A null saved value means the key was absent before installDefaults, so the key is
            // removed rather than set to null.
            if (savedLabelProvider == null) {
                graph.removeProperty(LabelKeys.RouterKeys);
            } else {
                graph.setProperty(LabelKeys.RouterKeys, savedLabelProvider);
            }

            if (savedNodeProvider == null) {
                graph.removeProperty(LabelKeys.NodeKeys);
            } else {
                graph.setProperty(LabelKeys.NodeKeys, savedNodeProvider);
            }

            if (savedEdgeProvider == null) {
                graph.removeProperty(LabelKeys.EdgeKeys);
            } else {
                graph.setProperty(LabelKeys.EdgeKeys, savedEdgeProvider);
            }

            // Cleared so that a second restoreStyles without a new installDefaults removes the
            // keys instead of putting back old providers.
            savedLabelProvider = null;
            savedEdgeProvider = null;
            savedNodeProvider = null;
        }
    }

    public void hideLabels() {
        if (adapter != null) {
            toggleLabelVisibility(true);
        }
    }

    public void restoreInsetsProvider() {
        if (adapter != null) {
            // savedInsetsProvider is not cleared here; it stays until the next
            // installInsetsProvider overwrites it.
            if (savedInsetsProvider != null) {
                graph.setProperty(LabelKeys.InsetsKeys, savedInsetsProvider);
            } else {
                graph.removeProperty(LabelKeys.InsetsKeys);
            }
        }
    }

    public void showLabels() {
        if (adapter != null) {
            toggleLabelVisibility(false);
        }
    }

    public void restoreLocationProvider() {
        if (adapter != null) {
            if (savedLocationProvider != null) {
                graph.setProperty(LabelKeys.BoundsKeys, savedLocationProvider);
            } else {
                graph.removeProperty(LabelKeys.BoundsKeys);
            }
        }
    }

    private void toggleLabelVisibility(boolean hide) {
        if (hide) {
            // A new map is made on each hide, so only the most recent hide's record counts.
            hiddenLabels = new HashMap();
        } else if (hiddenLabels == null) {
            // showLabels without an earlier hide returns at once.
            return;
        }

        for (NodeIterator i = graph.nodeIterator(); i.hasNext(); i.advance()) {
            Node2 node = i.next(); 
            Connector2 c = graph.nodeRealizerOf(node).asConnector();
            if (c != null) {
                if (hide) {
                    if (c.isSelectable()) {
                        // Selectable connectors are switched off. Connectors that were already off
                        // are recorded so that showLabels does not switch them on.
                        c.setSelectable(false);
                    } else {
                        hiddenLabels.put(node, Boolean.TRUE);
                    }
                } else {
                    // Nodes missing from the map get null, which differs from TRUE, so their
                    // connectors are switched on. Only the recorded nodes stay unselectable.
                    if (hiddenLabels.get(node) != Boolean.TRUE) {
                        c.setSelectable(true);
                    }
                }
            }
        }

        // Dropping the map makes a repeated showLabels return early.
        if (!hide) hiddenLabels = null;
    }

    public void install() {
        if (adapter != null) {
            refreshLabels();
            installDefaults();
            installInsetsProvider();
            hideLabels();
            installLocationProvider();
        }
    }

    public void uninstall() {
        if (adapter != null) {
            showLabels();
            restoreInsetsProvider();
            restoreStyles();
            restoreLocationProvider();
        }
    }

    /**
     * Provider for the bounds key that maps each node to the minimum point of its figure's asEdge
     * extent, or to the origin when the figure has no extent.
     */
    public static class NodeLocationProvider extends ValueProvider {
        private final Graph graph;
        /**
         * Origin instance returned for every node without an extent.
         */
        private Point2 defaultLocation = new Point2(0.0, 0.0);

        public NodeLocationProvider(Graph g) {
            graph = g;
        }

        public Object getBoundsValue(Object node) {
            Extent edge = graph.nodeRealizerOf((Node2)node).asEdge();
            return edge != null ? edge.getMin() : defaultLocation;
        }
    }
}
