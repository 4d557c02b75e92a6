package com.zendeno.frontend.views.trees.calltree.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.calltree.AbstractCallTreeView;

import java.awt.event.ActionEvent;

/**
 * Opens the dialog that shows hidden nodes of a call tree again. It is enabled only while nodes
 * are hidden.
 */
public class FilterButtonHelper extends ToolbarAction {
  private AbstractCallTreeView view;

  public FilterButtonHelper(AbstractCallTreeView view) {
    this.view = view;
    putValue(NAME, "Show Hidden");
    putValue(SMALL_ICON, FrontendApplication.loadIcon("show_hidden_16.png"));
    putValue(SHORT_DESCRIPTION, "Show nodes that have been hidden");
    // A new view has no hidden nodes, so the action starts disabled. The view has to enable it
    // once a node is hidden.
    setEnabled(false);
  }

  public void actionPerformed(ActionEvent e) {
    view.showHiddenNodes();
  }
}
