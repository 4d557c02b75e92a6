/*
 * Expands every selected row, looking up the row's current index just before expanding it because
 * expanding earlier rows inserts rows and moves later ones.
 */
package com.zendeno.frontend.tree.action;

import com.jidesoft.grid.Row;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.cpu.tracer.TreeTable2;

import javax.swing.Icon;

public class ExpandAction extends SelectedRowsAction {
  private static final Icon ICON = FrontendApplication.loadIcon("expand_16.png");

  public ExpandAction(TreeTable2 tree) {
    super(tree);
    putValue("Name", "Expand");
    putValue("SmallIcon", ICON);
    putValue("ShortDescription", "Expand selected nodes");
  }

  protected void applyToRow(Row row) {
    getTree().expandRow(getTree().getRowIndex(row), true);
  }
}
