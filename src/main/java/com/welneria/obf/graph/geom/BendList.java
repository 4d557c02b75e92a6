package com.welneria.obf.graph.geom;

import com.welneria.obf.graph.base.IndexCursor;
import com.welneria.obf.graph.base.PathCursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Path through a sequence of points; consecutive points are joined by straight segments.
 */
public class BendList {

  private final ArrayList points;

  public BendList() {
    points = new ArrayList();
  }

  /** Creates a path through the points of the collection, in its order. */
  public BendList(Collection points) {
    // The collection is copied, so later changes to it do not reach this path.
    this.points = new ArrayList(points);
  }

  public BendList(Point3[] points) {
    // Copied into a new list, so the array can change afterwards without affecting the path.
    this.points = new ArrayList(java.util.Arrays.asList(points));
  }

  public int size() {
    return points.size();
  }

  public int length() {
    return points.size();
  }

  public Point3 get(int i) {
    return (Point3) points.get(i);
  }

  public Point3 getPoint(int i) {
    return get(i);
  }

  public Point3 first() {
    // first and last throw IndexOutOfBoundsException on an empty path.
    return get(0);
  }

  public Point3 last() {
    return get(points.size() - 1);
  }

  public Point3 end() {
    return last();
  }

  public void add(Point3 p) {
    points.add(p);
  }

  public void addFirst(Point3 p) {
    points.add(0, p);
  }

  public void clear() {
    points.clear();
  }

  public Iterator iterator() {
    return points.iterator();
  }

  public List toList() {
    return new ArrayList(points);
  }

  /** Returns a cursor over the points. */
  public PointCursor cursor() {
    class Cursor extends IndexCursor implements PointCursor {
      /**
       * Reads the live list, so points added after the cursor is created are seen.
       */
      public Point3 point() {
        return (Point3) points.get(pos);
      }

      public int size() {
        return points.size();
      }
    }
    return new Cursor();
  }

  public PathCursor arcs() {
    return cursor();
  }

  /** Returns the segment from point i to point i + 1. */
  public Segment2 edge(int i) {
    // Needs 0 <= i < size() - 1.
    return new Segment2(get(i), get(i + 1));
  }

  /** Returns the segments of the path, in order. */
  public Segment2[] edges() {
    // One segment fewer than points and never negative: 4 points give 3 segments, while 0 or 1
    // points give none.
    Segment2[] s = new Segment2[Math.max(0, points.size() - 1)];
    for (int i = 0; i < s.length; i++) {
      s[i] = edge(i);
    }
    return s;
  }

  public String toString() {
    return points.toString();
  }

  /** Straight segment between two points. */
  public static class Segment2 {
    private final Point3 start;
    private final Point3 end;

    public Segment2(Point3 start, Point3 end) {
      this.start = start;
      this.end = end;
    }

    public Point3 getStart() {
      return start;
    }

    public Point3 getEnd() {
      return end;
    }

    public double length() {
      return Point3.distance(start, end);
    }
  }
}
