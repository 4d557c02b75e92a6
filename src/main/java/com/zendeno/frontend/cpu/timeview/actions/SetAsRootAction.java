/*
 * Makes the selected call tree node the new root of the owner panel's hot spot tree, then marks
 * the panel as filtering. Starts disabled; setOwner must be called before the action fires.
 */
package com.zendeno.frontend.cpu.timeview.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.tree.actions.TreeAction;
import com.zendeno.frontend.calltree.CallNode;
import com.zendeno.frontend.calltree2.HotSpotTreePanel;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.tree.TreePath;

/**
 * Set the selected node as the new root node of the call tree.
 */
public class SetAsRootAction extends TreeAction {

  //---Attributes----------------------------------------------------------------------------

  private HotSpotTreePanel owner;

  //---Constructors--------------------------------------------------------------------------

  public SetAsRootAction() {
    putValue(Action.NAME, "Set As Root");
    putValue(Action.SMALL_ICON, FrontendApplication.DEFAULT_ICON);
    putValue(Action.SHORT_DESCRIPTION, "Set the selected node as the new root node of the call " +
            "tree");
    setEnabled(false);
  }

  //---Public methods------------------------------------------------------------------------

  public void setOwner(HotSpotTreePanel owner) {
    this.owner = owner;
  }

  /**
   * Binds the owner's current tree on each invocation before the base TreeAction runs, so the
   * action always works on the tree the panel shows now.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    setTree(owner.getTree());
    super.actionPerformed(e);
  }

  /**
   * The last path component must be a CallNode. Setting the root comes first and the filtering
   * flag second, which is the reverse of what ShowAllAction does.
   */
  @Override
  public void performOnPath(TreePath path) {
    owner.getHotSpotTree().setRootNode((CallNode) path.getLastPathComponent());
    owner.setFiltering(true);
  }
}
