package com.welneria.layout.orient;

import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.base.NodeList2;
import com.welneria.obf.graph.geom.Point;
import com.welneria.obf.graph.util.ObjectProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns edge bends into chains of small nodes while the delegate runs, then folds them back into
 * bend points.
 */
public class BendConverter implements RouterStage {
    public static final Object SCOPE_KEY = "y.layout.BendConverter#SCOPE_DPKEY";
    private EdgeRouter delegate;
    private double size;
    private CostFunction xProvider;
    private CostFunction yProvider;
    private CostFunction offsetYProvider;
    private CostFunction offsetXProvider;
    private CostFunction selectionProvider;
    private Map bendToEdgeMap;
    private Map bendChains;
    private boolean useSelectedProvider;
    private boolean useXProviders;
    private boolean useYProviders;

    public BendConverter() {
        this(1.0);
    }

    /**
     * Size is the width and height of each node that stands in for a bend.
     */
    public BendConverter(double size) {
        if (size < 0.0) {
            throw new IllegalArgumentException("Size must be non-negative");
        }
        this.size = size;
        this.useSelectedProvider = true;
        this.useXProviders = true;
        this.useYProviders = true;
    }

    public boolean canLayout(GraphModel m) {
        return delegate == null || delegate.canLayout(m);
    }

    /**
     * Layouts the specified graph.
     */
    public void doLayout(GraphModel m) {
        // With no delegate, the graph is left untouched and no bend nodes are created.
        if (delegate != null) {
            installProviders(m);
            delegate.doLayout(m);
            restoreGraph(m);
        }
    }

    /**
     * Replaces the bends with chains of nodes and installs the data providers for the layout calculation.
     */
    protected void installProviders(GraphModel m) {
        // Maps are rebuilt on every call, so restoreGraph must run before installProviders is
        // called again.
        bendChains = new HashMap();
        bendToEdgeMap = new HashMap();
        CostFunction scopeProvider = m.getDataProvider(SCOPE_KEY);
        EdgeCursor edgeCursor = m.edges();
        for (Edge h = null; edgeCursor.ok(); edgeCursor.next()) {
            h = edgeCursor.edge();
            // only edges within the scope are converted, if a scope is given
            if (scopeProvider == null || scopeProvider.test(h)) {
                EdgeLayout r = m.getEdgeLayout(h);
                // Edges without bends are left as they are and never appear in bendChains.
                if (r.pointCount() > 0) {
                    NodeList bends = new NodeList();
                    bendChains.put(h, bends);
                    Node2 y = h.source();
                    for (int i = 0; i < r.pointCount(); ++i) {
                        Point l = r.point(i);
                        Node2 y1 = m.createNode();
                        Bounds s1 = m.getNodeLayout(y1);
                        bends.add(y1);
                        s1.setSize(size, size);
                        // The node is centred on the bend; for example, with size 1 a bend at (10,
                        // 20) gives a node at (9.5, 19.5).
                        s1.setLocation(l.x - size * 0.5, l.y - size * 0.5);
                        Edge h1 = m.createEdge(y, y1);
                        // Each new segment maps back to the original edge so the providers below
                        // can forward lookups to it.
                        bendToEdgeMap.put(h1, h);
                        y = y1;
                    }
                    Edge h1 = m.createEdge(y, h.target());
                    bendToEdgeMap.put(h1, h);
                    // The end points of the original edge move to the first and last segments of
                    // the chain.
                    m.getEdgeLayout(h1).setTargetPoint(r.getTargetPoint());
                    m.getEdgeLayout(bends.first().inEdge()).setSourcePoint(r.getSourcePoint());
                    onBendCreated(m, h, bends);
                    // The original edge is hidden, not removed, so restoreGraph can bring it back.
                    m.hideEdge(h);
                }
            }
        }
        xProvider = m.getDataProvider(PortKeys.X_PROVIDER);
        if (xProvider != null && isUseXProviders()) {
            // Segments that are not in the map are plain edges and keep the original lookup.
            ObjectProvider provider = new ObjectProvider() {
                public Object get(Object dataHolder) {
                    Object ret = bendToEdgeMap.get(dataHolder);
                    if (ret == null) {
                        return xProvider.get(dataHolder);
                    }
                    Edge h = (Edge)dataHolder;
                    // the segment at the source side keeps the value of the original edge
                    if (isSourceOpen(h, bendToEdgeMap)) {
                        return xProvider.get(ret);
                    }
                    // segments between two bends get no value
                    return null;
                }
            };
            m.setDataProvider(PortKeys.X_PROVIDER, provider);
        }
        yProvider = m.getDataProvider(PortKeys.Y_PROVIDER);
        // The Y provider is also controlled by the X setting; the Y setting controls only the
        // offset providers.
        if (yProvider != null && isUseXProviders()) {
            ObjectProvider provider = new ObjectProvider() {
                public Object get(Object dataHolder) {
                    Object ret = bendToEdgeMap.get(dataHolder);
                    if (ret == null) {
                        return yProvider.get(dataHolder);
                    }
                    Edge h = (Edge)dataHolder;
                    // the segment at the target side keeps the value of the original edge
                    if (isTargetOpen(h, bendToEdgeMap)) {
                        return yProvider.get(ret);
                    }
                    // segments between two bends get no value
                    return null;
                }
            };
            m.setDataProvider(PortKeys.Y_PROVIDER, provider);
        }
        offsetXProvider = m.getDataProvider(PortKeys.OFFSET_X_PROVIDER);
        if (offsetXProvider != null && isUseYProviders()) {
            ObjectProvider provider = new ObjectProvider() {
                public Object get(Object dataHolder) {
                    Object ret = bendToEdgeMap.get(dataHolder);
                    if (ret == null) {
                        return offsetXProvider.get(dataHolder);
                    }
                    Edge h = (Edge)dataHolder;
                    // the segment at the source side keeps the value of the original edge
                    if (isSourceOpen(h, bendToEdgeMap)) {
                        return offsetXProvider.get(ret);
                    }
                    // segments between two bends get no value
                    return null;
                }
            };
            m.setDataProvider(PortKeys.OFFSET_X_PROVIDER, provider);
        }
        offsetYProvider = m.getDataProvider(PortKeys.OFFSET_Y_PROVIDER);
        if (offsetYProvider != null && isUseYProviders()) {
            ObjectProvider provider = new ObjectProvider() {
                public Object get(Object dataHolder) {
                    Object ret = bendToEdgeMap.get(dataHolder);
                    if (ret == null) {
                        return offsetYProvider.get(dataHolder);
                    }
                    Edge h = (Edge)dataHolder;
                    // the segment at the target side keeps the value of the original edge
                    if (isTargetOpen(h, bendToEdgeMap)) {
                        return offsetYProvider.get(ret);
                    }
                    // segments between two bends get no value
                    return null;
                }
            };
            m.setDataProvider(PortKeys.OFFSET_Y_PROVIDER, provider);
        }
        selectionProvider = m.getDataProvider(EdgeRouter.SELECTION_KEY);
        if (selectionProvider != null && isUseSelectedProvider()) {
            // Every segment of a chain has the same selection state as its original edge.
            ObjectProvider provider = new ObjectProvider() {
                public boolean test(Object dataHolder) {
                    Object ret = bendToEdgeMap.get(dataHolder);
                    if (ret != null) {
                        return selectionProvider.test(ret);
                    }
                    return selectionProvider.test(dataHolder);
                }
            };
            m.setDataProvider(EdgeRouter.SELECTION_KEY, provider);
        }
    }

    /**
     * Callback method that is called for each edge whose bends have been replaced
     * by a chain of nodes during {@link #installProviders(GraphModel)}, before the edge is hidden.
     */
    protected void onBendCreated(GraphModel m, Edge original, NodeList bendChain) {
    }

    /**
     * Removes the created bend chains and restores the bend coordinates.
     */
    protected void restoreGraph(GraphModel m) {
        // Each chain is folded back into one edge whose path runs through the centres of the bend
        // nodes.
        Iterator iterator = bendChains.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry next = (Map.Entry)iterator.next();
            // restore the original edge
            Edge key = (Edge)next.getKey();
            m.restoreEdge(key);
            EdgeLayout layout = m.getEdgeLayout(next.getKey());
            NodeList2 path = new NodeList2();
            NodeList bends = (NodeList) next.getValue();
            Node2 first = bends.first();
            Node2 last = bends.last();
            Edge h = first.inEdge();
            // save source and target point from the first and the last bend edge
            Point targetPoint = m.getEdgeLayout(last.outEdge()).getTargetPoint();
            Point sourcePoint = m.getEdgeLayout(h).getSourcePoint();
            path.appendAll(m.getEdgePath(h));
            for (NodeIterator bendIterator = bends.iterator(); bendIterator.ok(); bendIterator.next()) {
                Node2 bend = bendIterator.node();
                Bounds s1 = m.getNodeLayout(bend);
                // add the bend coords to the path
                path.add(new Point(s1.getX() + s1.getWidth() * 0.5, s1.getY() + s1.getHeight() * 0.5));
                // append the edge path from bend
                path.appendAll(m.getEdgePath(bend.outEdge()));
                // remove the bend node
                m.removeNode(bend);
            }
            layout.setSourcePoint(sourcePoint);
            layout.setTargetPoint(targetPoint);
            m.setEdgePath(key, path);
        }
        // restore selection provider
        m.removeDataProvider(EdgeRouter.SELECTION_KEY);
        if (selectionProvider != null) {
            m.setDataProvider(EdgeRouter.SELECTION_KEY, selectionProvider);
        }
        selectionProvider = null;
        // restore x/y providers
        m.removeDataProvider(PortKeys.X_PROVIDER);
        if (xProvider != null) {
            m.setDataProvider(PortKeys.X_PROVIDER, xProvider);
        }
        xProvider = null;
        m.removeDataProvider(PortKeys.Y_PROVIDER);
        if (yProvider != null) {
            m.setDataProvider(PortKeys.Y_PROVIDER, yProvider);
        }
        yProvider = null;
        m.removeDataProvider(PortKeys.OFFSET_X_PROVIDER);
        if (offsetXProvider != null) {
            m.setDataProvider(PortKeys.OFFSET_X_PROVIDER, offsetXProvider);
        }
        offsetXProvider = null;
        m.removeDataProvider(PortKeys.OFFSET_Y_PROVIDER);
        if (offsetYProvider != null) {
            m.setDataProvider(PortKeys.OFFSET_Y_PROVIDER, offsetYProvider);
        }
        offsetYProvider = null;
        bendToEdgeMap = null;
        bendChains = null;
    }

    /**
     * Returns true if the edge's source node is the source node of the original edge it belongs to.
     */
    private boolean isSourceOpen(Edge h, Map map) {
        // Bend nodes are new nodes, so only the first segment of a chain starts at the source of
        // the original edge.
        return h.source() == ((Edge) map.get(h)).source();
    }

    /**
     * Returns true if the edge's target node is the target node of the original edge it belongs to.
     */
    private boolean isTargetOpen(Edge h, Map map) {
        return h.target() == ((Edge) map.get(h)).target();
    }

    public EdgeRouter getDelegate() {
        return delegate;
    }

    public void setDelegate(EdgeRouter delegate) {
        this.delegate = delegate;
    }

    public boolean isUseYProviders() {
        return useYProviders;
    }

    public void setUseYProviders(boolean useYProviders) {
        this.useYProviders = useYProviders;
    }

    public boolean isUseXProviders() {
        return useXProviders;
    }

    public void setUseXProviders(boolean useXProviders) {
        this.useXProviders = useXProviders;
    }

    public boolean isUseSelectedProvider() {
        return useSelectedProvider;
    }

    public void setUseSelectedProvider(boolean useSelectedProvider) {
        this.useSelectedProvider = useSelectedProvider;
    }
}
