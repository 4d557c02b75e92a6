package com.welneria.graph.view;

import com.welneria.obf.graph.anim.Animatable;

import java.awt.geom.Point2D;

/**
 * Animated change of a view's zoom and center.
 */
public class ZoomAnimation {

  private final Graph2DView view;

  public ZoomAnimation(Graph2DView view) {
    this.view = view;
  }

  /** Returns an animation from the current zoom and center to the given ones. */
  public Animatable createAnimation(final double zoom, final Point2D center, final long duration) {
    return new Animatable() {
      private double z0;
      private Point2D c0;

      // The start is read when the animation starts, not when it is created. It then begins
      // wherever the view is at that moment.
      public void captureStart() {
        z0 = view.getZoom();
        c0 = view.getViewCenter();
      }

      // Linear in t from 0 to 1; for example, zoom 1 to 3 gives 2 at t = 0.5.
      public void interpolate(double t) {
        double z = z0 + (zoom - z0) * t;
        double cx = c0.getX() + (center.getX() - c0.getX()) * t;
        double cy = c0.getY() + (center.getY() - c0.getY()) * t;
        // Zooming first moves the center, so it is read afterward and only the remaining
        // difference is translated.
        view.getCanvasView().setZoom(z);
        Point2D c = view.getViewCenter();
        view.getCanvasView().translateView(cx - c.getX(), cy - c.getY());
      }

      public void finish() {
        view.updateView();
      }

      public long getDuration() {
        return duration;
      }
    };
  }
}
