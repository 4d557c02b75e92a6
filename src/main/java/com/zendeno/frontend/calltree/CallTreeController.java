/*
 * Holds the state that links a call tree model to its JTree: the current model, the raw call data,
 * a filter list per filter model, and call stack requests still waiting for a reply.
 * requestCallStack records a PendingCall under the id returned by the view. When the matching
 * reply arrives, onCallStackReceived moves the received children into the node's core entry and
 * runs a CallTreeBuilder in merge mode rooted at that node, optionally expanding it afterwards.
 * buildTree runs the same builder over full data from the model root.
 */
package com.zendeno.frontend.calltree;

import com.zendeno.core.comm.messages.SingleItemMessage;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.views.trees.calltree.hidden.HiddenNodesModel;
import com.zendeno.frontend.views.trees.calltree.hidden.HiddenNodeFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class CallTreeController {

  private CallTreeModel model;
  private CallTreeNode callData;
  private JTree tree;
  private CallTreeHandler handler;
  private JPanel panel;
  private boolean initialized = false;
  private boolean rebuilt = false;
  private Map<HiddenNodesModel, List<HiddenNodeFilter>> filtersByKey = new HashMap<HiddenNodesModel, List<HiddenNodeFilter>>();
  /**
   * Keyed by request id. An entry is removed when its reply arrives, so each reply is handled at
   * most once.
   */
  private Map<Integer, PendingCall> pendingCalls = new HashMap<Integer, PendingCall>();

  public CallTreeController(CallTreeModel model) {
    this.model = model;
  }

  public CallTreeModel getModel() {
    return model;
  }

  public void setModel(CallTreeModel model) {
    this.model = model;
    if (tree != null) {
      tree.setModel(model);
    }
  }

  public List<HiddenNodeFilter> getFilters() {
    // Each filter model gets its own list, created empty on first use and kept, so additions to
    // the returned list persist.
    HiddenNodesModel key = model.getView().createFilterModel();
    List<HiddenNodeFilter> filters = filtersByKey.get(key);
    if (filters == null) {
      filters = new ArrayList<HiddenNodeFilter>();
      filtersByKey.put(key, filters);
    }
    return filters;
  }

  public CallTreeNode getCallData() {
    return callData;
  }

  public void setCallData(CallTreeNode callData) {
    this.callData = callData;
  }

  public JTree getTree() {
    return tree;
  }

  public void setTree(JTree tree) {
    this.tree = tree;
  }

  public CallTreeHandler getHandler() {
    return handler;
  }

  public void setHandler(CallTreeHandler handler) {
    this.handler = handler;
  }

  public JPanel getPanel() {
    return panel;
  }

  public void setPanel(JPanel panel) {
    this.panel = panel;
  }

  /**
   * Marks whether the tree has been rebuilt from new data since it was last shown.
   */
  public void setRebuilt(boolean rebuilt) {
    this.rebuilt = rebuilt;
  }

  public boolean isRebuilt() {
    return rebuilt;
  }

  /**
   * Tells the view which node is selected after the tree has changed.
   */
  public void updateSelection() {
    if (tree == null) {
      return;
    }
    TreePath path = tree.getSelectionPath();
    model.getView().onNodeSelected(path == null ? null : (DefaultMutableTreeNode) path.getLastPathComponent());
  }

  public boolean isInitialized() {
    return initialized;
  }

  public void setInitialized(boolean initialized) {
    this.initialized = initialized;
  }

  public void expandRoot() {
    TreeNode root = (TreeNode) model.getRoot();
    // Expands only when the root has exactly one child and the view allows filtering.
    if (tree != null && root.getChildCount() == 1 && model.getView().isFilterAllowed()) {
      tree.expandPath(new TreePath(new Object[]{root, root.getChildAt(0)}));
    }
  }

  public void refresh() {
    CallNode root = (CallNode) model.getRoot();
    root.refresh();
    tree.repaint();
  }

  public synchronized int requestCallStack(CallNode node, int rowStart, int rowEnd, boolean expand) {
    // Nodes without an entry or with id 0 are never requested; 0 is returned for them.
    if (node.getEntry() == null || node.getEntry().getId() == 0) {
      return 0;
    }
    int callId = model.getView().getNodeValue(node, rowStart, rowEnd);
    // Ids of 0 or less are returned without being recorded.
    if (callId > 0) {
      PendingCall pending = new PendingCall(node, rowStart, rowEnd, expand);
      pendingCalls.put(callId, pending);
    }
    return callId;
  }

  public synchronized void onCallStackReceived(SingleItemMessage message) {
    // Replies whose id is not pending are ignored.
    PendingCall pending = pendingCalls.remove(message.getRequestId());
    if (pending == null) {
      return;
    }
    final CallTreeNode callData = message.getItem();
    if (callData == null) {
      System.out.println("callstack tree null");
      return;
    }
    populateTree(pending, callData);
  }

  public void buildTree(CallTreeNode callData) {
    populateTree(null, callData);
  }

  private void populateTree(PendingCall oldPending, CallTreeNode callData) {
    CallNode node = null;
    final AbstractCallTreeView view = model.getView();
    if (oldPending != null) {
      if (model != oldPending.node.getTree()) {
        // the requesting node belongs to another model, look up its counterpart
        TreePath path = view.getTreeStateHelper().resolve(new TreePath(oldPending.node.getPath()), model);
        if (path == null) {
          return;
        }
        node = (CallNode) path.getLastPathComponent();
      } else {
        node = oldPending.node;
      }
      if (node == null || node.getEntry() == null) {
        return;
      }
      CallTreeNode owner = node.getEntry().getOwner();
      // The node's core children are replaced by the received ones before the builder visits them.
      owner.clearChildren();
      for (Iterator iterator = callData.childIterator(); iterator.hasNext(); ) {
        CallTreeNode child = (CallTreeNode) iterator.next();
        owner.addChild(child);
      }
    }
    final CallTreeController controller = this;
    // Merge mode, so the model fires events. A null node, as passed by buildTree, makes the
    // builder use the model root.
    CallTreeBuilder builder = new CallTreeBuilder(view, controller.getModel(), node, false, view.isFiltering(), view.getThreshold(), controller.getFilters());
    callData.accept(builder);
    // Expansion is only done for call stack replies that asked for it, and never in batch mode.
    if (!FrontendApplication.getInstance().isBatchMode() && oldPending != null && oldPending.expand) {
      view.expandRecursively(node, oldPending.rowStart, oldPending.rowEnd, 0);
      view.expandSingleChild(node);
    }
  }

  private static class PendingCall {

    private int rowStart;
    private CallNode node;
    private int rowEnd;
    private boolean expand;

    private PendingCall(CallNode node, int rowStart, int rowEnd, boolean expand) {
      this.rowStart = rowStart;
      this.node = node;
      this.rowEnd = rowEnd;
      this.expand = expand;
    }
  }
}
