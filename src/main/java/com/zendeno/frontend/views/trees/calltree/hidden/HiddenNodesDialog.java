package com.zendeno.frontend.views.trees.calltree.hidden;

import com.ui.widgets.BaseFrame;
import com.ui.widgets.ButtonDialog;
import com.zendeno.frontend.calltree.AbstractCallTreeView;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * Lists the hidden nodes of the current call tree; the nodes selected in the list are shown again
 * when the dialog is confirmed.
 */
public class HiddenNodesDialog extends ButtonDialog {
  private AbstractCallTreeView view;
  private DefaultListModel listModel;
  private JList list;

  public HiddenNodesDialog(BaseFrame owner, AbstractCallTreeView view) {
    super(owner);
    this.view = view;
    initDialog();
  }

  /**
   * The list model exists only after createContent has run. All old entries are replaced, and an
   * empty list leaves the dialog empty.
   */
  public void setFilters(List<HiddenNodeFilter> filters) {
    listModel.clear();
    for (HiddenNodeFilter filter : filters) {
      listModel.addElement(filter);
    }
  }

  public List<HiddenNodeFilter> getSelectedFilters() {
    List<HiddenNodeFilter> result = new ArrayList<HiddenNodeFilter>();
    // Values come back in list order, so the result keeps the order passed to setFilters. Nothing
    // selected gives an empty list.
    for (Object o : list.getSelectedValues()) {
      result.add((HiddenNodeFilter)o);
    }
    return result;
  }

  public boolean isCancelled() {
    // Every outcome other than a confirmed dialog counts as cancelled.
    return !isConfirmed();
  }

  @Override
  protected String getDialogTitle() {
    return "Show Hidden Nodes";
  }

  @Override
  protected String getHelpKey() {
    return null;
  }

  @Override
  protected JComponent createContent() {
    listModel = new DefaultListModel();
    list = new JList(listModel);
    // There is one column that fills the width. The label row keeps its natural height and the
    // list row takes the rest.
    JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow, fill]", "[][grow, fill]"));
    panel.add(new JLabel("Select the nodes that should be shown again:"));
    panel.add(new JScrollPane(list));
    return panel;
  }

  @Override
  protected int getBaseWidth() {
    return 400;
  }

  @Override
  protected int getBaseHeight() {
    return 300;
  }
}
