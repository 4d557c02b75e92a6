/*
 * Action that changes the graph view's zoom by a factor fixed at construction; the factor also
 * picks whether the action shows as zoom in or zoom out, with matching name, tooltip and icons.
 */
package com.zendeno.frontend.graph.layout.actions;

import com.zendeno.frontend.FrontendApplication;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Action that zooms the graph view in or out by a fixed factor.
 */
public class ZoomAction extends AbstractGraphAction {
  private static final Icon largeZoomInIcon = FrontendApplication.loadIcon("zoom_in_24.png");
  private static final Icon smallZoomInIcon = FrontendApplication.loadIcon("zoom_in_16.png");
  private static final Icon largeZoomOutIcon = FrontendApplication.loadIcon("zoom_out_24.png");
  private static final Icon smallZoomOutIcon = FrontendApplication.loadIcon("zoom_out_16.png");

  private double zoomFactor;

  public ZoomAction(GraphView layoutBase, double zoomFactor) {
    super(layoutBase);
    setZoomLevel(zoomFactor);
  }

  public ZoomAction(double zoomFactor) {
    setZoomLevel(zoomFactor);
  }

  private void setZoomLevel(double zoomFactor) {
    this.zoomFactor = zoomFactor;
    // Factors above 1 count as zoom in: 1.25 gives "Zoom In", while 0.8 and exactly 1.0 both get
    // the zoom-out labels.
    if (zoomFactor > 1) {
      putValue(NAME, "Zoom In");
      putValue(SHORT_DESCRIPTION, "Zoom in");
      putValue(SMALL_ICON, smallZoomInIcon);
      putValue("largeIcon", largeZoomInIcon);
    } else {
      putValue(NAME, "Zoom Out");
      putValue(SHORT_DESCRIPTION, "Zoom out");
      putValue(SMALL_ICON, smallZoomOutIcon);
      putValue("largeIcon", largeZoomOutIcon);
    }
  }

  public void actionPerformed(ActionEvent e) {
    // Passes the stored factor unchanged on every call.
    view.setZoom(zoomFactor);
  }

}
