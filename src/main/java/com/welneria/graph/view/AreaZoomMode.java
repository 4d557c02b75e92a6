/*
 * Zooms the view to a given rectangle in view coordinates. applyAreaZoom first widens a rectangle
 * that would be too small on screen, keeping its center. It then lets the view work out the scale
 * and center that fit the rectangle, puts the old view back, and moves to that target through
 * zoomAt, animated when animateZoom is set. Activating the mode swaps in the zoom cursor, and
 * deactivating it puts back the cursor saved on activation.
 */
package com.welneria.graph.view;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class AreaZoomMode
  extends RectangleDragMode
{
  private Cursor savedCursor;
  /**
   * Read only in setActive, so a new cursor set while the mode is active shows at the next
   * activation.
   */
  private Cursor zoomCursor = Cursor.getDefaultCursor();
  private boolean animateZoom = false;
  
  public AreaZoomMode()
  {
    setModeName("NAVIGATION_AREAZOOM");
  }
  
  protected void onRectangleChanged(Rectangle newRect, boolean rectDrawn) {}
  
  public void setActive(boolean active)
  {
    super.setActive(active);
    if (active)
    {
      this.savedCursor = view.getViewCursor();
      view.setViewCursor(this.zoomCursor);
    }
    else
    {
      view.setViewCursor(this.savedCursor);
    }
  }
  
  protected void applyAreaZoom(Rectangle2D.Double rect, boolean rectDrawn)
  {
    // The minimum is 20 screen pixels, converted to view units. Example: at scale 2.0 it is 10
    // units, so a 4-unit-wide rectangle at x=0 becomes x=-3, width 10, keeping its center at 2.
    double minVisibleSize = 20.0D;
    double scrollByZoom = view.getCanvasScale();
    minVisibleSize /= scrollByZoom;
    if (rect.width < minVisibleSize)
    {
      rect.x -= (minVisibleSize - rect.width) / 2.0D;
      rect.width = minVisibleSize;
    }
    if (rect.height < minVisibleSize)
    {
      rect.y -= (minVisibleSize - rect.height) / 2.0D;
      rect.height = minVisibleSize;
    }
    Point2D c0 = view.getViewCenter();
    
    // zoom to the area only to learn the target zoom and center, then restore the view
    view.zoomToRect(rect.x, rect.y, rect.width, rect.height);
    
    double zoom = view.getCanvasScale();
    
    Point2D c1 = view.getViewCenter();
    
    // Putting back the starting scale and center makes zoomTo start from what the user saw, so an
    // animated zoom does not jump.
    view.setCanvasScale(scrollByZoom);
    view.setViewCenter(c0.getX(), c0.getY());
    zoomAt(zoom, c1);
  }
  
  protected void zoomAt(double zoom, Point2D center)
  {
    zoomAtAnimated(zoom, center, isAnimateZoom());
  }
  
  protected void zoomAtAnimated(double zoom, Point2D center, boolean animated)
  {
    view.zoomTo(zoom, center, animated);
    view.updateView();
  }
  
  public Cursor getZoomCursor()
  {
    return this.zoomCursor;
  }
  
  public void setZoomCursor(Cursor zoomCursor)
  {
    this.zoomCursor = zoomCursor;
  }
  
  public void setAnimateZoom(boolean animateZoom)
  {
    this.animateZoom = animateZoom;
  }
  
  public boolean isAnimateZoom()
  {
    return this.animateZoom;
  }
}
