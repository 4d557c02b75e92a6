package com.welneria.obf.paths;

import com.welneria.obf.graph.core.ArcList;
import com.welneria.obf.graph.core.CostFunction;
import com.welneria.obf.graph.core.Edge;
import com.welneria.obf.graph.core.EdgeCursor;
import com.welneria.obf.graph.core.EdgeMap;
import com.welneria.obf.graph.core.Graph;
import com.welneria.obf.graph.core.ListCell;
import com.welneria.obf.graph.core.Node;
import com.welneria.obf.graph.core.NodeIntMap;
import com.welneria.obf.graph.core.NodeIterator;
import com.welneria.obf.graph.core.NodeList;
import com.welneria.obf.graph.core.ObjectList;
import com.welneria.obf.graph.util.ArrayNodeMaps;
import com.welneria.obf.graph.util.UnitWeights;

public class GraphPaths {
  /**
   * Extracts a path from <code>source</code> to <code>sink</code>, if
   * <code>sink</code> is reachable from <code>source</code>.
   * 
   * @param directed
   *          treat graph as directed?
   */
  public static ArcList extractPath(Graph graph, Node source, Node sink,
      boolean directed) {
    // The path is filled by push while walking back from sink, so it ends in sink-to-source order
    // as far as push places edges.
    final ArcList path = new ArcList();
    final NodeIntMap predEdges = graph.newNodeIntMap();
    DfsVisitor all = new DfsVisitor() {
      public void onTreeEdge(Edge h, Node child) {
        predEdges.setObject(child, h);
      }
    };
    // Only directed searches run reversed; an undirected search follows edges either way.
    all.setReverse(directed);
    all.setRecursive(false);
    all.searchFrom(graph, source);
    // Construct the path.
    Edge h = (Edge) predEdges.getObject(sink);
    if (h != null) {
      path.push(h);
      Node p = h.opposite(sink);
      // Stops at the first node without a recorded tree edge; when the search reached sink, that
      // node is source.
      while (predEdges.getObject(p) != null) {
        h = (Edge) predEdges.getObject(p);
        if (h != null) {
          p = h.opposite(p);
          path.push(h);
        }
      }
      // If we didn't succeed, empty the path.
      if (p != source)
        path.clear();
    }
    // The map came from the graph and is handed back on every path, reached or not.
    graph.releaseNodeIntMap(predEdges);
    return path;
  }

  /**
   * Calculate an undirected path in the longest possible length.
   * 
   * @return an undirected path, possibly of length 0.
   */
  public static ArcList longestPath(Graph graph) {
    // Indexed by node.index(), so indices are assumed to lie below nodeCount().
    final NodeInfo[] infos = new NodeInfo[graph.nodeCount()];
    for (int i = 0; i < infos.length; ++i)
      infos[i] = new NodeInfo();
    DfsVisitor query = new DfsVisitor() {
      protected void onTreeEdge(Edge h, Node a) {
        Node b = h.opposite(a);

        NodeInfo bi = infos[b.index()];
        NodeInfo ai = infos[a.index()];

        // Keeps the two longest chains ending at b via different edges; an old best drops to
        // second. Example: best 3, new 5 gives best 5, second 3.
        if (ai.bestLength + 1 > bi.bestLength) {
          bi.secondLength = bi.bestLength;
          bi.secondEdge = bi.bestEdge;
          bi.bestLength = ai.bestLength + 1;
          bi.bestEdge = h;
        } else if (ai.bestLength + 1 > bi.secondLength) {
          bi.secondLength = ai.bestLength + 1;
          bi.secondEdge = h;
        }
      }
    };
    query.setReverse(false);
    query.searchAll(graph);

    int bestBend = -1;
    Node bestBendNode = null;

    NodeIterator nodes = graph.nodes();
    while (nodes.hasNext()) {
      Node node = nodes.node();
      NodeInfo ni = infos[node.index()];
      // The longest path bending at a node joins its best and second chains; bestBend starts at -1
      // so the first node always wins.
      if (ni.bestLength + ni.secondLength > bestBend) {
        bestBend = ni.bestLength + ni.secondLength;
        bestBendNode = node;
      }
      nodes.advance();
    }

    ArcList path = new ArcList();

    // An empty graph leaves bestBendNode null and this throws.
    Node p = bestBendNode;
    Edge h = infos[p.index()].bestEdge;
    while (h != null) {
      path.addFirst(h);
      p = h.opposite(p);
      h = infos[p.index()].bestEdge;
    }

    // The second chain is appended after the best one; beyond the bend only best edges are
    // followed.
    p = bestBendNode;
    h = infos[p.index()].secondEdge;
    while (h != null) {
      path.addLast(h);
      p = h.opposite(p);
      h = infos[p.index()].bestEdge;
    }
    return path;
  }

  /**
   * Computes maximum weight path distances from <code>gSource</code>, visiting
   * the nodes in topological order. Edges not flagged as <code>allowed</code>
   * are ignored. Every node starts at -100, the source at 0.
   */
  public static void computeDistances(Graph g, Node gSource, EdgeMap edgeCosts,
      NodeIntMap distanceOut, EdgeMap allowed) {
    // Nodes are relaxed in topological order, so every predecessor is final before a node's
    // outgoing edges are used.
    NodeList l = TopologicalSort.topologicalSort(g);
    for (NodeIterator k = l.iterator(); k.hasNext();) {
      // -100 is the "unreached" marker; edges leaving an unreached node are not followed.
      distanceOut.setDouble(k.node(), -100.0);
      k.advance();
    }
    distanceOut.setDouble(gSource, 0.0);

    for (NodeIterator k = l.iterator(); k.hasNext();) {
      Node n = k.node();
      double cc = distanceOut.getDouble(n);
      for (EdgeCursor gC = n.incidentEdges(); gC.hasNext();) {
        Edge h = gC.edge();
        if (cc != -100.0 && allowed.getBool(h)
            && cc + edgeCosts.getDouble(h) > distanceOut.getDouble(h.target()))
          distanceOut.setDouble(h.target(), cc + edgeCosts.getDouble(h));
        gC.advance();
      }
      k.advance();
    }
  }

  /**
   * Same as {@link #minCostFlow(Graph, CostFunction)} with every edge weighing
   * one.
   */
  public static ArcList minCostFlowUnit(Graph g) {
    // The key is ignored; every edge costs 1, so the result is the path with most edges.
    return minCostFlow(g, new UnitWeights() {
      public int getInt(Object edgeToken) {
        return 1;
      }
    });
  }

  /**
   * Computes a path of maximal total weight in a directed acyclic graph. A
   * temporary source is joined to every node without incoming edges and every
   * node without outgoing edges is joined to a temporary sink; both are removed
   * again afterwards.
   */
  public static ArcList minCostFlow(Graph g, CostFunction edgeCosts) {
    // s and t are removed at the end; maps are released after removal.
    Node s = g.addNode();
    Node t = g.addNode();

    NodeIntMap from = g.newNodeIntMap();
    NodeIntMap flow = g.newNodeIntMap();
    EdgeMap costs = g.newEdgeMap();

    for (EdgeCursor gC = g.edges(); gC.hasNext();) {
      costs.setInt(gC.edge(), edgeCosts.getInt(gC.edge()));
      gC.advance();
    }

    // Every real node and t start at -1 while s keeps the map's default value, so paths from s
    // win.
    flow.setInt(t, -1);
    for (NodeIterator i = g.nodes(); i.hasNext();) {
      Node n = i.node();
      if (n != s && n != t) {
        flow.setInt(n, -1);
        // Degrees are read while edges to s and t are being added, so a node's degree may already
        // include them.
        if (n.inDegree() == 0) // new source
          costs.setInt(g.addEdge(s, n), 0);
        if (n.outDegree() == 0) // new sink
          costs.setInt(g.addEdge(n, t), 0);
      }
      i.advance();
    }
    NodeList x = TopologicalSort.topologicalSort(g);
    while (!x.isEmpty()) {
      Node q = x.poll();
      int cost = flow.getInt(q);
      for (EdgeCursor j = q.incidentEdges(); j.hasNext();) {
        Edge e = j.edge();
        Node w = e.target();
        int wCost = flow.getInt(w);
        if (cost + costs.getInt(e) > wCost) {
          flow.setInt(w, cost + costs.getInt(e));
          from.setObject(w, e);
        }
        j.advance();
      }
    }

    // Walk back from the sink along the best predecessor edges.
    ArcList path = new ArcList();
    // Fails with a null cast if t got no predecessor edge, for instance in a graph without real
    // nodes.
    Node p = ((Edge) from.getObject(t)).source();
    while (p != s) {
      Edge h = (Edge) from.getObject(p);
      if (h.source() != s)
        path.addFirst(h);
      p = h.source();
    }

    g.removeNode(s);
    g.removeNode(t);
    g.releaseNodeIntMap(flow);
    g.releaseNodeIntMap(from);
    g.releaseEdgeMap(costs);

    return path;
  }

  /**
   * Converts an edge path into the sequence of nodes it passes through.
   */
  public static NodeList pathToNodes(ArcList path) {
    NodeList nodes = new NodeList();
    if (!path.isEmpty()) {
      ListCell cell = path.firstCell();
      Edge first = (Edge) cell.value();
      // With one edge there is no neighbour to orient by, so source-then-target order is used.
      if (path.size() > 1) {
        ListCell nextCell = cell.next();
        Edge second = (Edge) nextCell.value();
        Node p;
        // Orient the first edge so that it ends at a node of the second edge.
        if (first.source() != second.source()
            && first.source() != second.target()) {
          nodes.add(first.source());
          nodes.add(first.target());
          p = first.target();
        } else {
          nodes.add(first.target());
          nodes.add(first.source());
          p = first.source();
        }
        // Starts at the second edge; each next node is the far end from the previous one.
        for (; nextCell != null; nextCell = nextCell.next()) {
          p = ((Edge) nextCell.value()).opposite(p);
          nodes.add(p);
        }
      } else {
        nodes.add(first.source());
        nodes.add(first.target());
      }
    }
    return nodes;
  }

  /**
   * Tells whether <code>target</code> is reached from <code>source</code> when
   * the nodes are visited in <code>order</code> and only allowed edges are
   * followed. Propagation stops when <code>target</code> comes up in the order.
   */
  public static boolean reachable(Graph g, NodeList order, Node source,
      Node target, EdgeMap allowed) {
    NodeIntMap flow = g.newNodeIntMap();
    for (NodeIterator i = g.nodes(); i.hasNext();) {
      flow.setBool(i.node(), false);
      i.advance();
    }
    flow.setBool(source, true);
    for (NodeIterator i = order.iterator(); i.hasNext();) {
      Node a = i.node();
      // Stopping here means edges leaving target never spread, and nodes after it in order are
      // never expanded.
      if (a.equals(target)) break;
      if (flow.getBool(a)) {
        for (EdgeCursor j = a.incidentEdges(); j.hasNext();) {
          Edge h = j.edge();
          if (allowed.getBool(h)) {
            flow.setBool(h.target(), true);
          }
          j.advance();
        }
      }
      i.advance();
    }
    boolean ok = flow.getBool(target);
    g.releaseNodeIntMap(flow);

    return ok;
  }

  /**
   * Mark edges on a path from <code>v</code> to <code>w</code>: an edge is
   * marked if its source is reachable from <code>v</code> and <code>w</code>
   * is reachable from its target.
   */
  public static final void markEdgesOnPaths(Graph g, Node v, Node w,
      EdgeMap edgeMap) {
    boolean[] fromVMap = new boolean[g.nodeIndexBound()];
    // Both marks use recursion along out or in edges, so very long chains can overflow the stack.
    markForward(v, fromVMap);
    boolean[] toWMap = new boolean[g.nodeIndexBound()];
    markBackward(w, toWMap);

    for (EdgeCursor k = g.edges(); k.hasNext();) {
      Edge h = k.edge();
      edgeMap.setBool(h, fromVMap[h.source().index()]
          && toWMap[h.target().index()]);
      k.advance();
    }
  }

  /**
   * Splits an undirected or directed graph into chains.
   * 
   * @param directed
   *          <code>true</code> if in *and* out degree of each inner node must
   *          be 1, otherwise its degree must be 2.
   */
  public static ArcList[] splitIntoChains(Graph graph, boolean directed) {
    ObjectList result = new ObjectList();
    // The array is sized by nodeIndexBound so any node index fits.
    NodeIntMap isVisited = ArrayNodeMaps.booleanMap(new boolean[graph
        .nodeIndexBound()]);
    NodeIterator nodes = graph.nodes();
    while (nodes.hasNext()) {
      Node a = nodes.node();
      visit: {
        if (!isVisited.getBool(a)) {
          ArcList chain = new ArcList();
          // Only nodes of inner degree start a chain; chains through such nodes come out whole,
          // ends excluded.
          if (isChainNode(a, directed)) {
            // Start at connecting node and traverse the chain out.
            isVisited.setBool(a, true);
            Edge h = otherEdge(a, null);
            // A self-loop leaves the node by the same edge, so no chain is built and nothing is
            // added.
            if (h.isLoop())
              break visit;
            Edge i = otherEdge(a, h);
            Node b = h.opposite(a);
            chain.addFirst(h);
            // The visited check stops the walk when a closed cycle of chain nodes returns to its
            // start.
            while (isChainNode(b, directed) && !isVisited.getBool(b)) {
              isVisited.setBool(b, true);
              h = otherEdge(b, h);
              chain.addFirst(h);
              b = h.opposite(b);
            }
            // Traverse other arc.
            if (b != a)
              chain.addLast(i);
            b = i.opposite(a);
            while (isChainNode(b, directed) && !isVisited.getBool(b)) {
              isVisited.setBool(b, true);
              i = otherEdge(b, i);
              chain.addLast(i);
              b = i.opposite(b);
            }
          }
          if (chain.size() > 0)
            result.add(chain);
        }
      }
      nodes.advance();
    }
    return (ArcList[]) result.toArray(new ArcList[result.size()]);
  }

  static final boolean isChainNode(Node a, boolean directed) {
    if (directed)
      return a.inDegree() == 1 && a.outDegree() == 1;
    else
      return a.degree() == 2;
  }

  /**
   * Checks first and last in and out edges, so it sees every edge only when the node has at most
   * two.
   */
  static final Edge otherEdge(Node n, Edge notThis) {
    Edge b = null;
    if ((b = n.firstIn()) != null && b != notThis)
      ;
    else if ((b = n.firstOut()) != null && b != notThis)
      ;
    else if ((b = n.lastIn()) != null && b != notThis)
      ;
    else if ((b = n.lastOut()) != null && b != notThis)
      ;
    else
      throw new IllegalStateException("otherEdge failed");
    return b;
  }

  private static void markForward(Node a, boolean[] nodeMap) {
    nodeMap[a.index()] = true;
    for (Edge h = a.firstOut(); h != null; h = h.nextOut()) {
      Node b = h.target();
      if (!nodeMap[b.index()])
        markForward(b, nodeMap);
    }
  }

  private static boolean allDegreesMatch(Graph g, boolean directed) {
    if (directed) {
      for (NodeIterator k = g.nodes(); k.hasNext();) {
        if (k.node().inDegree() != 1 || k.node().outDegree() != 1)
          return false;
        k.advance();
      }
    }
    else {
      for (NodeIterator k = g.nodes(); k.hasNext();) {
        if (k.node().degree() != 2)
          return false;
        k.advance();
      }
    }
    return true;
  }

  private static void markBackward(Node a, boolean[] nodeMap) {
    nodeMap[a.index()] = true;
    for (Edge h = a.firstIn(); h != null; h = h.nextIn()) {
      Node b = h.source();
      if (!nodeMap[b.index()])
        markBackward(b, nodeMap);
    }
  }
  
  /**
   * Longest and second longest chain lengths ending at a node, with their last edges.
   */
  private static class NodeInfo {
    Edge bestEdge, secondEdge;
    int bestLength, secondLength;
  }
}
