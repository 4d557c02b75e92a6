package com.welneria.obf.paths;

import com.welneria.obf.graph.core.ArcList;
import com.welneria.obf.graph.core.CostFunction;
import com.welneria.obf.graph.core.Edge;
import com.welneria.obf.graph.core.EdgeCursor;
import com.welneria.obf.graph.core.EdgeMap;
import com.welneria.obf.graph.core.Graph;
import com.welneria.obf.graph.core.Node;
import com.welneria.obf.graph.core.NodeIntMap;
import com.welneria.obf.graph.core.NodeIterator;
import com.welneria.obf.graph.util.ArcArrayFunction;
import com.welneria.obf.graph.util.ArrayNodeMaps;
import com.welneria.obf.graph.util.queue.HeapSearchFrontier;

/**
 * Collection of edge marking algorithms.
 */
public class EdgeMarking {
  /**
   * This is a special case of the <code>markEdgesByCost</code> algorithm. All
   * edge costs are one.
   */
  public static void markEdgesUnitCost(Graph g, EdgeMap edgeMap) {
    // The constant 1.0 is the cost for every edge.
    markEdgesByCost(g, edgeMap, ArcArrayFunction.constant(new Double(1.0)));
  }

  /**
   * Greedy edge marking. A heap holds every node keyed by the smaller of its
   * incoming and outgoing edge cost sums (inSum/outSum). The node with the
   * smallest key is taken out; if its inSum is at least its outSum its
   * unprocessed outgoing edges are marked, otherwise its unprocessed incoming
   * edges. All its unprocessed edges are then taken off the sums of their
   * other endpoints.
   */
  public static void markEdgesByCost(Graph g, EdgeMap edgeMap,
      CostFunction edgeCosts) {
    // Initialize.
    for (EdgeCursor i = g.edges(); i.hasNext();) {
      edgeMap.setBool(i.edge(), false);
      i.advance();
    }
    // done is indexed by edge index and keeps each edge handled once, from whichever end is polled
    // first.
    boolean done[] = new boolean[g.edgeIndexBound()];
    double[] outSum = new double[g.nodeIndexBound()];
    double[] inSum = new double[g.nodeIndexBound()];
    HeapSearchFrontier q = new HeapSearchFrontier(g);
    for (NodeIterator i = g.nodes(); i.hasNext();) {
      Node a = i.node();
      double tinSum = 0, toutSum = 0;
      for (Edge f = a.firstOut(); f != null; f = f.nextOut())
        toutSum += edgeCosts.getDouble(f);
      for (Edge f = a.firstIn(); f != null; f = f.nextIn())
        tinSum += edgeCosts.getDouble(f);
      q.add(a, Math.min(toutSum, tinSum));
      outSum[a.index()] = toutSum;
      inSum[a.index()] = tinSum;
      i.advance();
    }
    // Build up ordering.
    while (!q.isEmpty()) {
      Node a = q.poll();
      // Equal sums mark outgoing edges.
      if (inSum[a.index()] >= outSum[a.index()]) {
        // Mark outgoing edges.
        for (Edge f = a.firstOut(); f != null; f = f.nextOut()) {
          if (!done[f.index()]) {
            Node b = f.target();
            // Subtracting can only lower a neighbour's key, which decreaseKey needs.
            inSum[b.index()] -= edgeCosts.getDouble(f);
            edgeMap.setBool(f, true);
            // Polled nodes keep getting decreaseKey calls; this relies on the frontier ignoring or
            // accepting removed nodes.
            q.decreaseKey(b, Math.min(inSum[b.index()], outSum[b.index()]));
            done[f.index()] = true;
          }
        }
        for (Edge f = a.firstIn(); f != null; f = f.nextIn()) {
          if (!done[f.index()]) {
            Node b = f.source();
            outSum[b.index()] -= edgeCosts.getDouble(f);
            q.decreaseKey(b, Math.min(inSum[b.index()], outSum[b.index()]));
            done[f.index()] = true;
          }
        }
      }
      else { // outSum>inSum
        for (Edge f = a.firstOut(); f != null; f = f.nextOut()) {
          if (!done[f.index()]) {
            Node b = f.target();
            inSum[b.index()] -= edgeCosts.getDouble(f);
            q.decreaseKey(b, Math.min(inSum[b.index()], outSum[b.index()]));
            done[f.index()] = true;
          }
        }
        for (Edge f = a.firstIn(); f != null; f = f.nextIn()) {
          if (!done[f.index()]) {
            Node b = f.source();
            outSum[b.index()] -= edgeCosts.getDouble(f);
            edgeMap.setBool(f, true);
            q.decreaseKey(b, Math.min(inSum[b.index()], outSum[b.index()]));
            done[f.index()] = true;
          }
        }
      }
    }
  }

  /**
   * Numbers the nodes with <code>TopologicalSort.dfsNumberInto</code> and marks
   * every edge whose source has a smaller number than its target. All other
   * edges are unmarked.
   */
  public static void markBackEdges(Graph g, EdgeMap edgeMap) {
    int[] preorder = new int[g.nodeIndexBound()];
    TopologicalSort.dfsNumberInto(g, preorder);
    for (EdgeCursor i = g.edges(); i.hasNext();) {
      Edge h = i.edge();
      edgeMap.setBool(h, false);
      // Marks source-lower edges; edges with equal numbers, such as loops, stay unmarked.
      if (preorder[h.source().index()] < preorder[h.target().index()])
        edgeMap.setBool(h, true);
      i.advance();
    }
  }

  /**
   * Find a single cycle in an undirected or directed graph with a depth-first
   * search over the whole graph. The flag is handed to the search's
   * <code>setReverse</code>.
   */
  public static ArcList findCycle(Graph g, boolean reverse) {
    final ArcList cycle = new ArcList();
    DfsVisitor all = new DfsVisitor() {
      boolean found = false;

      public void onEdge(Edge h, Node member, boolean inPath) {
        if (found)
          return;

        // Reaching a node still on the DFS path closes a cycle through it.
        if (nodeStates.getObject(member) == ON_PATH) {
          found = true;
          int k = cycle.size();
          EdgeCursor j = cycle.cursor();
          j.toLast();
          // Trims trailing path edges that don't touch member, so the rest starts at the cycle's
          // closing point.
          while (j.hasNext() && j.edge().source() != member
              && j.edge().target() != member) {
            j.remove();
            --k;
          }
          // A loop is a one-edge cycle on its own.
          if (h.isLoop())
            cycle.clear();
          else
            while (--k > 0)
              cycle.removeLast();
          cycle.addLast(h);
        }
        else if (inPath) {
          // Extend the current path.
          cycle.addLast(h);
        }
      }

      public void onTreeEdge(Edge h, Node member) {
        if (found)
          return;
        // Drop the last path edge.
        cycle.removeCell(cycle.last());
      }
    };
    all.setReverse(reverse);
    all.searchAll(g);
    return cycle;
  }

  /**
   * Find those edges whose endpoints lie in the same (weakly or strongly)
   * connected component.
   */
  public static final ArcList edgesInSameComponent(Graph g,
      boolean stronglyConnectedComponents) {
    ArcList result = new ArcList();
    int[] preorder = new int[g.nodeIndexBound()];
    // Filled with component labels, not preorder numbers; equal labels mean same component.
    NodeIntMap nodePreorder = ArrayNodeMaps.intMap(preorder);
    if (stronglyConnectedComponents)
      ComponentLabeler.labelStrong(g, nodePreorder);
    else
      ComponentLabeler.labelWeak(g, nodePreorder);
    for (EdgeCursor i = g.edges(); i.hasNext();) {
      Edge h = i.edge();
      if (nodePreorder.getInt(h.source()) == nodePreorder.getInt(h.target()))
        result.add(h);
      i.advance();
    }
    return result;
  }
}
