/*
 * Orders the edges at one node by the shape of each edge's polyline next to that node. For each
 * edge, compare finds the polyline end at the node, the next point p and, when the path has more
 * than two points, the point q after it. From these it derives an orientation flag and whether the
 * path turns. Turning edges sort first, single-segment edges next and non-turning multi-segment
 * edges last, with ties broken by coordinates or by distance from the node center.
 */
package com.welneria.layout.router.organic;

import com.welneria.layout.orient.GraphModel;
import com.welneria.model.Edge;
import com.welneria.model.Node2;
import com.welneria.model.NodeList2;
import com.welneria.obf.layout.geom.Point3;

/**
 * An edge comparator based on relative segment positions with respect to a
 * given graph node. Distances are measured with respect to the node center.
 */
class EdgeSegmentComparator implements java.util.Comparator {
  private static final double EPSILON = 1.0E-7;
  GraphModel graph;
  Node2 source;

  public EdgeSegmentComparator(GraphModel graph, Node2 source) {
    this.graph = graph;
    this.source = source;
  }

  public int compare(Object o1, Object o2) {
    Edge e1 = (Edge)o1;
    Edge e2 = (Edge)o2;

    boolean s1 = false;
    boolean s2 = false;

    if (source == e1.getSource()) {
      s1 = true;
    }
    if (source == e2.getSource()) {
      s2 = true;
    }

    NodeList2 polyline1 = graph.getPath(e1);
    // eval edge 1
    int idx = 0;
    boolean horiz1 = false;
    int size1 = polyline1.size();
    boolean single1 = size1 == 2;
    boolean turn1 = false;
    // When the node is not the edge's source, the walk starts at the last point and steps
    // backwards.
    if (!s1) {
      idx = size1 - 1;
    }
    Point3 source1 = (Point3)polyline1.get(idx);
    Point3 p1 = (Point3)polyline1.get(idx + (s1 ? 1 : -1));
    horiz1 = isHorizontal(source1, p1);
    // if single, we have no turn
    if (!single1) {
      Point3 q1 = (Point3)polyline1.get(idx + (s1 ? 1 : -1) * 2);
      turn1 = isTurningCorner(source1, p1, q1);
    }

    NodeList2 polyline2 = graph.getPath(e2);
    // eval edge 2
    boolean horiz2 = false;
    int idx2 = 0;
    int size2 = polyline2.size();
    boolean single2 = size2 == 2;
    boolean turn2 = false;
    if (!s2) {
      idx2 = size2 - 1;
    }
    Point3 source2 = (Point3)polyline2.get(idx2);
    Point3 p2 = (Point3)polyline2.get(idx2 + (s2 ? 1 : -1));
    horiz2 = isHorizontal(source2, p2);
    // if single, so we have no turn
    if (!single2) {
      Point3 q2 = (Point3)polyline2.get(idx2 + (s2 ? 1 : -1) * 2);
      turn2 = isTurningCorner(source2, p2, q2);
    }

    // both edges consist of a single segment, compare positions
    if (single1 && single2) {
      // different orientation, so don't care about ordering
      if (horiz1 != horiz2) {
        return 0;
      }
      // same orientation

      double pos1 = 0;
      double pos2 = 0;
      // Segments flagged horizontal compare by x and the others by y; for example, two flagged
      // segments starting at x=3 and x=7 give -1.
      if (horiz1) {
        pos1 = source1.x;
      } else {
        pos1 = source1.y;
      }
      if (horiz2) {
        pos2 = source2.x;
      } else {
        pos2 = source2.y;
      }

      if (pos1 < pos2) {
        return -1;
      } else if (pos1 > pos2) {
        return 1;
      } else {
        return 0;
      }
    } else if (single1) {
      // A lone segment sorts after a turning edge and before a non-turning one.
      if (turn2) {
        return 1;
      } else {
        return -1;
      }
    } else if (single2) {
      if (turn1) {
        return -1;
      } else {
        return 1;
      }
    } // no single

    if (turn1 && !turn2) {
      return -1;
    } else if (!turn1 && turn2) {
      return 1;
    }
    double dist1 = distanceToSource(p1, horiz1);
    double dist2 = distanceToSource(p2, horiz2);

    // Among turning edges the one whose p is nearer comes first; for non-turning edges the order
    // reverses, so the farther one comes first.
    if (turn1) {
      if (dist1 < dist2) {
        return -1;
      } else if (dist1 > dist2) {
        return 1;
      } else {
        return 0;
      }
    } else {
      if (dist1 < dist2) {
        return 1;
      } else if (dist1 > dist2) {
        return -1;
      } else {
        return 0;
      }
    }
  }

  private final double distanceToSource(Point3 p, boolean horiz) {
    if (horiz) {
      return Math.abs(p.y - graph.nodeCenterY(source));
    } else {
      return Math.abs(p.x - graph.nodeCenterX(source));
    }
  }

  /**
   * Worked case: source (0,0), p (0,10) and q (-5,10) give dx 0 < dy 10, so the test is q.x <=
   * p.x, that is -5 <= 0, which is true.
   */
  private final boolean isTurningCorner(Point3 source, Point3 p, Point3 q) {
    if (Math.abs(source.x - p.x) < Math.abs(source.y - p.y)) {
      return q.x <= p.x;
    } else {
      return q.y <= p.y;
    }
  }

  private final boolean isHorizontal(Point3 source, Point3 p) {
    return Math.abs(source.x - p.x) < Math.abs(source.y - p.y);
  }
}
