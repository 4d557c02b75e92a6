/*
 * Runs a planar embedding of planarInfo's graph in stages inside run. Edge directions are
 * initialized and the graph state is saved. An embedding step then builds an embedding with a
 * source and a sink and reports hidden edges, which are split into constraint edges (zero cost)
 * and pending edges. A Rerouter inserts the pending edges one at a time; first-in and first-out
 * edges are then recomputed, the saved state is restored, and an EdgeRouter routes the constraint
 * edges, with optional rerouting afterwards. Edges added by the step are flagged in a temporary
 * map in both directions, priced lower during routing, and removed at the end. The setters must be
 * called before run, and finish resets and disposes planarInfo.
 */
package com.welneria.obf.planar.embedding;

import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.EdgeMap;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.layout.planar.Core;
import com.welneria.obf.graph.layout.planar.EdgeRouter;
import com.welneria.obf.graph.layout.planar.GraphState;
import com.welneria.obf.graph.layout.planar.NodeCursor;
import com.welneria.obf.graph.util.Logger2;
import com.welneria.obf.graph.util.Timer;
import com.welneria.obf.graph.util.UnitWeights;

/**
 * This class does the planar embedding of the graph held by the planar information.
 */
public class PlanarEmbedder implements Embedder {
  private Core planarInfo;
  private EdgeDirections edgeDirections = null;
  /**
   * These maps are only passed on to the shifter, orderer, ordering and rerouter stages created in
   * run.
   */
  private EdgeMap incomingEdges = null;
  private EdgeMap sourceEdges = null;
  private EdgeMap leftEdges = null;
  private EdgeMap rightEdges = null;
  private NodeIntMap nodeOrder = null;
  private EdgeMap blockedEdges = null;
  private boolean randomize = false;
  private boolean rerouteEnabled = false;
  /**
   * -1 means no bound on reroute iterations, as printSettings reports.
   */
  private int rerouteIterations = -1;
  private int maxIterations = 50;
  private Timer timer = new Timer();
  /**
   * orderingTime covers the embedding step and embeddingTime covers pending insertion through
   * constraint routing; totalTime covers only the optional reroute phase.
   */
  private int orderingTime = 0;
  private int embeddingTime = 0;
  private int totalTime = 0;
  /**
   * Size of the pending list just before the Rerouter loop starts.
   */
  private int pendingEdgeCount = 0;
  /**
   * Number of constraint edges handed to the EdgeRouter.
   */
  private int initialEdgeCount = 0;
  /**
   * checkPreconditions returns at once while this is false.
   */
  private boolean checksEnabled = false;

  public void setPlanarInformation(Core pInfo) {
    planarInfo = pInfo;
  }

  public void setRerouteEnabled(boolean onOrOff) {
    rerouteEnabled = onOrOff;
  }

  public void setRerouteIterations(int iterations) {
    rerouteIterations = iterations;
  }

  public int getRerouteIterations() {
    return rerouteIterations;
  }

  public void setRandomize(boolean onOrOff) {
    randomize = onOrOff;
  }

  public boolean isRandomize() {
    return randomize;
  }

  public int getMaxIterations() {
    return maxIterations;
  }

  public void setMaxIterations(int maxIterations) {
    this.maxIterations = maxIterations;
  }

  public void setEdgeDirections(EdgeDirections edgeDirections) {
    this.edgeDirections = edgeDirections;
  }

  public void setSourceEdges(EdgeMap sourceToTargetEdges) {
    this.sourceEdges = sourceToTargetEdges;
  }

  public void setNodeOrder(NodeIntMap nodeOrder) {
    this.nodeOrder = nodeOrder;
  }

  public void setIncomingEdges(EdgeMap incomingEdges) {
    this.incomingEdges = incomingEdges;
  }

  public void setRightEdges(EdgeMap rightEdges) {
    this.rightEdges = rightEdges;
  }

  public void setLeftEdges(EdgeMap leftEdges) {
    this.leftEdges = leftEdges;
  }

  public void setBlockedEdges(EdgeMap blockedEdges) {
    this.blockedEdges = blockedEdges;
  }

  public int getOrderingTime() {
    return orderingTime;
  }

  public int getEmbeddingTime() {
    return embeddingTime;
  }

  public int getTotalTime() {
    return totalTime;
  }

  public int getPendingEdgeCount() {
    return pendingEdgeCount;
  }

  public int getInitialEdgeCount() {
    return initialEdgeCount;
  }

  /**
   * Throws if setPlanarInformation was not called. edgeDirections is used right after that check,
   * so setEdgeDirections must have been called as well.
   */
  public void run() {
    printSettings();
    
    if (planarInfo == null) {
      throw new RuntimeException("Forgot to set PlanarInformation!");
    }
    edgeDirections.initialize(planarInfo);
    EdgeMap selectedEdges = planarInfo.getGraph().createEdgeMap();
    CostFunction cost = edgeDirections.getCosts();
    GraphState state = new GraphState(planarInfo);
    // This snapshot is restored after the pending edges are inserted, and also on the early exit
    // for a graph without edges.
    state.store();

    // remember the edges without direction
    ArcList origDirections = new ArcList();
    // Edges that have direction 0 before embedding are collected here and later handed to the
    // reroute phase.
    for (EdgeCursor ec = planarInfo.getGraph().edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (edgeDirections.getDirection(e) == 0) {
        origDirections.add(e);
      }
    }
    
    // A graph without edges skips every stage; the first face listed becomes the outer face.
    if (planarInfo.getGraph().edgeCount() == 0) {
      state.restore();
      planarInfo.setOuterFace(planarInfo.faces().face());
      return;
    }
    
    EdgeShifter shifter = new EdgeShifter(planarInfo.getGraph(), cost, sourceEdges);
    // prepare runs before the embedding step, and restore follows distribute once the hidden edges
    // have been placed.
    shifter.prepare();

    timer.restart();
    EmbeddingStep step = new DefaultEmbeddingStep();
    DefaultEmbeddingStep s = (DefaultEmbeddingStep) step;
    s.setRandomize(randomize);
    s.setMaxIterations(maxIterations);
    step.setEdgeDirections(edgeDirections);
    step.setSourceEdges(sourceEdges);
    step.embed(planarInfo);
    orderingTime = (int) timer.elapsed();

    checkPreconditions(true, true);

    // split the hidden edges into constraint edges and pending edges
    ArcList constraintEdges = new ArcList();
    ArcList pendingEdges = new ArcList();
    for (EdgeCursor ec = step.getHiddenEdges().edgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Hidden edges with cost 0 become constraint edges routed at the end; all others are pending
      // and inserted by the Rerouter.
      if (cost.cost(e) == 0) {
        constraintEdges.add(e);
      } else {
        pendingEdges.add(e);
      }
    }
    shifter.distribute(planarInfo, constraintEdges, pendingEdges);
    shifter.restore();
    
    
    EdgeOrderer edgeOrderer = new EdgeOrderer(nodeOrder, edgeDirections, incomingEdges);
    // apply is paired with edgeOrderer.restore, which runs only after the saved graph state is
    // restored.
    edgeOrderer.apply(planarInfo);
    
    // mark the edges added by the embedding step and their reverse edges
    ArcList embeddedEdges = step.getAddedEdges();
    // Flagging both an added edge and its reverse lets lookups in either direction find it as
    // selected.
    for (EdgeCursor ec = embeddedEdges.edgeCursor(); ec.ok(); ec.next()) {
      selectedEdges.setBool(ec.edge(), true);
      selectedEdges.setBool(planarInfo.reverseEdge(ec.edge()), true);
    }
    
    Ordering order = new Ordering(planarInfo, sourceEdges, rightEdges, selectedEdges, 
                                  incomingEdges, blockedEdges);
    // The Ordering receives planarInfo changes from pending insertion through routing and is
    // removed as run's last step.
    planarInfo.addListener(order);

    // s1 is the sink and s2 the source; the Rerouter and rotateEdges take the source first.
    Node2 s1 = step.getSink();
    Node2 s2 = step.getSource();
    timer.restart();
    // insert the pending edges using the rerouter
    Rerouter rerouter = new Rerouter(planarInfo, edgeDirections, s2, s1);
    rerouter.setSourceEdges(sourceEdges);
    rerouter.setLeftEdges(leftEdges);
    pendingEdgeCount = pendingEdges.size();
    // insertEdge also receives the remaining list, so the loop tests for emptiness instead of
    // counting.
    while (!pendingEdges.isEmpty()) {
      Edge e = (Edge) pendingEdges.popFirst();
      rerouter.insertEdge(e, pendingEdges, embeddedEdges);
      checkPreconditions(true, true);
    }
    
    rotateEdges(edgeDirections, selectedEdges, s2, s1);

    // Restoring state comes after rotateEdges; then the constraint edges and the edges crossing
    // them lose their directions and first edges are recomputed.
    state.restore();
    assignFirstEdges(step.getConstraintEdges());

    edgeOrderer.restore(planarInfo);
    

    EdgeRouter edgeRouter = new EdgeRouter(planarInfo);
    EdgeCost edgeCost = new EdgeCost(selectedEdges);
    edgeRouter.setCosts(edgeCost);
    // Routing prices come from EdgeCost: 1 for selected edges, 10 for the rest.
    edgeRouter.routeEdges(constraintEdges);
    
    checkPreconditions(false, false);

    initialEdgeCount = constraintEdges.size();
    embeddingTime = (int) timer.elapsed();

    timer.restart();
    if (this.rerouteEnabled) {
      // Only edges that had no direction at the start are offered for rerouting, and
      // rerouteIterations is passed on unchanged, including -1.
      edgeRouter.reroute(rerouteIterations, origDirections);
    }
    totalTime = (int) timer.elapsed();

    planarInfo.rebuildFaces();
        
    // The added edges are removed and the flag map disposed only after faces are rebuilt.
    unmarkEdges(embeddedEdges, selectedEdges);
    planarInfo.getGraph().disposeEdgeMap(selectedEdges);
    planarInfo.removeListener(order);
  }

  /**
   * Direction 1 is treated as outgoing and 2 as incoming, as the setFirstOut and setFirstIn
   * choices show; 0 means no direction.
   */
  public void rotateEdges(EdgeDirections eDirections,
                          EdgeMap selectedEdges,
                          Node2 s2, Node2 s1) {
    Graph net = planarInfo.getGraph();
    
    NodeIterator nodeIt = net.nodes();
    while (nodeIt.ok()) {
      // Source and sink skip the rotation but still go through the unselected-edge passes below.
      Node2 n = nodeIt.node();

      // skip source and sink
      if (!s2.equals(n) && !s1.equals(n)) {
        // skip the edges without direction in circular order
        EdgeCursor ec = n.outEdges();
        // With circular order [none, out, out, in, in], stopAt is 1 and opposite is 2. The cursor
        // reaches the first in edge, which becomes first in, then wraps around to the first out
        // edge, which becomes first out.
        while (ec.ok() && eDirections.getDirection(ec.edge()) == 0) {
          ec.cyclicNext();
        }
        int stopAt = eDirections.getDirection(ec.edge());
        int opposite;
        if (stopAt == 2) {
          opposite = 1;
        } else {
          opposite = 2;
        }

        // first edge of the opposite direction
        while (ec.ok() && eDirections.getDirection(ec.edge()) != opposite) {
          ec.cyclicNext();
        }
        if (eDirections.getDirection(ec.edge()) == 2) {
          eDirections.setFirstIn(nodeIt.node(), ec.edge());
        } else {
          eDirections.setFirstOut(nodeIt.node(), ec.edge());
        }

        // next edge of the first found direction
        while (ec.ok() && eDirections.getDirection(ec.edge()) != stopAt) {
          ec.cyclicNext();
        }
        if (eDirections.getDirection(ec.edge()) == 2) {
          eDirections.setFirstIn(nodeIt.node(), ec.edge());
        } else {
          eDirections.setFirstOut(nodeIt.node(), ec.edge());
        }
      }

      // the first unselected outgoing edge becomes the first out edge
      Edge firstOut = edgeDirections.getFirstOut(n);
      // Walks cyclically from the current first out edge while edges stay outgoing, and the first
      // unselected one becomes first out. If a non-outgoing edge comes first or all are selected,
      // first out stays null.
      if (firstOut != null) {
        edgeDirections.setFirstOut(n, null);
        EdgeCursor ecc = n.edgesStartingAt(firstOut);
        do {
          Edge outEdge = ecc.edge();
          if (edgeDirections.getDirection(outEdge) != 1) {
            break;
          }
          if (!selectedEdges.getBool(outEdge)) {
            edgeDirections.setFirstOut(n, outEdge);
            break;
          }
          ecc.cyclicNext();
        } while (ecc.edge() != firstOut);
      }

      // the first unselected incoming edge becomes the first in edge
      Edge firstIn = edgeDirections.getFirstIn(n);
      // The same walk for incoming edges, using direction 2.
      if (firstIn != null) {
        edgeDirections.setFirstIn(n, null);
        EdgeCursor ecc = n.edgesStartingAt(firstIn);
        do {
          Edge inEdge = ecc.edge();
          if (edgeDirections.getDirection(inEdge) != 2) {
            break;
          }
          if (!selectedEdges.getBool(inEdge)) {
            edgeDirections.setFirstIn(n, inEdge);
            break;
          }
          ecc.cyclicNext();
        } while (ecc.edge() != firstIn);
      }

      nodeIt.next();
    }
    
    // remove directions on the selected edges
    for (EdgeCursor ec = net.edges(); ec.ok(); ec.next()) {
      if (selectedEdges.getBool(ec.edge())) {
        edgeDirections.setDirection(ec.edge(), 0);
      }
    }
  }

  /**
   * Does nothing when the step added no edges. Otherwise the added edges leave planarInfo, the
   * flag of every remaining edge is cleared, and faces are rebuilt.
   */
  private void unmarkEdges(ArcList addedEdges, EdgeMap selectedEdges) {
    if (addedEdges.isEmpty()) {
      return;
    }

    planarInfo.removeEdges(addedEdges);

    Graph net = planarInfo.getGraph();
    for (EdgeCursor ec = net.edges(); ec.ok(); ec.next()) {
      selectedEdges.setBool(ec.edge(), false);
    }

    planarInfo.rebuildFaces();
  }

  /**
   * Clears the directions of the constraint edges and of their crossing edges,
   * then recomputes the first incoming and first outgoing edge of every node.
   */
  private void assignFirstEdges(EdgeCursor constraintEdges) {
    // Edges that cross a constraint edge are cleared in both directions, so neither copy keeps a
    // direction.
    while (constraintEdges.ok()) {
      Edge e = constraintEdges.edge();
      edgeDirections.setDirection(e, 0);
      for (EdgeCursor ec = planarInfo.crossingEdges(e); ec.ok(); ec.next()) {
        edgeDirections.setDirection(ec.edge(), 0);
        edgeDirections.setDirection(planarInfo.reverseEdge(ec.edge()), 0);
      }
      constraintEdges.next();
    }
    
    // assign/update first-in & first-out for every node
    for (NodeIterator nit = planarInfo.getGraph().nodes(); nit.ok(); nit.next()) {
      Node2 n = nit.node();
      Edge first;
      Edge realFirst = null;

      // find the 'first in' edge
      first = edgeDirections.getFirstIn(n);
      // Starting at the stored first in edge, the walk keeps the first edge with direction 2 in
      // cyclic order, or null after a full circle without one, for instance when clearing removed
      // every incoming direction at the node.
      if (first != null) {
        EdgeCursor ec = n.edgesStartingAt(first);
        do {
          if (edgeDirections.getDirection(ec.edge()) == 2) {
            realFirst = ec.edge();
          }
          ec.cyclicNext();
        } while ((ec.edge() != first) && (realFirst == null));
      }
      edgeDirections.setFirstIn(n, realFirst);

      // find the 'first out' edge
      realFirst = null;
      first = edgeDirections.getFirstOut(n);
      if (first != null) {
        EdgeCursor ec = n.edgesStartingAt(first);
        do {
          if (edgeDirections.getDirection(ec.edge()) == 1) {
            realFirst = ec.edge();
          }
          ec.cyclicNext();
        } while ((ec.edge() != first) && (realFirst == null));
      }
      edgeDirections.setFirstOut(n, realFirst);
    }
  }

  /**
   * Call only after run; it resets planarInfo before disposing it.
   */
  public void finish() {
    planarInfo.reset();
    planarInfo.dispose();
  }

  /**
   * Throws on a non-planar embedding, on a missing outer face, on any undirected edge when
   * checkDirections is set, or on a non-st graph when checkSt is set.
   */
  protected void checkPreconditions(boolean checkDirections, boolean checkSt) {
    if (!checksEnabled) {
      return;
    }
    
    if (!planarInfo.isPlanar()) {
      throw new RuntimeException("Not Planar!");
    }
    
    if (!planarInfo.hasOuterFace()) {
      throw new RuntimeException("Outer Face not set !");
    }
    if (checkDirections) {
      checkEdgeDirections();
    }
    if (checkSt) {
      if (!edgeDirections.isStGraph()) {
        throw new RuntimeException("Not an st graph !");
      }
    }
  }

  /**
   * Fails on the first edge found with direction 0.
   */
  protected void checkEdgeDirections() {
    for (EdgeCursor ec = planarInfo.getGraph().edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      
      if (edgeDirections.getDirection(e) == 0) {
        throw new RuntimeException("Edge has no direction (" + e + ") !");
      }
    }
  }

  /**
   * Print results after embedding.
   */
  private void printResult() {
    Logger2.log(this, 0, "  result is planar? " + planarInfo.isPlanar());
    Logger2.log(this, 0, "Outer face: " + planarInfo.outerFace());
    Logger2.log(this, 0, "**********************************");
    Logger2.log(this, 0, "***** PLANAR EMBEDDING DONE! *****");
    Logger2.log(this, 0, "**********************************\n");
  }

  private void printSettings() {
    Logger2.log(this, 0, "***************************************");
    Logger2.log(this, 0, "********   PLANAR EMBEDDING    ********");
    Logger2.log(this, 0, "***************************************");

    // Settings lines log at level 3, while the banners above log at level 0.
    Logger2.log(this, 3, "\nSETTINGS:");
    Logger2.log(this, 3, "  edge rerouting enabled    : " + rerouteEnabled);

    if (rerouteIterations == -1) {
      Logger2.log(this, 3, "  no reroute iterations bound");
    } else {
      Logger2.log(this, 3, "  reroute iterations        : " + rerouteIterations);
    }

    Logger2.log(this, 3, "  allow randomization       : " + randomize + "\n");
  }

  private void printEdgeDirections() {
    Logger2.debug(0, "*** SHOWING EDGE DIRECTIONS ***");
    for (EdgeCursor ec = planarInfo.getGraph().edges(); ec.ok(); ec.next()) {
      Logger2.debug(0, " Edge: " + ec.edge() + " direction: " + edgeDirections.getDirection(ec.edge()));
    }
  }

  /**
   * Dumps faces, then each node's out edges with its first in and first out edges, then every edge
   * direction, all at debug level 0.
   */
  protected void printDebugInfo() {
    Logger2.debug(0, "\n******************* DEBUG INFORMATION *******************");

    Logger2.debug(0, "SHOWING FACES");
    for (NodeCursor nc = planarInfo.faces(); nc.ok(); nc.next()) {
      Logger2.debug(0, "  Face: " + nc.face());
    }
    Logger2.debug(0, "  outer face: " + planarInfo.outerFace());

    NodeIterator nit = planarInfo.getGraph().nodes();
    Node2 currentNode;
    Logger2.debug(0, "\nSHOWING CIRCULAR EDGE ORDER / FIRST IN AND FIRST OUT");
    while (nit.ok()) {
      currentNode = nit.node();
      Logger2.debug(0, "  currentNode: " + currentNode);
      for (EdgeCursor ec = currentNode.outEdges(); ec.ok(); ec.next()) {
        Logger2.debug(0, "    outedge: " + ec.edge());
      }

      Logger2.debug(0, "  first in : " + edgeDirections.getFirstIn(currentNode));
      Logger2.debug(0, "  first out: " + edgeDirections.getFirstOut(currentNode));

      nit.next();
    }

    Logger2.debug(0, "EDGE DIRECTIONS");
    printEdgeDirections();
    Logger2.debug(0, "**********************************************************");
  }
  
  /**
   * Prices used by the EdgeRouter in run: 1 for edges flagged in the selected map, which holds the
   * edges added by the embedding step and their reverses, and 10 for every other edge.
   */
  class EdgeCost extends UnitWeights {
    private EdgeMap selected;
    
    public EdgeCost(EdgeMap selectedEdges) {
      selected = selectedEdges;
    }
    
    public int cost(Object edge) {
      if (selected.getBool(edge)) {
        return 1;
      }
      return 10;
    }
  }
}
