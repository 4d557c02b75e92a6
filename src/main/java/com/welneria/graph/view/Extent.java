/*
 * Describes an axis-aligned extent by its minimum and maximum corner points, with a default
 * implementation whose corners can be replaced after construction.
 */
package com.welneria.graph.view;

import com.welneria.obf.graph.geom.Point2;

public interface Extent {

   public Point2 getMin();

   public Point2 getMax();

   public static class DefaultExtent implements Extent {

      private Point2 min;
      private Point2 max;

      /**
       * With no arguments the extent runs from (0, 0) to Double.MAX_VALUE on both axes, so it has
       * no practical limit toward positive x and y.
       */
      public DefaultExtent() {
         this(0, 0, Double.MAX_VALUE, Double.MAX_VALUE);
      }

      public DefaultExtent(double minX, double minY, double maxX, double maxY) {
         this(new Point2(minX, minY), new Point2(maxX, maxY));
      }

      public DefaultExtent(Point2 min, Point2 max) {
         this.min = min;
         this.max = max;
      }

      public void setMin(Point2 p) {
         min = p;
      }

      @Override
      public Point2 getMin() {
         return min;
      }

      public void setMax(Point2 p) {
         max = p;
      }

      @Override
      public Point2 getMax() {
         return max;
      }
   }
}
