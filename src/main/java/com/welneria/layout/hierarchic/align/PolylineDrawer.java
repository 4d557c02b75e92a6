/*
 * Assigns horizontal positions to the vertices of a layered graph. layout copies each layer into
 * an array in `paths` and records each vertex's slot in `indexInPath`, then runs three phases in
 * order. alignPaths centres every layer as a row and stacks the rows. optimize runs forward and
 * backward sweeps that group touching vertices into blocks and move each block by its mean pull
 * toward neighbouring layers, limited by the free space beside it. optimizeLayout then moves
 * single vertices toward the mean x of all their neighbours. The per-node arrays are indexed by
 * `Node2.index()`, and `blockList` is rebuilt for each layer.
 */
package com.welneria.layout.hierarchic.align;

import com.welneria.obf.layout.debug.Trace;
import com.welneria.obf.layout.geom.Point3;
import com.welneria.obf.layout.graph.CostFunction;
import com.welneria.obf.layout.graph.Node2;
import com.welneria.obf.layout.graph.NodeIterator;
import com.welneria.obf.layout.graph.NodeList;
import com.welneria.obf.layout.graph.NodeList2;
import com.welneria.obf.layout.graph.PathCursor;

public class PolylineDrawer extends AbstractLayerer {

  /**
   * Pull per vertex, written by computeForwardForces or computeBackwardForces for the layer being
   * swept and read through PolylineBlock.averageForce.
   */
  double[] vertexForce;
  /**
   * Maps a node index to the block that holds it for the current layer; initBlocks resets it and
   * mergeBlock repoints absorbed vertices.
   */
  PolylineBlock[] blockOf;
  /**
   * A vertex's slot within its layer array, so its left and right neighbours are path[k - 1] and
   * path[k + 1].
   */
  int[] indexInPath;

  /* Parameters */
  int maxOuterIterations = 5;
  int refineIterations = 10;

  protected void layout(NodeList[] layers, CostFunction costFn) {
    Trace.begin(this, "Polyline Drawer");

    /* Build paths and reverse index */
    paths = new Node2[layers.length][];
    // Arrays are sized by nodeCount, so every node index must lie below it.
    indexInPath = new int[graph.nodeCount()];
    vertexForce = new double[graph.nodeCount()];
    blockOf = new PolylineBlock[graph.nodeCount()];
    lastDirection = new double[graph.nodeCount()];
    vertexWeight = new int[graph.nodeCount()];
    for (int i = 0; i < layers.length; i++) {
      NodeList2 list = layers[i];
      Node2[] path = paths[i] = new Node2[list.size()];
      int k = 0;
      PathCursor c = list.cursor();
      while (c.ok()) {
        Node2 v = (Node2) c.current();
        // Slots follow the layer's cursor order, which fixes left-to-right order for all later
        // phases.
        indexInPath[v.index()] = k;
        path[k] = v;
        c.next();
        k++;
      }
    }

    /* Phase I: Initial positioning of vertex */
    alignPaths();

    /* Phase II: Optimization  */
    optimize();

    /* Phase III: Refinement */
    optimizeLayout();
  }

  void alignPaths() {
    double globalWidth = 0.0;
    double[] width = new double[paths.length];
    double[] height = new double[paths.length];
    for (int i = 0; i < paths.length; i++) {
      double w = 0.0;
      double h = 0.0; 
      Node2[] path = paths[i]; 
      for (int j = 0; j < path.length; j++) {
        w += graph.getBox(path[j]).getWidth();
        h = Math.max(h, graph.getBox(path[j]).getHeight());
      }
      // Row width is the sum of box widths plus one gap between neighbours, e.g. widths 10, 20 and
      // 30 with nodeDistance 5 give 60 + 10 = 70.
      w += (path.length - 1) * nodeDistance;
      globalWidth = Math.max(globalWidth, w);
      height[i] = h;
      width[i] = w;
    }
    double y = 0.0;
    for (int i = 0; i < paths.length; i++) {
      // Centres the row in the widest one: globalWidth 100 and width 70 start it at x = 15.
      double x = (globalWidth - width[i]) / 2.0;
      Node2[] path = paths[i];
      for (int j = 0; j < path.length; j++) {
        Node2 v = path[j];
        // Centres each box vertically within its row's tallest height.
        double yo = y + (height[i] - graph.getBox(v).getHeight()) / 2.0;
        graph.setPosition(v, new Point3(x, yo));
        x += graph.getBox(v).getWidth() + nodeDistance;
      }
      y += height[i] + layerDistance;
    }
  }

  void optimize() {
    double oe = Double.MAX_VALUE;
    double e = computeEnergy();
    if (e >= oe) oe = e + 1.0;
    int i;
    // Stops when a round fails to strictly lower energy, or after maxOuterIterations rounds.
    for (i = 0; i < maxOuterIterations && e < oe; i ++) {
      oe = e;
      sweepForward();
      sweepBackward();
      e = computeEnergy();
    }
  }

  /**
   * Per vertex, adds the signed x offsets to all predecessors and successors and takes the
   * absolute value of the total. For v at 10, a predecessor at 4 and a successor at 20, it
   * contributes |-6 + 10| = 4. Opposite offsets cancel: a predecessor at 4 and a successor at 16
   * contribute 0.
   */
  double computeEnergy() {
    double energy = 0.0;
    NodeIterator it = graph.nodes();
    while (it.ok()) {
      Node2 v = it.node();
      double x = graph.getLocation(v).getX();
      double forward = 0.0;
      double backward = 0.0;
      NodeIterator iit = v.predecessors();
      while (iit.ok()) {
        Node2 u = iit.node();
        forward += graph.getLocation(u).getX() - x;
        iit.next();
      }
      iit = v.successors();
      while (iit.ok()) {
        Node2 u = iit.node();
        backward += graph.getLocation(u).getX() - x;
        iit.next();
      }
      energy += Math.abs(forward + backward);
      it.next();
    }
    return energy;
  }

  void sweepForward() {
    // Starts at layer 1 because the forces come from the layer above.
    for (int i = 1; i < paths.length; i++) {
      Node2[] path = paths[i];
      computeForwardForces(path);
      initBlocks(path);
      boolean succ;
      // Repeats full passes until none merges, since one merge can make a block eligible to absorb
      // the next. Each merge removes a block, so the loop ends.
      do {
        succ = false;
        PathCursor bit = blockList.cursor();
        while (bit.ok()) {
          if (mergeBlock((PolylineBlock) bit.current(), path)) {
            succ = true;
          }
          bit.next();
        }
      } while (succ);
      applyConstraints(path);
    }
  }

  void sweepBackward() {
    // Runs bottom-up from the second-to-last layer because the forces come from successors.
    for (int i = paths.length - 2; i >= 0; i--) {
      Node2[] path = paths[i];
      computeBackwardForces(path);
      initBlocks(path);
      boolean succ;
      do {
        succ = false;
        PathCursor bit = blockList.cursor();
        while (bit.ok()) {
          if (mergeBlock((PolylineBlock) bit.current(), path)) {
            succ = true;
          }
          bit.next();
        }
      } while (succ);
      applyConstraints(path);
    }
  }

  /**
   * Blocks are visited left to right, and each shift is applied at once, so a later block measures
   * its gaps against already-moved neighbours.
   */
  void applyConstraints(Node2[] path) {
    PathCursor bit = blockList.cursor();
    while (bit.ok()) {
      PolylineBlock block = (PolylineBlock) bit.current();
      double shift = block.averageForce();
      if (shift < 0.0) {
        Node2 front = (Node2) block.vertices.first();
        if (indexInPath[front.index()] > 0) {
          Node2 pred = path[indexInPath[front.index()] - 1];
          PolylineBlock predBlock = blockOf[pred.index()];
          // Limits a leftward move to the space beyond nodeDistance. With force -8, a gap of 9 and
          // nodeDistance 5, the move becomes max(-8, -4) = -4.
          double max = separation(pred, front) - nodeDistance;
          shift = Math.max(shift, -(max));
        }
      } else {
        Node2 end = (Node2) block.vertices.last();
        if (indexInPath[end.index()] < path.length - 1) {
          Node2 succ = path[indexInPath[end.index()] + 1];
          PolylineBlock succBlock = blockOf[succ.index()];
          double max = separation(end, succ) - nodeDistance;
          shift = Math.min(shift, max);
        }
      }
      block.shiftBlock(shift);
      bit.next();
    }
  }

  /**
   * Force is the mean of (predecessor x minus own x), and 0 when there are no predecessors. For v
   * at 10 with predecessors at 4 and 20, it is (-6 + 10) / 2 = 2.
   */
  void computeForwardForces(Node2[] path) {
    for (int j = 0; j < path.length; j++) {
      Node2 v = path[j];
      if (v.inDegree() == 0) {
        vertexForce[v.index()] = 0.0;
      }
      else {
        double x = graph.getLocation(v).getX();
        double force = 0.0;
        NodeIterator it = v.predecessors();
        while (it.ok()) {
          Node2 u = it.node();
          force += graph.getLocation(u).getX() - x;
          it.next();
        }
        vertexForce[v.index()] = force / v.inDegree();
      }
    }
  }

  /**
   * Mirrors computeForwardForces, averaging over successors and giving 0 when there are none.
   */
  void computeBackwardForces(Node2[] path) {
    for (int j = 0; j < path.length; j++) {
      Node2 v = path[j];
      if (v.outDegree() == 0) {
        vertexForce[v.index()] = 0.0;
      }
      else {
        double x = graph.getLocation(v).getX();
        double force = 0.0;
        NodeIterator it = v.successors();
        while (it.ok()) {
          Node2 u = it.node();
          force += graph.getLocation(u).getX() - x;
          it.next();
        }
        vertexForce[v.index()] = force / v.outDegree();
      }
    }
  }

  NodeList2 blockList;

  /**
   * Starts with one single-vertex block per vertex, in path order, so block order matches
   * left-to-right order.
   */
  void initBlocks(Node2[] path) {
    blockList = new NodeList2();
    for (int i = 0; i < path.length; i++) {
      Node2 v = path[i];
      PolylineBlock block = new PolylineBlock(v);
      blockOf[v.index()] = block;
      blockList.add(block);
    }
  }

  boolean mergeBlock(PolylineBlock block, Node2[] path) {
    // Vertices are appended in order, so last() is the block's rightmost vertex.
    Node2 end = (Node2) block.vertices.last();
    if (indexInPath[end.index()] < path.length - 1) {
      Node2 succ = path[indexInPath[end.index()] + 1];
      PolylineBlock succBlock = blockOf[succ.index()];
      // Merge only when the gap to the right neighbour is at most nodeDistance and this block
      // pushes right at least as hard as its neighbour. Merged blocks then move as one unit and
      // cannot overlap.
      if (separation(end, succ) <= nodeDistance &&
          block.averageForce() >= succBlock.averageForce()) {
        PathCursor bit = succBlock.vertices.cursor();
        while (bit.ok()) {
          Node2 v = (Node2) bit.current();
          block.vertices.add(v);
          blockOf[v.index()] = block;
          bit.next();
        }
        blockList.remove(succBlock);
        return true;
      }
    }
    return false;
  }

  /**
   * Horizontal gap from u's right edge to v's left edge; it is negative when the boxes overlap.
   */
  double separation(Node2 u, Node2 v) {
    double x0 = graph.getPosition(u).getX() + graph.getBox(u).getWidth();
    double x1 = graph.getPosition(v).getX();
    return x1 - x0;
  }

  static final boolean debugEnabled = false;

  private void log(String message) {
    System.out.println(message);
  }

  /**
   * A run of adjacent vertices in one layer that moves as a unit.
   */
  class PolylineBlock {

    NodeList2 vertices;
    NodeList2 upstream;
    NodeList2 downstream;
    int rank;
    int mark;
    boolean merged;

    PolylineBlock(Node2 v) {
      vertices = new NodeList2();
      vertices.add(v);
    }

    /**
     * Never divides by zero, because the constructor always adds one vertex.
     */
    double averageForce() {
      double forceSum = 0.0;
      PathCursor c = vertices.cursor();
      while (c.ok()) {
        Node2 v = (Node2) c.current();
        forceSum += vertexForce[v.index()];
        c.next();
      }
      return forceSum / vertices.size();
    }

    void shiftBlock(double shift) {
      PathCursor c = vertices.cursor();
      while (c.ok()) {
        Node2 v = (Node2) c.current();
        graph.setPosition(v, graph.getPosition(v).translate(shift, 0.0));
        c.next();
      }
    }
  }

  Node2[][] paths;
  int[] vertexWeight;
  double[] lastDirection;
  int weightBudget;
  int initialWeightStep;
  double weightAdjustRate;

  void optimizeLayout() {
    initWeights();
    double e, oe;
    oe = Double.MAX_VALUE;
    e = computeEnergy();
    if (e >= oe) oe = e + 1.0;
    // Each round moves every vertex once, in layer and path order.
    for (int iter = 0; iter < refineIterations; iter++) {
      adjustWeights();
      e = computeEnergy();
    }
  }

  void initWeights() {
    weightBudget = 50;
    initialWeightStep = 10;
    weightAdjustRate = 0.5;
    // Every vertex starts with weight 50 and lastDirection 0, so its first non-zero move counts as
    // growth.
    for (int i = graph.nodeCount() - 1; i >= 0; i--) {
      vertexWeight[i] = weightBudget;
      lastDirection[i] = 0.0;
    }
  }

  void adjustWeights() {
    for (int i = 0; i < paths.length; i++) {
      Node2[] path = paths[i];
      for (int j = 0; j < path.length; j++) {
        Node2 v = path[j]; 
        double shift = computeForce(v);
        int newWeight;
        int oldWeight = vertexWeight[v.index()];
        // Limits the move to the space beyond nodeDistance on the side it moves toward; vertices
        // at either end of a row are not limited on their outer side.
        if (shift < 0.0) {
          if (indexInPath[v.index()] > 0) {
            Node2 pred = path[indexInPath[v.index()] - 1];
            double empty = separation(pred, v) - nodeDistance;
            shift = Math.max(shift, -(empty));
          }
        } else {
          if (indexInPath[v.index()] < path.length - 1) {
            Node2 succ = path[indexInPath[v.index()] + 1];
            double empty = separation(v, succ) - nodeDistance;
            shift = Math.min(shift, empty);
          }
        }
        // shrink the weight when the node stalls or reverses direction, grow it otherwise
        if (shift == 0.0 || shift * lastDirection[v.index()] < 0.0) {
          // With rate 0.5, a weight of 50 shrinks to 25 or grows to 75. Growing from 75 gives 112,
          // which is clamped to 100.
          newWeight = (int) ((1.0 - weightAdjustRate) * oldWeight);
        } else {
          newWeight = (int) ((1.0 + weightAdjustRate) * oldWeight);
        }
        if (newWeight < 0) newWeight = 0;
        else if (newWeight > 100) newWeight = 100;
        // Integer division truncates, so with 100 nodes a change of +25 leaves weightBudget
        // unchanged.
        weightBudget += (newWeight - oldWeight) / graph.nodeCount();
        // The move takes effect at once, so later vertices in the same round see the new position.
        graph.setPosition(v, graph.getPosition(v).translate(shift, 0.0));
        lastDirection[v.index()] = shift;
        vertexWeight[v.index()] = newWeight;
      }
    }
  }

  /**
   * Mean of (neighbour x minus own x) over all neighbours, and 0 for an isolated vertex. For v at
   * 10 with neighbours at 0 and 30, it is (-10 + 20) / 2 = 5.
   */
  double computeForce(Node2 v) {
    double force = 0.0;
    double x = graph.getLocation(v).getX();
    if (v.degree() > 0) {
      NodeIterator it = v.neighbors();
      while (it.ok()) {
        Node2 u = it.node();
        force += graph.getLocation(u).getX() - x;
        it.next();
      }
      force /= (double) v.degree();
    }
    return force;
  }
}
