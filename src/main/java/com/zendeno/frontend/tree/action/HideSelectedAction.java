/*
 * Hides the selected rows of the tree view and is bound to the Delete key with no modifiers. Each
 * selected row is passed to the view's hideRow, and only after all of them are handled does the
 * view update its hidden rows.
 */
package com.zendeno.frontend.tree.action;

import com.jidesoft.grid.Row;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.cpu.tracer.TreeTable2;
import com.zendeno.frontend.cpu.tracer.TreeView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class HideSelectedAction extends SelectedRowsAction {
  private static final Object SMALL_ICON = FrontendApplication.loadIcon("element_delete_16.png");
  private static final Object LARGE_ICON = FrontendApplication.loadIcon("element_delete_24.png");

  public HideSelectedAction(TreeTable2 tree) {
    super(tree);
    putValue("Name", "Hide Selected");
    putValue("SmallIcon", SMALL_ICON);
    putValue("largeIcon", LARGE_ICON);
    putValue("ShortDescription", "Hide the selected nodes");
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    putValue("toolbarText", new String[]{"Hide", "Selected"});
  }

  protected void applyToRow(Row row) {
    getView().hideRow(row);
  }

  public void actionPerformed(ActionEvent actionEvent) {
    // The update runs after the base loop, so it happens once for the whole selection rather than
    // once per row.
    super.actionPerformed(actionEvent);
    getView().updateHiddenRows();
  }

  private TreeView getView() {
    return getTree().getTreeView();
  }
}
