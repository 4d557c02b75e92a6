/*
 * Renders the method column of the tracer table. A RowNode value gets a label built from its
 * method id, which is looked up in the tracer's section panel and shaped by the call tracer
 * settings, plus a start or stop icon. Any other value must be a TreeNode2 and provides its own
 * label and icon. The text label goes through the search-highlighting superclass, and the icon is
 * set afterwards.
 */
package com.zendeno.frontend.cpu.tracer;

import com.A.A.B.quicksearch.SearchHighlightRenderer;
import com.zendeno.api.platform.util.SignatureParser;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings.views.CallTracerSettings;
import com.zendeno.frontend.cpu.tracer.rows.RowNode;
import com.zendeno.frontend.cpu.tracer.rows.TreeNode2;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * Used to render method names in the method column of the tracer.
 */
public class MethodTableCellRenderer extends SearchHighlightRenderer {

  //---Class attributes------------------------------------------------------------------------

  private static Icon METHOD_START_ICON
          = FrontendApplication.loadIcon("method_start_16.png");

  /**
   * The stop icon marks rows whose isStop() is true, and the start icon marks all other RowNode
   * rows.
   */
  private static Icon METHOD_STOP_ICON
          = FrontendApplication.loadIcon("method_stop_16.png");

  //---Attributes------------------------------------------------------------------------------

  private TreeTable2 tracer;

  //---Constructors----------------------------------------------------------------------------

  public MethodTableCellRenderer(TreeTable2 tracer) {
    this.tracer = tracer;
  }

  //---Overridden methods----------------------------------------------------------------------

  @Override
  public Component getTableCellRendererComponent(
          JTable table,
          Object value,
          boolean isSelected,
          boolean hasFocus,
          int row,
          int column)
  {
    Icon icon;
    String label;

    if (value instanceof RowNode) {
      RowNode row2 = (RowNode) value;

      TreeView tracerView = tracer.getTreeView();

      // The method is resolved through the table's TreeView, its model and its section panel each
      // time a cell is painted, using the row's method id.
      MethodInfo2 info = tracerView.getModel().getSectionPanel().findMethod(row2.getMethodId());

      CallTracerSettings settings = tracerView.getSession();
      StringBuilder label2 = new StringBuilder();
      // With both settings on, a method named run in class Worker reads "Worker.run" followed by
      // the verbose argument list parsed from its signature. With both off, it is just "run".
      if (settings.isShowClassNamesForMethods()) {
        label2.append(info.getOwningClass().getClassName());
        label2.append('.');
      }

      label2.append(info.getMethodName());
      if (settings.isShowSignature()) {
        label2.append(SignatureParser.getVerboseArguments(info.getMethodSignature()));
      }

      label = label2.toString();
      icon = row2.isStop() ? METHOD_STOP_ICON : METHOD_START_ICON;
    } else {
      // Any value that is not a RowNode must be a TreeNode2, or this cast fails.
      TreeNode2 node = (TreeNode2) value;

      label = node.getLabel();
      icon = node.getIcon();
    }

    // Only the built text reaches the superclass, and hasFocus is always passed as false, so the
    // cell is drawn as unfocused.
    super.getTableCellRendererComponent(table,
            label,
            isSelected,
            false,
            row,
            column);
    // The icon is set after the superclass call, which only received the text.
    setIcon(icon);

    return this;
  }

  //---Public methods--------------------------------------------------------------------------

  public int getPrototypeHeight() {
    // Leaves sample text and the start icon on the renderer, so the result is the height of a
    // one-line cell with an icon.
    setText("Test");
    setIcon(METHOD_START_ICON);

    return getPreferredSize().height;
  }

}
