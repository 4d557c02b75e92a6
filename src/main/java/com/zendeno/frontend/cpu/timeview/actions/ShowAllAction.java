/*
 * Undoes a root change by showing every node of the owner panel's hot spot tree again and clearing
 * its filtering flag. Starts disabled, and the owner must be set before it fires.
 */
package com.zendeno.frontend.cpu.timeview.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.calltree2.HotSpotTreePanel;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Show all nodes.
 */
public class ShowAllAction extends ToolbarAction {

  //---Attributes---------------------------------------------------------------------------

  private HotSpotTreePanel owner;

  //---Constructors-------------------------------------------------------------------------

  public ShowAllAction() {
    putValue(Action.NAME, "Show All");
    putValue(Action.SMALL_ICON, FrontendApplication.DEFAULT_ICON);
    putValue(Action.SHORT_DESCRIPTION, "Show all nodes");
    setEnabled(false);
  }

  //---Public methods-----------------------------------------------------------------------

  public void setOwner(HotSpotTreePanel owner) {
    this.owner = owner;
  }

  /**
   * Operates directly on the owner set through setOwner, not on a tree selection, so it needs no
   * selected path.
   */
  public void actionPerformed(ActionEvent e) {
    owner.getHotSpotTree().showAllNodes();
    owner.setFiltering(false);
  }
}
