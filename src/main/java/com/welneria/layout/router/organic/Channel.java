package com.welneria.layout.router.organic;

import com.welneria.obf.graph.geom.PathEdge;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.obf.graph.model.CostFunction;
import com.welneria.model.Edge;
import com.welneria.model.ListCell;
import com.welneria.model.Node2;
import com.welneria.model.NodeList2;
import com.welneria.model.PathCursor;

/**
 * A segment that records the Intervals occupied by edges passing through it
 * (sorted by coord), estimated coordinates for both of its ends, and
 * Intervals occupied by other elements.
 */
class Channel extends Span {
   /**
    * Sorted by ascending coord, with equal coords kept in insertion order. This is null until the
    * first addInterval.
    */
   private NodeList2 intervals;
   /**
    * Index 0 belongs to the first end (backwards=true) and index 1 to the second.
    */
   private NodeList2[] estimates;
   private boolean locked;

   /* intervals occupied alongside this channel */
   private NodeList2 occupied;
   /**
    * True only when this channel created the occupied list itself. clearOccupied clears nothing
    * otherwise.
    */
   private boolean ownsOccupied;

   /* returned by getTrackCount() unless -1 */
   private int cachedCount = -1;

   /**
    * Make a new Channel.
    * 
    * @param locX
    *            x of the start point
    * @param locY
    *            y of the start point
    * @param fixedLength
    *            x of the end point
    * @param preferredSpan
    *            y of the end point
    * @param vertical
    *            true if a vertical Channel, false if a horizontal Channel.
    */
   public Channel(double locX, double locY, double fixedLength,
                  double preferredSpan, boolean vertical) {
      super(locX, locY, fixedLength, preferredSpan, vertical);
      estimates = new NodeList2[2];
      ownsOccupied = false;
   }

   /**
    * Add an Interval for a given Edge at coord (which must be within the
    * fixedStart and fixedEnd borders of the parent Segment) extending from
    * to limited to be between the spanStart and spanEnd borders of the parent
    * Segment.
    * <p>
    * No Interval is added if one for the same edge already exists at coord.
    */
   public void addInterval(Edge edge, double coord, double from, double to) {
      // A coord outside the fixed range is dropped silently, not clamped.
      if (coord < getFixedStart() || coord > getFixedEnd()) {
         return;
      }

      double f, t;
      // Swapped and clipped to the span: with span 0..100, from=120 and to=-10 become 0..100.
      f = Math.min(from, to);
      t = Math.max(from, to);
      if (f < getSpanStart()) {
         f = getSpanStart();
      }
      if (t > getSpanEnd()) {
         t = getSpanEnd();
      }

      if (intervals == null) {
         intervals = new NodeList2();
         Interval ri = new Interval(edge, coord, f, t);
         intervals.add(ri);
      } else {
         boolean found = false;
         ListCell rc = intervals.head();
         // Inserts before the first interval with a greater coord. At an equal coord, a match on
         // the same edge stops without inserting, and other edges are passed over so the new one
         // goes after them.
         while (rc != null && !found) {
            double c = ((Interval) rc.getValue()).coord;
            if (c < coord) {
               rc = intervals.next(rc);
            } else if (c == coord) {
               if (((Interval) rc.getValue()).edge == edge) {
                  found = true;
               } else {
                  rc = intervals.next(rc);
               }
            } else {
               Interval ri = new Interval(edge, coord, f, t);
               rc = intervals.insertBefore(ri, rc);
               found = true;
            }
         }
         // A coord larger than all existing ones is appended.
         if (!found) {
            Interval ri = new Interval(edge, coord, f, t);
            intervals.add(ri);
         }
      }
   }

   /**
    * for debugging purposes, print this channel and its intervals.
    */
   public void printIntervals() {
      if (intervals == null) {
         return;
      }

      System.out.println("rp = " + this);

      Interval ri;
      PathCursor pc = intervals.cursor();
      while (pc.valid()) {
         ri = (Interval) pc.current();
         System.out.println("  reg seg = " + ri);
         pc.next();
      }
   }

   /**
    * @return a cursor over the intervals, or null if there are none
    */
   public PathCursor intervalIterator() {
      // Callers must handle null.
      return intervals != null ? intervals.cursor() : null;
   }

   /**
    * Remove the first Interval at coord that starts at the span start
    * (backwards) or ends at the span end (otherwise).
    */
   public void removeIntervalAt(double coord, boolean backwards) {
      if (intervals == null) {
         return;
      }

      double spanStart = getSpanStart();
      double spanEnd = getSpanEnd();
      boolean removed = false;
      PathCursor pc = intervals.cursor();
      while (pc.valid() && !removed) {
         Interval ri = (Interval) pc.current();
         // Exact double equality against the span bounds is used here. Only intervals that were
         // clipped to, or reach exactly, that border can match.
         boolean r = (backwards ? (ri.from == spanStart) : (ri.to == spanEnd));
         if (r && coord == ri.coord) {
            intervals.removeAt(pc);
            removed = true;
         }
         pc.next();
      }
   }

   /**
    * Like removeIntervalAt, but only for an Interval of the given edge.
    */
   public void removeEdgeInterval(Edge edge, double coord, boolean backwards) {
      if (intervals == null) {
         return;
      }

      double spanStart = getSpanStart();
      double spanEnd = getSpanEnd();
      boolean removed = false;
      PathCursor pc = intervals.cursor();
      while (pc.valid() && !removed) {
         Interval ri = (Interval) pc.current();
         boolean r = (backwards ? (ri.from == spanStart) : (ri.to == spanEnd));
         if (r && (edge == ri.edge) && coord == ri.coord) {
            intervals.removeAt(pc);
            removed = true;
         }
         pc.next();
      }
   }

   /**
    * Remove an exact interval.
    * 
    * @param i
    *            interval to remove
    */
   public void removeExactInterval(Interval i) {
      if (intervals == null) {
         return;
      }

      boolean removed = false;
      PathCursor pc = intervals.cursor();
      while (pc.valid() && !removed) {
         // This compares identity, not equal field values.
         if (((Interval) pc.current()) == i) {
            intervals.removeAt(pc);
            removed = true;
         }
         pc.next();
      }
   }

   /**
    * Find the first Interval of an edge that starts at the span start
    * (backwards) or ends at the span end (otherwise).
    * 
    * @param e
    *            edge to search
    * @param backwards
    *            match on the span start instead of the span end
    * @return found interval or null if none match
    */
   public Interval findInterval(Edge e, boolean backwards) {
      if (intervals == null) {
         return null;
      }

      Interval fnd = null;
      double spanStart = getSpanStart();
      double spanEnd = getSpanEnd();
      boolean found = false;
      PathCursor pc = intervals.cursor();
      while (pc.valid() && !found) {
         Interval ri = (Interval) pc.current();
         boolean r = (backwards ? (ri.from == spanStart) : (ri.to == spanEnd));
         if (r) {
            if (e == ri.edge) {
               fnd = ri;
               found = true;
            }
         }
         pc.next();
      }
      return fnd;
   }

   /**
    * Look for an Interval for an edge.
    * 
    * @param e
    *            Edge to find an Interval for.
    * @return null if no Interval exists for the edge, else the last Interval
    *         for the given edge.
    */
   public Interval findIntervalForEdge(Edge e) {
      if (intervals == null) {
         return null;
      }

      Interval fnd = null;
      double spanStart = getSpanStart();
      double spanEnd = getSpanEnd();
      boolean found = false;
      PathCursor pc = intervals.cursor();
      // The whole list is scanned, so the last match in coord order wins.
      while (pc.valid()) {
         Interval ri = (Interval) pc.current();
         if (e == ri.edge) {
            fnd = ri;
            found = true;
         }
         pc.next();
      }
      return fnd;
   }

   /**
    * Replace an interval with one spanning between two points, clipped to
    * this channel's span.
    * 
    * @param ri
    *            interval to replace.
    * @param v0
    *            first point
    * @param v1
    *            second point
    */
   public void replaceInterval(Interval ri, Point3 v0, Point3 v1) {
      if (intervals == null) {
         return;
      }

      double start, e, sStart;
      // The span runs along y for a vertical channel and along x otherwise.
      if (vertical) {
         sStart = Math.min(v0.y, v1.y);
         e = Math.max(v0.y, v1.y);
      } else {
         sStart = Math.min(v0.x, v1.x);
         e = Math.max(v0.x, v1.x);
      }
      // With span 0..100, points at 30 and 140 give an interval of 30..100.
      start = Math.max(sStart, getSpanStart());
      e = Math.min(e, getSpanEnd());

      Interval n = new Interval(ri.edge, ri.coord, start, e);

      boolean replaced = false;
      ListCell lc = intervals.head();
      // If ri is not in the list, nothing changes.
      while (lc != null && !replaced) {
         if (lc.getValue() == ri) {
            lc.setValue(n);
            replaced = true;
         } else {
            lc = intervals.next(lc);
         }
      }
   }

   /**
    * Move the interval straight to coord.
    * @param ri interval.
    * @param coord new coord.
    */
   public void moveInterval(Interval ri, double coord) {
      if (intervals == null) {
         return;
      }

      if (coord < getFixedStart() || coord > getFixedEnd()) {
         return;
      }

      if (coord == ri.coord) {
         return;
      }

      boolean added = false;
      boolean removed = false;
      // The interval moves to a smaller coord, so its old cell lies after the new position. Insert
      // first, then remove the old cell further on.
      if (coord < ri.coord) {
         // first insert at the new position
         ListCell li = intervals.head();
         while (li != null && !added) {
            double c = ((Interval) li.getValue()).coord;
            if (c < coord) {
               li = intervals.next(li);
            } else if (c == coord) {
               if (((Interval) li.getValue()).edge == ri.edge) {
                  added = true;
               } else {
                  li = intervals.next(li);
               }
            } else {
               ri.setCoord(coord);
               ListCell rd = li;
               li = intervals.insertBefore(ri, li);
               // The removal scan resumes at the cell after the inserted one. Otherwise it would
               // find the new cell first, since that cell holds the same edge.
               li = rd;
               added = true;
            }
         }
         // then remove the later cell of the same edge
         while (li != null && !removed) {
            if (((Interval) li.getValue()).edge == ri.edge) {
               intervals.remove(li);
               removed = true;
            } else {
               li = intervals.next(li);
            }
         }
      } else {
         // first remove the old cell
         ListCell li = intervals.head();
         while (li != null && !removed) {
            if (((Interval) li.getValue()) == ri) {
               intervals.remove(li);
               removed = true;
            } else {
               li = intervals.next(li);
            }
         }
         // then insert at the new position
         while (li != null && !added) {
            double c = ((Interval) li.getValue()).coord;
            if (c < coord) {
               li = intervals.next(li);
            } else if (c == coord) {
               if (((Interval) li.getValue()).edge == ri.edge) {
                  added = true;
               } else {
                  li = intervals.next(li);
               }
            } else {
               ri.setCoord(coord);
               li = intervals.insertBefore(ri, li);
               added = true;
            }
         }
         // A coord larger than all others is appended.
         if (!added) {
            ri.setCoord(coord);
            intervals.add(ri);
         }
      }
   }

   /**
    * @return intervals.first().coord or NaN if the Channel is empty.
    */
   public double getFirstCoord() {
      // Test the result with Double.isNaN, since NaN never equals itself.
      return (intervals == null || intervals.isEmpty()) ? Double.NaN
            : ((Interval) intervals.first()).coord;
   }

   /**
    * @return intervals.last().coord or NaN if the Channel is empty.
    */
   public double getLastCoord() {
      return (intervals == null || intervals.isEmpty()) ? Double.NaN
            : ((Interval) intervals.last()).coord;
   }

   /**
    * Find the number of estimates for the given end.
    * 
    * @param backwards
    *            true for the first end, false for the second
    * @return estimate count for given end.
    */
   public int estimateCount(boolean backwards) {
      int i = (backwards ? 0 : 1);
      return estimates[i] == null ? 0 : estimates[i].size();
   }

   /**
    * Add an estimate for the given end.
    * 
    * @param coord
    *            where the estimate is.
    * @param length
    *            the estimated length.
    * @param backwards
    *            true for the first end, false for the second
    * @return the added estimate.
    */
   public Estimate addEstimate(double coord, double length, boolean backwards) {
      int j = (backwards ? 0 : 1);
      if (estimates[j] == null) {
         estimates[j] = new NodeList2();
      }
      Estimate crp = new Estimate(coord, length);
      estimates[j].add(crp);
      return crp;
   }

   /**
    * Remove the first estimate at coord from each end.
    * 
    * @param coord
    *            position of the estimate to remove.
    */
   public void removeEstimate(double coord) {
      // At most one estimate per end is removed, matched by exact equality.
      for (int i = 0; i < 2; i++) {
         if (estimates[i] != null) {
            PathCursor pc = estimates[i].cursor();
            while (pc.valid()) {
               if (coord == ((Estimate) pc.current()).coord) {
                  estimates[i].removeAt(pc);
                  break;
               }
               pc.next();
            }
         }
      }
   }

   /**
    * Retrieve the estimate list for the given end.
    * 
    * @param backwards
    *            true for the first end, false for the second
    */
   public NodeList2 getEstimates(boolean backwards) {
      int i = (backwards ? 0 : 1);
      // May be null if no estimate was ever added for that end.
      return estimates[i];
   }

   /**
    * For debugging purposes, print the estimates for the given end.
    * 
    * @param backwards
    *            true for the first end, false for the second
    */
   public void printEstimates(boolean backwards) {
      System.out.println("____DEBUG_printEstCoordsSpaceInfos()");

      int i = (backwards ? 0 : 1);
      if (estimates[i] == null) {
         System.out.println("  no estimated coords[" + i + "] available");
      } else {
         System.out.println("  estimated coords[" + i + "] = " + estimates[i]);
      }
   }

   public void setLocked(boolean locked) {
      this.locked = locked;
   }

   /**
    * Is this channel locked?
    */
   public boolean isLocked() {
      return locked;
   }

   /*
    * get rid of the estimates at the given end of this channel.
    */
   public void clearEstimates(boolean backwards) {
      int i = (backwards ? 0 : 1);
      if (estimates[i] != null) {
         // The list object is kept, so estimateCount afterwards returns 0.
         estimates[i].clear();
      }
   }

   /**
    * Record an occupied Interval, clipped to this channel's fixed range.
    * Nothing is recorded if its coord lies outside the span or it doesn't
    * overlap the fixed range.
    * 
    * @param i
    *            occupied Interval
    */
   public void addOccupied(Interval i) {
      // Axes are swapped relative to addInterval. The coord is checked against the span and
      // from/to against the fixed range.
      if ((i.coord < getSpanStart()) || (i.coord > getSpanEnd())) {
         return;
      }

      // Merely touching a border does not count: to == fixedStart is skipped.
      if (i.to <= getFixedStart() || i.from >= getFixedEnd()) {
         return;
      }

      double f, t;
      // With fixed range 10..20, an occupied interval 5..15 is stored as 10..15.
      f = Math.max(getFixedStart(), i.from);
      t = Math.min(getFixedEnd(), i.to);

      if (occupied == null) {
         occupied = new NodeList2();
         Interval ri = new Interval(i.edge, i.coord, f, t);
         occupied.add(ri);
         ownsOccupied = true;
      } else {
         boolean found = false;
         ListCell rc = occupied.head();
         while (rc != null && !found) {
            double c = ((Interval) rc.getValue()).coord;
            if (c < i.coord) {
               rc = occupied.next(rc);
            } else if (c == i.coord) {
               if (((Interval) rc.getValue()).edge == i.edge) {
                  found = true;
               } else {
                  rc = occupied.next(rc);
               }
            } else {
               Interval ri = new Interval(i.edge, i.coord, f, t);
               rc = occupied.insertBefore(ri, rc);
               found = true;
            }
         }
         if (!found) {
            Interval ri = new Interval(i.edge, i.coord, f, t);
            occupied.add(ri);
         }
      }
   }

   /**
    * Is "position" covered by an occupied Interval at "coord" that belongs
    * to an edge other than e?
    */
   public boolean isOccupiedAt(double position, double coord, Edge e) {
      if (occupied == null) {
         return false;
      } else {
         boolean o = false;
         boolean checked = false;
         PathCursor pc = occupied.cursor();
         while (pc.valid() && !checked) {
            Interval ri = (Interval) pc.current();
            // Relies on occupied being sorted by coord, so the scan stops at the first larger
            // coord. Both ends of the interval count as covered.
            if (ri.coord == coord && ri.edge != e) {
               if (position >= ri.from && position <= ri.to) {
                  o = true;
                  checked = true;
               }
            } else if (ri.coord > coord) {
               checked = true;
            }
            pc.next();
         }
         return o;
      }
   }

   /**
    * Get rid of all occupied intervals recorded by this channel.
    */
   public void clearOccupied() {
      if (occupied != null && ownsOccupied) {
         occupied.clear();
      }
   }

   /**
    * Count the distinct increasing coords of the intervals.
    */
   public int getTrackCount(CostFunction data, CostFunction otherData) {
      if (cachedCount != -1) {
         return cachedCount;
      }
      int count = 0;
      // Starts one below the fixed start so the first coord always counts. Because the list is
      // sorted, coords 3, 3, 5, 8 give 3 tracks.
      double last = getFixedStart() - 1.0;
      if (intervals == null) {
         return count;
      }
      PathCursor pc = intervals.cursor();
      while (pc.valid()) {
         Interval ri = (Interval) pc.current();
         if (ri.coord > last) {
            count++;
            last = ri.coord;
         }
         pc.next();
      }
      return count;
   }

   /**
    * An estimated position and length at one end of a Channel.
    */
   class Estimate {
      public double coord;
      public double length;
      /**
       * Not set by the constructor: node starts null and reversed false.
       */
      public Node2 node;
      public boolean reversed;

      /**
       * Make an Estimate.
       * 
       * @param coord
       *            the coordinate
       * @param length
       *            the length
       */
      public Estimate(double coord, double length) {
         this.coord = coord;
         this.length = length;
      }

      public String toString() {
         StringBuffer b = new StringBuffer();
         b.append("c=").append(coord);
         b.append("/l=").append(length);
         return b.toString();
      }
   }

   /**
    * The stretch an edge occupies in a Channel: at coord, extending from
    * "from" to "to".
    */
   class Interval {
      public final Edge edge;
      public double coord;
      public final double from;
      public final double to;

      public PathEdge track;

      /**
       * Make a new Interval; from and to are the smaller and larger of start
       * and end.
       * 
       * @param edge
       *            the edge this Interval is for.
       * @param coord
       *            position of the Interval
       * @param start
       *            one end
       * @param end
       *            other end
       */
      public Interval(Edge edge, double coord, double start, double end) {
         this.edge = edge;
         this.coord = coord;
         // Normalized so that from <= to always holds.
         double f = Math.max(start, end);
         this.from = Math.min(start, end);
         this.to = f;
      }

      /**
       * Only moveInterval changes coord through here. It repositions the cell at the same time, so
       * the list stays sorted.
       */
      private void setCoord(double coord) {
         this.coord = coord;
      }

      public void setTrack(PathEdge track) {
         this.track = track;
      }

      public PathEdge getTrack() {
         return track;
      }

      public String toString() {
         StringBuffer b = new StringBuffer();
         b.append("[");
         b.append("e=").append(edge);
         b.append("; coord=").append(coord);
         b.append("; from=").append(from);
         b.append("; to=").append(to);
         b.append("]");
         return b.toString();
      }
   }
}
