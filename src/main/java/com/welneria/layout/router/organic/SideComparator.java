package com.welneria.layout.router.organic;

import com.welneria.layout.orient.BendFactory;
import com.welneria.layout.orient.GraphModel;
import com.welneria.model.Edge;
import com.welneria.model.Node2;

import java.util.Comparator;

/**
 * Orders the edges at a node by a penalty taken from the bend factory of
 * their end at that node: blocked ends and ends bound to a side come first.
 */
class SideComparator implements Comparator {
   /**
    * Lower values sort first. A blocked end bound to a side scores -8 + -4 = -12.
    */
   private static final int BLOCKED_PENALTY = -8;
   private static final int SIDE_PENALTY = -4;

   private static final int NO_PENALTY = 0;

   private GraphModel graph;
   private Node2 node;

   /**
    * @param graph : attached graph
    * @param node : node whose edges are compared
    */
   public SideComparator(GraphModel graph, Node2 node) {
      this.graph = graph;
      this.node = node;
   }

   public int compare(Object o1, Object o2) {
      int p1Penalty = 0;
      int p2Penalty = 0;
      Edge e1 = (Edge) o1;
      Edge e2 = (Edge) o2;

      boolean b1 = true;
      BendFactory bf1;
      // For a self-loop at node, the source end is used.
      if (b1 = (node == e1.source())) {
         bf1 = BendFactory.ofSourceEnd(graph, e1);
      } else {
         bf1 = BendFactory.ofTargetEnd(graph, e1);
      }

      boolean b2 = true;
      BendFactory bf2;
      if (b2 = (node == e2.source())) {
         bf2 = BendFactory.ofSourceEnd(graph, e2);
      } else {
         bf2 = BendFactory.ofTargetEnd(graph, e2);
      }

      // A missing bend factory scores 0 here and in getPenalty.
      if (bf1 != null && bf1.isBlocked()) {
         p1Penalty = BLOCKED_PENALTY;
      }
      p1Penalty = p1Penalty + getPenalty(bf1);

      if (bf2 != null && bf2.isBlocked()) {
         p2Penalty = BLOCKED_PENALTY;
      }
      p2Penalty = p2Penalty + getPenalty(bf2);

      return (p1Penalty < p2Penalty ? -1 :
              (p1Penalty > p2Penalty ? 1 : 0));
   }

   private int getPenalty(BendFactory bf) {
      int p = NO_PENALTY;

      if (bf != null) {
         // Only the values 1, 2, 4 and 8 count as bound to a side. Any other value, including 0 or
         // 3, adds nothing.
         switch (bf.getSide()) {
            case 1:
            case 2:
            case 4:
            case 8:
               p = SIDE_PENALTY;
               break;
            default:
               p = NO_PENALTY;
         }
      }

      return p;
   }

   public void setNode(Node2 node) {
      this.node = node;
   }
}
