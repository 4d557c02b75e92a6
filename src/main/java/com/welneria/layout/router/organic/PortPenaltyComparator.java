/*
 * Sorts the edges at a given node by a combined penalty for their two ends, lower first. The end
 * at the node is taken as the near end and the other as the far end. Each end scores -8 when its
 * bend is blocked and -4 when its sides value is 1, 2, 4 or 8. The near end's score is multiplied
 * by three before the far end's score is added.
 */
package com.welneria.layout.router.organic;

import com.welneria.layout.orient.BendFactory;
import com.welneria.layout.orient.GraphModel;
import com.welneria.model.Edge;
import com.welneria.model.Node2;

/**
 * An edge comparator which compares edges with respect to relative
 * port penalties at their ends.
 */
class PortPenaltyComparator implements java.util.Comparator {
  private static final int sidePenalty = -1 << 3;
  private static final int portPenalty = -1 << 2;
  private static final int zeroPenalty = 0;

  private GraphModel graph;
  private Node2 source;

  public PortPenaltyComparator(GraphModel graph, Node2 source) {
    this.graph = graph;
    this.source = source;
  }

  public int compare(Object o1, Object o2) {
    int p1pc = zeroPenalty;
    int p2pc = zeroPenalty;
    Edge e1 = (Edge)o1;
    Edge e2 = (Edge)o2;

    BendFactory source1, target1, source2, target2;
    if (source == e1.getSource()) {
      source1 = BendFactory.sourceBend(graph, e1);
      target1 = BendFactory.targetBend(graph, e1);
    } else {
      source1 = BendFactory.targetBend(graph, e1);
      target1 = BendFactory.sourceBend(graph, e1);
    }
    if (source == e2.getSource()) {
      source2 = BendFactory.sourceBend(graph, e2);
      target2 = BendFactory.targetBend(graph, e2);
    } else {
      source2 = BendFactory.targetBend(graph, e2);
      target2 = BendFactory.sourceBend(graph, e2);
    }
    if (source1 != null && source1.isBlocked()) {
      p1pc += sidePenalty;
    }
    p1pc += penaltyFor(source1);
    // Example: a blocked near end with sides 1 gives (-8-4)*3 = -36, and a missing far end adds 0,
    // so the edge scores -36.
    p1pc *= 3;
    if (target1 != null && target1.isBlocked()) {
      p1pc += sidePenalty;
    }
    p1pc += penaltyFor(target1);
    if (source2 != null && source2.isBlocked()) {
      p2pc += sidePenalty;
    }
    p2pc += penaltyFor(source2);
    p2pc *= 3;
    if (target2 != null && target2.isBlocked()) {
      p2pc += sidePenalty;
    }
    p2pc += penaltyFor(target2);

    if (p1pc < p2pc) {
      return -1;
    } else if (p1pc > p2pc) {
      return 1;
    } else {
      return 0;
    }
  }

  /**
   * A null factory, or any sides value other than 1, 2, 4 or 8, adds nothing.
   */
  private int penaltyFor(BendFactory factory) {
    int penalty = zeroPenalty;
    if (factory != null) {
      switch (factory.getSides()) {
        case 1:
        case 2:
        case 4:
        case 8:
            penalty = portPenalty;
            break;
        default:
            penalty = zeroPenalty;
            break;
      }
    }
    return penalty;
  }

  /**
   * Lets one comparator serve another node without building a new one.
   */
  public void setSource(Node2 source) {
    this.source = source;
  }
}
