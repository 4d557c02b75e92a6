/*
 * Collapses every selected row, looking up the row's current index just before collapsing it
 * because collapsing earlier rows can move later ones.
 */
package com.zendeno.frontend.tree.action;

import com.jidesoft.grid.Row;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.cpu.tracer.TreeTable2;

import javax.swing.Icon;

public class CollapseAction extends SelectedRowsAction {
  private static final Icon ICON = FrontendApplication.loadIcon("collapse_16.png");

  public CollapseAction(TreeTable2 tree) {
    super(tree);
    putValue("Name", "Collapse");
    putValue("SmallIcon", ICON);
    putValue("ShortDescription", "Collapse selected nodes");
  }

  protected void applyToRow(Row row) {
    getTree().expandRow(getTree().getRowIndex(row), false);
  }
}
