package com.welneria.obf.paths;

import com.welneria.obf.graph.core.Graph;
import com.welneria.obf.graph.core.Node;
import com.welneria.obf.graph.core.NodeIntMap;
import com.welneria.obf.graph.core.NodeIterator;
import com.welneria.obf.graph.core.NodeList;
import com.welneria.obf.graph.core.ObjectList;
import com.welneria.obf.graph.util.ArrayNodeMaps;
import com.welneria.obf.graph.util.GraphPruner;
import com.welneria.obf.graph.util.queue.DegreeQueue;

/**
 * Splits the nodes of a graph into groups built by
 * {@link PathCover#buildChain(Graph)}.
 */
public class PathCover {
  private PathCover() {
  }

  /**
   * Repeatedly calls {@link PathCover#buildChain(Graph)} and takes the found
   * nodes and their edges out of the graph until it is empty.
   */
  public static NodeList[] decomposePaths(Graph g) {
    ObjectList paths = new ObjectList();
    
    // Removals go through the pruner; pending ones finish after the loop.
    GraphPruner pruner = new GraphPruner(g);
    
    // Each round takes at least one node, because buildChain on a non-empty graph returns some
    // node.
    while (!g.isEmpty()) {
      NodeList path = buildChain(g);
      paths.add(path);
      
      // Take out the edges of the found nodes.
      NodeIterator nodes = path.iterator();
      while (nodes.hasNext()) {
        pruner.removeEdges(nodes.node().incidentEdgeCursor());
        nodes.advance();
      }
      
      // Take out the found nodes.
      pruner.removeNodes(path);
    }
    
    pruner.removePending();
    
    return (NodeList[]) paths.toArray(new NodeList[paths.size()]);
  }

  /**
   * Greedily picks the node of least remaining degree. Its unpicked neighbours
   * are excluded, and the degrees of their unpicked neighbours are lowered by
   * one, so no two returned nodes are adjacent.
   */
  public static NodeList buildChain(Graph q) {
    // Create the chain, and initialize the degrees.
    NodeList w = new NodeList();
    DegreeQueue frontier = new DegreeQueue(q);
    for (NodeIterator i = q.nodes(); i.hasNext();) {
      Node a = i.node();
      frontier.add(a, a.degree());
      i.advance();
    }
    
    // Indexed by node.index(), so indices must stay below nodeCount().
    NodeIntMap done = ArrayNodeMaps.booleanMap(new boolean[q.nodeCount()]);
    while (!frontier.isEmpty()) {
      // Remove the element.
      Node a = frontier.poll();
      w.add(a);
      done.setBool(a, true);
      
      // Update the *first* neighbors, decrementing degrees.
      NodeIterator iNeighbor = a.neighbors();
      while (iNeighbor.hasNext()) {
        Node neighborA = iNeighbor.node();
        if (!done.getBool(neighborA)) {
          // If they are unmarked, update their neighbors by
          // decrementing (relaxing) them.
          NodeIterator iSecond = neighborA.neighbors();
          while (iSecond.hasNext()) {
            Node neighborB = iSecond.node();
            if (!done.getBool(neighborB)) {
              // Nodes two steps from a lose one degree because their neighbour is about to drop
              // out.
              frontier.setDegree(neighborB, frontier.degree(neighborB) - 1);
            }
            iSecond.advance();
          }
        }
        iNeighbor.advance();
      }
      
      // Drop all unmarked neighbours of a from the queue and mark them.
      iNeighbor = a.neighbors();
      while (iNeighbor.hasNext()) {
        Node neighborA = iNeighbor.node();
        if (!done.getBool(neighborA)) {
          frontier.remove(neighborA);
          done.setBool(neighborA, true);
        }
        iNeighbor.advance();
      }
    }
    return w;
  }
}
