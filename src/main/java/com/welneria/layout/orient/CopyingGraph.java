/*
 * Builds an editable copy of a source graph, reading node and edge geometry and ports through a
 * GraphGeometry, so layout code can change the copy and later write the results back. Nodes are
 * copied before edges because each edge copy looks up its endpoint copies in copyMap, which maps
 * every source node and edge to its copy; nodeOrigins and edgeOrigins hold the reverse direction.
 * Every source data provider is wrapped so lookups made with copies are answered for the
 * originals, and two origin providers expose each copy's original. commit resyncs the copy's
 * structure with the source, and applyToSource pushes bounds, points and port data back.
 */
package com.welneria.layout.orient;

import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.DataGraph;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.EdgeMap;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeMap;
import com.welneria.obf.graph.geom.Point;
import com.welneria.obf.graph.util.GraphCopyFactory;
import com.welneria.obf.graph.util.ObjectProvider;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class CopyingGraph extends GraphModel {
    private NodeMap nodeDataMap;
    private EdgeMap edgeDataMap;
    private NodeMap nodePorts;
    private EdgeMap edgePorts;
    /**
     * Maps each node port object to the copied node that holds it; filled by copyNode and read by
     * getNodeForPort.
     */
    private Map portNodes = new HashMap();
    /**
     * Maps each port created in copyEdge to the copied edge that owns it; read by getEdgeForPort.
     */
    private Map segmentOwners = new HashMap();
    private NodeMap nodeOrigins;
    private EdgeMap edgeOrigins;
    /**
     * Shared by nodes and edges: keys are source elements, values are their copies, and copying
     * the same source element again replaces its entry.
     */
    private Map copyMap;
    private DataGraph source;
    private GraphGeometry sourceProvider;

    /**
     * Uses the model both as the structure to copy and as the provider of its geometry and ports.
     */
    public CopyingGraph(GraphModel model) {
        this(model, model);
    }

    public CopyingGraph(DataGraph source, GraphGeometry sourceProvider) {
        this.source = source;
        this.sourceProvider = sourceProvider;
        nodeDataMap = createNodeMap();
        nodePorts = createNodeMap();
        edgeDataMap = createEdgeMap();
        edgePorts = createEdgeMap();
        nodeOrigins = createNodeMap();
        edgeOrigins = createEdgeMap();
        copyMap = new HashMap();
        // Order matters: copyEdges resolves edge endpoints through copyMap, which copyNodes fills.
        copyNodes(source);
        copyEdges(source);
        copyDataProviders(source);
        // Set after copyDataProviders, so these two origin providers replace any wrapper it
        // installed under the same keys. When the source has its own origin provider, its answer
        // for the original is returned, so a copy of a copy still reaches the first graph's
        // elements; otherwise the direct original is returned, and null for anything not found in
        // nodeOrigins.
        final CostFunction origNodeProvider = source.getDataProvider(EdgeRouter.NODE_ORIGIN_KEY);
        setDataProvider(EdgeRouter.NODE_ORIGIN_KEY, new ObjectProvider() {
            public Object get(Object dataHolder) {
                if (dataHolder instanceof Node2) {
                    Object ret = nodeOrigins.get(dataHolder);
                    if (ret != null) {
                        if (origNodeProvider != null) {
                            return origNodeProvider.get(ret);
                        }
                        return ret;
                    }
                }
                return null;
            }
        });
        final CostFunction origEdgeProvider = source.getDataProvider(EdgeRouter.EDGE_ORIGIN_KEY);
        setDataProvider(EdgeRouter.EDGE_ORIGIN_KEY, new ObjectProvider() {
            public Object get(Object dataHolder) {
                if (dataHolder instanceof Edge) {
                    Object ret = edgeOrigins.get(dataHolder);
                    if (ret != null) {
                        if (origEdgeProvider != null) {
                            return origEdgeProvider.get(ret);
                        }
                        return ret;
                    }
                }
                return null;
            }
        });
    }

    /**
     * Wraps every provider registered on the source in a CopyDataProvider under the same key, so
     * code querying the copy with copied nodes or edges reads the source's values.
     */
    private void copyDataProviders(DataGraph source) {
        Object[] keys = source.getDataKeys();
        for (int i = 0; i < keys.length; i++) {
            CostFunction provider = source.getDataProvider(keys[i]);
            setDataProvider(keys[i], new CopyDataProvider(provider));
        }
    }

    private void copyEdges(DataGraph source) {
        Iterator it = source.edgeIterator();
        while (it.hasNext()) {
            Object e = it.next();
            copyEdge(e);
        }
    }

    /**
     * Public so the copier and syncEdges can add single edges; the endpoint copies come from
     * copyMap, so both source endpoints must already be copied. The layout is wrapped in a
     * LayoutMonitor, and each source edge port is copied into a new Layouter carrying its value,
     * data, label placer and label flags, so the copied edge gets its own port objects that
     * applyToSource later reads data from.
     */
    public Edge copyEdge(Object value) {
        Edge h = createEdge((Node2)copyMap.get(source.getSourceNode(value)), (Node2)copyMap.get(source.getTargetNode(value)));
        edgeOrigins.set(h, value);
        copyMap.put(value, h);
        edgeDataMap.set(h, new LayoutMonitor(sourceProvider.getEdgeLayout(value)));
        ContourContext[] ports = sourceProvider.getEdgePorts(value);
        ContourContext[] copy = new ContourContext[ports.length];
        for (int i = 0; i < copy.length; i++) {
            Layouter port = new Layouter();
            port.setValue(ports[i].getValue());
            port.setData(ports[i].getData());
            port.setLabelPlacer(ports[i].getLabelPlacer());
            port.setLabelFlags(ports[i].getLabelFlags());
            copy[i] = port;
            segmentOwners.put(copy[i], h);
        }
        edgePorts.set(h, copy);
        return h;
    }

    /**
     * Lets GraphCopyFactory build copies through this class: nodes and edges go through this
     * instance's copyNode and copyEdge, and create returns a fresh CopyingGraph over a new
     * DefaultGraphModel.
     */
    protected GraphCopyFactory.Copier createCopier() {
        return new GraphCopyFactory.Copier() {
            public Node2 copyNode(Graph g, Node2 y) {
                return CopyingGraph.this.copyNode(y);
            }

            // Only the source edge is passed on; the endpoint nodes given here are not used, since
            // copyEdge looks them up again in copyMap.
            public Edge copyEdge(Graph g, Node2 y, Node2 y1, Edge h) {
                return CopyingGraph.this.copyEdge(h);
            }

            public void preCopyGraph(Graph g, Graph g1) {
            }

            public Graph create() {
                return new CopyingGraph(new DefaultGraphModel());
            }

            public void postCopyGraph(Graph g, Graph g1, Map srcNodeToTargetNodeMap, Map srcEdgeToTargetEdgeMap) {
            }
        };
    }

    private void copyNodes(DataGraph source) {
        Iterator it = source.nodeIterator();
        while (it.hasNext()) {
            Object n = it.next();
            copyNode(n);
        }
    }

    /**
     * Unlike copyEdge, the port array is new but its entries are the source's own port objects, so
     * changing a node port's data on the copy changes that source port as well.
     */
    public Node2 copyNode(Object value) {
        Node2 y = this.createNode();
        copyMap.put(value, y);
        nodeOrigins.set(y, value);
        nodeDataMap.set(y, new NodeBounds(sourceProvider.getNodeLayout(value)));
        PlotContext[] ports = sourceProvider.getNodePorts(value);
        PlotContext[] copy = new PlotContext[ports.length];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = ports[i];
            portNodes.put(copy[i], y);
        }
        nodePorts.set(y, copy);
        return y;
    }

    /**
     * Nodes go first so that edges re-copied by syncEdges find their endpoint copies.
     */
    public void commit() {
        syncNodes();
        syncEdges();
    }

    /**
     * Two passes: copied edges whose original is no longer among the source's edges are removed,
     * then each source edge with no copy, or whose copy is no longer in a graph, is copied again.
     * Example: a source edge added after construction has no copyMap entry, so getCopyEdge returns
     * null and copyEdge adds it.
     */
    private void syncEdges() {
        // The set holds only source elements; the following loop looks up origins in it.
        HashSet hidden = new HashSet();
        Iterator it = source.edgeIterator();
        while (it.hasNext()) {
            hidden.add(it.next());
        }
        EdgeCursor edges = this.edges();
        while (edges.ok()) {
            Edge key = edges.edge();
            if (!hidden.contains(getOriginalEdge(key))) {
                removeEdge(key);
            }
            edges.next();
        }
        Iterator iterator = hidden.iterator();
        while (iterator.hasNext()) {
            Object o = iterator.next();
            Edge h = getCopyEdge(o);
            if (h == null || h.getGraph() == null) {
                copyEdge(o);
            }
        }
    }

    /**
     * Same two passes as syncEdges, for nodes; a copy counts as gone when getOwner returns null.
     */
    private void syncNodes() {
        HashSet hidden = new HashSet();
        Iterator it = source.nodeIterator();
        while (it.hasNext()) {
            hidden.add(it.next());
        }
        NodeIterator nodes = nodes();
        while (nodes.ok()) {
            Node2 node = nodes.node();
            if (!hidden.contains(getOriginalNode(node))) {
                removeNode(node);
            }
            nodes.next();
        }
        Iterator iterator = hidden.iterator();
        while (iterator.hasNext()) {
            Object o = iterator.next();
            Node2 y = getCopyNode(o);
            if (y == null || y.getOwner() == null) {
                copyNode(o);
            }
        }
    }

    /**
     * Never returns null: a node without stored bounds gets a new NodeBounds that is stored, so
     * later calls return that same object.
     */
    public Bounds getNodeGeometry(Node2 y) {
        Bounds s = (Bounds)nodeDataMap.get(y);
        if (s == null) {
            s = new NodeBounds();
            nodeDataMap.set(y, s);
        }
        return s;
    }

    /**
     * Like getNodeGeometry, creates and stores an empty LayoutMonitor on first access.
     */
    public EdgeLayout getEdgeGeometry(Edge e) {
        EdgeLayout r = (EdgeLayout)edgeDataMap.get(e);
        if (r == null) {
            r = new LayoutMonitor();
            edgeDataMap.set(e, r);
        }
        return r;
    }

    /**
     * An empty array is stored for nodes without ports, so callers can loop over the result
     * without a null check.
     */
    public PlotContext[] getNodePorts(Node2 y) {
        PlotContext[] ports = (PlotContext[])nodePorts.get(y);
        if (ports == null) {
            ports = new PlotContext[0];
            nodePorts.set(y, ports);
        }
        return ports;
    }
    
    public ContourContext[] getEdgePorts(Edge h) {
        ContourContext[] contextArray = (ContourContext[])edgePorts.get(h);
        if (contextArray == null) {
            contextArray = new ContourContext[0];
            edgePorts.set(h, contextArray);
        }
        return contextArray;
    }

    /**
     * Only ports registered by copyNode are found; any other port gives null.
     */
    public Node2 getNodeForPort(PlotContext port) {
        return (Node2)portNodes.get(port);
    }

    public Edge getEdgeForPort(ContourContext segment) {
        return (Edge)segmentOwners.get(segment);
    }

    /**
     * Returns geometry keyed by source elements: each call maps the source node or edge through
     * copyMap and reads the copy's own bounds, layout or ports, so code written against the
     * source's keys works on the copy.
     */
    public GraphGeometry createProviderView() {
        return new GraphGeometry() {
            public Bounds getNodeLayout(Object node) {
                return getNodeGeometry((Node2)copyMap.get(node));
            }

            public EdgeLayout getEdgeLayout(Object edge) {
                return getEdgeGeometry((Edge)copyMap.get(edge));
            }

            public PlotContext[] getNodePorts(Object node) {
                return CopyingGraph.this.getNodePorts((Node2)copyMap.get(node));
            }

            public ContourContext[] getEdgePorts(Object edge) {
                return CopyingGraph.this.getEdgePorts((Edge)copyMap.get(edge));
            }

            public Rectangle getBoundingBox() {
                return CopyingGraph.this.getBoundingBox();
            }
        };
    }

    /**
     * For each copied node, writes size then location into the source bounds and copies port data
     * index by index; then for each copied edge, sets source and target points, the bend points
     * and edge port data. Port arrays are matched by position, so each copy's array must be at
     * least as long as its source's.
     */
    public void applyToSource() {
        NodeIterator nodes = nodes();
        while (nodes.ok()) {
            Node2 node = nodes.node();
            Object value = nodeOrigins.get(node);
            // copy node bounds
            Bounds copy = getNodeGeometry(node);
            if (copy != null) {
                Bounds bounds = sourceProvider.getNodeLayout(value);
                bounds.setSize(copy.getWidth(), copy.getHeight());
                bounds.setLocation(copy.getX(), copy.getY());
            }
            PlotContext[] copy2 = getNodePorts(node);
            if (copy2 != null) {
                PlotContext[] original = sourceProvider.getNodePorts(value);
                for (int i = 0; i < original.length; i++) {
                    original[i].setData(copy2[i].getData());
                }
            }
            nodes.next();
        }
        EdgeCursor edges = this.edges();
        while (edges.ok()) {
            Edge e = edges.edge();
            Object value = edgeOrigins.get(e);
            // copy edge points
            EdgeLayout copy = getEdgeGeometry(e);
            if (copy != null) {
                EdgeLayout dest = sourceProvider.getEdgeLayout(value);
                dest.setSourcePoint(copy.getSourcePoint());
                dest.setTargetPoint(copy.getTargetPoint());
                // rebuild the point list if the point counts differ, otherwise update the points in place
                if (dest.pointCount() != copy.pointCount()) {
                    dest.clearPoints();
                    for (int i = 0; i < copy.pointCount(); i++) {
                        Point l1 = copy.point(i);
                        dest.addPoint(l1.getX(), l1.getY());
                    }
                } else {
                    for (int i = 0; i < copy.pointCount(); i++) {
                        Point l1 = copy.point(i);
                        dest.setPoint(i, l1.getX(), l1.getY());
                    }
                }
            }
            ContourContext[] copy2 = getEdgePorts(e);
            if (copy2 != null) {
                ContourContext[] original = sourceProvider.getEdgePorts(value);
                for (int i = 0; i < original.length; i++) {
                    original[i].setData(copy2[i].getData());
                }
            }
            edges.next();
        }
    }

    /**
     * Reverse lookups; null for elements not created by copyNode or copyEdge.
     */
    public Object getOriginalNode(Node2 y) {
        return nodeOrigins.get(y);
    }

    public Object getOriginalEdge(Edge h) {
        return edgeOrigins.get(h);
    }

    /**
     * Take source elements; null when that element was never copied.
     */
    public Node2 getCopyNode(Object node) {
        return (Node2)copyMap.get(node);
    }

    public Edge getCopyEdge(Object edge) {
        return (Edge)copyMap.get(edge);
    }

    public DataGraph getSource() {
        return source;
    }

    public GraphGeometry getSourceGeometry() {
        return sourceProvider;
    }

    /**
     * Answers provider queries for the copy by delegating to the wrapped source provider with the
     * original element; when an element has no original, the results are null, 0, 0.0 and false.
     */
    class CopyDataProvider implements CostFunction {
        CostFunction delegate;

        CopyDataProvider(CostFunction delegate) {
            this.delegate = delegate;
        }

        public Object get(Object dataHolder) {
            Object fnord = resolveCopy(dataHolder);
            if (fnord != null) {
                return delegate.get(fnord);
            } else {
                return null;
            }
        }

        public int getInt(Object dataHolder) {
            Object fnord = resolveCopy(dataHolder);
            if (fnord != null) {
                return delegate.getInt(fnord);
            } else {
                return 0;
            }
        }

        public double getDouble(Object dataHolder) {
            Object fnord = resolveCopy(dataHolder);
            if (fnord != null) {
                return delegate.getDouble(fnord);
            } else {
                return 0;
            }
        }

        public boolean test(Object dataHolder) {
            Object fnord = resolveCopy(dataHolder);
            if (fnord != null) {
                return delegate.test(fnord);
            } else {
                return false;
            }
        }

        // maps copied nodes and edges to their originals, other keys pass through
        Object resolveCopy(Object dataHolder) {
            if (dataHolder instanceof Node2) {
                return nodeOrigins.get((Node2)dataHolder);
            } else if (dataHolder instanceof Edge) {
                return edgeOrigins.get((Edge)dataHolder);
            } else {
                return dataHolder;
            }
        }
    }
}
