/*
 * Provides the incoming-references tab of the heap walker. It is a ReferencesView that reports
 * itself as incoming and creates an IncomingTree as its tree panel. It also adds an expand action
 * to the right toolbar and to the popup menu. The overrides for toolbar, popup and loading use the
 * action and button built in buildComponents, so they depend on that method having run first.
 */
package com.zendeno.frontend.heapwalker.references;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.allocations.view.ReferencesPanel;
import com.zendeno.frontend.views.memory.heapwalker.references.tree.actions.ExpandAction;
import com.zendeno.frontend.views.memory.heapwalker.references.tree.actions.IncomingTreePanel;

import javax.swing.Box;
import javax.swing.JButton;

public class IncomingReferencesTab extends ReferencesView {
  private static final String VIEW_ID = "zendeno.views.heapwalker.references.treeIncoming";

  private static final String INCOMING_TREE_ID = "incomingTree";

  private ExpandAction expandAction;
  private IncomingTreePanel incomingTreePanel;
  private JButton expandButton;

  public IncomingReferencesTab(ReferencesPanel refPanel, HeapWalkerView heapWalker) {
    super(refPanel, heapWalker);
  }

  @Override
  public String getViewId() {
    return VIEW_ID;
  }

  /**
   * Does nothing when the base view has no selected tree. Otherwise that tree re-runs its GC-root
   * search, for the selected node or, when nothing is selected, for the current snapshot.
   */
  public void refreshTree() {
    ReferenceTreePanel selectedTree = getSelectedTree();
    if (selectedTree != null)
      selectedTree.reloadSelected();
  }

  public ExpandAction getExpandAction() {
    return expandAction;
  }

  public IncomingTreePanel getIncomingTreePanel() {
    return incomingTreePanel;
  }

  public String getTreeName() {
    return INCOMING_TREE_ID;
  }

  @Override
  public ReferenceTreePanel createTree() {
    // Returns a new IncomingTree bound to this tab on each call.
    return new IncomingTree(this);
  }

  @Override
  public boolean isOutgoing() {
    return false;
  }

  @Override
  public boolean isIncoming() {
    return true;
  }

  /**
   * expandAction and incomingTreePanel are built after the base components. initButton,
   * setLoading and addPopupItems use expandAction without a null check.
   */
  @Override
  protected void buildComponents() {
    super.buildComponents();
    expandAction = new ExpandAction(this);
    incomingTreePanel = new IncomingTreePanel(this);
    expandButton = expandAction.createButton(false);
  }

  @Override
  public void setLoading(boolean activated) {
    super.setLoading(activated);
    // After the base view handles the flag, the expand action's enabled state is set to the same
    // value.
    expandAction.setEnabled(activated);
  }

  @Override
  protected void addPopupItems(MenuBuilder builder) {
    // The expand action and the incoming tree panel are appended after the base view's items,
    // followed by a separator, all at low priority.
    super.addPopupItems(builder);
    builder.createItemLast(expandAction, MenuBuilder.PRIORITY_LOW);
    builder.createItemLast(incomingTreePanel, MenuBuilder.PRIORITY_LOW);
    builder.addSeparatorLast(MenuBuilder.PRIORITY_LOW);
  }

  public void selectParentNodes() {
    // The selected tree clears the leaf marks among the siblings of each selected leaf node and
    // then loads references for that node's parent.
    getSelectedTree().selectParentOfSelected();
  }

  @Override
  public void addRightToolbar(Box hbox) {
    super.addRightToolbar(hbox);
    hbox.add(expandButton);
  }

  @Override
  public void setToolbarVisible(boolean isSelectTab) {
    super.setToolbarVisible(isSelectTab);
    // The expand button is visible only while the flag is true.
    expandButton.setVisible(isSelectTab);
  }

  @Override
  public String getLabel() {
    return "Incoming References";
  }
}
