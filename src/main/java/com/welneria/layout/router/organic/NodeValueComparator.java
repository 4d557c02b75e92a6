package com.welneria.layout.router.organic;

import com.welneria.obf.layout.model.CostFunction;
import com.welneria.model.Edge;
import com.welneria.model.Node2;

/**
 * An edge comparator based on the EdgeRouter.TrackPosition value provided for
 * the opposite node of each edge with respect to a given node.
 */
class NodeValueComparator implements java.util.Comparator {
  private Node2 graphNode;
  private CostFunction values;

  public NodeValueComparator(Node2 graphNode, CostFunction values) {
    this.graphNode = graphNode;
    this.values = values;
  }

  /**
   * Orders edges by the offset of the opposite node's track position, smallest first. Each
   * opposite node must have a stored FlowState whose reference is a TrackPosition, or the cast
   * throws.
   */
  public int compare(Object o1, Object o2) {
    Edge e1 = (Edge)o1;
    Edge e2 = (Edge)o2;
    Node2 n1 = e1.otherEnd(graphNode);
    Node2 n2 = e2.otherEnd(graphNode);
    Object t1 = this.values.lookup(n1);
    Object t2 = this.values.lookup(n2);
    t1 = ((EdgeRouter.FlowState)t1).getRef();
    t2 = ((EdgeRouter.FlowState)t2).getRef();
    double p1 = ((EdgeRouter.TrackPosition)t1).offset;
    double p2 = ((EdgeRouter.TrackPosition)t2).offset;
    if (p1 < p2) {
      return -1;
    } else if (p1 > p2) {
      return 1;
    } else {
      return 0;
    }
  }
}
