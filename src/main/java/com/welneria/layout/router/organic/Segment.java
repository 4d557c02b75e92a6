package com.welneria.layout.router.organic;

import com.welneria.obf.graph.geom.Point3;

/**
 * An axis-parallel area between a start and an end point. For a vertical
 * segment the fixed axis is X and the span runs along Y; for a horizontal
 * segment it is the other way round.
 */
class Segment {
   public Point3 start;
   public Point3 end;

   /**
    * Always holds exactly two slots. Both stay null until setEnds is called.
    */
   private SegmentEnd[] ends;
   protected boolean vertical; // true if vertical, false if horizontal
   private boolean done;       // set by finish()

   boolean marked;

   /**
    * These start at the extremes so the first min or max taken against them replaces them.
    */
   float minCoord = Float.MAX_VALUE;
   float maxCoord = -Float.MAX_VALUE;

   /**
    * Create a new Segment.
    * 
    * @param startX
    *            x of the start point
    * @param startY
    *            y of the start point
    * @param endX
    *            x of the end point
    * @param endY
    *            y of the end point
    * @param vertical
    *            set to "true" if the segment is vertical; set to false if
    *            horizontal
    */
   public Segment(double startX, double startY,
                  double endX, double endY, boolean vertical) {
      // Start and end are stored as given and never reordered, so breadth, length and the span
      // bounds can come out reversed or negative.
      start = new Point3(startX, startY);
      end = new Point3(endX, endY);
      ends = new SegmentEnd[2];
      this.vertical = vertical;
   }

   /**
    * Set the two ends associated with this segment
    */
   public void setEnds(SegmentEnd end1, SegmentEnd end2) {
      ends[0] = end1;
      ends[1] = end2;
   }

   /**
    * Mark this segment "done"
    */
   public void finish() {
      // This is one-way: nothing in this class clears done again.
      done = true;
   }

   /**
    * Get the first End for this segment
    */
   public SegmentEnd getFirstEnd() {
      return ends[0];
   }

   /**
    * Get the second End for this segment
    */
   public SegmentEnd getSecondEnd() {
      return ends[1];
   }

   /**
    * Get the extent along the fixed axis
    * 
    * @return end minus start along the fixed axis
    */
   public double getBreadth() {
      // Vertical start (10,0) and end (14,100) give a breadth of 4 and a length of 100.
      if (vertical) {
         return end.x - start.x;
      } else {
         return end.y - start.y;
      }
   }


   /**
    * Get the length along the free axis
    * 
    * @return end minus start along the free axis
    */
   public double getLength() {
      if (vertical) {
         return end.y - start.y;
      } else {
         return end.x - start.x;
      }
   }


   /**
    * Get the "X" for the middle of the segment
    * @return (start.x+end.x)/2.0
    */
   public double getCenterX() {
      // Start (10,0) and end (14,100) give a center of (12,50).
      return (start.x + end.x) / 2.0;
   }

   /**
    * Get the "Y" for the middle of the segment
    * @return (start.y+end.y)/2.0
    */
   public double getCenterY() {
      return (start.y + end.y) / 2.0;
   }

   /**
    * Get the fixed axis for the segment's first point.
    * If the segment is vertical, the fixed axis is X, else Y.
    */
   public double getFixedStart() {
      if (vertical) {
         return start.x;
      } else {
         return start.y;
      }
   }


   /**
    * Get the fixed axis for the segment's second point.
    * If the segment is vertical, the fixed axis is X, else Y.
    */
   public double getFixedEnd() {
      if (vertical) {
         return end.x;
      } else {
         return end.y;
      }
   }


   /**
    * Get the free axis for the segment's first point.
    * If the segment is vertical, the free axis is Y, else X.
    */
   public double getSpanStart() {
      // The free axis is the one the segment runs along. It is Y for vertical segments and X for
      // horizontal ones.
      return vertical ? start.y : start.x;
   }


   /**
    * Get the free axis for the segment's second point.
    * If the segment is vertical, the free axis is Y, else X.
    */
   public double getSpanEnd() {
      return vertical ? end.y : end.x;
   }


   /**
    * Get the orientation of the segment.
    * 
    * @return "true" if the segment is vertical
    */
   public boolean isVertical() {
      return vertical;
   }


   /**
    * Check the "done" status of this segment.
    * 
    * @return "true" if finish() has been called
    */
   public boolean isDone() {
      return done;
   }


   /**
    * @return a String showing start and end coordinates and orientation
    */
   public String toString() {
      StringBuffer b = new StringBuffer();
      b.append("[");
      b.append(vertical ? "vertical" : "horizontal");
      b.append(";(");
      b.append(start);
      b.append(")(");
      b.append(end);
      b.append(")]");
      return b.toString();
   }
}
