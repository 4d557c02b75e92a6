package com.welneria.obf.paths;

import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.EdgeMap;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.base.PathCursor;
import com.welneria.obf.graph.base.PathList;
import com.welneria.obf.graph.util.ArcArrayFunction;
import com.welneria.obf.graph.util.ArrayNodeMaps;
import com.welneria.obf.graph.util.NodeQueue;
import com.welneria.obf.graph.util.search.HeapSearchFrontier;
import com.welneria.obf.graph.util.search.SearchFrontier;

/**
* Algorithms for computing shortest paths or shortest distances
* between nodes in a weighted edge graph.
*/
public class ShortestPaths
{
//=================================================== Constructors ======================
  private ShortestPaths ()
  {
  }

  /**
   * Computes the BFS (shortest distances in an unweighted graph) in an
   * unweighted edge graph from the source node.  The complexity is
   * O(n+m) where n is the number of nodes and m is the number of edges.
   * @param graph the graph.
   * @param start the start node.
   * @param directed true if directed edges are to be taken as such.
   * @param distances the array in which to place the distances.
   */
  public static void breadthFirstDistances (Graph graph, Node2 start, boolean directed,
      double distances [])
  {
    bfsTree (graph, start, directed, distances, new Edge [graph.nodeCount ()]);
  }


  /**
   * Computes the BFS (shortest distances in an unweighted graph) in an
   * unweighted edge graph from the source node.  The complexity is
   * O(n+m) where n is the number of nodes and m is the number of edges.
   * @param g the graph.
   * @param start the start node.
   * @param directed true if directed edges are to be taken as such.
   * @param dist the array in which to place the distances.
   * @param pred the array in which to place the Edge on
   * the shortest path to a node.
   */
  public static void bfsTree (Graph g, Node2 start, boolean directed,
      double dist [], Edge pred [])
  {
    int i;
    double d;
    NodeQueue queue;
    Node2 source, target;
    Edge edge;

    // Capacity nodeCount()+1 leaves room for every node, each queued at most once.
    queue = new NodeQueue (g.nodeCount () + 1);

    for (i = 0; i < g.nodeCount (); i++)
    {
      pred[i] = null;
      dist [i] = Double.POSITIVE_INFINITY;
    }
    dist [start.index ()] = 0.0;
    // temporary non-null entry so that the start node is treated as visited
    pred [start.index ()] = g.firstEdge();
    queue.enqueue (start);
    while (!queue.isEmpty ())
    {
      source = (Node2)queue.dequeue ();
      d = dist [source.index ()] + 1.0;
      edge = source.firstOutEdge ();
      while (edge != null)
      {
        target = edge.target ();
        i = target.index ();
        // Each node is labelled the first time it is seen; in BFS that first visit already gives
        // the fewest edges.
        if (pred [i] == null)
        {
          pred [i] = edge;
          dist [i] = d;
          queue.enqueue (target);
        }
        edge = edge.nextOutEdge ();
      }
      if (!directed)
      {
        edge = source.firstInEdge ();
        while (edge != null)
        {
          target = edge.source ();
          i = target.index ();
          if (pred[i] == null)
          {
            pred[i] = edge;
            dist[i] = d;
            queue.enqueue (target);
          }
          edge = edge.nextInEdge ();
        }
      }
    }
    // Removes the visited marker so the tree has no edge at its root.
    pred [start.index ()] = null;
  }


  /**
   * Computes the breadth-first shortest distance tree in a
   * graph.
   * @param g the graph.
   * @param start the start node.
   * @param directed true if directed edges are to be taken as
   * directed.
   * @param dist the map in which to place the distances.
   * @param pred the map in which to place the breadth-first
   * shortest path distance tree.
   */
  public static void breadthFirstSearch (Graph g, Node2 start, boolean directed,
      NodeIntMap dist, NodeIntMap pred)
  {
    double [] distMap;
    Edge [] predMap;

    distMap = allocNodeDistances (g);
    predMap = allocNodePredecessors (g);
    bfsTree (g, start, directed, distMap, predMap);
    storeNodeDistances (g, distMap, dist);
    storePredecessors (g, predMap, pred);
  }


  /**
   * Computes the shortest distances between a particular node and
   * all other nodes in a directed acyclic graph.  The complexity
   * is O(n+m) where n is the number of nodes and m is the number
   * of edges.
   * @param g the graph.
   * @param start the start node.
   * @param weight the array of Edge weights.
   * @param distances the array in which to place the distances.
   * @return true if there were no cycles in the graph, false
   * otherwise.
   */
  public static boolean dagShortestDistances (Graph g, Node2 start,
      double weight [], double distances [])
  {
    return dagShortestTree (g, start, weight, distances, new Edge [g.nodeCount ()]);
  }


  /**
   * Computes the shortest path distance tree between a particular
   * node and all other nodes in a directed acyclic graph.
   * The complexity is O(n+m) where n is the number of nodes
   * and m is the number of edges.
   * @param g the graph.
   * @param start the start node.
   * @param weight the array of Edge weights.
   * @param distances the array in which to place the distances.
   * @param pred the array in which to place the shortest path
   * distance tree.
   * @return true if there were no cycles in the graph, false
   * otherwise.
   */
  public static boolean dagShortestTree (Graph g, Node2 start, double weight [],
      double distances [], Edge pred [])
  {
    int i, idx;
    int [] rank;
    Edge edge;
    Node2 source, target, indexedNodes [];
    double sourceDist, multiplier;
    NodeIterator iterator;

    rank = new int [g.nodeCount ()];
    // Fails at once on a cycle, so distances and pred are left untouched and the caller gets
    // false.
    if (!TopologicalSort.isAcyclic (g, rank))
    {
      return false;
    }

    // create list of topologically sorted nodes
    indexedNodes = new Node2 [g.nodeCount ()];
    iterator = g.nodes ();
    while (iterator.valid ())
    {
      source = iterator.node ();
      // rank is a topological position, so indexedNodes lists nodes in an order where every edge
      // runs forward; one pass then relaxes each edge once, after its source is final.
      indexedNodes [rank [source.index ()]] = source;
      iterator.next ();
    }

    for (i = 0; i < g.nodeCount (); i++)
    {
      distances[i] = Double.POSITIVE_INFINITY;
      pred[i] = null;
    }
    distances[start.index ()] = 0.0;
    // A non-null marker makes the start count as reached; with no edges nothing needs relaxing and
    // the start is the only node, so null is fine there.
    pred[start.index ()] = g.edgeCount () == 0 ? null : g.firstEdge();

    for (i = 0; i < g.nodeCount (); i++)
    {
      source = indexedNodes [i];
      idx = source.index ();
      // Nodes with no predecessor are unreachable from start and are skipped, so their distance
      // stays infinite.
      if (pred[idx] != null)
      {
        sourceDist = distances[idx];
        edge = source.firstOutEdge ();
        while (edge != null)
        {
          multiplier = weight[edge.index ()];
          target = edge.target ();
          idx = target.index ();
          // A null predecessor means the target has no finite distance yet, so the first edge that
          // reaches it always sets it.
          if (pred[idx] == null || sourceDist + multiplier < distances[idx])
          {
            pred[idx] = edge;
            distances[idx] = sourceDist + multiplier;
          }
          edge = edge.nextOutEdge ();
        }
      }
    }
    // Clears the start's temporary marker so walking pred stops at start.
    pred[start.index ()] = null;
    return true;
  }


  /**
   * Computes the shortest distance tree between a particular node
   * and all other nodes in a directed acyclic graph.  The
   * complexity is O(n+m) where n is the number of nodes and m is
   * the number of edges.
   * @param g the graph.
   * @param start the start node.
   * @param weight the Edge weight function.
   * @param dist the map in which to place the distances.
   * @param pred the map in which to place the shortest path
   * distance tree.
   * @return true if there were no cycles in the graph, false
   * otherwise.
   */
  public static boolean dagShortestWithCost (Graph g, Node2 start,
      CostFunction weight, NodeIntMap dist, NodeIntMap pred)
  {
    boolean result;
    double weightMap [], distMap [];
    Edge predMap [];

    weightMap = arcCosts (g, weight);
    distMap = allocNodeDistances (g);
    predMap = allocNodePredecessors (g);
    result = dagShortestTree (g, start, weightMap, distMap, predMap);
    storeNodeDistances (g, distMap, dist);
    storePredecessors (g, predMap, pred);
    return result;
  }


  /**
   * Computes the shortest directed or undirected distances from a
   * particular node to all others in a graph with nonnegative Edge
   * weights.  This implementation uses a priority queue
   * implementation of Dijkstra's algorithm.
   * @param g the graph.
   * @param start the start node.
   * @param directed true if directed edges are directed.
   * @param weight the array of Edge weights.
   * @param distances the array in which to place the distances.
   */
  public static void dijkstraDistances (Graph g, Node2 start, boolean directed,
      double weight [], double distances [])
  {
    dijkstraTree (g, start, directed, weight, distances, new Edge [g.nodeCount ()]);
  }


  /**
   * Computes the directed or undirected shortest path distance tree
   * from a particular node to all other nodes in a graph with
   * nonnegative Edge weights.  This implementation uses a priority
   * queue implementation of Dijkstra's algorithm.
   * @param g the graph.
   * @param start the start node.
   * @param directed true if directed edges are directed.
   * @param weight the array of Edge weights.
   * @param distances the array in which to place the distances.
   * @param pred the array in which to place the shortest path
   * distance tree.
   */
  public static void dijkstraTree (Graph g, Node2 start, boolean directed,
      double weight [], double distances [], Edge pred [])
  {
    Edge edge;
    Node2 source, target;
    SearchFrontier frontier;
    double sourceDist, targetDist, edgeWeight;
    int i;

    frontier = new HeapSearchFrontier (g);

    for (i = 0; i < g.nodeCount (); i++)
    {
      pred [i] = null;
      distances [i] = Double.POSITIVE_INFINITY;
    }
    distances [start.index ()] = 0.0;
    frontier.add (start, 0.0);
    while (!frontier.isEmpty ())
    {
      source = frontier.removeMin ();
      sourceDist = distances [source.index ()];
      edge = source.firstOutEdge ();
      while (edge != null)
      {
        target = edge.target ();
        i = target.index ();
        edgeWeight = weight [edge.index ()];
        targetDist = sourceDist + edgeWeight;
        // First sight of a node is told apart by its null predecessor; start is excluded because
        // its pred stays null while its distance is 0.
        if (pred [i] == null && target != start)
        {
          distances [i] = targetDist;
          frontier.add (target, targetDist);
        }
        else if (targetDist < distances [i])
        {
          distances [i] = targetDist;
          // decreaseKey is only called for nodes already added, since a non-null pred means the
          // node went onto the frontier earlier.
          frontier.decreaseKey (target, targetDist);
        }
        else
        {
          edge = edge.nextOutEdge ();
          continue;
        }
        // Reached only after one of the two updates above; the else branch moves on and skips
        // this.
        pred [i] = edge;
        edge = edge.nextOutEdge ();
      }
      if (!directed)
      {
        edge = source.firstInEdge ();
        while (edge != null)
        {
          target = edge.source ();
          i = target.index ();
          edgeWeight = weight[edge.index ()];
          targetDist = sourceDist + edgeWeight;
          if (pred [i] == null && target != start)
          {
            distances [i] = targetDist;
            frontier.add (target, targetDist);
          }
          else if (targetDist < distances [i])
          {
            distances [i] = targetDist;
            frontier.decreaseKey (target, targetDist);
          }
          else
          {
            edge = edge.nextInEdge ();
            continue;
          }
          pred [i] = edge;
          edge = edge.nextInEdge ();
        }
      }
    }
  }


  /**
   * Computes the shortest distance tree between a particular node
   * and all other nodes in a directed or undirected graph with
   * nonnegative Edge weights.  This implementation uses a priority
   * queue implementation of Dijkstra's algorithm.
   * @param g the graph.
   * @param start the start node.
   * @param directed true if directed edges are taken as directed.
   * @param weight the Edge weight function.
   * @param dist the map in which to place the distances.
   * @param pred the map in which to place the shortest path
   * distance tree.
   */
  public static void dijkstraWithCost (Graph g, Node2 start, boolean directed,
      CostFunction weight, NodeIntMap dist, NodeIntMap pred)
  {
    double weightMap [], distMap [];
    Edge predMap [];

    weightMap = arcCosts (g, weight);
    distMap = allocNodeDistances (g);
    predMap = allocNodePredecessors (g);
    dijkstraTree (g, start, directed, weightMap, distMap, predMap);
    storeNodeDistances (g, distMap, dist);
    storePredecessors (g, predMap, pred);
  }


  /**
   * Computes the distance between two nodes in a graph with
   * nonnegative Edge weights.  This implementation uses a
   * bidirectional variant of Dijkstra's algorithm.
   * @param g the graph.
   * @param start the source node.
   * @param goal the target node.
   * @param directed true if directed edges are directed.
   * @param weight the array of Edge weights.
   * @param pred the array in which to place the shortest path
   * @return the distance between the start and goal nodes.
   */
  public static double shortestDistance (Graph g, Node2 start, Node2 goal,
      boolean directed, double weight [], Edge pred [])
  {
    return bidirectionalDistance (g, start, goal, directed, weight, pred);
  }


  /**
   * Computes a shortest path between two nodes in a graph with
   * nonnegative Edge weights.  This implementation uses a
   * bidirectional variant of Dijkstra's algorithm.
   * @param g the graph.
   * @param start the source node.
   * @param goal the target node.
   * @param directed true if directed edges are directed.
   * @param weight the Edge weights.
   * @return an ArcList of the edges on the shortest path, empty
   * if the goal is not reachable.
   */
  public static ArcList shortestPath (Graph g, Node2 start, Node2 goal,
      boolean directed, double weight [])
  {
    Edge pred [];

    pred = new Edge [g.nodeCount ()];
    if (shortestDistance (g, start, goal, directed, weight, pred) !=
        Double.POSITIVE_INFINITY)
    {
      return walkPredecessors (start, goal, ArcArrayFunction.wrap (pred));
    }
    else
    {
      return new ArcList ();
    }
  }


  /**
   * Computes a shortest path between two nodes in a graph with
   * nonnegative Edge weights.  This implementation uses a
   * bidirectional variant of Dijkstra's algorithm.
   * @param g the graph.
   * @param start the source node.
   * @param goal the target node.
   * @param directed true if directed edges are directed.
   * @param weight the Edge weight function.
   * @return an ArcList of the edges on the shortest path, empty
   * if the goal is not reachable.
   */
  public static ArcList shortestPathWithCost (Graph g, Node2 start, Node2 goal,
      boolean directed, CostFunction weight)
  {
    return shortestPath (g, start, goal, directed, arcCosts (g, weight));
  }


  /**
   * Computes the distance between two nodes in a graph with
   * nonnegative Edge weights.  This implementation uses a
   * bidirectional variant of Dijkstra's algorithm.
   * @param g the graph.
   * @param start the source node.
   * @param goal the target node.
   * @param directed true if directed edges are directed.
   * @param weight the Edge weight function.
   * @param pred the map in which to place the shortest path
   * @return the distance between the start and goal nodes.
   */
  public static double shortestCost (Graph g, Node2 start, Node2 goal,
      boolean directed, CostFunction weight, NodeIntMap pred)
  {
    double weightMap [], result;
    Edge predMap [];

    weightMap = arcCosts (g, weight);
    predMap = allocNodePredecessors (g);
    result = bidirectionalDistance (g, start, goal, directed, weightMap, predMap);
    storePredecessors (g, predMap, pred);
    return result;
  }


  /**
   * Runs one Dijkstra search from each end, alternating one node per side, and stops when a node
   * settled on one side has no entry on the other frontier and its two distances add up to the
   * best meeting sum seen so far.
   */
  private static double bidirectionalDistance(Graph g, Node2 start, Node2 goal,
      boolean directed, double weight [], Edge pred [])
  {
    int e, idx;
    Node2 endPoints [], source, target;
    double sum, best, dist [][];
    boolean sameEndPoints, switchedMode;
    Edge edge, predTemp [][];
    SearchFrontier f[];

    endPoints = new Node2[2];
    endPoints[0] = start;
    endPoints[1] = goal;
    dist = new double[2][g.nodeCount ()];
    predTemp = new Edge[2][g.nodeCount ()];
    f = new SearchFrontier[2];
    f[0] = new HeapSearchFrontier (g);
    f[1] = new HeapSearchFrontier (g);
    f[0].add (endPoints[0], 0.0);
    f[1].add (endPoints[1], 0.0);
    best = 0.0;
    // true until a first meeting point of both searches has been found
    sameEndPoints = start != goal;

    while (!f[0].isEmpty () || !f[1].isEmpty ())
    {
      for (e = 0; e < 2; e++)
      {
        if (!f[e].isEmpty ())
        {
          source = f[e].removeMin ();
          idx = source.index ();
          // A meeting is accepted only if the node was reached from the other side and is no
          // longer on that side's frontier, so its distance on that side is final.
          if ((source == endPoints[1 - e] || predTemp[1 - e][idx] != null) &&
              !f[1 - e].contains (source) && dist[0][idx] + dist[1][idx] == best)
          {
            // found a minimum shortest path through the meeting node
            target = source;
            idx = target.index ();
            // Writes the forward half of the path from the meeting node back to start; predTemp[0]
            // reaches start because every forward entry was set by an edge leading out from it.
            while (target != start)
            {
              pred[idx] = predTemp[0][idx];
              target = pred[idx].opposite (target);
              idx = target.index ();
            }
            target = source;
            idx = target.index ();
            // The backward half is copied with pred pointing toward the meeting node, so walking
            // pred from goal leads back through the meeting node to start.
            while ((edge = predTemp[1][idx]) != null)
            {
              target = edge.opposite (target);
              idx = target.index ();
              pred[idx] = edge;
            }
            return best;
          }
          switchedMode = false;
          // In undirected mode a node's out-edges are walked first, then its in-edges;
          // switchedMode says which list nextXEdge must follow.
          if (!directed)
          {
            edge = source.firstOutEdge ();
            if (edge == null)
            {
              edge = source.firstInEdge ();
              switchedMode = true;
            }
          }
          else
          {
            // In directed mode the backward search (e == 1) follows in-edges, so it walks the
            // reverse graph from goal.
            edge = e == 0 ? source.firstOutEdge () : source.firstInEdge ();
            switchedMode = e == 1;
          }
          while (edge != null)
          {
            target = edge.opposite (source);
            idx = target.index ();
            sum = dist[e][source.index ()] + weight[edge.index ()];
            // A null predecessor for a node other than this side's root means it is seen for the
            // first time and is added; otherwise only a strictly shorter sum lowers its key.
            if (predTemp[e][idx] == null && target != endPoints[e])
            {
              f[e].add (target, sum);
              dist[e][idx] = sum;
            }
            else if (sum < dist[e][idx])
            {
              f[e].decreaseKey (target, sum);
              dist[e][idx] = sum;
            }
            else
            {
              // The else branch skips the update but must still move forward, including the switch
              // from out-edges to in-edges, or the loop would never end.
              edge = switchedMode ? edge.nextInEdge () : edge.nextOutEdge ();
              if (edge == null && !directed && !switchedMode)
              {
                // switch to traversing inEdges
                edge = source.firstInEdge ();
                switchedMode = true;
              }
              continue;
            }
            predTemp[e][idx] = edge;
            // A node already labelled by the other search is a candidate meeting point; best keeps
            // the smallest sum dist[0] + dist[1] seen.
            if (target == endPoints[1 - e] || predTemp[1 - e][idx] != null)
            {
              if (sameEndPoints ||
                  dist[0][idx] + dist[1][idx] < best)
              {
                sameEndPoints = false;
                best = dist[0][idx] + dist[1][idx];
              }
            }
            edge = switchedMode ? edge.nextInEdge () : edge.nextOutEdge ();
            if (edge == null && !directed && !switchedMode)
            {
              // switch to traversing inEdges
              edge = source.firstInEdge ();
              switchedMode = true;
            }
          }
        }
      }
    }
    // No meeting node was found, so goal is unreachable; its pred entry is cleared and infinity
    // tells callers such as shortestPath to return an empty list.
    pred[goal.index ()] = null;
    return Double.POSITIVE_INFINITY;
  }


  /**
   * Computes the shortest distances between a particular node
   * and all other nodes in a graph whose Edge weights
   * may be negative.  Returns false if any reachable negative
   * cycle exists.  This implementation uses a queue implementation
   * of the Bellman-Ford shortest path algorithm.  The
   * complexity is O(mn) where n is the number of nodes and m is
   * the number of edges.
   * @param g the graph.
   * @param start the start node.
   * @param directed true if directed edges are taken as directed.
   * @param weight the array of Edge weights.
   * @param distances the array in which to place the distances.
   * @return true if no reachable negative cycle exists, false
   * otherwise.
   */
  public static boolean bellmanFordDistances (Graph g, Node2 start, boolean directed,
      double weight [], double distances [])
  {
    return bellmanFordTree (g, start, directed, weight, distances, new Edge [g.nodeCount ()]);
  }


  /**
   * Computes the shortest path distance tree between a particular
   * node and all other nodes in a graph whose Edge weights
   * may be negative.  Returns false if any reachable negative
   * cycle exists.  This implementation uses a queue implementation
   * of the Bellman-Ford shortest path algorithm.  The
   * complexity is O(mn) where n is the number of nodes and m is
   * the number of edges.
   * @param g the graph.
   * @param start the start node.
   * @param directed true if directed edges are taken as directed.
   * @param weight the array of Edge weights.
   * @param distances the array in which to place the distances.
   * @param pred the array in which to place the shortest path
   * distance tree.
   * @return true if no reachable negative cycle exists, false
   * otherwise.
   */
  public static boolean bellmanFordTree (Graph g, Node2 start, boolean directed, double weight [],
      double distances [], Edge pred [])
  {
    int cnt, d, i, maxPasses;
    double sourceDist, distTemp;
    Edge edge;
    Node2 source, target, sink;
    NodeQueue queue;
    boolean inQueue [];

    // Step 0: initialize
    maxPasses = g.nodeCount ();
    cnt = 0;
    queue = new NodeQueue (g.nodeCount () + 1);
    inQueue = new boolean[g.nodeCount ()];
    for (i = 0; i < g.nodeCount (); i++)
    {
      pred[i] = null;
      distances[i] = Double.POSITIVE_INFINITY;
    }
    distances[start.index ()] = 0.0;
    queue.enqueue (start);
    inQueue[start.index ()] = true;
    // null separates the passes in the queue
    queue.enqueue (null);
    while (cnt < maxPasses)
    {
      // Step 1: process Edges
      source = (Node2)queue.dequeue ();
      // The empty queue after a marker means no distance changed in the last pass, so the
      // distances are final.
      if (source == null)
      {
        cnt++;
        if (queue.isEmpty ())
        {
          // Step 2: done
          return true;
        }
        else
        {
          queue.enqueue (null);
        }
      }
      else
      {
        d = source.index ();
        inQueue[d] = false;
        sourceDist = distances[d];
        edge = source.firstOutEdge ();
        while (edge != null)
        {
          target = edge.target ();
          d = target.index ();
          distTemp = sourceDist + weight[edge.index ()];
          // Same first-visit test as dijkstraTree: an unreached node other than start takes any
          // finite sum.
          if ((pred[d] == null && target != start) ||
              distTemp < distances[d])
          {
            distances[d] = distTemp;
            pred[d] = edge;
            if (!inQueue[d])
            {
              queue.enqueue (target);
              inQueue[d] = true;
            }
          }
          edge = edge.nextOutEdge ();
        }
        if (!directed)
        {
          edge = source.firstInEdge ();
          while (edge != null)
          {
            target = edge.source ();
            d = target.index ();
            distTemp = sourceDist + weight[edge.index ()];
            if ((pred[d] == null && target != start) ||
                distTemp < distances[d])
            {
              distances[d] = distTemp;
              pred[d] = edge;
              if (!inQueue[d])
              {
                queue.enqueue (target);
                inQueue[d] = true;
              }
            }
            edge = edge.nextInEdge ();
          }
        }
      }
    }
    // Start picks up a predecessor only when a negative cycle lowered its distance below 0, so
    // false is returned at once.
    if (pred[start.index ()] != null)
    {
      // negative cycle has been found
      return false;
    }
    else
    {
      // find all nodes reachable from nodes with
      // distances that changed on last pass
      boolean marked[];
      EdgeCursor c;
      marked = new boolean[g.nodeCount ()];
      boolean usedEdges[];
      // Marks every edge that is not its endpoint's tree edge; these flags go to
      // ComponentLabeler.labelReachable to fill marked.
      usedEdges = new boolean[g.edgeCount ()];
      c = g.edges ();
      while (c.valid ())
      {
        edge = c.edge ();
        sink = edge.target ();
        if (edge != pred [sink.index ()])
        {
          usedEdges [edge.index ()] = true;
        }
        c.next ();
      }
      if (!directed)
      {
        c = g.edges ();
        while (c.valid ())
        {
          edge = c.edge ();
          sink = edge.source ();
          if (edge != pred [sink.index ()])
          {
            usedEdges [edge.index ()] = true;
          }
          c.next ();
        }
      }
      ComponentLabeler.labelReachable (g, start, directed, usedEdges, marked);
      boolean inSet[];
      inSet = new boolean [g.nodeCount ()];
      NodeIterator iterator = g.nodes ();
      while (iterator.valid ())
      {
        source = iterator.node ();
        i = source.index ();
        // Nodes still queued when the passes ran out changed in the last pass; pred is rebuilt for
        // nodes reachable from them that are flagged in marked.
        if (inQueue[i] && !inSet[i])
        {
          markReachable (g, source, directed, marked, inSet, pred);
        }
        iterator.next ();
      }
      return false;
    }
  }


  /**
   * Computes the shortest distances between a particular
   * node and all other nodes in a directed or undirected graph whose Edge weights
   * may be negative.  Returns false if any reachable negative
   * cycle exists.  This implementation uses a queue implementation
   * of the Bellman-Ford shortest path algorithm.  The
   * complexity is O(mn) where n is the number of nodes and m is
   * the number of edges.
   * @param g the graph.
   * @param start the start node.
   * @param directed true if directed edges are taken as directed.
   * @param weight the Edge weight function.
   * @param dist the map in which to place the distances.
   * @param pred the map in which to place the shortest path
   * distance tree.
   * @return true if no reachable negative cycle exists, false
   * otherwise.
   */
  public static boolean bellmanFordWithCost (Graph g, Node2 start, boolean directed,
      CostFunction weight, NodeIntMap dist, NodeIntMap pred)
  {
    boolean result;
    double weightMap [], distMap [];
    Edge pred2 [];

    weightMap = arcCosts (g, weight);
    distMap = allocNodeDistances (g);
    pred2 = allocNodePredecessors (g);
    result = bellmanFordTree (g, start, directed, weightMap, distMap, pred2);
    storeNodeDistances (g, distMap, dist);
    storePredecessors (g, pred2, pred);
    return result;
  }


  /**
   * Depth-first walk from source that marks visited nodes and points pred of each newly reached
   * node flagged in reachable at the edge used; recursion depth can grow to the node count.
   */
  private static void markReachable (Graph g, Node2 source, boolean directed,
      boolean reachable[], boolean marked[], Edge pred[])
  {
    Node2 targ;
    Edge edge;
    int idx;

    marked[source.index ()] = true;
    edge = source.firstOutEdge ();
    while (edge != null)
    {
      targ = edge.target ();
      idx = targ.index ();
      if (!marked[idx])
      {
        if (reachable[idx])
        {
          pred[idx] = edge;
        }
        markReachable (g, targ, directed, reachable, marked, pred);
      }
      edge = edge.nextOutEdge ();
    }
    if (!directed)
    {
      edge = source.firstInEdge ();
      while (edge != null)
      {
        targ = edge.source ();
        idx = targ.index ();
        if (!marked[idx])
        {
          if (reachable[idx])
          {
            pred[idx] = edge;
          }
          markReachable (g, targ, directed, reachable, marked, pred);
        }
        edge = edge.nextInEdge ();
      }
    }
  }


  /**
   * Computes the shortest distances between a particular node and
   * all other nodes in a graph.
   * @param g the graph.
   * @param start the start node.
   * @param directed true if directed edges are taken as directed.
   * @param weight the array of Edge weights.
   * @param distances the array in which to place the distances.
   * @return true is there was no problem, false if a negative cycle
   * was found.
   */
  public static boolean computeShortestDistances (Graph g, Node2 start,
      boolean directed, double weight [], double distances [])
  {
    return computeShortestTreeDistances (g, start, directed, weight, distances, new Edge [g.nodeCount ()]);
  }


  /**
   * Computes the shortest path distance tree between a particular
   * node and all other nodes in a graph.
   * @param g the graph.
   * @param start the start node.
   * @param directed true if directed edges are taken as directed.
   * @param weight the array of Edge weights.
   * @param distances the array in which to place the distances.
   * @param pred the array in which to place the shortest path
   * distance tree.
   * @return true is there was no problem, false if a negative cycle
   * was found.
   */
  public static boolean computeShortestTreeDistances (Graph g, Node2 start,
      boolean directed, double weight [], double distances [], Edge pred [])
  {
    EdgeCursor cursor;
    boolean result, allPositive;

    // use dag algorithm if possible
    if (directed)
    {
      // On a DAG the linear pass is used; if a cycle is found nothing is written and the code
      // falls through to the other algorithms.
      if (dagShortestTree (g, start, weight, distances, pred))
      {
        return true;
      }
    }

    allPositive = true;
    cursor = g.edges ();
    while (cursor.valid ())
    {
      // A single negative weight rules out Dijkstra, so the scan stops there.
      if (weight[cursor.edge ().index ()] < 0.0)
      {
        allPositive = false;
        break;
      }
      cursor.next ();
    }
    // use Dijkstra's if all weights are nonnegative
    if (allPositive)
    {
      dijkstraTree (g, start, directed, weight, distances, pred);
      result = true;
    }
    else
    {
      // use Bellman-Ford if there are negative weights
      result = bellmanFordTree (g, start, directed, weight, distances, pred);
    }
    return result;
  }


  /**
   * Computes the shortest path distance tree between a particular
   * node and all other nodes in a graph.
   * @param g the graph.
   * @param start the start node.
   * @param directed true if directed edges are taken as directed.
   * @param weight the Edge weight function.
   * @param dist the map in which to place the distances.
   * @param pred the map in which to place the shortest path
   * distance tree.
   * @return true is there was no problem, false if a negative cycle
   * was found.
   */
  public static boolean computeShortestTreeWithCost (Graph g, Node2 start,
      boolean directed, CostFunction weight, NodeIntMap dist, NodeIntMap pred)
  {
    boolean result;
    double weightMap [], distMap [];
    Edge pred2 [];

    weightMap = arcCosts (g, weight);
    distMap = allocNodeDistances (g);
    pred2 = allocNodePredecessors (g);
    result = computeShortestTreeDistances (g,start, directed, weightMap, distMap, pred2);
    storeNodeDistances (g, distMap, dist);
    storePredecessors (g, pred2, pred);
    return result;
  }


  /**
   * Computes the shortest distances between all pairs of nodes
   * in a graph.
   * @param g the graph.
   * @param directed true if the graph is directed.
   * @param weight the array of Edge weights.
   * @param dist the matrix of distances to be sent in.  After
   * returning dist[i][j] is the shortest distance from the
   * i-th node to the j-th node.
   * @return true if no negative cycle was encountered, false otherwise.
   */
  public static boolean johnsonAllPairs (Graph g, boolean directed, double weight[], double dist[][])
  {
    EdgeCursor cursor;
    Edge edge, dlEdge [];
    Node2 tmpStartNode, target;
    ArcList tmpEdges;
    NodeIterator iterator;
    int i, idx, edgeCount;
    double [] newWeight, h;
    boolean potentialError;

    edgeCount = g.edgeCount ();
    // find potential function h via a temporary node
    tmpStartNode = g.createNode();
    tmpEdges = new ArcList ();
    iterator = g.nodes ();
    while (iterator.valid ())
    {
      target = iterator.node ();
      if (target != tmpStartNode)
      {
        tmpEdges.push (g.createEdge (tmpStartNode, target));
      }
      iterator.next ();
    }
    newWeight = new double [g.edgeCount ()];
    h = new double [g.nodeCount ()];
    dlEdge = new Edge [g.nodeCount ()];
    // Only the original weights are copied; the temporary edges keep weight 0.0, so each h[v] <=
    // 0.
    System.arraycopy (weight, 0, newWeight, 0, edgeCount);
    potentialError = !bellmanFordTree (g, tmpStartNode,
        directed, newWeight, h, dlEdge);
    while (!tmpEdges.isEmpty ())
    {
      // The temporary edges and node are removed before reweighting so later loops see only the
      // caller's graph; h and the arrays keep their extra slot.
      g.removeEdge (tmpEdges.pop ());
    }
    g.removeNode (tmpStartNode);
    // check for negative cycles
    if (!potentialError)
    {
      cursor = g.edges ();
      while (cursor.valid ())
      {
        edge = cursor.edge ();
        idx = edge.index ();
        // adjust weights
        newWeight[idx] = h[edge.source ().index ()] + weight[idx] - h[edge.target ().index ()];
        cursor.next ();
      }
      // compute shortest paths starting from each node
      iterator = g.nodes ();
      while (iterator.valid ())
      {
        // dlEdge is reused as scratch for each run; only the distance rows are kept.
        dijkstraTree (g, iterator.node (), directed, newWeight, dist[iterator.node ().index ()], dlEdge);
        iterator.next ();
      }

      double d;
      int nGraphNodes = Math.min (g.nodeCount (), dist.length);
      // adjust shortest paths and we're done!
      for (i = 0; i < nGraphNodes; i++)
      {
        d = h[i];
        int limit = Math.min (g.nodeCount (), h.length);
        for (int j = 0; j < limit; j++)
        {
          // Undoes the reweighting: d(i,j) = d'(i,j) - h[i] + h[j].
          dist[i][j] += h[j] - d;
        }
      }
      return true;
    }
    else
    {
      return false;
    }
  }


  /**
   * Marks all edges that lie on a shortest (unweighted) path from
   * the source node to the sink node.
   * @param g the graph.
   * @param source the root node.
   * @param sink the end node.
   * @param directed true if Edges are directed, false otherwise.
   * @param marked the map in which the edges are marked.
   */
  public static void markSpanningEdges (Graph g, Node2 source, Node2 sink,
      boolean directed, EdgeMap marked)
  {
    NodeIntMap dist;
    NodeIntMap map;
    NodeList nodes[];
    NodeIterator iterator;
    Edge edge;
    int i;

    dist = ArrayNodeMaps.fromInts (new int [g.nodeCount ()]);
    map = ArrayNodeMaps.fromBooleans (new boolean [g.nodeCount ()]);
    nodes = ComponentSplitter.bfsLayers (g, new NodeList (source), directed, dist);
    // Layer index of the sink; the backward sweep runs from the layer just before it down to layer
    // 1, since layer 0 holds only the source.
    int endIrad = dist.getInt (sink);
    edge = sink.firstInEdge ();
    while (edge != null)
    {
      // mark Edges inbound to sink with distances of
      // adjacent nodes one shorter than sink
      if (dist.getInt (edge.source ()) + 1 == dist.getInt (edge.target ()))
      {
        marked.setBool (edge, true);
        map.setBool (edge.source (), true);
      }
      edge = edge.nextInEdge ();
    }
    if (directed == false)
    {
      edge = sink.firstOutEdge ();
      while (edge != null)
      {
        // check for head
        if (dist.getInt (edge.target ()) + 1 == dist.getInt (edge.source ()))
        {
          marked.setBool (edge, true);
          map.setBool (edge.target (), true);
        }
        edge = edge.nextOutEdge ();
      }
    }
    // process backward spanning tree level by level
    for (i = endIrad - 1; i > 0; i--)
    {
      iterator = nodes[i].nodes ();
      while (iterator.valid ())
      {
        // only expand nodes already known to lie on a shortest path
        if (map.getBool (iterator.node ()))
        {
          edge = iterator.node ().firstInEdge ();
          while (edge != null)
          {
            if (dist.getInt (edge.source ()) + 1 == dist.getInt (edge.target ()))
            {
              marked.setBool (edge, true);
              map.setBool (edge.source (), true);
            }
            edge = edge.nextInEdge ();
          }
          if (directed == false)
          {
            edge = iterator.node ().firstOutEdge ();
            while (edge != null)
            {
              // check for head
              if (dist.getInt (edge.target ()) + 1 == dist.getInt (edge.source ()))
              {
                marked.setBool (edge, true);
                map.setBool (edge.target (), true);
              }
              edge = edge.nextOutEdge ();
            }
          }
        }
        iterator.next ();
      }
    }
  }


  /**
   * Returns the k shortest simple paths from a start to a goal
   * node.
   * @param g the graph.
   * @param weight the edge cost function.
   * @param start the start node.
   * @param goal the goal node.
   * @param n the number of simple paths to return.
   * @return the paths found.
   */
  public static PathList kShortestPaths (Graph g,
      CostFunction weight, Node2 start, Node2 goal, int n)
  {
    return (new KShortestPathsSearch ()).findPaths (g, weight,
        start, goal, n);
  }


  /**
   * Creates a PathCursor object for enumerating the k shortest
   * simple paths from a start to a goal node.
   * @param g the graph.
   * @param weight the edge cost function.
   * @param start the start node.
   * @param goal the goal node.
   * @param n the number of simple paths to return.
   * @return the PathCursor object.
   */
  public static PathCursor kShortestPathsLazy (Graph g,
      CostFunction weight, Node2 start, Node2 goal, int n)
  {
    return (new KShortestPathsSearch ()).createCursor (g, weight,
        start, goal, n);
  }


  /**
   * Returns an array of weights, one for each edge in g,
   * all set to 1, for an unweighted graph.
   */
  public static double [] unitWeights (Graph g)
  {
    double [] w = new double [g.edgeCount ()];
    for (int i=0; i < g.edgeCount (); i++)
    {
      w[i] = 1;
    }
    return w;
  }


  /**
   * Instantiates a NodeList from the Edge array returned
   * by a shortest path algorithm.  This method examines
   * the predecessor array and reconstructs the nodes on
   * the path to the target node.  If the source does not
   * reach the target, the returned list will be empty.
   */
  public static NodeList pathFromArcs (Node2 source, Node2 target,
      Edge arcs[])
  {
    return buildPath (source, target, ArcArrayFunction.wrap (arcs));
  }


  /**
   * Constructs a NodeList from a predecessor edge map
   * containing arcs on the path to the given target node.
   * If the target is not reachable, the returned list will
   * be empty.
   */
  public static NodeList buildPath (Node2 src, Node2 target,
      CostFunction prev)
  {
    Edge edge;
    NodeList path = new NodeList ();
    // An empty list means target has no predecessor, including target == src; the list holds
    // target first and its tree root last.
    edge = (Edge)prev.get (target);
    if (edge != null)
    {
      path.push (target);
      while (edge != null)
      {
        target = edge.opposite (target);
        path.push (target);
        edge = (Edge)prev.get (target);
      }
    }
    return path;
  }


  /** takes a normal array of arcs and returns a path as an ArcList instead of a NodeList */
  public static ArcList pathFromPredecessors (Node2 src, Node2 target,
      Edge preds[])
  {
    return walkPredecessors (src, target, ArcArrayFunction.wrap (preds));
  }


  /**
   * Constructs an ArcList from a predecessor edge map
   * containing arcs on the path to the given target node.
   * If the target is not reachable, the returned list will
   * be empty.
   */
  public static ArcList walkPredecessors (Node2 src, Node2 target,
      CostFunction prev)
  {
    ArcList path;
    Edge arc;

    path = new ArcList ();
    // Edges are collected from target back toward the root; walking stops at the first node with a
    // null entry.
    arc = (Edge)prev.get (target);
    while (arc != null)
    {
      path.push (arc);
      target = arc.opposite (target);
      arc = (Edge)prev.get (target);
    }
    return path;
  }


  /**
   * Creates an array of edge weights corresponding to
   * the cost function.
   */
  private static double [] arcCosts (Graph g,
      CostFunction costFn)
  {
    double [] edgeWeights;
    Edge edge;
    EdgeCursor cursor;

    // initialize the weights
    edgeWeights = new double [g.edgeCount ()];
    cursor = g.edges ();
    while (cursor.valid ())
    {
      edge = cursor.edge ();
      edgeWeights [edge.index ()] = costFn.getDouble (edge);
      cursor.next ();
    }
    return edgeWeights;
  }


  /**
   * Creates an array of node weights corresponding to
   * the cost function.
   */
  private static double [] nodeCosts (Graph g,
      CostFunction costFn)
  {
    double [] nodeWeights;
    Node2 source;
    NodeIterator iterator;

    // initialize the weights
    nodeWeights = new double [g.nodeCount ()];
    iterator = g.nodes ();
    while (iterator.valid ())
    {
      source = iterator.node ();
      nodeWeights [source.index ()] = costFn.getDouble (source);
      iterator.next ();
    }
    return nodeWeights;
  }


  private static double [] allocNodeDistances (Graph g)
  {
    return new double [g.nodeCount ()];
  }


  private static Edge [] allocNodePredecessors (Graph g)
  {
    return new Edge [g.nodeCount ()];
  }


  private static void storeNodeDistances (Graph g, double d[],
      NodeIntMap m)
  {
    for (NodeIterator it = g.nodes(); it.valid (); it.next ())
    {
      Node2 n = it.node ();
      m.setDouble (n, d[n.index ()]);
    }
  }


  private static void storePredecessors (Graph g, Edge pred[], NodeIntMap m)
  {
    for (NodeIterator it = g.nodes(); it.valid (); it.next ())
    {
      Node2 n = it.node ();
      m.set (n, pred[n.index ()]);
    }
  }


  /**
   * Collects the nodes and edges reachable from a source node
   * layer by layer, up to a search horizon.
   * @param g the graph object
   * @param src the source node
   * @param costs if not null, marks the target nodes; the result
   * is then reduced to the nodes and edges on layered paths
   * leading to these nodes
   * @param dirEdges if true, consider graph as directed,
   * if false, do an undirected search
   * @param searchHorizon the maximum layer for nodes and edges in the
   * returned sets
   * @param edges a set in which to place the edges found
   * @param nodes a set in which to place the nodes found
   */
  public static void searchLayers (Graph g, Node2 src,
      CostFunction costs, boolean dirEdges,
      int searchHorizon, ArcList edges, NodeList nodes)
  {
    NodeIntMap layers;
    NodeQueue q;
    Edge e;
    Node2 n, target;
    Object marker;
    int layer, l;

    layers = ArrayNodeMaps.fromInts (new int[g.nodeCount ()]);
    q = new NodeQueue (g.nodeCount () + 1);
    // separates the layers in the queue
    marker = new Object ();
    // Layer 0 in layers means unvisited, so src takes layer 1 and its neighbours take layer 2.
    q.append (src);
    q.append (marker);
    layers.setInt (src, 1);
    nodes.add (src);
    layer = 2;

    // The marker always stays in the queue, so size 1 means only the marker is left and the search
    // is done.
    while (q.size () > 1)
    {
      if (q.peek () == marker)
      {
        // Moving the marker to the back ends the current layer; past searchHorizon the loop stops,
        // keeping layers at most one beyond it.
        q.append (q.pop ());
        if (layer > searchHorizon)
        {
          break;
        }
        layer++;

      }
      n = (Node2)q.pop ();
      for (e = n.firstOutEdge (); e != null; e = e.nextOutEdge ())
      {
        target = e.target ();
        l = layers.getInt (target);
        if (l == 0)
        {
          q.append (target);
          layers.setInt (target, layer);
          if (edges != null)
          {
            edges.add (e);
          }
          if (nodes != null)
          {
            nodes.add (target);
          }

        }
        else if (l == layer)
        {
          if (edges != null)
          {
            edges.add (e);
          }
        }
      }
      if (!dirEdges)
      {
        for (e = n.firstInEdge (); e != null; e = e.nextInEdge ())
        {
          target = e.source ();
          l = layers.getInt (target);
          if (l == 0)
          {
            q.append (target);
            layers.setInt (target, layer);
            if (edges != null)
            {
              edges.add (e);
            }
            if (nodes != null)
            {
              nodes.add (target);
            }
          }
          else if (l == layer)
          {
            if (edges != null)
            {
              edges.add (e);
            }
          }
        }
      }
    }
    if (costs == null)
    {
      return;
    }
    // keep only the nodes and edges on layered paths leading
    // back from the marked nodes to the source
    q.clear ();
    NodeIterator iter = nodes.nodes ();
    while (iter.valid ())
    {
      n = iter.node ();
      if (costs.getBool (n))
      {
        l = layers.getInt (n);
        // A negated layer marks a node as queued for the backward pass without losing its layer
        // number.
        l = -l;
        layers.setInt (n, l);
        q.append (n);
      }
      iter.next ();
    }

    nodes.clear ();
    if (edges == null)
    {
      // the caller wants no edges; collect them in a scratch list
      edges = new ArcList ();
    }
    edges.clear ();
    int parentLevel;

    while (!q.isEmpty ())
    {
      n = (Node2)q.pop ();
      parentLevel = -layers.getInt (n);
      // MAX_VALUE marks a node as taken; edges from it are kept by the else branches below, and l
      // + 1 cannot match because that sum wraps.
      layers.setInt (n, Integer.MAX_VALUE);
      nodes.add (n);
      for (e = n.firstInEdge (); e != null; e = e.nextInEdge ())
      {
        target = e.source ();
        l = layers.getInt (target);
        // A source one layer above n's is on a layered path to a marked node and is queued once;
        // its layer is negated so this test fails on later visits.
        if (l + 1 == parentLevel)
        {
          edges.add (e);
          q.append (target);
          layers.setInt (target, -l);
        }
        else if (l == Integer.MAX_VALUE)
        {
          edges.add (e);
        }
      }
      if (dirEdges)
      {
        continue;
      }
      for (e = n.firstOutEdge (); e != null; e = e.nextOutEdge ())
      {
        target = e.target ();
        l = layers.getInt (target);
        if (l + 1 == parentLevel)
        {
          edges.add (e);
          q.append (target);
          layers.setInt (target, -l);
        }
        else if (l == Integer.MAX_VALUE)
        {
          edges.add (e);
        }
      }
    }
  }
}
