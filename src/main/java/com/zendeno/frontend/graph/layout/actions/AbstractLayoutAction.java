package com.zendeno.frontend.graph.layout.actions;

import java.awt.event.ActionEvent;

/**
 * Action on the selected nodes of a graph; the graph view decides what the action does with them.
 */
public abstract class AbstractLayoutAction extends AbstractGraphAction {

  protected AbstractLayoutAction() {
  }

  protected AbstractLayoutAction(GraphView view) {
    super(view);
  }

  public void actionPerformed(ActionEvent e) {
    // An action whose view was never set does nothing.
    if (view != null) {
      view.runAction(this);
    }
  }
}
