/*
 * Registers itself on the host's canvas as soon as it is built. It zooms the host's graph view by
 * a factor of 1.25 per wheel event, but only when the event canvas's parent view has the client
 * property "Overview.AllowZooming" set to Boolean.TRUE. It then shifts the view so the point under
 * the cursor stays put.
 */
package com.welneria.graph.view;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;

class ZoomWheelHandler implements MouseWheelListener
{
    ViewHost view;

  public ZoomWheelHandler( ViewHost view )
  {
      this.view = view;
      view.getCanvas().addMouseWheelListener( this );
  }

  public void mouseWheelMoved( MouseWheelEvent e )
  {
    Graph2DView v = view.graphView;
    Object src = e.getSource();
    if ( src instanceof ViewCanvas )
    {
      ViewCanvas c = ( ViewCanvas )src;
      // Assumes the canvas's parent is a Graph2DView; any other parent throws ClassCastException.
      Graph2DView targetView = ( Graph2DView )c.getParent();
      if ( Boolean.TRUE.equals( targetView.getClientProperty(
        "Overview.AllowZooming" ) ) )
      {
        double mx = c.toViewX( e.getX() );
        double my = c.toViewY( e.getY() );
        double scale = v.getCanvasScale();

        // Block scrolls use the rotation and unit scrolls use units-to-scroll. Any other scroll
        // type leaves 0, so the event does nothing.
        int delta = 0;
        if ( e.getScrollType() == MouseWheelEvent.WHEEL_BLOCK_SCROLL )
          delta = e.getWheelRotation();
        else if ( e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL )
          delta = e.getUnitsToScroll();

        if ( delta != 0 )
        {
          Point2D p = v.getViewCenter();
          // Only the sign counts. A delta of 3 turns scale 2.0 into 1.6, and a delta of -1 turns
          // it into 2.5.
          if ( delta > 0 )
            v.setCanvasScale( scale / 1.25 );
          else
            v.setCanvasScale( scale * 1.25 );

          // keep the point under the mouse in place after zooming
          double nx = c.toViewX( e.getX() );
          double ny = c.toViewY( e.getY() );
          // If the mouse was at view x 100 before scaling and at 80 after, the center moves by
          // +20.
          v.translateView( p.getX() + mx - nx, p.getY() + my - ny );
          view.onZoomChanged(v);
          v.updateView();
        }
      }
    }
  }
}
