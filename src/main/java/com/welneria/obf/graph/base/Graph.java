package com.welneria.obf.graph.base;

import com.welneria.model.DefaultCopyFactory;
import com.welneria.obf.graph.util.GraphCopier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Directed graph. Nodes and edges are numbered by their position in the node and edge sequence,
 * so the indices of a graph's nodes run from 0 to nodeCount() - 1 at all times; removing an
 * element renumbers the ones after it. Removed nodes and edges can be put back with
 * reInsertNode and reInsertEdge. Data providers registered under a key hand out values per node
 * or edge to the algorithms, and graph listeners hear of every structural change.
 */
public class Graph {

  /**
   * A node's index is its position here. Every add, remove or move renumbers the nodes behind it.
   */
  private final ArrayList nodeList = new ArrayList();
  private final ArrayList edgeList = new ArrayList();
  /**
   * LinkedHashMap keeps the keys in registration order. Putting a key again keeps its first
   * position.
   */
  private final LinkedHashMap dataProviders = new LinkedHashMap();
  /**
   * Within this class, maps are only added, removed and listed. A map stays reachable from the
   * graph until it is disposed.
   */
  private final ArrayList nodeMaps = new ArrayList();
  private final ArrayList edgeMaps = new ArrayList();
  private final ArrayList graphListeners = new ArrayList();

  public Graph() {
  }

  /**
   * Creates a graph holding copies of the given nodes of another graph and of the edges between
   * them. The copies are made with the factory from {@link #createCopyFactory()}.
   */
  public Graph(Graph graph, PathCursor nodes) {
    // A cursor that is not a NodeIterator is wrapped, and its elements must all be nodes.
    NodeIterator selector = nodes instanceof NodeIterator ? (NodeIterator) nodes : new NodeList2Cursor(nodes);
    new GraphCopier(createCopyFactory()).copyInto(graph, selector, this);
  }

  /** Creates a copy of the whole graph. */
  public Graph(Graph graph) {
    // nodes() takes a snapshot, so the copy holds the nodes present at this moment.
    this(graph, graph.nodes());
  }

  /** Returns the factory that copies nodes and edges into this graph. */
  protected GraphCopier.CopyFactory createCopyFactory() {
    return new DefaultCopyFactory();
  }

  /** Returns a copy of this graph. */
  public Graph createCopy() {
    // This is always a plain Graph, even in a subclass, unless a subclass overrides it.
    return new Graph(this);
  }

  /** Returns a new empty graph of the same kind. */
  public Graph createGraph() {
    return new Graph();
  }

  //---------------------------------------------------------------- structure

  void registerNode(Node2 v) {
    v.graph = this;
    // Appended, so the index is the old node count, e.g. 3 in a graph of 3 nodes.
    v.index = nodeList.size();
    nodeList.add(v);
  }

  void registerEdge(Edge e, Node2 s, Edge sRef, int sDir, Node2 t, Edge tRef, int tDir) {
    // Checked first, so a rejected edge changes neither the graph nor any node list.
    if (s.graph != this || t.graph != this) {
      throw new IllegalArgumentException("the end nodes of the edge are not in this graph");
    }
    e.source = s;
    e.target = t;
    linkOut(e, sRef, sDir);
    linkIn(e, tRef, tDir);
    e.graph = this;
    e.index = edgeList.size();
    edgeList.add(e);
  }

  private void linkOut(Edge e, Edge ref, int dir) {
    Node2 s = e.source;
    if (ref == null) {
      // A null reference means the first edge (BEFORE) or the last edge (AFTER); in an empty list
      // it stays null.
      ref = dir == Edge.BEFORE ? s.firstOut : s.lastOut;
    }
    if (ref == null) {
      e.prevOut = e.nextOut = null;
      s.firstOut = s.lastOut = e;
    } else if (dir == Edge.BEFORE) {
      // BEFORE puts e between ref and its predecessor; with no predecessor, e becomes the head.
      e.nextOut = ref;
      e.prevOut = ref.prevOut;
      if (ref.prevOut != null) {
        ref.prevOut.nextOut = e;
      } else {
        s.firstOut = e;
      }
      ref.prevOut = e;
    } else {
      // Any direction other than BEFORE counts as AFTER.
      e.prevOut = ref;
      e.nextOut = ref.nextOut;
      if (ref.nextOut != null) {
        ref.nextOut.prevOut = e;
      } else {
        s.lastOut = e;
      }
      ref.nextOut = e;
    }
    // The degree always equals the list length; unlinking decrements it.
    s.outDegree++;
  }

  private void linkIn(Edge e, Edge ref, int dir) {
    Node2 t = e.target;
    // Same rules as linkOut, applied to the target's incoming list.
    if (ref == null) {
      ref = dir == Edge.BEFORE ? t.firstIn : t.lastIn;
    }
    if (ref == null) {
      e.prevIn = e.nextIn = null;
      t.firstIn = t.lastIn = e;
    } else if (dir == Edge.BEFORE) {
      e.nextIn = ref;
      e.prevIn = ref.prevIn;
      if (ref.prevIn != null) {
        ref.prevIn.nextIn = e;
      } else {
        t.firstIn = e;
      }
      ref.prevIn = e;
    } else {
      e.prevIn = ref;
      e.nextIn = ref.nextIn;
      if (ref.nextIn != null) {
        ref.nextIn.prevIn = e;
      } else {
        t.lastIn = e;
      }
      ref.nextIn = e;
    }
    t.inDegree++;
  }

  private void unlinkOut(Edge e) {
    // Precondition: e is linked in its source's outgoing list.
    Node2 s = e.source;
    if (e.prevOut != null) {
      e.prevOut.nextOut = e.nextOut;
    } else {
      s.firstOut = e.nextOut;
    }
    if (e.nextOut != null) {
      e.nextOut.prevOut = e.prevOut;
    } else {
      s.lastOut = e.prevOut;
    }
    e.prevOut = e.nextOut = null;
    s.outDegree--;
  }

  private void unlinkIn(Edge e) {
    Node2 t = e.target;
    if (e.prevIn != null) {
      e.prevIn.nextIn = e.nextIn;
    } else {
      t.firstIn = e.nextIn;
    }
    if (e.nextIn != null) {
      e.nextIn.prevIn = e.prevIn;
    } else {
      t.lastIn = e.prevIn;
    }
    e.prevIn = e.nextIn = null;
    t.inDegree--;
  }

  private void dropNode(Node2 v) {
    // Removes by index, then renumbers the nodes behind it. Removing index 1 of 4 moves indices 2
    // and 3 to 1 and 2.
    nodeList.remove(v.index);
    for (int i = v.index; i < nodeList.size(); i++) {
      ((Node2) nodeList.get(i)).index = i;
    }
    // graph is cleared but owner is kept, which is what reInsertNode checks.
    v.graph = null;
  }

  private void dropEdge(Edge e) {
    // Unlinked from both node lists before it leaves the edge sequence.
    unlinkOut(e);
    unlinkIn(e);
    edgeList.remove(e.index);
    for (int i = e.index; i < edgeList.size(); i++) {
      ((Edge) edgeList.get(i)).index = i;
    }
    e.graph = null;
  }

  /** Creates a new node. */
  public Node2 createNode() {
    Node2 v = new Node2(this);
    // Fired after registration, so listeners see the node with its index.
    fireGraphEvent(GraphEvent.NODE_CREATION, v);
    return v;
  }

  public Node2 newNode() {
    return createNode();
  }

  public Node2 addNode() {
    return createNode();
  }

  /** Creates a new edge from s to t, appended to the edge lists of both nodes. */
  public Edge createEdge(Node2 s, Node2 t) {
    Edge e = new Edge(this, s, t);
    fireGraphEvent(GraphEvent.EDGE_CREATION, e);
    return e;
  }

  /**
   * Creates a new edge from s to t, put after or before sRef in the outgoing list of s and after
   * or before tRef in the incoming list of t (see {@link Edge#AFTER}, {@link Edge#BEFORE}).
   */
  public Edge createEdge(Node2 s, Edge sRef, Node2 t, Edge tRef, int sDir, int tDir) {
    Edge e = new Edge(this, s, sRef, t, tRef, sDir, tDir);
    fireGraphEvent(GraphEvent.EDGE_CREATION, e);
    return e;
  }

  public Edge newEdge(Node2 s, Node2 t) {
    return createEdge(s, t);
  }

  public Edge addEdge(Node2 s, Node2 t) {
    return createEdge(s, t);
  }

  public Edge connect(Node2 s, Node2 t) {
    return createEdge(s, t);
  }

  /** Removes the node together with all its edges. */
  public void removeNode(Node2 v) {
    // A node not in this graph is ignored, including one that was already removed.
    if (v.graph != this) {
      return;
    }
    // The edge removals and the node removal form one pre/post group. finally closes it even if a
    // listener throws.
    firePreEvent();
    try {
      // Always takes the current head, since each removal moves firstOut on. A self-loop leaves
      // with the outgoing edges.
      while (v.firstOut != null) {
        removeEdge(v.firstOut);
      }
      while (v.firstIn != null) {
        removeEdge(v.firstIn);
      }
      // At this point the node is still in the graph and has no edges left.
      fireGraphEvent(GraphEvent.PRE_NODE_REMOVAL, v);
      dropNode(v);
      fireGraphEvent(GraphEvent.POST_NODE_REMOVAL, v);
    } finally {
      firePostEvent();
    }
  }

  public void deleteNode(Node2 v) {
    removeNode(v);
  }

  /** Removes the edge. */
  public void removeEdge(Edge e) {
    // An edge that is not in this graph is ignored.
    if (e.graph != this) {
      return;
    }
    // A single edge removal sends no pre/post group of its own.
    fireGraphEvent(GraphEvent.PRE_EDGE_REMOVAL, e);
    dropEdge(e);
    fireGraphEvent(GraphEvent.POST_EDGE_REMOVAL, e);
  }

  public void deleteEdge(Edge e) {
    removeEdge(e);
  }

  /** Puts a removed node back into this graph, without edges. */
  public void reInsertNode(Node2 v) {
    // Only a removed node created by this graph can come back. It returns at the end of the
    // sequence, without edges.
    if (v.owner != this || v.graph != null) {
      throw new IllegalArgumentException("node cannot be reinserted into this graph");
    }
    registerNode(v);
    fireGraphEvent(GraphEvent.NODE_REINSERTION, v);
  }

  public void reinsertNode(Node2 v) {
    reInsertNode(v);
  }

  public void restoreNode(Node2 v) {
    reInsertNode(v);
  }

  /** Puts a removed edge back into this graph; both its end nodes must be in the graph. */
  public void reInsertEdge(Edge e) {
    // The edge's end nodes must be put back first. The edge is appended to both lists, not
    // returned to its old place.
    if (e.owner != this || e.graph != null || e.source.graph != this || e.target.graph != this) {
      throw new IllegalArgumentException("edge cannot be reinserted into this graph");
    }
    registerEdge(e, e.source, null, Edge.AFTER, e.target, null, Edge.AFTER);
    fireGraphEvent(GraphEvent.EDGE_REINSERTION, e);
  }

  public void reinsertEdge(Edge e) {
    reInsertEdge(e);
  }

  public void restoreEdge(Edge e) {
    reInsertEdge(e);
  }

  /** Removes the node and its edges without telling the graph listeners. */
  public void hideNode(Node2 v) {
    // Same steps as removeNode, but no event is sent, not even for the edges.
    if (v.graph != this) {
      return;
    }
    while (v.firstOut != null) {
      dropEdge(v.firstOut);
    }
    while (v.firstIn != null) {
      dropEdge(v.firstIn);
    }
    dropNode(v);
  }

  /** Removes the edge without telling the graph listeners. */
  public void hideEdge(Edge e) {
    if (e.graph == this) {
      dropEdge(e);
    }
  }

  /**
   * Gives the edge new end nodes. In the outgoing list of the new source it is put after or
   * before sRef, in the incoming list of the new target after or before tRef.
   */
  public void changeEdge(Edge e, Node2 s, Edge sRef, int sDir, Node2 t, Edge tRef, int tDir) {
    // Checked before the pre event, so a rejected change sends no event.
    if (s.graph != this || t.graph != this) {
      throw new IllegalArgumentException("the end nodes of the edge are not in this graph");
    }
    fireGraphEvent(GraphEvent.PRE_EDGE_CHANGE, e);
    unlinkOut(e);
    unlinkIn(e);
    e.source = s;
    e.target = t;
    // A reference equal to e is unlinked by now, so it counts as no reference. The edge keeps its
    // index.
    linkOut(e, sRef == e ? null : sRef, sDir);
    linkIn(e, tRef == e ? null : tRef, tDir);
    fireGraphEvent(GraphEvent.POST_EDGE_CHANGE, e);
  }

  /** Gives the edge new end nodes; it is appended to their edge lists. */
  public void changeEdge(Edge e, Node2 s, Node2 t) {
    changeEdge(e, s, null, Edge.AFTER, t, null, Edge.AFTER);
  }

  public void relinkEdge(Edge e, Node2 s, Node2 t) {
    changeEdge(e, s, t);
  }

  public void reconnect(Edge e, Node2 s, Node2 t) {
    changeEdge(e, s, t);
  }

  public void reconnectEdge(Edge e, Node2 s, Node2 t) {
    changeEdge(e, s, t);
  }

  public void setEndpoints(Edge e, Node2 s, Node2 t) {
    changeEdge(e, s, t);
  }

  /** Turns the edge around. */
  public void reverseEdge(Edge e) {
    // The ends are swapped, and the edge goes to the end of both new lists.
    changeEdge(e, e.target, e.source);
  }

  public void reverse(Edge e) {
    reverseEdge(e);
  }

  /** Removes all nodes and edges. */
  public void clear() {
    // One outer group; each removeNode nests its own pre/post pair inside it.
    firePreEvent();
    try {
      // Goes backwards, so each removal takes the last node and no other node is renumbered.
      for (int i = nodeList.size() - 1; i >= 0; i--) {
        removeNode((Node2) nodeList.get(i));
      }
    } finally {
      firePostEvent();
    }
  }

  /** Moves the node to the front of the node sequence. */
  public void moveToFirst(Node2 v) {
    // No event is sent, and v must be in this graph. Moving index 2 of 3 to the front makes the
    // former 0 and 1 into 1 and 2.
    nodeList.remove(v.index);
    nodeList.add(0, v);
    renumberNodes();
  }

  /** Moves the node to the end of the node sequence. */
  public void moveToLast(Node2 v) {
    nodeList.remove(v.index);
    nodeList.add(v);
    renumberNodes();
  }

  /** Moves the edge to the front of its source's outgoing list and its target's incoming list. */
  public void moveToFirst(Edge e) {
    // Only the node lists change; the edge index and the edge sequence stay, and no event is sent.
    unlinkOut(e);
    unlinkIn(e);
    linkOut(e, null, Edge.BEFORE);
    linkIn(e, null, Edge.BEFORE);
  }

  /** Moves the edge to the end of its source's outgoing list and its target's incoming list. */
  public void moveToLast(Edge e) {
    unlinkOut(e);
    unlinkIn(e);
    linkOut(e, null, Edge.AFTER);
    linkIn(e, null, Edge.AFTER);
  }

  public void moveFirst(Edge e) {
    moveToFirst(e);
  }

  public void moveLast(Edge e) {
    moveToLast(e);
  }

  private void renumberNodes() {
    for (int i = 0; i < nodeList.size(); i++) {
      ((Node2) nodeList.get(i)).index = i;
    }
  }

  /**
   * Sorts the outgoing edges of every node with the first comparator and the incoming edges with
   * the second; a null comparator leaves those lists as they are.
   */
  public void sortEdges(Comparator outComparator, Comparator inComparator) {
    for (int i = 0; i < nodeList.size(); i++) {
      ((Node2) nodeList.get(i)).sortEdges(outComparator, inComparator);
    }
  }

  public void setEdgeOrder(Comparator outComparator, Comparator inComparator) {
    sortEdges(outComparator, inComparator);
  }

  public void setEdgeOrders(Comparator outComparator, Comparator inComparator) {
    sortEdges(outComparator, inComparator);
  }

  //---------------------------------------------------------------- queries

  public int nodeCount() {
    return nodeList.size();
  }

  public int getNodeCount() {
    return nodeList.size();
  }

  public int numberOfNodes() {
    return nodeList.size();
  }

  public int numNodes() {
    return nodeList.size();
  }

  public int edgeCount() {
    return edgeList.size();
  }

  public int getEdgeCount() {
    return edgeList.size();
  }

  public int numberOfEdges() {
    return edgeList.size();
  }

  public int arcCount() {
    return edgeList.size();
  }

  /** Node indices are below this bound; it equals the node count. */
  public int nodeIndexBound() {
    // Equals the count because removal renumbers, so arrays of this size fit every index.
    return nodeList.size();
  }

  public int nodeIndexLimit() {
    return nodeList.size();
  }

  public int getNodeIndexBound() {
    return nodeList.size();
  }

  public int getNodeIndexLimit() {
    return nodeList.size();
  }

  public int nodeIdBound() {
    return nodeList.size();
  }

  public int nodeIdCount() {
    return nodeList.size();
  }

  public int maxNodeIndex() {
    return nodeList.size();
  }

  public int nodeCapacity() {
    return nodeList.size();
  }

  /** Edge indices are below this bound; it equals the edge count. */
  public int edgeIndexBound() {
    return edgeList.size();
  }

  public int edgeIndexLimit() {
    return edgeList.size();
  }

  public int getEdgeIndexLimit() {
    return edgeList.size();
  }

  public int edgeIdCount() {
    return edgeList.size();
  }

  public int edgeCapacity() {
    return edgeList.size();
  }

  public int getEdgeCapacity() {
    return edgeList.size();
  }

  public boolean isEmpty() {
    return nodeList.isEmpty();
  }

  public boolean contains(Node2 v) {
    return v.graph == this;
  }

  public boolean contains(Edge e) {
    return e.graph == this;
  }

  public boolean containsNode(Node2 v) {
    return v.graph == this;
  }

  public boolean containsEdge(Edge e) {
    return e.graph == this;
  }

  /** Returns whether an edge from s to t exists. */
  public boolean containsEdge(Node2 s, Node2 t) {
    return s.getEdgeTo(t) != null;
  }

  /** Returns an edge from s to t, or null if there is none. */
  public Edge getEdge(Node2 s, Node2 t) {
    return s.getEdgeTo(t);
  }

  public Edge findEdge(Node2 s, Node2 t) {
    return s.getEdgeTo(t);
  }

  public Node2 firstNode() {
    return nodeList.isEmpty() ? null : (Node2) nodeList.get(0);
  }

  public Edge firstEdge() {
    return edgeList.isEmpty() ? null : (Edge) edgeList.get(0);
  }

  public Edge lastEdge() {
    return edgeList.isEmpty() ? null : (Edge) edgeList.get(edgeList.size() - 1);
  }

  public Node2 getNode(int index) {
    // Throws IndexOutOfBoundsException outside 0 to nodeCount() - 1.
    return (Node2) nodeList.get(index);
  }

  public Edge getEdge(int index) {
    return (Edge) edgeList.get(index);
  }

  /** Returns the nodes in index order. */
  public Node2[] getNodeArray() {
    return (Node2[]) nodeList.toArray(new Node2[nodeList.size()]);
  }

  public Node2[] nodeArray() {
    return getNodeArray();
  }

  /** Returns the edges in index order. */
  public Edge[] getEdgeArray() {
    return (Edge[]) edgeList.toArray(new Edge[edgeList.size()]);
  }

  /** Returns a cursor over the nodes, in index order as they are when the cursor is made. */
  public NodeCursor nodes() {
    // The cursor walks a snapshot, so nodes removed in the meantime are still visited.
    return new NodeArrayCursor(getNodeArray());
  }

  public NodeCursor nodeIterator() {
    return nodes();
  }

  public NodeCursor nodeCursor() {
    return nodes();
  }

  public NodeCursor getNodes() {
    return nodes();
  }

  public NodeCursor getNodeIterator() {
    return nodes();
  }

  /** Returns a cursor over the edges, in index order as they are when the cursor is made. */
  public EdgeCursor edges() {
    return new EdgeArrayCursor(getEdgeArray());
  }

  public EdgeCursor edgeCursor() {
    return edges();
  }

  public EdgeCursor getEdges() {
    return edges();
  }

  public EdgeCursor getEdgeCursor() {
    return edges();
  }

  public EdgeCursor arcs() {
    return edges();
  }

  public EdgeCursor newEdgeCursor() {
    return edges();
  }

  /** Returns a list of all nodes. */
  public NodeList nodeList() {
    return new NodeList(nodes());
  }

  /** Clears the mark of the edge; nothing in the program marks edges, so there is none. */
  public void clearEdgeMark(Edge e) {
  }

  //---------------------------------------------------------------- node and edge maps

  /** Creates a map for values per node; it is registered with the graph until disposed. */
  public NodeIntMap createNodeMap() {
    // The same HashDataMap class serves as both node map and edge map.
    HashDataMap m = new HashDataMap();
    nodeMaps.add(m);
    return m;
  }

  public Adjacency newNodeMap() {
    HashDataMap m = new HashDataMap();
    nodeMaps.add(m);
    return m;
  }

  public NodeIntMap createNodeIntMap() {
    return createNodeMap();
  }

  public NodeIntMap newNodeIntMap() {
    return createNodeMap();
  }

  public NodeIntMap allocNodeIntMap() {
    return createNodeMap();
  }

  public NodeIntMap nodeMap() {
    return createNodeMap();
  }

  /** Creates a map for values per edge; it is registered with the graph until disposed. */
  public EdgeMap createEdgeMap() {
    HashDataMap m = new HashDataMap();
    edgeMaps.add(m);
    return m;
  }

  public Adjacency newEdgeMap() {
    HashDataMap m = new HashDataMap();
    edgeMaps.add(m);
    return m;
  }

  public EdgeMap edgeMap() {
    return createEdgeMap();
  }

  /** Unregisters a node map made by this graph. */
  public void disposeNodeMap(NodeIntMap map) {
    // A map not made by this graph is ignored.
    nodeMaps.remove(map);
  }

  public void disposeNodeIntMap(NodeIntMap map) {
    disposeNodeMap(map);
  }

  public void releaseNodeMap(NodeIntMap map) {
    disposeNodeMap(map);
  }

  public void releaseNodeIntMap(NodeIntMap map) {
    disposeNodeMap(map);
  }

  public void freeNodeIntMap(NodeIntMap map) {
    disposeNodeMap(map);
  }

  public void release(NodeIntMap map) {
    disposeNodeMap(map);
  }

  /** Unregisters an edge map made by this graph. */
  public void disposeEdgeMap(EdgeMap map) {
    edgeMaps.remove(map);
  }

  public void releaseEdgeMap(EdgeMap map) {
    disposeEdgeMap(map);
  }

  public void freeEdgeMap(EdgeMap map) {
    disposeEdgeMap(map);
  }

  public void removeEdgeMap(EdgeMap map) {
    disposeEdgeMap(map);
  }

  public void recycle(EdgeMap map) {
    disposeEdgeMap(map);
  }

  /** Returns the node maps made by this graph and not yet disposed. */
  public NodeIntMap[] nodeMaps() {
    return (NodeIntMap[]) nodeMaps.toArray(new NodeIntMap[nodeMaps.size()]);
  }

  /** Returns the edge maps made by this graph and not yet disposed. */
  public EdgeMap[] edgeMaps() {
    return (EdgeMap[]) edgeMaps.toArray(new EdgeMap[edgeMaps.size()]);
  }

  //---------------------------------------------------------------- data providers

  /** Registers a data provider under the key, replacing one registered before. */
  public void addDataProvider(Object key, CostFunction provider) {
    // Replaces the provider for a key while keeping the key's first registration position.
    dataProviders.put(key, provider);
  }

  public void setDataProvider(Object key, CostFunction provider) {
    addDataProvider(key, provider);
  }

  public void setAttribute(Object key, CostFunction provider) {
    addDataProvider(key, provider);
  }

  /** Returns the data provider registered under the key, or null. */
  public CostFunction getDataProvider(Object key) {
    // Returns null for a key that was never registered or has been removed.
    return (CostFunction) dataProviders.get(key);
  }

  public CostFunction getAttribute(Object key) {
    return getDataProvider(key);
  }

  public CostFunction getProperty(Object key) {
    return getDataProvider(key);
  }

  public CostFunction getCostFunction(Object key) {
    return getDataProvider(key);
  }

  public CostFunction getData(Object key) {
    return getDataProvider(key);
  }

  /** Removes the data provider registered under the key. */
  public void removeDataProvider(Object key) {
    dataProviders.remove(key);
  }

  public void removeProperty(Object key) {
    removeDataProvider(key);
  }

  public void removeData(Object key) {
    removeDataProvider(key);
  }

  /** Returns the keys of the registered data providers, in registration order. */
  public Object[] getDataProviderKeys() {
    return dataProviders.keySet().toArray();
  }

  public Object[] attributeKeys() {
    return getDataProviderKeys();
  }

  //---------------------------------------------------------------- listeners

  public void addGraphListener(GraphListener l) {
    graphListeners.add(l);
  }

  public void removeGraphListener(GraphListener l) {
    graphListeners.remove(l);
  }

  public boolean hasListeners() {
    return !graphListeners.isEmpty();
  }

  /** Tells every graph listener of the event. */
  public void fireGraphEvent(GraphEvent e) {
    // Listeners are copied first. Additions and removals made during the event apply from the next
    // event.
    Object[] ls = graphListeners.toArray();
    for (int i = 0; i < ls.length; i++) {
      ((GraphListener) ls[i]).onEvent(e);
    }
  }

  protected void fireGraphEvent(byte type, Object element) {
    // No event object is made when no one listens. The public overload above sends every time it
    // is called.
    if (hasListeners()) {
      fireGraphEvent(new GraphEvent(this, type, element));
    }
  }

  /** Opens a group of events; listeners get the matching post event from firePostEvent. */
  public void firePreEvent() {
    // Groups may nest, as clear wraps each removeNode's own pair.
    fireGraphEvent(GraphEvent.PRE_EVENT, this);
  }

  /** Closes a group of events opened by firePreEvent. */
  public void firePostEvent() {
    fireGraphEvent(GraphEvent.POST_EVENT, this);
  }

  public void beginUpdate() {
    firePreEvent();
  }

  public void endUpdate() {
    firePostEvent();
  }

  public void beginChange() {
    firePreEvent();
  }

  public String toString() {
    return getClass().getName() + " (" + nodeCount() + " nodes, " + edgeCount() + " edges)";
  }

  //---------------------------------------------------------------- cursors

  /** Cursor over a fixed array of nodes. */
  static class NodeArrayCursor extends IndexCursor implements NodeCursor {
    private final Node2[] nodes;

    NodeArrayCursor(Node2[] nodes) {
      this.nodes = nodes;
    }

    public Node2 node() {
      return nodes[pos];
    }

    public int size() {
      return nodes.length;
    }
  }

  /** Cursor over a fixed array of edges. */
  static class EdgeArrayCursor extends IndexCursor implements EdgeCursor {
    private final Edge[] edges;

    EdgeArrayCursor(Edge[] edges) {
      this.edges = edges;
    }

    public Edge edge() {
      return edges[pos];
    }

    public int size() {
      return edges.length;
    }
  }

  /** Node cursor over the elements of a general cursor, which must all be nodes. */
  private static class NodeList2Cursor implements NodeIterator {
    private final PathCursor c;

    NodeList2Cursor(PathCursor c) {
      this.c = c;
    }

    public boolean ok() {
      return c.ok();
    }

    public void next() {
      c.next();
    }

    public void prev() {
      c.prev();
    }

    public void toFirst() {
      c.toFirst();
    }

    public void toLast() {
      c.toLast();
    }

    public Node2 node() {
      // The cast fails if the wrapped cursor yields something that is not a node.
      return (Node2) c.current();
    }

    public int size() {
      return c.size();
    }
  }
}
