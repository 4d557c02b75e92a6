package com.zendeno.frontend.graph.layout.actions;

import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

/**
 * Action on the selected nodes of a graph; the graph view decides what the action does with them.
 */
public abstract class AbstractLayoutAction extends ToolbarAction {
  private GraphView view;

  protected AbstractLayoutAction() {
  }

  protected AbstractLayoutAction(GraphView view) {
    this.view = view;
  }

  public GraphView getView() {
    return view;
  }

  public void setView(GraphView view) {
    this.view = view;
  }

  public void actionPerformed(ActionEvent e) {
    if (view != null) {
      view.runAction(this);
    }
  }
}
