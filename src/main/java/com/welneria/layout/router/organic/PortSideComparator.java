/*
 * Ranks edges by a penalty built from node selection and port choices, lower first, with compare
 * returning the difference of the two penalties. A selected source adds -128; otherwise a selected
 * target adds -64. Then the smallest choice penalty is added twice, once for portChoices called
 * with true and once with false.
 */
package com.welneria.layout.router.organic;

import com.welneria.layout.orient.Choice;
import com.welneria.layout.orient.GraphModel;
import com.welneria.model.Edge;

import java.util.Collection;
import java.util.Iterator;

/**
 * An edge comparator which compares edges with respect to the selection state
 * of their end nodes and their port choices.
 */
class PortSideComparator implements java.util.Comparator {
  private static final int largePenalty = -1 << 7;
  private static final int mediumPenalty = -1 << 6;
  private static final int smallPenalty = -1 << 4;
  private static final int tinyPenalty = -1 << 2;
  private static final int unitPenalty = -1;
  private static final int zeroPenalty = 0;

  private GraphModel graph;
  private RoutingState selection;

  public PortSideComparator(GraphModel orient, RoutingState selection) {
    this.graph = orient;
    this.selection = selection;
  }

  public int compare(Object o1, Object o2) {
    Edge e1 = (Edge)o1;
    Edge e2 = (Edge)o2;
    int p1c = sidePenaltyOf(e1);
    int p2c = sidePenaltyOf(e2);
    return p1c - p2c;
  }

  private int sidePenaltyOf(Edge e) {
    int penalty = zeroPenalty;
    if (selection.isSelected(e.getSource())) {
      penalty += largePenalty;
    } else if (selection.isSelected(e.getTarget())) {
      penalty += mediumPenalty;
    }
    penalty += minPortPenalty(RouterUtil.portChoices(graph, e, true));
    penalty += minPortPenalty(RouterUtil.portChoices(graph, e, false));
    return penalty;
  }

  /**
   * Fixed choices start at -16 and free ones at -4, and each allowed side among 1, 2, 4 and 8 adds
   * one, since unitPenalty is -1. Starting from 0 keeps the result at or below 0, and a null or
   * empty collection gives 0.
   */
  private int minPortPenalty(Collection choices) {
    int penalty = zeroPenalty;
    if (choices != null && !choices.isEmpty()) {
      for (Iterator iter = choices.iterator(); iter.hasNext();) {
        Choice choice = (Choice)iter.next();
        int currentPC = 0;
        if (choice.isFixed()) {
          currentPC = smallPenalty;
        } else {
          currentPC = tinyPenalty;
        }
        // every allowed side lowers the penalty by one unit
        if (choice.allows(1)) {
          currentPC -= unitPenalty;
        }
        if (choice.allows(2)) {
          currentPC -= unitPenalty;
        }
        if (choice.allows(8)) {
          currentPC -= unitPenalty;
        }
        if (choice.allows(4)) {
          currentPC -= unitPenalty;
        }
        // For example, a fixed choice allowing sides 1 and 4 scores -14, which is lower than a
        // free choice with no sides at -4.
        penalty = Math.min(penalty, currentPC);
      }
    }
    return penalty;
  }
}
