/*
 * Base for actions that apply one step to each selected row of a table.
 */
package com.zendeno.frontend.tree.action;

import com.ui.widgets.ToolbarAction;
import com.jidesoft.grid.Row;
import com.zendeno.frontend.cpu.tracer.TreeTable2;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public abstract class SelectedRowsAction extends ToolbarAction {
  private TreeTable2 tree;

  public SelectedRowsAction(TreeTable2 tree) {
    this.tree = tree;
  }

  protected abstract void applyToRow(Row row);

  protected TreeTable2 getTree() {
    return tree;
  }

  public void actionPerformed(ActionEvent actionEvent) {
    int[] selectedRows = tree.getSelectedRows();
    // Rows are collected before any of them is changed, because applying the step can shift row
    // indexes; each row is then handled in selection order.
    List<Row> rows = new ArrayList<Row>(selectedRows.length);
    for (int i : selectedRows) {
      Row rowAt = tree.getRowAt(i);
      rows.add(rowAt);
    }
    for (Row row : rows) {
      applyToRow(row);
    }
  }
}
