/*
 * Toolbar action that collapses all nodes of the given table in one call, whatever rows are
 * selected, and holds no state beyond the table.
 */
package com.zendeno.frontend.tree.action;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.cpu.tracer.TreeTable2;

import java.awt.event.ActionEvent;

public class CollapseAllAction extends ToolbarAction {
  private TreeTable2 tree;

  public CollapseAllAction(TreeTable2 tree) {
    this.tree = tree;

    putValue("Name", "Collapse all");
    putValue("SmallIcon", FrontendApplication.COLLAPSE_ALL_ICON);
    putValue("ShortDescription", "Collapse all nodes");
  }

  public void actionPerformed(ActionEvent actionEvent) {
    tree.collapseAll();
  }
}
