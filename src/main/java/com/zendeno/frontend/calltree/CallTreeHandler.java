package com.zendeno.frontend.calltree;

import com.zendeno.frontend.ui.core.panel.TreePanel;
import com.zendeno.frontend.ui.view.treemap.TreeMapPanel;
import com.zendeno.frontend.ui.views.modes.ViewMenuBuilder;
import com.zendeno.frontend.views.calls.tree.CallTreeMenuBuilder;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree map of a call tree: the cells of the calls are sized by their time.
 */
public class CallTreeHandler extends TreeMapPanel {
  private AbstractCallTreeView view;

  public CallTreeHandler(AbstractCallTreeView view, JTree tree) {
    super(tree);
    this.view = view;
  }

  public AbstractCallTreeView getTreeView() {
    return view;
  }

  @Override
  protected ViewMenuBuilder createMenuBuilder() {
    return new CallTreeMenuBuilder(this);
  }

  @Override
  protected TreePanel createLayoutBuilder() {
    return new TreePanel(this) {
      @Override
      public long getValue(DefaultMutableTreeNode node) {
        // Nodes that are not call nodes take no space in the map.
        if (!(node instanceof CallNode)) {
          return 0;
        }
        CallNode callNode = (CallNode)node;
        // "count" sizes by invocations (0 without values), "self" by self time, "uniform" gives
        // every cell weight 1, any other key by total time.
        String measure = getMeasure().getKey();
        if (measure.equals("count")) {
          return callNode.getEntry() == null ? 0 : callNode.getEntry().getCount();
        } else if (measure.equals("self")) {
          return callNode.getSelfTime();
        } else if (measure.equals("uniform")) {
          return 1;
        }
        return callNode.getTime();
      }

      @Override
      public String getLabel(DefaultMutableTreeNode node) {
        return node instanceof CallNode ? ((CallNode)node).getPlainText() : String.valueOf(node);
      }
    };
  }
}
