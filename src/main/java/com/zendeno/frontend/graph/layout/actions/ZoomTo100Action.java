/*
 * Action that resets the graph view to 100% zoom; both constructors set the same name, tooltip and
 * 16- and 24-pixel icons, and firing it calls the view's zoomTo100.
 */
package com.zendeno.frontend.graph.layout.actions;

import com.zendeno.frontend.FrontendApplication;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Action that zooms to 100%.  
 */
public class ZoomTo100Action extends AbstractGraphAction {
  private static final Icon largeZoom100Icon = FrontendApplication.loadIcon("zoom_100_24.png");
  private static final Icon smallZoom100Icon = FrontendApplication.loadIcon("zoom_100_16.png");

  public ZoomTo100Action(GraphView layoutBase) {
    super(layoutBase);
    setPresentation();
  }

  public ZoomTo100Action() {
    setPresentation();
  }

  private void setPresentation() {
    putValue(NAME, "Zoom To 100%");
    putValue(SHORT_DESCRIPTION, "Zoom to 100%");
    putValue(SMALL_ICON, smallZoom100Icon);
    // The large icon uses the custom "largeIcon" key rather than a standard Action key.
    putValue("largeIcon", largeZoom100Icon);
  }

  public void actionPerformed(ActionEvent e) {
    view.zoomTo100();
  }

}
