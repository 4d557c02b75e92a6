/*
 * Action that asks its graph view to fit the content; both constructors set the same name, tooltip
 * and two icon sizes, and firing it calls the view's fitContent.
 */
package com.zendeno.frontend.graph.layout.actions;

import com.zendeno.frontend.FrontendApplication;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Action that fits the graph content into the view.
 */
public class FitContentAction extends AbstractGraphAction {
  private static final Icon largeFitIcon = FrontendApplication.loadIcon("zoom_fit_24.png");
  private static final Icon smallFitIcon = FrontendApplication.loadIcon("zoom_fit_16.png");

  public FitContentAction(GraphView layoutBase) {
    super(layoutBase);
    setPresentation();
  }

  public FitContentAction() {
    setPresentation();
  }

  private void setPresentation() {
    putValue(NAME, "Fit Content");
    putValue(SHORT_DESCRIPTION, "Fit Content");
    putValue(SMALL_ICON, smallFitIcon);
    // The 24-pixel icon goes under the custom "largeIcon" key, next to the standard small icon.
    putValue("largeIcon", largeFitIcon);
  }

  public void actionPerformed(ActionEvent e) {
    view.fitContent();
  }
}
