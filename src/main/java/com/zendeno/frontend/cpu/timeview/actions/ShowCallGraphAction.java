/*
 * Opens a call graph for the method behind the selected call tree node. It asks the CpuView that
 * owns the given CpuTreeViewBase to show that method by its id.
 */
package com.zendeno.frontend.cpu.timeview.actions;

import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.tree.actions.TreeAction;
import com.zendeno.frontend.views.CpuView;
import com.zendeno.frontend.calltree.CallNode;
import com.zendeno.frontend.calltree2.CpuTreeViewBase;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.tree.TreePath;

/**
 * Generate a new call graph and show the selected node in it.
 */
public class ShowCallGraphAction extends TreeAction {

  //---Attributes---------------------------------------------------------------------------

  private static final Icon LARGE_ICON = FrontendApplication.loadIcon("create_graph_selected_24.png");

  /**
   * Both icons are loaded once per class and shared by every instance.
   */
  private static final Icon SMALL_ICON = FrontendApplication.loadIcon("create_graph_selected_16.png");

  /**
   * Gives access to the CpuView that actually draws the graph.
   */
  private CpuTreeViewBase view;

  //---Constructors-------------------------------------------------------------------------

  public ShowCallGraphAction(CpuTreeViewBase view) {
    this.view = view;
    putValue(Action.NAME, "Show Call Graph");
    putValue(Action.SMALL_ICON, SMALL_ICON);
    // The custom "largeIcon" and "toolbarText" keys supply a bigger icon and a two-word caption
    // for toolbar use.
    putValue("largeIcon", LARGE_ICON);
    putValue(Action.SHORT_DESCRIPTION, "Generate a new call graph and show the selected node.");
    putValue("toolbarText", new String[]{"Show", "Graph"});
  }

  //---Overridden methods-------------------------------------------------------------------

  @Override
  public void performOnPath(TreePath path) {
    // The last path component must be a CallNode.
    CallNode callNode = (CallNode) path.getLastPathComponent();

    ClassInfo classInfo = callNode.getClassInfo();
    MethodInfo2 methodInfo = callNode.getMethodInfo();
    // A node without class or method info returns silently, and no graph is requested.
    if (classInfo == null || methodInfo == null) {
      return;
    }

    CpuView machineView = view.getCpuView();
    // Only the method id reaches the CpuView; class info is checked for null but not passed on.
    machineView.showCallGraph(methodInfo.getId());
  }
}
