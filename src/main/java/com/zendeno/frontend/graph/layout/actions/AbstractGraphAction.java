package com.zendeno.frontend.graph.layout.actions;

import com.ui.widgets.ToolbarAction;

/**
 * Action on the view of a graph, e.g. zooming. The view can also be set after construction.
 */
public abstract class AbstractGraphAction extends ToolbarAction {
  /**
   * view stays null after the no-argument constructor until setView or setGraph is called, and
   * subclasses must allow for that.
   */
  protected GraphView view;

  protected AbstractGraphAction() {
  }

  protected AbstractGraphAction(GraphView view) {
    this.view = view;
  }

  public GraphView getView() {
    return view;
  }

  public void setView(GraphView view) {
    this.view = view;
  }

  /** Same as setView: the graph view the action works on. */
  public void setGraph(GraphView view) {
    setView(view);
  }
}
